/*
 * Static helpers for the activity tests. waitUntil drives the Robolectric main looper while
 * background work finishes. enterprise and intentFor build the EnterpriseInfo and the Intent
 * carrying it in the form the screens read. started and visible check what an activity launched
 * and shows. The extra and bundle keys used by intentFor must match those the activities read.
 */
package com.velbenia.android.simplelisttt;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import com.velbenia.stubs.EnterpriseServer;

import java.util.function.BooleanSupplier;

/**
 * What the activity tests share: waiting for the app's background threads, the enterprise of
 * the enterprise server stand-in, and the intents that the screens hand on.
 */
class AppTesting {

	/** Runs the main looper until the condition holds, for ten seconds at most. */
	static void waitUntil(BooleanSupplier condition) {
		// The deadline is 10 000 ms from now; the condition is tested before the deadline, so a
		// condition that becomes true at the last pass still passes.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Idling the main looper runs posted tasks, such as results that background threads
			// post back, before the condition is read.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			try {
				// The short sleep gives background threads time to make progress between looper
				// passes.
				Thread.sleep(10);
			} catch (InterruptedException e) {
				// waitUntil declares no checked exceptions, so an interruption is rethrown
				// unchecked and fails the test.
				throw new Error(e);
			}
		}
	}

	/**
	 * Points the enterprise at the given server's id and URL. The password is a parameter so a
	 * test can pass a wrong one, and alone sets isAlone.
	 */
	static EnterpriseInfo enterprise(EnterpriseServer server, String password, boolean alone) {
		EnterpriseInfo ent = new EnterpriseInfo();
		ent.id = server.getEnterpriseId();
		ent.name = "Harbour Group";
		ent.url = server.getUrl();
		ent.password = password;
		ent.isAlone = alone;
		return ent;
	}

	/** The intent with which SiteList, Search, SiteInfo and DetailsList are started. */
	static Intent intentFor(Class<? extends Activity> cls, EnterpriseInfo ent, int id) {
		Bundle bun = new Bundle();
		bun.putString("entinf", ent.saveToString());
		bun.putInt("id", id);
		// The component is set by package name and class name, and all extras travel inside one
		// bundle under a single key.
		return new Intent().setClassName("com.velbenia.screens", cls.getName())
				.putExtra("com.velbenia.lister2", bun);
	}

	/** The intent that the activity started last, which must be for cls. */
	static Intent started(Activity act, Class<? extends Activity> cls) {
		// getNextStartedActivity takes the intent off Robolectric's list, so a second call does
		// not see it again.
		Intent it = shadowOf(act).getNextStartedActivity();
		assertTrue("nothing started", it != null);
		// The actual class name is the failure message, so a mismatch shows what was started
		// instead.
		assertTrue(it.getComponent().getClassName(), it.getComponent().getClassName().equals(cls.getName()));
		return it;
	}

	static boolean visible(Activity act, int id) {
		// The id must exist in the activity's current layout; otherwise findViewById gives null
		// and this throws NullPointerException.
		return act.findViewById(id).getVisibility() == View.VISIBLE;
	}
}
