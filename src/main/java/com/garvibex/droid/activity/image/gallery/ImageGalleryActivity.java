/*
 * Shows a list of image attachments in a full-screen pager, with a counter, download progress,
 * save, share and, for profile albums, a like button. onInitData reads the attachments, start
 * position and share text from the Intent and builds a per-image loader table. onCreate attaches
 * GalleryPagerAdapter, which asks onNeedImage for each page's bitmap. ImageManager loads images at
 * screen size and reports progress and completion to ImageGalleryHandler, which updates mLoader,
 * the progress text and the pager's child views. onPageSelected rebuilds the counter, progress and
 * like label from that shared state whenever the page changes.
 */
package com.garvibex.droid.activity.image.gallery;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garvibex.droid.R;
import com.garvibex.droid.activity.BaseActivity;
import com.garvibex.droid.api.user.ApiUserAlbumLike;
import com.garvibex.droid.application.Shou65Application;
import com.garvibex.droid.application.Shou65Global;
import com.garvibex.droid.image.ImageLoader;
import com.garvibex.droid.model.AttachModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.ym.android.component.ImageManager;
import org.ym.android.view.ScanImageView;

public class ImageGalleryActivity extends BaseActivity implements View.OnClickListener,ViewPager.OnPageChangeListener,View.OnLongClickListener,GalleryPagerAdapter.ActionEvent{
	final ImageGalleryHandler handler = new ImageGalleryHandler(this);

	int mType,mPos;
	AttachModel[] mAttaches;
	/**
	 * Written by saveImage, onNeedImage and ImageGalleryHandler and read by onPageSelected, so a
	 * page's progress survives paging away and back.
	 */
	int[][] mLoader;
	
	String mShareTitle, mShareWord, mShareUrl;
	boolean mShowShare,mShowLike;
	
	ViewPager vpGallery;
	TextView tvCount,tvProgress,tvLike;
	ImageView ivClose,ivShare,ivLike;
	GalleryPagerAdapter gpAdapter;
	
	ImageLoader imageLoader;
	private ImageManager manager=new ImageManager();
	private ImageManager.UriAdapter uriAdapter;
	
	public ImageGalleryActivity() {
		super(R.layout.activity_image_gallery);
	}
	
	@Override
	protected void onInitData(Intent intent) {
		imageLoader=Shou65Application.getImageLoader();
		// getImageUrl returns the address unchanged and ignores the size arguments, so every image
		// is requested by its stored URL.
		uriAdapter=new ImageManager.BaseUriAdapter(this, "/shou65/cache/image2"){
			@Override
			public String getImageUrl(String address, int outWidth, int outHeight,
					int desScaleWidth, int desScaleHeight, boolean isPict) {
				return address;
			}
		};
		mType=intent.getIntExtra("type", 0);
		mPos=intent.getIntExtra("pos", 0);
		ArrayList<AttachModel> attaches=intent.getParcelableArrayListExtra("attaches");
		mAttaches=attaches.toArray(new AttachModel[attaches.size()]);
		mShareTitle="是不是美不胜收？看看是谁拍的？";
		mShareWord=intent.getStringExtra("word");
		mShareUrl=intent.getStringExtra("url");
		mShowShare=true;
		// Likes are shown only for profile albums, while sharing is always on.
		mShowLike = (mType==AttachModel.TYPE_PROFILE);
		
		// 每张图：[是否已载入, 已读字节, 总字节]
		mLoader = new int[mAttaches.length][3];
	}

	@Override
	protected void onRestoreState(Bundle savedInstanceState) {
		mPos=savedInstanceState.getInt("pos", mPos);
	}

	@Override
	protected void onInitView() {
		ivClose=(ImageView)findViewById(R.id.iv_close); ivClose.setOnClickListener(this);
		ivShare=(ImageView)findViewById(R.id.iv_share); ivShare.setOnClickListener(this);
		ivShare.setVisibility(mShowShare?View.VISIBLE:View.GONE);
		tvCount=(TextView)findViewById(R.id.tv_count);
		vpGallery=(ViewPager)findViewById(R.id.vp_gallery); vpGallery.setOnPageChangeListener(this);
		tvProgress=(TextView)findViewById(R.id.tv_progress);
		tvLike=(TextView)findViewById(R.id.tv_like); tvLike.setOnClickListener(this); tvLike.setVisibility(mShowLike?View.VISIBLE:View.GONE);
		ivLike=(ImageView)findViewById(R.id.iv_like); ivLike.setVisibility(mShowLike?View.VISIBLE:View.GONE);
		findViewById(R.id.tv_save).setOnClickListener(this);
	}
	
	@Override
	protected void onCreate() {
		gpAdapter=new GalleryPagerAdapter(this, mAttaches, this);
		vpGallery.setAdapter(gpAdapter);
		// Keeps one page on each side of the current one alive, which bounds the children that
		// onPageSelected and ImageGalleryHandler iterate over.
		vpGallery.setOffscreenPageLimit(1);
		vpGallery.setCurrentItem(mPos, false);
		// Called directly so the counter, progress and like label are filled in for the starting
		// page without relying on the pager's listener.
		onPageSelected(mPos);
	}

	@Override
	protected void onSaveState(Bundle outState) {
		outState.putSerializable("pos", mPos);
	}

	@Override
	protected void onForeground() {
		
	}

	@Override
	protected void onBackground() {
		
	}

	@Override
	protected void onReceiveBroadcast(int action, Intent intent) {
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_BACK){
			backUp();
			return false;
		}
		
		return super.onKeyDown(keyCode, event);
	}
	void backUp(){
		finish();
		overridePendingTransition(R.anim.transitions_fade_in, R.anim.transitions_narrow_out);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.iv_close:
			backUp();
			break;
		case R.id.iv_share:
			// Shares the image on the current page, with the attachment string built by
			// ImageLoader.makeAttach from its URL.
			String attach=ImageLoader.makeAttach(999, mAttaches[vpGallery.getCurrentItem()].url);
			Shou65Global.startShare(this,mShareTitle, mShareWord, mShareUrl, attach);
			break;
		case R.id.tv_save:
			saveImage(vpGallery.getCurrentItem());
			break;
		case R.id.tv_like:
			// The result arrives as API_USER_ALBUM_LIKE in ImageGalleryHandler, which updates the
			// like count and refreshes the label.
			ApiUserAlbumLike.api(mAttaches[vpGallery.getCurrentItem()].id,handler);
			break;
		};
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
	}

	@Override
	public void onPageSelected(int position) {
		mPos=position;
		tvCount.setText(getString(R.string.image_gallery_count_template,position+1,mAttaches.length));
		// Every attached child has reset() called, not only the selected page.
		for(int i=0;i<vpGallery.getChildCount();i++){
			ScanImageView hImage=(ScanImageView)vpGallery.getChildAt(i);
			hImage.reset();
		}
		// Example: 512 of 2048 bytes read gives 25 and the text "25%". With no total yet the
		// percent stays 0, and the progress view keeps its current visibility because it is only
		// made visible above zero.
		if(mLoader[position][0]==0){
			float percent=0;
			if(mLoader[position][2]>0){
				percent=(float)mLoader[position][1]/mLoader[position][2]*100;
			}
			tvProgress.setText(String.format("%1$.0f%%",percent));
			if(percent>0) tvProgress.setVisibility(View.VISIBLE);
		} else {
			tvProgress.setVisibility(View.GONE);
		}
		
		if(mShowLike){
			tvLike.setText(String.valueOf(mAttaches[position].like));
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		
	}

	@Override
	public boolean onLongClick(View v) {
		return true;
	}

	void saveImage(int pos){
		Bitmap bitmap;
		WindowManager wm=(WindowManager)getSystemService(WINDOW_SERVICE);
		int width=wm.getDefaultDisplay().getWidth();
		int height=wm.getDefaultDisplay().getHeight();
		// Requests the image at display size through the same ImageManager with the handler as
		// callback, and refreshes the loaded flag from the cache before deciding.
		ImageManager.Cache cache=manager.getImage(mAttaches[pos].url, width, height, true, null, uriAdapter, handler, 98089);
		mLoader[pos][0]=cache.isLoaded()?1:0;
		if(cache.isLoaded()){
			bitmap=cache.getImage();
			if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
				// The file name is derived from the URL digest, so the same image always saves to
				// the same .jpg and overwrites the last copy.
				String filename=ImageManager.BaseUriAdapter.Md5.md5(mAttaches[pos].url, 16);
				String path=Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator+"shou65/image";
				File fPath=new File(path);
				FileOutputStream fOut=null;
				if(!fPath.exists()){
					if(!fPath.mkdirs()){
						Toast.makeText(this, "保存路径无法写入",Toast.LENGTH_SHORT).show();
						return;
					}
				}
				try{
					fOut=new FileOutputStream(path+File.separator+filename+".jpg");
					bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fOut);
					Toast.makeText(this, "图片保存成功，保存在：\nshou65/image"+File.separator+filename,Toast.LENGTH_SHORT).show();
				}catch(IOException e){
					Toast.makeText(this, "图片保存失败",Toast.LENGTH_SHORT).show();
				}finally{
					if(fOut!=null){
						try{
							fOut.close();
						} catch(IOException e){
							
						}
					}
				}
			} else {
				Toast.makeText(this, "无存储设备可用",Toast.LENGTH_SHORT).show();
			}
		} else {
			// Nothing is written while the cache has no loaded image.
			Toast.makeText(this, "图片正在载入中",Toast.LENGTH_SHORT).show();
		}
	}
	@Override
	public Bitmap onNeedImage(int pos) {
		Bitmap bitmap;
		WindowManager wm=(WindowManager)getSystemService(WINDOW_SERVICE);
		int width=wm.getDefaultDisplay().getWidth();
		int height=wm.getDefaultDisplay().getHeight();
		ImageManager.Cache cache=manager.getImage(mAttaches[pos].url, width, height, true, null, uriAdapter, handler, 98089);
		mLoader[pos][0]=cache.isLoaded()?1:0;
		// The progress text is reset only for the page being shown, so preloading a neighbour does
		// not disturb it.
		if(!cache.isLoaded()&&mPos==pos){
			tvProgress.setText("0%"); // 开始加载，进度从零开始
		}
		// Returns whatever the cache holds now; a finished load reaches the page later through
		// ImageGalleryHandler.onImageLoaded.
		bitmap=cache.getImage();
		return bitmap;
	}

}
