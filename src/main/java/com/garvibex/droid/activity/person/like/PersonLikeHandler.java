/*
 * Applies messages posted to the like-list screen's handler to the host activity's list, footer
 * and avatar views. A like-list reply first stops both refresh indicators. On success it appends
 * the page only if it follows the last page kept, clearing the list when page 1 arrives. A
 * no-more-data code marks the footer exhausted. A finished avatar load is rounded and set on every
 * visible row whose avatar view is tagged with the loaded URL.
 */
package com.garvibex.droid.activity.person.like;

import android.graphics.Bitmap;

import com.garvibex.droid.activity.BaseHandler;
import com.garvibex.droid.api.ApiError.Code;
import com.garvibex.droid.api.person.ApiPersonLikeList;
import com.garvibex.droid.application.Shou65Code;

import java.util.Collections;

import org.ym.android.async.image.ImageAsyncTask;
import org.ym.android.component.ImageFactory;

public class PersonLikeHandler extends BaseHandler<PersonLikeActivity>
{
	protected PersonLikeHandler(PersonLikeActivity host)
	{
		super(host);
	}
	
	@Override
	protected void handle(PersonLikeActivity host, int what, int arg1, int arg2, Object obj)
	{
		switch (what)
		{
			case Shou65Code.API_PERSON_LIKE_LIST :
				ApiPersonLikeList api = (ApiPersonLikeList) obj;
				
				// Both indicators are stopped before the result is checked, so neither is left
				// spinning after a failure or a stale page.
				host.frLike.headerRefreshComplete();
				host.frLike.footerRefreshComplete();
				
				switch (arg1)
				{
					case 0 :
						// Only the next expected page is accepted. For example, with mLikePage at
						// 2, a page-3 reply is appended, while a repeated page-2 or late page-1
						// reply is dropped. Page 1 is accepted only when mLikePage is 0.
						if (api.page == host.mLikePage + 1)
						{
							host.mLikePage = api.page;
							if (api.page == 1)
							{
								// A page-1 reply replaces the list rather than adding to it, and
								// lets the footer offer further loading again.
								host.apLike.getLikes().clear();
								host.frLike.getFooter().setNoMore(false);
							}
							
							Collections.addAll(host.apLike.getLikes(), api.likes);
							host.apLike.notifyDataSetChanged();
							
							// Reaching totalPage marks the footer as having no more, even without
							// a separate no-more-data reply.
							if (api.page == api.totalPage)
							{
								host.frLike.getFooter().setNoMore(true);
							}
						}
						
						break;
					
					// no further pages
					case Code.NO_MORE_LIKE_DATA :
						host.frLike.getFooter().setNoMore(true);
						
						break;
				}
				break;
			
			// an avatar image finished loading
			case Shou65Code.IMAGE_AVATAR :
				ImageAsyncTask task = (ImageAsyncTask) obj;
				if (task.bitmap != null)
				{
					Bitmap bAvatar = ImageFactory.getRadiusImage(task.bitmap, 1f / 2f, 1f / 2f);
					
					LikeAdapter.ViewLikeHolder holder;
					
					// Only rows currently attached to the ListView are checked; rows that are not
					// on screen are not touched here.
					int visibleItemCount = host.lvLike.getChildCount();
					
					for (int i = 0; i < visibleItemCount; i++)
					{
						holder = (LikeAdapter.ViewLikeHolder) host.lvLike.getChildAt(i).getTag();
						
						// The row's avatar tag is compared with the loaded URL, so an image that
						// arrives late does not land on a row since rebound to another entry.
						if (task.url.equals(holder.ivAvatar.getTag()))
						{
							holder.ivAvatar.setImageBitmap(bAvatar);
						}
					}
				}
				
				break;
		}
	}
}
