// Stand-in for protobuf's UnknownFieldSchema: keeps the fields a message does not know.
package unnamed;

public final class UnknownFieldHandler {
}
