/*
 * Collects a real name, an ID type, an ID number and one photo, then uploads them for identity
 * verification. Tapping the image opens a camera-or-album menu, and the chosen image comes back
 * through onActivityResult into showImagePreview. showImagePreview downsamples the image, applies
 * the EXIF rotation, and keeps the URI in mUri only if the image is large enough. Submit checks
 * every field in order, then doSubmit decodes the file again at a capped size, scales it down,
 * shows a blocking progress dialog and hands the bitmap to ApiAuthSend. PersonAuthHandler receives
 * the reply through handler.
 */
package com.garvibex.droid.activity.person.auth;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import com.garvibex.droid.R;
import com.garvibex.droid.activity.BaseActivity;
import com.garvibex.droid.api.auth.ApiAuthSend;
import com.garvibex.droid.application.Shou65Application;
import com.garvibex.droid.application.Shou65Code;
import com.garvibex.droid.application.Shou65Density;
import com.garvibex.droid.application.Shou65Global;
import com.garvibex.droid.dialog.LoadingDialog;
import com.garvibex.droid.dialog.MenuDialog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.ym.android.component.ImageFactory;
import org.ym.android.util.UriUtil;

public class PersonAuthActivity extends BaseActivity implements
	View.OnClickListener, AdapterView.OnItemSelectedListener, MenuDialog.OnSelectItemListener {
	
	EditText etName,etCode;
	ImageView ivImage;
	Spinner mSpinner;
	
	MenuDialog mImageFromDialog;
	LoadingDialog mProgressDialog;
	
	/**
	 * 0 means no type is chosen. Otherwise it holds the spinner position plus one, so the first
	 * array item is 1.
	 */
	int mType;
	/**
	 * Set only after a preview passes every check. Submit is refused while it is null.
	 */
	Uri mUri;
	
	/**
	 * Receives the ApiAuthSend reply, then hides the progress dialog and reacts to the result
	 * code.
	 */
	final PersonAuthHandler handler = new PersonAuthHandler(this);
	
	public PersonAuthActivity() {
		super(R.layout.activity_person_auth);
	}
	
	@Override
	protected void onInitData(Intent intent) {
		
	}
	
	@Override
	protected void onInitView() {
		findViewById(R.id.rl_back).setOnClickListener(this);
		etName=(EditText) findViewById(R.id.et_name);
		mSpinner=(Spinner) findViewById(R.id.sp_type);
		String[] mItems = getResources().getStringArray(R.array.auth_type);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, mItems);
		mSpinner.setAdapter(adapter);
		mSpinner.setOnItemSelectedListener(this);
		etCode=(EditText) findViewById(R.id.et_code);
		ivImage=(ImageView) findViewById(R.id.iv_image);
		ivImage.setOnClickListener(this);
		findViewById(R.id.rb_submit).setOnClickListener(this);
	}
	
	@Override
	protected void onRestoreState(Bundle savedInstanceState) {
		
	}
	
	@Override
	protected void onCreate() {
		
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
	protected void onReceiveBroadcast(int type, Intent intent) {
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch(requestCode){
		case Shou65Code.REQUEST_IMAGE_ALBUM:
			if(resultCode==RESULT_OK){
				if(data != null){
					Uri uri = data.getData();
					showImagePreview(uri);
				}
			}
			break;
		case Shou65Code.REQUEST_IMAGE_CAMERA:
			if(resultCode==RESULT_OK){
				// The camera's returned intent is not read. The image is loaded from a fixed file
				// named "shouUpload" in the image loader's cache directory.
				File imageFile;
				File imageDir = new File(Shou65Application.getImageLoader().getAvailableCachePath()
						+ File.separator + "shou65/cache/image");
				imageFile = new File(imageDir, "shouUpload");
				Uri uri = Uri.fromFile(imageFile);
				showImagePreview(uri);
			}
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			backUp();
			// The super call is skipped, so backUp's finish and its right-slide transition handle
			// the back key.
			return false;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}
	
	void showImagePreview(Uri uri){
		Bitmap bm;
		try{
			BitmapFactory.Options options = new BitmapFactory.Options();
			// This first pass reads only the width and height, with no pixel memory allocated.
			options.inJustDecodeBounds = true;
			InputStream in = getContentResolver().openInputStream(uri);
			BitmapFactory.decodeStream(in, null, options);
			in.close();
			
			int reqWidth = Shou65Density.dp2px(200);
			int reqHeight = Shou65Density.dp2px(200);

			int width = options.outWidth;
			int height = options.outHeight;
			int insampleSize = 1;
			// Halves while both halves still reach the 200dp target. Example: a 4000x3000 image
			// with a target of 400px goes to 2000x1500 (sample 2), then 1000x750 (sample 4), then
			// stops because 375 < 400.
			while ((width / 2) >= reqWidth && (height / 2) >= reqHeight) {
				width /= 2;
				height /= 2;
				insampleSize *= 2;
			}
			
			BitmapFactory.Options options2 = new BitmapFactory.Options();
			options2.inSampleSize = insampleSize;
			in = getContentResolver().openInputStream(uri);
			bm = BitmapFactory.decodeStream(in, null, options2);
			in.close();

			int degree = 0;
			ExifInterface exif = null;
			// EXIF needs a file path. If the URI cannot be resolved or the file cannot be read,
			// degree stays 0 and the bitmap is left unrotated.
			String path = UriUtil.getPath(this, uri);
			try {
				if (path != null) {
					exif = new ExifInterface(path);
				}
			} catch (IOException e) {}
			if (exif != null) {
				int orientation = exif.getAttributeInt(
						ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
				switch (orientation) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					degree = 90;
					break;
				case ExifInterface.ORIENTATION_ROTATE_180:
					degree = 180;
					break;
				case ExifInterface.ORIENTATION_ROTATE_270:
					degree = 270;
					break;
				default:
					degree = 0;
					break;
				}
			}
			if (degree != 0 && bm != null) {
				Matrix matrix = new Matrix();
				matrix.postRotate(degree);
				// For 90 and 270 degrees, the output has its width and height swapped.
				bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
			}
		}catch (IOException e) {
			Toast.makeText(this, R.string.image_from_intent_fail, Toast.LENGTH_SHORT).show();
			return;
		}
	
		// The 100px minimum is checked after downsampling and rotation. A rejected image leaves
		// the previous preview and mUri untouched.
		if(bm == null){
			Toast.makeText(this, R.string.image_from_intent_fail, Toast.LENGTH_SHORT).show();
		}else if(bm.getHeight() < 100 || bm.getWidth() < 100){
			Toast.makeText(this, R.string.image_from_intent_too_small, Toast.LENGTH_SHORT).show();
		}else{
			ivImage.setImageBitmap(bm);
			mUri = uri;
		}
	}
	void backUp(){
		finish();
		overridePendingTransition(R.anim.transitions_toright_in, R.anim.transitions_toright_out);
	}
	void doSubmit(String name,int type,String code){
		// mUri is resolved to a file path again, because the upload decodes straight from the
		// file.
		String filepath = UriUtil.getPath(this, mUri);
		if(filepath == null){
			Toast.makeText(this, R.string.image_from_intent_fail, Toast.LENGTH_SHORT).show();
		}else{
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(filepath, options);
			int width = options.outWidth;
			int height = options.outHeight;
			int insampleSize = 1;
			// Halves only while both sides exceed 600, so it stops once either side is 600 or
			// less. Example: 4000x3000 goes to 2000x1500, then 1000x750, then 500x375, ending at
			// sample 8.
			while (width > 600 && height > 600) {
				width /= 2;
				height /= 2;
				insampleSize *= 2;
			}
			// The same options object is reused for the real decode, with bounds-only mode turned
			// off.
			options.inJustDecodeBounds = false;
			options.inSampleSize = insampleSize;
			
			Bitmap bm = BitmapFactory.decodeFile(filepath, options);
			
			int degree = 0;
			ExifInterface exif = null;
			try {
				exif = new ExifInterface(filepath);
			} catch (IOException e) {}
			if (exif != null) {
				int orientation = exif.getAttributeInt(
						ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
				switch (orientation) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					degree = 90;
					break;
				case ExifInterface.ORIENTATION_ROTATE_180:
					degree = 180;
					break;
				case ExifInterface.ORIENTATION_ROTATE_270:
					degree = 270;
					break;
				default:
					degree = 0;
					break;
				}
			}
			if (degree != 0 && bm != null) {
				Matrix matrix = new Matrix();
				matrix.postRotate(degree);
				bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
			}
			if (bm == null) {
				Toast.makeText(this, R.string.image_from_intent_fail, Toast.LENGTH_SHORT).show();
				return;
			}else{
			// Caps the longer side at 1000px. Example: 1200x800 gives scaleW 0.833 and scaleH
			// 1.25, so the min of 0.833 yields about 1000x667. A narrow image such as 3000x500 is
			// never halved above, so this step is what limits it.
			float fScale = 1;
			if (bm.getWidth() > 1000 || bm.getHeight() > 1000) {
				float scaleW = 1000f / bm.getWidth();
				float scaleH = 1000f / bm.getHeight();
				fScale = Math.min(scaleW, scaleH);
			}
			bm = ImageFactory.getZoomImage(bm, fScale);
			showProgressDialog("提交认证中");
			// The outcome arrives at handler as API_AUTH_SEND, and the dialog stays up until then.
			ApiAuthSend.api(name, type, code, bm, handler);
			}
		}
	}
	
	void showProgressDialog(String text){
		// Created once and reused. It cannot be cancelled, so the user cannot leave it before the
		// reply arrives.
		if(mProgressDialog == null){
			mProgressDialog = new LoadingDialog(this);
			mProgressDialog.setCancelable(false);
		}
		mProgressDialog.setMessage(text);
		mProgressDialog.show();
	}
	
	void hideProgressDialog(){
		if(mProgressDialog != null){
			mProgressDialog.dismiss();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_back:
			backUp();
			break;
		case R.id.iv_image:
			showImageFromDialog();
			break;
		case R.id.rb_submit:
			String name = etName.getText().toString();
			// Only the trimmed value is checked for emptiness. The untrimmed text is what gets
			// submitted.
			if(name == null || name.trim().equals("")){
				Toast.makeText(this, "请输入真实姓名", Toast.LENGTH_SHORT).show();
				break;
			}
			// mType is 0 only before any selection or after onNothingSelected.
			if (mType == 0) {
				Toast.makeText(this, "请选择证件类型", Toast.LENGTH_SHORT).show();
				break;
			}
			String code = etCode.getText().toString();
			if(code == null || code.trim().equals("")){
				Toast.makeText(this, "请输入证件号码", Toast.LENGTH_SHORT).show();
				break;
			}
			if(mUri == null){
				Toast.makeText(this, "请选择认证照片", Toast.LENGTH_SHORT).show();
				break;
			}
			doSubmit(name,mType,code);
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		mType = position + 1;
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		mType = 0;
	}
	
	void showImageFromDialog(){
		// Built once, sized to the screen width, and reused on later taps.
		if (mImageFromDialog == null) {
			mImageFromDialog = new MenuDialog(this, getWindowManager()
					.getDefaultDisplay().getWidth());
			mImageFromDialog.addItem(R.id.s6_image_from_camera,
					R.string.image_from_camera);
			mImageFromDialog.addItem(R.id.s6_image_from_album,
					R.string.image_from_album);
			mImageFromDialog.setOnSelectItemListener(this);
		}
		mImageFromDialog.show();
	}

	@Override
	public void onSelectItem(MenuDialog dialog, View v, int itemId) {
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
