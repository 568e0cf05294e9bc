/*
 * Turns an array of attachments into grid cells, each showing one attachment image obtained from
 * the shared image loader. When exactly four attachments are set, the adapter reports five cells
 * and leaves the middle cell (position 2) blank, so the later items move up one position. Cell
 * views are reused through a holder kept in the view's tag. A click reads the attachment back from
 * that holder and passes it to the callback together with its index in the array.
 */
package com.garvibex.droid.activity.bar.post;

import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.garvibex.droid.R;
import com.garvibex.droid.application.Shou65Application;
import com.garvibex.droid.image.ImageLoader;
import com.garvibex.droid.model.AttachModel;

public class PostAttachAdapter extends BaseAdapter implements View.OnClickListener {
	public class ViewHolder {
		ImageView ivAttach;
		AttachModel attach;
	}

	public static interface CommandCallback {
		void onAttachClick(PostAttachAdapter adapter, AttachModel attach,
				int position);
	}

	/**
	 * A null array yields no cells at all.
	 */
	private AttachModel[] mAttaches;

	private Handler mHandler;
	private LayoutInflater mInflater = Shou65Application.getInflater();
	private ImageLoader mImageLoader = Shou65Application.getImageLoader();

	private CommandCallback mCommandCallback;

	public PostAttachAdapter(CommandCallback callback, Handler handler) {
		mCommandCallback = callback;
		mHandler = handler;
	}

	public void setAttaches(AttachModel[] attaches) {
		mAttaches = attaches;
	}

	@Override
	public int getCount() {
		if (mAttaches == null) {
			return 0;
		} else if (mAttaches.length == 4) {
			// four images are laid out with an empty cell in the middle slot
			return 5;
		} else {
			return mAttaches.length;
		}
	}

	@Override
	public Object getItem(int position) {
		if (mAttaches == null) {
			return 0;
		} else if (mAttaches.length == 4) {
			// With four attachments, positions 0 and 1 map to items 0 and 1, position 2 is the
			// blank cell, and positions 3 and 4 map to items 2 and 3.
			if (position < 2) {
				return mAttaches[position];
			} else {
				if (position > 2) {
					return mAttaches[position - 1];
				} else {
					return null;
				}
			}
		} else {
			return mAttaches[position];
		}
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.post_detail_content_attach, null);
			holder = new ViewHolder();
			holder.ivAttach = (ImageView) convertView
					.findViewById(R.id.iv_attach);

			convertView.setTag(holder);
			// Every cell shares this adapter as its click listener, and onClick tells the cells
			// apart by the holder in the view's tag.
			convertView.setOnClickListener(this);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		AttachModel attach = (AttachModel) getItem(position);
		// The cell is rebound only when its attachment changed or was null, so a reused view that
		// still shows the same attachment keeps its image.
		if (attach != holder.attach || holder.attach == null) {
			holder.attach = attach;

			if (attach != null) {
				holder.ivAttach.setVisibility(View.VISIBLE);

				String uri = ImageLoader.makeAttach(0, attach.url);
				Bitmap bitmap = mImageLoader.getAttach(uri, mHandler);

				holder.ivAttach.setTag(uri);
				// Clearing the bitmap when none is returned stops a recycled cell from showing the
				// previous attachment's image.
				if (bitmap != null) {
					holder.ivAttach.setImageBitmap(bitmap);
				} else {
					holder.ivAttach.setImageBitmap(null);
				}
			} else {
				holder.ivAttach.setTag("");
				// INVISIBLE rather than GONE keeps the blank cell's grid slot occupied.
				holder.ivAttach.setVisibility(View.INVISIBLE);
			}

		}

		return convertView;
	}

	@Override
	public void onClick(View v) {
		if (mCommandCallback != null) {

			ViewHolder holder = (ViewHolder) v.getTag();
			if (holder.attach != null) {
				// The search compares references from the end and stops at index 1. If nothing
				// matches, i ends at 0, the first attachment's index. For example, clicking
				// position 3 of a four-item layout yields i = 2.
				int i = mAttaches.length - 1;
				for (; i > 0; i--) {
					if (holder.attach == mAttaches[i]) {
						break;
					}
				}

				mCommandCallback.onAttachClick(this, holder.attach, i);
			}

		}
	}
}
