package com.elmelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import entity.User2;

/** The start, as the README runs it: Honey, the login screen, a sample account, the main screen. */
public class HoneyTest extends AppTest {
	@Test
	public void startFindsTheServerAndASampleAccountReachesTheMainScreen() {
		// An empty IP makes Honey look for the server, which the assert on server.address() then
		// confirms.
		MyStaticVar.IP = "";
		Honey honey = Robolectric.buildActivity(Honey.class).setup().get();
		assertNotNull(honey.findViewById(R.id.tv_start));
		waitFor("the login screen", () -> shadowOf(honey).peekNextStartedActivity() != null);
		Intent toLogin = shadowOf(honey).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
		assertEquals(server.address(), MyStaticVar.IP);
		assertEquals("860000000000009", MyStaticVar.phoneID);

		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
		LoginTest.submit(login, "zhangwei", "123456");
		HostActivity host = Robolectric.buildActivity(HostActivity.class, LoginTest.awaitMainScreen(login)).setup()
				.get();
		TextView header = host.findViewById(R.id.myname);
		// The header gains 级 once the grade arrives, separately from the friend list, so both are
		// awaited.
		waitFor("the friend list", () -> MyStaticVar.friendlist_ok && header.getText().toString().contains("级"));
		StringBuilder friends = new StringBuilder();
		for (User2 friend : MyFriendListActivity.myfriend_list) {
			friends.append(' ').append(friend.getId()).append('(').append(friend.getName()).append(')');
		}
		System.out.println("main screen: " + header.getText() + ", friends:" + friends);
	}
}
