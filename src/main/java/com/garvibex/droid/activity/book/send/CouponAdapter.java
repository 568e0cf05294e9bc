/*
 * Backs a coupon list from a plain array set through setCoupons. Each row shows the coupon name
 * and its price, formatted with the price_rmb string.
 */
package com.garvibex.droid.activity.book.send;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garvibex.droid.R;
import com.garvibex.droid.model.CouponModel;

/**
 * 预约时可用的红包
 */
public class CouponAdapter extends BaseAdapter
{
	private final Context mContext;
	
	private CouponModel[] mCoupons;
	
	public CouponAdapter(Context context)
	{
		mContext = context;
	}
	
	public void setCoupons(CouponModel[] coupons)
	{
		mCoupons = coupons;
	}
	
	@Override
	public int getCount()
	{
		// setCoupons must be called before the list asks for a count, since mCoupons starts out
		// null.
		return mCoupons.length;
	}
	
	@Override
	public Object getItem(int position)
	{
		return mCoupons[position];
	}
	
	@Override
	public long getItemId(int position)
	{
		// Ids are just positions, so they shift whenever the array is replaced.
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// A recycled row is rebound as is; only a missing view is inflated.
		if (convertView == null)
		{
			convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_coupon, null);
		}
		CouponModel coupon = mCoupons[position];
		((TextView) convertView.findViewById(R.id.tv_name)).setText(coupon.name);
		((TextView) convertView.findViewById(R.id.tv_price)).setText(mContext.getString(R.string.price_rmb, coupon.price));
		return convertView;
	}
}
