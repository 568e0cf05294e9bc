/*
 * Lets the signed-in user edit their profile: avatar, photo album, nickname, introduction, desired
 * place, gender, birthday, home city, and phone, mail, QQ and Weibo bindings. Clicks open an edit
 * dialog, an image source menu or a child activity. Each confirmed change shows the one shared
 * progress dialog and calls an Api class with the shared handler, which receives the server reply.
 * The flag isChoiceAttach, set just before the image menu opens, decides whether a returned
 * picture goes to the album upload path or the crop-and-avatar path. Weibo single sign-on results
 * come back through the default branch of onActivityResult.
 */
package com.garvibex.droid.activity.person.complete;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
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
import com.garvibex.droid.activity.person.bind.BindMailActivity;
import com.garvibex.droid.activity.person.bind.BindPhoneActivity;
import com.garvibex.droid.activity.person.tags.PersonTagsActivity;
import com.garvibex.droid.api.person.ApiPersonAlbumInfo;
import com.garvibex.droid.api.person.ApiPersonAlbumUpdate;
import com.garvibex.droid.api.person.ApiPersonAlbumUpload;
import com.garvibex.droid.api.person.ApiPersonAvatarUpload;
import com.garvibex.droid.api.person.ApiPersonBindQq;
import com.garvibex.droid.api.person.ApiPersonBindWeibo;
import com.garvibex.droid.api.person.ApiPersonEditBirthday;
import com.garvibex.droid.api.person.ApiPersonEditCity;
import com.garvibex.droid.api.person.ApiPersonEditDream;
import com.garvibex.droid.api.person.ApiPersonEditGender;
import com.garvibex.droid.api.person.ApiPersonEditInfo;
import com.garvibex.droid.api.person.ApiPersonEditNickname;
import com.garvibex.droid.api.person.ApiPersonEditSign;
import com.garvibex.droid.application.Shou65Application;
import com.garvibex.droid.application.Shou65Check;
import com.garvibex.droid.application.Shou65Code;
import com.garvibex.droid.application.Shou65Density;
import com.garvibex.droid.application.Shou65Global;
import com.garvibex.droid.dialog.MenuDialog;
import com.garvibex.droid.dialog.ProgressDialog;
import com.garvibex.droid.dialog.PromptDialog;
import com.garvibex.droid.dialog.TimeDialog;
import com.garvibex.droid.dialog.ViewDialog;
import com.garvibex.droid.model.AreaModel;
import com.garvibex.droid.model.AttachModel;
import com.garvibex.droid.model.UserModel;
import com.garvibex.droid.widget.FlowLayout;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.ym.android.component.ImageFactory;
import org.ym.android.util.UriUtil;

/**
 * The activity is its own listener for view clicks, image menu choices, long presses on album
 * photos, Weibo authorization and QQ login. Fields with no access modifier can be reached from
 * this package, which includes the handler class.
 */
public class PersonCompleteActivity extends BaseActivity
	implements View.OnClickListener, MenuDialog.OnSelectItemListener, View.OnLongClickListener, WeiboAuthListener, IUiListener {

	// 服务器响应消息对象
	final PersonCompleteHandler handler;
	// 选取的图片是否用于个人相册（否则用于头像）
	boolean isChoiceAttach = false;
	// 用户对象
	UserModel mUser;
	// 出生日期
	Calendar mBirthDay, mNowDay;
	// 常驻城市
	AreaModel mLocation;
	// 是否绑定手机
	boolean isBindPhone = true;
	// 是否绑定邮件
	boolean isBindMail = true;
	// 进度条对话框
	private ProgressDialog progressDialog;

	// 腾讯启动器
	private Tencent mTencent;
	// 新浪微博授权对象
	private WeiboAuth mWeiboAuth;
	// 新浪微博授权处理器
	private SsoHandler mSsoHandler;
		
	// UI
	ImageView ivAvatar, ivAddAttach;
	TextView tvNickname, tvBirthday, tvCity, tvPhone, tvMail, tvQq, tvWeibo, tvGender;
	/**
	 * Holds one view per album photo, tagged with its AttachModel and given id
	 * s6_user_profile_attach, next to the add button ivAddAttach.
	 */
	FlowLayout flAttach;

	/**
	 * 初始化
	 */
	public PersonCompleteActivity() {
		super(R.layout.activity_person_complete);
		// The handler is passed to every Api call here, so server replies are delivered to this
		// activity instance.
		this.handler = new PersonCompleteHandler(this);
	}
	
	@Override
	protected void onInitData(Intent intent) {
		mNowDay = Calendar.getInstance();
		// mNowDay is fixed once here and becomes the latest date a birthday may take.
		mNowDay.setTimeInMillis(System.currentTimeMillis());
		mBirthDay = Calendar.getInstance();
		mUser = Shou65Application.getCurrentUser();
		if(mUser == null) {
			// finish() does not leave this method, so the SDK objects below are still created when
			// there is no user.
			backUp();
		}
		// 腾讯接口
		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);
		// 新浪微博授权
		mWeiboAuth = new WeiboAuth(this, "YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html", "");
	}

	@Override
	protected void onInitView() {
		// 标题栏
		findViewById(R.id.ll_back).setOnClickListener(this);
		// 头像
		ivAvatar = (ImageView)findViewById(R.id.iv_avatar);
		ivAvatar.setOnClickListener(this);
		// 昵称
		tvNickname = (TextView)findViewById(R.id.tv_nickname);
		tvNickname.setOnClickListener(this);
		// 个人介绍
		findViewById(R.id.tv_sign).setOnClickListener(this);
		// 设置用户标签
		findViewById(R.id.rl_tags).setOnClickListener(this);
		// 设置希望走到的地方
		findViewById(R.id.rl_wander).setOnClickListener(this);
		// 个人相册
		flAttach = (FlowLayout)findViewById(R.id.fl_attach);
		ivAddAttach = (ImageView)findViewById(R.id.iv_add_attach);
		ivAddAttach.setOnClickListener(this);
		// 设置常驻城市
		findViewById(R.id.rl_city).setOnClickListener(this);
		tvCity = (TextView)findViewById(R.id.tv_city);
		// 设置出生日期
		findViewById(R.id.rl_birthday).setOnClickListener(this);
		tvBirthday = (TextView)findViewById(R.id.tv_birthday);
		// 绑定手机
		findViewById(R.id.rl_phone).setOnClickListener(this);
		tvPhone = (TextView)findViewById(R.id.tv_phone);
		// 绑定邮箱
		findViewById(R.id.rl_mail).setOnClickListener(this);
		tvMail = (TextView)findViewById(R.id.tv_mail);
		// 绑定QQ号码
		findViewById(R.id.rl_qq).setOnClickListener(this);
		tvQq = (TextView)findViewById(R.id.tv_qq);
		// 绑定新浪微博
		findViewById(R.id.rl_weibo).setOnClickListener(this);
		tvWeibo = (TextView)findViewById(R.id.tv_weibo);
		// 设置性别
		findViewById(R.id.rl_gender).setOnClickListener(this);
		tvGender = (TextView)findViewById(R.id.tv_gender);
	}

	@Override
	protected void onRestoreState(Bundle bundle) {
	}

	@Override
	protected void onCreate() {
		// Both requests below share one progress dialog, which stays up until it is hidden.
		showProgressDialog("载入个人信息中");
		// 获取个人信息
		ApiPersonEditInfo.api(handler);
		// 获取个人相册
		ApiPersonAlbumInfo.api(handler);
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
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Uri uri;
		switch(requestCode) {
			case Shou65Code.REQUEST_LOCATION:
				// Only a non-null "area" extra sends a city change; a cancelled or empty result
				// changes nothing.
				if(resultCode == Shou65Code.RESULT_OK && data != null) {
					AreaModel area = (AreaModel)data.getSerializableExtra("area");
					if(area!= null) {
						showProgressDialog("修改城市中");
						ApiPersonEditCity.api(area, handler);
					}
				}
				break;
			// 图片选取相册
			case Shou65Code.REQUEST_IMAGE_ALBUM:
				if(resultCode == Activity.RESULT_OK && data != null) {
					uri = data.getData();
					// isChoiceAttach was set in onClick before the menu opened: true sends the
					// picture to the album preview, false sends it to a 200×200 crop for the
					// avatar.
					if(isChoiceAttach) {
						showAttachDialog(uri);
					} else {
						Shou65Global.startImageCrop(this, uri, 200, 200);
					}
				}
				break;
			// 图片选取相机
			case Shou65Code.REQUEST_IMAGE_CAMERA:
				if(resultCode == Activity.RESULT_OK) {
					 // The camera result is read from the fixed file shouUpload in this cache
					 // folder, not from the returned intent.
					 File dir = new File(
							Shou65Application.getImageLoader().getAvailableCachePath() + 
							File.separator + "shou65/cache/image");
					if(isChoiceAttach) {
						showAttachDialog(Uri.fromFile(new File(dir, "shouUpload")));
					} else {
						Shou65Global.startImageCrop(this, Uri.fromFile(new File(dir, "shouUpload")), 200, 200);
					}
				}
				break;
			// 图片裁剪
			case Shou65Code.REQUEST_IMAGE_CROP:
				// The result code is not checked; a missing intent or extras leaves the avatar as
				// it was, and a null bitmap is reported by showAvatarPreviewDialog.
				if(data != null) {
					Bundle extras = data.getExtras(); 
					if(extras != null) {
						Bitmap small = extras.getParcelable("data"); 
						showAvatarPreviewDialog(small);
					}
				}
				break;
			// 绑定手机
			case Shou65Code.REQUEST_BIND_PHONE:
				if(resultCode == Shou65Code.RESULT_OK) {
					// The flag stops rl_phone from opening the bind screen a second time.
					isBindPhone = true;
					tvPhone.setText("已绑定");
				}
				break;
			// 绑定邮件
			case Shou65Code.REQUEST_BIND_EMAIL:
				if(resultCode == Shou65Code.RESULT_OK) {
					isBindMail = true;
					tvMail.setText("已绑定");
				}
				break;
			// 授权
			default:
				// Any other request code is handed to the Weibo handler, which exists only after
				// rl_weibo has been tapped.
				if (mSsoHandler != null) {
					mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
				}
				break;
		}
	}
	
	@Override
	protected void onSaveState(Bundle bundle) {
	}

	/**
	 * 退出界面
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(KeyEvent.KEYCODE_BACK == keyCode) {
			// The hardware back key leaves through the same path as the title bar's back button.
			backUp();
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	/**
	 * 退出
	 */
	void backUp() {
		finish();
		// This must follow finish() so the slide-right animation applies to this screen closing.
		overridePendingTransition(R.anim.transitions_toright_in, R.anim.transitions_toright_out);
	}
	
	/**
	 * 展示城市
	 */
	void showLocation() {
		// Nothing changes while mLocation is null; a location with id 0 clears the text instead of
		// showing its name.
		if(mLocation != null) {
			if(mLocation.id != 0) {
				tvCity.setText(mLocation.name);
			} else {
				tvCity.setText("");
			}
		}
	}
	
	/**
	 * 展示生日
	 */
	void showBirthday() {
		// Calendar.MONTH starts at zero, so January (0) is shown as month 1.
		String day = getString(R.string.time_date_template, mBirthDay.get(Calendar.YEAR), mBirthDay.get(Calendar.MONTH) + 1, mBirthDay.get(Calendar.DAY_OF_MONTH));
		tvBirthday.setText(day);
	}

	/**
	 * 进度条
	 */
	void showProgressDialog(String msg) {
		// One dialog is created lazily and reused; it cannot be cancelled by the user, and each
		// call only changes its message.
		if(this.progressDialog == null) {
			this.progressDialog = new ProgressDialog(this);
			this.progressDialog.setCancelable(false);
		}
		this.progressDialog.setMessage(msg);
		this.progressDialog.show();
	}
	
	/**
	 * 取消进度条
	 */
	void hideProgressDialog() {
		// Does nothing if no progress dialog was ever created.
		if(this.progressDialog != null) {
			this.progressDialog.dismiss();
		}
	}
	
	// ------------------ 图片上传Dialog ------------------ //
	/**
	 * 显示图片来源
	 */
	void showImageFromDialog() {
		// The menu is sized to the screen width; the chosen item comes back through onSelectItem.
		MenuDialog dialog = new MenuDialog(this, this.getWindowManager().getDefaultDisplay().getWidth());
		dialog.addItem(R.id.s6_image_from_camera, R.string.image_from_camera);
		dialog.addItem(R.id.s6_image_from_album, R.string.image_from_album);
		dialog.setOnSelectItemListener(this);
		dialog.show();
	}
	/**
	 * 用户图片预览确认
	 */
	void showAvatarPreviewDialog(final Bitmap bitmap) {
		ViewDialog dialog = new ViewDialog(this);
		dialog.setTitle("确认头像");
		dialog.setView(R.layout.layout_dialog_image);
		dialog.setButtonStyle(ViewDialog.BUTTON_STYLE_DOUBLE);
		// The dialog is built first but shown only when the bitmap is at least 100×100; an 80×120
		// bitmap, for example, only gives the too-small toast.
		if(bitmap == null) {
			Toast.makeText(this, R.string.image_from_intent_fail, Toast.LENGTH_SHORT).show();
		} else if(bitmap.getHeight() < 100 || bitmap.getWidth() < 100) {
			Toast.makeText(this, R.string.image_from_intent_too_small, Toast.LENGTH_SHORT).show();
		} else {
			dialog.setLeftButton(R.string.button_cancel, new ViewDialog.OnClickListener() {
				@Override
				public void onClick(ViewDialog dialog, int which) {
					dialog.dismiss();
				}
			});
			dialog.setRightButton("上传", new ViewDialog.OnClickListener() {
				@Override
				public void onClick(ViewDialog dialog, int which) {
					dialog.dismiss();
					doUploadAvatar(bitmap);
				}
			});
			final ImageView ivImage = (ImageView)dialog.findViewById(R.id.iv_image);
			ivImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			ivImage.setImageBitmap(bitmap);
			dialog.show();
		}
	}

	/**
	 * 上传头像
	 * @param small 缩略图
	 */
	void doUploadAvatar(Bitmap small) {
		showProgressDialog("头像上传中");
		// The same cropped bitmap is sent both as the image and as its thumbnail.
		ApiPersonAvatarUpload.api(small, small, this.handler);
	}
	
	/**
	 * 相册图片预览确认
	 */
	void showAttachDialog(final Uri uri) {
		ViewDialog dialog = new ViewDialog(this);
		dialog.setTitle("确认相片");
		dialog.setView(R.layout.layout_dialog_image);
		dialog.setButtonStyle(ViewDialog.BUTTON_STYLE_THREE);
		Bitmap bitmap = null;
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
	        // This first pass reads only the image size, so no pixels are loaded yet.
	        opts.inJustDecodeBounds = true;
	        InputStream is = getContentResolver().openInputStream(uri);
	        BitmapFactory.decodeStream(is, null, opts);
	        is.close();

	        // The loop halves both sides while both halves still reach the target. With a density
	        // of 2 the target is 800×400 px, and a 4000×3000 image goes to 2000×1500 (sample 2),
	        // then 1000×750 (sample 4), then stops because 500 is below 800.
	        int width = Shou65Density.dp2px(400), height = Shou65Density.dp2px(200);
	        int curWidth = opts.outWidth, curHeight = opts.outHeight;
	        int sampleSize = 1;
	        while (curWidth / 2 >= width && curHeight / 2 >= height) {
	        	curWidth /= 2;
	        	curHeight /= 2;
	            sampleSize *= 2;
	        }
	        BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
	        decodeOptions.inSampleSize = sampleSize;
	        is = getContentResolver().openInputStream(uri);
        	bitmap = BitmapFactory.decodeStream(is, null, decodeOptions);
	        is.close();
	        
	        ExifInterface exif = null;
	        // With no file path, or when EXIF cannot be read, the orientation stays 0 and the
	        // image is not rotated.
	        String path = UriUtil.getPath(this, uri);
	        try {
	        	if(path != null) {
	        		exif = new ExifInterface(path);
	        	}
	        } catch (IOException e) {
	        }
	        int exifOrientation = 0, rotate = 0;
			if(exif != null) {
				exifOrientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
			}
			// Only the three pure rotation tags give a rotation; normal, flipped or missing tags
			// leave rotate at 0.
			switch (exifOrientation) {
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
			if(rotate != 0 && bitmap != null) {
				Matrix m = new Matrix();
				m.postRotate(rotate);
				// This builds a rotated, filtered copy of the whole bitmap.
				bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
			}
		} catch (IOException e) {
			// This also catches a URI that cannot be opened, because openInputStream throws
			// FileNotFoundException, which is an IOException.
			Toast.makeText(this, R.string.image_from_intent_fail, Toast.LENGTH_SHORT).show();
			return;
		}
		// This final copy lets the button listeners below use the sampled, rotated preview as the
		// upload thumbnail.
		final Bitmap preview = bitmap;
		if(bitmap == null) {
			Toast.makeText(this, R.string.image_from_intent_fail, Toast.LENGTH_SHORT).show();
		} else if(bitmap.getHeight() < 100 || bitmap.getWidth() < 100) {
			Toast.makeText(this, R.string.image_from_intent_too_small, Toast.LENGTH_SHORT).show();
		} else {
			dialog.setLeftButton(R.string.button_cancel, new ViewDialog.OnClickListener() {
				@Override
				public void onClick(ViewDialog dialog, int which) {
					dialog.dismiss();
				}
			});
			dialog.setCenterButton(R.string.bar_send_attach_upload_original, new ViewDialog.OnClickListener() {
				@Override
				public void onClick(ViewDialog dialog, int which) {
					// The center button uploads at full size and the right button uploads scaled;
					// both send the preview as the thumbnail.
					doUploadAttach(uri, preview, true);
					dialog.dismiss();
				}
			});
			dialog.setRightButton(R.string.bar_send_attach_upload_scale, new ViewDialog.OnClickListener() {
				@Override
				public void onClick(ViewDialog dialog, int which) {
					doUploadAttach(uri, preview, false);
					dialog.dismiss();
				}
			});
			final ImageView ivImage = (ImageView)dialog.findViewById(R.id.iv_image);
			ivImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
			ivImage.setImageBitmap(bitmap);
			dialog.show();
		}
	}
	
	/**
	 * 上传附件
	 */
	void doUploadAttach(Uri uri, Bitmap small, boolean original) {
		Bitmap bitmap = null;
		try {
	        InputStream is = getContentResolver().openInputStream(uri);
        	// The image is decoded again at full size, with no sampling, because this is the
        	// picture that gets uploaded.
        	bitmap = BitmapFactory.decodeStream(is);
	        is.close();
	        
	        ExifInterface exif = null;
	        String path = UriUtil.getPath(this, uri);
	        try {
	        	if(path != null) {
	        		exif = new ExifInterface(path);
	        	}
	        } catch (IOException e) {
	        }
	        int exifOrientation = 0, rotate = 0;
			if(exif != null) {
				exifOrientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
			}
			switch (exifOrientation) {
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
			if(rotate != 0 && bitmap != null) {
				Matrix m = new Matrix();
				m.postRotate(rotate);
				bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
			}
		} catch (IOException e) {
			Toast.makeText(this, R.string.image_from_intent_fail, Toast.LENGTH_SHORT).show();
			return;
		}
		if(bitmap == null) {
			Toast.makeText(this, R.string.image_from_intent_fail, Toast.LENGTH_SHORT).show();
		} else {
			if(!original) {
				float ratio = 1;
				// Scales so the longer side becomes 1000: a 3000×2000 image gives ratios 0.333 and
				// 0.5, and the smaller one gives 1000×667. Images within 1000×1000 still go
				// through getZoomImage with ratio 1.
				if(bitmap.getWidth() > 1000 || bitmap.getHeight() > 1000) {
					float widthRatio = 1000f/bitmap.getWidth();
					float heightRatio = 1000f/bitmap.getHeight();
					ratio = Math.min(widthRatio, heightRatio);
				}
				bitmap = ImageFactory.getZoomImage(bitmap, ratio);
			}
			showProgressDialog("个人相册上传中");
			ApiPersonAlbumUpload.api(bitmap, small, this.handler);
		}
	}

	// ------------------ 修改昵称Dialog ------------------ //
	/**
	 * 修改昵称Dialog
	 */
	void showNicknameEditDialog() {
		ViewDialog dialog = new ViewDialog(this);
		dialog.setTitle("修改昵称");
		dialog.setView(R.layout.layout_dialog_input);
		EditText etInput = (EditText)dialog.findViewById(R.id.et_input);
		// The field starts with the current nickname.
		etInput.setText(mUser.nickname);
		dialog.setLeftButton(R.string.button_cancel, new ViewDialog.OnClickListener() {
			@Override
			public void onClick(ViewDialog dialog, int which) {
				dialog.dismiss();
			}
		});
		dialog.setRightButton(R.string.button_ok, new ViewDialog.OnClickListener() {
			@Override
			public void onClick(ViewDialog dialog, int which) {
				EditText etInput = (EditText)dialog.findViewById(R.id.et_input);
				String nickname = etInput.getText().toString();
				// If the check fails the dialog stays open so the user can correct the text.
				if(Shou65Check.nicknameSetter(PersonCompleteActivity.this, nickname)) {
					dialog.dismiss();
					showProgressDialog("修改昵称中");
					ApiPersonEditNickname.api(nickname, handler);
				}
			}
		});
		dialog.show();
	}
	
	// ------------------ 修改签名Dialog ------------------ //
	/**
	 * 显示签名编辑对话框
	 */
	void showSignEditDialog() {
		ViewDialog dialog = new ViewDialog(this);
		dialog.setTitle("个人介绍");
		dialog.setView(R.layout.layout_dialog_input);
		EditText etInput = (EditText)dialog.findViewById(R.id.et_input);
		etInput.setText(mUser.sign);
		dialog.setLeftButton(R.string.button_cancel, new ViewDialog.OnClickListener() {
			@Override
			public void onClick(ViewDialog dialog, int which) {
				dialog.dismiss();
			}
		});
		dialog.setRightButton(R.string.button_ok, new ViewDialog.OnClickListener() {
			@Override
			public void onClick(ViewDialog dialog, int which) {
				EditText etInput = (EditText)dialog.findViewById(R.id.et_input);
				String sign = etInput.getText().toString();
				// The dialog closes and the request is sent only when signSetter accepts the text.
				if(Shou65Check.signSetter(PersonCompleteActivity.this, sign)) {
					dialog.dismiss();
					showProgressDialog("修改个人介绍中");
					ApiPersonEditSign.api(sign, handler);
				}
			}
		});
		dialog.show();
	}
	
	// ------------------ 修改想去Dialog ------------------ //
	/**
	 * 显示修改想去Dialog
	 */
	void showDreamEditDialog() {
		ViewDialog dialog = new ViewDialog(this);
		dialog.setTitle("想去的地方");
		dialog.setView(R.layout.layout_dialog_input);
		EditText etInput = (EditText)dialog.findViewById(R.id.et_input);
		etInput.setText(mUser.dreamPlace);
		dialog.setLeftButton(R.string.button_cancel, new ViewDialog.OnClickListener() {
			@Override
			public void onClick(ViewDialog dialog, int which) {
				dialog.dismiss();
			}
		});
		dialog.setRightButton(R.string.button_ok, new ViewDialog.OnClickListener() {
			@Override
			public void onClick(ViewDialog dialog, int which) {
				EditText etInput = (EditText)dialog.findViewById(R.id.et_input);
				String dream = etInput.getText().toString();
				if(Shou65Check.dreamSetter(PersonCompleteActivity.this, dream)) {
					// An empty entry that passes the check is sent as a single space, not as an
					// empty string.
					if(dream == null || dream.length() == 0) {
						dream = " ";
					}
					dialog.dismiss();
					showProgressDialog("修改想去的地方中");
					ApiPersonEditDream.api(dream, handler);
				}
			}
		});
		dialog.show();
	}
	
	// ------------------ 修改性别Dialog ------------------ //
	/**
	 * 显示修改性别对话框
	 */
	void showGenderEditDialog() {
		ViewDialog dialog = new ViewDialog(this);
		dialog.setTitle("修改性别");
		dialog.setView(R.layout.layout_select_gender);
		RadioButton rbFemale = (RadioButton)dialog.findViewById(R.id.rb_female);
		// Only the female button is set from the model, for gender value 2; for any other value
		// the layout's default selection applies.
		rbFemale.setChecked(mUser.gender == 2);
		dialog.setLeftButton(R.string.button_cancel, new ViewDialog.OnClickListener() {
			@Override
			public void onClick(ViewDialog dialog, int which) {
				dialog.dismiss();
			}
		});
		dialog.setRightButton(R.string.button_ok, new ViewDialog.OnClickListener() {
			@Override
			public void onClick(ViewDialog dialog, int which) {
				RadioButton rbMale = (RadioButton)dialog.findViewById(R.id.rb_male);
				int gender;
				// Male gives 1 and anything else gives 2, so the request always carries one of
				// these two values.
				if(rbMale.isChecked()) {
					gender =1;
				} else {
					gender = 2;
				}
				dialog.dismiss();
				showProgressDialog("修改性别中");
				ApiPersonEditGender.api(gender, handler);
			}
		});
		dialog.show();
	}
	
	/**
	 * 出生年月选择器
	 */
	void showBirthdayDialog() {
		TimeDialog dialog = new TimeDialog(this,
			this.getWindowManager().getDefaultDisplay().getWidth());
		dialog.setMaxDate(System.currentTimeMillis());
		dialog.setOkButton(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				TimeDialog timePicker = (TimeDialog)dialog;
				Calendar calendar = Calendar.getInstance();
				timePicker.copyDate(calendar);
				dialog.dismiss();
				// Only a date strictly before mNowDay is sent; a date equal to it or later closes
				// the dialog without a request.
				if(calendar.compareTo(mNowDay) < 0) {
					showProgressDialog("修改出生日期中");
					ApiPersonEditBirthday.api(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH)+1, calendar.get(Calendar.DAY_OF_MONTH), handler);
				}
			}
		});
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
			}
		});
		// This second call replaces the earlier limit with the time saved at start-up, and the
		// picker opens on the stored birthday.
		dialog.setMaxDate(mNowDay.getTimeInMillis());
		dialog.setDate(mBirthDay);
		dialog.show();
	}
	
	// ------------------ 个人相册 ------------------ //
	/**
	 * 保存相册修改
	 */
	void doSaveAlbumInfo() {
		// Collects the ids of the photos still shown, in layout order, skipping the add button and
		// any other child. The full list is sent, so the server receives the album's complete
		// remaining contents.
		List<String> attachIds = new ArrayList<String>(8);
		for(int i = 0; i < flAttach.getChildCount(); i++) {
			View view = flAttach.getChildAt(i);
			if(view.getId() ==  R.id.s6_user_profile_attach) {
				AttachModel attach = (AttachModel)view.getTag();
				attachIds.add(attach.id);
			}
		}
		showProgressDialog("更新相册中");
		ApiPersonAlbumUpdate.api(attachIds, this.handler);
	}
	
	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View view) {
		switch(view.getId()) {
			case R.id.ll_back:
				backUp();
				break;
			case R.id.iv_add_attach:
				// The flag must be set before the menu opens, because the picture comes back later
				// in onActivityResult.
				isChoiceAttach = true;
				showImageFromDialog();
				break;
			case R.id.tv_nickname:
				showNicknameEditDialog();
				break;
			case R.id.iv_avatar:
				isChoiceAttach = false;
				showImageFromDialog();
				break;
			case R.id.tv_sign:
				showSignEditDialog();
				break;
			case R.id.rl_tags:
				Intent tagsIntent = new Intent(this, PersonTagsActivity.class);
				startActivity(tagsIntent);
				overridePendingTransition(R.anim.transitions_toleft_in, R.anim.transitions_toleft_out);
				break;
			case R.id.rl_wander:
				showDreamEditDialog();
				break;
			case R.id.rl_city:
				Intent cityIntent = new Intent(this, LocationSelectorActivity.class);
				cityIntent.putExtra("all_city", true);
				startActivityForResult(cityIntent, Shou65Code.REQUEST_LOCATION);
				overridePendingTransition(R.anim.transitions_toleft_in, R.anim.transitions_toleft_out);
				break;
			case R.id.rl_birthday:
				showBirthdayDialog();
				break;
			case R.id.rl_gender:
				showGenderEditDialog();
				break;
			case R.id.rl_phone:
				// Binding screens open only while the matching flag is false; a successful result
				// sets it back to true.
				if(!isBindPhone) {
					Intent phoneIntent = new Intent(this, BindPhoneActivity.class);
					startActivityForResult(phoneIntent, Shou65Code.REQUEST_BIND_PHONE);
					overridePendingTransition(R.anim.transitions_toleft_in, R.anim.transitions_toleft_out);
				}
				break;
			case R.id.rl_mail:
				if(!isBindMail) {
					Intent mailIntent = new Intent(this, BindMailActivity.class);
					startActivityForResult(mailIntent, Shou65Code.REQUEST_BIND_EMAIL);
					overridePendingTransition(R.anim.transitions_toleft_in, R.anim.transitions_toleft_out);
				}
				break;
			case R.id.rl_qq:
				// Logging out first means isSessionValid is normally false, so login runs; a
				// session that is still valid only gives the error toast.
				mTencent.logout(this);
				if (!mTencent.isSessionValid()) {
					mTencent.login(this, "get_user_info", this);
				} else {
					Toast.makeText(this, R.string.login_third_part_problem, Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.rl_weibo:
				// A new SsoHandler is kept in the field so onActivityResult can pass it the
				// authorization result.
				mSsoHandler = new SsoHandler(this, mWeiboAuth);
				mSsoHandler.authorize(this);
				break;
			default:
				break;
		}
	}

	/**
	 * 当子菜单项被选择后
	 */
	@Override
	public void onSelectItem(MenuDialog dialog, View view, int itemId) {
		switch(itemId) {
			case R.id.s6_image_from_album:
				// The album and camera results come back in onActivityResult under
				// REQUEST_IMAGE_ALBUM and REQUEST_IMAGE_CAMERA.
				Shou65Global.startImageAlbum(this);
				break;
			case R.id.s6_image_from_camera:
				Shou65Global.startImageCamera(this);
				break;
			default:
				break;
		}
	}
	
	@Override
	public boolean onLongClick(View view) {
		switch(view.getId()) {
			// Only album photo views open the delete prompt; each one must carry this id and have
			// this activity as its long-click listener.
			case R.id.s6_user_profile_attach:
				showDeleteAttachDialog(view);
				break;
			default:
				break;
		}
		// Returns false, so the long press is not reported as handled.
		return false;
	}
	
	// ------------------ 删除附件 ------------------ //
	/**
	 * 显示删除附件对话框
	 */
	void showDeleteAttachDialog(final View view) {
		PromptDialog dialog = new PromptDialog(this);
		dialog.setButtonStyle(PromptDialog.BUTTON_STYLE_DOUBLE);
		dialog.setMessage("是否删除这张图片");
		dialog.setLeftButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		dialog.setRightButton(R.string.button_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The view is removed before saving, so the list built by doSaveAlbumInfo no
				// longer has this photo; the add button is shown again because a slot is now free.
				flAttach.removeView(view);
				ivAddAttach.setVisibility(View.VISIBLE);
				dialog.dismiss();
				doSaveAlbumInfo();
			}
		});
		dialog.show();
	}

	// 绑定新浪微博之后
	@Override
	public void onComplete(Bundle bundle) {
		// Reads the Weibo token from the bundle sent back by the SDK; only a valid session sends
		// the uid and token to the server.
		Oauth2AccessToken mAccessToken = Oauth2AccessToken.parseAccessToken(bundle);
		// 判断 Token 是否有效
		if (mAccessToken.isSessionValid()) {
			// 获取用户ID和访问Token
			String openId = mAccessToken.getUid();
			String accessToken = mAccessToken.getToken();
			showProgressDialog("更新微博绑定中");
			ApiPersonBindWeibo.api(openId, accessToken, handler);
		} else {
			Toast.makeText(this, R.string.login_third_part_problem, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * WeiboAuthListener and IUiListener both declare onCancel(), so this single empty method
	 * serves a cancel from either SDK.
	 */
	@Override
	public void onCancel() {
	}

	@Override
	public void onWeiboException(WeiboException exception) {
		Toast.makeText(this, R.string.login_third_part_problem, Toast.LENGTH_SHORT).show();
	}

	// 绑定腾讯QQ之后
	@Override
	public void onComplete(Object response) {
		try {
			// The QQ response is cast to JSONObject; a missing openid or access_token throws
			// JSONException and gives the error toast.
			JSONObject json = (JSONObject)response;
			String openId = json.getString("openid");
			String accessToken = json.getString("access_token");
			showProgressDialog("更新QQ绑定中");
			ApiPersonBindQq.api(openId, accessToken, handler);
		} catch (JSONException e) {
			Toast.makeText(this, R.string.login_third_part_problem, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onError(UiError error) {
		// A QQ login error only shows a toast, and no bind request is sent.
		Toast.makeText(this, R.string.login_third_part_problem, Toast.LENGTH_SHORT).show();
	}

}
