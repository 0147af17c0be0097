// Stand-in for protobuf's ListFieldSchema: the repeated fields of a message.
package unnamed;

public final class ListFieldHandler {
}
