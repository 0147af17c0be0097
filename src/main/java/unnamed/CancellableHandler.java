/*
 * Ties a job's lifecycle to a MessageChannel. Cancelling the job cancels the channel, and
 * completing it normally closes the channel with a null cause. The close-handler slot on the
 * channel is claimed or fired by registerHandler through compare-and-set. Resume calls are passed
 * straight to the channel.
 */
package unnamed;

import java.util.concurrent.CancellationException;
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;

public final class CancellableHandler
		extends JobCancelable
		implements Cancellable, Resumable {
  
  public final MessageChannel delegate;
  
	public CancellableHandler(
			CoroutineContext context,
			MessageChannel delegate
	) {
    super(context, true);
    this.delegate = delegate;
	}
	
  @Override
  public final void onCancelled(Throwable cause, boolean handled) {
    // The cancel cause is sent to the channel first. It goes to handleUndeliveredException only
    // when cancelImpl returns false and the caller has not already handled it.
    if (this.delegate.cancelImpl(cause, false) || handled) {
      return;
    }
    Utils.handleUndeliveredException(this.context, cause);
  }
  
  @Override
  public final void onSuccess(Object value) {
    this.delegate.cancelImpl(null, false);
  }
  
  // Installs the close handler, or runs it at once if the channel is already closed.
  public final void registerHandler(CompletionHandler handler) {
    MessageChannel channel = this.delegate;
    AtomicReferenceFieldUpdater updater = MessageChannel.closeHandlerUpdater;
    // Retry while the slot still reads null, since another thread may have won the race. A lost
    // race falls through to inspect what was stored.
    do {
      if (updater.compareAndSet(channel, null, handler)) {
        return;
      }
    } while (updater.get(channel) == null);
    Object oldState;
    // A CLOSED slot is swapped to HANDLER_INVOKED before the handler runs, so a handler fired here
    // runs at most once. Any other stored value leaves the loop.
    while (true) {
      oldState = updater.get(channel);
      NamedToken closed = ChannelTokens.CLOSED;
      if (oldState != closed) {
        break;
      }
      NamedToken invoked = ChannelTokens.HANDLER_INVOKED;
      do {
        if (updater.compareAndSet(channel, closed, invoked)) {
          handler.invoke(channel.getCloseCause());
          return;
        }
      } while (updater.get(channel) == closed);
    }
    // Reaching here means the slot held neither null nor CLOSED, so a second registration is
    // reported as an illegal state.
    if (oldState == ChannelTokens.HANDLER_INVOKED) {
      Errors.illegalState("Another handler was already registered and successfully invoked");
      return;
    }
    Errors.illegalState("Another handler is already registered: " + oldState);
  }
	
  @Override
	public final Object tryResume(Object value) {
		return this.delegate.tryResume(value);
	}
	
  @Override
  public final void cancelFromParent(CancellationException cause) {
    Object state = JobBase.stateUpdater.get(this);
    // Nothing to do when the job has already failed or is being cancelled.
    if (!(state instanceof ExceptionalState) && (!(state instanceof FinishingState) || !((FinishingState) state).isCancelling())) {
      // A null cause is replaced by a JobCancellationException built from this job's cancellation
      // message.
      cancelWith(cause == null ? new JobCancellationException(getCancellationMessage(), null, this) : cause);
    }
  }
  
  @Override
  public final Object tryResumeWith(Object value, Continuation continuation) {
    return this.delegate.tryResumeWith(value, continuation);
  }
  
  @Override
  public final void cancelWith(CancellationException cause) {
    // The channel is cancelled before the job's own cancellation runs.
    this.delegate.cancelImpl(cause, true);
    cancelInternal(cause);
  }
}
