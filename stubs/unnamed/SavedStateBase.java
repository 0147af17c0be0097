// Stand-in for androidx's AbsSavedState: a view's saved state wrapping its parent's (EMPTY_STATE when there is none).
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public class SavedStateBase implements Parcelable {
    public static final SavedStateBase EMPTY_STATE = new SavedStateBase(null);
    public static final ParcelableCreator CREATOR = new ParcelableCreator(0);
    public final Parcelable superState;

    /**
     * This stub takes a null superState, while androidx throws IllegalArgumentException for one.
     */
    protected SavedStateBase(Parcelable superState) {
        this.superState = superState == EMPTY_STATE ? null : superState;
    }

    protected SavedStateBase(Parcel source, ClassLoader loader) {
        Parcelable state = source.readParcelable(loader);
        this.superState = state != null ? state : EMPTY_STATE;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(superState, flags);
    }
}
