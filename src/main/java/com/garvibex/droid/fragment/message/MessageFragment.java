/*
 * Shows the chat conversation list, with buttons to log in to the app or to the chat service when
 * either login is missing. refresh rebuilds the list from the chat SDK's conversations, sorts it
 * newest first and reports the unread total to HomeActivity. It runs on resume, on each
 * new-message broadcast, and from MessageHandler when a profile arrives. Profiles are requested
 * once per chat user and cached in mUsers. ConversationAdapter draws each row, showing the chat
 * user name and a default avatar until the profile and image arrive.
 */
package com.garvibex.droid.fragment.message;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.util.DateUtils;
import com.garvibex.droid.R;
import com.garvibex.droid.activity.home.HomeActivity;
import com.garvibex.droid.api.user.ApiUserHxInfo;
import com.garvibex.droid.application.Shou65Application;
import com.garvibex.droid.application.Shou65Global;
import com.garvibex.droid.hx.HxHelper;
import com.garvibex.droid.hx.HxUtils;
import com.garvibex.droid.image.ImageLoader;
import com.garvibex.droid.model.ConversationModel;
import com.garvibex.droid.model.TokenModel;
import com.garvibex.droid.model.UserModel;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ym.android.component.ImageFactory;

public class MessageFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {
	
	/**
	 * Set in onCreateView and cleared in onDestroyView; refresh and MessageHandler check it for
	 * null so they do nothing while no view exists.
	 */
	View view;
	
	HomeActivity activity;
	ImageLoader imageLoader;
	final MessageHandler handler = new MessageHandler(this);
	
	View rbLogin, rbHxLogin;
	ListView lvMessage;
	final ConversationAdapter apConversation = new ConversationAdapter();
	
	/**
	 * Rebuilt in full by each refresh; a row position in the list is an index into this list for
	 * both the adapter and onItemClick.
	 */
	final List<ConversationModel> mConversations = new ArrayList<ConversationModel>();
	// 环信用户 → 用户资料（已请求的用户，资料未到时为 null）
	final Map<String, UserModel> mUsers = new HashMap<String, UserModel>();
	
	// 新消息到达时刷新
	private BroadcastReceiver mHxMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			refresh();
		}
	};
	
	@Override
	public void onAttach(Activity act) {
		// The cast means this fragment can only be attached to a HomeActivity, which refresh needs
		// for showMessageNotify.
		activity = (HomeActivity) act;
		super.onAttach(act);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		imageLoader = Shou65Application.getImageLoader();
		
		view = inflater.inflate(R.layout.fragment_message, container, false);
		rbLogin = view.findViewById(R.id.rb_login);
		rbLogin.setOnClickListener(this);
		rbHxLogin = view.findViewById(R.id.rb_hx_login);
		rbHxLogin.setOnClickListener(this);
		lvMessage = (ListView) view.findViewById(R.id.lv_message);
		lvMessage.setAdapter(apConversation);
		lvMessage.setOnItemClickListener(this);
		
		return view;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		view = null;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("MessagePage");
		
		// Registered here and unregistered in onPause, so broadcasts refresh the list only while
		// the page is resumed; the refresh below picks up messages that arrived while paused.
		IntentFilter filter = new IntentFilter(EMChatManager.getInstance().getNewMessageBroadcastAction());
		activity.registerReceiver(mHxMessageReceiver, filter);
		refresh();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MessagePage");
		activity.unregisterReceiver(mHxMessageReceiver);
	}
	
	// 重新读取会话列表
	public void refresh() {
		// Broadcasts and handler messages can still arrive after onDestroyView, when the row views
		// are gone.
		if (view == null) {
			return;
		}
		boolean login = Shou65Application.isLogin();
		boolean hxLogin = Shou65Application.isHxLogin();
		rbLogin.setVisibility(login ? View.GONE : View.VISIBLE);
		// The chat login button shows only when the app is logged in but chat is not; when logged
		// out, only the app login button shows.
		rbHxLogin.setVisibility(login && !hxLogin ? View.VISIBLE : View.GONE);
		
		// Cleared even when not logged in, so a logout leaves an empty list and an unread total of
		// 0.
		mConversations.clear();
		int unread = 0;
		if (login && hxLogin) {
			for (EMConversation conversation : EMChatManager.getInstance().getAllConversations().values()) {
				EMMessage message = conversation.getLastMessage();
				// Conversations with no message are left out.
				if (message == null) {
					continue;
				}
				ConversationModel model = new ConversationModel();
				model.hxUser = conversation.getUserName();
				// Null until that user's profile has arrived; the adapter then shows the chat user
				// name instead.
				model.user = mUsers.get(model.hxUser);
				model.lastMessage = HxUtils.getMessageDigest(message, activity);
				model.time = message.getMsgTime();
				model.nNewMessage = conversation.getUnreadMsgCount();
				unread += model.nNewMessage;
				mConversations.add(model);
				
				// 取对方昵称、头像
				if (!mUsers.containsKey(model.hxUser)) {
					mUsers.put(model.hxUser, null);
					ApiUserHxInfo.api(model.hxUser, handler);
				}
			}
			// 最新的在前
			Collections.sort(mConversations, new Comparator<ConversationModel>() {
				@Override
				public int compare(ConversationModel lhs, ConversationModel rhs) {
					// Reversed arguments sort by descending time: times 100 and 200 put the
					// conversation at 200 first.
					return Long.compare(rhs.time, lhs.time);
				}
			});
		}
		apConversation.notifyDataSetChanged();
		// The total over all listed conversations, for example 2 and 3 give 5 and turn the
		// indicator on; without both logins it is 0 and off.
		activity.showMessageNotify(unread > 0);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rb_login:
			Shou65Global.startLogin(activity);
			break;
		case R.id.rb_hx_login:
			TokenModel token = Shou65Application.getToken();
			// Uses the chat credentials kept in the current token.
			HxHelper.getInstance().login(token.hxUser, token.hxPass);
			break;
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The clicked position indexes mConversations directly.
		Shou65Global.startMessageChat(activity, mConversations.get(position).hxUser);
	}
	
	class ConversationAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mConversations.size();
		}
		
		@Override
		public Object getItem(int position) {
			return mConversations.get(position);
		}
		
		@Override
		public long getItemId(int position) {
			return 0;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewConversationHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(activity).inflate(R.layout.list_item_home_message_conversation, null);
				holder = new ViewConversationHolder();
				holder.ivAvatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
				holder.tvNickname = (TextView) convertView.findViewById(R.id.tv_nickname);
				holder.tvLastMessage = (TextView) convertView.findViewById(R.id.tv_last_message);
				holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
				holder.tvCount = (TextView) convertView.findViewById(R.id.tv_count);
				convertView.setTag(holder);
			} else {
				holder = (ViewConversationHolder) convertView.getTag();
			}
			ConversationModel conversation = mConversations.get(position);
			holder.tvLastMessage.setText(conversation.lastMessage);
			holder.tvTime.setText(DateUtils.getTimestampString(new Date(conversation.time)));
			holder.tvCount.setText(String.valueOf(conversation.nNewMessage));
			holder.tvCount.setVisibility(conversation.nNewMessage > 0 ? View.VISIBLE : View.GONE);
			
			// 资料未到时先显示环信用户名和默认头像
			holder.ivAvatar.setTag(null);
			holder.ivAvatar.setImageResource(R.drawable.avatar_default);
			if (conversation.user != null) {
				holder.tvNickname.setText(conversation.user.nickname);
				// The tag holds the exact url requested, so MessageHandler can find this row when
				// the image arrives; while getAvatar returns null, the default image stays.
				String uAvatar = conversation.user.avatar + "/small.jpg";
				holder.ivAvatar.setTag(uAvatar);
				Bitmap bAvatar = imageLoader.getAvatar(uAvatar, handler);
				if (bAvatar != null) {
					holder.ivAvatar.setImageBitmap(ImageFactory.getRadiusImage(bAvatar, 0.5f, 0.5f));
				}
			} else {
				holder.tvNickname.setText(conversation.hxUser);
			}
			return convertView;
		}
	}
	
	static class ViewConversationHolder {
		ImageView ivAvatar;
		TextView tvNickname, tvLastMessage, tvTime, tvCount;
	}
}
