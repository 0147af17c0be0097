// Stand-in for protobuf's GeneratedMessageInfoFactory: asks a lite message class's default instance for its info.
package unnamed;

public final class InfoFactory {
    public MessageInfoData messageInfoFor(Class<?> cls) {
        if (!LiteMessage.class.isAssignableFrom(cls)) {
            Errors.illegalArgument("Unsupported message type: " + cls.getName());
        }
        try {
            java.lang.reflect.Constructor<?> constructor = cls.getDeclaredConstructor();
            constructor.setAccessible(true);
            return ((LiteMessage) constructor.newInstance()).buildMessageInfo();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Unable to get message info for " + cls.getName(), e);
        }
    }
}
