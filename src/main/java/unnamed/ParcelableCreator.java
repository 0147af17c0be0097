/*
 * Parcelable creator serving two saved-state types chosen by variant. Variant 0 yields the shared
 * empty state, and any other variant builds a ParceledState from the parcel.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public final class ParcelableCreator implements Parcelable.ClassLoaderCreator {
	public final int variant;

	public Object createFromParcel(Parcel parcel) {
		switch (this.variant) {
			case 0:
				// Variant 0 accepts only a parcel whose nested parcelable is null. A non-null one
				// is passed to Errors.illegalState, and null is returned if that call comes back.
				Parcelable readParcelable = parcel.readParcelable((ClassLoader) null);
				if (readParcelable == null) {
					return SavedStateBase.EMPTY_STATE;
				}
				Errors.illegalState("superState must be null");
				return null;
			default:
				return new ParceledState(parcel, null);
		}
	}

	public Object createFromParcel(Parcel parcel, ClassLoader classLoader) {
		switch (this.variant) {
			case 0:
				Parcelable readParcelable = parcel.readParcelable(classLoader);
				if (readParcelable == null) {
					return SavedStateBase.EMPTY_STATE;
				}
				Errors.illegalState("superState must be null");
				return null;
			default:
				// The class loader is passed through for reading nested values; the one-argument
				// form passes null.
				return new ParceledState(parcel, classLoader);
		}
	}

	public ParcelableCreator(int variant) {
		this.variant = variant;
	}

	public Object[] newArray(int size) {
		switch (this.variant) {
			case 0:
				// The array's element type follows the variant, so callers get correctly typed
				// arrays.
				return new SavedStateBase[size];
			default:
				return new ParceledState[size];
		}
	}
}
