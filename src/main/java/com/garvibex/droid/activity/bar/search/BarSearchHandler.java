/*
 * Handles messages for the search screen according to their what code. Search pages from
 * ApiSearchPost are appended to the activity's adapter only when they match the current keyword
 * and the next page. Avatar and background bitmaps from image tasks go into attached rows whose
 * image view tag equals the task's url. It reads and writes BarSearchActivity's package-visible
 * fields directly, and it relies on PostAdapter.getView setting those url tags.
 */
package com.garvibex.droid.activity.bar.search;

import android.graphics.Bitmap;
import android.view.View;

import com.garvibex.droid.activity.BaseHandler;
import com.garvibex.droid.api.search.ApiSearchPost;
import com.garvibex.droid.application.Shou65Code;

import java.util.Collections;

import org.ym.android.async.image.ImageAsyncTask;
import org.ym.android.component.ImageFactory;

public class BarSearchHandler extends BaseHandler<BarSearchActivity>
{
    protected BarSearchHandler(BarSearchActivity activity)
    {
        super(activity);
    }
    
    @Override
    protected void handle(BarSearchActivity activity, int what, int result, int arg, Object object)
    {
        switch (what)
        {
            // search result page
            case Shou65Code.API_SEARCH_BAR:
                // The loading indicator is hidden for every search response, including one that is
                // discarded below.
                activity.llLoading.setVisibility(View.GONE);
                ApiSearchPost api = (ApiSearchPost) object;
                // Stale responses are dropped: if the user searched "a" and then "b", a late page
                // of "a" fails the keyword check, and a repeated page 2 after mPage has already
                // become 2 fails the page check because 3 is expected.
                if (api.keyword.equals(activity.mKeyword) && api.page == activity.mPage + 1)
                {
                    activity.mPage = api.page;
                    Collections.addAll(activity.apPost.getPosts(), api.posts);
                    activity.apPost.notifyDataSetChanged();
                    
                    if (api.page == 1)
                    {
                        // Page 1 clears a no-more flag left over from an earlier search before the
                        // last-page check runs.
                        activity.rlFooter.setNoMore(false);
                    }
                    
                    // With totalPage 3, pages 1 and 2 leave loading enabled and page 3 sets
                    // no-more, so onRefresh stops requesting; with totalPage 0 or 1, page 1
                    // already sets it.
                    if (api.page >= api.totalPage)
                    {
                        activity.rlFooter.setNoMore(true);
                    }
                    // The empty-result text appears only when the server reports zero total;
                    // doSearch hid it before the request.
                    if (api.totalSize == 0)
                    {
                        activity.tvNone.setVisibility(View.VISIBLE);
                    }
                    
                    // Ends the footer loading state that onRefresh left open when it sent the
                    // request.
                    activity.frPost.footerRefreshComplete();
                }
                break;
            // avatar image loaded
            case Shou65Code.IMAGE_AVATAR:
            {
                ImageAsyncTask task = (ImageAsyncTask) object;
                if (task.bitmap != null)
                {
                    // Rounded once per loaded bitmap and then reused for every matching row.
                    Bitmap bAvatar = ImageFactory.getRadiusImage(task.bitmap, 0.5f, 0.5f);
                    // Only child views currently attached are scanned; a row bound later gets its
                    // image through getView.
                    for (int i = 0; i < activity.lvPost.getChildCount(); i++)
                    {
                        Object tag = activity.lvPost.getChildAt(i).getTag();
                        if (tag instanceof PostAdapter.ViewPostHolder)
                        {
                            PostAdapter.ViewPostHolder holder = (PostAdapter.ViewPostHolder) tag;
                            // Matching on the url tag skips recycled rows: a row reused for
                            // another post carries a different url and is left alone.
                            if (task.url.equals(holder.ivAvatar.getTag()))
                            {
                                holder.ivAvatar.setImageBitmap(bAvatar);
                            }
                        }
                    }
                }
            }
                break;
            // background image loaded
            case Shou65Code.IMAGE_BACKGROUND:
            {
                ImageAsyncTask task = (ImageAsyncTask) object;
                if (task.bitmap != null)
                {
                    for (int i = 0; i < activity.lvPost.getChildCount(); i++)
                    {
                        Object tag = activity.lvPost.getChildAt(i).getTag();
                        if (tag instanceof PostAdapter.ViewPostHolder)
                        {
                            PostAdapter.ViewPostHolder holder = (PostAdapter.ViewPostHolder) tag;
                            if (task.url.equals(holder.ivBackground.getTag()))
                            {
                                holder.ivBackground.setImageBitmap(task.bitmap);
                                holder.ivBackground.setVisibility(View.VISIBLE);
                                // Mirrors what getView does when the bitmap is already available:
                                // show the image and hide the spinner.
                                holder.ivLoading.setVisibility(View.GONE);
                            }
                        }
                    }
                }
            }
                break;
        }
    }
}
