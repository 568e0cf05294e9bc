/*
 * Shows a centered, styled dialog with an animated image and a text message. The constructor binds
 * both views, the setMessage overloads return the dialog so calls can be chained, and onStart and
 * onStop run the image's frame animation only while the dialog is started.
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

public class LoadingDialog extends Dialog{

	ImageView ivLoading;
	TextView tvMessage;

	@SuppressWarnings("deprecation")
	public LoadingDialog(Context context) {
		super(context, R.style.LoadingDialog);
		setContentView(R.layout.dialog_loading);
		WindowManager.LayoutParams windowParams = getWindow().getAttributes();
		windowParams.gravity = Gravity.CENTER;

		this.ivLoading = (ImageView)findViewById(R.id.iv_loading);
		this.tvMessage = (TextView) findViewById(R.id.tv_message);
	}

	public LoadingDialog setMessage(String msg){
		tvMessage.setText(msg);
		return this;
	}
	
	public LoadingDialog setMessage(int resId){
		tvMessage.setText(resId);
		return this;
	}
	
	/**
	 * Starts the frame animation before the dialog starts. The cast requires the image drawable in
	 * dialog_loading to be an AnimationDrawable; any other drawable throws ClassCastException
	 * here.
	 */
	@Override
	public void onStart(){
		((AnimationDrawable)ivLoading.getDrawable()).start();
		super.onStart();
	}

	/**
	 * Stops the animation once the dialog stops, so frames do not keep running while it is not
	 * shown.
	 */
	@Override
	public void onStop() {
		super.onStop();
		((AnimationDrawable) ivLoading.getDrawable()).stop();
	}
}
