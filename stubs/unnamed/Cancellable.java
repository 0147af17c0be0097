// Stand-in for kotlinx's cancellable job side: cancelled by its parent or with a cause.
package unnamed;

import java.util.concurrent.CancellationException;

public interface Cancellable {
    void cancelFromParent(CancellationException cause);

    void cancelWith(CancellationException cause);
}
