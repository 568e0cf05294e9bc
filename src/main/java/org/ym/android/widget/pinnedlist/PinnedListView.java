/*
 * A ListView over a PinnedAdapter. After the rows are drawn, it draws the current section's header
 * over the top of the list. It also turns plain item clicks into section and in-section indices.
 * The pinned view is kept in mPinnedHeader and handed back to the adapter as convertView on each
 * draw.
 */
package org.ym.android.widget.pinnedlist;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * 分组列表, 当前组的头部固定在顶部
 */
public class PinnedListView extends ListView implements AdapterView.OnItemClickListener {

	public interface OnItemClickListener {
		void onItemClick(AdapterView<?> parent, View view, int section, int position, long id);

		void onHeaderClick(AdapterView<?> parent, View view, int section, long id);
	}

	private PinnedAdapter mAdapter;
	// 固定在顶部的头部
	private View mPinnedHeader;
	private OnItemClickListener mOnItemClickListener;

	public PinnedListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The list listens to its own clicks. Calling the inherited setOnItemClickListener with a
		// plain AdapterView listener would replace this and stop the sectioned callbacks.
		super.setOnItemClickListener(this);
	}

	public void setPinnedAdapter(PinnedAdapter adapter) {
		mAdapter = adapter;
		// Cleared so a header view from the old adapter is not handed to the new one as
		// convertView.
		mPinnedHeader = null;
		setAdapter(adapter);
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		mOnItemClickListener = listener;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (mOnItemClickListener == null) return;
		int section = mAdapter.getSection(position);
		int item = mAdapter.getPositionInSection(position);
		// -1 means a header row was clicked.
		if (item < 0) {
			mOnItemClickListener.onHeaderClick(parent, view, section, id);
		} else {
			mOnItemClickListener.onItemClick(parent, view, section, item, id);
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// Nothing is pinned before an adapter is set or while the list has no rows.
		if (mAdapter == null || getChildCount() == 0) return;
		int first = getFirstVisiblePosition();
		// The section of the first visible row is the one whose header gets pinned.
		int section = mAdapter.getSection(first);
		mPinnedHeader = mAdapter.getHeaderView(section, mPinnedHeader, this);
		// 头部不在列表中, 像列表的行一样给它布局参数
		if (mPinnedHeader.getLayoutParams() == null) mPinnedHeader.setLayoutParams(generateDefaultLayoutParams());
		// Width is exactly the list's and height is what the header asks for. It is laid out at
		// the top by hand because the list does not lay out a view that is not its child.
		mPinnedHeader.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		int height = mPinnedHeader.getMeasuredHeight();
		mPinnedHeader.layout(0, 0, getWidth(), height);
		// 下一组的头部把固定头部顶上去
		int offset = 0;
		// Child index of the next section's header. getChildAt gives null when that row is not on
		// screen, leaving offset 0. For the last section the position equals getCount(), which has
		// no row.
		View next = getChildAt(mAdapter.getSectionPosition(section + 1) - first);
		if (next != null && next.getTop() < height) {
			// Example: header height 40 and next header top 25 give offset -15, so the pinned
			// header slides up 15 px.
			offset = next.getTop() - height;
		}
		canvas.save();
		canvas.translate(0, offset);
		mPinnedHeader.draw(canvas);
		canvas.restore();
	}
}
