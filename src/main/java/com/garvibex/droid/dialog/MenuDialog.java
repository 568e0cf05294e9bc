/*
 * Shows a menu dialog anchored to the bottom of the screen, whose rows are added at runtime and
 * which closes itself after any click. addItem and addRedItem each append a centered text row
 * followed by a dashed divider to llMenu, so rows appear in call order. Clicking a row passes the
 * row view and its id to the OnSelectItemListener. Clicking cancel only dismisses. The width given
 * to the constructor is applied in onStart, and the height is left as it is.
 */
package com.garvibex.droid.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvibex.droid.R;
import com.garvibex.droid.application.Shou65Density;

/**
 * 选择对话框，在屏幕的底部弹出
 */
public class MenuDialog extends Dialog implements View.OnClickListener {

	/**
	 * Called from onClick for rows only; while it is null, a row click just dismisses.
	 */
	private OnSelectItemListener mOnSelectItemListener;
	private Context mContext;

	private LinearLayout llMenu;
	/**
	 * Passed to Window.setLayout in onStart, so it is a pixel width or a LayoutParams constant
	 * such as MATCH_PARENT.
	 */
	private int width;

	public MenuDialog(Context context, int width) {
		super(context, R.style.MenuDialog);
		mContext = context;

		setContentView(R.layout.dialog_menu);
		findViewById(R.id.tv_cancel).setOnClickListener(this);
		llMenu = (LinearLayout) findViewById(R.id.ll_menu);

		WindowManager.LayoutParams windowParams = getWindow().getAttributes();
		windowParams.gravity = Gravity.BOTTOM;

		this.width = width;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Applied here rather than in the constructor so the width is set on each show, keeping
		// whatever height the window already has.
		getWindow().setLayout(width, getWindow().getAttributes().height);
	}

	public void setOnSelectItemListener(OnSelectItemListener mOnSelectItemListener){
		this.mOnSelectItemListener = mOnSelectItemListener;
	}

	public interface OnSelectItemListener {
		void onSelectItem(MenuDialog dialog, View menu, int id);
	}

	/**
	 * The id given here is what the listener later receives. If two rows share an id, the listener
	 * cannot tell them apart, and an id equal to tv_cancel only dismisses.
	 */
	public void addItem(int id, int strId) {
		LinearLayout.LayoutParams tvItemParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Shou65Density.dp2px(50.0F));
		TextView tvItem = new TextView(mContext);
		tvItem.setId(id);
		tvItem.setGravity(Gravity.CENTER);
		tvItem.setTextColor(0xFF666666);
		tvItem.setTextSize(17);
		tvItem.setText(strId);
		tvItem.setOnClickListener(this);
		llMenu.addView(tvItem, tvItemParams);
		addLine();

	}

	/**
	 * Same as addItem except for the red text color.
	 */
	public void addRedItem(int id, int strId) {
		LinearLayout.LayoutParams tvItemParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Shou65Density.dp2px(50.0F));
		TextView tvItem = new TextView(mContext);
		tvItem.setId(id);
		tvItem.setGravity(Gravity.CENTER);
		tvItem.setTextColor(0xFFFF6165);
		tvItem.setTextSize(17);
		tvItem.setText(strId);
		tvItem.setOnClickListener(this);
		llMenu.addView(tvItem, tvItemParams);
		addLine();

	}

	/**
	 * setLayerType exists only from API 11, hence the version check before forcing a software
	 * layer on the dashed divider.
	 */
	private void addLine() {
		LinearLayout.LayoutParams ivLineParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT
				, Shou65Density.dp2px(1.0F));
		ivLineParams.setMargins(Shou65Density.dp2px(25.0F), 0, Shou65Density.dp2px(25.0F), 0);
		ImageView ivLine = new ImageView(mContext);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			ivLine.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		ivLine.setBackgroundResource(R.drawable.shape_gray_dash_line);
		llMenu.addView(ivLine, ivLineParams);
	}

	/**
	 * Clears every row and divider added to llMenu, so the menu can be rebuilt with fresh addItem
	 * calls.
	 */
	public void removeAllItem() {
		llMenu.removeAllViews();
	}

	@Override
	public void onClick(View v) {
		// Cancel skips the listener; any other clicked id is treated as a menu row.
		switch (v.getId()){
			case R.id.tv_cancel:
				break;
			default:
				if(mOnSelectItemListener != null){
					mOnSelectItemListener.onSelectItem(this, v, v.getId());
				}
				break;
		}
		// Runs after the listener for every click, so the listener sees the dialog still open.
		dismiss();
	}
}
