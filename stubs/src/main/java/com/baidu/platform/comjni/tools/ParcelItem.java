// Stand-in for the Baidu map SDK's ParcelItem: a Bundle carried through a Parcel, written the way
// ParcelItemCreator reads it back (one Bundle).
package com.baidu.platform.comjni.tools;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class ParcelItem implements Parcelable {
	public static final Parcelable.Creator<ParcelItem> CREATOR = new ParcelItemCreator();
	private Bundle bundle;

	public void setBundle(Bundle bundle) {
		this.bundle = bundle;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeBundle(bundle);
	}
}
