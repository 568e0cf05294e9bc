/*
 * Searches bar posts by keyword and shows the results as pages in a list whose footer loads more.
 * doSearch clears the adapter and sets the page counter back, then asks ApiSearchPost for page 1
 * with the shared BarSearchHandler. That handler later appends each page it accepts and moves
 * mPage forward. Footer pulls ask for mPage + 1 of the current mKeyword until the footer reports
 * there is no more. Tapping a row opens BarPostActivity with that post's id, and both the back key
 * and the back icon finish with a right-slide transition.
 */
package com.garvibex.droid.activity.bar.search;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garvibex.droid.R;
import com.garvibex.droid.activity.BaseActivity;
import com.garvibex.droid.activity.bar.post.BarPostActivity;
import com.garvibex.droid.api.search.ApiSearchPost;
import com.garvibex.droid.widget.RefreshLayout;

import org.ym.android.widget.freerefresh.FreeRefreshListView;
import org.ym.android.widget.freerefresh.FreeRefreshView;

public class BarSearchActivity extends BaseActivity implements View.OnClickListener, FreeRefreshView.OnRefreshListener, AdapterView.OnItemClickListener, View.OnKeyListener
{
    /**
     * Created with the activity and given to the adapter and to every search request, so search
     * pages and image results both arrive through one handler that reads this activity's fields
     * directly.
     */
    final BarSearchHandler handler = new BarSearchHandler(this);
    EditText etSearch;
    FreeRefreshListView frPost;
    RefreshLayout rlFooter;
    ListView lvPost;
    PostAdapter apPost;
    LinearLayout llLoading;
    TextView tvNone;
    
    /**
     * Keyword of the latest submitted search; it stays null until the first search, so before that
     * a footer refresh only completes.
     */
    String mKeyword;
    /**
     * Last page number the handler accepted; a new search sets it to 0, so the next expected page
     * is mPage + 1, which is 1 for the first page.
     */
    int mPage;
    
    public BarSearchActivity()
    {
        super(R.layout.activity_bar_search);
    }
    
    @Override
    protected void onInitData(Intent intent)
    {
        // Built here because onInitView attaches it to the list, and it shares the handler for its
        // image requests.
        apPost = new PostAdapter(this, handler);
    }
    
    @Override
    protected void onInitView()
    {
        findViewById(R.id.iv_back).setOnClickListener(this);
        etSearch = (EditText) findViewById(R.id.et_search);
        findViewById(R.id.iv_search).setOnClickListener(this);
        frPost = (FreeRefreshListView) findViewById(R.id.fr_search);
        frPost.setupFooter(R.layout.layout_refresh_footer);
        // The footer must be set up before getFooter is cast; onRefresh and the handler read and
        // set its no-more state through rlFooter.
        rlFooter = (RefreshLayout) frPost.getFooter();
        rlFooter.setupForBasicMore();
        frPost.setFooterRefreshEnable(true);
        frPost.setOnRefreshListener(this);
        lvPost = frPost.getContentView();
        lvPost.setAdapter(apPost);
        lvPost.setOnItemClickListener(this);
        
        etSearch.setOnKeyListener(this);
        
        llLoading = (LinearLayout) findViewById(R.id.ll_loading);
        ImageView ivLoading = (ImageView) llLoading.findViewById(R.id.iv_loading);
        // Assumes the loading image's drawable is an AnimationDrawable; it is started once here
        // and afterwards only shown or hidden.
        AnimationDrawable loadingAnim = (AnimationDrawable) ivLoading.getDrawable();
        loadingAnim.start();
        
        tvNone = (TextView) findViewById(R.id.tv_none);
    }
    
    @Override
    protected void onRestoreState(Bundle savedInstanceState)
    {
        
    }
    
    @Override
    protected void onCreate()
    {
        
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
    protected void onReceiveBroadcast(int type, Intent intent)
    {
        
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // For KEYCODE_BACK the flag stays false after backUp, so only other keys report the
        // superclass's result.
        boolean handled = false;
        switch (keyCode)
        {
            case KeyEvent.KEYCODE_BACK:
                backUp();
                break;
            default:
                handled = super.onKeyDown(keyCode, event);
                break;
        }
        return handled;
    }
    
    void backUp()
    {
        this.finish();
        // Applied right after finish so the exit uses the right-slide animations.
        this.overridePendingTransition(R.anim.transitions_toright_in, R.anim.transitions_toright_out);
    }
    
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.iv_back:
                backUp();
                break;
            case R.id.iv_search:
                doSearch();
                break;
        }
    }
    
    void doSearch()
    {
        String keyword = etSearch.getText().toString();
        // Empty or whitespace-only input does nothing, so the list, page and keyword stay as they
        // were; a non-blank keyword is stored untrimmed.
        if (keyword != null && !keyword.trim().equals(""))
        {
            hideSoftInput();
            
            mKeyword = keyword;
            // Setting the page to 0 and clearing the list drops the previous keyword's results;
            // the handler accepts only a response whose keyword equals mKeyword and whose page is
            // mPage + 1, which is page 1 here.
            mPage = 0;
            apPost.getPosts().clear();
            apPost.notifyDataSetInvalidated();
            
            llLoading.setVisibility(View.VISIBLE);
            tvNone.setVisibility(View.GONE);
            // For example, after a search for "cat" the first footer pull asks for page 2 once
            // page 1 has been accepted.
            ApiSearchPost.api(mKeyword, 1, handler);
        }
    }
    
    @Override
    public void onRefresh(FreeRefreshView view, int direction)
    {
        // When no search has run or the footer marks the end, no request is sent and the footer is
        // completed here so its loading state ends; otherwise the handler completes it when the
        // page arrives.
        if (mKeyword != null && !rlFooter.isNoMore())
        {
            ApiSearchPost.api(mKeyword, mPage + 1, handler);
        } else
        {
            view.footerRefreshComplete();
        }
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // The row's tag is the ViewPostHolder that PostAdapter.getView sets, and its post field
        // holds the model that was bound last.
        PostAdapter.ViewPostHolder holder = (PostAdapter.ViewPostHolder) view.getTag();
        Intent intent = new Intent(this, BarPostActivity.class);
        intent.putExtra("post_id", holder.post.id);
        startActivity(intent);
        this.overridePendingTransition(R.anim.transitions_toleft_in, R.anim.transitions_toleft_out);
    }
    
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event)
    {
        switch (v.getId())
        {
            case R.id.et_search:
                // Only ACTION_DOWN triggers, so one Enter press (down then up) runs one search.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)
                {
                    doSearch();
                }
                break;
        }
        // Returning false leaves the key to the EditText's own handling as well.
        return false;
    }
    
    private void hideSoftInput()
    {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard only when it is active for the search field.
        if (imm != null && imm.isActive(etSearch))
        {
            imm.hideSoftInputFromWindow(etSearch.getWindowToken(), 0);
        }
    }
}
