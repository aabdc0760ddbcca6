/*
 * Parcelable creator for ParcelItem. createFromParcel delegates to readItem, which builds a fresh
 * item from one Bundle, and newArray returns a null-filled array of the requested size.
 */
package com.baidu.platform.comjni.tools;

import android.os.Parcel;
import android.os.Parcelable;

final class ParcelItemCreator implements Parcelable.Creator<ParcelItem> {
    ParcelItemCreator() {
    }

    public ParcelItem readItem(Parcel source) {
        ParcelItem item = new ParcelItem();
        // Reads exactly one Bundle at the parcel's current position, so the writer must have put
        // that Bundle there.
        item.setBundle(source.readBundle());
        return item;
    }

    @Override
    public ParcelItem createFromParcel(Parcel source) {
        return readItem(source);
    }

    @Override
    public ParcelItem[] newArray(int size) {
        return newItemArray(size);
    }

    public ParcelItem[] newItemArray(int size) {
        return new ParcelItem[size];
    }
}
