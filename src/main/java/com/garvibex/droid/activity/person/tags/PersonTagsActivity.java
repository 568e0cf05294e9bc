/*
 * Lets the current user pick profile tags from a fixed set of SHOW_TAGS_NUM toggles shown in a
 * FlowLayout. Initial selection comes from the user's tag ids or from saved state in mSelect.
 * After that, onCreate builds one ViewTagHolder per slot and the holders carry the live state. On
 * save, the selected ids are sent as a comma-separated string. PersonTagsHandler reads the same
 * holders to update the stored user.
 */
package com.garvibex.droid.activity.person.tags;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garvibex.droid.R;
import com.garvibex.droid.activity.BaseActivity;
import com.garvibex.droid.api.person.ApiPersonFillTag;
import com.garvibex.droid.application.Shou65Application;
import com.garvibex.droid.dialog.ProgressDialog;
import com.garvibex.droid.model.TagModel;
import com.garvibex.droid.widget.FlowLayout;

import java.util.Arrays;

public class PersonTagsActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * Fixes the length of mSelect and mTagsHolders. Each index is tied to one TagModel by the same
	 * fixed order in onInitData and onCreate, so adding a tag means changing both places and this
	 * constant.
	 */
	static final int SHOW_TAGS_NUM = 20;

	LayoutInflater mInflater;
	FlowLayout flTags;
	private ProgressDialog progressDialog;
	final PersonTagsHandler handler = new PersonTagsHandler(this);

	/**
	 * The live selection, updated by tagOnClick and read by doSave, onSaveState and
	 * PersonTagsHandler.
	 */
	ViewTagHolder[] mTagsHolders;
	/**
	 * Selection used only to build the holders; it is updated from the holders only in
	 * onSaveState.
	 */
	boolean[] mSelect;

	public PersonTagsActivity() {
		super(R.layout.activity_person_tags);
	}

	@Override
	protected void onInitData(Intent intent) {
		mSelect = new boolean[SHOW_TAGS_NUM];
		Arrays.fill(mSelect, false);
		// Each stored id is mapped through TagModel.getTag. Ids it returns null for are skipped,
		// and duplicates just set the same flag again. For example, tags holding the ids of MCar
		// and MPet mark mSelect[3] and mSelect[19].
		int[] tags = Shou65Application.getCurrentUser().tags;
		for ( int s : tags ) {
			TagModel tag = TagModel.getTag(s);
			if (tag != null) {
				switch ( tag) {
				case MBargain:
					mSelect[0]=true;
					break;
				case MBeard:
					mSelect[1]=true;
					break;
				case MBill:
					mSelect[2]=true;
					break;
				case MCar:
					mSelect[3]=true;
					break;
				case MEating:
					mSelect[4]=true;
					break;
				case MGoblet:
					mSelect[5]=true;
					break;
				case MGuide:
					mSelect[6]=true;
					break;
				case MHotel:
					mSelect[7]=true;
					break;
				case MMm:
					mSelect[8]=true;
					break;
				case MPhoto:
					mSelect[9]=true;
					break;
				case MPlane:
					mSelect[10]=true;
					break;
				case MSingle:
					mSelect[11]=true;
					break;
				case MSofa:
					mSelect[12]=true;
					break;
				case MSport:
					mSelect[13]=true;
					break;
				case MTableware:
					mSelect[14]=true;
					break;
				case MTicket:
					mSelect[15]=true;
					break;
				case MTraveler:
					mSelect[16]=true;
					break;
				case MKnowing:
					mSelect[17]=true;
					break;
				case MRomantic:
					mSelect[18]=true;
					break;
				case MPet:
					mSelect[19]=true;
					break;
				}
			}
		}
	}

	@Override
	protected void onInitView() {
		findViewById(R.id.ll_back).setOnClickListener(this);
		findViewById(R.id.ll_save).setOnClickListener(this);
		flTags = (FlowLayout) findViewById(R.id.fl_tags);
	}

	@Override
	protected void onRestoreState(Bundle savedInstanceState) {
		boolean[] select = savedInstanceState.getBooleanArray("select");
		// A saved array replaces mSelect only when it has exactly SHOW_TAGS_NUM entries, so
		// onCreate never indexes past its end.
		if (select!=null && select.length == SHOW_TAGS_NUM) {
			mSelect = select;
		}
	}

	@Override
	protected void onCreate() {
		// Needs flTags from onInitView and a filled mSelect. Each setupTagView call appends to
		// flTags, so the on-screen order matches these indices.
		mInflater = LayoutInflater.from(this);
		mTagsHolders = new ViewTagHolder[SHOW_TAGS_NUM];
		mTagsHolders[0] = setupTagView(TagModel.MBargain, mSelect[0]);
		mTagsHolders[1] = setupTagView(TagModel.MBeard, mSelect[1]);
		mTagsHolders[2] = setupTagView(TagModel.MBill, mSelect[2]);
		mTagsHolders[3] = setupTagView(TagModel.MCar, mSelect[3]);
		mTagsHolders[4] = setupTagView(TagModel.MEating, mSelect[4]);
		mTagsHolders[5] = setupTagView(TagModel.MGoblet, mSelect[5]);
		mTagsHolders[6] = setupTagView(TagModel.MGuide, mSelect[6]);
		mTagsHolders[7] = setupTagView(TagModel.MHotel, mSelect[7]);
		mTagsHolders[8] = setupTagView(TagModel.MMm, mSelect[8]);
		mTagsHolders[9] = setupTagView(TagModel.MPhoto, mSelect[9]);
		mTagsHolders[10] = setupTagView(TagModel.MPlane, mSelect[10]);
		mTagsHolders[11] = setupTagView(TagModel.MSingle, mSelect[11]);
		mTagsHolders[12] = setupTagView(TagModel.MSofa, mSelect[12]);
		mTagsHolders[13] = setupTagView(TagModel.MSport, mSelect[13]);
		mTagsHolders[14] = setupTagView(TagModel.MTableware, mSelect[14]);
		mTagsHolders[15] = setupTagView(TagModel.MTicket, mSelect[15]);
		mTagsHolders[16] = setupTagView(TagModel.MTraveler, mSelect[16]);
		mTagsHolders[17] = setupTagView(TagModel.MKnowing, mSelect[17]);
		mTagsHolders[18] = setupTagView(TagModel.MRomantic, mSelect[18]);
		mTagsHolders[19] = setupTagView(TagModel.MPet, mSelect[19]);
	}

	@Override
	protected void onSaveState(Bundle outState) {
		// Toggles change only the holders, so their state is copied into mSelect before it is
		// saved.
		for (int i=0;i<SHOW_TAGS_NUM;i++) {
			mSelect[i] = mTagsHolders[i].select;
		}
		outState.putBooleanArray("select", mSelect);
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
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backUp();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	void backUp() {
		finish();
		overridePendingTransition(R.anim.transitions_toright_in,
				R.anim.transitions_toright_out);
	}

	void showProgressDialog(String message){
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setCancelable( false );
		}
		progressDialog.setMessage(message);
		progressDialog.show();
	}
	void hideProgressDialog(){
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}
	void doSave() {
		// Builds ",id,id,..." and drops the leading comma before sending
		StringBuilder sbTags = new StringBuilder();
		// For example, if the selected tags have ids 3 and 7 the builder holds ",3,7", and
		// deleting the first char sends "3,7".
		for (int i=0;i<SHOW_TAGS_NUM;i++) {
			if (mTagsHolders[i].select) {
				sbTags.append(",");
				sbTags.append(mTagsHolders[i].tag.id());
			}
		}
		// An empty builder means no tag is selected, so a toast asks for at least one and nothing
		// is sent.
		if (sbTags.length()<1) {
			Toast.makeText(this, R.string.register_tag_need_tag, Toast.LENGTH_SHORT).show();
		}else{
			sbTags.deleteCharAt(0);
			showProgressDialog("保存标签中");
			ApiPersonFillTag.api(sbTags.toString(), handler);
		}
	}
	/**
	 * The inflated row is added to flTags here. The holder is stored as the row's view tag so
	 * tagOnClick can get it back from the clicked view. Selected tags use the white icon with the
	 * _h background and color; unselected tags use the gray icon with _n.
	 */
	ViewTagHolder setupTagView(TagModel tag, boolean select) {
		View view = mInflater.inflate(R.layout.item_tag_toggle, null);
		ViewTagHolder holder = new ViewTagHolder();
		holder.llTag = (LinearLayout) view.findViewById(R.id.ll_tag);
		holder.ivIcon = (ImageView) holder.llTag.findViewById(R.id.iv_icon);
		holder.tvName = (TextView) holder.llTag.findViewById(R.id.tv_name);
		holder.tag = tag;
		holder.select = select;
		holder.tvName.setText(holder.tag.title());
		if (holder.select) {
			holder.ivIcon.setImageResource(holder.tag.white());
			holder.ivIcon.setBackgroundResource(R.drawable.shape_tag_toggle_bg_h);
			holder.tvName.setTextColor(getResources().getColor(R.color.tag_toggle_h));
		}else{
			holder.ivIcon.setImageResource(holder.tag.gray());
			holder.ivIcon.setBackgroundResource(R.drawable.shape_tag_toggle_bg_n);
			holder.tvName.setTextColor(getResources().getColor(R.color.tag_toggle_n));
		}
		holder.llTag.setOnClickListener(tagOnClick);
		holder.llTag.setTag(holder);
		flTags.addView(view);
		return holder;
	}
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.ll_back:
			backUp();
			break;
		case R.id.ll_save:
			doSave();
			break;
		default: break;
		}
	}

	/**
	 * Flips the holder's flag and reapplies the same styling as setupTagView, so the two branches
	 * must be kept matching.
	 */
	private View.OnClickListener tagOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			ViewTagHolder holder = (ViewTagHolder) view.getTag();
			holder.select = !holder.select;
			if (holder.select) {
				holder.ivIcon.setImageResource(holder.tag.white());
				holder.ivIcon.setBackgroundResource(R.drawable.shape_tag_toggle_bg_h);
				holder.tvName.setTextColor(getResources().getColor(R.color.tag_toggle_h));
			}else{
				holder.ivIcon.setImageResource(holder.tag.gray());
				holder.ivIcon.setBackgroundResource(R.drawable.shape_tag_toggle_bg_n);
				holder.tvName.setTextColor(getResources().getColor(R.color.tag_toggle_n));
			}
		}
	};
	/**
	 * Links one tag row's views to its TagModel and its current selection state.
	 */
	class ViewTagHolder {
		LinearLayout llTag;
		ImageView ivIcon;
		TextView tvName;
		TagModel tag;
		public boolean select;
	}
}
