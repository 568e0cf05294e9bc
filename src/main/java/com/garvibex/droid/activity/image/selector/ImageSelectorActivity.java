/*
 * Loads image rows from the device's external media store through the support LoaderManager.
 * onInitData starts loader 0 with this activity as its callbacks. The LoaderManager then calls
 * onCreateLoader to build a CursorLoader over the image table, and delivers the resulting cursor
 * to onLoadFinished.
 */
package com.garvibex.droid.activity.image.selector;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import com.garvibex.droid.R;
import com.garvibex.droid.activity.BaseActivity;

public class ImageSelectorActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {
	/**
	 * The projection order fixes the cursor column indices: DISPLAY_NAME is column 0 and _ID is
	 * column 5.
	 */
	private static final String[] STORE_IMAGES = {
		MediaStore.Images.Media.DISPLAY_NAME,
		MediaStore.Images.Media.DATE_MODIFIED,
		MediaStore.Images.Media.ORIENTATION,
		MediaStore.Images.Media.LATITUDE,
		MediaStore.Images.Media.LONGITUDE,
		MediaStore.Images.Media._ID
	};		

	public ImageSelectorActivity() {
		super(R.layout.activity_image_selector);
	}

	@Override
	protected void onInitData(Intent data) {
		// If a loader with id 0 already exists, for example after a configuration change,
		// LoaderManager reuses it instead of calling onCreateLoader again.
		getSupportLoaderManager().initLoader(0, null, this);
	}

	@Override
	protected void onInitView() {
		
	}

	@Override
	protected void onRestoreState(Bundle data) {
		
	}

	@Override
	protected void onCreate() {
		
	}

	@Override
	protected void onSaveState(Bundle data) {
		
	}

	@Override
	protected void onForeground() {
		
	}

	@Override
	protected void onBackground() {
		
	}

	@Override
	protected void onReceiveBroadcast(int brdNo, Intent intent) {
		
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// With a null selection, null selection arguments and a null sort order, every image row
		// is returned in the provider's default order.
		CursorLoader result = new CursorLoader(
			this,
			MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
			STORE_IMAGES,
			null,
			null,
			null
		);
		return result;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
	}

}
