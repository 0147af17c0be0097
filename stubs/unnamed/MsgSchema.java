// Stand-in for protobuf's Schema: how one message type is built, read and written.
package unnamed;

public interface MsgSchema {
}
