/*
 * Turns the results of profile API calls and image loads into updates on the profile completion
 * screen. It switches on the message code `what`, casts the payload object to the matching API or
 * image-task type and, where `ret` is checked, takes 0 as success. Most API branches first hide
 * the progress dialog, then write into the activity's views and fields. Nickname, gender and sign
 * edits are also written to the application's current user. Image requests pass this handler as
 * their callback, so cached bitmaps are drawn at once and the rest arrive later as IMAGE_AVATAR or
 * IMAGE_ATTACH messages.
 */
package com.garvibex.droid.activity.person.complete;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.garvibex.droid.R;
import com.garvibex.droid.activity.BaseHandler;
import com.garvibex.droid.api.person.ApiPersonAlbumInfo;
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
import com.garvibex.droid.application.Shou65Code;
import com.garvibex.droid.application.Shou65Density;
import com.garvibex.droid.image.ImageLoader;
import com.garvibex.droid.model.AttachModel;
import com.garvibex.droid.model.UserModel;

import org.ym.android.async.image.ImageAsyncTask;
import org.ym.android.component.ImageFactory;

public class PersonCompleteHandler extends BaseHandler<PersonCompleteActivity> {

	protected PersonCompleteHandler(PersonCompleteActivity activity) {
		super(activity);
	}

	/**
	 * `what` picks the branch, `ret` is the outcome code, and `object` carries the API or
	 * ImageAsyncTask whose fields each branch reads.
	 */
	@Override
	protected void handle(PersonCompleteActivity activity, int what, int ret,
		int arg, Object object) {
		switch (what) {
			case Shou65Code.API_PERSON_EDIT_CENTER:{
				activity.hideProgressDialog();
				ApiPersonEditInfo api = (ApiPersonEditInfo) object;
				switch (ret) {
					case 0:
						// Later edit branches change fields on this mUser object, so it must be
						// set from the loaded user before any edit result arrives.
						activity.mUser = api.user;
						activity.tvWeibo.setText(api.isBindWeibo ? "已绑定" : "未绑定");
						activity.tvQq.setText(api.isBindQq ? "已绑定" : "未绑定");
						activity.tvNickname.setText(api.user.nickname);
						// The avatar URL is the user's avatar base plus "/big.jpg". When getAvatar
						// returns null, the bitmap reaches this handler later through the
						// IMAGE_AVATAR branch.
						String uAvatar = api.user.avatar + "/big.jpg";
						Bitmap bAvatar = Shou65Application.getImageLoader().getAvatar(uAvatar, this);
						if (bAvatar != null) {
							bAvatar = ImageFactory.getRadiusImage(bAvatar, 0.5f, 0.5f);
							activity.ivAvatar.setImageBitmap(bAvatar);
						}
						// An empty mobile or email clears the bound flag. Otherwise only the label
						// changes, and the flag keeps whatever value the activity gave it.
						if ("".equals(api.mobile)) {
							activity.isBindPhone = false;
						} else {
							activity.tvPhone.setText("已绑定");
						}
						if ("".equals(api.email)) {
							activity.isBindMail = false;
						}else {
							activity.tvMail.setText("已绑定");
						}
						activity.mLocation = api.user.location;
						activity.showLocation();
						// mBirthDay takes a month one lower than the server value, so birthMonth 1
						// is stored as 0.
						activity.mBirthDay.set(api.user.birthYear, api.user.birthMonth - 1, api.user.birthDay);
						activity.showBirthday();
						break;
					// Any nonzero code makes the screen unusable, so it shows a toast and backs
					// out instead of staying with empty fields.
					default:
						Toast.makeText(activity, "载入个人信息失败", Toast.LENGTH_SHORT).show();
						activity.backUp();
						break;
				}
			}
			break;
			case Shou65Code.API_PERSON_EDIT_NICKNAME:
			{
				activity.hideProgressDialog();
				ApiPersonEditNickname api = (ApiPersonEditNickname) object;
				switch (ret) {
					case 0:
						// The local copy, the label and the application user are all updated.
						// setUser stores the changed user back so the new nickname is kept beyond
						// this screen.
						activity.mUser.nickname = api.nickname;
						activity.tvNickname.setText(api.nickname);
						UserModel user = Shou65Application.getCurrentUser();
						user.nickname = api.nickname;
						Shou65Application.setUser(user);
						break;
					// Code 3102 shows its own message about a nickname already in use. Any other
					// nonzero code gets the generic failure toast. In both cases nothing is
					// changed.
					case 3102:
						Toast.makeText(activity, "该昵称已被其他人使用", Toast.LENGTH_SHORT).show();
						break;
					default:
						Toast.makeText(activity, "修改昵称失败", Toast.LENGTH_SHORT).show();
						break;
				}
				}
				break;
			case Shou65Code.API_PERSON_EDIT_BIRTHDAY:
			{
				activity.hideProgressDialog();
				ApiPersonEditBirthday api = (ApiPersonEditBirthday) object;
				switch (ret) {
					case 0:
						// The same one-lower month shift as in the initial load applies here.
						activity.mBirthDay.set(api.birthYear, api.birthMonth - 1, api.birthDay);
						activity.showBirthday();
						break;

					default:
						Toast.makeText(activity, "修改出生日期失败", Toast.LENGTH_SHORT).show();
						break;
				}
			}
				break;
			case Shou65Code.API_PERSON_EDIT_GENDER:
			{
				activity.hideProgressDialog();
				ApiPersonEditGender api = (ApiPersonEditGender) object;
				switch (ret) {
					case 0:
						activity.mUser.gender = api.gender;
						UserModel user = Shou65Application.getCurrentUser();
						user.gender = api.gender;
						Shou65Application.setUser(user);
						// A gender value of 2 takes the second label and any other value takes the
						// first.
						activity.tvGender.setText(api.gender != 2 ? "男" : "女");
						break;

					default:
						Toast.makeText(activity, "修改性别失败", Toast.LENGTH_SHORT).show();
						break;
				}	
			}
				break;
			case Shou65Code.API_PERSON_EDIT_SIGN:
			{
				activity.hideProgressDialog();
				ApiPersonEditSign api = (ApiPersonEditSign) object;
				switch (ret) {
					case 0:
						// The sign has no view on this screen, so only the model and the
						// application user change.
						activity.mUser.sign = api.sign;
						UserModel user = Shou65Application.getCurrentUser();
						user.sign = api.sign;
						Shou65Application.setUser(user);
						break;

					default:
						Toast.makeText(activity, "修改个人介绍失败", Toast.LENGTH_SHORT).show();
						break;
				}
			}
				break;
			case Shou65Code.API_PERSON_EDIT_DREAM:
			{
				activity.hideProgressDialog();
				ApiPersonEditDream api = (ApiPersonEditDream) object;
				switch (ret) {
					case 0:
						// Unlike the other edits, the dream place is stored only in mUser and not
						// in the application user.
						activity.mUser.dreamPlace = api.dream;
						break;

					default:
						Toast.makeText(activity, "修改想去的地方失败", Toast.LENGTH_SHORT).show();
						break;
				}
			}
				break;
			case Shou65Code.API_PERSON_EDIT_CITY:
			{
				activity.hideProgressDialog();
				ApiPersonEditCity api = (ApiPersonEditCity) object;
				switch (ret) {
					case 0:
						// showLocation reads mLocation, so mLocation has to be assigned first.
						activity.mLocation = api.city;
						activity.showLocation();
						break;
					default:
						Toast.makeText(activity, "修改城市失败", Toast.LENGTH_SHORT).show();
						break;
				}
			}
				break;
			case Shou65Code.API_PERSON_BIND_WEIBO:
			{
				activity.hideProgressDialog();
				ApiPersonBindWeibo api = (ApiPersonBindWeibo) object;
				// Bind results show the server's message whatever `ret` is, and no view or flag
				// changes.
				Toast.makeText(activity, api.message, Toast.LENGTH_SHORT).show();
			}
				break;
			case Shou65Code.API_PERSON_BIND_QQ:
			{
				activity.hideProgressDialog();
				ApiPersonBindQq api = (ApiPersonBindQq) object;
				Toast.makeText(activity, api.message, Toast.LENGTH_SHORT).show();
			}
				break;
			case Shou65Code.API_PERSON_AVATAR_UPLOAD:
			{
				activity.hideProgressDialog();
				ApiPersonAvatarUpload api = (ApiPersonAvatarUpload) object;
				switch (ret) {
					case 0:
						// The small bitmap returned by the upload is rounded and shown directly.
						// updateUser is then called so the application user reflects the new
						// avatar.
						Bitmap bAvatar = ImageFactory.getRadiusImage(api.small, 0.5f, 0.5f);
						activity.ivAvatar.setImageBitmap(bAvatar);
						Shou65Application.updateUser();
						break;
					default:
						Toast.makeText(activity, "上传头像失败", Toast.LENGTH_SHORT).show();
						break;
				}
				
			}
				break;
			// A null bitmap from the task leaves the current avatar as it is.
			case Shou65Code.IMAGE_AVATAR:
			{
				ImageAsyncTask task = (ImageAsyncTask) object;
				if (task.bitmap != null) {
					Bitmap bAvatar = ImageFactory.getRadiusImage(task.bitmap, 0.5f, 0.5f);
					activity.ivAvatar.setImageBitmap(bAvatar);
				}
			}
				break;
			// The loaded bitmap is squared and rounded once, then set on each thumbnail whose tag
			// URL plus "/tiny.jpg" equals the task URL. Children without the attachment id, such
			// as the add button, are skipped.
			case Shou65Code.IMAGE_ATTACH:
			{
				ImageAsyncTask task = (ImageAsyncTask) object;
				if (task.bitmap != null) {
					Bitmap bAttach = ImageFactory.getSquareImage(task.bitmap);
					bAttach = ImageFactory.getRadiusImage(bAttach, 0.22f, 0.22f);
					for (int i = 0; i < activity.flAttach.getChildCount(); i++) {
						ImageView view = (ImageView) activity.flAttach.getChildAt(i);
						if (view.getId() == R.id.s6_user_profile_attach) {
							AttachModel attach = (AttachModel) view.getTag();
							String uAttach = attach.url + "/tiny.jpg";
							if (task.url.equals(uAttach)) {
								view.setImageBitmap(bAttach);
							}
						}
					}
				}

			}
				break;
			case Shou65Code.API_PERSON_ALBUM_INFO:
			{
				ApiPersonAlbumInfo api = (ApiPersonAlbumInfo) object;
				switch (ret) {
					case 0:
						// remove every attach view but the last child (the add button)
						for (int i = activity.flAttach.getChildCount() - 2; i >= 0; i--) {
							View view = activity.flAttach.getChildAt(i);
							activity.flAttach.removeView(view);
						}
						ImageLoader imageLoader = Shou65Application.getImageLoader();
						// A single LayoutParams of 64 by 64 dp is shared by all new thumbnails.
						ViewGroup.LayoutParams ivAttachParams = Shou65Density.layoutParams4dp(64, 64);
						for (AttachModel attach : api.attaches) {
							ImageView ivAttach = new ImageView(activity);
							ivAttach.setId(R.id.s6_user_profile_attach);
							ivAttach.setScaleType(ImageView.ScaleType.FIT_XY);
							String uAttach = attach.url + "/tiny.jpg";
							// A cached thumbnail is drawn immediately. Otherwise the view stays
							// blank until the IMAGE_ATTACH branch matches it by its tag.
							Bitmap bAttach = imageLoader.getAttach(uAttach, this);
							if (bAttach != null) {
								bAttach = ImageFactory.getSquareImage(bAttach);
								bAttach = ImageFactory.getRadiusImage(bAttach, 0.22f, 0.22f);
								ivAttach.setImageBitmap(bAttach);
							}
							ivAttach.setTag(attach);
							ivAttach.setOnLongClickListener(activity);
							// Inserting at count - 1 always places the thumbnail just before the
							// trailing add button.
							activity.flAttach.addView(ivAttach, activity.flAttach.getChildCount() - 1, ivAttachParams);
						}
						// The count includes the add button. Eight attachments give 9 children and
						// hide it, while seven give 8 and keep it visible.
						if (activity.flAttach.getChildCount() > 8) {
							activity.ivAddAttach.setVisibility(View.GONE);
						} else {
							activity.ivAddAttach.setVisibility(View.VISIBLE);
						}
						break;
					default:
						break;
				}
			}
				break;
			case Shou65Code.API_PERSON_ALBUM_UPDATE:
				activity.hideProgressDialog();
				switch (ret) {
					case 0:
						break;
					default:
						// On a failed album update the album is requested again, so its info
						// result rebuilds the thumbnails from the server's state.
						ApiPersonAlbumInfo.api(this);
						Toast.makeText(activity, "更新相册失败", Toast.LENGTH_SHORT).show();
						break;
				}
				break;
			case Shou65Code.API_PERSON_ALBUM_UPLOAD:
			{
				activity.hideProgressDialog();
				ApiPersonAlbumUpload api = (ApiPersonAlbumUpload) object;
				switch (ret) {
					case 0:
						// The upload's small bitmap is clipped to 100 by 100 at its center, then
						// rounded like the other thumbnails.
						Bitmap bitmap = ImageFactory.getCenterClipImage(api.small, 100, 100);
						bitmap = ImageFactory.getRadiusImage(bitmap, 0.22f, 0.22f);
						ViewGroup.LayoutParams ivAttachParams = Shou65Density.layoutParams4dp(64, 64);
						ImageView ivAttach = new ImageView(activity);
						AttachModel attach = new AttachModel();
						attach.id = api.attachId;
						// The tag keeps the new attachment id with an empty URL, so an
						// IMAGE_ATTACH result for "/tiny.jpg" would also match this view.
						attach.url = "";
						ivAttach.setId(R.id.s6_user_profile_attach);
						ivAttach.setScaleType(ImageView.ScaleType.FIT_XY);
						ivAttach.setImageBitmap(bitmap);
						ivAttach.setTag(attach);
						ivAttach.setOnLongClickListener(activity);
						activity.flAttach.addView(ivAttach, activity.flAttach.getChildCount() - 1, ivAttachParams);
						// This branch can only hide the add button. Showing it again is left to
						// the album info branch.
						if (activity.flAttach.getChildCount() > 8) {
							activity.ivAddAttach.setVisibility(View.GONE);
						}
						// The save runs only after the new thumbnail and its tag have been added
						// to flAttach.
						activity.doSaveAlbumInfo();
						break;
					default:
						Toast.makeText(activity, R.string.bar_send_attach_upload_fail, Toast.LENGTH_SHORT).show();
						break;
				}
			}
				break;
		}
	}

}
