/*
 * Supplies a pinned, sectioned list of AreaModel rows. mHeaders holds the section titles and
 * mAreas the rows of each section, matched by index. Callers fill both lists through the getters
 * and then notify the adapter. Item and header views reuse convertView and keep their child views
 * in a holder tag. getItem and getItemId return null and 0, so click handlers read the model from
 * the holder.
 */
package com.garvibex.droid.activity.location.selector;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvibex.droid.R;
import com.garvibex.droid.model.AreaModel;

import java.util.ArrayList;
import java.util.List;

import org.ym.android.widget.pinnedlist.PinnedAdapter;

/**
 * select area adapter
 */
public class AreaAdapter extends PinnedAdapter {

	public static class ViewAreaHolder {
		/**
		 * Kept so a click listener can get the model from the row's tag.
		 */
		AreaModel area;
		ImageView ivGo;
		TextView tvName;
		ImageView ivLine;
	}

	public static class ViewHeaderHolder {
		TextView tvHeader;
	}

	private final LayoutInflater mInflater;

	/**
	 * It must stay the same size as mAreas, because getHeaderView indexes it by section.
	 */
	private final List<String> mHeaders;
	private final List<AreaModel[]> mAreas;

	public AreaAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
		mHeaders = new ArrayList<String>();
		mAreas = new ArrayList<AreaModel[]>();
	}

	public List<String> getHeaders() {
		return mHeaders;
	}

	public List<AreaModel[]> getAreas() {
		return mAreas;
	}

	@Override
	public Object getItem(int section, int position) {
		return null;
	}

	@Override
	public long getItemId(int section, int position) {
		return 0;
	}

	@Override
	public int getSectionCount() {
		return mAreas.size();
	}

	@Override
	public int getSectionItemCount(int section) {
		// The row count is the section's array length.
		return mAreas.get(section).length;
	}

	@Override
	public View getItemView(int section, int position, View convertView, ViewGroup parent) {
		ViewAreaHolder holder = null;
		if (convertView == null) {
			holder = new ViewAreaHolder();
			convertView = mInflater.inflate(R.layout.list_item_location_area, null);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			holder.ivGo = (ImageView) convertView.findViewById(R.id.iv_go);
			holder.ivLine = (ImageView) convertView.findViewById(R.id.iv_line);
			convertView.setTag(holder);
		} else {
			holder = (ViewAreaHolder) convertView.getTag();
		}
		// The holder is rebound on every call, so a recycled view never keeps the previous row's
		// model.
		AreaModel area = mAreas.get(section)[position];
		holder.area = area;
		// special ids: -1 locating, 0 all, -2 locate failed
		switch (area.id) {
		case AreaModel.ID_LOCATING:
			holder.tvName.setText(R.string.location_selector_locating);
			break;
		case 0:
			holder.tvName.setText(R.string.location_selector_all);
			break;
		case AreaModel.ID_LOCATE_FAIL:
			holder.tvName.setText(R.string.location_selector_locate_fail);
			break;
		default:
			holder.tvName.setText(area.name);
			break;
		}
		// The arrow is shown only when contain is true.
		holder.ivGo.setVisibility(area.contain ? View.VISIBLE : View.GONE);
		// The divider is hidden on the last row: with 3 rows, position 2 gives 3 == 3, so it is
		// GONE.
		holder.ivLine.setVisibility(mAreas.get(section).length == position + 1 ? View.GONE : View.VISIBLE);
		return convertView;
	}

	@Override
	public View getHeaderView(int section, View convertView, ViewGroup parent) {
		ViewHeaderHolder holder = null;
		if (convertView == null) {
			holder = new ViewHeaderHolder();
			convertView = mInflater.inflate(R.layout.list_item_location_area_header, null);
			holder.tvHeader = (TextView) convertView.findViewById(R.id.tv_header);
			convertView.setTag(holder);
		} else {
			holder = (ViewHeaderHolder) convertView.getTag();
		}
		holder.tvHeader.setText(mHeaders.get(section));
		return convertView;
	}

}
