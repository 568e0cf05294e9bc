/*
 * Shows one user's comments as a paged list with load-more at the footer. onCreate requests page
 * 1. Each footer pull requests mCommentPage + 1 until the footer is flagged as having no more
 * pages. UserCommentHandler processes the replies, updating mCommentPage, the adapter, the count
 * text and the footer. The close icon and the back key both leave through backUp.
 */
package com.garvibex.droid.activity.user.comment;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.garvibex.droid.R;
import com.garvibex.droid.activity.BaseActivity;
import com.garvibex.droid.api.user.ApiUserCommentList;
import com.garvibex.droid.widget.RefreshLayout;

import org.ym.android.widget.freerefresh.FreeRefreshListView;
import org.ym.android.widget.freerefresh.FreeRefreshView;

public class UserCommentActivity extends BaseActivity implements View.OnClickListener,
		FreeRefreshView.OnRefreshListener
{

	@Override
	protected void onInitData(Intent intent)
	{
		mUserId = getIntent().getStringExtra("user_id");
		
		apComment = new CommentAdapter(this,handler,this);
	}

	@Override
	protected void onRestoreState(Bundle savedInstanceState)
	{
	}

	@Override
	protected void onInitView()
	{
		findViewById(R.id.iv_close).setOnClickListener(this);
		
		tvCountComment = (TextView)findViewById(R.id.tv_count_comment);
		
		frComment = (FreeRefreshListView)findViewById(R.id.fr_comment);
		frComment.setFooterRefreshEnable(true);
		frComment.setOnRefreshListener(this);
		
		// Inflated without a parent and set up before being installed; the no-more flag on this
		// footer decides whether onRefresh sends a new request.
		rlFooter = (RefreshLayout)LayoutInflater.from(this).inflate(R.layout.layout_refresh_footer,null);
		rlFooter.setupForBasicMore();
		frComment.setupFooter(rlFooter);

		lvComment = frComment.getContentView();
		lvComment.setAdapter(apComment);
	}

	@Override
	protected void onCreate()
	{
		// mCommentPage stays 0 until the handler records a successfully loaded page.
		ApiUserCommentList.api(mUserId,1,handler);
	}

	@Override
	protected void onSaveState(Bundle outState)
	{
	}

	@Override
	protected void onForeground()
	{
	}

	@Override
	protected void onBackground()
	{
	}

	@Override
	protected void onReceiveBroadcast(int action,Intent intent)
	{
	}

	@Override
	public boolean onKeyDown(int keyCode,KeyEvent event)
	{
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			backUp();
			// The back key is handled here instead of by the default path, so the activity closes
			// with the zoom and slide transition.
			return false;
		}
		else
			return super.onKeyDown(keyCode,event);
	}

	void backUp()
	{
		finish();
		overridePendingTransition(R.anim.transitions_zoom_in,R.anim.transitions_tobottom_out);
	}

	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
			case R.id.iv_close:
				backUp();
				break;
		}
	}

	@Override
	public void onRefresh(FreeRefreshView refreshView,int refreshType)
	{
		switch(refreshType)
		{
			// Only footer refreshes (type 1) are handled; other types are ignored.
			case 1: // footer
				// A page of 0 means no page has loaded yet, and requesting page 0 + 1 would repeat
				// the initial request, so the footer is just reset.
				if(rlFooter.isNoMore() || mCommentPage == 0)
				{
					refreshView.footerRefreshComplete();
				}
				else
				{
					ApiUserCommentList.api(mUserId,mCommentPage + 1,handler);
				}
				break;
		}
	}

	final UserCommentHandler handler = new UserCommentHandler(this);

	TextView tvCountComment;
	
	FreeRefreshListView frComment;

	ListView lvComment;

	CommentAdapter apComment;

	RefreshLayout rlFooter;
	/**
	 * Last page loaded successfully, set by UserCommentHandler; 0 until the first success.
	 */
	int mCommentPage;
	String mUserId ;
	public UserCommentActivity()
	{
		super(R.layout.activity_user_comment);
	}

}
