/*
 * Receives results posted to the personal trade screen and applies them to its three book lists
 * (trade, send, wait) and their refresh frames. Each message carries a what code that picks the
 * branch, a ret status where 0 takes the success path, and an object holding the finished image
 * task or API call. List results append pages to an adapter only after a page-counter check.
 * Accept, refuse and ignore results drop the matching entry from the wait list. Avatar results
 * repaint rows whose avatar tag matches the downloaded URL.
 */
package com.garvibex.droid.activity.person.book;

import android.graphics.Bitmap;
import android.widget.ListView;
import android.widget.Toast;

import com.garvibex.droid.R;
import com.garvibex.droid.activity.BaseHandler;
import com.garvibex.droid.api.ApiError.Code;
import com.garvibex.droid.api.person.ApiPersonBookAccept;
import com.garvibex.droid.api.person.ApiPersonBookComment;
import com.garvibex.droid.api.person.ApiPersonBookIgnore;
import com.garvibex.droid.api.person.ApiPersonBookRefuse;
import com.garvibex.droid.api.person.ApiPersonBookSendList;
import com.garvibex.droid.api.person.ApiPersonBookTradeList;
import com.garvibex.droid.api.person.ApiPersonBookWaitList;
import com.garvibex.droid.application.Shou65Code;
import com.garvibex.droid.model.BookModel;

import java.util.Collections;

import org.ym.android.async.image.ImageAsyncTask;
import org.ym.android.component.ImageFactory;

/**
 * 个人中心-我的交易处理
 *
 */
public class PersonBookHandler extends BaseHandler<PersonBookActivity>{

	protected PersonBookHandler(PersonBookActivity activity) {
		super(activity);
	}

	@Override
	protected void handle(PersonBookActivity activity, int what, int ret,
			int arg, Object object) {
		switch (what) {
		case Shou65Code.IMAGE_AVATAR:
			ImageAsyncTask imageAsyncTask = (ImageAsyncTask)object;
			if(imageAsyncTask.bitmap != null) {
				// The rounded bitmap is built once and reused for every match. Only rows currently
				// attached to each ListView are scanned. A row gets the bitmap only when the URL
				// kept as its avatar view's tag equals the task's URL, so a recycled row now
				// showing another user is not overwritten.
				Bitmap bAvatar = ImageFactory.getRadiusImage(imageAsyncTask.bitmap, 0.5f, 0.5f);
				for(ListView lvView : new ListView[]{activity.lvTrade,activity.lvSend,activity.lvWait}){
					for(int ii = 0; ii < lvView.getChildCount(); ii++){
						BookAdapter.ViewBookHolder holder = (BookAdapter.ViewBookHolder) lvView.getChildAt(ii).getTag();
						if(imageAsyncTask.url.equals(holder.ivAvatar.getTag())){
							holder.ivAvatar.setImageBitmap(bAvatar);
						}
					}
				}
			}
			break;
			
		case Shou65Code.API_PERSON_BOOK_TRADE_LIST:
			ApiPersonBookTradeList apiPersonBookTradeList = (ApiPersonBookTradeList)object;
			// Both refresh indicators are stopped before ret is checked, so a failed or stale
			// response still ends the spinner.
			activity.frTrade.headerRefreshComplete();
			activity.frTrade.footerRefreshComplete();
			switch (ret) {
			case 0:
				// Only the page right after the last applied one is taken. With mPageTrade at 2,
				// page 3 is appended and a late or repeated page 2 is dropped. A page-1 result is
				// therefore applied only when the counter is 0; it then replaces the list and
				// re-enables loading more.
				if(apiPersonBookTradeList.page == activity.mPageTrade + 1) {
					activity.mPageTrade = apiPersonBookTradeList.page;
					if(apiPersonBookTradeList.page == 1) {
						activity.apTrade.getBooks().clear();
						activity.frTrade.getFooter().setNoMore(false);
					}
					Collections.addAll(activity.apTrade.getBooks(),apiPersonBookTradeList.books);
					activity.apTrade.notifyDataSetChanged();
					// Reaching totalPage, for example page 4 of 4, marks the footer as having
					// nothing more to load.
					if(apiPersonBookTradeList.page == apiPersonBookTradeList.totalPage) {
						activity.frTrade.getFooter().setNoMore(true);
					}
				}
				break;
			case Code.NO_MORE_BOOK_TRADE_DATA:
				// A no-more-data status only closes the footer; the list and the counter stay as
				// they were.
				activity.frTrade.getFooter().setNoMore(true);
				break;

			default:
				break;
			}
			break;
			
			
		case Shou65Code.API_PERSON_BOOK_SEND_LIST:
			ApiPersonBookSendList apiPersonBookSendList = (ApiPersonBookSendList)object;
			// Same paging rules as the trade list, applied to the send list with its own counter
			// mPageSend.
			activity.frSend.headerRefreshComplete();
			activity.frSend.footerRefreshComplete();
			switch (ret) {
			case 0:
				if(apiPersonBookSendList.page == activity.mPageSend + 1) {
					activity.mPageSend = apiPersonBookSendList.page;
					if(apiPersonBookSendList.page == 1) {
						activity.apSend.getBooks().clear();
						activity.frSend.getFooter().setNoMore(false);
					}
					Collections.addAll(activity.apSend.getBooks(),apiPersonBookSendList.books);
					activity.apSend.notifyDataSetChanged();
					if(apiPersonBookSendList.page == apiPersonBookSendList.totalPage) {
						activity.frSend.getFooter().setNoMore(true);
					}
				}
				break;
			case Code.NO_MORE_BOOK_SEND_DATA:
				activity.frSend.getFooter().setNoMore(true);
				break;

			default:
				break;
			}
			break;
			
		case Shou65Code.API_PERSON_BOOK_WAIT_LIST:
			ApiPersonBookWaitList apiPersonBookWaitList = (ApiPersonBookWaitList)object;
			// Same paging rules again, for the wait list and mPageWait.
			activity.frWait.headerRefreshComplete();
			activity.frWait.footerRefreshComplete();
			switch (ret) {
			case 0:
				if(apiPersonBookWaitList.page == activity.mPageWait + 1) {
					activity.mPageWait = apiPersonBookWaitList.page;
					if(apiPersonBookWaitList.page == 1) {
						activity.apWait.getBooks().clear();
						activity.frWait.getFooter().setNoMore(false);
					}
					Collections.addAll(activity.apWait.getBooks(),apiPersonBookWaitList.books);
					activity.apWait.notifyDataSetChanged();
					if(apiPersonBookWaitList.page == apiPersonBookWaitList.totalPage) {
						activity.frWait.getFooter().setNoMore(true);
					}
				}
				break;
			case Code.NO_MORE_BOOK_WAIT_DATA:
				activity.frWait.getFooter().setNoMore(true);
				break;

			default:
				break;
			}
			break;
		
		case Shou65Code.API_PERSON_BOOK_ACCEPT:
			ApiPersonBookAccept apiPersonBookAccept = (ApiPersonBookAccept)object;
			// The progress dialog is dismissed on every outcome before the status is checked.
			activity.hideProgressDialog();
			switch (ret) {
			case 0:
				Toast.makeText(activity, R.string.person_book_accept_success, Toast.LENGTH_SHORT).show();
				// Removes the first wait-list entry whose id equals the request's trade id. The
				// loop breaks right after the removal, so it never steps on through the changed
				// list. When nothing matches, the list is left untouched.
				for(BookModel model:activity.apWait.getBooks()) {
					if(model.id.equals(apiPersonBookAccept.tradeId)) {
						activity.apWait.getBooks().remove(model);
						activity.apWait.notifyDataSetChanged();
						break;
					}
				}
				break;

			default:
				Toast.makeText(activity, R.string.person_book_accept_fail, Toast.LENGTH_SHORT).show();
				break;
			}
			break;
			
		case Shou65Code.API_PERSON_BOOK_REFUSE:
			// Handled like accept, with the refuse messages.
			ApiPersonBookRefuse apiPersonBookRefuse = (ApiPersonBookRefuse)object;
			activity.hideProgressDialog();
			switch (ret) {
			case 0:
				Toast.makeText(activity, R.string.person_book_refuse_success, Toast.LENGTH_SHORT).show();
				for(BookModel model:activity.apWait.getBooks()) {
					if(model.id.equals(apiPersonBookRefuse.tradeId)) {
						activity.apWait.getBooks().remove(model);
						activity.apWait.notifyDataSetChanged();
						break;
					}
				}
				break;
				
			default:
				Toast.makeText(activity, R.string.person_book_refuse_fail, Toast.LENGTH_SHORT).show();
				break;
			}
			break;
			
		case Shou65Code.API_PERSON_BOOK_IGNORE:
			// Handled like accept, with the ignore messages.
			ApiPersonBookIgnore apiPersonBookIgnore = (ApiPersonBookIgnore)object;
			activity.hideProgressDialog();
			switch (ret) {
			case 0:
				Toast.makeText(activity, R.string.person_book_ignore_success, Toast.LENGTH_SHORT).show();
				for(BookModel model:activity.apWait.getBooks()) {
					if(model.id.equals(apiPersonBookIgnore.tradeId)) {
						activity.apWait.getBooks().remove(model);
						activity.apWait.notifyDataSetChanged();
						break;
					}
				}
				break;
				
			default:
				Toast.makeText(activity, R.string.person_book_ignore_fail, Toast.LENGTH_SHORT).show();
				break;
			}
			break;
		case Shou65Code.API_PERSON_BOOK_COMMENT:
			activity.hideProgressDialog();
			
			ApiPersonBookComment apiPersonBookComment = (ApiPersonBookComment)object;
			switch (ret) {
			case 0:
				// On success the text shown comes from the server's reply, not from a resource
				// string.
				Toast.makeText(activity, apiPersonBookComment.message, Toast.LENGTH_SHORT).show();
				break;

			default:
				Toast.makeText(activity, "提交评价失败", Toast.LENGTH_SHORT).show();
				break;
			}
			break;
		default:
			break;
		}
	}

}
