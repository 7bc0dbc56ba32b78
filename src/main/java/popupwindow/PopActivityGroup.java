/*
 * Activity group holding a public slot for the user info popup.
 */
package popupwindow;

import android.app.ActivityGroup;

public class PopActivityGroup extends ActivityGroup {

	public UserInfoPopwindow userInfoPopwindow = null;
}
