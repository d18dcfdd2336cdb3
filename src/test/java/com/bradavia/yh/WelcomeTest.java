/*
 * Checks the launcher splash under Robolectric: that it shows its picture and skip views, and that
 * tapping skip starts the login screen once, with nothing else started afterwards. Each test calls
 * pointAtServer before building the activity, as Start does.
 */
package com.bradavia.yh;

import android.content.Intent;
import android.view.View;

import com.bradavia.yh.activity.LoginActivity;
import com.bradavia.yh.activity.WelcomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class WelcomeTest extends AppTest {

	@Test
	public void startShowsTheSplash() {
		pointAtServer();
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		assertNotNull(welcome.findViewById(R.id.iv_picture));
		assertNotNull(welcome.findViewById(R.id.tv_jump));
	}

	@Test
	public void skippingTheAdOpensLoginOnceAndStopsTheCountdown() {
		pointAtServer();
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		View skip = welcome.findViewById(R.id.tv_jump);
		waitFor(() -> skip.getVisibility() == View.VISIBLE);
		skip.performClick();
		Intent first = shadowOf(welcome).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), first.getComponent().getClassName());
		// Idling for 6.5 seconds lets any countdown the splash still runs reach its end; if that
		// end started another screen, the assertNull below would fail.
		long end = System.currentTimeMillis() + 6500;
		while (System.currentTimeMillis() < end) {
			idle();
		}
		assertNull(shadowOf(welcome).getNextStartedActivity());
	}
}
