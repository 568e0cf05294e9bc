/*
 * Static helpers that open the app's other screens and the system pickers. Each builds an Intent
 * with the extras its target reads, starts it, and for in-app screens sets an enter/exit animation
 * pair. Screens whose outcome matters are started for a result with a Shou65Code request code,
 * which the caller's onActivityResult then has to handle.
 */
package com.garvibex.droid.application;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.garvibex.droid.R;
import com.garvibex.droid.activity.bar.post.BarPostActivity;
import com.garvibex.droid.activity.feedback.FeedbackActivity;
import com.garvibex.droid.activity.image.gallery.ImageGalleryActivity;
import com.garvibex.droid.activity.location.code.LocationCodeActivity;
import com.garvibex.droid.activity.login.LoginActivity;
import com.garvibex.droid.activity.message.chat.MessageChatActivity;
import com.garvibex.droid.activity.share.ShareActivity;
import com.garvibex.droid.activity.splash.SplashActivity;
import com.garvibex.droid.activity.user.profile.UserProfileActivity;
import com.garvibex.droid.activity.web.WebActivity;
import com.garvibex.droid.model.AttachModel;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 全局跳转
 */
public class Shou65Global {
	
	public static void startSplash(Activity activity) {
		// Plain start with no request code and no animation.
		activity.startActivity(new Intent(activity, SplashActivity.class));
	}
	
	public static void startLogin(Activity activity) {
		// Started for REQUEST_LOGIN, so the caller can react once login finishes.
		activity.startActivityForResult(new Intent(activity, LoginActivity.class), Shou65Code.REQUEST_LOGIN);
		activity.overridePendingTransition(R.anim.transitions_toleft_in, R.anim.transitions_toleft_out);
	}
	
	public static void startUserProfile(Activity activity, String userId) {
		Intent intent = new Intent(activity, UserProfileActivity.class);
		// Extra keys such as "user_id" must match what the target screen reads, so renaming one
		// needs the same change there.
		intent.putExtra("user_id", userId);
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.transitions_totop_in, R.anim.transitions_narrow_out);
	}
	
	public static void startBarPost(Activity activity, String postId, String background) {
		Intent intent = new Intent(activity, BarPostActivity.class);
		intent.putExtra("post_id", postId);
		// The background value is passed as is, alongside the post id.
		intent.putExtra("background", background);
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.transitions_toleft_in, R.anim.transitions_toleft_out);
	}
	
	public static void startWeb(Activity activity, String url) {
		Intent intent = new Intent(activity, WebActivity.class);
		intent.putExtra("url", url);
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.transitions_toleft_in, R.anim.transitions_toleft_out);
	}
	
	public static void startShare(Activity activity, String title, String word, String url, String imageUrl) {
		Intent intent = new Intent(activity, ShareActivity.class);
		intent.putExtra("title", title);
		intent.putExtra("word", word);
		intent.putExtra("url", url);
		intent.putExtra("image_url", imageUrl);
		activity.startActivity(intent);
		// Fades in over a screen that stays put, instead of the slide used by other helpers.
		activity.overridePendingTransition(R.anim.transitions_fade_in, R.anim.transitions_stay);
	}
	
	// 图集的分享标题由 ImageGalleryActivity 自定，title 不传
	public static void startImageGallery(Activity activity, int type, int pos, AttachModel[] attaches, String title, String word, String url) {
		Intent intent = new Intent(activity, ImageGalleryActivity.class);
		intent.putExtra("type", type);
		intent.putExtra("pos", pos);
		// The array is copied into an ArrayList because putParcelableArrayListExtra takes only an
		// ArrayList; a null attaches array throws here.
		intent.putParcelableArrayListExtra("attaches", new ArrayList<AttachModel>(Arrays.asList(attaches)));
		intent.putExtra("word", word);
		intent.putExtra("url", url);
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.transitions_fade_in, R.anim.transitions_stay);
	}
	
	// 系统相册选图，结果在 data.getData()
	public static void startImageAlbum(Activity activity) {
		// No target class and no animation: the system picks the gallery app, and the result comes
		// back under REQUEST_IMAGE_ALBUM.
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		activity.startActivityForResult(intent, Shou65Code.REQUEST_IMAGE_ALBUM);
	}
	
	// 拍照，照片存到上传缓存文件 shouUpload
	public static void startImageCamera(Activity activity) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// With EXTRA_OUTPUT set, the camera writes the photo to that file, so the caller reads the
		// file once REQUEST_IMAGE_CAMERA returns.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(Shou65Application.getImageLoader().getAvailableUploadCacheFile()));
		activity.startActivityForResult(intent, Shou65Code.REQUEST_IMAGE_CAMERA);
	}
	
	// 系统裁剪，裁好的 Bitmap 在结果的 "data" 中
	public static void startImageCrop(Activity activity, Uri uri, int width, int height) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// Aspect and output both use width and height, e.g. 200 and 200 give a square 200x200
		// crop.
		intent.putExtra("aspectX", width);
		intent.putExtra("aspectY", height);
		intent.putExtra("outputX", width);
		intent.putExtra("outputY", height);
		intent.putExtra("return-data", true);
		activity.startActivityForResult(intent, Shou65Code.REQUEST_IMAGE_CROP);
	}
	
	public static void startLocationCode(Activity activity) {
		// The result comes back under REQUEST_AREA_CODE.
		activity.startActivityForResult(new Intent(activity, LocationCodeActivity.class), Shou65Code.REQUEST_AREA_CODE);
		activity.overridePendingTransition(R.anim.transitions_toleft_in, R.anim.transitions_toleft_out);
	}
	
	public static void startMessageChat(Activity activity, String hxUser) {
		Intent intent = new Intent(activity, MessageChatActivity.class);
		// The chat screen is opened for the hx user passed in "hx_user".
		intent.putExtra("hx_user", hxUser);
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.transitions_toleft_in, R.anim.transitions_toleft_out);
	}
	
	public static void startFeedback(Activity activity) {
		// FeedbackActivity exits with the matching slide-right animation in its backUp.
		activity.startActivity(new Intent(activity, FeedbackActivity.class));
		activity.overridePendingTransition(R.anim.transitions_toleft_in, R.anim.transitions_toleft_out);
	}
}
