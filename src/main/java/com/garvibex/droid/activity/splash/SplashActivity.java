/*
 * Runs the launch screen in one of two modes, chosen by comparing the stored lead version with the
 * installed versionCode. If they differ, it shows a three-page guide in a ViewPager and stores the
 * new version. Tapping the last page closes the activity. Otherwise it shows a splash image and
 * starts a two-step countdown in SplashHandler, which later calls back into backUp and onClick. In
 * both modes it then starts the token check, the splash request and the update check, all
 * reporting to the application handler rather than to this activity.
 */
package com.garvibex.droid.activity.splash;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.garvibex.droid.BuildConfig;
import com.garvibex.droid.R;
import com.garvibex.droid.activity.BaseActivity;
import com.garvibex.droid.adapter.BasePagerAdapter;
import com.garvibex.droid.api.init.ApiInitCheckToken;
import com.garvibex.droid.api.init.ApiInitSplash;
import com.garvibex.droid.application.Shou65Application;
import com.garvibex.droid.application.Shou65Code;
import com.garvibex.droid.application.Shou65Global;
import com.garvibex.droid.data.LeadData;
import com.garvibex.droid.data.SplashData;
import com.garvibex.droid.image.ImageLoader;
import com.garvibex.droid.model.SplashModel;
import com.garvibex.droid.model.TokenModel;

public class SplashActivity extends BaseActivity implements View.OnClickListener
{
	/* (non-Javadoc)
	 * @see com.garvibex.droid.activity.BaseActivity#onInitData(android.content.Intent)
	 */
	@Override
	protected void onInitData(Intent intent)
	{
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// onCreate reads this field on the splash path, so it must already be assigned when
		// onCreate runs.
		imageLoader = Shou65Application.getImageLoader();
	}

	/* (non-Javadoc)
	 * @see com.garvibex.droid.activity.BaseActivity#onRestoreState(android.os.Bundle)
	 */
	@Override
	protected void onRestoreState(Bundle savedInstanceState)
	{
	}

	/* (non-Javadoc)
	 * @see com.garvibex.droid.activity.BaseActivity#onInitView()
	 */
	@Override
	protected void onInitView()
	{
		vpLead = (ViewPager)findViewById(R.id.vp_lead) ;
		ivSplash = (ImageView)findViewById(R.id.iv_splash) ;
	}

	/* (non-Javadoc)
	 * @see com.garvibex.droid.activity.BaseActivity#onCreate()
	 */
	@Override
	protected void onCreate()
	{
		// Version recorded the last time the guide was shown, compared below with the running
		// versionCode.
		int lastVersion = LeadData.readLead(this) ;
		// Fallback value kept if the package lookup below throws, since the catch leaves
		// nowVersion untouched.
		int nowVersion = BuildConfig.VERSION_CODE;
		try
		{
			PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(),0);
			nowVersion = packageInfo.versionCode;
		}
		catch(Exception e)
		{}

		// Any difference, upgrade or downgrade, shows the guide; on this path no countdown is
		// scheduled, so the activity closes only through the last page or the back key.
		if(nowVersion != lastVersion)
		{
			int[] leads = new int[]
			{
				R.drawable.lead_page_1,
				R.drawable.lead_page_2,
				R.drawable.lead_page_3,
			};
			View[] views = new View[leads.length];
			
			for(int i=0;i<leads.length;i++)
			{
				views[i] = new ImageView(this);
				views[i].setBackgroundResource(leads[i]);
				// Index 2 is the last of the three pages, so only that page gets the id onClick
				// matches to close the activity; adding or removing pages means changing this
				// index.
				if (i==2)
				{
					views[i].setId(R.id.s6_splash_lead_go) ;
					views[i].setOnClickListener(this);
				}
			}
			vpLead.setAdapter(new BasePagerAdapter(views)) ;
			vpLead.setCurrentItem(0) ;
			vpLead.setVisibility(View.VISIBLE);
			// Stored as soon as the guide is set up, so it appears once per version even if the
			// user leaves before the last page.
			LeadData.writeLead(this, nowVersion);
		}
		else
		{
			splash = SplashData.readSplash(this) ;
			Bitmap bitmap = null ;
			
			// The cached remote image is used only when the stored splash config enables it; a
			// null bitmap from either branch falls through to a local drawable.
			if (splash.show)
			{
				bitmap = imageLoader.getSplash(splash.image,null) ;
			}
			if (bitmap!=null)
			{
				ivSplash.setImageBitmap(bitmap) ;
			}
			else
			{
				int resId = 0 ;
				try
				{
					ApplicationInfo info = getPackageManager().getApplicationInfo(getPackageName(),PackageManager.GET_META_DATA);
					// The manifest metadata may name a drawable, which is resolved by name at run
					// time.
					String resName = info.metaData.getString("APP_DEFAULT_SPLASH");
					resId = getResources().getIdentifier(resName, "drawable", getPackageName()) ;
				}
				catch (PackageManager.NameNotFoundException e){}
				// getIdentifier returns 0 when no drawable has that name, so an unknown or missing
				// name ends up on splash_default.
				if (resId==0)
				{
					resId = R.drawable.splash_default ;
				}
				ivSplash.setImageResource(resId);
			}
			// First stage of the countdown: after 2000 ms SplashHandler swaps the image and
			// schedules the second stage, which closes the activity about 4000 ms after this call.
			handler.sendDelay(Shou65Code.STAND_SPLASH_COUNT_DOWN, 2000);
		}
		TokenModel token = Shou65Application.getToken() ;
		// In visit mode no token check is sent.
		if (!Shou65Application.isVisit())
		{
			ApiInitCheckToken.api(token.token,Shou65Application.getHandler()) ;
		}
		ApiInitSplash.api(Shou65Application.getHandler()) ;
		Shou65Application.checkUpdate() ;
	}
	
	/* (non-Javadoc)
	 * @see com.garvibex.droid.activity.BaseActivity#onSaveState(android.os.Bundle)
	 */
	@Override
	protected void onSaveState(Bundle outState)
	{
	}

	/* (non-Javadoc)
	 * @see com.garvibex.droid.activity.BaseActivity#onForeground()
	 */
	@Override
	protected void onForeground()
	{
	}

	/* (non-Javadoc)
	 * @see com.garvibex.droid.activity.BaseActivity#onBackground()
	 */
	@Override
	protected void onBackground()
	{
	}

	/* (non-Javadoc)
	 * @see com.garvibex.droid.activity.BaseActivity#onReceiveBroadcast(int, android.content.Intent)
	 */
	@Override
	protected void onReceiveBroadcast(int action, Intent intent)
	{
	}

	/**
	 * Shared exit used by the guide's last page, the image tap and the second countdown stage,
	 * always with the fade transition.
	 */
	void backUp()
	{
		finish() ;
		overridePendingTransition(R.anim.transitions_fade_in,R.anim.transitions_fade_out) ;
	}
	
	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.s6_splash_lead_go:
				backUp() ;
				break;
				
			// The splash image gets this listener only in the first countdown stage, so taps
			// before then do nothing.
			case R.id.iv_splash:
				// Cancels the pending second stage so the countdown does not call backUp again
				// after this tap has already finished the activity.
				handler.removeMessages(Shou65Code.STAND_SPLASH_COUNT_DOWN_2) ;
				Shou65Global.startWeb(this, "http://t.cn/RZEeUHJ");
				backUp() ;
				break;
		}
	}

	ViewPager vpLead ;
	ImageView ivSplash ;
	/**
	 * Created with the activity, so the handler can reach its views and backUp while messages are
	 * pending.
	 */
	final SplashHandler handler = new SplashHandler(this) ;

	/**
	 * Assigned only on the splash path; it stays null when the guide is shown.
	 */
	SplashModel splash ;
	ImageLoader imageLoader ;
	
	public SplashActivity()
	{
		super(R.layout.activity_splash);
	}

}
