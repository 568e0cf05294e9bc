/*
 * Maps chat emotion codes to drawable images. CODES and RESOURCES pair up by index, so both arrays
 * must keep the same length and order. getPageResources splits the images into pages of PAGE_SIZE.
 * The int overload turns an image back into its code, and the String overload covers each code in
 * a text with an ImageSpan of its image.
 */
package com.garvibex.droid.hx;

import android.content.Context;
import android.text.Spannable;
import android.text.style.ImageSpan;

import com.garvibex.droid.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天表情：文字中的 [..] 表情码与图片 ee_1 ~ ee_35 互换（表情码同环信 Demo）
 */
public class HxEmotionUtils {
	private static final int PAGE_SIZE = 20; // 每页表情数
	
	private static final String[] CODES = {
		"[):]", "[:D]", "[;)]", "[:-o]", "[:p]", "[(H)]", "[:@]", "[:s]", "[:$]", "[:(]",
		"[:'(]", "[:|]", "[(a)]", "[8o|]", "[8-|]", "[+o(]", "[<o)]", "[|-)]", "[*-)]", "[:-#]",
		"[:-*]", "[^o)]", "[8-)]", "[(|)]", "[(u)]", "[(S)]", "[(*)]", "[(#)]", "[(R)]", "[({)]",
		"[(})]", "[(k)]", "[(F)]", "[(W)]", "[(D)]",
	};
	
	private static final int[] RESOURCES = {
		R.drawable.ee_1, R.drawable.ee_2, R.drawable.ee_3, R.drawable.ee_4, R.drawable.ee_5,
		R.drawable.ee_6, R.drawable.ee_7, R.drawable.ee_8, R.drawable.ee_9, R.drawable.ee_10,
		R.drawable.ee_11, R.drawable.ee_12, R.drawable.ee_13, R.drawable.ee_14, R.drawable.ee_15,
		R.drawable.ee_16, R.drawable.ee_17, R.drawable.ee_18, R.drawable.ee_19, R.drawable.ee_20,
		R.drawable.ee_21, R.drawable.ee_22, R.drawable.ee_23, R.drawable.ee_24, R.drawable.ee_25,
		R.drawable.ee_26, R.drawable.ee_27, R.drawable.ee_28, R.drawable.ee_29, R.drawable.ee_30,
		R.drawable.ee_31, R.drawable.ee_32, R.drawable.ee_33, R.drawable.ee_34, R.drawable.ee_35,
	};
	
	// 第 page 页（从 1 开始）的表情图片
	public static List<Integer> getPageResources(int page) {
		List<Integer> list = new ArrayList<Integer>();
		// Page 1 gives indices 0 to 19 and page 2 gives 20 to 34, which is 15 images because the
		// array ends there; page 3 or later starts past the end and gives an empty list.
		for (int i = (page - 1) * PAGE_SIZE; i < page * PAGE_SIZE && i < RESOURCES.length; i++) {
			list.add(RESOURCES[i]);
		}
		return list;
	}
	
	// 一个表情图片对应的带图表情码
	public static Spannable getEmotionText(Context context, int resId) {
		for (int i = 0; i < RESOURCES.length; i++) {
			if (RESOURCES[i] == resId) {
				return getEmotionText(context, CODES[i]);
			}
		}
		// An image id not in RESOURCES gives an empty Spannable.
		return getEmotionText(context, "");
	}
	
	// 把文字中的表情码换成图片
	public static Spannable getEmotionText(Context context, String text) {
		Spannable span = Spannable.Factory.getInstance().newSpannable(text);
		for (int i = 0; i < CODES.length; i++) {
			int start = 0;
			// Finds every occurrence, resuming after the end of the previous match; the characters
			// stay in the text and the span draws the image over them.
			while ((start = text.indexOf(CODES[i], start)) >= 0) {
				span.setSpan(new ImageSpan(context, RESOURCES[i]), start, start + CODES[i].length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				start += CODES[i].length();
			}
		}
		return span;
	}
}
