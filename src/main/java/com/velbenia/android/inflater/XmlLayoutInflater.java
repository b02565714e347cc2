package com.velbenia.android.inflater;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Xml;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velbenia.android.util.LGen;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * XmlLayoutInflater builds a view hierarchy from an XML layout specification.
**/
public class XmlLayoutInflater {
	private static final String TAG = "velbeNia";
	private static final boolean VERBOSE = false;

	private Context ctx = null;

	private TextViewAttrApplier textViewAA = null;
	private LinearLayoutAttrApplier linearLayoutAA = null;
	private HashMap<String, GenericFactory> factoriesByName = null;

	/**
	 * XmlLayoutInflater constructor
	 * 
	 * @param	c	Current Context
	**/
	public XmlLayoutInflater(Context c) {
		ctx = c;
		factoriesByName = new HashMap<String, GenericFactory>();
		factoriesByName.put("TextView", new TextViewFactory());
		factoriesByName.put("LinearLayout", new LinearLayoutFactory());
	}   // XmlLayoutInflater constructor

	/**
	 *  Inflate with string specification
	 *
	 * @param	xmlStr		Layout specification
	 * @param	parent		View parent
	 * @param	attachToParent	Attach resolved view to parent
	 *
	 * @return			A new full hierarchy of views
	**/
	public View inflate(String xmlStr, ViewGroup parent, boolean attachToParent) {
		return inflate(new StringReader(xmlStr), parent, attachToParent);
	}   // inflate

	/**
	 * Inflate with Reader of specification
	 *
	 * @param		xmlReader	Reader with layout specification
	 * @param		parent		Layout (view group) to attach views
	 * @param		attachToParent	Do attach views to the parent
	 *
	 * @return			A new full hierarchy of views
	**/
	public View inflate(Reader xmlReader, ViewGroup parent, boolean attachToParent) {
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			// Namespace awareness makes attribute names local, so "android:padding" arrives as
			// "padding" and matches the applier keys.
			factory.setNamespaceAware(true);

			XmlPullParser xpp = factory.newPullParser();
			xpp.setInput(xmlReader);

			while (true) {
				switch (xpp.next()) {
				case XmlPullParser.END_DOCUMENT:
					throw new Error("XmlLayoutInflater: Empty XML Error");
				case XmlPullParser.START_TAG:
					// Only the first root element is built; anything after its end tag is never
					// read.
					return makeView(xpp, parent, attachToParent);  // FYI: Only one outmost level
				case XmlPullParser.END_TAG:
					throw new Error("XmlLayoutInflater: Algorithm Error");  // Should NOT happen
				default:
					break;
				}
			}
		} catch (XmlPullParserException xppe) {
			// Callers receive an unchecked Error that carries the cause.
			throw new Error(xppe);  // Prevent leakage of this exception
		} catch (IOException ioe) {
			throw new Error(ioe);  // Prevent leakage of this exception
		}
	}   // inflate


	/**
	 * Make view
	 *
	 * @param		xpp		XmlPullParser
	 * @param		parent		Layout (view group) to attach views
	 * @param		attachToParent	Do attach views to the parent
	 *
	 * @return			Resolved view(s) as hierarchy, or null for an element with no factory
	 * 
	 * @throws	IOException	Error trying to read element specification
	 * @throws	XmlPullParserException	Error caused by XmlPullParser
	**/
	private View makeView(XmlPullParser xpp, ViewGroup parent, boolean attachToParent) 
			throws IOException, XmlPullParserException {

		View result = null;

		// Only TextView and LinearLayout have factories. Any other element is skipped with all that
		// it holds, up to its own end tag, and gives no view.
		GenericFactory gf = factoriesByName.get(xpp.getName());
		if (gf == null) {
			for (int depth = xpp.getDepth(); xpp.next() != XmlPullParser.END_TAG || xpp.getDepth() > depth; ) {
			}
			return null;
		}
		ViewGroup.LayoutParams lps = LGen.generateLayoutParamsForParentView(parent);
		result = gf.create(Xml.asAttributeSet(xpp), lps);
	
		if (attachToParent) {
			// The view joins its parent before its children are built. A true attachToParent needs
			// a non-null parent.
			parent.addView(result);
		}

		// This consumes events up to this element's own end tag. A nested start tag recurses, and
		// the recursive call consumes the child's end tag, so the next END_TAG here belongs to
		// this element. Text and other events are skipped.
		int eventType = xpp.next();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_TAG:
				// Children need a ViewGroup parent, so a child inside a TextView fails this cast.
				makeView(xpp, (ViewGroup) result, true);
				break;
			case XmlPullParser.END_TAG:
				// END_DOCUMENT doubles as the loop's stop flag.
				eventType = XmlPullParser.END_DOCUMENT;  // End of this element
				break;
			}
			if (eventType != XmlPullParser.END_DOCUMENT) {
				eventType = xpp.next();
			}
		}

		return result;
	}   // makeView

	/**
	 * Get attributes as string
	 * <p><b>
	 * For logging and diagnostic purposes i.e. print out the attribute set.
	 * </b></p>
	 *
	 * @param	attrs	AttributeSet
	 * @return		String of attributes
	**/
	private String attrsAsString(AttributeSet attrs) {
		StringBuilder sb = new StringBuilder(1024);
		sb.append("Total "+ attrs.getAttributeCount() +" attributes"+ "\n");
		for (int i = 0 ; i < attrs.getAttributeCount() ; i++) {
			sb.append("    "+ attrs.getAttributeName(i) +"=\""+ attrs.getAttributeValue(i) +"\""+ "\n");
		}
		return sb.toString();
	}   // attrsAsString

	// ------------------------------------------------------------------
	// Interfaces and classes
	// ------------------------------------------------------------------

	// Private interface declaration
	private interface GenericFactory {
		View create(AttributeSet attrs, ViewGroup.LayoutParams lps);
	}   // interface GenericFactory


	// Private class declaration
	private class LinearLayoutFactory implements GenericFactory {
		public View create(AttributeSet attrs, ViewGroup.LayoutParams lps) {
			// One applier is made per inflater and reused for every LinearLayout. This works
			// because applyAttrs finishes before makeView builds the children.
			if (linearLayoutAA == null) {
				linearLayoutAA = new LinearLayoutAttrApplier(ctx);
			}
			LinearLayout v = new LinearLayout(ctx);
			// Params must be set before applyAttrs, because reset reads them and layout_width and
			// layout_height edit that object.
			v.setLayoutParams(lps);
			return linearLayoutAA.applyAttrs(v, attrs);
		}
	}   // LinearLayoutFactory inner class


	// Private class declaration
	private class TextViewFactory implements GenericFactory {
		public View create(AttributeSet attrs, ViewGroup.LayoutParams lps) {
			if (textViewAA == null) {
				textViewAA = new TextViewAttrApplier(ctx);
			}
			TextView v = new TextView(ctx);
			v.setLayoutParams(lps);
			return textViewAA.applyAttrs(v, attrs);
		}
	}   // TextViewFactory inner class

} // class XmlLayoutInflater
