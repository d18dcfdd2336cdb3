package com.bradavia.yh;

import android.view.View;

import com.bradavia.yh.activity.WelcomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertNotNull;

public class WelcomeTest extends AppTest {

	@Test
	public void startShowsTheSplash() {
		pointAtServer();
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		assertNotNull(welcome.findViewById(R.id.iv_picture));
		assertNotNull(welcome.findViewById(R.id.tv_jump));
	}
}
