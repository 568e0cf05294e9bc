/*
 * Applies the point screen's API replies to PersonPointActivity. A successful history reply sets
 * the total and appends the entries. It also shows the apply button when isApply is 0. An apply
 * reply always hides the progress dialog, then toasts and hides the button on code 0, or toasts a
 * failure for any other code.
 */
package com.garvibex.droid.activity.person.point;

import android.view.View;
import android.widget.Toast;

import com.garvibex.droid.activity.BaseHandler;
import com.garvibex.droid.api.person.ApiPersonPointHistory;
import com.garvibex.droid.application.Shou65Code;

import java.util.Collections;

public class PersonPointHandler extends BaseHandler<PersonPointActivity>
{
	protected PersonPointHandler(PersonPointActivity host)
	{
		super(host);
	}
	
	@Override
	protected void handle(PersonPointActivity host, int what, int arg1, int arg2, Object obj)
	{
		switch (what)
		{
			// point history loaded
			case Shou65Code.API_PERSON_POINT_HISTORY :
				ApiPersonPointHistory apiHistory = (ApiPersonPointHistory) obj;
				
				switch (arg1)
				{
					case 0 :
						
						host.tvTotal.setText(String.valueOf(apiHistory.total));
						
						// Entries are added to whatever the adapter already holds, not swapped in.
						Collections.addAll(host.apHistory.getPoints(), apiHistory.history);
						host.apHistory.notifyDataSetChanged();
						
						if(apiHistory.isApply == 0)
						{
							// The button is only ever made visible here. Any other isApply value
							// leaves it as the layout set it.
							host.rbGuan.setVisibility(View.VISIBLE);
						}
						break;
					
					default :
						break;
				}
				
				break;
			// application sent
			case Shou65Code.API_PERSON_SEND_APPLY:
				// The dialog is hidden before arg1 is checked, so it closes on success and failure
				// alike.
				host.hideProgressDialog();
				switch (arg1)
				{
					case 0 :
						
						Toast.makeText(host, "申请成功", Toast.LENGTH_SHORT).show();
						// INVISIBLE rather than GONE keeps the button's space in the layout.
						host.rbGuan.setVisibility(View.INVISIBLE);
						break;
					
					default :
						Toast.makeText(host, "申请失败", Toast.LENGTH_SHORT).show();
						break;
				}
				break;
		}
	}
}
