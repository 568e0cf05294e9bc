/*
 * Grid adapter for emoticon images. It ignores the row layout given to the superclass and renders
 * each item as a bare ImageView.
 */
package com.garvibex.droid.activity.message.chat;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import java.util.List;

/**
 * 表情面板，每项为表情图片的资源ID
 */
public class EmotionAdapter extends ArrayAdapter<Integer> {

	public EmotionAdapter(Context context, int textViewResourceId, List<Integer> objects) {
		super(context, textViewResourceId, objects);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view is reused directly as the ImageView; otherwise a new one is created.
		ImageView ivEmotion = convertView != null ? (ImageView) convertView : new ImageView(getContext());
		ivEmotion.setImageResource(getItem(position));
		return ivEmotion;
	}
}
