package com.elmelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;

/** The home tab and the profile screens it and the lists open (issue 10), against the stand-in server. */
public class ProfileTest extends AppTest {
	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Logs in, waits for ha_grd (the grade in the header) and shows the home tab. */
	static Activity home(String account) {
		// as Honey sets it on a device of API 14 or later (below, a style switch asks to restart)
		MyStaticVar.SDKint = 35;
		MyStaticVar.simple = false;
		HostActivity host = HostTest.openHost(account, "123456");
		HostActivity.mTabHost.setCurrentTab(2);
		idle();
		return HostTest.tab(host, 2);
	}

	@Test
	public void homeTabShowsMyFourPanelsAndItsStyleSwitchRestylesTheOtherTabs() {
		Activity home = home("zhouqiang");
		assertEquals("周强", text(home, R.id.y_name));
		assertEquals("1990-01-01", text(home, R.id.y_birthday));
		assertEquals("跑步", text(home, R.id.y_hobby));
		assertEquals("量入为出", text(home, R.id.y_jzg4));
		assertEquals("建设银行", text(home, R.id.y_bankname));
		assertEquals("100元", text(home, R.id.y_gradein));
		assertEquals("50元", text(home, R.id.y_payedin));
		assertEquals("190元", text(home, R.id.y_unpayed));
		assertEquals("70", text(home, R.id.y_hidarling));
		assertEquals("有房无车", text(home, R.id.y_carhouse4));

		Activity host = home.getParent();
		File simple = new File(Environment.getExternalStorageDirectory(), "Honey/simple");
		home.findViewById(R.id.style1).performClick();
		idle();
		assertTrue(MyStaticVar.simple);
		assertTrue(simple.exists());
		assertTrue(text(home, R.id.hatitle1).startsWith("我的主页(2级) A"));
		assertEquals(View.GONE, host.findViewById(R.id.top1).getVisibility());
		Activity friends = HostTest.tab((HostActivity) host, 0);
		assertEquals(0xff049ec4, ((TextView) friends.findViewById(R.id.hatitle)).getCurrentTextColor());

		HostActivity.mTabHost.setCurrentTab(2);
		home.findViewById(R.id.style1).performClick();
		idle();
		assertFalse(MyStaticVar.simple);
		assertFalse(simple.exists());
		assertEquals("我的主页", text(home, R.id.hatitle1));
		assertEquals(View.VISIBLE, host.findViewById(R.id.top1).getVisibility());
	}
}
