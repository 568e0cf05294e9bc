/*
 * Receives coupon API results for PersonCouponActivity, choosing the request by what and the
 * outcome by ret, and updates the activity's lists, page counters, footers and progress dialog.
 * For a list, a success is applied only when its page is exactly the next expected one, so late or
 * repeated responses are dropped. Page 1 clears the list first, and reaching totalPage marks the
 * footer as having no more. Cash-out results hide the progress dialog and report the outcome in a
 * toast.
 */
package com.garvibex.droid.activity.person.coupon;

import android.widget.Toast;

import com.garvibex.droid.activity.BaseHandler;
import com.garvibex.droid.api.ApiError.Code;
import com.garvibex.droid.api.person.ApiPersonCouponDraw;
import com.garvibex.droid.api.person.ApiPersonCouponHave;
import com.garvibex.droid.api.person.ApiPersonCouponReceive;
import com.garvibex.droid.application.Shou65Code;

import java.util.Collections;

public class PersonCouponHandler extends BaseHandler<PersonCouponActivity> {

    protected PersonCouponHandler(PersonCouponActivity activity) {
        super(activity);
    }

    @Override
    protected void handle(PersonCouponActivity activity, int what, int ret, int arg, Object object) {
        switch (what) {
            case Shou65Code.API_PERSON_COUPON_HAVE:
                ApiPersonCouponHave apiHave = (ApiPersonCouponHave) object;
                // Both refresh indicators are stopped before ret is checked, so they stop on
                // errors too.
                activity.frHave.headerRefreshComplete();
                activity.frHave.footerRefreshComplete();
                switch (ret) {
                    case 0:
                        // For example, after a header pull mPageHave is 0, so a page-1 response is
                        // applied while a late page-3 response is ignored because 3 is not 1.
                        if (apiHave.page == activity.mPageHave + 1) {
                            activity.mPageHave = apiHave.page;
                            if (apiHave.page == 1) {
                                // Page 1 replaces the list and clears any earlier no-more state
                                // left from a previous full load.
                                activity.apHave.getCoupons().clear();
                                activity.frHave.getFooter().setNoMore(false);
                            }
                            Collections.addAll(activity.apHave.getCoupons(), apiHave.coupons);
                            activity.apHave.notifyDataSetChanged();
                            // When page equals totalPage the footer is marked no more, so later
                            // footer pulls end without a request.
                            if (apiHave.page == apiHave.totalPage) {
                                activity.frHave.getFooter().setNoMore(true);
                            }
                        }
                        break;

                    // This result code also marks the footer as no more and leaves the page
                    // counter and list unchanged.
                    case Code.NO_MORE_COUPON_HAVE_DATA:
                        activity.frHave.getFooter().setNoMore(true);
                        break;
                }
                break;

            // Follows the same page and footer rules as the first list, using mPageReceive and
            // frReceive.
            case Shou65Code.API_PERSON_COUPON_RECEIVE:
                ApiPersonCouponReceive apiReceive = (ApiPersonCouponReceive) object;
                activity.frReceive.headerRefreshComplete();
                activity.frReceive.footerRefreshComplete();
                switch (ret) {
                    case 0:
                        if (apiReceive.page == activity.mPageReceive + 1) {
                            activity.mPageReceive = apiReceive.page;
                            if (apiReceive.page == 1) {
                                activity.apReceive.getCoupons().clear();
                                activity.frReceive.getFooter().setNoMore(false);
                            }
                            Collections.addAll(activity.apReceive.getCoupons(), apiReceive.coupons);
                            activity.apReceive.notifyDataSetChanged();
                            if (apiReceive.page == apiReceive.totalPage) {
                                activity.frReceive.getFooter().setNoMore(true);
                            }
                        }
                        break;

                    case Code.NO_MORE_COUPON_RECEIVE_DATA:
                        activity.frReceive.getFooter().setNoMore(true);
                        break;
                }
                break;

            case Shou65Code.API_PERSON_COUPON_DRAW:
                ApiPersonCouponDraw apiDraw = (ApiPersonCouponDraw) object;
                // The dialog shown before the request is hidden first, whatever the result.
                activity.hideProgressDialog();
                switch (ret) {
                    case 0:
                        Toast.makeText(activity, "提现申请提交成功", Toast.LENGTH_SHORT).show();
                        break;

                    case 3108:
                        Toast.makeText(activity, "你在之前已经提交过提现申请", Toast.LENGTH_SHORT).show();
                        break;

                    case 3109:
                        Toast.makeText(activity, "你没有任何红包可以提现", Toast.LENGTH_SHORT).show();
                        break;

                    // Any result code not matched above gets the generic failure toast.
                    default:
                        Toast.makeText(activity, "提现申请提交失败", Toast.LENGTH_SHORT).show();
                        break;
                }
                break;
        }
    }

}
