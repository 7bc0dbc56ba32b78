package com.elmelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

public class HoneyTest extends AppTest {
	@Test
	public void startChecksVersionFindsServerAndOpensLogin() {
		MyStaticVar.IP = "";
		Honey honey = Robolectric.buildActivity(Honey.class).setup().get();
		assertNotNull(honey.findViewById(R.id.tv_start));
		waitFor("LoginActivity", () -> shadowOf(honey).peekNextStartedActivity() != null);
		Intent next = shadowOf(honey).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(server.address(), MyStaticVar.IP);
		assertEquals("860000000000009", MyStaticVar.phoneID);
	}
}
