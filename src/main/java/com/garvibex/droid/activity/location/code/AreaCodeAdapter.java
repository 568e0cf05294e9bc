/*
 * Supplies a pinned-header list with area codes grouped into sections, showing each section's
 * title and, for every entry, its name and code. mHeaders holds one title per section and
 * mAreaCodes holds the array of entries for the section at the same index. The section count comes
 * from mHeaders and the per-section count from the matching array, so callers must fill both lists
 * through the getters and keep them the same length. Row and header views are inflated once and
 * then reused through holders kept as view tags.
 */
package com.garvibex.droid.activity.location.code;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvibex.droid.R;
import com.garvibex.droid.model.AreaCodeModel;

import java.util.ArrayList;
import java.util.List;

import org.ym.android.widget.pinnedlist.PinnedAdapter;

/**
 * Location Area code List Adapter
 */
public class AreaCodeAdapter extends PinnedAdapter {

	public static class ViewHeaderHolder {
		String header;
		TextView tvHeader;
	}

	public static class ViewItemHolder {
		AreaCodeModel areaCode;
		TextView tvName;
		ImageView ivLine;
	}

	private final Context mContext;
	private final LayoutInflater mInflater;

	private final List<String> mHeaders;
	/**
	 * Index i holds the entries for the title at mHeaders index i; a title without a matching
	 * array makes the lookups below throw.
	 */
	private final List<AreaCodeModel[]> mAreaCodes;

	public AreaCodeAdapter(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(context);

		mHeaders = new ArrayList<String>();
		mAreaCodes = new ArrayList<AreaCodeModel[]>();
	}

	/**
	 * Returns the live list, so callers add sections by changing it directly.
	 */
	public List<String> getHeaders() {
		return mHeaders;
	}

	public List<AreaCodeModel[]> getAreaCodes() {
		return mAreaCodes;
	}

	@Override
	public Object getItem(int section, int position) {
		return mAreaCodes.get(section)[position];
	}

	@Override
	public long getItemId(int section, int position) {
		return mAreaCodes.get(section)[position].id;
	}

	@Override
	public int getSectionCount() {
		return mHeaders.size();
	}

	@Override
	public int getSectionItemCount(int section) {
		return mAreaCodes.get(section).length;
	}

	@Override
	public View getItemView(int section, int position, View convertView, ViewGroup parent) {
		ViewItemHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_item_location_area, null);
			holder = new ViewItemHolder();
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			holder.ivLine = (ImageView) convertView.findViewById(R.id.iv_line);
			// Storing the holder as the tag lets reused rows skip findViewById.
			convertView.setTag(holder);
		} else {
			holder = (ViewItemHolder) convertView.getTag();
		}
		holder.areaCode = mAreaCodes.get(section)[position];
		holder.tvName.setText(mContext.getString(R.string.location_code_item_format, holder.areaCode.nameZh,
				holder.areaCode.code));
		// Hides the divider under a section's last row only; with 3 entries, position 2 gives
		// GONE.
		holder.ivLine.setVisibility(mAreaCodes.get(section).length == position + 1 ? View.GONE : View.VISIBLE);
		return convertView;
	}

	@Override
	public View getHeaderView(int section, View convertView, ViewGroup parent) {
		ViewHeaderHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_item_location_area_header, null);
			holder = new ViewHeaderHolder();
			holder.tvHeader = (TextView) convertView.findViewById(R.id.tv_header);
			convertView.setTag(holder);
		} else {
			holder = (ViewHeaderHolder) convertView.getTag();
		}
		// Header text comes from mHeaders alone, with no lookup in mAreaCodes.
		holder.header = mHeaders.get(section);
		holder.tvHeader.setText(holder.header);
		return convertView;
	}

}
