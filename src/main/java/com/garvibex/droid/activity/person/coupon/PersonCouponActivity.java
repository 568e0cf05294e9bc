/*
 * Shows a signed-in user's coupons as two swipeable pull-to-refresh lists and lets them request a
 * cash-out from the second tab. Each list loads in pages through its own API call, with the shared
 * PersonCouponHandler receiving results; the handler writes back into this activity's
 * package-visible fields, so mPageHave and mPageReceive record the last page appended to each
 * list. The first list loads when the activity is created and the second when its tab is first
 * selected. The strip title and the ViewPager drive each other: strip taps move the pager, and
 * pager scrolling moves the strip indicator.
 */
package com.garvibex.droid.activity.person.coupon;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Toast;

import com.garvibex.droid.R;
import com.garvibex.droid.activity.BaseActivity;
import com.garvibex.droid.adapter.BasePagerAdapter;
import com.garvibex.droid.api.person.ApiPersonCouponDraw;
import com.garvibex.droid.api.person.ApiPersonCouponHave;
import com.garvibex.droid.api.person.ApiPersonCouponReceive;
import com.garvibex.droid.application.Shou65Global;
import com.garvibex.droid.dialog.ProgressDialog;
import com.garvibex.droid.dialog.ViewDialog;
import com.garvibex.droid.widget.StripTitleView;

import org.ym.android.widget.freerefresh.FreeRefreshListView;
import org.ym.android.widget.freerefresh.FreeRefreshView;

public class PersonCouponActivity extends BaseActivity implements View.OnClickListener,
        StripTitleView.OnClickStripListener, FreeRefreshView.OnRefreshListener, ViewPager.OnPageChangeListener {

    StripTitleView stTab;
    Button btDraw;
    ViewPager vpCoupon;

    FreeRefreshListView frHave;
    FreeRefreshListView frReceive;

    ListView lvHave;
    ListView lvReceive;

    CouponAdapter apHave;
    CouponAdapter apReceive;

    /**
     * Last page number appended to the first list; 0 means nothing is loaded yet or a reload from
     * page 1 is pending, and the handler accepts only a response for page mPageHave + 1.
     */
    int mPageHave;
    int mPageReceive;

    private ProgressDialog progressDialog;

    /**
     * One handler serves both adapters and every API call in this screen, so all results come back
     * through PersonCouponHandler.handle.
     */
    final PersonCouponHandler handler = new PersonCouponHandler(this);

    public PersonCouponActivity() {
        super(R.layout.activity_person_coupon);
    }

    @Override
    protected void onInitData(Intent data) {
        apHave = new CouponAdapter(this, 1, handler, this);
        apReceive = new CouponAdapter(this, 2, handler, this);
    }

    /**
     * Builds the two refreshable lists in code and hands them to the pager; their order in the
     * pagers array fixes page 0 as the first list and page 1 as the second, which onPageSelected
     * relies on.
     */
    @Override
    protected void onInitView() {
        findViewById(R.id.ll_back).setOnClickListener(this);
        findViewById(R.id.ll_help).setOnClickListener(this);

        stTab = (StripTitleView) findViewById(R.id.st_tab);
        stTab.setOnClickStripListener(this);
        stTab.setStrips(new String[] { "我的红包", "收到的红包" });

        btDraw = (Button) findViewById(R.id.rb_draw);
        btDraw.setOnClickListener(this);

        vpCoupon = (ViewPager) findViewById(R.id.vp_coupon);

        View[] pagers = new View[2];

        frHave = new FreeRefreshListView(this);
        // Both lists share this activity as refresh listener, so onRefresh tells them apart only
        // by these ids.
        frHave.setId(R.id.s6_person_coupon_have);
        frHave.setupHeader(R.layout.layout_refresh_header);
        frHave.getHeader().setupForBasicRefresh();
        frHave.setupFooter(R.layout.layout_refresh_footer);
        frHave.getFooter().setupForBasicMore();
        frHave.setHeaderRefreshEnable(true);
        frHave.setFooterRefreshEnable(true);
        frHave.setOnRefreshListener(this);

        lvHave = frHave.getContentView();
        // Both lists get the same look: no scrolling cache, fading edge, divider or selector
        // highlight.
        lvHave.setScrollingCacheEnabled(false);
        lvHave.setFadingEdgeLength(0);
        lvHave.setDivider(null);
        lvHave.setSelector(android.R.color.transparent);
        lvHave.setAdapter(apHave);

        pagers[0] = frHave;

        frReceive = new FreeRefreshListView(this);
        frReceive.setId(R.id.s6_person_coupon_receive);
        frReceive.setupHeader(R.layout.layout_refresh_header);
        frReceive.getHeader().setupForBasicRefresh();
        frReceive.setupFooter(R.layout.layout_refresh_footer);
        frReceive.getFooter().setupForBasicMore();
        frReceive.setHeaderRefreshEnable(true);
        frReceive.setFooterRefreshEnable(true);
        frReceive.setOnRefreshListener(this);

        lvReceive = frReceive.getContentView();
        lvReceive.setScrollingCacheEnabled(false);
        lvReceive.setFadingEdgeLength(0);
        lvReceive.setDivider(null);
        lvReceive.setSelector(android.R.color.transparent);
        lvReceive.setAdapter(apReceive);

        pagers[1] = frReceive;

        BasePagerAdapter adapter = new BasePagerAdapter(pagers);
        vpCoupon.setAdapter(adapter);
        vpCoupon.setOnPageChangeListener(this);
    }

    @Override
    protected void onRestoreState(Bundle savedInstanceState) {

    }

    @Override
    protected void onCreate() {
        // Only the first tab is fetched up front; the second is fetched lazily in onPageSelected.
        ApiPersonCouponHave.api(1, handler);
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
        // The back key goes through backUp so leaving uses the same slide-to-the-right transition
        // as the back button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backUp();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    void backUp() {
        finish();
        overridePendingTransition(R.anim.transitions_toright_in, R.anim.transitions_toright_out);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                backUp();
                break;

            case R.id.ll_help:
                Shou65Global.startWeb(this, "http://m.app.example/center/couponhelp");
                break;

            // Opens a cash-out form dialog; the request is sent only after the form passes its
            // checks.
            case R.id.rb_draw:
                ViewDialog vDialog = new ViewDialog(this);
                vDialog.setTitle("红包提现");
                vDialog.setView(R.layout.layout_dialog_draw);
                vDialog.setLeftButton(R.string.button_cancel, new ViewDialog.OnClickListener() {
                    @Override
                    public void onClick(ViewDialog dialog, int which) {
                        dialog.dismiss();
                    }
                });
                vDialog.setRightButton(R.string.button_ok, new ViewDialog.OnClickListener() {
                    @Override
                    public void onClick(ViewDialog dialog, int which) {
                        RadioButton rbAlipay = (RadioButton) dialog.findViewById(R.id.rb_alipay);
                        String type;
                        // The payout type is "apay" when rb_alipay is checked and "tpay"
                        // otherwise, so an unchecked form still yields "tpay".
                        if (rbAlipay.isChecked()) {
                            type = "apay";
                        } else {
                            type = "tpay";
                        }

                        EditText etAccount = (EditText) dialog.findViewById(R.id.et_account);
                        String account = etAccount.getText().toString();
                        // Fields are checked in order (account, name, phone); the first empty one
                        // shows a toast and returns without dismissing, so the user can correct it
                        // in place.
                        if (TextUtils.isEmpty(account)) {
                            Toast.makeText(PersonCouponActivity.this, "请填写账号", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        EditText etName = (EditText) dialog.findViewById(R.id.et_name);
                        String name = etName.getText().toString();
                        if (TextUtils.isEmpty(name)) {
                            Toast.makeText(PersonCouponActivity.this, "请填写真实姓名", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        EditText etPhone = (EditText) dialog.findViewById(R.id.et_phone);
                        String phone = etPhone.getText().toString();
                        if (TextUtils.isEmpty(phone)) {
                            Toast.makeText(PersonCouponActivity.this, "请填写手机号码", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        // The progress dialog shown here is hidden by the handler when the
                        // API_PERSON_COUPON_DRAW result arrives, whatever its result code.
                        dialog.dismiss();
                        showProgressDialog("提现申请提交中");
                        ApiPersonCouponDraw.api(type, account, name, phone, handler);
                    }
                });
                vDialog.show();
                break;
        }
    }

    /**
     * Creates one non-cancelable dialog on first use and reuses it afterwards, changing only the
     * message.
     */
    void showProgressDialog(String message) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setCancelable(false);
        }
        progressDialog.setMessage(message);
        progressDialog.show();
    }

    /**
     * Does nothing if the dialog was never created.
     */
    void hideProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onClickStrip(StripTitleView view, int index) {
        vpCoupon.setCurrentItem(index, true);
    }

    @Override
    public void onRefresh(FreeRefreshView view, int type) {
        switch (view.getId()) {
            case R.id.s6_person_coupon_have:
                // type 0 is a pull from the header
                if (type == 0) {
                    // Resetting the counter to 0 makes the handler accept the page-1 response; the
                    // list keeps its old rows until that response clears them.
                    mPageHave = 0;
                    ApiPersonCouponHave.api(1, handler);
                } else if (view.getFooter().isNoMore() || mPageHave <= 0) {
                    view.footerRefreshComplete();
                } else {
                    // For example, with mPageHave = 3 this requests page 4, and the handler moves
                    // the counter to 4 when that page arrives.
                    ApiPersonCouponHave.api(mPageHave + 1, handler);
                }
                break;

            case R.id.s6_person_coupon_receive:
                if (type == 0) {
                    mPageReceive = 0;
                    ApiPersonCouponReceive.api(1, handler);
                } else if (view.getFooter().isNoMore() || mPageReceive <= 0) {
                    view.footerRefreshComplete();
                } else {
                    ApiPersonCouponReceive.api(mPageReceive + 1, handler);
                }
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Passing the fractional offset lets the strip indicator follow the finger during a swipe,
        // not only after it settles.
        stTab.setOffsetX(position, positionOffset);
    }

    @Override
    public void onPageSelected(int position) {
        switch (position) {
            case 0:
                // Loads page 1 the first time the tab is shown; it does not load again if a load
                // already finished with no more pages.
                if (mPageHave == 0 && !frHave.getFooter().isNoMore()) {
                    ApiPersonCouponHave.api(1, handler);
                }
                // The cash-out button shows only while the second page is selected.
                btDraw.setVisibility(View.GONE);
                break;

            case 1:
                if (mPageReceive == 0 && !frReceive.getFooter().isNoMore()) {
                    ApiPersonCouponReceive.api(1, handler);
                }
                btDraw.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

}
