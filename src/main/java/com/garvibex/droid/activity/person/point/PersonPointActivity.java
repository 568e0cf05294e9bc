/*
 * Shows the user's point history and total and lets them spend points on an application. onCreate
 * starts the history request through the shared handler, which later fills tvTotal and apHistory
 * and may reveal rbGuan. Tapping rbGuan opens a two-button confirmation. Confirming shows a
 * non-cancelable progress dialog and sends the apply request, and the handler hides that dialog
 * when the reply comes. The back view and the back key both finish the activity with a
 * slide-to-right transition.
 */
package com.garvibex.droid.activity.person.point;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.garvibex.droid.R;
import com.garvibex.droid.activity.BaseActivity;
import com.garvibex.droid.api.person.ApiPersonPointHistory;
import com.garvibex.droid.api.person.ApiPersonSendApply;
import com.garvibex.droid.dialog.LoadingDialog;
import com.garvibex.droid.dialog.PromptDialog;

public class PersonPointActivity extends BaseActivity implements
		View.OnClickListener
{
	/**
	 * The handler keeps this activity as its host and receives both API replies. The views and
	 * adapter below are package-visible so it can update them directly.
	 */
	final PersonPointHandler handler = new PersonPointHandler(this);
	
	LoadingDialog mProgressDialog;
	
	ListView lvHistory;
	PointAdapter apHistory;
	
	TextView tvTotal;
	Button rbGuan;
	
	public PersonPointActivity()
	{
		super(R.layout.activity_person_point);
	}
	
	@Override
	protected void onInitData(Intent intent)
	{
		// onInitView hands this adapter to the ListView, so it has to exist before that runs.
		apHistory = new PointAdapter();
	}
	
	@Override
	protected void onInitView()
	{
		findViewById(R.id.ll_back).setOnClickListener(this);
		
		tvTotal = (TextView) findViewById(R.id.tv_total);
		
		lvHistory = (ListView) findViewById(R.id.lv_history);
		lvHistory.setAdapter(apHistory);
		rbGuan = (Button)findViewById(R.id.rb_guan);
		rbGuan.setOnClickListener(this);
	}
	
	@Override
	protected void onRestoreState(Bundle savedInstanceState)
	{
	}
	
	@Override
	protected void onCreate()
	{
		ApiPersonPointHistory.api(handler);
	}
	
	@Override
	protected void onSaveState(Bundle outState)
	{
	}
	
	@Override
	protected void onForeground()
	{
	}
	
	@Override
	protected void onBackground()
	{
	}
	
	@Override
	protected void onReceiveBroadcast(int action, Intent intent)
	{
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// The back key finishes the activity itself and returns false; every other key falls
		// through to the default handling.
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			backUp();
		} else
		{
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	
	void backUp()
	{
		finish();
		overridePendingTransition(R.anim.transitions_toright_in, R.anim.transitions_toright_out);
	}
	
	/**
	 * The dialog is built once on first use and reused afterwards. It is not cancelable, so it
	 * stays up until hideProgressDialog is called from the reply handler.
	 */
	void showProgressDialog(String message)
	{
		if (mProgressDialog == null)
		{
			mProgressDialog = new LoadingDialog(this);
			mProgressDialog.setCancelable(false);
		}
		
		mProgressDialog.setMessage(message);
		mProgressDialog.show();
	}
	
	/**
	 * Does nothing if no progress dialog has been created yet.
	 */
	void hideProgressDialog()
	{
		if (mProgressDialog != null)
		{
			mProgressDialog.dismiss();
		}
	}
	
	void sendApply()
	{
		showProgressDialog("提交申请中");
		
		ApiPersonSendApply.api(handler);
	}
	
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.ll_back :
				backUp();
				break;
			case R.id.rb_guan:
				PromptDialog dialog = new PromptDialog(this);
				dialog.setButtonStyle(PromptDialog.BUTTON_STYLE_DOUBLE);
				// The confirmation text quotes a 2000-point cost; the request itself is sent
				// without any point amount.
				dialog.setMessage("提交管培生申请将消耗2000分，确认提交？");
				
				dialog.setLeftButton(R.string.button_cancel, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
					}
				});
				
				dialog.setRightButton(R.string.button_ok, new DialogInterface.OnClickListener()
				{
					
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						// The request is sent before the prompt is dismissed. The progress dialog
						// shown by sendApply then covers the screen until the reply arrives.
						sendApply();
						dialog.dismiss();
					}
				});
				
				dialog.show();
				
				break;
		}
	}
}
