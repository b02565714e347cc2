package com.velbenia.cibrtrac;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.velbenia.stubs.EnterpriseServer;
import com.velbenia.stubs.LicenseServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Launches the app as the manifest's launcher does and follows the activities it starts until
 * one stays. Run alone (the README's start), it brings up the stand-in servers first and prints
 * the screen that the app reaches.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRun {

	@Test
	public void start() throws Exception {
		System.out.println("Licence server stand-in: " + LicenseServer.startOnce());
		EnterpriseServer enterprise = new EnterpriseServer(0);
		System.out.println("Enterprise server stand-in: " + enterprise.getUrl());
		try {
			System.out.print(describe(launch()));
		} finally {
			enterprise.stop();
		}
	}

	public static Activity launch() {
		Context ctx = RuntimeEnvironment.getApplication();
		Intent intent = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
		Activity activity = null;
		// Ends with the first activity that does not finish, or with a finishing one that started
		// nothing; returns null only if the package has no launch intent.
		while (intent != null) {
			activity = Robolectric.buildActivity(classOf(intent), intent).setup().get();
			// Idling lets work posted during setup run before isFinishing is checked.
			shadowOf(Looper.getMainLooper()).idle();
			intent = activity.isFinishing() ? shadowOf(activity).getNextStartedActivity() : null;
		}
		return activity;
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> classOf(Intent intent) {
		try {
			// The intent must name its component, since the class is loaded from the component's
			// class name.
			return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new Error(e);
		}
	}

	/** The shown views' texts, indented by depth, under the activity's name. */
	public static String describe(Activity activity) {
		StringBuilder sb = new StringBuilder(activity.getClass().getSimpleName()).append('\n');
		describe(activity.getWindow().getDecorView(), 1, sb);
		return sb.toString();
	}

	private static void describe(View v, int depth, StringBuilder sb) {
		// isShown is false when the view or any ancestor is hidden, and returning here skips the
		// whole subtree.
		if (!v.isShown()) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			// Indents two spaces per level, starting at depth 1 for the decor view; empty texts
			// are left out.
			sb.append("  ".repeat(depth)).append(((TextView) v).getText()).append('\n');
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				describe(g.getChildAt(i), depth + 1, sb);
			}
		}
	}
}
