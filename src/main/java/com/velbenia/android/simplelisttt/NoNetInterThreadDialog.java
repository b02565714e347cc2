/*
 * No-network alert built on demand under the fixed no_net_dialog_id. The positive button uses this
 * InterThreadDialog itself as its click listener, while the negative button terminates the whole
 * app.
 */
package com.velbenia.android.simplelisttt;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.velbenia.android.util.InterThreadDialog;
import com.velbenia.android.util.LGen;
import com.velbenia.screens.R;

public class NoNetInterThreadDialog extends InterThreadDialog {

	private Context appContext = null;

	public NoNetInterThreadDialog(Context applicationContext) {
		super(R.id.no_net_dialog_id);
		appContext = applicationContext;
	}

	@Override
	protected Dialog buildDialog() {
		AlertDialog.Builder adb = new AlertDialog.Builder(appContext);
		adb.setMessage(R.string.no_net_dialog_message);
		// Not cancelable, so Back cannot dismiss it and the user must press one of the two
		// buttons.
		adb.setCancelable(false);
		adb.setPositiveButton(R.string.no_net_dialog_retry_button, this);
		adb.setNegativeButton(R.string.no_net_dialog_exit_button,
				new Terminator());
		return adb.create();
	}

	private static class Terminator implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			LGen.emergencyTerminateApp();
		}
	}
}
