import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.garvibex.droid.AppTest;
import com.garvibex.droid.R;

import java.time.Duration;

import org.junit.Test;

/**
 * The start (mvn -q test -Dtest=Start): the backend stand-in answers, the manifest's launcher activity is launched
 * through the real Application, the start-up runs (a first start: lead pages, tapped through), and the screen
 * reached is printed.
 */
public class Start extends AppTest {
	@Test
	public void start() throws Exception {
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		launch(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch);
		Activity lead = next();
		print(lead);
		((ViewPager) lead.findViewById(R.id.vp_lead)).setCurrentItem(2);
		later(Duration.ofSeconds(1));
		click(lead, R.id.s6_splash_lead_go);
		Activity home = back();
		later(Duration.ofSeconds(1));
		print(home);
		if (toast() != null) System.out.println("toast: " + toast());
	}

	static void print(Activity activity) {
		System.out.println("== " + activity.getClass().getSimpleName());
		if (!texts(activity).isEmpty()) System.out.println(texts(activity));
	}
}
