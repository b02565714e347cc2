package com.velbenia.android.util;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;

import com.velbenia.util.IntMapSync;

// Shows InterThreadDialogs on the target handler's thread
// and stalls the calling thread until the dialog is clicked.
public class InterThreadDialogManager
	{
	// Instance(!) members

	private Activity act;

	private Handler targetHandler;

	private IntMapSync<InterThreadDialog> itdMap;

	// Instance methods

	public InterThreadDialogManager(Activity act)
		{
		this.act = act;

		// A later show with the same dialog id replaces the stored dialog.
		itdMap = new IntMapSync<InterThreadDialog>(32, 0.5f);

		// Run on current thread.
		targetHandler = new Handler();
		}

	public InterThreadDialogManager(Activity act, Handler targetHandler)
		{
		this.act = act;

		itdMap = new IntMapSync<InterThreadDialog>(32, 0.5f);

		// Run in other thread, when targetHandler is for other thread.
		this.targetHandler = targetHandler;
		}

	// Called from a worker thread, NOT on the UI thread.
	public void show(InterThreadDialog itd)
		{
		// Must not run on the target handler's thread. It would block that thread, so ShowAdapter
		// would never run and this method would never return.
		int dialogId = itd.getDialogId();

		// Store the InterThreadDialog in itdMap for later retrieval in createDialog().
		itdMap.put(dialogId, itd);

		// Let the InterThreadDialog know that it should now stall.
		// This is done before posting, so the .unstall() done in the
		// InterThreadDialog's onClick() cannot come before it.
		itd.prepareToStall();

		// Call showDialog() on the target thread.
		// That will call our createDialog(), below, on that thread.
		targetHandler.post(new ShowAdapter(dialogId));

		// Stall in the InterThreadDialog until it is clicked.
		itd.stallDuringDialog();
		}

	public Dialog createDialog(int dialogId)
		{
		Dialog d = null;
		// This code runs on the target thread,
		// after the post done in show().
		InterThreadDialog itd = itdMap.get(dialogId);
		// Ids never passed to show give null.
		if(itd != null)
			{
			d = itd.getDialog(act, dialogId);
			}
		return d;
		}

	// Calls showDialog() for the given dialog id on the handler's thread.
	private class ShowAdapter
			implements Runnable
		{
		// Instance members

		private int dialogId;

		// Instance methods

		ShowAdapter(int dialogId)
			{
			this.dialogId = dialogId;
			}

		public void run()
			{
			act.showDialog(dialogId);
			}
		}
	}
