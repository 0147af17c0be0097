// Stand-in for kotlinx's CompletionHandler: called with the cause (null if none) when something closes or completes.
package unnamed;

public interface CompletionHandler {
    void invoke(Throwable cause);
}
