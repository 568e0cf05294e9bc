/*
 * Shows twenty toggleable tags and submits the selected ones. onCreate builds one ViewTagHolder
 * per tag into the FlowLayout. Each holder keeps its own select flag, which tagOnClick flips along
 * with the icon and text colours. mSelect only carries selections across state saves:
 * onRestoreState fills it, onCreate seeds the holders from it, and onSaveState copies the holders
 * back into it. goSubmit joins the selected tag ids with commas, shows a non-cancelable loading
 * dialog and calls ApiPersonFillTag with RegisterTagHandler. That handler's reply hides the dialog
 * and either finishes with RESULT_OK or shows a failure toast.
 */
package com.garvibex.droid.activity.register.tag;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garvibex.droid.R;
import com.garvibex.droid.activity.BaseActivity;
import com.garvibex.droid.api.person.ApiPersonFillTag;
import com.garvibex.droid.application.Shou65Code;
import com.garvibex.droid.dialog.LoadingDialog;
import com.garvibex.droid.model.TagModel;
import com.garvibex.droid.widget.FlowLayout;

import java.util.Arrays;

public class RegisterTagActivity extends BaseActivity implements OnClickListener {

    /**
     * Length of mSelect and mTagsHolders. onCreate fills exactly this many slots by hand, so
     * changing it means adding or removing setupTagView calls to match. A restored array of any
     * other length is thrown away.
     */
    private static final int SHOW_TAGS_NUM = 20;

    // ui
    FlowLayout flTags;

    LayoutInflater mInflater;

    LoadingDialog mProgressDialog = null;

    /**
     * Receives the reply of the ApiPersonFillTag call made in goSubmit.
     */
    final RegisterTagHandler handler = new RegisterTagHandler(this);

    /**
     * Index i holds the tag created at the matching call in onCreate and lines up with mSelect[i].
     * goSubmit and onSaveState both walk it in index order.
     */
    ViewTagHolder[] mTagsHolders;

    /**
     * Used only for saving and restoring. Between those points the live selection is each holder's
     * select field.
     */
    boolean[] mSelect;

    private OnClickListener tagOnClick = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // setupTagView attached the holder to the clicked LinearLayout, so the view itself
            // carries its tag and current state.
            ViewTagHolder holder = (ViewTagHolder) v.getTag();
            holder.select = !holder.select;

            // Same styling branches as setupTagView: selected uses the white icon with the _h
            // background and colour, unselected the gray icon with _n. Change both places
            // together.
            if (holder.select) {
                holder.ivIcon.setImageResource(holder.tag.white());
                holder.ivIcon.setBackgroundResource(R.drawable.shape_tag_toggle_bg_h);
                holder.tvName.setTextColor(getResources().getColor(R.color.tag_toggle_h));
            } else {
                holder.ivIcon.setImageResource(holder.tag.gray());
                holder.ivIcon.setBackgroundResource(R.drawable.shape_tag_toggle_bg_n);
                holder.tvName.setTextColor(getResources().getColor(R.color.tag_toggle_n));
            }
        }
    };

    public RegisterTagActivity() {
        super(R.layout.activity_register_tag);
    }

    @Override
    protected void onInitData(Intent intent) {
    }

    @Override
    protected void onRestoreState(Bundle state) {
        // The Bundle gives null when nothing was saved under "select"; onCreate then builds a
        // fresh array.
        mSelect = state.getBooleanArray("select");
    }

    @Override
    protected void onInitView() {
        flTags = (FlowLayout) findViewById(R.id.fl_tags);
        // Only the submit button uses this activity as its listener; each tag view gets tagOnClick
        // instead.
        findViewById(R.id.tb_submit).setOnClickListener(this);
    }

    @Override
    protected void onCreate() {
        // A missing or wrongly sized restored array is replaced by SHOW_TAGS_NUM false flags, so
        // the mSelect[0..19] reads below stay in bounds.
        if (mSelect == null || mSelect.length != SHOW_TAGS_NUM) {
            mSelect = new boolean[SHOW_TAGS_NUM];
            java.util.Arrays.fill(mSelect, false);
        }
        // Must be set before any setupTagView call, which also needs flTags from onInitView.
        mInflater = LayoutInflater.from(this);
        mTagsHolders = new ViewTagHolder[SHOW_TAGS_NUM];
        // Each call appends its view to flTags, so this sequence is the on-screen order and fixes
        // which mSelect index belongs to which tag.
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
    protected void onSaveState(Bundle state) {
        // Clicks only change holder.select, so the flags are copied back here before saving.
        // onRestoreState reads them under the same "select" key.
        for (int i = 0; i < SHOW_TAGS_NUM; i++) {
            mSelect[i] = mTagsHolders[i].select;
        }
        state.putBooleanArray("select", mSelect);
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
        // the back key does nothing here; tags must be submitted
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Returning false without calling super means the activity's default back handling
            // never runs.
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    ViewTagHolder setupTagView(TagModel tag, boolean select) {
        // Inflated without a parent; it is added to flTags at the end of this method.
        View view = mInflater.inflate(R.layout.item_tag_toggle, null);
        ViewTagHolder holder = new ViewTagHolder();
        holder.llTag = (LinearLayout) view.findViewById(R.id.ll_tag);
        holder.ivIcon = (ImageView) holder.llTag.findViewById(R.id.iv_icon);
        holder.tvName = (TextView) holder.llTag.findViewById(R.id.tv_name);
        holder.tag = tag;
        holder.select = select;

        holder.tvName.setText(tag.title());
        if (holder.select) {
            holder.ivIcon.setImageResource(tag.white());
            holder.ivIcon.setBackgroundResource(R.drawable.shape_tag_toggle_bg_h);
            holder.tvName.setTextColor(getResources().getColor(R.color.tag_toggle_h));
        } else {
            holder.ivIcon.setImageResource(tag.gray());
            holder.ivIcon.setBackgroundResource(R.drawable.shape_tag_toggle_bg_n);
            holder.tvName.setTextColor(getResources().getColor(R.color.tag_toggle_n));
        }

        // All tags share one listener, and setTag lets that listener find this holder from the
        // clicked view.
        holder.llTag.setOnClickListener(tagOnClick);
        holder.llTag.setTag(holder);

        flTags.addView(view);

        return holder;
    }

    void showProgressDialog(int resId) {
        // The dialog is created once and reused. setCancelable(false) keeps the user from
        // dismissing it while a submit is pending.
        if (mProgressDialog == null) {
            mProgressDialog = new LoadingDialog(this);
            mProgressDialog.setCancelable(false);
        }
        mProgressDialog.setMessage(resId);
        mProgressDialog.show();
    }

    void hideProgressDialog() {
        // Called by RegisterTagHandler when the fill-tag reply arrives.
        mProgressDialog.dismiss();
    }

    //
    // Go
    //

    void goSubmit() {
        // Each selected id is prefixed with a comma. For example, tags 0 and 3 selected give
        // ",<id0>,<id3>", and the leading comma is removed below to leave "<id0>,<id3>".
        StringBuilder sbTags = new StringBuilder();

        for (int i = 0; i < SHOW_TAGS_NUM; i++) {
            if (mTagsHolders[i].select) {
                sbTags.append(",");
                sbTags.append(mTagsHolders[i].tag.id());
            }
        }

        // An empty builder means no tag was selected, so only a toast is shown and no request is
        // sent.
        if (sbTags.length() < 1) {
            Toast.makeText(this, R.string.register_tag_need_tag, Toast.LENGTH_SHORT).show();

        } else {
            // Safe here because a non-empty builder always starts with a comma.
            sbTags.deleteCharAt(0);

            // show dialog
            showProgressDialog(R.string.register_tag_submitting);

            // build api
            ApiPersonFillTag.api(sbTags.toString(), handler);
        }
    }

    void doBack() {
        // Reached only from RegisterTagHandler after a ret of 0, so the caller sees RESULT_OK only
        // when the tags were accepted.
        setResult(Shou65Code.RESULT_OK);
        finish();
    }

    //
    // Listener
    //

    @Override
    public void onClick(View v) {
        // tb_submit is the only view registered with this listener.
        switch (v.getId()) {

        case R.id.tb_submit:
            goSubmit();
            break;
        }
    }

    /**
     * Holds the per-tag view references plus the current selection. select is what goSubmit and
     * onSaveState read.
     */
    private class ViewTagHolder {
        LinearLayout llTag;

        ImageView ivIcon;

        TextView tvName;

        TagModel tag;

        boolean select;
    }

}
