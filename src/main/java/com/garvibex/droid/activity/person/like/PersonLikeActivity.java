/*
 * Shows a paged, pull-to-refresh list of likes and opens a user's profile when a row is tapped.
 * The header pull resets paging and reloads page 1; the footer pull asks for the page after
 * mLikePage. One handler is shared by the adapter and every ApiPersonLikeList call, so results and
 * row events pass through it. Back, by key or button, goes through backUp.
 */
package com.garvibex.droid.activity.person.like;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.garvibex.droid.R;
import com.garvibex.droid.activity.BaseActivity;
import com.garvibex.droid.api.person.ApiPersonLikeList;
import com.garvibex.droid.application.Shou65Global;

import org.ym.android.widget.freerefresh.FreeRefreshListView;
import org.ym.android.widget.freerefresh.FreeRefreshView;

public class PersonLikeActivity extends BaseActivity implements View.OnClickListener,
		FreeRefreshView.OnRefreshListener, AdapterView.OnItemClickListener
{
	/**
	 * Created with the activity so onInitData can hand it to the adapter before onInitView binds
	 * that adapter to the list.
	 */
	final PersonLikeHandler handler = new PersonLikeHandler(this);
	
	FreeRefreshListView frLike;
	ListView lvLike;
	LikeAdapter apLike;
	
	/**
	 * Last page counter; the header pull resets it to 0, and while it is 0 or less footer pulls
	 * request nothing.
	 */
	int mLikePage;
	
	public PersonLikeActivity()
	{
		super(R.layout.activity_person_like);
	}
	
	@Override
	protected void onInitData(Intent intent)
	{
		apLike = new LikeAdapter(handler);
	}
	
	@Override
	protected void onInitView()
	{
		findViewById(R.id.ll_back).setOnClickListener(this);
		
		frLike = (FreeRefreshListView) findViewById(R.id.fr_like);
		
		frLike.setupHeader(R.layout.layout_refresh_header);
		frLike.getHeader().setupForBasicRefresh();
		
		frLike.setupFooter(R.layout.layout_refresh_footer);
		frLike.getFooter().setupForBasicMore();
		
		frLike.setHeaderRefreshEnable(true);
		frLike.setFooterRefreshEnable(true);
		
		frLike.setOnRefreshListener(this);
		
		lvLike = frLike.getContentView();
		lvLike.setOnItemClickListener(this);
		lvLike.setAdapter(apLike);
	}
	
	@Override
	protected void onRestoreState(Bundle savedInstanceState)
	{
	}
	
	@Override
	protected void onCreate()
	{
		// Initial load always asks for page 1, the same request a header pull makes.
		ApiPersonLikeList.api(1, handler);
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
	protected void onReceiveBroadcast(int action, Intent intent)
	{
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean result = false;
		// The back key runs backUp so the right-slide transition plays instead of the default
		// exit.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			backUp();
		} else
		{
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	
	void backUp()
	{
		finish();
		// Must follow finish() to set the animation for this activity's exit.
		overridePendingTransition(R.anim.transitions_toright_in, R.anim.transitions_toright_out);
	}
	
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.ll_back :
				backUp();
				
				break;
		}
	}
	
	@Override
	public void onRefresh(FreeRefreshView refreshView, int state)
	{
		// 0 is a pull on the header, anything else a pull on the footer
		if (state == 0)
		{
			this.mLikePage = 0;
			ApiPersonLikeList.api(1, handler);
		} else
		{
			// With mLikePage 2 and more pages left, the request is for page 3; with mLikePage 0
			// the footer is completed at once.
			if (refreshView.getFooter().isNoMore() || mLikePage <= 0)
			{
				refreshView.footerRefreshComplete();
			} else
			{
				ApiPersonLikeList.api(this.mLikePage + 1, handler);
			}
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// Expects each row's tag to be a ViewLikeHolder whose like supplies the userId.
		LikeAdapter.ViewLikeHolder holder = (LikeAdapter.ViewLikeHolder) view.getTag();
		
		Shou65Global.startUserProfile(this, holder.like.userId);
	}
	
}
