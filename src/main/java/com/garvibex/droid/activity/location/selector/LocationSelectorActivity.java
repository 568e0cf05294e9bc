/*
 * Lets the user pick an area from a sectioned list with pinned headers, in one of three modes held
 * in mRegion: 1 is domestic cities, 2 is foreign countries and 3 is the cities of one chosen
 * country. changeList switches mode and shows the loading panel, then either starts an API request
 * or rebuilds the list from a cached SparseArray through setupDomestic, setupForeign or
 * setupForeignCity. Replies to those requests arrive at LocationSelectorHandler, which writes into
 * this activity's fields and calls the same setup methods. A side bar of section initials jumps
 * through the list and is hidden by a delayed BAR_HIDE message after 2500 ms without use. backUp
 * either returns the chosen area as the activity result or steps back from mode 3 to mode 2.
 */
package com.garvibex.droid.activity.location.selector;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import com.garvibex.droid.R;
import com.garvibex.droid.activity.BaseActivity;
import com.garvibex.droid.api.locate.ApiLocateDomesticList;
import com.garvibex.droid.api.locate.ApiLocateForeignCityList;
import com.garvibex.droid.api.locate.ApiLocateForeignList;
import com.garvibex.droid.application.Shou65Application;
import com.garvibex.droid.application.Shou65Code;
import com.garvibex.droid.model.AreaModel;
import com.garvibex.droid.widget.PinnedSideBar;

import java.util.List;

import org.ym.android.async.locate.LocateAsync;
import org.ym.android.widget.pinnedlist.PinnedListView;

public class LocationSelectorActivity extends BaseActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener, PinnedListView.OnItemClickListener, PinnedSideBar.OnTouchSideListener,
        AbsListView.OnScrollListener {
    /**
     * Gets API replies, location fixes and the delayed side-bar hide, and reads and writes this
     * activity's package-private fields directly.
     */
    final LocationSelectorHandler handler = new LocationSelectorHandler(this);
    LocateAsync mLocateAsync;
    /**
     * One shared object for the location row; the handler changes its id in place between
     * ID_LOCATING, ID_LOCATE_FAIL and a real area id.
     */
    AreaModel mLocation;
    Animation mSideBarInAnim;
    Animation mSideBarOutAnim;
    boolean mAllCity;
    /**
     * 1 domestic, 2 foreign countries, 3 cities of mShowingCountry; it is saved and restored with
     * the instance state.
     */
    int mRegion;
    /**
     * Set while a list request is in flight, so repeated changeList calls to the same region
     * before the reply do not send a second request; the handler clears them.
     */
    boolean mDomesticLoading;
    boolean mForeignLoading;
    /**
     * First visible list position kept for each list, so switching back restores the scroll.
     */
    int mDomesticPos;
    int mForeignPos;
    /**
     * Country whose cities mode 3 expects, or 0 in modes 1 and 2; the handler compares it with
     * each city reply so that a reply for another country does not replace the screen.
     */
    int mShowingCountry;
    /**
     * Groups keyed by an initial letter's char value ('A' is 65), plus key 35 for the hot group,
     * which the handler stores beside the letter keys.
     */
    SparseArray<AreaModel[]> mDomestic;
    SparseArray<AreaModel[]> mForeign;
    /**
     * City arrays per country id, filled by the handler and read before requesting, so each
     * country's cities are fetched only once after a successful reply.
     */
    SparseArray<AreaModel[]> mForeignCity;
    AreaAdapter apArea;
    ToggleButton tbDomestic;
    ToggleButton tbForeign;
    PinnedListView plArea;
    PinnedSideBar psSide;
    RelativeLayout rlLoading;
    ImageView ivLoading;

    public LocationSelectorActivity() {
        super(R.layout.activity_location_selector);
    }

    @Override
    protected void onInitData(Intent intent) {
        mLocateAsync = Shou65Application.getLocationAsync();
        mSideBarInAnim = AnimationUtils.loadAnimation(this, R.anim.side_bar_in);
        mSideBarOutAnim = AnimationUtils.loadAnimation(this, R.anim.side_bar_out);
        mForeignCity = new SparseArray<AreaModel[]>();
        mLocation = AreaModel.getLocating();
        // Starts on the domestic list; onRestoreState may replace this before onCreate runs.
        mRegion = 1;
        // When true, a global entry is added after the location row in both country-level lists.
        mAllCity = intent.getBooleanExtra("all_city", false);
    }

    @Override
    protected void onRestoreState(Bundle bundle) {
        mRegion = bundle.getInt("region_i", mRegion);
    }

    @Override
    protected void onInitView() {
        findViewById(R.id.rl_back).setOnClickListener(this);
        tbDomestic = (ToggleButton) findViewById(R.id.tb_domestic);
        tbForeign = (ToggleButton) findViewById(R.id.tb_foreign);
        plArea = (PinnedListView) findViewById(R.id.pl_area);
        apArea = new AreaAdapter(this);
        plArea.setPinnedAdapter(apArea);
        plArea.setOnItemClickListener(this);
        plArea.setOnScrollListener(this);
        psSide = (PinnedSideBar) findViewById(R.id.ps_side);
        psSide.setOnTouchSideListener(this);
        rlLoading = (RelativeLayout) findViewById(R.id.rl_loading);
        ivLoading = (ImageView) findViewById(R.id.iv_loading);
        final AnimationDrawable adLoading = (AnimationDrawable) ivLoading.getDrawable();
        adLoading.start();
        // Initial states are set before the listeners are attached, so they do not trigger
        // changeList; onCreate loads the first list.
        tbDomestic.setChecked(true);
        tbForeign.setChecked(false);
        tbDomestic.setOnCheckedChangeListener(this);
        tbForeign.setOnCheckedChangeListener(this);
    }

    @Override
    protected void onCreate() {
        // Loads the list for the initial or restored mode.
        changeList(mRegion);
    }

    @Override
    protected void onSaveState(Bundle bundle) {
        bundle.putBoolean("all_city", mAllCity);
        bundle.putInt("region_i", mRegion);
    }

    @Override
    protected void onForeground() {

    }

    @Override
    protected void onBackground() {

    }

    @Override
    protected void onReceiveBroadcast(int channel, Intent intent) {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back goes through backUp, so in mode 3 it returns to the country list instead of
                // closing; the key is not passed on to super.
                backUp(null);
                return false;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * A null area in mode 3 means go back to countries; otherwise the activity finishes with
     * RESULT_OK and the area, or RESULT_CANCEL with a null "area" extra.
     */
    void backUp(final AreaModel area) {
        if (mRegion == 3 && area == null) {
            changeList(2);
        } else {
            final int resultCode = area != null ? Shou65Code.RESULT_OK : Shou65Code.RESULT_CANCEL;
            Intent intent = new Intent();
            intent.putExtra("area", area);
            setResult(resultCode, intent);
            finish();

            overridePendingTransition(R.anim.transitions_toright_in,
                    R.anim.transitions_toright_out);
        }
    }

    /**
     * Hides the list and side bar and cancels a pending hide first, so only the loading panel
     * shows until data is in place. Example: the first switch to 2 finds mForeign null and the
     * flag false, so it sends the request; a second switch before the reply only shows loading.
     */
    void changeList(final int region) {
        mRegion = region;
        plArea.setVisibility(View.GONE);
        handler.removeMessages(LocationSelectorHandler.BAR_HIDE);
        psSide.setVisibility(View.GONE);
        rlLoading.setVisibility(View.VISIBLE);
        switch (mRegion) {
            case 1:
                mShowingCountry = 0;
                if (mDomestic == null) {
                    if (!mDomesticLoading) {
                        mDomesticLoading = true;
                        ApiLocateDomesticList.api(handler);
                    }
                } else {
                    setupDomestic();
                }
                break;
            case 2:
                mShowingCountry = 0;
                if (mForeign == null) {
                    if (!mForeignLoading) {
                        mForeignLoading = true;
                        ApiLocateForeignList.api(handler);
                    }
                } else {
                    setupForeign();
                }
                break;
            case 3:
                // Mode 3 only shows loading here; onItemClick then fills the city list from the
                // cache or by request.
                break;
        }
    }

    /**
     * Rebuilds the adapter's header and group lists in place: location row, hot group, then each
     * letter A to Z that has a group, so missing letters get no section.
     */
    void setupDomestic() {
        final List<String> headers = apArea.getHeaders();
        final List<AreaModel[]> areas = apArea.getAreas();
        headers.clear();
        areas.clear();

        // 定位
        headers.add(getString(R.string.location_selector_locate));
        AreaModel[] location = null;
        if (mAllCity) {
            location = new AreaModel[2];
            location[1] = AreaModel.getGlobal();
        } else {
            location = new AreaModel[1];
        }
        location[0] = mLocation;
        // Asks for a location fix only while the row is still locating; the fix comes back as a
        // LOCATING message.
        if (mLocation.id == AreaModel.ID_LOCATING) {
            mLocateAsync.getLocation(handler, LocationSelectorHandler.LOCATING);
        }
        areas.add(location);

        // 热门
        headers.add(getString(R.string.location_selector_hot));
        areas.add(mDomestic.get(35));

        // 国内
        for (char c = 'A'; c <= 'Z'; c++) {
            final AreaModel[] group = mDomestic.get(c);
            if (group != null) {
                headers.add(String.valueOf(c));
                areas.add(group);
            }
        }

        apArea.notifyDataSetInvalidated();
        // Restores the scroll kept in mDomesticPos before the list is made visible.
        plArea.setSelection(mDomesticPos);
        // The side bar gets the first char of each header, so side index i matches section i,
        // which onTouchSide turns back into a list position.
        final char[] sides = new char[headers.size()];
        for (int i = 0; i < headers.size(); i++) {
            sides[i] = headers.get(i).charAt(0);
        }
        psSide.setSides(sides);

        // 显示列表
        plArea.setVisibility(View.VISIBLE);
        psSide.setVisibility(View.VISIBLE);
        rlLoading.setVisibility(View.GONE);
        // The side bar shows at once and hides after 2500 ms unless touched or scrolled.
        handler.sendDelay(LocationSelectorHandler.BAR_HIDE, 2500);
    }

    /**
     * Same build as setupDomestic, using mForeign, its hot group at key 35 and mForeignPos.
     */
    void setupForeign() {
        final List<String> headers = apArea.getHeaders();
        final List<AreaModel[]> areas = apArea.getAreas();
        headers.clear();
        areas.clear();

        // 定位
        headers.add(getString(R.string.location_selector_locate));
        AreaModel[] location = null;
        if (mAllCity) {
            location = new AreaModel[2];
            location[1] = AreaModel.getGlobal();
        } else {
            location = new AreaModel[1];
        }
        location[0] = mLocation;
        if (mLocation.id == AreaModel.ID_LOCATING) {
            mLocateAsync.getLocation(handler, LocationSelectorHandler.LOCATING);
        }
        areas.add(location);

        // 热门
        headers.add(getString(R.string.location_selector_hot));
        areas.add(mForeign.get(35));

        // 国外
        for (char c = 'A'; c <= 'Z'; c++) {
            final AreaModel[] group = mForeign.get(c);
            if (group != null) {
                headers.add(String.valueOf(c));
                areas.add(group);
            }
        }

        apArea.notifyDataSetInvalidated();
        plArea.setSelection(mForeignPos);
        final char[] sides = new char[headers.size()];
        for (int i = 0; i < headers.size(); i++) {
            sides[i] = headers.get(i).charAt(0);
        }
        psSide.setSides(sides);

        // 显示列表
        plArea.setVisibility(View.VISIBLE);
        psSide.setVisibility(View.VISIBLE);
        rlLoading.setVisibility(View.GONE);
        handler.sendDelay(LocationSelectorHandler.BAR_HIDE, 2500);
    }

    /**
     * Shows one section titled with the country name; the side bar stays hidden in this mode and
     * no scroll position is restored.
     */
    void setupForeignCity(final AreaModel country, final AreaModel[] cities) {
        final List<String> headers = apArea.getHeaders();
        final List<AreaModel[]> areas = apArea.getAreas();
        headers.clear();
        areas.clear();

        headers.add(country.name);
        areas.add(cities);

        apArea.notifyDataSetInvalidated();
        plArea.setVisibility(View.VISIBLE);
        psSide.setVisibility(View.GONE);
        rlLoading.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_back:
                backUp(null);
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        switch (button.getId()) {
            case R.id.tb_domestic:
                if (isChecked) {
                    // The checked toggle is made unclickable, so the pair works like radio
                    // buttons; unchecking the other toggle fires this listener with isChecked
                    // false, which is ignored.
                    tbForeign.setClickable(true);
                    tbForeign.setChecked(false);
                    tbDomestic.setClickable(false);
                    // Saves the scroll only if the foreign list is the one on screen; in mode 3
                    // mForeignPos was already saved on entering the country.
                    if (mRegion == 2 && mForeign != null) {
                        mForeignPos = plArea.getFirstVisiblePosition();
                    }
                    changeList(1);
                }
                break;
            case R.id.tb_foreign:
                if (isChecked) {
                    tbDomestic.setClickable(true);
                    tbDomestic.setChecked(false);
                    tbForeign.setClickable(false);
                    if (mRegion == 1 && mDomestic != null) {
                        mDomesticPos = plArea.getFirstVisiblePosition();
                    }
                    changeList(2);
                }
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int header, int item, long id) {
        switch (adapterView.getId()) {
            case R.id.pl_area:
                final AreaAdapter.ViewAreaHolder holder = (AreaAdapter.ViewAreaHolder) view.getTag();
                // A tap on the location row while it is still locating does nothing.
                if (holder.area.id == AreaModel.ID_LOCATING) return;

                // A tap on a failed location row retries: it marks the row as locating, redraws,
                // and asks for a new fix.
                if (holder.area.id == AreaModel.ID_LOCATE_FAIL) {
                    mLocation.id = AreaModel.ID_LOCATING;
                    apArea.notifyDataSetChanged();
                    mLocateAsync.getLocation(handler, LocationSelectorHandler.LOCATING);
                } else {
                    switch (mRegion) {
                        case 1:
                        case 3:
                            backUp(holder.area);
                            break;
                        case 2:
                            // A country with contain set opens its own city list; otherwise it is
                            // returned as the choice.
                            if (holder.area.contain) {
                                changeList(3);
                                mForeignPos = plArea.getFirstVisiblePosition();
                                mShowingCountry = holder.area.id;
                                // Cached cities are shown at once; otherwise they are requested,
                                // and the reply is only shown if mShowingCountry still matches.
                                final AreaModel[] cities = mForeignCity.get(mShowingCountry);
                                if (cities != null) {
                                    setupForeignCity(holder.area, cities);
                                } else {
                                    ApiLocateForeignCityList.api(mShowingCountry, handler);
                                }
                            } else {
                                backUp(holder.area);
                            }
                            break;
                    }
                }
                break;
        }
    }

    @Override
    public void onHeaderClick(AdapterView<?> adapterView, View view, int header, long id) {

    }

    @Override
    public void onTouchSide(PinnedSideBar sideBar, int pos, char side) {
        // Cancels the pending hide while the finger is on the bar; the adapter maps section index
        // pos to a list position.
        handler.removeMessages(LocationSelectorHandler.BAR_HIDE);
        plArea.setSelection(apArea.getSectionPosition(pos));
    }

    @Override
    public void onUpSide(PinnedSideBar sideBar) {
        // Hides the bar 2500 ms after the finger lifts.
        handler.sendDelay(LocationSelectorHandler.BAR_HIDE, 2500);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (view.getId()) {
            case R.id.pl_area:
                // Skipped in mode 3, where the single-section list has no side bar.
                if (mRegion != 3) {
                    switch (scrollState) {
                        case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                            handler.sendDelay(LocationSelectorHandler.BAR_HIDE, 2500);
                            break;
                        case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                        case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                            handler.removeMessages(LocationSelectorHandler.BAR_HIDE);
                            // Scrolling brings a hidden side bar back with the slide-in animation;
                            // going idle schedules the hide again.
                            if (psSide.getVisibility() == View.GONE) {
                                psSide.setAnimation(mSideBarInAnim);
                                psSide.setVisibility(View.VISIBLE);
                            }
                            break;
                    }
                }
                break;
        }
    }

    @Override
    public void onScroll(AbsListView view, int pos, int visibles, int items) {
    }
}
