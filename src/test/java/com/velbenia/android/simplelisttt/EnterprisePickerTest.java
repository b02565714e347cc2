/*
 * Checks EnterprisePicker against licences written by Licenses.store. With two enterprises it
 * lists one row per enterprise, and a tap starts SiteList for that enterprise. With one enterprise
 * it starts SiteList at once and finishes. handedOn reads the EnterpriseInfo back out of the
 * started intent, reversing what the picker stored with saveToString.
 */
package com.velbenia.android.simplelisttt;

import static com.velbenia.android.simplelisttt.AppTesting.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velbenia.license.Licenses;
import com.velbenia.screens.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 4: picking the enterprise from the licence. */
@RunWith(RobolectricTestRunner.class)
public class EnterprisePickerTest {

	private static EnterpriseInfo handedOn(Intent it) {
		// The intent must carry the extra bundle and its "entinf" string; a missing extra makes
		// this throw NullPointerException.
		return EnterpriseInfo.restoreFromString(
				it.getBundleExtra("com.velbenia.lister2").getString("entinf"));
	}

	@Test
	public void twoEnterprisesGiveARowEachAndATapOpensItsSites() {
		Licenses.store(RuntimeEnvironment.getApplication(), Licenses.valid(
				new Object[] {7, "Harbour Group", "http://127.0.0.1:1", "pw7"},
				new Object[] {9, "Inland Group", "http://127.0.0.1:2", "pw9"}));
		Activity picker = Robolectric.buildActivity(EnterprisePicker.class).setup().get();
		ViewGroup table = picker.findViewById(R.id.enterprise_picker_table);
		// Rows and divider lines alternate, so two enterprises give four children, with the rows
		// at 0 and 2.
		assertEquals(4, table.getChildCount()); // a row and a line each
		TextView second = (TextView) table.getChildAt(2);
		assertEquals("Inland Group", second.getText().toString());

		// The row itself is clicked, so each row carries its own click handling.
		second.performClick();
		EnterpriseInfo ent = handedOn(started(picker, SiteList.class));
		assertEquals(9, ent.id);
		assertEquals("http://127.0.0.1:2", ent.url);
		assertEquals("pw9", ent.password);
		// The enterprise was chosen from several, so isAlone is false and the picker stays open
		// behind SiteList.
		assertFalse(ent.isAlone);
		assertFalse(picker.isFinishing());
	}

	@Test
	public void oneEnterpriseOpensItsSitesAtOnce() {
		Licenses.store(RuntimeEnvironment.getApplication(), Licenses.valid(
				new Object[] {7, "Harbour Group", "http://127.0.0.1:1", "pw7"}));
		Activity picker = Robolectric.buildActivity(EnterprisePicker.class).setup().get();
		// With a single enterprise the picker finishes during setup, before the table is ever
		// used.
		assertTrue(picker.isFinishing());
		EnterpriseInfo ent = handedOn(started(picker, SiteList.class));
		assertEquals(7, ent.id);
		assertEquals("Harbour Group", ent.name);
		// isAlone true tells SiteList that no choice was offered.
		assertTrue(ent.isAlone);
	}
}
