/*
 * Holds one area entry with names and a numeric code, passed between Android components as a
 * Parcelable; getDefault supplies a fixed preset entry.
 */
package com.garvibex.droid.model;

import android.os.Parcel;
import android.os.Parcelable;

public class AreaCodeModel implements Parcelable {
	public static AreaCodeModel getDefault() {
		AreaCodeModel area = new AreaCodeModel();
		area.id = 37;
		area.nameZh = "中国";
		area.nameEn = "China";
		area.nameSh = "CN";
		area.code = 86;
		return area;
	}

	public int id;

	public String nameZh;

	public String nameEn;

	public String nameSh;

	public int code;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Write order must match the read order in createFromParcel exactly, or values land in the
		// wrong fields.
		dest.writeInt(id);
		dest.writeString(nameZh);
		dest.writeString(nameEn);
		dest.writeString(nameSh);
		dest.writeInt(code);
	}

	public static final Parcelable.Creator<AreaCodeModel> CREATOR = new Parcelable.Creator<AreaCodeModel>() {
		@Override
		public AreaCodeModel createFromParcel(Parcel in) {
			// Rebuilds the object by reading fields in the same order writeToParcel wrote them.
			AreaCodeModel area = new AreaCodeModel();
			area.id = in.readInt();
			area.nameZh = in.readString();
			area.nameEn = in.readString();
			area.nameSh = in.readString();
			area.code = in.readInt();
			return area;
		}

		@Override
		public AreaCodeModel[] newArray(int size) {
			return new AreaCodeModel[size];
		}
	};
}
