/*
 * Enumerates a fixed set of tags, each pairing a numeric id with a string resource and three
 * drawable resources in gray, white and blue variants. Callers map a stored id back to its
 * constant through getTag, then read the resource ids through the accessor methods. The numeric
 * id, not the ordinal, is the stable key, since declaration order does not follow id order.
 */
package com.garvibex.droid.model;

import com.garvibex.droid.R;

public enum TagModel {
	/**
	 * Ids here run 1 to 23 with each value used once, in no particular order; getTag returns the
	 * first match, so a duplicate id would hide the later constant.
	 */
	MBargain(12, R.string.tag_bargain, R.drawable.tag_bargain_g, R.drawable.tag_bargain_w, R.drawable.tag_bargain_b),

	MBeard(2, R.string.tag_beard, R.drawable.tag_beard_g, R.drawable.tag_beard_w, R.drawable.tag_beard_b),

	MBill(16, R.string.tag_bill, R.drawable.tag_bill_g, R.drawable.tag_bill_w, R.drawable.tag_bill_b),

	MCar(10, R.string.tag_car, R.drawable.tag_car_g, R.drawable.tag_car_w, R.drawable.tag_car_b),

	MCompass(23, R.string.tag_compass, R.drawable.tag_compass_g, R.drawable.tag_compass_w, R.drawable.tag_compass_b),

	MEating(4, R.string.tag_eating, R.drawable.tag_eating_g, R.drawable.tag_eating_w, R.drawable.tag_eating_b),

	MEnvoy(21, R.string.tag_envoy, R.drawable.tag_envoy_g, R.drawable.tag_envoy_w, R.drawable.tag_envoy_b),

	MGoblet(18, R.string.tag_goblet, R.drawable.tag_goblet_g, R.drawable.tag_goblet_w, R.drawable.tag_goblet_b),

	MGuide(11, R.string.tag_guide, R.drawable.tag_guide_g, R.drawable.tag_guide_w, R.drawable.tag_guide_b),

	MHotel(7, R.string.tag_hotel, R.drawable.tag_hotel_g, R.drawable.tag_hotel_w, R.drawable.tag_hotel_b),

	MLiaison(22, R.string.tag_liaison, R.drawable.tag_liaison_g, R.drawable.tag_liaison_w, R.drawable.tag_liaison_b),

	MMm(1, R.string.tag_mm, R.drawable.tag_mm_g, R.drawable.tag_mm_w, R.drawable.tag_mm_b),

	MPhoto(14, R.string.tag_photo, R.drawable.tag_photo_g, R.drawable.tag_photo_w, R.drawable.tag_photo_b),

	MPlane(8, R.string.tag_plane, R.drawable.tag_plane_g, R.drawable.tag_plane_w, R.drawable.tag_plane_b),

	MSingle(3, R.string.tag_single, R.drawable.tag_single_g, R.drawable.tag_single_w, R.drawable.tag_single_b),

	MSofa(6, R.string.tag_sofa, R.drawable.tag_sofa_g, R.drawable.tag_sofa_w, R.drawable.tag_sofa_b),

	MSport(13, R.string.tag_sport, R.drawable.tag_sport_g, R.drawable.tag_sport_w, R.drawable.tag_sport_b),

	MTableware(5, R.string.tag_tableware, R.drawable.tag_tableware_g, R.drawable.tag_tableware_w, R.drawable.tag_tableware_b),

	MTicket(9, R.string.tag_ticket, R.drawable.tag_ticket_g, R.drawable.tag_ticket_w, R.drawable.tag_ticket_b),

	MTraveler(15, R.string.tag_traveler, R.drawable.tag_traveler_g, R.drawable.tag_traveler_w, R.drawable.tag_traveler_b),
	
	MKnowing(19, R.string.tag_knowing, R.drawable.tag_knowing_g, R.drawable.tag_knowing_w, R.drawable.tag_knowing_b),
	
	MRomantic(17, R.string.tag_romantic, R.drawable.tag_romantic_g, R.drawable.tag_romantic_w, R.drawable.tag_romantic_b),
	
	MPet(20, R.string.tag_pet, R.drawable.tag_pet_g, R.drawable.tag_pet_w, R.drawable.tag_pet_b),
	;

	/**
	 * sName holds a string resource id; all five fields are set once in the constructor.
	 */
	private int iId;
	
	private int sName;
	
	private int iGray;

	private int iWhite;
	
	private int iBlue;
	
	TagModel(int id, int name, int gray, int white, int blue) {
		iId = id;
		sName = name;
		iGray = gray;
		iWhite = white;
		iBlue = blue;
	}

	public int id() {
		return iId;
	}

	public int title() {
		return sName;
	}

	public int gray() {
		return iGray;
	}

	public int white() {
		return iWhite;
	}

	public int blue() {
		return iBlue;
	}
	
	/**
	 * Linear scan over values(), which returns a fresh array on each call; an id with no matching
	 * tag, such as 0 or 24, returns null, so callers must check for it. Example: getTag(7) returns
	 * MHotel.
	 */
	public static TagModel getTag(int tagId) {
		for (TagModel m : values())
			if (m.iId == tagId)
				return m;
		return null;
	}
}
