/*
 * Turns numeric server error codes into toast messages. Code names several of the codes, and
 * getWord maps each known code to a string resource through a fixed switch. showToast displays
 * that string. When getWord reports no match by returning 0, showToast instead picks a generic
 * message by the code's numeric range. Both methods are static and keep no state.
 */
package com.garvibex.droid.api;

import android.content.Context;
import android.widget.Toast;

import com.garvibex.droid.R;

public class ApiError {
    /**
     * Interface constants are implicitly public static final, so callers compare against
     * ApiError.Code.X without an instance. NO_MORE_BAR_DATA and NO_MORE_COMMENT_DATA share 3208,
     * so they get the same message. BOOK_EXIST, COUPON_USED and the two coupon constants (3106,
     * 3104, 3217, 3218) have no case in getWord, so they reach showToast's range fallback.
     */
    public interface Code {
        /**
         * 验证码错误
         */
        int CAPTCHA_ERROR = 2103;

        /**
         * 该书已存在
         */
        int BOOK_EXIST = 3106;

        /**
         * 优惠码已被使用
         */
        int COUPON_USED = 3104;

        /**
         * 登录邮箱失败
         */
        int LOGIN_MAIL_FAIL = 2101;

        /**
         * 登录手机失败
         */
        int LOGIN_MOBILE_FAIL = 2102;

        /**
         * 该手机号码已被注册
         */
        int MOBILE_REGISTERED = 2104;

        /**
         * 已到底Bar数据
         */
        int NO_MORE_BAR_DATA = 3208;

        /**
         * 没有更多已发出的交易中的书
         */
        int NO_MORE_BOOK_SEND_DATA = 3204;

        /**
         * 没有更多交易中的书
         */
        int NO_MORE_BOOK_TRADE_DATA = 3203;

        /**
         * 等待确认中没有数据
         */
        int NO_MORE_BOOK_WAIT_DATA = 3205;

        /**
         * 已到底评论
         */
        int NO_MORE_COMMENT_DATA = 3208;

        /**
         * 没有更多可用优惠券
         */
        int NO_MORE_COUPON_HAVE_DATA = 3217;

        /**
         * 没有更多已使用的优惠券
         */
        int NO_MORE_COUPON_RECEIVE_DATA = 3218;

        /**
         * 没有更多互相关注数据
         */
        int NO_MORE_FRIEND_EACH_DATA = 3209;

        /**
         * 没有更多Ta的粉丝数据
         */
        int NO_MORE_FRIEND_FANS_DATA = 3211;

        /**
         * 没有更多Ta的关注数据
         */
        int NO_MORE_FRIEND_FOLLOW_DATA = 3210;

        /**
         * 没有更多喜欢数据
         */
        int NO_MORE_LIKE_DATA = 3206;

        /**
         * 已到达底部说说
         */
        int NO_MORE_POST = 5204;

        /**
         * 已到达底部回复
         */
        int NO_MORE_REPLY = 5205;

        /**
         * 已到达底部名片内容
         */
        int NO_MORE_USER_CARD = 5202;

        /**
         * 个人已到底评论
         */
        int NO_MORE_USER_COMMENT_DATA = 3213;

        /**
         * 个人已到底喜欢
         */
        int NO_MORE_USER_LIKE_DATA = 3214;

        /**
         * 个人已到底说说
         */
        int NO_MORE_USER_POST_DATA = 3212;

        /**
         * 发送手机验证码失败
         */
        int SEND_CAPTCHA_FAIL = 2105;
        /**
         * token已失效
         */
        int TOKEN_ERROR = 4202;
    }

    /**
     * The lookup comes first, and the range fallback runs only when getWord returns 0. Example:
     * 2103 shows error_2103. For 3217 getWord returns 0, and since 3217 is above 600 and outside
     * 700–799, the toast shows error_9.
     */
    public static void showToast(int errorCode, Context context) {
        int word = getWord(errorCode);
        // 0 serves as the no-match sentinel because Android never assigns 0 as a resource ID.
        if (word != 0) {
            // Given an int, Toast.makeText treats it as a string resource ID and resolves the text
            // through the supplied Context.
            Toast.makeText(context, word, Toast.LENGTH_SHORT).show();
        } else {
            // Every code up to 600 shows error_600, including zero and negative codes. Codes
            // 601–699 match neither this branch nor the next one.
            if (errorCode <= 600) {
                Toast.makeText(context, R.string.error_600, Toast.LENGTH_SHORT).show();
            } else if (errorCode >= 700 && errorCode < 800) {
                Toast.makeText(context, R.string.error_700, Toast.LENGTH_SHORT).show();
            } else {
                // Catches all other codes: 601–699, 800 and above, and any unmapped four-digit
                // code such as 3104.
                Toast.makeText(context, R.string.error_9, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Returns a string resource ID, not the text; the caller resolves it through a Context. Each
     * case maps code N to R.string.error_N, so supporting a new code needs both a string resource
     * and a case here.
     */
    public static int getWord(int code) {
        switch (code) {
            // Codes come in blocks by thousands and then by hundreds (2001–2007, 2101–2106,
            // 3201–3216 and so on). A value between the listed ones, such as 2008 or 3100, falls
            // to default.
            case 1001:
                return R.string.error_1001;
            case 1002:
                return R.string.error_1002;
            case 1003:
                return R.string.error_1003;
            case 2001:
                return R.string.error_2001;
            case 2002:
                return R.string.error_2002;
            case 2003:
                return R.string.error_2003;
            case 2004:
                return R.string.error_2004;
            case 2005:
                return R.string.error_2005;
            case 2006:
                return R.string.error_2006;
            case 2007:
                return R.string.error_2007;
            case 2101:
                return R.string.error_2101;
            case 2102:
                return R.string.error_2102;
            case 2103:
                return R.string.error_2103;
            case 2104:
                return R.string.error_2104;
            case 2105:
                return R.string.error_2105;
            case 2106:
                return R.string.error_2106;
            case 3001:
                return R.string.error_3001;
            case 3002:
                return R.string.error_3002;
            case 3003:
                return R.string.error_3003;
            case 3004:
                return R.string.error_3004;
            case 3005:
                return R.string.error_3005;
            case 3006:
                return R.string.error_3006;
            case 3007:
                return R.string.error_3007;
            case 3008:
                return R.string.error_3008;
            case 3009:
                return R.string.error_3009;
            case 3010:
                return R.string.error_3010;
            case 3011:
                return R.string.error_3011;
            case 3012:
                return R.string.error_3012;
            case 3013:
                return R.string.error_3013;
            case 3014:
                return R.string.error_3014;
            case 3015:
                return R.string.error_3015;
            case 3016:
                return R.string.error_3016;
            case 3017:
                return R.string.error_3017;
            case 3101:
                return R.string.error_3101;
            case 3102:
                return R.string.error_3102;
            case 3103:
                return R.string.error_3103;
            case 3201:
                return R.string.error_3201;
            case 3202:
                return R.string.error_3202;
            case 3203:
                return R.string.error_3203;
            case 3204:
                return R.string.error_3204;
            case 3205:
                return R.string.error_3205;
            case 3206:
                return R.string.error_3206;
            case 3207:
                return R.string.error_3207;
            case 3208:
                return R.string.error_3208;
            case 3209:
                return R.string.error_3209;
            case 3210:
                return R.string.error_3210;
            case 3211:
                return R.string.error_3211;
            case 3212:
                return R.string.error_3212;
            case 3213:
                return R.string.error_3213;
            case 3214:
                return R.string.error_3214;
            case 3215:
                return R.string.error_3215;
            case 3216:
                return R.string.error_3216;
            case 4001:
                return R.string.error_4001;
            case 4002:
                return R.string.error_4002;
            case 4003:
                return R.string.error_4003;
            case 4201:
                return R.string.error_4201;
            case 4202:
                return R.string.error_4202;
            case 4203:
                return R.string.error_4203;
            case 4204:
                return R.string.error_4204;
            case 4205:
                return R.string.error_4205;
            case 5001:
                return R.string.error_5001;
            case 5002:
                return R.string.error_5002;
            case 5003:
                return R.string.error_5003;
            case 5004:
                return R.string.error_5004;
            case 5005:
                return R.string.error_5005;
            case 5006:
                return R.string.error_5006;
            case 5007:
                return R.string.error_5007;
            case 5008:
                return R.string.error_5008;
            case 5101:
                return R.string.error_5101;
            case 5102:
                return R.string.error_5102;
            case 5103:
                return R.string.error_5103;
            case 5104:
                return R.string.error_5104;
            case 5105:
                return R.string.error_5105;
            case 5106:
                return R.string.error_5106;
            case 5201:
                return R.string.error_5201;
            case 5202:
                return R.string.error_5202;
            case 5203:
                return R.string.error_5203;
            case 5204:
                return R.string.error_5204;
            case 5205:
                return R.string.error_5205;
            case 5206:
                return R.string.error_5206;
            // Any code without a case returns 0, which callers must treat as "no message".
            default:
                return 0;
        }
    }
}
