package com.velbenia.android.inflater;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.velbenia.android.util.LGen;

import java.util.HashMap;

/**
 * ViewAttrApplier is the "customizable" base class that applies view related attributes. 
**/
public class ViewAttrApplier {
	protected Context ctx = null;
	protected HashMap<String, Adaptor> adaptorsByName = null;
	protected HashMap<String, Integer> gravitiesByName = null;

	/**
	 * attrs, v and lps describe the view being processed and are overwritten by each applyAttrs
	 * call, so one instance handles one view at a time.
	 */
	protected AttributeSet attrs = null;
	protected View v = null;
	protected ViewGroup.LayoutParams lps = null;

	private HashMap<String, Integer> drawingCacheQualitiesByName = null;
	private HashMap<String, Integer> layoutParamsByName = null;
	private DisplayMetrics dispMets = null;

	//FYI: Only used if a padding attribute is specified.
	private int paddingBottom = -1;
	private int paddingLeft = -1;
	private int paddingRight = -1;
	private int paddingTop = -1;

	/**
	 * ViewAttrApplier constructor
	 * 
	 * @param	c	Current Context
	**/
	public ViewAttrApplier(Context c) {
		ctx = c;
		// The metrics are read once and used for every later conversion by this instance.
		dispMets = ctx.getResources().getDisplayMetrics();
		// This fills adaptorsByName before any subclass constructor adds its own entries.
		loadViewAdaptorsByNameEtc();  
	}   // ViewAttrApplier contructor

	/**
	 * Apply view attributes
	 * 
	 * @param	v		View
	 * @param	attrs	AttributeSet
	**/
	public View applyAttrs(View v, AttributeSet attrs) {
		// reset must run first. It clears padding left from the previous view and points lps at
		// this view's own params, which the layout adaptors edit in place.
		reset(v.getLayoutParams());
		setView(v);
		this.attrs = attrs;

		int attrCount = attrs.getAttributeCount();
		for (int i = 0 ; i < attrCount ; i++) {
			// Ignore any attribute that we cannot handle
			Adaptor a = adaptorsByName.get(attrs.getAttributeName(i));
			if (a != null) {
				a.apply(i);
			}
		}

		postProcessApplyAttrs();

		return v;
	}   // applyAttrs

	/**
	 * Reset all layout parameter values prior to applying new attributes.
	 *
	 * @param	lps		ViewGroup.LayoutParams
	**/
	protected void reset(ViewGroup.LayoutParams lps) {
		this.lps = lps;  // Make a reference to the view's layout parameters

		paddingBottom = -1;
		paddingLeft = -1;
		paddingRight = -1;
		paddingTop = -1;
	}   // reset

	/**
	 * Set current applier view 
	 * 
	 * @param	v		View
	**/
	protected void setView(View v) {
		this.v = v;
	}   // setView

	/**
	 * Apply "computed" view attributes (e.g. padding) and the layout parameters.
	**/
	protected void postProcessApplyAttrs() {

		// Processes the "padding" based attributes
		if (paddingLeft >= 0 || paddingTop >= 0 || paddingRight >= 0 || paddingBottom >= 0) {
			// A side still at -1, or set to a negative value, keeps the view's current padding.
			// For example, only paddingTop="4px" gives setPadding(oldLeft, 4, oldRight,
			// oldBottom).
			int left = (paddingLeft >= 0? paddingLeft: v.getPaddingLeft());
			int top = (paddingTop >= 0? paddingTop: v.getPaddingTop());
			int right = (paddingRight >= 0? paddingRight: v.getPaddingRight());
			int bottom = (paddingBottom >= 0? paddingBottom: v.getPaddingBottom());
			v.setPadding(left, top, right, bottom);
		}

		if (lps != null) {
			// Reapplying the params makes the view take up width and height changes made in place.
			v.setLayoutParams(lps);
		}

		return;
	}   // postProcessApplyAttrs

	/**
	 * Convert integer attribute index to pixels
	 * <p><b>
	 * See {@link convertToPx(String)}
	 * </b></p>
	 *
	 * @param	index	Index of integer attribute
	 *
	 * @return			Value in pixels -- based on values in scaled pixels in px, dp, or sp.
	**/
	protected int convertToPx(int index) {
		return convertToPx(attrs.getAttributeValue(index));
	}   // convertToPx

	/**
	 * Convert string attribute to pixels
	 * <p><b>
	 * If the String being inspected does not contain a type suffix e.g. px, dp or sp then 
	 * the value is parsed as an integer and returned as is, i.e. interpreted as pixels.
	 * </b></p>
	 *
	 * @param	attrStr	String in the form N[.N]ss where ss is px, dp or sp
	 *
	 * @return			Value in pixels -- based on values in scaled pixels in px, dp, or sp.
	**/
	protected int convertToPx(String attrStr) {
		int result = 0;
		// Suffixes are found with lastIndexOf, not endsWith, and need at least one character
		// before them. A bare "px" or "dp" reaches parseInt and throws NumberFormatException.
		int li = attrStr.lastIndexOf("px");
		if (li > 0) {
			// The px form is parsed as an int, so "1.5px" throws NumberFormatException.
			result = Integer.parseInt(attrStr.substring(0, li));
		} else {
			li = attrStr.lastIndexOf("dp");
			if (li > 0) {
				// Rounds by adding 0.5 and truncating: density 1.5 and "7dp" give 10.5 + 0.5 = 11.
				// Truncation goes toward zero, so negative values are not rounded the same way.
				result = (int) (dispMets.density * Float.parseFloat(attrStr.substring(0, li)) + 0.5f);
			} else {
				li = attrStr.lastIndexOf("sp");
				if (li > 0) {
					// sp uses scaledDensity, which also carries the user's font scale.
					result = (int) (dispMets.scaledDensity * Float.parseFloat(attrStr.substring(0, li)) + 0.5f);
				} else {
					// With no suffix, the whole string must be an integer pixel count.
					result = Integer.parseInt(attrStr);
				}
			}
		}
		return result;
	}   // convertToPx

	/**
	 * Apply dimension to value attribute
	 *
	 * @param	index	Index of dimension attribute
	 *
	 * @return			Dimension value
	**/
	protected float applyDimension(int index) {
		return applyDimension(attrs.getAttributeValue(index));
	}   // applyDimension

	/**
	 * Apply dimension to value attribute
	 * <p><b>
	 * Parse string into value (integer or float) and unit (e.g. 'px')
	 * </b></p>
	 *
	 * @param	attrStr	String in the form N[.N]ss where ss is one of the
	 * "TypedValue" units: px, dp, sp, pt, in or mm 
	 *
	 * @return			Dimension value 
	**/
	protected float applyDimension(String attrStr) {
		ValueAndUnitExtractor vaue = new ValueAndUnitExtractor(attrStr);
		// Unlike convertToPx, this keeps the fraction and also accepts in, mm and pt. For example,
		// "2in" with an xdpi of 160 gives 320.0.
		return TypedValue.applyDimension(vaue.unit, vaue.value, dispMets);
	}   // applyDimension

	/**
	 * Make raw layout parameters if needed
	**/
	protected void makeRawLayoutParamsIfNeeded() {
		// This gives the size adaptors an object to write into when the view had no params.
		if (lps == null) {
			// Size the view to fit its contents.
			lps = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		return;
	}   // makeRawLayoutParamsIfNeeded

	/**
	 * Parses provided string attribute (for given index) into an integer using the provided map.
	 * <p><b>
	 * Used to handle attributes such as drawing cache quality when you get a single string such as
	 * "auto".
	 * </b></p>
	 *
	 * @param	byName		Integer map keyed by name (string)
	 * @param	index		Index of string attribute
	 *
	 * @return				Integer
	**/
	protected int parseIntAttr(HashMap<String, Integer> byName, int index) {
		return parseIntAttr(byName, attrs.getAttributeValue(index));
	}   // parseIntAttr

	/**
	 * Parses provided string attribute into an integer using the provided map.
	 * <p><b>
	 * Used to handle attributes such as drawing cache quality when you get a single string such as
	 * "auto".
	 * </b></p>
	 *
	 * @param	byName		Integer map keyed by name (string)
	 * @param	attrStr		String attribute
	 *
	 * @return				Integer
	**/
	protected int parseIntAttr(HashMap<String, Integer> byName, String attrStr) {
		int result = 0;

		// Named values take priority over numbers. A string that is neither a key nor an integer
		// throws NumberFormatException.
		Integer iResult = byName.get(attrStr);
		if (iResult != null) {
			result = iResult.intValue();
		} else {
			result = Integer.parseInt(attrStr);
		}

		return result;
	}   // parseIntAttr 

	/**
	 * Parses provided string multi-string attribute (for given index) into an integer using 
	 * the provided map.
	 * <p><b>
	 * Note: This is used when working with an attribute of the form:
	 * <PRE>TextView#gravity="xyz|abc|..."</PRE>
	 * where <PRE>xyz</PRE> and <PRE>abc</PRE> represent keys in the provided map.
	 * </b></p>
	 * 
	 * @param	byName		String to Integer map
	 * @param	index		Index of multi string attribute
	 *
	 * @return				Integer value 
	**/
	protected int parseOrOfIntAttrs(HashMap<String, Integer> byName, int index) {
		return parseOrOfIntAttrs(byName, attrs.getAttributeValue(index));
	}   // parseOrOfIntAttrs

	/**
	 * Parses provided multi-string attribute into an integer using the provided map.
	 * <p><b>
	 * Note: This is used when working with an attribute of the form:
	 * <PRE>TextView#gravity="xyz|abc|..."</PRE>
	 * where <PRE>xyz</PRE> and <PRE>abc</PRE> represent keys in the provided map.
	 * </b></p>
	 * 
	 * @param	byName		String to Integer HashMap
	 * @param	multiStr	Multi string attribute
	 *
	 * @return				Integer value 
	**/
	protected int parseOrOfIntAttrs(HashMap<String, Integer> byName, String multiStr) {
		int result = 0;

		// The split is on a literal '|', escaped because split takes a regex. Each part must be an
		// exact key of byName, with no spaces and no numeric fallback. For example, "top|left"
		// gives 48 | 3 = 51.
		String[] attrStrArray = multiStr.split("\\|");
		for (String attrStr: attrStrArray) {
			result = result | byName.get(attrStr).intValue();
		}

		return result;
	}   // parseOrOfIntAttrs

	/**
	 * Convert attribute, as a string from the provided index, to a color
	 *	
	 * @param	index	Index of color attribute
	 *
	 * @return			Color
	**/
	protected int convertToColor(int index) {
		return LGen.convertAndroidAttrToColor(ctx, attrs.getAttributeValue(index));
	}   // convertToColor

	/**
	 * Load adaptors by name
	**/
	private void loadViewAdaptorsByNameEtc() {

		gravitiesByName = new HashMap<String, Integer>();
		gravitiesByName.put("top", Gravity.TOP);
		gravitiesByName.put("bottom", Gravity.BOTTOM);
		gravitiesByName.put("left", Gravity.LEFT);
		gravitiesByName.put("right", Gravity.RIGHT);
		gravitiesByName.put("center_vertical", Gravity.CENTER_VERTICAL);
		gravitiesByName.put("fill_vertical", Gravity.FILL_VERTICAL);
		gravitiesByName.put("center_horizontal", Gravity.CENTER_HORIZONTAL);
		gravitiesByName.put("fill_horizontal", Gravity.FILL_HORIZONTAL);
		gravitiesByName.put("center", Gravity.CENTER);
		gravitiesByName.put("fill", Gravity.FILL);
		gravitiesByName.put("clip_vertical", Gravity.CLIP_VERTICAL);
		gravitiesByName.put("clip_horizontal", Gravity.CLIP_HORIZONTAL);

		adaptorsByName = new HashMap<String, Adaptor>();

		Adaptor adaptor = null;

		adaptor = new Adaptor() {
			public void apply(int i) {
				v.setBackgroundColor(convertToColor(i));
			}
		};
		adaptorsByName.put("background", adaptor);

		adaptor = new Adaptor() {
			public void apply(int i) {
				// Boolean adaptors pass false as the fallback value.
				v.setClickable(attrs.getAttributeBooleanValue(i, false));
			}
		};
		adaptorsByName.put("clickable", adaptor);

		adaptor = new Adaptor() {
			public void apply(int i) {
				v.setContentDescription(attrs.getAttributeValue(i));
			}
		};
		adaptorsByName.put("contentDescription", adaptor);

		drawingCacheQualitiesByName = new HashMap<String, Integer>();
		drawingCacheQualitiesByName.put("auto", View.DRAWING_CACHE_QUALITY_AUTO);
		drawingCacheQualitiesByName.put("low", View.DRAWING_CACHE_QUALITY_LOW);
		drawingCacheQualitiesByName.put("high", View.DRAWING_CACHE_QUALITY_HIGH);
		adaptor = new Adaptor() {
			public void apply(int i) {
				v.setDrawingCacheQuality(parseIntAttr(drawingCacheQualitiesByName, i));
			}
		};
		adaptorsByName.put("drawingCacheQuality", adaptor);

		adaptor = new Adaptor() {
			public void apply(int i) {
				// This toggles only the vertical fading edge, and the value is read as a boolean.
				v.setVerticalFadingEdgeEnabled(attrs.getAttributeBooleanValue(i, false));
			}
		};
		adaptorsByName.put("fadingEdge", adaptor);

		adaptor = new Adaptor() {
			public void apply(int i) {
				v.setFocusable(attrs.getAttributeBooleanValue(i, false));
			}
		};
		adaptorsByName.put("focusable", adaptor);

		adaptor = new Adaptor() {
			public void apply(int i) {
				v.setFocusableInTouchMode(attrs.getAttributeBooleanValue(i, false));
			}
		};
		adaptorsByName.put("focusableInTouchMode", adaptor);

		adaptor = new Adaptor() {
			public void apply(int i) {
				v.setHapticFeedbackEnabled(attrs.getAttributeBooleanValue(i, false));
			}
		};
		adaptorsByName.put("hapticFeedbackEnabled", adaptor);

		adaptor = new Adaptor() {
			public void apply(int i) {
				// The id must be given as an integer; the fallback value is 0.
				v.setId(attrs.getAttributeIntValue(i, 0));
			}
		};
		adaptorsByName.put("id", adaptor);

		adaptor = new Adaptor() {
			public void apply(int i) {
				v.setScrollContainer(attrs.getAttributeBooleanValue(i, false));
			}
		};
		adaptorsByName.put("isScrollContainer", adaptor);

		adaptor = new Adaptor() {
			public void apply(int i) {
				v.setKeepScreenOn(attrs.getAttributeBooleanValue(i, false));
			}
		};
		adaptorsByName.put("keepScreenOn", adaptor);

		adaptor = new Adaptor() {
			public void apply(int i) {
				v.setLongClickable(attrs.getAttributeBooleanValue(i, false));
			}
		};
		adaptorsByName.put("longClickable", adaptor);

		adaptor = new Adaptor() {
			public void apply(int i) {
				// minHeight and minWidth are read as raw integers, with no dp or sp conversion,
				// unlike padding and layout sizes.
				v.setMinimumHeight(attrs.getAttributeIntValue(i, 0));
			}
		};
		adaptorsByName.put("minHeight", adaptor);

		adaptor = new Adaptor() {
			public void apply(int i) {
				v.setMinimumWidth(attrs.getAttributeIntValue(i, 0));
			}
		};
		adaptorsByName.put("minWidth", adaptor);

		adaptor = new Adaptor() {
			public void apply(int i) {
				// This sets all four sides. A per-side attribute overrides it only if it comes
				// later in the attribute set.
				paddingLeft = paddingTop = paddingRight = paddingBottom = convertToPx(i);
			}
		};
		adaptorsByName.put("padding", adaptor);

		adaptor = new Adaptor() {
			public void apply(int i) {
				paddingLeft = convertToPx(i);
			}
		};
		adaptorsByName.put("paddingLeft", adaptor);

		adaptor = new Adaptor() {
			public void apply(int i) {
				paddingTop = convertToPx(i);
			}
		};
		adaptorsByName.put("paddingTop", adaptor);

		adaptor = new Adaptor() {
			public void apply(int i) {
				paddingRight = convertToPx(i);
			}
		};
		adaptorsByName.put("paddingRight", adaptor);

		adaptor = new Adaptor() {
			public void apply(int i) {
				paddingBottom = convertToPx(i);
			}
		};
		adaptorsByName.put("paddingBottom", adaptor);

		adaptor = new Adaptor() {
			public void apply(int i) {
				v.setSoundEffectsEnabled(attrs.getAttributeBooleanValue(i, false));
			}
		};
		adaptorsByName.put("soundEffectsEnabled", adaptor);

		adaptor = new Adaptor() {
			public void apply(int i) {
				v.setTag(attrs.getAttributeValue(i));
			}
		};
		adaptorsByName.put("tag", adaptor);

		layoutParamsByName = new HashMap<String, Integer>();
		layoutParamsByName.put("fill_parent", ViewGroup.LayoutParams.FILL_PARENT);  // fill_parent deprecated
		// match_parent maps to the same constant as fill_parent.
		layoutParamsByName.put("match_parent", ViewGroup.LayoutParams.FILL_PARENT);
		layoutParamsByName.put("wrap_content", ViewGroup.LayoutParams.WRAP_CONTENT);
		adaptor = new Adaptor() {
			public void apply(int i) {
				makeRawLayoutParamsIfNeeded();

				String attrStr = attrs.getAttributeValue(i);
				// Named sizes take priority. Anything else goes through convertToPx, so only px,
				// dp, sp or plain integers are accepted.
				lps.height = (layoutParamsByName.containsKey(attrStr)? layoutParamsByName.get(attrStr): convertToPx(attrStr));
			}
		};
		adaptorsByName.put("layout_height", adaptor);

		adaptor = new Adaptor() {
			public void apply(int i) {
				makeRawLayoutParamsIfNeeded();

				String attrStr = attrs.getAttributeValue(i);
				lps.width = (layoutParamsByName.containsKey(attrStr)? layoutParamsByName.get(attrStr): convertToPx(attrStr));
			}
		};
		adaptorsByName.put("layout_width", adaptor);
	} // loadViewAdaptorsByNameEtc

	// ------------------------
	// Interfaces and classes
	// ------------------------
	/**
	 * Adaptor interface 
	**/
	protected interface Adaptor {
		public abstract void apply(int i);
	} // interface Adaptor

	/**
	 * ValueAndUnitExtractor class
	**/
	protected static class ValueAndUnitExtractor {
		int unit = 0;
		float value = 0;

		ValueAndUnitExtractor(String attrStr) {
			// Suffixes are tried in this order, and the first one found after index 0 wins. The
			// value is the text before it, so "12.5dp" gives DIP and 12.5.
			int li = attrStr.lastIndexOf("px");
			if (li > 0) {
				unit = TypedValue.COMPLEX_UNIT_PX;
			} else {
				li = attrStr.lastIndexOf("dp");
				if (li > 0) {
					unit = TypedValue.COMPLEX_UNIT_DIP;
				} else {
					li = attrStr.lastIndexOf("in");
					if (li > 0) {
						unit = TypedValue.COMPLEX_UNIT_IN;
					} else {
						li = attrStr.lastIndexOf("mm");
						if (li > 0) {
							unit = TypedValue.COMPLEX_UNIT_MM;
						} else {
							li = attrStr.lastIndexOf("sp");
							if (li > 0) {
								unit = TypedValue.COMPLEX_UNIT_SP;
							} else {
								li = attrStr.lastIndexOf("pt");
								if (li > 0) {
									unit = TypedValue.COMPLEX_UNIT_PT;
								} else {
									// No unit suffix: treat as pixels
									li = attrStr.length();
									unit = TypedValue.COMPLEX_UNIT_PX;
								}
							}
						}
					}
				}
			}
			// With no suffix, the whole string is parsed as a float pixel value.
			value = Float.parseFloat(attrStr.substring(0, li));
		}
	}   // ValueAndUnitExtractor class

} // class ViewAttrApplier
