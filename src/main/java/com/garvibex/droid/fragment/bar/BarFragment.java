/*
 * Shows the bar post list for a chosen area inside the home activity, with pull-down refresh and
 * pull-up paging, and a banner pager in the list header that switches page on a timer.
 * onCreateView builds the views, reads the saved area, starts the first page load and requests the
 * banners. Results come back through BarHandler, which reads and writes this fragment's
 * package-private fields directly. mPostPage holds the last page appended, so a pull-up asks for
 * mPostPage + 1. A pull-down or an area change resets it to 0 and clears the adapter.
 */
package com.garvibex.droid.fragment.bar;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garvibex.droid.R;
import com.garvibex.droid.activity.bar.post.BarPostActivity;
import com.garvibex.droid.activity.bar.search.BarSearchActivity;
import com.garvibex.droid.activity.bar.send.BarSendActivity;
import com.garvibex.droid.activity.home.HomeActivity;
import com.garvibex.droid.activity.location.selector.LocationSelectorActivity;
import com.garvibex.droid.api.bar.ApiBarBannerList;
import com.garvibex.droid.api.bar.ApiBarPostList;
import com.garvibex.droid.application.Shou65Application;
import com.garvibex.droid.application.Shou65Code;
import com.garvibex.droid.application.Shou65Global;
import com.garvibex.droid.data.BarData;
import com.garvibex.droid.image.ImageLoader;
import com.garvibex.droid.model.AreaModel;
import com.garvibex.droid.model.BarBannerModel;
import com.garvibex.droid.widget.RefreshLayout;
import com.umeng.analytics.MobclickAgent;

import org.ym.android.widget.freerefresh.FreeRefreshListView;
import org.ym.android.widget.freerefresh.FreeRefreshView;

public class BarFragment extends Fragment implements View.OnClickListener, FreeRefreshView.OnRefreshListener, 
AdapterView.OnItemClickListener, ViewPager.OnPageChangeListener {
	
	// 界面
	View view;
	
	/**
	 * Set in onAttach and used as the context for inflation and for starting other activities; the
	 * cast there needs the host to be a HomeActivity.
	 */
	HomeActivity activity;
	ImageLoader imageLoader;
	/**
	 * One handler serves the whole screen: it is passed to PostAdapter, to the image loader and to
	 * the API calls, so API results, image downloads and banner ticks all come back to this
	 * fragment through it.
	 */
	final BarHandler handler = new BarHandler(this);
	
	// 消息
	PostAdapter paPost;
	/**
	 * Number of the last page appended, 0 when the list is empty; the handler appends a page only
	 * when its number is exactly one more than this.
	 */
	int mPostPage;
	
	/**
	 * Area whose posts are listed; an id of 0 means all areas and shows the all-areas text.
	 */
	AreaModel mLocation;
	
	// 顶部
	LinearLayout llLocation;
	TextView tvLocation;
	Button rbPublish;
	
	// 刷新部件
	FreeRefreshListView frPost;
	RefreshLayout rlHeader;
	RefreshLayout rlFooter;
	ListView lvPost;
	
	// Banner
	ViewPager vpBanner;
	
	// 载入
	ImageView ivLoading;
	
	@Override
    public void onAttach(Activity act) {
    	activity = (HomeActivity) act;
        super.onAttach(act);
    }
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, 
    		Bundle savedInstanceState) {
		imageLoader = Shou65Application.getImageLoader();
		
		view	= inflater.inflate(R.layout.fragment_bar, container, false);
		
		mLocation	= BarData.readLocation(activity);
		
		// 获取
		llLocation	= (LinearLayout) view.findViewById(R.id.ll_location);
		tvLocation	= (TextView) view.findViewById(R.id.tv_location);
		
		// 监听
		llLocation.setOnClickListener(this);
		view.findViewById(R.id.tv_search).setOnClickListener(this);
		view.findViewById(R.id.iv_search).setOnClickListener(this);
		
		// 刷新部件
		frPost = (FreeRefreshListView) view.findViewById(R.id.fr_post);
		rlHeader = (RefreshLayout) LayoutInflater.from(activity).inflate(R.layout.layout_refresh_header, null);
		rlFooter = (RefreshLayout) LayoutInflater.from(activity).inflate(R.layout.layout_refresh_footer, null);
		// The footer's no-more flag, set by the handler, later decides whether a pull-up sends any
		// request.
		frPost.setupHeader(rlHeader);
		frPost.setupFooter(rlFooter);
		rlHeader.setupForBasicRefresh();
		rlFooter.setupForBasicMore();
		frPost.setHeaderRefreshEnable(true);
		frPost.setFooterRefreshEnable(true);
		frPost.setOnRefreshListener(this);
		
		lvPost = frPost.getContentView();
		lvPost.setOnItemClickListener(this);
		
		// The banner pager sits in a list header, so list positions are shifted by one;
		// onItemClick therefore finds the post through the row's holder tag, and clicks on the
		// header, whose tag is not a holder, are ignored.
		View headerView = LayoutInflater.from(activity).inflate(R.layout.list_item_bar_post_header, null);
		vpBanner = (ViewPager) headerView.findViewById(R.id.vp_banner);
		lvPost.addHeaderView(headerView);
		
		// 消息适配器
		paPost = new PostAdapter(activity, handler);
		lvPost.setAdapter(paPost);
		
		// 动画
		ivLoading = (ImageView) view.findViewById(R.id.iv_loading);
		// The loading image's drawable is cast to AnimationDrawable and keeps running; only its
		// visibility changes afterwards.
		AnimationDrawable anim = (AnimationDrawable) ivLoading.getDrawable();
		anim.start();
		
		// 读取城市后载入
		showLocation();
		
		// 获取 Banner
		ApiBarBannerList.api(handler);
		
		return view;
	}
	
	@Override
	public void onResume(){
		super.onResume();
		MobclickAgent.onPageStart("BarPage");
	}
	
	@Override
	public void onPause(){
		super.onPause();
		MobclickAgent.onPageEnd("BarPage");
	}
	
	/**
	 * Each call also reloads the list from page 1, so every area change costs a network request.
	 */
	void showLocation() {
		if (mLocation.id == 0) {
			tvLocation.setText(R.string.home_bar_location_all);
		} else {
			tvLocation.setText(mLocation.name);
		}
		doReloadPosts();
	}
	
	/**
	 * The area is saved even when the view does not exist yet; onCreateView then reads it back
	 * through BarData.readLocation and loads it there.
	 */
	public void setLocation(AreaModel location) {
		mLocation = location;
		BarData.writeLocation(Shou65Application.getContext(), mLocation);
		if (view != null) {
			showLocation();
		}
	}
	
	// 载入不同区域的消息
	void doReloadPosts() {
		// 关闭列表并显示 loading
		frPost.setVisibility(View.GONE);
		// The list stays hidden behind the loading animation until the handler receives a
		// post-list result for this area.
		ivLoading.setVisibility(View.VISIBLE);
		
		// 当前页
		mPostPage = 0;
		
		// Clearing the shared list and setting the page to 0 together mean the handler will only
		// accept page 1 next, since it checks page - 1 == mPostPage.
		paPost.getPosts().clear();
		paPost.notifyDataSetInvalidated();
		
		// 载入
		ApiBarPostList.api(mLocation.id, 1, 0, handler);
	}
	
	void startBarPost(String postId, String background) {
		Intent intent	= new Intent(activity, BarPostActivity.class);
		intent.putExtra("post_id", postId);
		intent.putExtra("background", background);
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.transitions_toleft_in, R.anim.transitions_toleft_out);
	}
	
	void startLocationSelector() {
		Intent intent	= new Intent(activity, LocationSelectorActivity.class);
		intent.putExtra("all_city", true);
		activity.startActivityForResult(intent, Shou65Code.REQUEST_LOCATION_BAR);
		activity.overridePendingTransition(R.anim.transitions_toleft_in, R.anim.transitions_toleft_out);
	}
	
	public void startBarSend(int type) {
		Intent intent	= new Intent(activity, BarSendActivity.class);
		intent.putExtra("type", type);
		activity.startActivityForResult(intent, Shou65Code.REQUEST_LOCATION_BAR);
		activity.overridePendingTransition(R.anim.transitions_toleft_in, R.anim.transitions_toleft_out);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.iv_search:
		case R.id.tv_search:{
			Intent intent = new Intent(activity, BarSearchActivity.class);
			activity.startActivity(intent);
			activity.overridePendingTransition(R.anim.transitions_toleft_in, R.anim.transitions_toleft_out);
			break;
		}
		case R.id.ll_location:
			startLocationSelector();
			break;
		// Every banner view built by BarHandler has this id and carries its BarBannerModel as its
		// tag; the type opens a post, a user profile or a web page, and any other type does
		// nothing.
		case R.id.s6_home_bar_banner:{
			BarBannerModel banner = (BarBannerModel) v.getTag();
			if ("bar".equals(banner.type)) {
				Shou65Global.startBarPost(activity, banner.value, banner.image);
			} else if ("user".equals(banner.type)) {
				Shou65Global.startUserProfile(activity, banner.value);
			} else if ("ad".equals(banner.type)) {
				Shou65Global.startWeb(activity, banner.value);
			}
		}
		}
	}
	
	@Override
	public void onRefresh(FreeRefreshView view, int direction) {
		// 0 is the header pull and 1 the footer pull, as the comments below mark.
		switch (direction) {
		case 0:
			// 下拉刷新
			doReloadPosts();
			break;
		case 1:
			// 上拉加载
			if (!rlFooter.isNoMore()) {
				// With pages 1 and 2 loaded, mPostPage is 2 and this asks for page 3; the handler
				// appends it and raises mPostPage to 3.
				ApiBarPostList.api(mLocation.id, mPostPage + 1, 0, handler);
			} else {
				frPost.footerRefreshComplete();
			}
			break;
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Object tag = view.getTag();
		if (tag instanceof PostAdapter.ViewPostHolder) {
			PostAdapter.ViewPostHolder holder = (PostAdapter.ViewPostHolder) tag;
			startBarPost(holder.post.id, holder.post.background);
		}
	}
	
	// Banner
	
	@Override
	public void onPageScrollStateChanged(int state) {
	}
	
	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// 重新计时自动翻页
		handler.removeMessages(Shou65Code.STAND_BANNER_SWITCH);
		// A page change, whether from a swipe or from the timed switch itself, removes pending
		// switches and schedules a new one in 5000 ms. This leaves only one pending switch and
		// gives every page a full five seconds.
		handler.sendDelay(Shou65Code.STAND_BANNER_SWITCH, 5000);
	}
}
