/*
 * Shows one avatar image full screen, with optional save and share actions. onInitData reads the
 * avatar URL and a save flag from the launching Intent. onInitView wires the buttons and hides
 * save and share unless that flag is set. onCreate asks ImageLoader for the bitmap and shows a
 * placeholder when none is ready yet. The image view's tag holds the URL so ImageAvatarHandler can
 * match a late bitmap to it, and closing by button or back key finishes with a fade and shrink
 * animation.
 */
package com.garvibex.droid.activity.image.avatar;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garvibex.droid.R;
import com.garvibex.droid.activity.BaseActivity;
import com.garvibex.droid.application.Shou65Application;
import com.garvibex.droid.application.Shou65Global;
import com.garvibex.droid.image.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.ym.android.async.image.ImageAsyncMd5;
import org.ym.android.view.ScanImageView;

public class ImageAvatarActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * Handed to ImageLoader.getAvatar so load results come back to ImageAvatarHandler.
	 */
	final ImageAvatarHandler handler = new ImageAvatarHandler(this);
	String mAvatar;
	boolean showSave;
	
	ImageLoader imageLoader;
	ScanImageView siImage;
	TextView tvSave;
	ImageView ivShare;
	
	public ImageAvatarActivity(){
		super(R.layout.activity_image_avatar);
	}
	
	@Override
	protected void onInitData(Intent intent) {
		imageLoader=Shou65Application.getImageLoader();
		mAvatar=intent.getStringExtra("avatar");
		// Defaults to false, so without the "save" extra both the save text and the share icon
		// stay hidden.
		showSave=intent.getBooleanExtra("save", false);
	}

	@Override
	protected void onRestoreState(Bundle savedInstanceState) {
		
	}

	@Override
	protected void onInitView() {
		findViewById(R.id.iv_close).setOnClickListener(this);
		siImage=(ScanImageView)findViewById(R.id.hi_avatar);
		tvSave=(TextView)findViewById(R.id.tv_save); tvSave.setOnClickListener(this);
		ivShare=(ImageView)findViewById(R.id.iv_share); ivShare.setOnClickListener(this);
		tvSave.setVisibility(showSave?View.VISIBLE:View.GONE);
		ivShare.setVisibility(showSave?View.VISIBLE:View.GONE);
	}
	
	@Override
	protected void onCreate() {
		String url=mAvatar;
		
		Bitmap bitmap=imageLoader.getAvatar(url, this.handler);
		// The tag must hold the URL because ImageAvatarHandler only replaces the image when the
		// finished task's URL equals this tag.
		siImage.setTag(url);
		if(bitmap!=null){
			siImage.setImageBitmap(bitmap);
		} else {
			siImage.setImageResource(R.drawable.ic_114);
		}
	}

	@Override
	protected void onSaveState(Bundle outState) {
		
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
			// Back is handled here and returns false instead of passing to the superclass, so
			// closing always goes through backUp and its exit animation.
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
		final String wordShare="闲暇时间想多找个人一起玩就找收留我；不看攻略不跟团，找个当地人带你做几天土著还找收留我。我已经在这里等你了，注册就送积分，积分可以换置顶、还可以参加各种活动当钱用呢，快来吧";
		String url;
		Bitmap bitmap;
		switch(v.getId()){
		case R.id.iv_close:
			backUp();
			break;
		case R.id.tv_save:
			url=mAvatar;
			// The bitmap is requested again rather than read from the view, so a null result means
			// it is still loading and the save is refused with a toast.
			bitmap=imageLoader.getAvatar(url, this.handler);
			if(bitmap!=null){
				if(android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)){
					// The name is derived from the URL by ImageAsyncMd5.md5, so saving the same
					// avatar twice overwrites one file under shou65/image on external storage.
					String filename=ImageAsyncMd5.md5(url, 16)+".jpg";
					String path=Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator+"shou65/image";
					File fPath=new File(path);
					FileOutputStream fOut=null;
					if(!fPath.exists()){
						if(!fPath.mkdirs()){
							Toast.makeText(this, "保存路径无法写入",Toast.LENGTH_SHORT).show();
							break;
						}
					}
					try{
						fOut=new FileOutputStream(path+File.separator+filename);
						// Written as JPEG at quality 90; the stream is closed in finally and any
						// error from close is ignored.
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
				Toast.makeText(this, "图片正在载入中",Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.iv_share:
			// Shares the current user's share URL with the avatar URL as attachment, and the same
			// text serves as both title and body.
			final String urlShare=Shou65Application.getCurrentUser().shareUrl;
			Shou65Global.startShare(this,wordShare, wordShare, urlShare, mAvatar);
			break;
		};
	}

}
