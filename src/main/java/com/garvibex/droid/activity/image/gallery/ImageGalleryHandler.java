/*
 * Receives like-API results and ImageManager progress and completion callbacks for
 * ImageGalleryActivity, writing into its mAttaches, mLoader and views. Both image callbacks return
 * early when the activity is gone.
 */
package com.garvibex.droid.activity.image.gallery;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.Toast;

import com.garvibex.droid.activity.BaseHandler;
import com.garvibex.droid.api.user.ApiUserAlbumLike;
import com.garvibex.droid.application.Shou65Code;
import com.garvibex.droid.model.AttachModel;

import org.ym.android.component.ImageManager;
import org.ym.android.view.ScanImageView;

public class ImageGalleryHandler extends BaseHandler<ImageGalleryActivity> implements ImageManager.TaskCallback{

	protected ImageGalleryHandler(ImageGalleryActivity activity) {
		super(activity);
	}

	@Override
	protected void handle(ImageGalleryActivity activity, int what, int ret, int arg,Object data) {
		switch (what) {
		case Shou65Code.API_USER_ALBUM_LIKE:
			ApiUserAlbumLike api=(ApiUserAlbumLike)data;

			// Only a zero result code updates likes; other codes are ignored without a message.
			switch(ret){
			case 0:
				// Every attachment with the liked picture id gets the new count, then
				// onPageSelected redraws the label for the current page.
				for(AttachModel item:activity.mAttaches){
					if(item.id.equals(api.pictureId)){
						item.like=api.like;
					}
				}
				activity.onPageSelected(activity.vpGallery.getCurrentItem());
				Toast.makeText(activity, api.message,Toast.LENGTH_SHORT).show();
				break;
			}
			break;
		}
	}

	@Override
	public void onImageLoading(String url, int what, int readLen,int totalLen) {
		ImageGalleryActivity activity=this.getActivity();
		// Progress is kept only for the page on screen; updates for other URLs are dropped, so
		// their rows keep older values.
		if(activity==null||!activity.mAttaches[activity.mPos].url.equals(url)) return;
		activity.mLoader[activity.mPos][1]=readLen;
		activity.mLoader[activity.mPos][2]=totalLen;
		
		float percent=0;
		if(totalLen>0){
			// Example: readLen 300 of totalLen 1200 gives 25, shown as "25%"; a total of 0 or less
			// shows "0%".
			percent=(float)readLen/totalLen*100;
		}
		activity.tvProgress.setText(String.format("%1$.0f%%",percent));
		activity.tvProgress.setVisibility(View.VISIBLE);
	}

	@Override
	public void onImageLoaded(String url, int what, Bitmap bitmap) {
		ImageGalleryActivity activity=this.getActivity();
		if(activity==null) return;
		
		int i;
		// The loop does not stop at the first match, so every entry sharing the URL is marked
		// loaded.
		for(i=0;i<activity.mAttaches.length;i++){
			if(activity.mAttaches[i].url.equals(url)){
				activity.mLoader[i][0]=1;
			}
		}
		if(activity.mAttaches[activity.mPos].url.equals(url)){
			activity.tvProgress.setVisibility(View.GONE);
		}
		// The bitmap goes to each pager child whose tag equals the URL, so a page no longer held
		// by the pager receives nothing.
		for(i=0;i<activity.vpGallery.getChildCount();i++){
			ScanImageView hImage=(ScanImageView)activity.vpGallery.getChildAt(i);
			if(url.equals(hImage.getTag())){
				hImage.setImageBitmap(bitmap);
			}
		}		
		
	}

}
