/*
 * Caches one MsgSchema per message class in the shared INSTANCE. schemaFor looks in the concurrent
 * map and builds a schema on a miss. createSchema picks handlers by three things: whether the
 * class is a lite or full message, the message-set flag in its info, and its syntax index.
 * Message-set classes get a MessageSetHandler, and the others go to SchemaBuilder with lite or
 * full handler sets.
 */
package unnamed;

import java.util.concurrent.ConcurrentHashMap;

public final class SchemaRegistry {
    public static final SchemaRegistry INSTANCE = new SchemaRegistry();
    public final ConcurrentHashMap schemaCache = new ConcurrentHashMap<>();
    public final ManifestFactory factory = new ManifestFactory(1);

    public final MsgSchema schemaFor(Class<?> cls) {
        Errors.notNull(cls, "messageType");
        ConcurrentHashMap cache = this.schemaCache;
        MsgSchema schema = (MsgSchema) cache.get(cls);
        if (schema == null) {
            // Two threads can both build a schema for the same class; putIfAbsent keeps the first
            // one stored, and the other thread returns that one and drops its own.
            schema = this.createSchema(cls);
            if (schema == null) {
                // A null schema is not cached, so later calls for that class try again.
                return null;
            }
            MsgSchema existing = (MsgSchema) cache.putIfAbsent(cls, schema);
            if (existing != null) {
                schema = existing;
            }
        }
        return schema;
    }

    private final MsgSchema createSchema(Class<?> cls) {
        ManifestFactory factory = this.factory;
        Class<?> fullMessageClass = SchemaUtils.generatedMessageClass;
        // The check only rejects a non-lite class when the full base class is known; if
        // generatedMessageClass is null, such a class falls through to the full branch.
        if (!LiteMessage.class.isAssignableFrom(cls) && fullMessageClass != null && !fullMessageClass.isAssignableFrom(cls)) {
            Errors.illegalArgument("Message classes must extend GeneratedMessage or GeneratedMessageLite");
            return null;
        }
        MessageInfoData info = factory.infoFactory.messageInfoFor(cls);
        // Tests bit value 2 of flags; for example, flags 3 gives 3 & 2 = 2, so the message-set
        // path is taken.
        boolean messageSetWireFormat = (info.flags & 2) == 2;
        if (messageSetWireFormat) {
            // Message-set schemas are built only from unknown-field and extension handlers plus
            // the default instance, with no instance creator, list handler or map handler.
            if (LiteMessage.class.isAssignableFrom(cls)) {
                UnknownFieldHandler unknownFields = SchemaUtils.liteUnknownFields;
                ExtensionHandler extensions = ExtensionHandlers.lite;
                ProtoMessage defaultInstance = info.descriptor;
                return new MessageSetHandler(unknownFields, extensions, defaultInstance);
            }
            UnknownFieldHandler fullUnknownFields = SchemaUtils.fullUnknownFields;
            ExtensionHandler fullExtensions = ExtensionHandlers.full;
            // The full extension handler can be absent at runtime, so it is checked before use,
            // while the lite one is used as is.
            if (fullExtensions == null) {
                Errors.illegalState("Protobuf runtime is not correctly loaded.");
                return null;
            }
            ProtoMessage fullDefaultInstance = info.descriptor;
            return new MessageSetHandler(fullUnknownFields, fullExtensions, fullDefaultInstance);
        } else if (LiteMessage.class.isAssignableFrom(cls)) {
            InstanceCreator instanceCreator = InstanceCreators.lite;
            ListFieldHandler listFields = ListFieldHandlers.lite;
            UnknownFieldHandler unknownFields = SchemaUtils.liteUnknownFields;
            // A syntax index of 1 gets no extension handler; all other indexes get the lite one.
            ExtensionHandler extensions = SyntaxUtils.index(info.getSyntax()) == 1 ? null : ExtensionHandlers.lite;
            MapFieldHandler mapFields = MapFieldHandlers.lite;
            if (info instanceof MessageInfoData) {
                return SchemaBuilder.create(info, instanceCreator, listFields, unknownFields, extensions, mapFields);
            }
            Errors.unsupportedOperation();
            return null;
        } else {
            InstanceCreator instanceCreator = InstanceCreators.full;
            ListFieldHandler listFields = ListFieldHandlers.full;
            UnknownFieldHandler unknownFields = SchemaUtils.fullUnknownFields;
            ExtensionHandler extensions;
            // Unlike the lite branch, this branch also requires the full extension handler to
            // exist, but only when that handler will actually be used.
            if (SyntaxUtils.index(info.getSyntax()) == 1) {
                extensions = null;
            } else {
                extensions = ExtensionHandlers.full;
                if (extensions == null) {
                    Errors.illegalState("Protobuf runtime is not correctly loaded.");
                    return null;
                }
            }
            MapFieldHandler mapFields = MapFieldHandlers.full;
            if (info instanceof MessageInfoData) {
                return SchemaBuilder.create(info, instanceCreator, listFields, unknownFields, extensions, mapFields);
            }
            Errors.unsupportedOperation();
            return null;
        }
    }
}
