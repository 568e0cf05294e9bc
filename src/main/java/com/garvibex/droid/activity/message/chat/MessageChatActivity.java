/*
 * Runs a one-to-one chat screen with a single peer, named by the hx_user intent extra and backed
 * by that peer's EMConversation, which MessageAdapter displays. Text, emotion and voice input each
 * end by appending an EMMessage to the conversation, refreshing the adapter and scrolling to the
 * last row, while setInputState decides which input controls are visible. Incoming messages arrive
 * through an ordered-broadcast receiver that onForeground registers and onBackground unregisters,
 * so those two calls must stay paired. The peer's profile and both avatars arrive later through
 * MessageChatHandler, which writes mRemoteUser and the adapter's avatar bitmaps back into this
 * activity.
 */
package com.garvibex.droid.activity.message.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.chat.VoiceMessageBody;
import com.easemob.util.VoiceRecorder;
import com.garvibex.droid.R;
import com.garvibex.droid.activity.BaseActivity;
import com.garvibex.droid.activity.book.send.BookSendActivity;
import com.garvibex.droid.activity.person.book.PersonBookActivity;
import com.garvibex.droid.adapter.BasePagerAdapter;
import com.garvibex.droid.api.user.ApiUserHxInfo;
import com.garvibex.droid.application.Shou65Application;
import com.garvibex.droid.application.Shou65Global;
import com.garvibex.droid.hx.HxEmotionUtils;
import com.garvibex.droid.image.ImageLoader;
import com.garvibex.droid.model.UserModel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.ym.android.component.ImageFactory;
import org.ym.android.widget.freerefresh.FreeRefreshListView;
import org.ym.android.widget.freerefresh.FreeRefreshView;

public class MessageChatActivity extends BaseActivity implements View.OnClickListener,
		FreeRefreshView.OnRefreshListener, TextWatcher, MessageAdapter.Command, View.OnTouchListener {
	/**
	 * Modes passed to setInputState; INPUT_STATE_TOOL has no case of its own and takes the default
	 * layout, which matches text mode except that the keyboard is hidden.
	 */
	static private final int INPUT_STATE_TEXT = 1;
	static private final int INPUT_STATE_VOICE = 2;
	static private final int INPUT_STATE_EMOTION = 3;
	static private final int INPUT_STATE_TOOL = 4;

	TextView tvNickname;

	FreeRefreshListView frMessage;
	ListView lvMessage;
	MessageAdapter apMessage;

	EditText etMessage;
	ImageView ivKeyboardLeft, ivKeyboardRight;
	ImageView ivVoice, ivEmotion, ivTool, ivSend;
	LinearLayout llEmotion;
	ViewPager vpEmotion;
	TextView tvVoice;
	EMConversation mEMConversation;

	RelativeLayout rlVoiceHint;
	ImageView ivVoiceCancel, ivVoiceVolume;
	TextView tvVoiceHint;

	ImageLoader mImageLoader;
	/**
	 * Key for the conversation, the receipt of every outgoing message and the sender filter in the
	 * receiver, so one screen only ever shows and sends to this one peer.
	 */
	String mRemoteHxUser;
	/**
	 * Stays null until the user-info call succeeds; until then the book button and the left avatar
	 * click do nothing.
	 */
	UserModel mRemoteUser;
	List<String> mEmotions;
	PowerManager.WakeLock mWakeLock;
	VoiceRecorder mVoiceRecorder;
	/**
	 * Drawables shown as the recording volume indicator, indexed directly by the message code that
	 * mVoiceHandler receives.
	 */
	Drawable[] mVolumeImages;
	int mInputState;
	/**
	 * Handles the SDK's new-message broadcast while the activity is in the foreground; messages
	 * from other peers fall through to lower-priority receivers untouched.
	 */
	private BroadcastReceiver mHxMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String from = intent.getStringExtra("from");
			if (mRemoteHxUser.equals(from)) {
				// Stops the ordered broadcast here, so receivers registered with a lower priority
				// than 7 never see a message from the peer already on screen.
				abortBroadcast();
				apMessage.notifyDataSetChanged();
				// Auto-scrolls only if the user was already near the bottom: with 20 rows and the
				// last visible position at 18 (>= 20 - 2), the list jumps to row 19; at position
				// 10 it stays put so reading older messages is not interrupted.
				if (lvMessage.getLastVisiblePosition() >= lvMessage.getCount() - 2) {
					lvMessage.setSelection(lvMessage.getCount() - 1);
				}
			}
		}
	};
	/**
	 * Receives the user-info API result and asynchronous avatar loads for this activity.
	 */
	final MessageChatHandler handler = new MessageChatHandler(this);

	public MessageChatActivity() {
		super(R.layout.activity_message_chat);
	}

	@Override
	protected void onInitData(Intent intent) {
		mImageLoader = Shou65Application.getImageLoader();
		mRemoteHxUser = intent.getStringExtra("hx_user");
		mEMConversation = EMChatManager.getInstance().getConversation(mRemoteHxUser);
		// Opening the chat counts as reading it, so the peer's unread count is cleared before the
		// adapter is built.
		mEMConversation.resetUnreadMsgCount();
		apMessage = new MessageAdapter(mEMConversation, this, this);

		// Fourteen entries, so mVoiceHandler accepts only message codes 0 to 13; any other value
		// throws ArrayIndexOutOfBoundsException.
		mVolumeImages = new Drawable[] { getResources().getDrawable(R.drawable.record_animate_01),
				getResources().getDrawable(R.drawable.record_animate_02),
				getResources().getDrawable(R.drawable.record_animate_03),
				getResources().getDrawable(R.drawable.record_animate_04),
				getResources().getDrawable(R.drawable.record_animate_05),
				getResources().getDrawable(R.drawable.record_animate_06),
				getResources().getDrawable(R.drawable.record_animate_06),
				getResources().getDrawable(R.drawable.record_animate_09),
				getResources().getDrawable(R.drawable.record_animate_09),
				getResources().getDrawable(R.drawable.record_animate_10),
				getResources().getDrawable(R.drawable.record_animate_11),
				getResources().getDrawable(R.drawable.record_animate_12),
				getResources().getDrawable(R.drawable.record_animate_13),
				getResources().getDrawable(R.drawable.record_animate_14), };
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// Keeps the screen on while the voice button is held; acquired on ACTION_DOWN and released
		// on every path that ends the press.
		mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "shou65");
		// The recorder posts its updates to mVoiceHandler, which changes the volume image while
		// recording.
		mVoiceRecorder = new VoiceRecorder(mVoiceHandler);
		mEmotions = getEmotions(35);
	}

	@Override
	protected void onInitView() {
		findViewById(R.id.ll_back).setOnClickListener(this);
		tvNickname = (TextView) findViewById(R.id.tv_nickname);
		ivKeyboardLeft = (ImageView) findViewById(R.id.iv_keyboard_left);
		ivKeyboardLeft.setOnClickListener(this);
		ivKeyboardRight = (ImageView) findViewById(R.id.iv_keyboard_right);
		ivKeyboardRight.setOnClickListener(this);
		ivVoice = (ImageView) findViewById(R.id.iv_voice);
		ivVoice.setOnClickListener(this);
		ivEmotion = (ImageView) findViewById(R.id.iv_emotion);
		ivEmotion.setOnClickListener(this);
		ivTool = (ImageView) findViewById(R.id.iv_tool);
		ivTool.setOnClickListener(this);
		ivSend = (ImageView) findViewById(R.id.iv_send);
		ivSend.setOnClickListener(this);
		llEmotion = (LinearLayout) findViewById(R.id.ll_emotion);
		vpEmotion = (ViewPager) findViewById(R.id.vp_emotion);
		tvVoice = (TextView) findViewById(R.id.tv_voice);
		tvVoice.setOnTouchListener(this);
		etMessage = (EditText) findViewById(R.id.et_message);
		etMessage.addTextChangedListener(this);
		etMessage.setOnClickListener(this);

		frMessage = (FreeRefreshListView) findViewById(R.id.fr_messages);
		// Enables the pull-down header that drives onRefresh.
		frMessage.setupHeader(R.layout.layout_refresh_message_header);
		frMessage.setHeaderRefreshEnable(true);
		frMessage.setOnRefreshListener(this);
		lvMessage = frMessage.getContentView();
		// The adapter reads straight from mEMConversation, so appending a message to the
		// conversation and calling notifyDataSetChanged is enough to show it.
		lvMessage.setAdapter(apMessage);

		rlVoiceHint = (RelativeLayout) findViewById(R.id.rl_voice_hint);
		ivVoiceCancel = (ImageView) rlVoiceHint.findViewById(R.id.iv_voice_cancel);
		ivVoiceVolume = (ImageView) rlVoiceHint.findViewById(R.id.iv_voice_volume);
		tvVoiceHint = (TextView) rlVoiceHint.findViewById(R.id.tv_voice_hint);
		findViewById(R.id.rb_book).setOnClickListener(this);
	}

	@Override
	protected void onRestoreState(Bundle savedInstanceState) {

	}

	@Override
	protected void onCreate() {
		setInputState(INPUT_STATE_TEXT);
		// Opens the screen on the newest message, at row count - 1.
		lvMessage.setSelection(lvMessage.getCount() - 1);

		if (Shou65Application.getCurrentUser() != null) {
			String uLocalUserAvatar = Shou65Application.getCurrentUser().avatar + "/big.jpg";
			// getAvatar takes the handler; when it returns null here, the bitmap comes later
			// through MessageChatHandler's IMAGE_AVATAR case, which matches it by this same URL.
			Bitmap bLocalUserAvatar = mImageLoader.getAvatar(uLocalUserAvatar, handler);
			if (bLocalUserAvatar != null) {
				bLocalUserAvatar = ImageFactory.getRadiusImage(bLocalUserAvatar, 0.5f, 0.5f);
				apMessage.setLocalUserAvatar(bLocalUserAvatar);
				apMessage.notifyDataSetChanged();
			}
		}
		// Two grid pages of emotion icons, taken from HxEmotionUtils pages 1 and 2.
		View[] emotionViews = { getEmotionView(1), getEmotionView(2) };
		vpEmotion.setAdapter(new BasePagerAdapter(emotionViews));
	}

	@Override
	protected void onSaveState(Bundle outState) {

	}

	@Override
	protected void onForeground() {
		IntentFilter messageFilter = new IntentFilter();
		messageFilter.addAction(EMChatManager.getInstance().getNewMessageBroadcastAction());
		// Priority matters because the receiver calls abortBroadcast; it must run ahead of
		// lower-priority receivers for that to suppress them.
		messageFilter.setPriority(7);
		registerReceiver(mHxMessageReceiver, messageFilter);
		// Requested on every return to the foreground; the reply, handled in MessageChatHandler,
		// fills mRemoteUser, the nickname and the peer's avatar.
		ApiUserHxInfo.api(mRemoteHxUser, handler);
	}

	@Override
	protected void onBackground() {
		// Must match the registration in onForeground, or unregisterReceiver throws
		// IllegalArgumentException.
		unregisterReceiver(mHxMessageReceiver);
	}

	@Override
	protected void onReceiveBroadcast(int action, Intent intent) {

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Sends the back key through backUp so voice playback stops and the slide-right
			// transition runs.
			backUp();
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	void backUp() {
		// Stopped before finish so a voice message does not keep playing after the screen closes.
		apMessage.stopVoicePlay();
		finish();
		overridePendingTransition(R.anim.transitions_toright_in, R.anim.transitions_toright_out);
	}

	/**
	 * Builds the names ee_1 through ee_sum; with 35 the list holds ee_1 to ee_35, and a sum below
	 * 1 gives an empty list.
	 */
	List<String> getEmotions(int sum) {
		List<String> emotions = new ArrayList<String>();
		for (int x = 1; x <= sum; x++) {
			emotions.add("ee_" + x);
		}
		return emotions;
	}

	/**
	 * Builds one emotion page: a grid of the page's icon resource ids, where a tap appends that
	 * icon's text form to the message box.
	 */
	private View getEmotionView(int page) {
		View view = View.inflate(this, R.layout.layout_emotion, null);
		GridView gv = (GridView) view.findViewById(R.id.gv_emotion);
		List<Integer> list = HxEmotionUtils.getPageResources(page);
		final EmotionAdapter emotionAdapter = new EmotionAdapter(this, 1, list);
		gv.setAdapter(emotionAdapter);

		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				int resId = emotionAdapter.getItem(position);
				// append goes through the TextWatcher, so picking an emotion also swaps the tool
				// button for the send button.
				etMessage.append(HxEmotionUtils.getEmotionText(MessageChatActivity.this, resId));
			}
		});
		return view;
	}

	void setInputState(int state) {
		mInputState = state;
		// Every mode except text hides the soft keyboard so it does not cover the voice button or
		// emotion panel.
		if (state != INPUT_STATE_TEXT) {
			hideKeyboard();
		}
		switch (state) {
		case INPUT_STATE_VOICE:
			ivKeyboardLeft.setVisibility(View.VISIBLE);
			ivVoice.setVisibility(View.INVISIBLE);
			etMessage.setVisibility(View.INVISIBLE);
			tvVoice.setVisibility(View.VISIBLE);
			ivKeyboardRight.setVisibility(View.INVISIBLE);

			ivEmotion.setVisibility(View.INVISIBLE);
			ivTool.setVisibility(View.VISIBLE);
			ivSend.setVisibility(View.INVISIBLE);

			llEmotion.setVisibility(View.GONE);
			break;
		case INPUT_STATE_EMOTION:
			ivKeyboardLeft.setVisibility(View.INVISIBLE);
			ivVoice.setVisibility(View.VISIBLE);
			etMessage.setVisibility(View.VISIBLE);
			tvVoice.setVisibility(View.INVISIBLE);
			ivKeyboardRight.setVisibility(View.INVISIBLE);

			ivEmotion.setVisibility(View.VISIBLE);

			// The right-hand slot shows the tool button when the box is empty and the send button
			// otherwise, the same rule beforeTextChanged applies while typing.
			String text = etMessage.getText().toString();
			if (text == null || text.equals("")) {
				ivTool.setVisibility(View.VISIBLE);
				ivSend.setVisibility(View.INVISIBLE);
			} else {
				ivTool.setVisibility(View.INVISIBLE);
				ivSend.setVisibility(View.VISIBLE);
			}

			llEmotion.setVisibility(View.VISIBLE);
			break;
		default:
			ivKeyboardLeft.setVisibility(View.INVISIBLE);
			ivVoice.setVisibility(View.VISIBLE);
			etMessage.setVisibility(View.VISIBLE);
			tvVoice.setVisibility(View.INVISIBLE);
			ivKeyboardRight.setVisibility(View.INVISIBLE);

			ivEmotion.setVisibility(View.VISIBLE);

			text = etMessage.getText().toString();
			if (text == null || text.equals("")) {
				ivTool.setVisibility(View.VISIBLE);
				ivSend.setVisibility(View.INVISIBLE);
			} else {
				ivTool.setVisibility(View.INVISIBLE);
				ivSend.setVisibility(View.VISIBLE);
			}

			llEmotion.setVisibility(View.GONE);
			break;
		}
	}

	private void hideKeyboard() {
		// Skipped when the window already asks for a hidden keyboard; hiding also needs a focused
		// view, whose window token the InputMethodManager requires.
		if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			if (getCurrentFocus() != null) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:
			backUp();
			break;
		case R.id.rb_book:
			// Sending a book needs the peer's user id, so the click does nothing until the
			// user-info reply has set mRemoteUser.
			if (mRemoteUser != null) {
				apMessage.stopVoicePlay();
				Intent intent = new Intent(this, BookSendActivity.class);
				intent.putExtra("user_id", mRemoteUser.id);
				startActivity(intent);
				overridePendingTransition(R.anim.transitions_totop_in, R.anim.transitions_narrow_out);
			}
			break;

		case R.id.et_message:
		case R.id.iv_keyboard_left:
		case R.id.iv_keyboard_right:
			setInputState(INPUT_STATE_TEXT);
			break;
		case R.id.iv_voice:
			setInputState(INPUT_STATE_VOICE);
			break;

		case R.id.iv_tool:
			setInputState(INPUT_STATE_TOOL);
			break;
		case R.id.iv_send:
			String content = etMessage.getText().toString();
			doSendText(content);
			break;
		case R.id.iv_emotion:
			setInputState(INPUT_STATE_EMOTION);
			break;
		}
	}

	/**
	 * Ignores null and empty text; otherwise builds a TXT message with mRemoteHxUser as receipt,
	 * appends it to the conversation and scrolls to it.
	 */
	void doSendText(String content) {
		if (content != null && content.length() > 0) {
			final EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
			TextMessageBody messageBody = new TextMessageBody(content);
			message.addBody(messageBody);
			message.setReceipt(mRemoteHxUser);
			mEMConversation.addMessage(message);
			apMessage.notifyDataSetChanged();
			lvMessage.setSelection(lvMessage.getCount() - 1);
			// Clearing the box fires the TextWatcher, which puts the tool button back in place of
			// send.
			etMessage.setText("");
		}
	}

	/**
	 * Takes the duration as a string; a missing file is silently skipped, and a non-numeric length
	 * or any failure while building the message shows a failure toast.
	 */
	void doSendVoice(String filePath, String length) {
		File voiceFile = new File(filePath);
		if (voiceFile.exists()) {
			try {
				final EMMessage message = EMMessage.createSendMessage(EMMessage.Type.VOICE);
				message.setReceipt(mRemoteHxUser);
				int len = Integer.parseInt(length);
				VoiceMessageBody body = new VoiceMessageBody(voiceFile, len);
				message.addBody(body);
				mEMConversation.addMessage(message);
				apMessage.notifyDataSetChanged();
				lvMessage.setSelection(lvMessage.getCount() - 1);
			} catch (Exception e) {
				Toast.makeText(this, "语音发送失败", Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onRefresh(FreeRefreshView view, int state) {

	}

	// //////////////////////////////////////////////////////////////////////////
	// TextWatcher
	// //////////////////////////////////////////////////////////////////////////
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		// s.length() - count + after is the length the text will have after this edit: deleting
		// both characters of "ab" gives 2 - 2 + 0 = 0, so the tool button returns.
		if (s == null || s.length() - count + after == 0) {
			ivTool.setVisibility(View.VISIBLE);
			ivSend.setVisibility(View.GONE);
		} else {
			ivTool.setVisibility(View.GONE);
			ivSend.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	// //////////////////////////////////////////////////////////////////////////
	// Command implements
	// //////////////////////////////////////////////////////////////////////////
	@Override
	public void onAvatarClick(int role) {
		// Left-side rows belong to the peer and need mRemoteUser; any other role opens the current
		// user's own profile.
		if (role == MessageAdapter.DIR_LEFT) {
			if (mRemoteUser != null) {
				apMessage.stopVoicePlay();
				Shou65Global.startUserProfile(this, mRemoteUser.id);
			}
		} else {
			apMessage.stopVoicePlay();
			Shou65Global.startUserProfile(this, Shou65Application.getCurrentUser().id);
		}
	}

	@Override
	public void onUserClick(String id) {
		Shou65Global.startUserProfile(this, id);
	}

	@Override
	public void onPostClick(String id) {
		Shou65Global.startBarPost(this, id, "");
	}

	@Override
	public void onBookClick(String id, int type) {
		Intent intent = new Intent(this, PersonBookActivity.class);
		// The type reaches PersonBookActivity as the send extra; the id argument is not passed on.
		intent.putExtra("send", type);
		startActivity(intent);
		overridePendingTransition(R.anim.transitions_toleft_in, R.anim.transitions_toleft_out);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {
		case R.id.tv_voice:
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:

				// Recording needs mounted external storage; returning false here drops the rest of
				// the gesture, so no MOVE or UP follows.
				if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					Toast.makeText(this, "发送语音需要sdcard支持！", Toast.LENGTH_SHORT).show();
					return false;
				}

				try {
					v.setPressed(true);
					// From here on, every exit path must release this wake lock and hide the hint,
					// as the catch block below and the UP and default cases do.
					mWakeLock.acquire();
					apMessage.stopVoicePlay();

					rlVoiceHint.setVisibility(View.VISIBLE);
					tvVoiceHint.setText("手指上滑，取消发送");
					tvVoiceHint.setBackgroundColor(Color.TRANSPARENT);
					mVoiceRecorder.startRecording(null, mRemoteHxUser, getApplicationContext());
				} catch (Exception e) {
					e.printStackTrace();
					v.setPressed(false);
					if (mWakeLock.isHeld())
						mWakeLock.release();
					if (mVoiceRecorder != null)
						mVoiceRecorder.discardRecording();
					rlVoiceHint.setVisibility(View.INVISIBLE);
					Toast.makeText(this, "录制语音失败", Toast.LENGTH_SHORT).show();
					return false;
				}
				// Returning true claims the gesture so the later MOVE and UP events reach this
				// listener.
				return true;
			case MotionEvent.ACTION_MOVE:
				// Event coordinates are relative to the voice button, so a negative y means the
				// finger has slid above its top edge, which marks the recording for cancelling.
				if (event.getY() < 0) {
					tvVoiceHint.setText("松开手指，取消发送");
					tvVoiceHint.setBackgroundColor(0x90FF6165);
				} else {
					tvVoiceHint.setText("手指上滑，取消发送");
					tvVoiceHint.setBackgroundColor(Color.TRANSPARENT);
				}
				return true;
			case MotionEvent.ACTION_UP:
				v.setPressed(false);
				rlVoiceHint.setVisibility(View.INVISIBLE);
				if (mWakeLock.isHeld())
					mWakeLock.release();
				// The same y < 0 test as in ACTION_MOVE: lifting above the button throws the
				// recording away, and lifting on or below it sends it.
				if (event.getY() < 0) {
					// discard the recorded audio.
					mVoiceRecorder.discardRecording();

				} else {
					// stop recording and send voice file
					try {
						// A positive length is sent as a voice message; -1011 gets its own toast
						// text, and zero or any other negative value gets the third toast.
						int length = mVoiceRecorder.stopRecoding();
						if (length > 0) {
							doSendVoice(mVoiceRecorder.getVoiceFilePath(),
									Integer.toString(length));
						} else if (length == -1011) {
							Toast.makeText(getApplicationContext(), "无录音权限", Toast.LENGTH_SHORT)
									.show();
						} else {
							Toast.makeText(getApplicationContext(), "录音时间太短",
									Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(this, "发送失败，请检测服务器是否连接", Toast.LENGTH_SHORT).show();
					}
				}
				return true;
			// Any other action, such as ACTION_CANCEL, ends the gesture like a cancel: the
			// recording is discarded and the wake lock released.
			default:
				v.setPressed(false);
				rlVoiceHint.setVisibility(View.INVISIBLE);
				if (mWakeLock.isHeld())
					mWakeLock.release();
				if (mVoiceRecorder != null)
					mVoiceRecorder.discardRecording();
				return false;
			}
		}
		return false;
	}

	private Handler mVoiceHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// msg.what comes from the recorder and is used directly as the index into
			// mVolumeImages.
			ivVoiceVolume.setImageDrawable(mVolumeImages[msg.what]);
		}
	};
}
