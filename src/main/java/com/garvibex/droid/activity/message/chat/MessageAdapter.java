/*
 * Feeds the messages of one chat conversation to a list, reading the count and items live from the
 * conversation object. Rows are inflated by direction and by whether the message is voice.
 * getItemViewType gives each type and direction its own number so recycled rows come back with a
 * matching layout. Binding a row acks received text and location messages as read, renders text
 * through the emotion converter and shows voice length and playback state. It also sends outgoing
 * messages whose status is not SUCCESS, FAIL or INPROGRESS, and shows a timestamp when a message
 * is not close in time to the one before. One VoicePlay tracks the playing message and its row,
 * and avatar and row clicks are passed out through Command.
 */
package com.garvibex.droid.activity.message.chat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.text.Spannable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.chat.VoiceMessageBody;
import com.easemob.util.DateUtils;
import com.garvibex.droid.R;
import com.garvibex.droid.activity.person.book.BookAdapter;
import com.garvibex.droid.hx.HxEmotionUtils;

import java.io.File;
import java.util.Date;

/**
 * 显示具体消息的adapter
 *
 */
public class MessageAdapter extends BaseAdapter implements View.OnClickListener {
	
    /**
     * Returned by getItemViewType for any message type not listed in its switch.
     */
    private static final int TYPE_UNKNOWN = -1;
    
    /**
     * text message
     */
    private static final int TYPE_RECV_TXT = 0;
    private static final int TYPE_SENT_TXT = 1;
    /**
     * image message
     */
    private static final int TYPE_SENT_IMAGE = 2;
    private static final int TYPE_RECV_IMAGE = 3;
    /**
     * location message
     */
    private static final int TYPE_SENT_LOCATION = 4;
    private static final int TYPE_RECV_LOCATION = 5;
    /**
     * voice message
     */
    private static final int TYPE_SENT_VOICE = 6;
    private static final int TYPE_RECV_VOICE = 7;
    /**
     * video message
     */
    private static final int TYPE_SENT_VIDEO = 8;
    private static final int TYPE_RECV_VIDEO = 9;
    /**
     * file message
     */
    private static final int TYPE_SENT_FILE = 10;
    private static final int TYPE_RECV_FILE = 11;
    
    /**
     * Text messages flagged with the is_voice_call attribute get these two types instead of the
     * text ones.
     */
    private static final int TYPE_SENT_VOICE_CALL = 12;
    private static final int TYPE_RECV_VOICE_CALL = 13;
    
    /**
     * Stored as the avatar's tag and passed to Command.onAvatarClick: DIR_LEFT for received
     * messages, DIR_RIGHT for sent ones.
     */
    static final int DIR_LEFT = 0;
    static final int DIR_RIGHT = 1;
    
    private EMConversation mConversation;
    
    private Context mContext;
    
    private LayoutInflater mInflater;
    
    /**
     * When null, getView falls back to the default avatar drawable.
     */
    private Bitmap mLocalUserAvatar;
    private Bitmap mRemoteUserAvatar;
    
    /**
     * The one current or last playback. voiceListener replaces it on each new tap and sets it to
     * null when the playing message is tapped again.
     */
    private VoicePlay mVoicePlay;
    
    private MessageChatActivity activity;
    
    /**
     * May be null, in which case avatar and row clicks do nothing.
     */
    private Command mCommand;

    public MessageAdapter(EMConversation conversation, MessageChatActivity activity, Command command) {
        this.activity = activity;
        mContext = activity;
        mInflater = LayoutInflater.from(activity);
        mConversation = conversation;
        mCommand = command;
    }
    
    public void stopVoicePlay() {
        // Only stops when something is playing, so calling it with nothing playing does nothing.
        if (mVoicePlay != null && mVoicePlay.isPlaying) {
            mVoicePlay.stop();
        }
    }
    
    @Override
    public int getCount() {
        // Reads the conversation on every call, so notifyDataSetChanged picks up messages added to
        // it since the last draw.
        return mConversation.getMsgCount();
    }
    
    public void setLocalUserAvatar(final Bitmap bitmap) {
        mLocalUserAvatar = bitmap;
    }

    public void setRemoteUserAvatar(final Bitmap bitmap) {
        mRemoteUserAvatar = bitmap;
    }

    @Override
    public EMMessage getItem(int position) {
        return mConversation.getMessage(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    
    /**
     * 获取item类型
     */
    @Override
    public int getItemViewType(int position) {
        // Each message type maps to a received or sent number; for example, a received VOICE
        // message gives 7 and a sent one gives 6.
        EMMessage message = mConversation.getMessage(position);
        int type;
        switch (message.getType()) {
            case TXT: { // 判断消息里面是不是语音电话的类型
            	if(message.getBooleanAttribute("is_voice_call", false)){
            		type = message.direct == EMMessage.Direct.RECEIVE ? TYPE_RECV_VOICE_CALL : TYPE_SENT_VOICE_CALL;
            	}else {
            		type = message.direct == EMMessage.Direct.RECEIVE ? TYPE_RECV_TXT : TYPE_SENT_TXT;
            	}
            	
                break;
            }
            case IMAGE: {
                type = message.direct == EMMessage.Direct.RECEIVE ? TYPE_RECV_IMAGE : TYPE_SENT_IMAGE;
                break;
            }
            case LOCATION: {
                type = message.direct == EMMessage.Direct.RECEIVE ? TYPE_RECV_LOCATION : TYPE_SENT_LOCATION;
                break;
            }
            case VOICE: {
                type = message.direct == EMMessage.Direct.RECEIVE ? TYPE_RECV_VOICE : TYPE_SENT_VOICE;
                break;
            }
            case VIDEO: {
                type = message.direct == EMMessage.Direct.RECEIVE ? TYPE_RECV_VIDEO : TYPE_SENT_VIDEO;
                break;
            }
            case FILE: {
                type = message.direct == EMMessage.Direct.RECEIVE ? TYPE_RECV_FILE : TYPE_SENT_FILE;
                break;
            }
            default: {
                type = TYPE_UNKNOWN;
            }
        }
        return type;
    }

    @Override
    public int getViewTypeCount() {
        // Covers type numbers 0 through 13.
        return 14;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        EMMessage message = getItem(position);
        EMMessage.ChatType chatType = message.getChatType();
        ViewHolder holder;
        // A new row takes its layout from direction, then voice or not. A reused view arrives only
        // for the same getItemViewType, so the holder cached in its tag matches the layout.
        if(convertView == null) {
            holder = new ViewHolder();
            if(message.direct == EMMessage.Direct.RECEIVE) {
                switch (message.getType()) {
                    case VOICE: {
                        convertView = this.mInflater.inflate(R.layout.row_received_voice, null);
                        holder.tvMessage = (TextView) convertView.findViewById(R.id.tv_message);
                        holder.ivVoiceStand = (ImageView) convertView.findViewById(R.id.iv_voice_stand);
                        holder.ivVoiceAnim = (ImageView) convertView.findViewById(R.id.iv_voice_anim);
                        // The voice animation is started once at inflation; after that, only the
                        // view's visibility decides whether it shows.
                        AnimationDrawable avd = (AnimationDrawable) holder.ivVoiceAnim.getDrawable();
                        avd.start();
                        holder.ivUnread = (ImageView) convertView.findViewById(R.id.iv_unread);
                        break;
                    }
                    default: {
                        convertView = this.mInflater.inflate(R.layout.row_received_message, null);
                        holder.tvMessage = (TextView) convertView.findViewById(R.id.tv_message);
                    }
                }
            } else {
                switch (message.getType()) {
                    case VOICE: {
                        convertView = this.mInflater.inflate(R.layout.row_sent_voice, null);
                        holder.tvMessage = (TextView) convertView.findViewById(R.id.tv_message);
                        holder.ivVoiceStand = (ImageView) convertView.findViewById(R.id.iv_voice_stand);
                        holder.ivVoiceAnim = (ImageView) convertView.findViewById(R.id.iv_voice_anim);
                        AnimationDrawable avd = (AnimationDrawable) holder.ivVoiceAnim.getDrawable();
                        avd.start();
                        holder.ivUnread = (ImageView) convertView.findViewById(R.id.iv_unread);
                        break;
                    }
                    default: {
                        convertView = this.mInflater.inflate(R.layout.row_sent_message, null);
                        holder.tvMessage = (TextView) convertView.findViewById(R.id.tv_message);
                    }
                }
            }
            // These views are looked up in every one of the four layouts.
            holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
            holder.rlMessage = (RelativeLayout) convertView.findViewById(R.id.rl_message);
            holder.ivAvatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
            convertView.setTag(holder);
            
            // The adapter itself handles these clicks and tells them apart by view id in onClick.
            holder.rlMessage.setOnClickListener(this);
            holder.ivAvatar.setOnClickListener(this);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        
        holder.message = message;
        // onClick reads the message from this tag; voice rows overwrite it with the holder a few
        // steps later.
        holder.rlMessage.setTag(message);
        if (message.direct == EMMessage.Direct.RECEIVE) {
            holder.ivAvatar.setTag(DIR_LEFT);
        } else {
            holder.ivAvatar.setTag(DIR_RIGHT);
        }
        
        if (message.direct == EMMessage.Direct.SEND) {
            // 自己发的消息不用回应已读
        } else {
            // 要收到消息是单聊 或者群聊，并且是需要回执的类型(txt和location)才回应
            EMMessage.Type type = message.getType();
            // Only received text or location messages that are not yet acked and not voice-call
            // flagged get an ack. isAcked is set only after the call returns, so an ack that
            // throws is tried again on the next bind.
            if ((type == EMMessage.Type.TXT || type == EMMessage.Type.LOCATION) && !message.isAcked
                    && !message.getBooleanAttribute("is_voice_call", false)) {
                try {
                    EMChatManager.getInstance().ackMessageRead(message.getFrom(), message.getMsgId());
                    message.isAcked = true;
                } catch (Exception e) {
                }
            }
        }
        
        switch (message.getType()) {
            case TXT: {
                if(!message.getBooleanAttribute("is_voice_call", false)) {
                    this.handleTextMessage(message, holder);
                }
                break;
            }
            case VOICE: {
                // voiceListener reads the holder, not the message, from this tag;
                // handleVoiceMessage also swaps the row's click listener to voiceListener.
                holder.rlMessage.setTag(holder);
                this.handleVoiceMessage(message, holder);
                break;
            } default: {
                break;
            }
        }
        
        if (message.direct == EMMessage.Direct.SEND) {
        }
        // 设置头像
        if (message.direct == EMMessage.Direct.RECEIVE) {
            // Received rows show the remote avatar and sent rows the local one; either falls back
            // to avatar_default while its bitmap is null.
            if (mRemoteUserAvatar != null) {
				holder.ivAvatar.setImageBitmap(mRemoteUserAvatar);
			} else {
				holder.ivAvatar.setImageResource(R.drawable.avatar_default);
			}
        } else {
            if (mLocalUserAvatar != null) {
				holder.ivAvatar.setImageBitmap(mLocalUserAvatar);
			} else {
				holder.ivAvatar.setImageResource(R.drawable.avatar_default);
			}
        }
        // The first row always shows its time. Each later row shows a time only when DateUtils
        // finds it not close enough to the previous message.
        if (position == 0) {
            holder.tvTime.setText(DateUtils.getTimestampString(new Date(message.getMsgTime())));
            holder.tvTime.setVisibility(View.VISIBLE);
        } else {
            // 两条消息时间离得如果稍长，显示时间
            if (DateUtils.isCloseEnough(message.getMsgTime(), mConversation.getMessage(position - 1).getMsgTime())) {
                holder.tvTime.setVisibility(View.GONE);
            } else {
                holder.tvTime.setText(DateUtils.getTimestampString(new Date(message.getMsgTime())));
                holder.tvTime.setVisibility(View.VISIBLE);
            }
        }
        
        return convertView;
    }
    
    private void handleTextMessage(EMMessage message, ViewHolder holder) {
        TextMessageBody txtBody = (TextMessageBody) message.getBody();
        // The raw text is turned into spans so emotion codes in it display as images.
        Spannable span = HxEmotionUtils.getEmotionText(mContext, txtBody.getMessage());
        holder.tvMessage.setText(span, TextView.BufferType.SPANNABLE);
        if (message.direct == EMMessage.Direct.SEND) {
            // A sent message whose status is none of the three listed is sent from here when its
            // row is bound.
            switch (message.status) {
                case SUCCESS: // 发送成功
                    break;
                case FAIL: // 发送失败
                    break;
                case INPROGRESS: // 发送中
                    break;
                default:
                    sendMessageInBackground(message, holder);
            }
        }
    }
    
    private void handleVoiceMessage(EMMessage message, ViewHolder holder) {
        VoiceMessageBody voiceBody = (VoiceMessageBody) message.getBody();
        // Shows the length followed by a double quote mark; a length of 5 becomes 5".
        holder.tvMessage.setText(voiceBody.getLength() + "\"");
        holder.rlMessage.setOnClickListener(voiceListener);
        // The animation shows only on the row whose message id matches the one playing, because a
        // recycled row may now hold a different message.
        if (mVoicePlay != null && mVoicePlay.isPlaying) {
            if (mVoicePlay.message.getMsgId().equals(message.getMsgId())) {
                holder.ivVoiceAnim.setVisibility(View.VISIBLE);
                holder.ivVoiceStand.setVisibility(View.INVISIBLE);
            } else {
                holder.ivVoiceAnim.setVisibility(View.INVISIBLE);
                holder.ivVoiceStand.setVisibility(View.VISIBLE);
            }
        } else {
            holder.ivVoiceAnim.setVisibility(View.INVISIBLE);
            holder.ivVoiceStand.setVisibility(View.VISIBLE);
        }
        if (message.direct == EMMessage.Direct.RECEIVE) {
            // Received voice messages show an unread dot until they are marked listened.
            if (message.isListened()) {
                holder.ivUnread.setVisibility(View.INVISIBLE);
            } else {
                holder.ivUnread.setVisibility(View.VISIBLE);
            }
        } else {
            switch (message.status) {
                case SUCCESS: // 发送成功
                    break;
                case FAIL: // 发送失败
                    break;
                case INPROGRESS: // 发送中
                    break;
                default:
                    sendMessageInBackground(message, holder);
            }
        }
    }
    
    /**
     * 为语音播放设置点击监听
     */
    private View.OnClickListener voiceListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag holds the ViewHolder, set in getView for voice rows.
            ViewHolder holder = (ViewHolder) v.getTag();
            if (mVoicePlay != null && mVoicePlay.isPlaying) {
                // Tapping the playing message stops it and clears mVoicePlay. Tapping a different
                // one stops the old playback and goes on to start the new one.
                if (mVoicePlay.message.getMsgId().equals(holder.message.getMsgId())) {
                    mVoicePlay.stop();
                    mVoicePlay = null;
                    return;
                } else {
                    mVoicePlay.stop();
                }
            }
            
            mVoicePlay = new VoicePlay();
            mVoicePlay.message = holder.message;
            mVoicePlay.holder = holder;
            mVoicePlay.voiceBody = (VoiceMessageBody) holder.message.getBody();
            // A sent voice plays from its local path. A received one plays only after its download
            // has succeeded and the file is present.
            if (mVoicePlay.message.direct == EMMessage.Direct.SEND) {
                mVoicePlay.play(mVoicePlay.voiceBody.getLocalUrl());
            } else {
                if (mVoicePlay.message.status == EMMessage.Status.SUCCESS) {// 语音下载成功
                    // 播放本地语音文件
                    File file = new File(mVoicePlay.voiceBody.getLocalUrl());
                    if (file.exists() && file.isFile()) {
                        mVoicePlay.play(mVoicePlay.voiceBody.getLocalUrl());
                    }
                } else if (mVoicePlay.message.status == EMMessage.Status.INPROGRESS) {
                    Toast.makeText(activity, "正在下载语音，稍后点击", Toast.LENGTH_SHORT).show();
                } else if (mVoicePlay.message.status == EMMessage.Status.FAIL) {
                    Toast.makeText(activity, "正在下载语音，稍后点击", Toast.LENGTH_SHORT).show();
                    final EMMessage message = mVoicePlay.message;
                    new AsyncTask<Void, Void, Void>() {
                        @Override
                        protected Void doInBackground(Void... params) {
                            EMChatManager.getInstance().asyncFetchMessage(message);
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Void result) {
                            super.onPostExecute(result);
                            notifyDataSetChanged();
                        }
                    }.execute();
                }
            }
        }
    };
    
    private class VoicePlay {
        
        EMMessage message;
        ViewHolder holder;
        VoiceMessageBody voiceBody;
        MediaPlayer mediaPlayer;
        boolean isPlaying = false;
        
        public void play(String filePath) {
            // With no file present it returns with isPlaying still false, so the row keeps its
            // idle icon.
            if (!(new File(filePath).exists())) {
                return;
            }
            AudioManager audioManager = (AudioManager)activity.getSystemService(Context.AUDIO_SERVICE);
            mediaPlayer = new MediaPlayer();
            // With the speaker option on, sound goes to the speakerphone on the ring stream;
            // otherwise it goes to the earpiece in in-call mode on the voice-call stream.
            if (EMChatManager.getInstance().getChatOptions().getUseSpeaker()) {
                audioManager.setMode(AudioManager.MODE_NORMAL);
                audioManager.setSpeakerphoneOn(true);
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);
            } else {
                audioManager.setSpeakerphoneOn(false);// 关闭扬声器
                audioManager.setMode(AudioManager.MODE_IN_CALL);
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
            }
            try {
                mediaPlayer.setDataSource(filePath);
                mediaPlayer.prepare();
                // When playback finishes, stop resets the audio mode and icons and redraws the
                // list.
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        VoicePlay.this.stop();
                    }
                });
                mediaPlayer.start();
                isPlaying = true;
                
                holder.ivVoiceAnim.setVisibility(View.VISIBLE);
                holder.ivVoiceStand.setVisibility(View.INVISIBLE);
                
                if (message.direct == EMMessage.Direct.RECEIVE) {
                    try {
                        // isAcked is set before the ack so the same message is not acked twice. It
                        // is reset if the ack throws, so a later play tries again.
                        if (!message.isAcked) {
                            message.isAcked = true;
                            // 告知对方已读这条消息
                            EMChatManager.getInstance().ackMessageRead(message.getFrom(), message.getMsgId());
                        }
                    } catch (Exception e) {
                        message.isAcked = false;
                    }
                    
                    if (!message.isListened()) { // 如果消息没有被播放过
                        holder.ivUnread.setVisibility(View.INVISIBLE);
                        EMChatManager.getInstance().setMessageListened(message);
                    }
                }
            } catch (Exception e) {
                // If any setup step throws, the player is released, normal audio mode is restored
                // and a toast is shown; isPlaying stays false.
                mediaPlayer.release();
                mediaPlayer = null;
                audioManager.setMode(AudioManager.MODE_NORMAL);
                Toast.makeText(activity, "语音播放失败", Toast.LENGTH_SHORT).show();
            }
        }
        
        public void stop() {
            // The player is released only if one exists, but the list is redrawn either way so
            // rows reflect the stopped state.
            if (mediaPlayer != null) {
                isPlaying = false;
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
                ((AudioManager) activity.getSystemService(Context.AUDIO_SERVICE)).setMode(AudioManager.MODE_NORMAL);
                holder.ivVoiceAnim.setVisibility(View.INVISIBLE);
                holder.ivVoiceStand.setVisibility(View.VISIBLE);
            }
            
            MessageAdapter.this.notifyDataSetChanged();
        }
    }
    
    /**
     * Implemented by the caller to act on clicks. direction is DIR_LEFT or DIR_RIGHT, and ids come
     * from the message's mapping_id attribute.
     */
    public interface Command {
        void onAvatarClick(int direction);
        void onPostClick(String postId);
        void onUserClick(String userId);
        void onBookClick(String bookId, int type);
    }
    
    
    public void sendMessageInBackground(final EMMessage message, final ViewHolder holder) {
            // The callbacks are empty, so a row shows the new send status only when the list next
            // binds it.
            EMChatManager.getInstance().sendMessage(message, new EMCallBack() {
                @Override
                public void onSuccess() {
                }
                
                @Override
                public void onError(int code, String error) {
                }

                @Override
                public void onProgress(int progress, String status) {
                }
            });
    }
    
    /**
     * The voice fields are filled only for voice rows and stay null in text rows.
     */
    public static class ViewHolder {
        EMMessage message;
        ImageView ivAvatar;
        TextView tvTime;
        RelativeLayout rlMessage;
        TextView tvMessage;
        ImageView ivVoiceStand;
        ImageView ivVoiceAnim;
        ImageView ivUnread;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_avatar: {
                if(mCommand != null) {
                    // The tag set in getView holds DIR_LEFT or DIR_RIGHT.
                    mCommand.onAvatarClick((Integer) v.getTag());
                }
                break;
            }
            case R.id.rl_message: {
                if (mCommand != null) {
                    EMMessage message = (EMMessage) v.getTag();
                    // The type attribute picks the target and mapping_id carries the id. A missing
                    // type gives "", which matches no branch, so the click does nothing.
                    String type = message.getStringAttribute("type", "");
                    if("thread".equals(type)) {
                        String postId = message.getStringAttribute("mapping_id", "");
                        mCommand.onPostClick(postId);
                    }
                    else if("user".equals(type)) {
                        String userId = message.getStringAttribute("mapping_id", "");
                        mCommand.onUserClick(userId);
                    }
                    else if("trade_send".equals(type)) {
                        String bookId = message.getStringAttribute("mapping_id", "");
                        // trade_send opens the book as TYPE_WAIT, and trade_accept below opens it
                        // as TYPE_TRADE.
                        mCommand.onBookClick(bookId, BookAdapter.TYPE_WAIT);
                    }
                    else if("trade_accept".equals(type)) {
                        String bookId = message.getStringAttribute("mapping_id", "");
                        mCommand.onBookClick(bookId, BookAdapter.TYPE_TRADE);
                    }
                }
                break;
            }
            default: {
                break;
            }
        }
    }
}
