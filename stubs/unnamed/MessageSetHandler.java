// Stand-in for protobuf's MessageSetSchema: the schema of a message in the message-set wire format.
package unnamed;

public final class MessageSetHandler implements MsgSchema {
    public final UnknownFieldHandler unknownFields;
    public final ExtensionHandler extensions;
    public final ProtoMessage defaultInstance;

    public MessageSetHandler(UnknownFieldHandler unknownFields, ExtensionHandler extensions, ProtoMessage defaultInstance) {
        this.unknownFields = unknownFields;
        this.extensions = extensions;
        this.defaultInstance = defaultInstance;
    }
}
