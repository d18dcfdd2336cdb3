package com.bradavia.yh;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bradavia.yh.activity.WelcomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of a start: the stub server on a loopback port, the "url" setting pointed at it, and the
 * launcher activity under Robolectric; it follows the screens the app opens and prints the one it reached.
 * Run by the README's start command.
 */
public class Start extends AppTest {

	@Test
	public void start() {
		pointAtServer();
		Activity screen = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		long end = System.currentTimeMillis() + 12000;
		while (System.currentTimeMillis() < end) {
			idle();
			Intent intent = shadowOf(screen).getNextStartedActivity();
			if (intent != null) {
				try {
					screen = Robolectric.buildActivity(
							Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
							.setup().get();
					end = System.currentTimeMillis() + 8000;
				} catch (ClassNotFoundException e) {
					throw new RuntimeException(e);
				}
			}
		}
		System.out.println("Screen: " + screen.getClass().getSimpleName());
		print(screen.getWindow().getDecorView());
	}

	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
