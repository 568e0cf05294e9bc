/*
 * Supplies pager pages for an array of attachments. Each page is a new image view whose bitmap is
 * requested from the caller's ActionEvent callback when the pager creates it, and the view is
 * removed when the pager discards it.
 */
package com.garvibex.droid.activity.image.gallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.garvibex.droid.model.AttachModel;

import org.ym.android.view.ScanImageView;

public class GalleryPagerAdapter extends PagerAdapter {
	private Context mContext;
	private AttachModel[] mAttaches;
	private ActionEvent mActionEvent;
	
	public static interface ActionEvent{
		public Bitmap onNeedImage(int pos);
	}
	
	public GalleryPagerAdapter(Context context,AttachModel[] attaches,ActionEvent actionEvent){
		mContext=context; mAttaches=attaches;
		mActionEvent=actionEvent;
	}

	@Override
	public int getCount() {
		return mAttaches.length;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the view itself as the page key, so an identity comparison
		// matches a view to its key.
		return view==object;
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View)object);
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ScanImageView siImage=new ScanImageView(mContext);
		Bitmap bitmap=mActionEvent.onNeedImage(position);
		// Tags the view with its attachment's url, tying the page back to that attachment.
		siImage.setTag(mAttaches[position].url);
		siImage.setImageBitmap(bitmap);
		container.addView(siImage);
		return siImage;
	}

}
