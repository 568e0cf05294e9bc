/*
 * Shows a paged list of comments loaded by ApiPersonCommentList in a pull-to-refresh list.
 * onInitData builds the adapter before onInitView attaches it to the list, and one handler serves
 * both the adapter and the API calls; onCreate requests page 1. Pulling the header reloads page 1,
 * pulling the footer asks for the page after mPage, and tapping a row opens that comment's user
 * profile.
 */
package com.garvibex.droid.activity.person.comment;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.garvibex.droid.R;
import com.garvibex.droid.activity.BaseActivity;
import com.garvibex.droid.api.person.ApiPersonCommentList;
import com.garvibex.droid.application.Shou65Global;

import org.ym.android.widget.freerefresh.FreeRefreshListView;
import org.ym.android.widget.freerefresh.FreeRefreshView;

/**
 * 个人中心-我的评价
 * 
 * @category Activity
 */
public class PersonCommentActivity extends BaseActivity implements View.OnClickListener, FreeRefreshView.OnRefreshListener, AdapterView.OnItemClickListener{
	
	final PersonCommentHandler	handler = new PersonCommentHandler(this);
	
	CommentAdapter apComment;
	
	FreeRefreshListView frComment ;
	
	ListView lvComment ;
	
	/**
	 * Page counter for footer loading: a header refresh resets it to 0, and the footer requests
	 * mPage+1 (e.g. 2 requests page 3) only while it is above 0.
	 */
	int mPage;
	
	
	public PersonCommentActivity() {
		super(R.layout.activity_person_comment);
	}
	
	
	@Override
	protected void onInitData(Intent intent) {
		
		apComment = new CommentAdapter(handler);
		
	}

	@Override
	protected void onInitView() {
		
		findViewById(R.id.ll_back).setOnClickListener(this);
		
		frComment = (FreeRefreshListView) findViewById(R.id.fr_comment);
		frComment.setupHeader(R.layout.layout_refresh_header);
		frComment.getHeader().setupForBasicRefresh();
		frComment.setupFooter(R.layout.layout_refresh_footer);
		frComment.getFooter().setupForBasicMore();
		frComment.setHeaderRefreshEnable(true);
		frComment.setFooterRefreshEnable(true);
		frComment.setOnRefreshListener(this);
		lvComment = frComment.getContentView();
		lvComment.setOnItemClickListener(this);
		lvComment.setAdapter(apComment);
	}

	@Override
	protected void onRestoreState(Bundle savedInstanceState) {
	}

	@Override
	protected void onCreate() {
		
		ApiPersonCommentList.api(1,handler);
	}
	
	@Override
	protected void onSaveState(Bundle outState) {

	}

	@Override
	protected void onForeground() {

	}

	@Override
	protected void onBackground() {

	}
	
	@Override
	protected void onReceiveBroadcast(int action, Intent intent) {

	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// The back key is routed through backUp so leaving uses the slide-right animation, and
		// super is skipped for it; every other key goes to the default handling.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			this.backUp();
		}else{
			return super.onKeyDown(keyCode, event);
		}
		return false;
	}
	
	void backUp(){
		
		this.finish();
		
		this.overridePendingTransition(R.anim.transitions_toright_in, R.anim.transitions_toright_out);
	}

	@Override
	public void onClick(View v) {
		
		switch(v.getId()){
			case R.id.ll_back:
				this.backUp();
				break;
		}
	}

	@Override
	public void onRefresh(FreeRefreshView view, int state) {
		
		// State 0 is the header pull; any other state is treated as a footer pull.
		if(state==0){//下拉刷新
			mPage = 0;
			ApiPersonCommentList.api(1,handler);
		}else{//上拉刷新
			// With no more pages, or mPage still 0, nothing is requested, so the footer is
			// completed at once to stop its loading indicator.
			if(!view.getFooter().isNoMore() && mPage>0){
				ApiPersonCommentList.api(mPage+1,handler);
			}else{
				view.footerRefreshComplete();
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		// The row's tag must be a CommentAdapter.ViewCommentHolder, or this cast throws.
		CommentAdapter.ViewCommentHolder holder = (CommentAdapter.ViewCommentHolder) view.getTag();
		//跳转到他人主页
		
		Shou65Global.startUserProfile(this, holder.comment.user.id);
	}
	
}
