// Stand-in for protobuf's MessageLite: any protocol buffer message.
package unnamed;

public interface ProtoMessage {
}
