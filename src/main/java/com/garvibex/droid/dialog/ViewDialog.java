/*
 * Builds a centered dialog with a title, a replaceable content area and up to four buttons, of
 * which setButtonStyle decides which are visible. Each setter pairs a button's label with its own
 * listener. Every click comes through onClick, which maps the clicked button to a DialogInterface
 * button constant for that listener. No click dismisses the dialog, so listeners must do it.
 */
package com.garvibex.droid.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvibex.droid.R;

public class ViewDialog extends Dialog implements View.OnClickListener{
	/**
	 * Values for setButtonStyle: DOUBLE shows left and right, THREE adds center, and any other
	 * value shows only the single button.
	 */
	public final static int BUTTON_STYLE_SINGLE = 1;
	public final static int BUTTON_STYLE_DOUBLE = 2;
	public final static int BUTTON_STYLE_THREE = 3;
	TextView tvTitle;
	RelativeLayout rlView;
	Button btSingle;
	Button btLeft;
	Button btRight;
	Button btCenter;
	/**
	 * Each listener stays null until its setter runs, and a click on a button without one does
	 * nothing.
	 */
	private OnClickListener leftOnClick;
	private OnClickListener rightOnClick;
	private OnClickListener centerOnClick;
	private OnClickListener singleOnClick;
	Context context;

	@SuppressWarnings("deprecation")
	public ViewDialog(Context context) {
		super(context, R.style.ViewDialog);
		this.context = context;

		setContentView(R.layout.dialog_view);
		WindowManager.LayoutParams windowParams = getWindow().getAttributes();
		windowParams.gravity = Gravity.CENTER;

		this.tvTitle = (TextView) findViewById(R.id.tv_title);
		this.rlView = (RelativeLayout) findViewById(R.id.rl_view);
		this.btLeft = (Button) findViewById(R.id.bt_left);
		this.btRight = (Button) findViewById(R.id.bt_right);
		this.btCenter = (Button) findViewById(R.id.bt_center);
		this.btSingle = (Button) findViewById(R.id.bt_single);
		this.btLeft.setOnClickListener(this);
		this.btRight.setOnClickListener(this);
		this.btCenter.setOnClickListener(this);
		this.btSingle.setOnClickListener(this);

		// Starts with the left and right buttons visible, so the single and center buttons need an
		// explicit setButtonStyle call to appear.
		setButtonStyle(BUTTON_STYLE_DOUBLE);
	}

	public void setLeftButton(String text, OnClickListener click) {
		btLeft.setText(text);
		leftOnClick = click;
	}

	public void setLeftButton(int resId, OnClickListener click) {
		btLeft.setText(resId);
		leftOnClick = click;
	}

	public void setRightButton(String text, OnClickListener click) {
		btRight.setText(text);
		rightOnClick = click;
	}

	public void setRightButton(int resId, OnClickListener click) {
		btRight.setText(resId);
		rightOnClick = click;
	}

	public void setCenterButton(String text, OnClickListener click) {
		btCenter.setText(text);
		centerOnClick = click;
	}

	public void setCenterButton(int resId, OnClickListener click) {
		btCenter.setText(resId);
		centerOnClick = click;
	}

	public void setSingleButton(String text, OnClickListener click) {
		btSingle.setText(text);
		singleOnClick = click;
	}

	public void setSingleButton(int resId, OnClickListener click) {
		btSingle.setText(resId);
		singleOnClick = click;
	}

	/**
	 * Setting visibility on all four buttons in every branch means a later call fully replaces an
	 * earlier style. For example, THREE after SINGLE hides the single button again.
	 */
	public void setButtonStyle(int style) {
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
	}

	public View setView(int resId) {
		// Inflated with a null parent, so the root's layout parameters from the resource are
		// dropped. The other overload then adds the view with match-parent width and wrap-content
		// height.
		View view = LayoutInflater.from(context).inflate(resId, null);
		return setView(view);
	}

	public View setView(View view) {
		// Clears earlier content first, so the area holds only the most recent view. The same view
		// is returned so callers can look up its children.
		rlView.removeAllViews();
		rlView.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		return view;
	}

	public void setTitle(String title){
		tvTitle.setText(title);
	}

	@Override
	public void setTitle(int resId) {
		tvTitle.setText(resId);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.bt_left:
				// Left reports BUTTON_POSITIVE, which the single button also reports, so a
				// listener shared by both cannot tell them apart by which.
				if (leftOnClick != null) leftOnClick.onClick(this, DialogInterface.BUTTON_POSITIVE);
				break;
			case R.id.bt_right:
				// Right reports BUTTON_NEGATIVE, and center below reports BUTTON_NEUTRAL.
				if (rightOnClick != null) rightOnClick.onClick(this, DialogInterface.BUTTON_NEGATIVE);
				break;
			case R.id.bt_center:
				if (centerOnClick != null) centerOnClick.onClick(this, DialogInterface.BUTTON_NEUTRAL);
				break;
			case R.id.bt_single:
				if (singleOnClick != null) singleOnClick.onClick(this, DialogInterface.BUTTON_POSITIVE);
				break;
			default:
				break;
		}
	}

	/**
	 * Callback receiving the dialog itself and the DialogInterface button constant chosen in
	 * onClick.
	 */
	public interface OnClickListener {
		void onClick(ViewDialog dialog, int which);
	}
}
