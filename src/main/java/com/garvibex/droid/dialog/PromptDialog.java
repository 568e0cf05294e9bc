/*
 * Shows a centered prompt dialog configured through chained setters that return the dialog itself.
 * The layout holds four buttons, and setButtonStyle decides which are visible. Each button setter
 * stores only its text and listener. A click is routed to the stored listener together with a
 * DialogInterface button constant. The message text and a custom content view share one area, and
 * the title can be swapped for a margin view. onClick never dismisses, so a listener that wants
 * the dialog closed must call dismiss on the DialogInterface it receives.
 */
package com.garvibex.droid.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvibex.droid.R;

public class PromptDialog extends Dialog implements View.OnClickListener {

	/**
	 * Any style other than BUTTON_STYLE_DOUBLE or BUTTON_STYLE_THREE, including
	 * BUTTON_STYLE_SINGLE or 0, shows only the single button.
	 */
	public final static int BUTTON_STYLE_SINGLE = 1;
	public final static int BUTTON_STYLE_DOUBLE = 2;
	public final static int BUTTON_STYLE_THREE = 3;
	View viMargin;
	TextView tvTitle;
	TextView tvMessage;
	RelativeLayout rlContent;
	Button btSingle;
	Button btLeft;
	Button btRight;
	Button btCenter;
	/**
	 * A listener left null makes its button do nothing, and the dialog stays open.
	 */
	private DialogInterface.OnClickListener leftOnClick;
	private DialogInterface.OnClickListener rightOnClick;
	private DialogInterface.OnClickListener centerOnClick;
	private DialogInterface.OnClickListener singleOnClick;
	Context mContext;

	@SuppressWarnings("deprecation")
	public PromptDialog(Context context) {
		super(context, R.style.PromptDialog);
		mContext = context;

		setContentView(R.layout.dialog_prompt);
		WindowManager.LayoutParams windowParams = getWindow().getAttributes();
		windowParams.gravity = Gravity.CENTER;

		this.viMargin = findViewById(R.id.vi_margin);
		this.tvTitle = (TextView) findViewById(R.id.tv_title);
		this.tvMessage = (TextView) findViewById(R.id.tv_message);
		this.rlContent = (RelativeLayout) findViewById(R.id.rl_content);
		this.btLeft = (Button) findViewById(R.id.rb_left);
		this.btRight = (Button) findViewById(R.id.rb_right);
		this.btCenter = (Button) findViewById(R.id.rb_center);
		this.btSingle = (Button) findViewById(R.id.rb_single);
		// All four buttons share this listener, and onClick tells them apart by view id.
		this.btLeft.setOnClickListener(this);
		this.btRight.setOnClickListener(this);
		this.btCenter.setOnClickListener(this);
		this.btSingle.setOnClickListener(this);

	}

	/**
	 * Button setters change no visibility, so setButtonStyle must also be called to choose which
	 * buttons appear.
	 */
	public PromptDialog setLeftButton(String text, DialogInterface.OnClickListener click) {
		btLeft.setText(text);
		leftOnClick = click;
		return this;
	}

	public PromptDialog setLeftButton(int resId, DialogInterface.OnClickListener click) {
		btLeft.setText(resId);
		leftOnClick = click;
		return this;
	}

	public PromptDialog setRightButton(String text, DialogInterface.OnClickListener click) {
		btRight.setText(text);
		rightOnClick = click;
		return this;
	}

	public PromptDialog setRightButton(int resId, DialogInterface.OnClickListener click) {
		btRight.setText(resId);
		rightOnClick = click;
		return this;
	}

	public PromptDialog setCenterButton(String text, DialogInterface.OnClickListener click) {
		btCenter.setText(text);
		centerOnClick = click;
		return this;
	}

	public PromptDialog setCenterButton(int resId, DialogInterface.OnClickListener click) {
		btCenter.setText(resId);
		centerOnClick = click;
		return this;
	}

	public PromptDialog setSingleButton(String text, DialogInterface.OnClickListener click) {
		btSingle.setText(text);
		singleOnClick = click;
		return this;
	}

	public PromptDialog setSingleButton(int resId, DialogInterface.OnClickListener click) {
		btSingle.setText(resId);
		singleOnClick = click;
		return this;
	}

	/**
	 * For example, BUTTON_STYLE_THREE shows left, right and center and hides single, while a value
	 * of 5 falls to the default and shows single alone.
	 */
	public PromptDialog setButtonStyle(int style) {
		switch (style) {
			case BUTTON_STYLE_DOUBLE:
				btLeft.setVisibility(View.VISIBLE);
				btRight.setVisibility(View.VISIBLE);
				btCenter.setVisibility(View.GONE);
				btSingle.setVisibility(View.GONE);
				break;
			case BUTTON_STYLE_THREE:
				btLeft.setVisibility(View.VISIBLE);
				btRight.setVisibility(View.VISIBLE);
				btCenter.setVisibility(View.VISIBLE);
				btSingle.setVisibility(View.GONE);
				break;
			default:
				btLeft.setVisibility(View.GONE);
				btRight.setVisibility(View.GONE);
				btCenter.setVisibility(View.GONE);
				btSingle.setVisibility(View.VISIBLE);
				break;
		}
		return this;
	}

	/**
	 * Showing the message hides the custom content, so whichever of setMessage or setContent is
	 * called last decides what is shown.
	 */
	public PromptDialog setMessage(String message) {
		tvMessage.setText(message);
		tvMessage.setVisibility(View.VISIBLE);
		rlContent.setVisibility(View.GONE);
		return this;
	}

	public PromptDialog setMessage(int resId) {
		tvMessage.setText(resId);
		tvMessage.setVisibility(View.VISIBLE);
		rlContent.setVisibility(View.GONE);
		return this;
	}

	/**
	 * Inflating with a null parent drops the layout params declared on the resource's root view.
	 */
	public PromptDialog setContent(int resId) {
		View view = LayoutInflater.from(mContext).inflate(resId, null);
		return setContent(view);
	}

	public PromptDialog setContent(View view) {
		// Removing the old views first means repeated calls replace the content instead of
		// stacking it.
		rlContent.removeAllViews();
		rlContent.addView(view);
		rlContent.setVisibility(View.VISIBLE);
		tvMessage.setVisibility(View.GONE);
		return this;
	}

	/**
	 * A null title hides the title view and shows the margin view in its place.
	 */
	public PromptDialog setTitle(String title) {
		if(title == null){
			viMargin.setVisibility(View.VISIBLE);
			tvTitle.setVisibility(View.GONE);
		} else{
			tvTitle.setText(title);
			tvTitle.setVisibility(View.VISIBLE);
			viMargin.setVisibility(View.GONE);
		}
		return this;
	}

	/**
	 * Overrides Dialog.setTitle(int) with the same layout switch, treating resource id 0 like a
	 * null title; it changes only the in-layout title view.
	 */
	@Override
	public void setTitle(int resId) {
		if(resId == 0){
			viMargin.setVisibility(View.VISIBLE);
			tvTitle.setVisibility(View.GONE);
		} else{
			tvTitle.setText(resId);
			tvTitle.setVisibility(View.VISIBLE);
			viMargin.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.rb_left:
				// Left and single both report BUTTON_POSITIVE, right reports BUTTON_NEGATIVE, and
				// center reports BUTTON_NEUTRAL.
				if (leftOnClick != null) leftOnClick.onClick(this, DialogInterface.BUTTON_POSITIVE);
				break;
			case R.id.rb_right:
				if (rightOnClick != null) rightOnClick.onClick(this, DialogInterface.BUTTON_NEGATIVE);
				break;
			case R.id.rb_center:
				if (centerOnClick != null) centerOnClick.onClick(this, DialogInterface.BUTTON_NEUTRAL);
				break;
			case R.id.rb_single:
				if (singleOnClick != null) singleOnClick.onClick(this, DialogInterface.BUTTON_POSITIVE);
				break;
			default:
				break;
		}
	}
}
