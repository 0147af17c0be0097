// Stand-in for protobuf's MapFieldSchema: the map fields of a message.
package unnamed;

public final class MapFieldHandler {
}
