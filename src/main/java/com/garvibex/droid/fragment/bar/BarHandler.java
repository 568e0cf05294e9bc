/*
 * Handles every asynchronous result for the bar screen, picked by message code: the banner list,
 * post pages, three kinds of downloaded image, and the timed banner switch. It writes straight
 * into BarFragment's views, fields and adapter, so these messages rely on onCreateView having run.
 * Post pages are appended only in order and only for the area now selected. A downloaded image is
 * placed by comparing its task URL with the URL each ImageView carries as its tag.
 */
package com.garvibex.droid.fragment.bar;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.garvibex.droid.R;
import com.garvibex.droid.adapter.BasePagerAdapter;
import com.garvibex.droid.api.ApiError;
import com.garvibex.droid.api.bar.ApiBarBannerList;
import com.garvibex.droid.api.bar.ApiBarPostList;
import com.garvibex.droid.application.Shou65Code;
import com.garvibex.droid.fragment.FragmentHandler;
import com.garvibex.droid.model.BarBannerModel;

import java.util.Collections;

import org.ym.android.async.image.ImageAsyncTask;
import org.ym.android.component.ImageFactory;

public class BarHandler extends FragmentHandler<BarFragment> {
	
	protected BarHandler(BarFragment fragment) {
		super(fragment);
	}
	
	@Override
	protected void handle(int what, int ret, int arg, Object object) {
		switch(what) {
		// Banner 自动翻页
		case Shou65Code.STAND_BANNER_SWITCH :{
			// The pager only becomes visible once a non-empty banner list arrives; the index
			// wraps, so with 3 banners a switch from page 2 goes back to 0.
			if (fragment.vpBanner.getVisibility() == View.VISIBLE) {
				int p = fragment.vpBanner.getCurrentItem() + 1;
				if (p >= fragment.vpBanner.getAdapter().getCount()) {
					p = 0;
				}
				fragment.vpBanner.setCurrentItem(p, true);
			}
			break;
		}
		// 获取 Banner
		case Shou65Code.API_BAR_BANNER_LIST:{
			ApiBarBannerList api	= (ApiBarBannerList) object;
			switch (ret) {
			case 0:
				// 设置 Banner
				if (api.banners.length >= 1) {
					View[] views = new ImageView[api.banners.length];
					for (int i = 0; i < api.banners.length; i++) {
						ImageView ivBanner	= new ImageView(fragment.activity);
						ivBanner.setId(R.id.s6_home_bar_banner);
						ivBanner.setOnClickListener(fragment);
						ivBanner.setScaleType(ImageView.ScaleType.CENTER_CROP);
						ivBanner.setTag(api.banners[i]);
						
						// This handler is passed to getAd, so a banner with no bitmap returned
						// here is filled in later by the IMAGE_AD case, which finds it through the
						// tag set above.
						Bitmap bBanner = fragment.imageLoader.getAd(api.banners[i].image, this);
						if (bBanner != null) {
							ivBanner.setImageBitmap(bBanner);
						}
						
						views[i] = ivBanner;
					}
					BasePagerAdapter adapter = new BasePagerAdapter(views);
					fragment.vpBanner.setAdapter(adapter);
					fragment.vpBanner.setVisibility(View.VISIBLE);
					fragment.vpBanner.setOnPageChangeListener(fragment);
					// Only the first switch is scheduled here; after that, onPageSelected
					// schedules each next one.
					sendDelay(Shou65Code.STAND_BANNER_SWITCH, 5000);
				}
				break;
			}
			break;
		}
		// 获取消息列表
		case Shou65Code.API_BAR_POST_LIST:{
			ApiBarPostList api	= (ApiBarPostList)object;
			// A reply for another area, such as a late page after the user changed area, is
			// dropped before it can mix into the new list; the loading view is left untouched in
			// that case.
			if (fragment.mLocation.id != api.localId) {
				break;
			}
			switch (ret) {
			case 0:
				// While a pull-down refresh runs, only page 1 is taken, so a load-more reply that
				// arrives after the list was cleared is not appended.
				if (!fragment.frPost.isHeaderRefreshing() || api.page == 1) {
					// With mPostPage 2, page 3 is appended, while a repeated page 2 or an early
					// page 4 is ignored.
					if (api.page - 1 == fragment.mPostPage) {
						fragment.mPostPage = api.page;
						Collections.addAll(fragment.paPost.getPosts(), api.posts);
						fragment.paPost.notifyDataSetChanged();
						// Page 1 clears any no-more flag left by an earlier list; with totalPage 1
						// the next check sets it again, so the footer ends up no-more.
						if (api.page == 1) {
							fragment.rlFooter.setNoMore(false);
						}
						if (api.page == api.totalPage) {
							fragment.rlFooter.setNoMore(true);
						}
					}
				}
				break;
			case ApiError.Code.NO_MORE_POST:
				// 没有更多数据
				fragment.rlFooter.setNoMore(true);
				break;
			}
			// 隐藏 loading 并启用刷新部件
			fragment.frPost.setVisibility(View.VISIBLE);
			fragment.ivLoading.setVisibility(View.GONE);
			fragment.frPost.headerRefreshComplete();
			fragment.frPost.footerRefreshComplete();
			
			break;
		}
		// 头像下载完成
		case Shou65Code.IMAGE_AVATAR:{
			ImageAsyncTask task = (ImageAsyncTask) object;
			if (task.bitmap != null) {
				// The rounded bitmap is made once and set on every visible row waiting for this
				// URL, since posts by the same user share the same avatar URL.
				Bitmap bAvatar = ImageFactory.getRadiusImage(task.bitmap, 0.5f, 0.5f);
				// Only child views now laid out are checked; rows bound later ask the loader again
				// in getView.
				for (int i = 0; i < fragment.lvPost.getChildCount(); i++) {
					Object tag = fragment.lvPost.getChildAt(i).getTag();
					if (tag instanceof PostAdapter.ViewPostHolder) {
						PostAdapter.ViewPostHolder holder = (PostAdapter.ViewPostHolder) tag;
						if (task.url.equals(holder.ivAvatar.getTag())) {
							holder.ivAvatar.setImageBitmap(bAvatar);
						}
					}
				}
			}
			break;
		}
		// 封面下载完成
		case Shou65Code.IMAGE_BACKGROUND:{
			ImageAsyncTask task = (ImageAsyncTask) object;
			if (task.bitmap != null) {
				for (int i = 0; i < fragment.lvPost.getChildCount(); i++) {
					Object tag = fragment.lvPost.getChildAt(i).getTag();
					if (tag instanceof PostAdapter.ViewPostHolder) {
						PostAdapter.ViewPostHolder holder = (PostAdapter.ViewPostHolder) tag;
						// A matching row also gets its cover shown and its loading animation
						// hidden.
						if (task.url.equals(holder.ivBackground.getTag())) {
							holder.ivBackground.setImageBitmap(task.bitmap);
							holder.ivBackground.setVisibility(View.VISIBLE);
							holder.ivLoading.setVisibility(View.GONE);
						}
					}
				}
			}
			break;
		}
		// Banner 图片下载完成
		case Shou65Code.IMAGE_AD:{
			ImageAsyncTask task = (ImageAsyncTask) object;
			if (task.bitmap != null) {
				// The pager has no adapter until a non-empty banner list has been handled.
				BasePagerAdapter adapter = (BasePagerAdapter) fragment.vpBanner.getAdapter();
				if (adapter != null) {
					for (View view : adapter.getViews()) {
						ImageView ivBanner = (ImageView) view;
						BarBannerModel banner = (BarBannerModel) ivBanner.getTag();
						if (task.url.equals(banner.image)) {
							ivBanner.setImageBitmap(task.bitmap);
						}
					}
				}
			}
			break;
		}
		}
	}
}
