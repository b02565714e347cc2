/*
 * Overrides performClick so that one registered handler hears of each click after the edit field's
 * own click handling has run.
 */
package com.velbenia.android.simplelisttt;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

/**
 * An EditText that also tells its ClickPlusHandler when it is tapped. EditText's own touch
 * handling is kept.
 */
public class EditTextPlus extends EditText {

	/**
	 * Stays null until setClickPlusHandler is called; while it is null, clicks reach no handler.
	 */
	private ClickPlusHandler clickPlusHandler = null;

	public EditTextPlus(Context context) {
		super(context);
	}

	public EditTextPlus(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EditTextPlus(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setClickPlusHandler(ClickPlusHandler clickPlusHandler) {
		this.clickPlusHandler = clickPlusHandler;
	}

	@Override
	public boolean performClick() {
		// The superclass runs first, so any OnClickListener fires before the handler. Its result
		// is returned unchanged, so the handler never changes whether the click counts as handled.
		boolean handled = super.performClick();
		if (clickPlusHandler != null) {
			clickPlusHandler.onClickPlus(this);
		}
		return handled;
	}

	public interface ClickPlusHandler {
		void onClickPlus(View etp);
	}
}
