/*
 * Holds a rectangle as left, top, width and height and carries it through a Parcel for Android
 * inter-component transfer. The no-argument constructor leaves all four values at 0.
 */
package com.quaretix.photoeditor.gallery;

import android.os.Parcel;
import android.os.Parcelable;

public class ParcelableRect implements Parcelable {
	public static final Parcelable.Creator<ParcelableRect> CREATOR = new Parcelable.Creator<ParcelableRect>() {
		@Override
		public ParcelableRect createFromParcel(Parcel source) {
			return new ParcelableRect(source);
		}

		@Override
		public ParcelableRect[] newArray(int size) {
			return new ParcelableRect[size];
		}
	};
	public int left;
	public int top;
	public int width;
	public int height;

	public ParcelableRect() {
	}

	/**
	 * Reads the fields in the same order writeToParcel writes them; changing the order in one
	 * place means changing it in the other.
	 */
	protected ParcelableRect(Parcel in) {
		this.left = in.readInt();
		this.top = in.readInt();
		this.width = in.readInt();
		this.height = in.readInt();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.left);
		dest.writeInt(this.top);
		dest.writeInt(this.width);
		dest.writeInt(this.height);
	}
}
