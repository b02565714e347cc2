package com.velbenia.android.inflater;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * ViewGroupAttrApplier
**/
public class ViewGroupAttrApplier extends ViewAttrApplier {
	private ViewGroup vg = null;

	/**
	 * ViewGroupAttrApplier constructor
	 * 
	 * @param	c	Current Context
	**/
	public ViewGroupAttrApplier(Context c) {
		super(c);
		// This runs after the base constructor has built adaptorsByName, so these entries join the
		// view adaptors in the same map.
		loadViewGroupAdaptorsByNameEtc();
	}   // ViewGroupAttrApplier constructor

	/**
	 * Set current applier view 
	 *
	 * @param	v		View
	**/
	protected void setView(View v) {
		super.setView(v);
		// The cast requires every view passed to applyAttrs to be a ViewGroup; vg and v then refer
		// to the same object.
		vg = (ViewGroup) v;
	}   // setView

	/**
	 * Load view group attribute adaptors by name.
	 *
	**/
	private void loadViewGroupAdaptorsByNameEtc() {

		ViewAttrApplier.Adaptor adaptor = null;

		adaptor = new ViewAttrApplier.Adaptor() {
			public void apply(int i) {
				vg.setClipChildren(attrs.getAttributeBooleanValue(i, false));
			}
		};
		adaptorsByName.put("clipChildren", adaptor);

		adaptor = new ViewAttrApplier.Adaptor() {
			public void apply(int i) {
				vg.setClipToPadding(attrs.getAttributeBooleanValue(i, false));
			}
		};
		adaptorsByName.put("clipToPadding", adaptor);
	}   // loadViewGroupAdaptorsByNameEtc

} // class ViewGroupAttrApplier
