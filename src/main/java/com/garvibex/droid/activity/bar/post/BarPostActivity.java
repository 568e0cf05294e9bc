/*
 * Shows one bar post with its replies and lets the user page through replies, reply to the post or
 * to a single reply, share, delete, and open images or profiles. Requests go out through the
 * ApiBar* classes with the shared handler, and BarPostHandler writes their results back into this
 * activity's package-private fields and views. The post is loaded first in onCreate. Reply paging
 * starts only after that load sets mReplyPage to 1, and each footer refresh then asks for the next
 * page until the last one arrives.
 */
package com.garvibex.droid.activity.bar.post;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.garvibex.droid.R;
import com.garvibex.droid.activity.BaseActivity;
import com.garvibex.droid.api.bar.ApiBarDeletePost;
import com.garvibex.droid.api.bar.ApiBarDeleteReply;
import com.garvibex.droid.api.bar.ApiBarPost;
import com.garvibex.droid.api.bar.ApiBarPostReplyList;
import com.garvibex.droid.api.bar.ApiBarReplyPost;
import com.garvibex.droid.application.Shou65Application;
import com.garvibex.droid.application.Shou65Check;
import com.garvibex.droid.application.Shou65Global;
import com.garvibex.droid.dialog.LoadingDialog;
import com.garvibex.droid.dialog.PromptDialog;
import com.garvibex.droid.model.AttachModel;
import com.garvibex.droid.model.PostModel;
import com.garvibex.droid.model.PostReplyModel;
import com.garvibex.droid.model.UserModel;
import com.garvibex.view.ShouElasticListView;

import java.util.ArrayList;
import java.util.List;

import ym.android.view.elastic.ElasticView;

public class BarPostActivity extends BaseActivity implements ElasticView.OnRefreshListener, View.OnClickListener, ElasticView.OnLastItemVisibleListener, AdapterView.OnItemClickListener, PostAttachAdapter.CommandCallback, PostAdapter.CommandCallback, View.OnKeyListener {
	
	/**
	 * Taken from the launching intent's "post_id" extra and used for every request about this
	 * post.
	 */
	String mPostId;
	/**
	 * Stays null until BarPostHandler stores the first successful post response.
	 */
	PostModel mPost;
	/**
	 * BarPostHandler clears and refills this list on each post load, appends later pages to it,
	 * and inserts the user's own new replies at index 0, following each change with
	 * notifyDataSetChanged.
	 */
	List<PostReplyModel> mReplies = new ArrayList<PostReplyModel>();
	Animation animListItemHide;

	
	ShouElasticListView selvPost;
	EditText etReply; //回复输入框
	TextView tvReply; //回复按钮
	
	PostAdapter mPostAdapter;
	PostAttachAdapter mPostAttachAdapter;
	private LoadingDialog mPostLoadingDialog;
	
	/**
	 * 0 means the post has not loaded yet, which blocks footer paging; a post load sets it to 1,
	 * and each reply-list response sets it to the page it returned.
	 */
	int mReplyPage; //回复列表当前页
	boolean mReplyNoMore = false; //回复列表已到底部
	
	/**
	 * It is final and created with the activity, so the adapters built in onInitData can already
	 * be given it.
	 */
	final BarPostHandler handler = new BarPostHandler(this);
	
	public BarPostActivity() {
		super(R.layout.activity_bar_post);
	}
	
	@Override
	protected void onInitData(Intent intent) {
		mPostId = intent.getStringExtra("post_id");
		mPostAttachAdapter = new PostAttachAdapter(this, handler);
		// Both adapters receive the handler; BarPostHandler's image cases later look up the rows
		// these adapters built by their view tags.
		mPostAdapter = new PostAdapter(this, this, mPostAttachAdapter, handler);
		animListItemHide = AnimationUtils.loadAnimation(this, R.anim.list_item_hide);
	}
	
	@Override
	protected void onInitView() {
		// This uses mPostAdapter, so onInitData must have run before this method.
		findViewById(R.id.ll_back).setOnClickListener(this);
		findViewById(R.id.iv_share).setOnClickListener(this);
		
		selvPost = (ShouElasticListView)findViewById(R.id.selv_post);
		selvPost.setOnRefreshListener(this);
		selvPost.setOnLastItemVisibleListener(this);
		selvPost.setHeaderRefreshEnabled(true);
		selvPost.setFooterRefreshEnabled(true);
		selvPost.setAdapter(mPostAdapter);
		selvPost.setOnItemClickListener(this);
		etReply = (EditText)findViewById(R.id.et_reply);
		tvReply = (TextView)findViewById(R.id.tv_reply);
		tvReply.setOnClickListener(this);
		etReply.setOnKeyListener(this);
	}
	
	@Override
	protected void onRestoreState(Bundle saveInstanceState) {
		// 无需保存时不实现
		
	}
	
	@Override
	protected void onCreate() {
		// The dialog stays up until BarPostHandler receives the post response, whether it
		// succeeded or failed.
		showPostLoadingDialog();
		ApiBarPost.api(mPostId, handler);
	}
	
	@Override
	protected void onSaveState(Bundle outState) {
		// 无需保存时不实现
		
	}
	
	@Override
	protected void onForeground() {
		// 实现空方法
		
	}
	
	@Override
	protected void onBackground() {
		// 实现空方法
		
	}
	
	@Override
	protected void onReceiveBroadcast(int what, Intent intent) {
		// 实现空方法
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back closes the screen with the same right-slide transition as the back button.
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
	
	/**
	 * The dialog is built once and reused, and canceling it while the post is loading finishes the
	 * activity through backUp.
	 */
	void showPostLoadingDialog() {
		if (mPostLoadingDialog == null) {
			mPostLoadingDialog = new LoadingDialog(this);
			mPostLoadingDialog.setMessage("帖子详情载入中");
			mPostLoadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
					backUp();
				}
			});
		}
		mPostLoadingDialog.show();
	}
	
	void hidePostLoadingDialog() {
		mPostLoadingDialog.dismiss();
	}
	
	
	
	@Override
	public void onHeaderRefresh(ElasticView refreshView) {
		// Reloads the post and its first reply page; the handler replaces mReplies and resets
		// paging, so pages loaded earlier are dropped.
		ApiBarPost.api(mPostId, handler);
	}
	
	@Override
	public void onFooterRefresh(ElasticView refreshView) {
		// 不需要刷新时 立即完成刷新 并 返回
		if (mReplyNoMore || mReplyPage == 0) {
			refreshView.completeRefresh();
			return;
		}
		
		ApiBarPostReplyList.api(mPostId, mReplyPage + 1, handler);
	}
	
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}
	
	@Override
	public void onAttachClick(PostAttachAdapter adapter, AttachModel attach, int position) {
		String profileTitle = "是不是美不胜收？看看是谁拍的？";
		String profileWord = "是不是美不胜收？看看是谁拍的？";
		String profileUrl = mPost.shareUrl;
		// Opens the gallery at the tapped image's position within all of the post's attachments.
		Shou65Global.startImageGallery(this, AttachModel.TYPE_POST, position, mPost.attaches, profileTitle, profileWord, profileUrl);
	}

	@Override
	public void onUserAvatarClick(PostAdapter adapter, UserModel user) {
		if (user != null) {
			Shou65Global.startUserProfile(this, user.id);
		}
	}
	
	@Override
	public void onReplyClick(PostAdapter adapter, PostReplyModel reply) {
		// 回复
		// 确定回复的数值
		replyToId = reply.id;
		// 确定回复的人的名字
		replyTo = reply.user.nickname;
		// 在输入框中提示回复对象
		etReply.setHint("回复 " + reply.user.nickname);
	}
	
	@Override
	public void onPostDeleteClick(PostAdapter adapter, PostModel post) {
		PromptDialog promptDialog = new PromptDialog(this);
		promptDialog.setButtonStyle(PromptDialog.BUTTON_STYLE_DOUBLE);
		promptDialog.setMessage("确定要删除帖子？");
		promptDialog.setLeftButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		promptDialog.setRightButton(R.string.button_ok, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// On success the handler closes this screen; on failure nothing is shown.
				ApiBarDeletePost.api(mPostId, handler);
				dialog.dismiss();
			}
		});
		promptDialog.show();
	}
	
	@Override
	public void onReplyDeleteClick(PostAdapter adapter, PostReplyModel reply) {
		if (reply != null) {
			// Matching replies are removed and the count is lowered before the request is sent.
			// BarPostHandler has no case for the delete-reply response, so this local change stays
			// whatever the server returns.
			for (int i=0; i<mReplies.size(); i++) {
				if (mReplies.get(i).id.equals(reply.id)) {
					mReplies.remove(i);
				} 
			}
			mPost.countReply--;
			mPostAdapter.notifyDataSetChanged();
			
			ApiBarDeleteReply.api(reply.id, handler);
		}
	}
	
	@Override
	public void onAttachClick(PostAdapter adapter, AttachModel[] attach) {
		String profileTitle = "是不是美不胜收？看看是谁拍的？";
		String profileWord = "是不是美不胜收？看看是谁拍的？";
		String profileUrl = mPost.shareUrl;
		// This variant always opens the gallery at the first image.
		Shou65Global.startImageGallery(BarPostActivity.this, AttachModel.TYPE_POST, 0, mPost.attaches, profileTitle, profileWord, profileUrl);
	}

	
	@Override
	public void onLastItemVisible() {
		// 还有更多回复时 触发底部刷新
		if (!mReplyNoMore && mReplyPage != 0) {
			selvPost.setRefreshing(false);
		}
	}

	/**
	 * Holds the target of the next reply, as the reply's id and its author's nickname; both null
	 * means the reply goes to the post itself.
	 */
	String replyToId;
	String replyTo;
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.ll_back:
			backUp();
			break;
		case R.id.iv_share:/* 右上角分享 */
			/* 分享内容不能超过50字 如果超过则后面显示... */
			String title = null;
			String word = null;
			String url = null;
			String imageUrl = null;
			String content = mPost.content;
			// Example: a 60-character post is shared as its first 50 characters plus "...", 53 in
			// all; posts of 50 or fewer characters are kept whole.
			if (content.length() > 50) {
				content = content.subSequence(0, 50) + "...";
			}
			title = content;
			word = content;
			url = mPost.shareUrl;
			// The share picture is the first attachment's URL with "/tiny.jpg" appended, or the
			// author's avatar with "/big.jpg" when there are no attachments.
			if (mPost.attaches.length > 0) {
				imageUrl = mPost.attaches[0].url + "/tiny.jpg";
			} else {
				imageUrl = mPost.user.avatar + "/big.jpg";
			}
			Shou65Global.startShare(this, title, word, url, imageUrl);
			break;
		case R.id.tv_reply:/* 底部回复 */
			// A user who is not logged in is sent to the login screen instead of sending the
			// reply.
			if (Shou65Application.isLogin()) {
				String reply = etReply.getText().toString();
				if (Shou65Check.replySetter(this, reply)) {
					// The button and field stay disabled until BarPostHandler gets the reply
					// response and re-enables them, so a second tap cannot send the same text
					// twice.
					tvReply.setEnabled(false);
					etReply.setEnabled(false);
					ApiBarReplyPost.api(mPostId, reply, replyToId, replyTo, handler);
				}
			} else {
				Shou65Global.startLogin(this);
			}
			break;
		}
	}

	@Override
	public boolean onKey(View view, int keyCode, KeyEvent event) {
		switch (view.getId()) {
		case R.id.et_reply:/* 回复编辑框 */
			// Pressing delete in an empty field while replying to a reply drops that target and
			// restores the post hint. Returning true consumes that key press.
			if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
				if (replyToId != null) {
					String reply = etReply.getText().toString();
					if (reply == null || reply.equals("")) {
						replyToId = null;
						replyTo = null;
						etReply.setHint("回复 帖子");
						return true;
					}
				}
			}
			break;
		}
		return false;
	}
}
