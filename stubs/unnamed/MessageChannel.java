// Stand-in for kotlinx's BufferedChannel (unlimited): a queue closed once, running its one close handler then.
package unnamed;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public class MessageChannel {
    // Holds null, the handler, ChannelTokens.CLOSED or ChannelTokens.HANDLER_INVOKED.
    public static final AtomicReferenceFieldUpdater<MessageChannel, Object> closeHandlerUpdater =
            AtomicReferenceFieldUpdater.newUpdater(MessageChannel.class, Object.class, "closeHandler");
    private volatile Object closeHandler;
    private volatile Throwable closeCause;
    private final AtomicBoolean closed = new AtomicBoolean();
    public final ConcurrentLinkedQueue<Object> buffer = new ConcurrentLinkedQueue<>();

    public final Throwable getCloseCause() {
        return closeCause;
    }

    // Closes (cancel false) or cancels (dropping what is buffered); true when this call closed the channel.
    public final boolean cancelImpl(Throwable cause, boolean cancel) {
        if (cancel) {
            buffer.clear();
        }
        if (!closed.compareAndSet(false, true)) {
            return false;
        }
        closeCause = cancel && cause == null ? new CancellationException("Channel was cancelled") : cause;
        Object handler = closeHandlerUpdater.getAndUpdate(this,
                h -> h == null ? ChannelTokens.CLOSED : ChannelTokens.HANDLER_INVOKED);
        if (handler != null) {
            ((CompletionHandler) handler).invoke(closeCause);
        }
        return true;
    }

    // trySend: Unit, or an ExceptionalState when the channel is closed.
    public final Object tryResume(Object value) {
        if (closed.get()) {
            return new ExceptionalState(closeCause);
        }
        buffer.add(value);
        return Unit.INSTANCE;
    }

    // send: the buffer is unlimited, so it never suspends; it throws once the channel is closed.
    public final Object tryResumeWith(Object value, Continuation continuation) {
        if (closed.get()) {
            throw new IllegalStateException("Channel was closed", closeCause);
        }
        buffer.add(value);
        return Unit.INSTANCE;
    }
}
