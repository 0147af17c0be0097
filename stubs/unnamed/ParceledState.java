// Stand-in for an androidx view's SavedState: the parent's state plus the view's own values.
package unnamed;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class ParceledState extends SavedStateBase {
    public static final ParcelableCreator CREATOR = new ParcelableCreator(1);
    public final Bundle values;

    public ParceledState(Parcelable superState, Bundle values) {
        super(superState);
        this.values = values;
    }

    public ParceledState(Parcel source, ClassLoader loader) {
        super(source, loader);
        this.values = source.readBundle(loader);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeBundle(values);
    }
}
