/*
 * Validates text typed into forms, one static method per field, such as nickname, mobile,
 * password, price, reply and comment. Each method runs its checks in a fixed order, shows a short
 * Toast with the message for the first rule that fails, and returns false. It returns true only
 * when no rule fails, so at most one message appears per call. The methods keep no state and can
 * be called in any order, but each needs a Context that Toast.makeText can use.
 */
package com.garvibex.droid.application;

import android.content.Context;
import android.widget.Toast;

import com.garvibex.droid.R;

import org.ym.java.struct.YmString;

public class Shou65Check {
	// 昵称符合规则
	public static boolean nickname(Context context, String value) {
		// Emptiness is judged on the trimmed value, so "   " shows the empty message, while the
		// length rule below looks at the untrimmed string.
		boolean passed = false;
		
		// 非空
		if (value == null || value.trim().equals("")) {
			Toast.makeText(context, R.string.check_nickname_empty, Toast.LENGTH_SHORT).show();
		} else {
			// 最短
			if (value.length() < 1) {
				Toast.makeText(context, R.string.check_nickname_too_short, Toast.LENGTH_SHORT).show();
			} else {
				passed = true;
			}
		}
		
		return passed;
	}
	
	// 输入昵称的时候
	public static boolean nicknameSetter(Context context, String value) {
		// Stricter than nickname: the length YmString.length reports must be 4 to 20 inclusive,
		// and then the value must match a pattern of word characters and the CJK ideograph range
		// U+4E00 to U+9FA5; a length of 3 gives the too-short message.
		boolean passed = false;
		
		int len = YmString.length(value);
		
		if (len == 0) {
			// 空
			Toast.makeText(context, R.string.check_nickname_empty, Toast.LENGTH_SHORT).show();
		} else if (len < 4) {
			// 太短
			Toast.makeText(context, R.string.check_nickname_too_short, Toast.LENGTH_SHORT).show();
		} else if (len > 20) {
			// 太长
			Toast.makeText(context, R.string.check_nickname_too_long, Toast.LENGTH_SHORT).show();
		} else if (!YmString.match(value, "[\\w\\u4E00-\\u9FA5]+")) {
			// 含其他字符
			Toast.makeText(context, R.string.check_nickname_pattern, Toast.LENGTH_SHORT).show();
		} else {
			passed = true;
		}
		
		return passed;
	}
	
	// 邮件非空
	public static boolean mailSetter(Context context, String value) {
		boolean pass = false;
		// Only emptiness is checked, with no trim and no address format, so "  " or any other
		// non-empty text passes.
		if (value == null || value.length() == 0) {
			Toast.makeText(context, R.string.check_mail_empty, Toast.LENGTH_SHORT).show();
		} else {
			pass = true;
		}
		return pass;
	}
	
	// 手机号非空、规则
	public static boolean mobileSetter(Context context, String value) {
		boolean pass = false;
		// Length here is String.length in chars, 6 to 20 inclusive, and is checked before the
		// digits-only pattern; "12345" gives too short and 21 digits give too long.
		if (value == null || value.length() == 0) {
			Toast.makeText(context, R.string.check_mobile_empty, Toast.LENGTH_SHORT).show();
		} else if (value.length() < 6) {
			Toast.makeText(context, R.string.check_mobile_too_short, Toast.LENGTH_SHORT).show();
		} else if (value.length() > 20) {
			Toast.makeText(context, R.string.check_mobile_too_long, Toast.LENGTH_SHORT).show();
		} else if (!YmString.match(value, "[\\d]+")) {
			Toast.makeText(context, R.string.check_mobile_pattern, Toast.LENGTH_SHORT).show();
		} else {
			pass = true;
		}
		return pass;
	}
	
	// 密码非空、规则
	public static boolean passwordSetter(Context context, String value) {
		boolean pass = false;
		// Same 6 to 20 bounds as mobileSetter, followed by a word-character pattern instead of
		// digits.
		if (value == null || value.length() == 0) {
			Toast.makeText(context, R.string.check_password_empty, Toast.LENGTH_SHORT).show();
		} else if (value.length() < 6) {
			Toast.makeText(context, R.string.check_password_too_short, Toast.LENGTH_SHORT).show();
		} else if (value.length() > 20) {
			Toast.makeText(context, R.string.check_password_too_long, Toast.LENGTH_SHORT).show();
		} else if (!YmString.match(value, "[\\w]+")) {
			Toast.makeText(context, R.string.check_password_pattern, Toast.LENGTH_SHORT).show();
		} else {
			pass = true;
		}
		return pass;
	}
	
	// 密码非空
	public static boolean passwordPutter(Context context, String value) {
		boolean pass = false;
		// Checks only emptiness, with none of the length or pattern rules that passwordSetter
		// applies.
		if (value == null || value.length() == 0) {
			Toast.makeText(context, R.string.check_password_empty, Toast.LENGTH_SHORT).show();
		} else {
			pass = true;
		}
		return pass;
	}
	
	// 验证码不为空
	public static boolean captchaSetter(Context context, String value) {
		boolean pass = false;
		if (value == null || value.length() == 0) {
			Toast.makeText(context, R.string.check_captcha_empty, Toast.LENGTH_SHORT).show();
		} else {
			pass = true;
		}
		return pass;
	}
	
	/**
	 * input主题设置
	 */
	public static boolean subjectSetter(Context context, String data) {
		boolean pass = false;
		
		// Subject length must be 6 to 40 inclusive by YmString.length; a length of 41 gives the
		// too-long message.
		int len = YmString.length(data);
		
		if (len == 0) {
			Toast.makeText(context, R.string.check_subject_empty, Toast.LENGTH_SHORT).show();
		} else if (len < 6) {
			// 太短
			Toast.makeText(context, R.string.check_subject_too_short, Toast.LENGTH_SHORT).show();
		} else if (len > 40) {
			// 太长
			Toast.makeText(context, R.string.check_subject_too_long, Toast.LENGTH_SHORT).show();
		} else {
			pass = true;
		}
		
		return pass;
	}
	
	/**
	 * input帖子设置
	 */
	public static boolean postSetter(Context context, String data) {
		boolean pass = false;
		
		// Only a lower bound applies, so any non-zero length passes and there is no upper limit.
		int len = YmString.length(data);
		
		if (len == 0) {
			Toast.makeText(context, R.string.check_post_empty, Toast.LENGTH_SHORT).show();
		} else if (len < 1) {
			// 太短
			Toast.makeText(context, R.string.check_post_too_short, Toast.LENGTH_SHORT).show();
		} else {
			pass = true;
		}
		
		return pass;
	}
	
	/**
	 * input价格设置
	 */
	public static boolean priceSetter(Context context, String data) {
		boolean pass = false;
		
		// 输入验证
		if (data == null || data.length() == 0) {
			Toast.makeText(context, R.string.check_price_empty, Toast.LENGTH_SHORT).show();
		} else {
			double value;
			
			try {
				// parseDouble also accepts exponent forms such as "1e3" and ignores leading and
				// trailing whitespace.
				value = Double.parseDouble(data);
			} catch (NumberFormatException e) {
				Toast.makeText(context, R.string.check_price_pattern, Toast.LENGTH_SHORT).show();
				// Returning here skips the range checks, and pass is still false.
				return pass;
			}
			
			// 小于0
			if (value < 0) {
				Toast.makeText(context, R.string.check_price_pattern, Toast.LENGTH_SHORT).show();
			} else if (value > 99999999) {
				// 超出上限
				Toast.makeText(context, R.string.check_price_pattern, Toast.LENGTH_SHORT).show();
			} else {
				pass = true;
			}
		}
		
		return pass;
	}
	
	/**
	 * 回帖输入
	 */
	public static boolean replySetter(Context context, String data) {
		boolean pass = false;
		
		int len = YmString.length(data);
		
		if (len == 0) {
			Toast.makeText(context, R.string.check_reply_empty, Toast.LENGTH_SHORT).show();
		} else if (len < 1) {
			Toast.makeText(context, R.string.check_reply_too_short, Toast.LENGTH_SHORT).show();
		} else {
			pass = true;
		}
		
		return pass;
	}
	
	/**
	 * 预约输入
	 */
	public static boolean bookSetter(Context context, String data) {
		boolean pass = false;
		
		// Booking text must be 1 to 60 long by YmString.length.
		int len = YmString.length(data);
		
		if (len == 0) {
			Toast.makeText(context, R.string.check_book_empty, Toast.LENGTH_SHORT).show();
		} else if (len < 1) {
			Toast.makeText(context, R.string.check_book_too_short, Toast.LENGTH_SHORT).show();
		} else if (len > 60) {
			Toast.makeText(context, R.string.check_book_too_long, Toast.LENGTH_SHORT).show();
		} else {
			pass = true;
		}
		
		return pass;
	}
	
	/**
	 * 拒绝说明
	 */
	public static boolean refuseSetter(Context context, String data) {
		boolean pass = false;
		
		// Same 1 to 60 bounds as bookSetter, with the refusal messages.
		int len = YmString.length(data);
		
		if (len == 0) {
			Toast.makeText(context, R.string.check_refuse_empty, Toast.LENGTH_SHORT).show();
		} else if (len < 1) {
			Toast.makeText(context, R.string.check_refuse_too_short, Toast.LENGTH_SHORT).show();
		} else if (len > 60) {
			Toast.makeText(context, R.string.check_refuse_too_long, Toast.LENGTH_SHORT).show();
		} else {
			pass = true;
		}
		
		return pass;
	}
	
	/**
	 * 评论
	 */
	public static boolean commentSetter(Context context, String data) {
		boolean pass = false;
		
		// Comments may reach 280 by YmString.length before the too-long message appears.
		int len = YmString.length(data);
		
		if (len == 0) {
			Toast.makeText(context, R.string.check_comment_empty, Toast.LENGTH_SHORT).show();
		} else if (len < 1) {
			Toast.makeText(context, R.string.check_comment_too_short, Toast.LENGTH_SHORT).show();
		} else if (len > 280) {
			Toast.makeText(context, R.string.check_comment_too_long, Toast.LENGTH_SHORT).show();
		} else {
			pass = true;
		}
		
		return pass;
	}
	
	/**
	 * 签名
	 */
	public static boolean signSetter(Context context, String data) {
		boolean pass = false;
		
		// Same 280 limit as commentSetter, with the signature messages.
		int len = YmString.length(data);
		
		if (len == 0) {
			Toast.makeText(context, R.string.check_sign_empty, Toast.LENGTH_SHORT).show();
		} else if (len < 1) {
			Toast.makeText(context, R.string.check_sign_too_short, Toast.LENGTH_SHORT).show();
		} else if (len > 280) {
			Toast.makeText(context, R.string.check_sign_too_long, Toast.LENGTH_SHORT).show();
		} else {
			pass = true;
		}
		
		return pass;
	}
	
	/**
	 * 旅行目标
	 */
	public static boolean dreamSetter(Context context, String data) {
		boolean pass = false;
		
		int len = YmString.length(data);
		
		// Only the upper bound of 30 is checked, so an empty value passes; the failure message is
		// a literal string rather than a resource.
		if (len > 30) {
			Toast.makeText(context, "想去的地方太多了，选几个最想去的吧", Toast.LENGTH_SHORT).show();
		} else {
			pass = true;
		}
		
		return pass;
	}
}
