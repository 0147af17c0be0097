package unnamed;

import kotlin.Unit;

// A read of one key from one file, run on the background thread; keeps the string it found.
public final class PendingCall implements Action {
    public final PreferencesStore store;
    public final String fileName;
    public final String key;
    public String value;

    public PendingCall(PreferencesStore store, String fileName, String key) {
        this.store = store;
        this.fileName = fileName;
        this.key = key;
    }

    @Override
    public Object call() {
        value = store.open(fileName).getString(key, null);
        return Unit.INSTANCE;
    }
}
