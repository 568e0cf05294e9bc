/*
 * Shows a centered custom toast with a tag's icon and title, and shows nothing when the tag is
 * null.
 */
package com.garvibex.droid.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garvibex.droid.R;
import com.garvibex.droid.model.TagModel;

public class ShouToast {

	public static void tagToast(Context context, TagModel tag) {
		// Defaults to Toast.LENGTH_SHORT.
		tagToast(context, tag, Toast.LENGTH_SHORT);
	}
	
	public static void tagToast(Context context, TagModel tag, int duration) {
		if (null != tag) {
			// Inflated with no parent, since the Toast hosts the view itself.
			View view = LayoutInflater.from(context).inflate(R.layout.toast_tag, null);
			ImageView icon = (ImageView)view.findViewById(R.id.iv_tag_icon);
			TextView title = (TextView)view.findViewById(R.id.tv_tag_title);
			
			// gray() must return a drawable resource id.
			icon.setImageResource(tag.gray());
			title.setText(tag.title());

			Toast toast = new Toast(context);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.setDuration(duration);
			toast.setView(view);
			toast.show();
		}
	}
	
}
