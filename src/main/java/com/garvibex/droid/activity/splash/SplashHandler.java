/*
 * Drives the splash countdown: the first message shows the second image, makes it clickable and
 * schedules the second message 2000 ms later, which closes the activity through backUp.
 */
package com.garvibex.droid.activity.splash;

import com.garvibex.droid.R;
import com.garvibex.droid.activity.BaseHandler;
import com.garvibex.droid.application.Shou65Code;

public class SplashHandler extends BaseHandler<SplashActivity>
{
	protected SplashHandler(SplashActivity activity)
	{
		super(activity);
	}
	
	@Override
	protected void handle(SplashActivity activity, int what, int ret, int arg, Object obj)
	{
		switch (what)
		{
			case Shou65Code.STAND_SPLASH_COUNT_DOWN:
				activity.ivSplash.setImageResource(R.drawable.splash_hongbao_2);
				sendDelay(Shou65Code.STAND_SPLASH_COUNT_DOWN_2,2000);
				// The click listener is attached only here, so onClick's image branch becomes
				// reachable only after the first stage.
				activity.ivSplash.setOnClickListener(activity);
				break;
				
			case Shou65Code.STAND_SPLASH_COUNT_DOWN_2:
				activity.backUp();
				break;
		}
	}

}
