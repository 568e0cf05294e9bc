/*
 * Attachment record with an id, a url and a like count, passed between Android components as a
 * Parcelable.
 */
package com.garvibex.droid.model;

import android.os.Parcel;
import android.os.Parcelable;

public class AttachModel implements Parcelable {
	public static final int TYPE_POST = 1;

	public static final int TYPE_PROFILE = 2;

	public String id;

	public String url;

	public int like;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order id, url, like must match the read order in createFromParcel.
		dest.writeString(id);
		dest.writeString(url);
		dest.writeInt(like);
	}

	public static final Parcelable.Creator<AttachModel> CREATOR = new Parcelable.Creator<AttachModel>() {
		@Override
		public AttachModel createFromParcel(Parcel in) {
			// Reads fields back in the order writeToParcel wrote them; a null id or url comes back
			// as null.
			AttachModel attach = new AttachModel();
			attach.id = in.readString();
			attach.url = in.readString();
			attach.like = in.readInt();
			return attach;
		}

		@Override
		public AttachModel[] newArray(int size) {
			return new AttachModel[size];
		}
	};
}
