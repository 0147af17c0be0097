// Stand-in for protobuf's ExtensionSchema: reads and writes a message's extensions.
package unnamed;

public final class ExtensionHandler {
}
