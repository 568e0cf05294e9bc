/*
 * Backs a list view with a list of coupon models and fills each recycled row with the coupon's
 * name, price and a two-way state label. Callers add to the list returned by getCoupons and then
 * notify the adapter, and the row count follows the list's size. The type given to the constructor
 * sets how every row looks: type 2 shows the drawn flag and hides the time block, and any other
 * type shows the used flag and the start and end time.
 */
package com.garvibex.droid.activity.person.coupon;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvibex.droid.R;
import com.garvibex.droid.application.Shou65Application;
import com.garvibex.droid.image.ImageLoader;
import com.garvibex.droid.model.CouponModel;

import java.util.ArrayList;
import java.util.List;

public class CouponAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater mInflater;
    private Handler mHandler;
    private int mType;
    private View.OnClickListener mOnClickListener;
    /**
     * Created empty once and handed out by getCoupons, so callers change it in place. getView
     * reads it by position, so the position must be below its size.
     */
    private List<CouponModel> mCoupons;
    private ImageLoader mImageLoader;

    public CouponAdapter(Context context, int type, Handler handler, View.OnClickListener listener) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mHandler = handler;
        mType = type;
        mOnClickListener = listener;
        mImageLoader = Shou65Application.getImageLoader();
        mCoupons = new ArrayList<CouponModel>();
    }

    public List<CouponModel> getCoupons() {
        return mCoupons;
    }

    @Override
    public int getCount() {
        return mCoupons.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    /**
     * Kept as the row's tag so that a recycled row skips the findViewById lookups; coupon records
     * which model the row last showed.
     */
    public static class ViewHolder {
        TextView tvName;
        TextView tvState;
        RelativeLayout rlTime;
        TextView tvTime;
        TextView tvPrice;
        CouponModel coupon;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder = null;
        if (view == null) {
            holder = new ViewHolder();
            view = mInflater.inflate(R.layout.list_item_person_coupon, null);
            holder.tvName = (TextView) view.findViewById(R.id.tv_name);
            holder.tvState = (TextView) view.findViewById(R.id.tv_state);
            holder.tvTime = (TextView) view.findViewById(R.id.tv_time);
            holder.tvPrice = (TextView) view.findViewById(R.id.tv_price);
            holder.rlTime = (RelativeLayout) view.findViewById(R.id.rl_time);
            view.setTag(holder);
        } else {
            // Every new row gets its holder set as its tag before it is returned, so a recycled
            // row always has one.
            holder = (ViewHolder) view.getTag();
        }

        CouponModel coupon = mCoupons.get(i);
        holder.coupon = coupon;
        holder.tvName.setText(coupon.name);
        holder.tvPrice.setText(mContext.getString(R.string.price_rmb, coupon.price));

        // mType never changes after construction, so every row of one adapter takes the same
        // branch.
        switch (mType) {
            case 2:
                if (coupon.isDrawed) {
                    holder.tvState.setTextColor(0xFF44C6BD);
                    holder.tvState.setText("已提现");
                } else {
                    holder.tvState.setTextColor(0xFFFF6165);
                    holder.tvState.setText("未提现");
                }
                holder.rlTime.setVisibility(View.GONE);
                break;

            default:
                if (coupon.isUsed) {
                    holder.tvState.setTextColor(0xFF44C6BD);
                    holder.tvState.setText("已使用");
                } else {
                    holder.tvState.setTextColor(0xFFFF6165);
                    holder.tvState.setText("未使用");
                }
                holder.rlTime.setVisibility(View.VISIBLE);
                // Fills the two-argument template with the coupon's start and end time, in that
                // order.
                holder.tvTime.setText(mContext.getString(R.string.person_book_time_template, coupon.startTime, coupon.endTime));
                break;
        }
        return view;
    }

}
