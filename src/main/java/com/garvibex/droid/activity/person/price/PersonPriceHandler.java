/*
 * Handles the result of the price update request for PersonPriceActivity: it closes the progress
 * dialog, then either leaves the screen or shows a failure toast.
 */
package com.garvibex.droid.activity.person.price;

import android.widget.Toast;

import com.garvibex.droid.R;
import com.garvibex.droid.activity.BaseHandler;
import com.garvibex.droid.application.Shou65Code;

public class PersonPriceHandler extends BaseHandler<PersonPriceActivity> {

	protected PersonPriceHandler(PersonPriceActivity activity) {
		super(activity);
	}

	@Override
	protected void handle(PersonPriceActivity activity, final int what, final int ret, final int arg, final Object object) {
		switch (what) {
		// price update result
		case Shou65Code.API_PERSON_UPDATE_PRICE:
			activity.hideProgressDialog();
			// A ret of 0 counts as success, and every other code gets the same generic failure
			// message.
			switch (ret) {
			case 0:
				activity.backUp();
				break;
			default:
				Toast.makeText(activity, R.string.person_price_submit_fail, Toast.LENGTH_SHORT).show();
				break;
			}
			break;
		}
	}

}
