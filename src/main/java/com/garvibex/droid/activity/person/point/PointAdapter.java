/*
 * Backs the point-history ListView with a list of PointDetailModel. Callers fill the list through
 * getPoints and then call notifyDataSetChanged. getView reuses recycled rows through a holder kept
 * in each row's tag, and shows each entry's title and its signed count.
 */
package com.garvibex.droid.activity.person.point;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garvibex.droid.R;
import com.garvibex.droid.application.Shou65Application;
import com.garvibex.droid.model.PointDetailModel;

import java.util.ArrayList;
import java.util.List;

public class PointAdapter extends BaseAdapter
{
	/**
	 * getPoints returns this same list, so additions made through it appear on the next
	 * notifyDataSetChanged.
	 */
	List<PointDetailModel> mPoints = new ArrayList<PointDetailModel>();
	
	public PointAdapter()
	{
	}
	
	public List<PointDetailModel> getPoints()
	{
		return mPoints;
	}
	
	@Override
	public int getCount()
	{
		return mPoints.size();
	}
	
	@Override
	public Object getItem(int position)
	{
		return null;
	}
	
	@Override
	public long getItemId(int position)
	{
		return 0;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewPointHolder holder;
		
		if (convertView == null)
		{
			convertView = Shou65Application.getInflater().inflate(R.layout.list_item_point,null);
			holder = new ViewPointHolder();
			
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
			holder.tvPoint = (TextView) convertView.findViewById(R.id.tv_point);

			convertView.setTag(holder);
		} else
		{
			// A recycled row already carries the holder set when it was first inflated, so its
			// child views are not looked up again.
			holder = (ViewPointHolder) convertView.getTag();
		}
		
		PointDetailModel detail = mPoints.get(position);
		holder.detail = detail;

		holder.tvTitle.setText(detail.title);
		
		// Negative counts already carry their minus sign; zero and positive counts get a plus
		// prefix. For example, -50 shows "-50", 30 shows "+30" and 0 shows "+0".
		if (detail.count < 0)
		{
			holder.tvPoint.setText(String.valueOf(detail.count));
		} else
		{
			holder.tvPoint.setText("+" + String.valueOf(detail.count));
		}
		
		return convertView;
	}
	
	public class ViewPointHolder
	{
		PointDetailModel detail;
		
		TextView tvTitle;
		
		TextView tvPoint;
	}
}
