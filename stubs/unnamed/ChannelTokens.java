// Stand-in for kotlinx's channel symbols: the close-handler slot's CLOSED and HANDLER_INVOKED states.
package unnamed;

public final class ChannelTokens {
    public static final NamedToken CLOSED = new NamedToken("CLOSE_HANDLER_CLOSED", 3);
    public static final NamedToken HANDLER_INVOKED = new NamedToken("CLOSE_HANDLER_INVOKED", 3);

    private ChannelTokens() {}
}
