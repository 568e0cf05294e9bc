/*
 * Handles the tag-save response for PersonTagsActivity. It always hides the progress dialog first.
 * On success it calls Shou65Application.updateUser, then rebuilds the user's tag id array from the
 * activity's selected holders, stores that user back into the application and closes the screen.
 * Any other result shows a failure toast and leaves the screen open for another try.
 */
package com.garvibex.droid.activity.person.tags;

import android.widget.Toast;

import com.garvibex.droid.R;
import com.garvibex.droid.activity.BaseHandler;
import com.garvibex.droid.application.Shou65Application;
import com.garvibex.droid.application.Shou65Code;
import com.garvibex.droid.model.UserModel;

public class PersonTagsHandler extends BaseHandler<PersonTagsActivity> {
	protected PersonTagsHandler(PersonTagsActivity activity) {
		super(activity);
	}

	@Override
	protected void handle(PersonTagsActivity activity, int what, int ret,
			int arg, Object object) {
		switch (what) {
		case Shou65Code.API_PERSON_FILL_TAG:
			activity.hideProgressDialog();
			switch (ret) {
			case 0:
				Shou65Application.updateUser();
				// The first pass sizes the array and the second fills it from the end by
				// decrementing tagsN, so ids end up in reverse index order. For example, if
				// holders 3 and 19 are selected, tagsN is 2, tags[1] gets index 3's id and tags[0]
				// gets index 19's id.
				int tagsN = 0;
				for (int i=0;i<PersonTagsActivity.SHOW_TAGS_NUM;i++) {
					if (activity.mTagsHolders[i].select) {
						tagsN++;
					}
				}
				int[] tags = new int[tagsN];
				for (int i=0;i<PersonTagsActivity.SHOW_TAGS_NUM;i++) {
					if (activity.mTagsHolders[i].select) {
						tagsN--;
						tags[tagsN] = activity.mTagsHolders[i].tag.id();
					}
				}
				UserModel user = Shou65Application.getCurrentUser();
				user.tags = tags;
				Shou65Application.setUser(user);
				activity.backUp();
				break;
			// Any non-zero ret is treated as failure, and the holders keep their toggles so the
			// user can save again.
			default:
				Toast
						.makeText(activity,
								R.string.register_tag_submit_fail,
								Toast.LENGTH_SHORT).show();
				break;
			}
			break;
		}
	}
}
