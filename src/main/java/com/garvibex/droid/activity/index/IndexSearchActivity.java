/*
 * Runs a search screen that lists user cards either for one chosen city or for a typed keyword,
 * never both at once: picking a city from the location picker or a city row clears the keyword,
 * and a keyword search clears the city. Each switch empties the adapter, shows the loading view
 * and requests page 1, and the footer pull asks for the next page. Replies arrive on the shared
 * IndexSearchHandler, which reads and writes this activity's package-private fields (mLocation,
 * mKeyword, mPage, the adapter and views) to drop stale results and append new ones. Card buttons
 * call back here through CardAdapter.Command.
 */
package com.garvibex.droid.activity.index;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvibex.droid.R;
import com.garvibex.droid.activity.BaseActivity;
import com.garvibex.droid.activity.location.selector.LocationSelectorActivity;
import com.garvibex.droid.activity.user.comment.UserCommentActivity;
import com.garvibex.droid.activity.user.profile.UserProfileActivity;
import com.garvibex.droid.api.search.ApiSearchIndex;
import com.garvibex.droid.api.search.ApiSearchIndexCity;
import com.garvibex.droid.api.user.ApiUserLikeUser;
import com.garvibex.droid.application.Shou65Application;
import com.garvibex.droid.application.Shou65Code;
import com.garvibex.droid.application.Shou65Global;
import com.garvibex.droid.model.AreaModel;
import com.garvibex.droid.widget.RefreshLayout;

import org.ym.android.widget.freerefresh.FreeRefreshListView;
import org.ym.android.widget.freerefresh.FreeRefreshView;

public class IndexSearchActivity extends BaseActivity implements View.OnClickListener, FreeRefreshView.OnRefreshListener, AdapterView.OnItemClickListener, CardAdapter.Command, View.OnKeyListener {
	/**
	 * Created at field initialisation so it already exists when onInitData hands it to the
	 * adapter, and so every API call here posts to the same handler.
	 */
	final IndexSearchHandler handler = new IndexSearchHandler(this);
	
	/**
	 * Non-null means city mode; null means keyword mode or no city chosen yet, in which case
	 * showLocation sends no request.
	 */
	AreaModel mLocation;
	
	EditText etSearch;
	FreeRefreshListView frCard;
	ListView lvCard;
	CardAdapter apCard;
	LinearLayout llLoading;
	RelativeLayout rlNone;
	Button btShare;
	
	RefreshLayout rlFooter;
	TextView tvLocation;
	
	/**
	 * Number of the last page appended to the adapter; 0 means nothing loaded, and the next
	 * request always asks for mPage + 1.
	 */
	int mPage;
	/**
	 * Null in city mode; the handler compares keyword replies against it.
	 */
	String mKeyword;
	
	public IndexSearchActivity() {
		super(R.layout.activity_index_search);
	}

	@Override
	protected void onInitData(Intent data) {
		/// Card View List Adapter
		apCard = new CardAdapter(this, handler, this);
	}

	@Override
	protected void onInitView() {
		findViewById(R.id.iv_back).setOnClickListener(this);
		
		etSearch = (EditText) findViewById(R.id.et_search);
		findViewById(R.id.iv_search).setOnClickListener(this);
		
		tvLocation = (TextView) findViewById(R.id.tv_location);
		tvLocation.setOnClickListener(this);
		
		findViewById(R.id.iv_location).setOnClickListener(this);
		
		frCard = (FreeRefreshListView) findViewById(R.id.fr_search);
		frCard.setupFooter(R.layout.layout_refresh_footer);
		
		// The footer's no-more flag, set by the handler, decides whether onRefresh loads another
		// page.
		rlFooter = (RefreshLayout) frCard.getFooter();
		rlFooter.setupForBasicMore();
		
		frCard.setFooterRefreshEnable(true);
		frCard.setOnRefreshListener(this);
		
		lvCard = frCard.getContentView();
		lvCard.setAdapter(apCard);
		lvCard.setOnItemClickListener(this);
		
		etSearch.setOnKeyListener(this);
		
		llLoading = (LinearLayout) findViewById(R.id.ll_loading);
		ImageView ivLoading = (ImageView) llLoading.findViewById(R.id.iv_loading);
		
		// Started once here, so the spinner animates whenever llLoading is made visible.
		AnimationDrawable anim = (AnimationDrawable) ivLoading.getDrawable();
		anim.start();
		
		rlNone = (RelativeLayout) findViewById(R.id.rl_none);
		btShare = (Button) findViewById(R.id.rb_share);
		btShare.setOnClickListener(this);
	}

	@Override
	protected void onRestoreState(Bundle data) {
		
	}

	@Override
	protected void onCreate() {
		showLocation();
	}

	@Override
	protected void onSaveState(Bundle data) {
	}

	@Override
	protected void onForeground() {
		
	}
	
	@Override
	protected void onBackground() {
		
	}

	@Override
	protected void onReceiveBroadcast(int brdNo, Intent intent) {
		
	}
	
	/**
	 * Only an OK result from the location picker that carries a non-null "area" extra changes the
	 * city; a cancelled or empty result keeps the current list.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		AreaModel location;
		switch(requestCode) {
			case Shou65Code.REQUEST_LOCATION : {
				if (resultCode == Shou65Code.RESULT_OK) {
					if(data != null) {
						location = (AreaModel) data.getSerializableExtra("area");	
						if (location != null) {
							mLocation = location;
							showLocation();
						}
					}
				}	
				break;
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int key, KeyEvent event) {
		// Back key leaves with the same slide-out animation as the back icon and returns false
		// rather than passing the event on.
		if (key == KeyEvent.KEYCODE_BACK) {
			backUp();
			return false;
		} else {
			return super.onKeyDown(key, event);
		}
	}
	
	void backUp() {
		finish();
		overridePendingTransition(R.anim.transitions_toright_in, R.anim.transitions_toright_out);
	}
	
	/**
	 * Switches to city mode: clears keyword state, resets paging and requests page 1 for
	 * mLocation.
	 */
	void showLocation() {
		if (mLocation != null) {
			tvLocation.setText(mLocation.name);
			
			etSearch.setText("");
			mPage = 0;
			// With mKeyword null, any keyword reply still in flight fails the handler's match and
			// is dropped.
			mKeyword = null;
			
			apCard.getUsers().clear();
			apCard.getCities().clear();
			apCard.notifyDataSetInvalidated();
			
			llLoading.setVisibility(View.VISIBLE);
			rlNone.setVisibility(View.GONE);
			
			ApiSearchIndexCity.api(mLocation.id, 1, handler);
		} else {
			// No city: only the label is cleared; the list and any pending request are left as
			// they are.
			tvLocation.setText("");
		}
	}

	void doSearch() {
		String keyword = etSearch.getText().toString();
		
		// Blank input such as "   " returns before any state changes, so the current results stay
		// on screen.
		if (keyword == null || keyword.trim().equals("")) return;
		
		hideSoftInput();
		
		// Nulling the city switches to keyword mode, so the handler now ignores city replies.
		mLocation = null;
		mKeyword = keyword;
		mPage = 0;
		
		apCard.getUsers().clear();
		apCard.getCities().clear();
		apCard.notifyDataSetInvalidated();
		
		llLoading.setVisibility(View.VISIBLE);
		rlNone.setVisibility(View.GONE);
		
		ApiSearchIndex.api(mKeyword, 1, handler);
	}
	
	@Override
	public void onClick(View view) {
		Intent intent;
		switch(view.getId()) {
			case R.id.iv_back : {
				backUp();
				break;
			}
			
			case R.id.iv_search : {
				doSearch();
				break;
			}
			
			case R.id.tv_location :
			case R.id.iv_location : {
				intent = new Intent(this, LocationSelectorActivity.class);
				intent.putExtra("all_city", false);
				// The chosen city comes back through onActivityResult under REQUEST_LOCATION.
				startActivityForResult(intent, Shou65Code.REQUEST_LOCATION);
				overridePendingTransition(R.anim.transitions_toleft_in, R.anim.transitions_toleft_out);
				break;
			}
			
			case R.id.rb_share: {
				String content = mLocation.name +  "这么好的城市没人，要不你来吧，交个朋友，还能赚钱！";
				String site = "http://m.travelmate.example";
				String image = "";
				Shou65Global.startShare(this, content, content, site, image);
				break;
			}
		}
	}

	@Override
	public void onRefresh(FreeRefreshView refresh, int mode) {
		// Loads more only while the footer is not marked finished and a mode is active; otherwise
		// the footer is completed at once so its spinner does not hang. Example: mPage 2 requests
		// page 3, which the handler accepts only if mPage is still 2.
		if (!rlFooter.isNoMore() && (mLocation != null || mKeyword != null)) {
			if (mLocation == null) {
				ApiSearchIndex.api(mKeyword, mPage + 1, handler);
			} else {
				ApiSearchIndexCity.api(mLocation.id, mPage + 1, handler);
			}
		} else {
			refresh.footerRefreshComplete();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
		Intent intent;
		// View type 0 is a city row: tapping it switches to that city through showLocation, which
		// clears the keyword results; other rows open the user's profile.
		if (apCard.getItemViewType(position) == 0) {
			CardAdapter.ViewCityHolder vh = (CardAdapter.ViewCityHolder) view.getTag();
			mLocation = vh.city;
			showLocation();
		}  else {
			CardAdapter.ViewHolder vh = (CardAdapter.ViewHolder)view.getTag();
			
			intent = new Intent(this, UserProfileActivity.class);
			intent.putExtra("user_id", vh.user.id);
			startActivity(intent);
			overridePendingTransition(R.anim.transitions_totop_in, R.anim.transitions_narrow_out);
		}
	}

	@Override
	public void onLikeClick(View view, CardAdapter.ViewHolder vh) {
		// Liking needs a logged-in user; otherwise the login screen opens and no request is sent.
		if (Shou65Application.isLogin()) {
			ApiUserLikeUser.api(vh.user.id, handler);
		} else {
			Shou65Global.startLogin(this);
		}
	}

	@Override
	public void onCommentClick(View view, CardAdapter.ViewHolder vh) {
		Intent intent = new Intent(this, UserCommentActivity.class);
		intent.putExtra("user_id", vh.user.id);
		startActivity(intent);
		overridePendingTransition(R.anim.transitions_totop_in, R.anim.transitions_narrow_out);
	}
	
	@Override
	public void onShareClick(View view, CardAdapter.ViewHolder vh) {
		String content = "我好喜欢ta，有没有兴趣找ta玩，要不我们结伴找ta吧";
		String site = vh.user.shareUrl;
		// The avatar ImageView's tag holds its image URL, the same tag the handler matches when an
		// avatar finishes loading.
		String image = (String) vh.ivAvatar.getTag();
		Shou65Global.startShare(this, content, content, site, image);
	}

	@Override
	public boolean onKey(View view, int key, KeyEvent event) {
		switch(view.getId()){
		case R.id.et_search:
			// Checking ACTION_DOWN alone keeps one Enter press from searching twice on down and
			// up.
			if (key == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
				doSearch();
			}
			break;
		}
		// Returning false lets the EditText still handle every key itself.
		return false;
	}
	
	private void hideSoftInput() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		
		// Hides the keyboard only when it is active for the search field.
		if (imm != null && imm.isActive(etSearch)) {
			imm.hideSoftInputFromWindow(etSearch.getWindowToken(), 0);
		}
	}
}
