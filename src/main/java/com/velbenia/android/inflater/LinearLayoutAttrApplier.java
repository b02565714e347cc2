/*
 * Applies a LinearLayout's orientation and gravity attributes. The constructor registers one
 * adaptor per attribute name in the inherited adaptorsByName map. Each adaptor is called with an
 * attribute index i and acts on the layout stored by setView. setView must therefore run before
 * any adaptor's apply, or ll is still null and the call throws.
 */
package com.velbenia.android.inflater;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import java.util.HashMap;

/**
 * LinearLayoutAttrApplier
**/
public class LinearLayoutAttrApplier extends ViewGroupAttrApplier {
	/**
	 * The view last handed to setView, cast once so the adaptors can call LinearLayout methods on
	 * it.
	 */
	private LinearLayout ll = null;
	/**
	 * Maps the two orientation words accepted in layout text to LinearLayout's constants; it is
	 * built once per applier, in the constructor.
	 */
	private HashMap<String, Integer> orientationsByName = null;

	/**
	 * LinearLayoutAttrApplier constructor
	 * 
	 * @param	c	Current Context
	**/
	public LinearLayoutAttrApplier(Context c) {
		super(c);
		loadLinearLayoutAdaptorsByNameEtc();
	}   // LinearLayoutAttrApplier constructor

	/**
	 * Set current applier view 
	 *
	 * @param	v		View
	**/
	protected void setView(View v) {
		super.setView(v);
		// The cast throws ClassCastException if the view is not a LinearLayout, so this applier
		// must only be given LinearLayouts.
		ll = (LinearLayout) v;
	}   // setView

	/**
	 * Load linear layout attribute adaptors by name.
	 *
	**/
	private void loadLinearLayoutAdaptorsByNameEtc() {

		ViewAttrApplier.Adaptor adaptor = null;

		orientationsByName = new HashMap<String, Integer>();
		orientationsByName.put("horizontal", LinearLayout.HORIZONTAL);
		orientationsByName.put("vertical", LinearLayout.VERTICAL);
		adaptor = new ViewAttrApplier.Adaptor() {
			public void apply(int i) {
				ll.setOrientation(parseIntAttr(orientationsByName, i));
			}
		};
		adaptorsByName.put("orientation", adaptor);

		adaptor = new ViewAttrApplier.Adaptor() {
			public void apply(int i) {
				// Several gravity words joined by '|' are ORed into one value; the inflater test
				// expects "center_horizontal|bottom" to give Gravity.CENTER_HORIZONTAL |
				// Gravity.BOTTOM.
				ll.setGravity(parseOrOfIntAttrs(gravitiesByName, i));
			}
		};
		adaptorsByName.put("gravity", adaptor);
	}   // loadLinearLayoutAdaptorsByNameEtc

} // class LinearLayoutAttrApplier
