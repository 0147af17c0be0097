// Stand-in for protobuf's GeneratedMessageLite: a generated message that describes its own layout.
package unnamed;

public abstract class LiteMessage implements ProtoMessage {
    public abstract MessageInfoData buildMessageInfo();
}
