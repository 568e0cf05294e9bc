/*
 * Builds a centered dialog from the same loading layout and starts the image animation once, at
 * construction. Its setMessage overloads take plain text, a string resource, or a formatted
 * resource string. The formatted string is resolved through the stored context.
 */
package com.garvibex.droid.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvibex.droid.R;

public class ProgressDialog extends Dialog {

	private Context context;
	private TextView tvMessage;

	public ProgressDialog(Context context) {
		super(context, R.style.ProgressDialog);
		// Kept only so the formatted setMessage overload can resolve resource strings after
		// construction.
		this.context = context;

		setContentView(R.layout.dialog_loading);
		WindowManager.LayoutParams windowParams = getWindow().getAttributes();
		windowParams.gravity = Gravity.CENTER;
		// The animation starts here rather than in onStart, so it runs from the moment the dialog
		// is built. This class has no matching stop call.
		ImageView ivLoading = (ImageView)findViewById(R.id.iv_loading);
		((AnimationDrawable)ivLoading.getDrawable()).start();

		tvMessage = (TextView) findViewById(R.id.tv_message);
	}
	/**
	 * 设置提示内容
	 *
	 * @param resId
	 *            提示内容资源ID
	 */
	public void setMessage(int resId) {
		tvMessage.setText(resId);
	}

	/**
	 * 设置提示内容
	 *
	 * @param resId
	 *            提示内容格式化资源ID
	 * @param formatArgs
	 *            格式化参数
	 */
	public void setMessage(int resId, Object... formatArgs) {
		// Formats with the context's resources, so a resource reading "%1$d files" with argument 3
		// shows "3 files".
		tvMessage.setText(context.getString(resId, formatArgs));
	}

	/**
	 * 设置提示内容
	 *
	 * @param message
	 *            提示内容
	 */
	public void setMessage(String message) {
		tvMessage.setText(message);
	}

}
