// Stand-in for protobuf's MessageSchema: the schema of an ordinary message, built from its info and handlers.
package unnamed;

public final class SchemaBuilder implements MsgSchema {
    public final MessageInfoData info;
    public final InstanceCreator instanceCreator;
    public final ListFieldHandler listFields;
    public final UnknownFieldHandler unknownFields;
    public final ExtensionHandler extensions;
    public final MapFieldHandler mapFields;

    private SchemaBuilder(MessageInfoData info, InstanceCreator instanceCreator, ListFieldHandler listFields,
            UnknownFieldHandler unknownFields, ExtensionHandler extensions, MapFieldHandler mapFields) {
        this.info = info;
        this.instanceCreator = instanceCreator;
        this.listFields = listFields;
        this.unknownFields = unknownFields;
        this.extensions = extensions;
        this.mapFields = mapFields;
    }

    /**
     * This stub only stores its arguments, while protobuf's MessageSchema reads the message info
     * into field tables here.
     */
    public static SchemaBuilder create(MessageInfoData info, InstanceCreator instanceCreator, ListFieldHandler listFields,
            UnknownFieldHandler unknownFields, ExtensionHandler extensions, MapFieldHandler mapFields) {
        return new SchemaBuilder(info, instanceCreator, listFields, unknownFields, extensions, mapFields);
    }
}
