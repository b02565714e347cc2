/*
 * Shows an InterThreadDialog; GetterCommon calls it again after each failed connection attempt.
 */
package com.velbenia.android.util;

public interface InterThreadDialogShower
	{
	void showInterThreadDialog(InterThreadDialog itd);
	}
