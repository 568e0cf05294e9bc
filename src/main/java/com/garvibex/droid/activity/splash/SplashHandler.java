package com.garvibex.droid.activity.splash;

import com.garvibex.droid.R;
import com.garvibex.droid.activity.BaseHandler;

public class SplashHandler extends BaseHandler<SplashActivity>
{
	protected SplashHandler(SplashActivity activity)
	{
		super(activity);
	}
	
	@Override
	protected void handle(SplashActivity activity, int action, int errorCode, int message, Object obj)
	{
		switch (action)
		{
			case 1002:
				activity.ivSplash.setImageResource(R.drawable.splash_hongbao_2);
				sendDelay(1007,2000);
				activity.ivSplash.setOnClickListener(activity);
				break;
				
			case 1007:
				activity.backUp();
				break;
		}
	}

}
