/*
 * Lets a worker thread block until the user clicks a dialog: prepareToStall sets a flag, getDialog
 * builds the dialog only for the matching id, and stallDuringDialog waits on this object's monitor
 * until onClick or unstall clears the flag and wakes every waiter.
 */
package com.velbenia.android.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;

public abstract class InterThreadDialog
		implements DialogInterface.OnClickListener
	{
	// Instance members

	private int dialogId = 0;

	private Activity act = null;

	private boolean stalledDuringDialog = false;

	// Instance methods

	protected InterThreadDialog(int dialogId)
		{
		this.dialogId = dialogId;
		}

	public int getDialogId()
		{
		return dialogId;
		}

	protected abstract Dialog buildDialog();

	public Dialog getDialog(Activity act, int dialogId)
		{
		Dialog d = null;
		if(dialogId == this.dialogId)
			{
			this.act = act;
			d = buildDialog();
			}
		return d;
		}

	protected synchronized void prepareToStall()
		{
		stalledDuringDialog = true;
		}

	protected synchronized void stallDuringDialog()
		{
		// The loop rechecks the flag, so interrupts and spurious wakeups keep the thread waiting.
		while(stalledDuringDialog)
			{
			try
				{
				wait();
				}
			catch(InterruptedException e)
				{
				;
				}
			}
		}

	public void onClick(DialogInterface dialog, int which)
		{
		act.dismissDialog(dialogId);
		unstall();
		}

	public synchronized void unstall()
		{
		stalledDuringDialog = false;
		notifyAll();
		}
	}
