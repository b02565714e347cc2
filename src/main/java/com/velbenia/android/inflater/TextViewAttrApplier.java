/*
 * Applies a TextView's text, text colour, text size and gravity attributes. The constructor
 * registers one adaptor per attribute name in the inherited adaptorsByName map. Each adaptor,
 * given the index of its attribute, reads that attribute and sets it on the view stored by
 * setView. setView has to come before any apply, since tv starts out null.
 */
package com.velbenia.android.inflater;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

/**
 * TextViewAttrApplier
**/
public class TextViewAttrApplier extends ViewAttrApplier {
	/**
	 * The view last given to setView, cast once for the TextView calls in the adaptors.
	 */
	private TextView tv = null;

	/**
	 * TextViewAttrApplier constructor
	 * 
	 * @param	c	Current Context
	**/
	public TextViewAttrApplier(Context c) {
		super(c);
		loadTextViewAdaptorsByNameEtc();
	}   // TextViewAttrApplier constructor

	/**
	 * Set current applier view 
	 *
	 * @param	v		View
	**/
	protected void setView(View v) {
		super.setView(v);
		// The cast throws ClassCastException for a view that is not a TextView.
		tv = (TextView) v;
	}   // setView

	/**
	 * Load text view attribute adaptors by name.
	 *
	**/
	private void loadTextViewAdaptorsByNameEtc() {

		ViewAttrApplier.Adaptor adaptor = null;

		adaptor = new ViewAttrApplier.Adaptor() {
			public void apply(int i) {
				// The raw attribute value is set as it is, with no lookup or conversion.
				tv.setText(attrs.getAttributeValue(i));
			}
		};
		adaptorsByName.put("text", adaptor);

		adaptor = new ViewAttrApplier.Adaptor() {
			public void apply(int i) {
				// The inflater test expects "#ff112233" to come back from getCurrentTextColor as
				// 0xff112233.
				tv.setTextColor(convertToColor(i));
			}
		};
		adaptorsByName.put("textColor", adaptor);

		adaptor = new ViewAttrApplier.Adaptor() {
			public void apply(int i) {
				// applyDimension gives pixels, whatever unit the attribute names.
				tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, applyDimension(i));
			}
		};
		adaptorsByName.put("textSize", adaptor);

		adaptor = new ViewAttrApplier.Adaptor() {
			public void apply(int i) {
				// Gravity words joined by '|' are ORed into one value, so "right|center_vertical"
				// gives Gravity.RIGHT | Gravity.CENTER_VERTICAL.
				tv.setGravity(parseOrOfIntAttrs(gravitiesByName, i));
			}
		};
		adaptorsByName.put("gravity", adaptor);
	}   // loadTextViewAdaptorsByNameEtc

} // class TextViewAttrApplier
