/*
 * Binds PostModel items into rows of the search-result list; the list lives here and
 * BarSearchHandler fills it through getPosts. getView reuses row views through a ViewPostHolder
 * stored as the row tag, picks a type badge, and requests avatar and background bitmaps from the
 * shared ImageLoader, passing the handler. When a bitmap is not ready, the row shows a
 * placeholder, and the url tag set on the image view lets the handler fill it in later. Row taps
 * in the activity read the holder's post field.
 */
package com.garvibex.droid.activity.bar.search;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvibex.droid.R;
import com.garvibex.droid.application.Shou65Application;
import com.garvibex.droid.image.ImageLoader;
import com.garvibex.droid.model.PostModel;

import java.util.ArrayList;
import java.util.List;

import org.ym.android.component.ImageFactory;

public class PostAdapter extends BaseAdapter
{
    /**
     * Shared loader from the application; the handler passed to it is the one whose IMAGE_AVATAR
     * and IMAGE_BACKGROUND cases update rows.
     */
    private ImageLoader imageLoader;
    private Context mContext;
    private LayoutInflater mInflater;
    private Handler mHandler;
    private List<PostModel> mPosts;
    
    public PostAdapter(Context context, Handler handler)
    {
        mInflater = LayoutInflater.from(context);
        mContext = context;
        mHandler = handler;
        mPosts = new ArrayList<PostModel>();
        // 加载图片工具类
        imageLoader = Shou65Application.getImageLoader();
    }
    
    /**
     * Returns the live list, so callers change it directly and must then call notifyDataSetChanged
     * or notifyDataSetInvalidated.
     */
    public List<PostModel> getPosts()
    {
        return mPosts;
    }
    
    @Override
    public int getCount()
    {
        return mPosts.size();
    }
    
    @Override
    public Object getItem(int position)
    {
        return mPosts.get(position);
    }
    
    @Override
    public long getItemId(int position)
    {
        // Every item reports id 0, so the activity's click handling uses the holder tag instead of
        // the id.
        return 0;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewPostHolder holder;
        if (convertView == null)
        {
            holder = new ViewPostHolder();
            convertView = mInflater.inflate(R.layout.list_item_bar_post, null);
            holder.ivTag = (ImageView) convertView.findViewById(R.id.iv_tag);
            
            holder.tvPreview = (TextView) convertView.findViewById(R.id.tv_preview);
            // Gives the preview text a dark grey shadow with radius 5 and offset 2,2.
            holder.tvPreview.setShadowLayer(5, 2, 2, 0xff333333);
            
            holder.tvNickname = (TextView) convertView.findViewById(R.id.tv_nickname);
            holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
            holder.tvLocation = (TextView) convertView.findViewById(R.id.tv_location);
            holder.ivAvatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
            
            holder.ivBackground = (ImageView) convertView.findViewById(R.id.iv_background);
            holder.ivLoading = (ImageView) convertView.findViewById(R.id.iv_background_loading);
            // Each newly inflated row starts its own spinner once; recycled rows keep it running
            // and only change its visibility.
            AnimationDrawable loadingAnim = (AnimationDrawable) holder.ivLoading.getDrawable();
            loadingAnim.start();
            
            convertView.setTag(holder);
        } else
        {
            holder = (ViewPostHolder) convertView.getTag();
        }
        
        PostModel post = (PostModel) getItem(position);
        // Updated on every bind, so tapping a recycled row opens the post it currently shows.
        holder.post = post;
        
        // Any type other than guest, buddy or print falls back to the tag_type_1 badge.
        switch (post.type)
        {
            case PostModel.TYPE_GUEST:
                holder.ivTag.setImageResource(R.drawable.tag_type_2);
                break;
            case PostModel.TYPE_BUDDY:
                holder.ivTag.setImageResource(R.drawable.tag_type_3);
                break;
            case PostModel.TYPE_PRINT:
                holder.ivTag.setImageResource(R.drawable.tag_type_4);
                break;
            default:
                holder.ivTag.setImageResource(R.drawable.tag_type_1);
        }
        
        holder.tvPreview.setText(post.subject);
        holder.tvNickname.setText(post.user.nickname);
        holder.tvTime.setText(post.time);
        
        String uAvatar = ImageLoader.makeAvatar(80, post.user.avatar);
        // The url is set as the tag before loading, so an image that arrives later can find this
        // row.
        holder.ivAvatar.setTag(uAvatar);
        Bitmap bAvatar = imageLoader.getAvatar(uAvatar, mHandler);
        if (bAvatar != null)
        {
            // A bitmap that is already available is rounded here the same way the handler rounds a
            // loaded one.
            bAvatar = ImageFactory.getRadiusImage(bAvatar, 0.5f, 0.5f);
            holder.ivAvatar.setImageBitmap(bAvatar);
        } else
        {
            holder.ivAvatar.setImageResource(R.drawable.avatar_default);
        }
        
        // Background order of preference: the post's own background, then the user's avatar with
        // "/big.jpg" added, then the bar_no_phote placeholder; for example, an empty background
        // and avatar "x" give the url "x/big.jpg".
        if (!post.background.trim().equals(""))
        {
            // The size comes from the view's current width, which is 0 before the view has been
            // laid out.
            String uBackground = ImageLoader.makeAttach(holder.ivBackground.getWidth(), post.background);
            holder.ivBackground.setTag(uBackground);
            Bitmap bBackground = imageLoader.getBackground(uBackground, mHandler);
            
            if (bBackground != null)
            {
                holder.ivBackground.setImageBitmap(bBackground);
                holder.ivLoading.setVisibility(View.GONE);
            } else
            {
                // Clears a recycled row's old image while the spinner shows until the handler
                // delivers the bitmap.
                holder.ivBackground.setImageBitmap(null);
                holder.ivLoading.setVisibility(View.VISIBLE);
            }
        } else if (!TextUtils.isEmpty(post.user.avatar))
        {
            String uBackground = post.user.avatar + "/big.jpg";
            holder.ivBackground.setTag(uBackground);
            Bitmap bBackground = imageLoader.getBackground(uBackground, mHandler);
            
            if (bBackground != null)
            {
                holder.ivBackground.setImageBitmap(bBackground);
                holder.ivLoading.setVisibility(View.GONE);
            } else
            {
                holder.ivBackground.setImageBitmap(null);
                holder.ivLoading.setVisibility(View.VISIBLE);
            }
        } else
        {
            // With neither a background nor an avatar, a static placeholder is shown and there is
            // nothing to wait for, so the spinner is hidden.
            holder.ivBackground.setImageResource(R.drawable.bar_no_phote);
            holder.ivLoading.setVisibility(View.GONE);
        }
        return convertView;
    }
    
    /**
     * Cached view references for one row, stored as its tag; the package-visible fields are read
     * by the handler and the activity.
     */
    public static class ViewPostHolder
    {
        ImageView ivTag;
        TextView tvPreview;
        
        TextView tvLocation;
        TextView tvNickname;
        TextView tvTime;
        ImageView ivAvatar;
        
        ImageView ivBackground;
        ImageView ivLoading;
        
        PostModel post;
    }
}
