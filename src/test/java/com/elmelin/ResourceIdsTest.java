/*
 * Checks that ids looked up by type and name in the app package equal the constants in R. It also
 * checks that the app name resolves to its string and that two raw ids resolve back to drawable
 * names.
 */
package com.elmelin;

import static org.junit.Assert.assertEquals;

import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The compiled resource table gives every resource the id that R.java holds. */
@RunWith(RobolectricTestRunner.class)
public class ResourceIdsTest {
	@Test
	public void resourcesKeepTheIdsOfRJava() {
		Resources res = RuntimeEnvironment.getApplication().getResources();
		// getIdentifier gives 0 for an unknown name, so a missing resource fails the comparison
		// rather than throwing.
		assertEquals(R.layout.honey, res.getIdentifier("honey", "layout", "com.elmelin"));
		assertEquals(R.id.tv_start, res.getIdentifier("tv_start", "id", "com.elmelin"));
		assertEquals(R.drawable.romance1, res.getIdentifier("romance1", "drawable", "com.elmelin"));
		assertEquals(R.string.app_name, res.getIdentifier("app_name", "string", "com.elmelin"));
		assertEquals("哈亲", res.getString(R.string.app_name));
		// adapter/MessageRecordAdapter.java shows these two by their R.java ids (one inside an <img src> of its text)
		assertEquals("com.elmelin:drawable/loading", res.getResourceName(2130837765));
		assertEquals("com.elmelin:drawable/record_msg_btn", res.getResourceName(2130837984));
	}
}
