/*
 * Flattens sections into one list for ListView: each section takes one header position followed by
 * its item positions. Subclasses supply counts plus section-local items and views. The
 * flat-position methods convert back and forth by summing section sizes from the start, so each
 * conversion walks the sections. getView and getItemViewType choose header or item by whether the
 * in-section index is -1.
 */
package org.ym.android.widget.pinnedlist;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * 分组适配器: 每组一个头部, 头部下若干行
 */
public abstract class PinnedAdapter extends BaseAdapter {

	private static final int TYPE_HEADER = 0;
	private static final int TYPE_ITEM = 1;

	public abstract Object getItem(int section, int position);

	public abstract long getItemId(int section, int position);

	public abstract int getSectionCount();

	public abstract int getSectionItemCount(int section);

	public abstract View getItemView(int section, int position, View convertView, ViewGroup parent);

	public abstract View getHeaderView(int section, View convertView, ViewGroup parent);

	/**
	 * 组头部在列表中的位置
	 */
	public int getSectionPosition(int section) {
		int position = 0;
		for (int i = 0; i < section; i++) {
			// Example with item counts 2 and 3: section 0 starts at 0, section 1 at 3, and one
			// past the last section at 7, which getCount uses.
			position += getSectionItemCount(i) + 1;
		}
		return position;
	}

	/**
	 * 列表位置所在的组
	 */
	public int getSection(int position) {
		int section = 0;
		// A position belongs to the current section when it is at most that section's item count,
		// counting the header at 0. The last section takes any larger position. Example with
		// counts 2 and 3: 2 stays in section 0, and 3 moves to section 1 as 0.
		while (section < getSectionCount() - 1 && position > getSectionItemCount(section)) {
			position -= getSectionItemCount(section) + 1;
			section++;
		}
		return section;
	}

	/**
	 * 列表位置在组内的位置, 头部为 -1
	 */
	public int getPositionInSection(int position) {
		// Example with counts 2 and 3: position 3 is in section 1, which starts at 3, so 3 - 3 - 1
		// = -1, its header; position 4 gives 0.
		return position - getSectionPosition(getSection(position)) - 1;
	}

	@Override
	public int getCount() {
		return getSectionPosition(getSectionCount());
	}

	@Override
	public Object getItem(int position) {
		int item = getPositionInSection(position);
		return item < 0 ? null : getItem(getSection(position), item);
	}

	@Override
	public long getItemId(int position) {
		int item = getPositionInSection(position);
		// Headers report id -1.
		return item < 0 ? -1 : getItemId(getSection(position), item);
	}

	@Override
	public int getViewTypeCount() {
		// Two types, so ListView recycles header views only into headers and item views only into
		// items.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return getPositionInSection(position) < 0 ? TYPE_HEADER : TYPE_ITEM;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int item = getPositionInSection(position);
		if (item < 0) {
			return getHeaderView(getSection(position), convertView, parent);
		}
		return getItemView(getSection(position), item, convertView, parent);
	}
}
