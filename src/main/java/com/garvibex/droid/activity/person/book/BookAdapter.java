/*
 * Booking list adapter shared by three screens, chosen by mType: TYPE_TRADE, TYPE_SEND or
 * TYPE_WAIT. Each row shows the other party's avatar and the booking details. The type decides
 * whether the state text, the accept/refuse/ignore buttons and the comment button are visible.
 * Clicks on the user area and on every button go to one listener from the caller, which tells rows
 * apart by the tag on each view. Avatars come from the shared ImageLoader, using the caller's
 * Handler.
 */
package com.garvibex.droid.activity.person.book;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvibex.droid.R;
import com.garvibex.droid.application.Shou65Application;
import com.garvibex.droid.application.Shou65Density;
import com.garvibex.droid.image.ImageLoader;
import com.garvibex.droid.model.BookModel;

import java.util.ArrayList;
import java.util.List;

import org.ym.android.component.ImageFactory;

/**
 * 预约列表（交易中、我发出的、待确认）
 */
public class BookAdapter extends BaseAdapter {

	public final static int TYPE_TRADE = 0;

	public final static int TYPE_SEND = 1;

	public final static int TYPE_WAIT = 2;

	private final Context mContext;

	private final LayoutInflater mInflater;

	private final ImageLoader mImageLoader = Shou65Application.getImageLoader();

	private final Handler mHandler;

	private final View.OnClickListener mOnClickListener;

	private final int mType;

	/**
	 * Exposed as this same list through getBooks, for the caller to fill.
	 */
	private final List<BookModel> mBooks = new ArrayList<BookModel>();

	public BookAdapter(Context context, Handler handler, View.OnClickListener listener, int type) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mHandler = handler;
		mOnClickListener = listener;
		mType = type;
	}

	public List<BookModel> getBooks() {
		return mBooks;
	}

	@Override
	public int getCount() {
		return mBooks.size();
	}

	@Override
	public Object getItem(int position) {
		return mBooks.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewBookHolder holder;
		if (convertView == null) {
			holder = new ViewBookHolder();
			convertView = mInflater.inflate(R.layout.list_item_book, null);
			holder.rlUser = convertView.findViewById(R.id.rl_user);
			holder.ivAvatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
			holder.tvNickname = (TextView) convertView.findViewById(R.id.tv_nickname);
			holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tvBookTime = (TextView) convertView.findViewById(R.id.tv_book_time);
			holder.tvPrice = (TextView) convertView.findViewById(R.id.tv_price);
			holder.tvContent = (TextView) convertView.findViewById(R.id.tv_content);
			holder.tvState = (TextView) convertView.findViewById(R.id.tv_state);
			holder.llCommand = convertView.findViewById(R.id.ll_command);
			holder.rbAccept = convertView.findViewById(R.id.rb_accept);
			holder.tvRefuse = convertView.findViewById(R.id.tv_refuse);
			holder.tvIgnore = convertView.findViewById(R.id.tv_ignore);
			holder.rbComment = convertView.findViewById(R.id.rb_comment);
			// Listeners are attached once per inflated row; later binds only change the tags.
			for (View view : new View[] { holder.rlUser, holder.rbAccept, holder.tvRefuse, holder.tvIgnore,
					holder.rbComment }) {
				view.setOnClickListener(mOnClickListener);
			}
			convertView.setTag(holder);
		} else {
			holder = (ViewBookHolder) convertView.getTag();
		}
		BookModel book = mBooks.get(position);
		// 对方头像，点击进入主页
		holder.rlUser.setTag(book.user.id);
		// The url is built for a 40dp size and kept as the view's tag, recording which avatar this
		// possibly recycled row now expects.
		String uAvatar = ImageLoader.makeAvatar(Shou65Density.dp2px(40.0f), book.user.avatar);
		holder.ivAvatar.setTag(uAvatar);
		// A null result shows the default avatar. A bitmap is passed through getRadiusImage with
		// 0.5f, 0.5f before display.
		Bitmap bAvatar = mImageLoader.getAvatar(uAvatar, mHandler);
		if (bAvatar != null) {
			bAvatar = ImageFactory.getRadiusImage(bAvatar, 0.5f, 0.5f);
			holder.ivAvatar.setImageBitmap(bAvatar);
		} else {
			holder.ivAvatar.setImageResource(R.drawable.avatar_default);
		}
		holder.tvNickname.setText(book.user.nickname);
		holder.tvTime.setText(mContext.getString(R.string.person_book_time, book.time));
		holder.tvBookTime.setText(mContext.getString(R.string.person_book_time_template, book.startTime, book.endTime));
		holder.tvPrice.setText(mContext.getString(R.string.person_book_price, book.price));
		holder.tvContent.setText(book.content);
		// 我发出的：状态 "0" 为等待确认，其他显示对方的回复
		holder.tvState.setVisibility(mType == TYPE_SEND ? View.VISIBLE : View.GONE);
		// The text is set for every type but is only visible with TYPE_SEND.
		holder.tvState.setText("0".equals(book.state) ? mContext.getString(R.string.person_book_state_wait) : book.message);
		// 待确认：接受、拒绝、忽略
		holder.llCommand.setVisibility(mType == TYPE_WAIT ? View.VISIBLE : View.GONE);
		// 交易中：评价
		holder.rbComment.setVisibility(mType == TYPE_TRADE && book.show ? View.VISIBLE : View.GONE);
		// Tags are reset on every bind, because a recycled row would otherwise still point at the
		// booking it showed before.
		holder.rbAccept.setTag(book);
		holder.tvRefuse.setTag(book);
		holder.tvIgnore.setTag(book);
		holder.rbComment.setTag(book);
		return convertView;
	}

	/**
	 * Kept in the row's tag, so findViewById runs only when a row is first inflated.
	 */
	public static class ViewBookHolder {

		View rlUser; // 对方
		ImageView ivAvatar; // 头像
		TextView tvNickname; // 昵称
		TextView tvTime; // 预约时间
		TextView tvBookTime; // 入住日期
		TextView tvPrice; // 总价
		TextView tvContent; // 预约内容
		TextView tvState; // 状态
		View llCommand; // 接受、拒绝、忽略
		View rbAccept;
		View tvRefuse;
		View tvIgnore;
		View rbComment; // 评价

	}

}
