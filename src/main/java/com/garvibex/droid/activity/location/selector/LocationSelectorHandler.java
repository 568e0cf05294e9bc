/*
 * Runs this selector's messages and applies each result to LocationSelectorActivity's fields: it
 * hides the side bar, sends a location fix to a geo lookup, updates the shared location row, and
 * caches the domestic, foreign and per-country city lists before redrawing. For API replies an
 * arg1 of 0 means success and any other value means failure. A list is redrawn, or a failure toast
 * shown, only when the activity is still in the region the reply belongs to (and for cities, on
 * the same country), so a late reply fills the cache without replacing the current screen.
 */
package com.garvibex.droid.activity.location.selector;

import android.view.View;
import android.widget.Toast;

import com.garvibex.droid.R;
import com.garvibex.droid.activity.BaseHandler;
import com.garvibex.droid.api.locate.ApiLocateDomesticList;
import com.garvibex.droid.api.locate.ApiLocateForeignCityList;
import com.garvibex.droid.api.locate.ApiLocateForeignList;
import com.garvibex.droid.api.locate.ApiLocateGeo;
import com.garvibex.droid.application.Shou65Code;
import com.garvibex.droid.model.AreaModel;

import org.ym.android.async.locate.LocateAsyncTask;

public class LocationSelectorHandler extends BaseHandler<LocationSelectorActivity> {
    static final int BAR_HIDE = Shou65Code.STAND_HIDE_SIDE_BAR;
    static final int LOCATING = Shou65Code.STAND_LOCATE;

    protected LocationSelectorHandler(LocationSelectorActivity activity) {
        super(activity);
    }

    @Override
    protected void handle(LocationSelectorActivity activity, int what, int arg1, int arg2, Object obj) {
        switch (what) {
            case BAR_HIDE:
                activity.psSide.startAnimation(activity.mSideBarOutAnim);
                activity.psSide.setVisibility(View.GONE);
                break;
            case LOCATING:
                LocateAsyncTask loc = (LocateAsyncTask) obj;
                // The fix's coordinates go to the geo lookup, whose reply returns here as
                // API_LOCATE_GEO.
                ApiLocateGeo.api(loc.longitude, loc.latitude, this);
                break;
            case Shou65Code.API_LOCATE_GEO:
                ApiLocateGeo locateGeo = (ApiLocateGeo) obj;
                switch (arg1) {
                    case 0:
                        // Edits mLocation in place; it is the same object at the start of each
                        // location row, so one notifyDataSetChanged updates whichever list is
                        // shown.
                        activity.mLocation.id = locateGeo.area.id;
                        activity.mLocation.name = locateGeo.area.name;
                        activity.apArea.notifyDataSetChanged();
                        break;
                    default:
                        // A failed row becomes tappable to retry, as handled in onItemClick.
                        activity.mLocation.id = AreaModel.ID_LOCATE_FAIL;
                        activity.apArea.notifyDataSetChanged();
                        Toast.makeText(activity, R.string.location_selector_locate_fail, Toast.LENGTH_SHORT).show();
                        break;
                }
                break;
            case Shou65Code.API_LOCATE_DOMESTIC_LIST:
                ApiLocateDomesticList listDomestic = (ApiLocateDomesticList) obj;
                switch (arg1) {
                    case 0:
                        activity.mDomestic = listDomestic.cities;
                        // The hot group is stored under key 35 of the same array, where
                        // setupDomestic reads it.
                        activity.mDomestic.put(35, listDomestic.hots);
                        if (activity.mRegion == 1) activity.setupDomestic();
                        break;
                    default:
                        if (activity.mRegion == 1)
                            Toast.makeText(activity, R.string.location_selector_load_fail, Toast.LENGTH_SHORT).show();
                        break;
                }
                // Cleared on both success and failure, so a later changeList can request again
                // after a failure.
                activity.mDomesticLoading = false;
                break;
            case Shou65Code.API_LOCATE_FOREIGN_LIST:
                ApiLocateForeignList listForeign = (ApiLocateForeignList) obj;
                switch (arg1) {
                    case 0:
                        activity.mForeign = listForeign.countries;
                        activity.mForeign.put(35, listForeign.hots);
                        if (activity.mRegion == 2) activity.setupForeign();
                        break;
                    default:
                        if (activity.mRegion == 2)
                            Toast.makeText(activity, R.string.location_selector_load_fail, Toast.LENGTH_SHORT).show();
                        break;
                }
                activity.mForeignLoading = false;
                break;
            case Shou65Code.API_LOCATE_FOREIGN_CITY_LIST:
                ApiLocateForeignCityList listForeignCity = (ApiLocateForeignCityList) obj;
                switch (arg1) {
                    case 0:
                        // Cached even if the user has moved on, so reopening that country needs no
                        // request; a failure caches nothing, so the next tap requests again.
                        activity.mForeignCity.put(listForeignCity.localId, listForeignCity.cities);
                        if (activity.mRegion == 3 && activity.mShowingCountry == listForeignCity.localId) {
                            activity.setupForeignCity(listForeignCity.country, listForeignCity.cities);
                        }
                        break;
                    default:
                        if (activity.mRegion == 3 && activity.mShowingCountry == listForeignCity.localId)
                            Toast.makeText(activity, R.string.location_selector_load_fail, Toast.LENGTH_SHORT).show();
                        break;
                }
                break;
        }
    }
}
