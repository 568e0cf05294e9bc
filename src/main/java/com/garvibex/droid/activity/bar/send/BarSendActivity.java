/*
 * Lets the user compose a post by picking one of four tag buttons, typing text, attaching images
 * and setting a city, then submitting it. The city starts as "locating" while an asynchronous
 * location request reports to the shared handler, and it can be replaced by the result of
 * LocationSelectorActivity. Album or camera images return through onActivityResult and are shown
 * in a preview dialog. Each one is then uploaded with a small copy, and addAttach records the
 * returned ID and inserts a thumbnail. doSend joins the recorded IDs with commas and sends them
 * with the city id, tag type and text.
 */
package com.garvibex.droid.activity.bar.send;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.garvibex.droid.R;
import com.garvibex.droid.activity.BaseActivity;
import com.garvibex.droid.activity.location.selector.LocationSelectorActivity;
import com.garvibex.droid.api.bar.ApiBarSendPost;
import com.garvibex.droid.api.bar.ApiBarUploadAttach;
import com.garvibex.droid.application.Shou65Application;
import com.garvibex.droid.application.Shou65Check;
import com.garvibex.droid.application.Shou65Code;
import com.garvibex.droid.application.Shou65Density;
import com.garvibex.droid.application.Shou65Global;
import com.garvibex.droid.dialog.LoadingDialog;
import com.garvibex.droid.dialog.MenuDialog;
import com.garvibex.droid.dialog.PromptDialog;
import com.garvibex.droid.dialog.ViewDialog;
import com.garvibex.droid.model.AreaModel;
import com.garvibex.droid.model.PostModel;
import com.garvibex.droid.widget.FlowLayout;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.ym.android.component.ImageFactory;
import org.ym.android.util.UriUtil;

/**
 * 发帖界面
 */
public class BarSendActivity extends BaseActivity implements View.OnClickListener, MenuDialog.OnSelectItemListener {
	
	/**
	 * Receives the location result under STAND_LOCATE and the upload and send API results. It is
	 * passed to every asynchronous call in this activity.
	 */
	final BarSendHandler handler = new BarSendHandler(this);
	
	// 帖子类型 PostModel.TYPE_*
	int mType;
	// 发帖城市，定位或选择得到
	AreaModel mLocation;
	// 已上传的附件ID
	List<String> mAttaches = new ArrayList<String>();
	
	/**
	 * onCreate checks rbTags[mType - 1] and doSend maps index i back to type i + 1, so the order
	 * of this array defines the type numbering: host 1, guest 2, buddy 3, print 4.
	 */
	RadioButton[] rbTags;
	EditText etContent;
	TextView tvLocation;
	FlowLayout flAttaches;
	ImageView ivAddAttach;
	
	LoadingDialog mProgressDialog;
	
	public BarSendActivity() {
		super(R.layout.activity_bar_send);
	}
	
	@Override
	protected void onInitData(Intent intent) {
		// The extra must lie between 1 and 4, because onCreate uses it as an index into rbTags
		// after subtracting 1.
		mType = intent.getIntExtra("type", PostModel.TYPE_HOST);
	}
	
	@Override
	protected void onInitView() {
		findViewById(R.id.rl_back).setOnClickListener(this);
		findViewById(R.id.tv_send).setOnClickListener(this);
		rbTags = new RadioButton[] { (RadioButton) findViewById(R.id.rb_tag_host), (RadioButton) findViewById(R.id.rb_tag_guest),
				(RadioButton) findViewById(R.id.rb_tag_buddy), (RadioButton) findViewById(R.id.rb_tag_print) };
		etContent = (EditText) findViewById(R.id.et_content);
		tvLocation = (TextView) findViewById(R.id.tv_location);
		tvLocation.setOnClickListener(this);
		flAttaches = (FlowLayout) findViewById(R.id.fl_attaches);
		ivAddAttach = (ImageView) findViewById(R.id.iv_add_attach);
		ivAddAttach.setOnClickListener(this);
	}
	
	@Override
	protected void onRestoreState(Bundle state) {
	}
	
	@Override
	protected void onCreate() {
		// Preselects the tag passed in the intent and shows a placeholder text until a city is
		// known.
		rbTags[mType - 1].setChecked(true);
		tvLocation.setText(R.string.bar_send_locating);
		Shou65Application.getLocationAsync().getLocation(handler, Shou65Code.STAND_LOCATE);
	}
	
	@Override
	protected void onSaveState(Bundle state) {
	}
	
	@Override
	protected void onForeground() {
	}
	
	@Override
	protected void onBackground() {
	}
	
	@Override
	protected void onReceiveBroadcast(int what, Intent intent) {
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			doBack();
			// super is not called, so the default back handling that would finish the activity
			// does not run; doBack decides whether to leave.
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case Shou65Code.REQUEST_LOCATION:
				// A picked city replaces the located one; the picker returns it as the
				// Serializable extra "area".
				if (resultCode == Shou65Code.RESULT_OK && data != null) {
					AreaModel area = (AreaModel) data.getSerializableExtra("area");
					if (area != null) {
						showLocation(area);
					}
				}
				break;
			case Shou65Code.REQUEST_IMAGE_ALBUM:
				if (resultCode == Activity.RESULT_OK && data != null) {
					showAttachDialog(data.getData());
				}
				break;
			case Shou65Code.REQUEST_IMAGE_CAMERA:
				if (resultCode == Activity.RESULT_OK) {
					// The camera writes into the upload cache file, so the URI is built from that
					// file and data is not read.
					showAttachDialog(Uri.fromFile(Shou65Application.getImageLoader().getAvailableUploadCacheFile()));
				}
				break;
		}
	}
	
	void showLocation(AreaModel area) {
		mLocation = area;
		tvLocation.setText(area.name);
	}
	
	// 有内容时确认退出
	void doBack() {
		// Leaves at once only when the text is empty and nothing has been uploaded; otherwise the
		// user must confirm.
		if (etContent.getText().length() == 0 && mAttaches.isEmpty()) {
			backUp(Shou65Code.RESULT_CANCEL);
			return;
		}
		PromptDialog dialog = new PromptDialog(this);
		dialog.setButtonStyle(PromptDialog.BUTTON_STYLE_DOUBLE);
		dialog.setTitle(R.string.bar_send_exit_confirm_tile);
		dialog.setMessage(R.string.bar_send_exit_confirm_content);
		dialog.setLeftButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		dialog.setRightButton(R.string.button_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				backUp(Shou65Code.RESULT_CANCEL);
			}
		});
		dialog.show();
	}
	
	void backUp(int resultCode) {
		setResult(resultCode);
		finish();
		overridePendingTransition(R.anim.transitions_toright_in, R.anim.transitions_toright_out);
	}
	
	void doSend() {
		String message = etContent.getText().toString();
		// A false result from postSetter stops the send.
		if (!Shou65Check.postSetter(this, message)) {
			return;
		}
		if (mLocation == null) {
			Toast.makeText(this, R.string.bar_send_need_location, Toast.LENGTH_SHORT).show();
			return;
		}
		// The checked button wins; if none is checked, mType keeps its previous value.
		for (int i = 0; i < rbTags.length; i++) {
			if (rbTags[i].isChecked()) mType = i + 1;
		}
		showProgressDialog(R.string.bar_send_sending);
		// Attachment IDs are sent in upload order, for example ["a", "b"] becomes "a,b", and an
		// empty list becomes an empty string.
		ApiBarSendPost.api(mLocation.id, mType, message, TextUtils.join(",", mAttaches), handler);
	}
	
	void showImageFromDialog() {
		// The menu is sized to the screen width, and the chosen item goes to onSelectItem.
		MenuDialog dialog = new MenuDialog(this, getWindowManager().getDefaultDisplay().getWidth());
		dialog.addItem(R.id.s6_image_from_camera, R.string.image_from_camera);
		dialog.addItem(R.id.s6_image_from_album, R.string.image_from_album);
		dialog.setOnSelectItemListener(this);
		dialog.show();
	}
	
	/**
	 * 读图，size > 0 时按 size 采样，并按 EXIF 转正
	 */
	Bitmap readImage(Uri uri, int size) throws IOException {
		// With size 0 the image is decoded at full resolution; a positive size first runs a pass
		// that reads only the bounds.
		BitmapFactory.Options opts = new BitmapFactory.Options();
		if (size > 0) {
			opts.inJustDecodeBounds = true;
			InputStream is = getContentResolver().openInputStream(uri);
			BitmapFactory.decodeStream(is, null, opts);
			is.close();
			int sampleSize = 1;
			// The sample size doubles while both halved sides still reach size. For 1600x1200 with
			// size 400: at 1, 800 and 600 both pass, so it becomes 2; at 2, 400 passes but 300
			// fails, so it stays 2 and decodes 800x600.
			while (opts.outWidth / sampleSize / 2 >= size && opts.outHeight / sampleSize / 2 >= size) {
				sampleSize *= 2;
			}
			// A fresh Options object clears inJustDecodeBounds, so the second decode returns
			// pixels.
			opts = new BitmapFactory.Options();
			opts.inSampleSize = sampleSize;
		}
		// The stream is opened again because the bounds pass consumed the first one.
		InputStream is = getContentResolver().openInputStream(uri);
		Bitmap bitmap = BitmapFactory.decodeStream(is, null, opts);
		is.close();
		int rotate = 0;
		String path = UriUtil.getPath(this, uri);
		try {
			// EXIF needs a file path. A null path or a failed EXIF read leaves rotate at 0, so the
			// image is returned unrotated.
			switch (path == null ? 0 : new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, 0)) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					rotate = 90;
					break;
				case ExifInterface.ORIENTATION_ROTATE_180:
					rotate = 180;
					break;
				case ExifInterface.ORIENTATION_ROTATE_270:
					rotate = 270;
					break;
			}
		} catch (IOException e) {
		}
		if (bitmap != null && rotate != 0) {
			Matrix m = new Matrix();
			m.postRotate(rotate);
			// Rotates by creating a filtered copy; for 90 and 270 degrees the width and height
			// swap.
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
		}
		return bitmap;
	}
	
	/**
	 * 附件预览确认：原图或压缩上传
	 */
	void showAttachDialog(final Uri uri) {
		final Bitmap preview;
		try {
			// The preview is sampled so that its shorter side stays at or above 200 dp in pixels,
			// as long as the source allows it.
			preview = readImage(uri, Shou65Density.dp2px(200));
		} catch (IOException e) {
			Toast.makeText(this, R.string.image_from_intent_fail, Toast.LENGTH_SHORT).show();
			return;
		}
		if (preview == null) {
			Toast.makeText(this, R.string.image_from_intent_fail, Toast.LENGTH_SHORT).show();
		} else if (preview.getHeight() < 100 || preview.getWidth() < 100) {
			Toast.makeText(this, R.string.image_from_intent_too_small, Toast.LENGTH_SHORT).show();
		} else {
			ViewDialog dialog = new ViewDialog(this);
			dialog.setTitle(R.string.bar_send_attach_upload_confirm);
			dialog.setView(R.layout.layout_dialog_image);
			// Three choices: cancel, upload the original, or upload a scaled copy.
			dialog.setButtonStyle(ViewDialog.BUTTON_STYLE_THREE);
			dialog.setLeftButton(R.string.button_cancel, new ViewDialog.OnClickListener() {
				@Override
				public void onClick(ViewDialog dialog, int which) {
					dialog.dismiss();
				}
			});
			dialog.setCenterButton(R.string.bar_send_attach_upload_original, new ViewDialog.OnClickListener() {
				@Override
				public void onClick(ViewDialog dialog, int which) {
					dialog.dismiss();
					// The preview bitmap is reused as the small image for the upload.
					doUploadAttach(uri, preview, true);
				}
			});
			dialog.setRightButton(R.string.bar_send_attach_upload_scale, new ViewDialog.OnClickListener() {
				@Override
				public void onClick(ViewDialog dialog, int which) {
					dialog.dismiss();
					doUploadAttach(uri, preview, false);
				}
			});
			ImageView ivImage = (ImageView) dialog.findViewById(R.id.iv_image);
			ivImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
			ivImage.setImageBitmap(preview);
			dialog.show();
		}
	}
	
	void doUploadAttach(Uri uri, Bitmap small, boolean original) {
		Bitmap bitmap = null;
		try {
			// Decodes the full image again, with EXIF rotation. An IOException leaves bitmap null
			// and is reported like a failed decode.
			bitmap = readImage(uri, 0);
		} catch (IOException e) {
		}
		if (bitmap == null) {
			Toast.makeText(this, R.string.image_from_intent_fail, Toast.LENGTH_SHORT).show();
			return;
		}
		// 压缩：长边不超过1000
		if (!original && (bitmap.getWidth() > 1000 || bitmap.getHeight() > 1000)) {
			// When original is chosen, this branch is skipped and the full decoded image is
			// uploaded at any size.
			bitmap = ImageFactory.getZoomImage(bitmap, 1000, 1000);
		}
		showProgressDialog(R.string.bar_send_attach_uploading);
		// Both the full or scaled image and the small preview are sent in one request.
		ApiBarUploadAttach.api(bitmap, small, handler);
	}
	
	// 上传成功后加入缩略图
	void addAttach(String attachId, Bitmap small) {
		// Appending keeps the IDs in upload order, which is the order doSend joins them.
		mAttaches.add(attachId);
		ImageView ivAttach = new ImageView(this);
		ivAttach.setId(R.id.s6_post_attach);
		ivAttach.setScaleType(ImageView.ScaleType.FIT_XY);
		ivAttach.setImageBitmap(ImageFactory.getRadiusImage(ImageFactory.getCenterClipImage(small, 100, 100), 0.22f, 0.22f));
		// Index childCount - 1 inserts each thumbnail before the current last child, so that child
		// stays at the end of the flow.
		flAttaches.addView(ivAttach, flAttaches.getChildCount() - 1, Shou65Density.layoutParams4dp(64, 64));
	}
	
	void showProgressDialog(int resId) {
		// Created once and reused. Making it non-cancelable keeps it on screen until
		// hideProgressDialog is called.
		if (mProgressDialog == null) {
			mProgressDialog = new LoadingDialog(this);
			mProgressDialog.setCancelable(false);
		}
		mProgressDialog.setMessage(resId);
		mProgressDialog.show();
	}
	
	void hideProgressDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.rl_back:
				doBack();
				break;
			case R.id.tv_send:
				doSend();
				break;
			case R.id.tv_location: {
				// "all_city" false is passed to the picker, and its result arrives under
				// REQUEST_LOCATION.
				Intent intent = new Intent(this, LocationSelectorActivity.class);
				intent.putExtra("all_city", false);
				startActivityForResult(intent, Shou65Code.REQUEST_LOCATION);
				overridePendingTransition(R.anim.transitions_toleft_in, R.anim.transitions_toleft_out);
				break;
			}
			case R.id.iv_add_attach:
				showImageFromDialog();
				break;
		}
	}
	
	@Override
	public void onSelectItem(MenuDialog dialog, View view, int itemId) {
		switch (itemId) {
			case R.id.s6_image_from_album:
				Shou65Global.startImageAlbum(this);
				break;
			case R.id.s6_image_from_camera:
				Shou65Global.startImageCamera(this);
				break;
		}
	}
}
