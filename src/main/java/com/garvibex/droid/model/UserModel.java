/*
 * Serializable holder of a user's profile, counters, relationship flags and chat account, which
 * other code fills and reads field by field. Identity rests on id alone: equals and hashCode
 * compare only id, so two instances with the same id match in sets and maps even when every other
 * field differs.
 */
package com.garvibex.droid.model;

import java.io.Serializable;

public class UserModel implements Serializable {
	public boolean isMySelf;

	public String id;

	public String type;

	public String nickname;

	public int gender;

	public String avatar;

	public String background;

	public int tags[];

	public AttachModel[] pictures;

	public int indent;

	public String birth;
	
	public int birthYear;
	
	public int birthMonth;
	
	public int birthDay;

	public String sign;

	public String dreamPlace;
	
	public String constellation;

	public int countFriend;

	public int countTrade;

	public int countLike;

	public int countComment;

	public AreaModel location;

	public double lowPrice;
	
	public boolean isFollow;
	
	public boolean isLike;
	
	public boolean isFounder;
	
	public int profileState;
	
	public int profileComplete;
	
	public String hxUser;
	
	public String qrCode;
	
	public String shareUrl;
	
	@Override
	public boolean equals(final Object obj) {
		if (obj instanceof UserModel) {
			UserModel o = (UserModel)obj;
			// Two users whose ids are both null count as equal.
			return id == null ? o.id == null : id.equals(o.id);
		}
		return false;
	}

	@Override
	public int hashCode() {
		// A null id hashes to 0, which keeps hashing consistent with equals treating null ids as
		// equal.
		return id == null ? 0 : id.hashCode();
	}
}
