// Stand-in for protobuf's RawMessageInfo: a message type's default instance and flags (1 proto2, 2 message set).
package unnamed;

public final class MessageInfoData {
    public final ProtoMessage descriptor;
    public final int flags;

    public MessageInfoData(ProtoMessage descriptor, int flags) {
        this.descriptor = descriptor;
        this.flags = flags;
    }

    public SyntaxUtils.Syntax getSyntax() {
        return (flags & 1) == 1 ? SyntaxUtils.Syntax.PROTO2 : SyntaxUtils.Syntax.PROTO3;
    }
}
