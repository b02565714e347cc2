package com.velbenia.android.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velbenia.screens.R;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;

/**
   Miscellaneous global Java language methods.
*/

public class LGen
  {
	public static class ClassMemberNotFoundException
			extends Exception
		{
		// Ctors

		public ClassMemberNotFoundException(Class cls, String memberName)
			{
			// Example: member "x" in class a.b.C gives the message: Member "x" not found in class
			// a.b.C.
			super(makeMessage(cls, memberName));
			}

		public ClassMemberNotFoundException(Class cls, String memberName, Throwable cause)
			{
			super(makeMessage(cls, memberName), cause);
			}

		// Class methods

		private static String makeMessage(Class cls, String memberName)
			{
			return "Member \"" + memberName + "\" not found in class " + cls.getCanonicalName() + ".";
			}
		}

   /**
      Sleeps for some number of milliseconds.
      If sleep is interrupted, does not rethrow
      the InterruptedException, but just ignores
      the interruption.
   */
   public static void sleep(long milliSeconds)
      {
      try{Thread.sleep(milliSeconds);}
      catch(InterruptedException ie){}
      }

	public static void emergencyTerminateApp()
		{
		// Kills this process at once. No lifecycle callbacks or finally blocks run.
		android.os.Process.killProcess(android.os.Process.myPid());
		}

	// Convert color-text like "#ff004000" or "?android:attr/colorPrimaryDark"
	// into a "fully resolved" ARGB integer.
	// String "#ff004000" handled by Color.parseColor().
	// String "?android:attr/colorPrimaryDark" looks up color in theme.
	public static int convertAndroidAttrToColor(Context ctx, String attrStr)
		{
		int color;

		int colorId = resolveAndroidAttrToResourceId(ctx, attrStr);
		// Any text that does not resolve as a theme attribute goes to Color.parseColor, which
		// throws IllegalArgumentException for text it cannot parse.
		if(colorId != R.id.unused_sentinel)
			color = ctx.getResources().getColor(colorId);
		else
			// "#aarrggbb"
			color = Color.parseColor(attrStr);
		return color;
		}

	public static int resolveAndroidAttrToResourceId(Context ctx, String attrStr)
		{
		int resourceId = R.id.unused_sentinel;
		if(attrStr.startsWith("?android:attr/"))
			{
			// Get known R."android".attr int.
			String androidClassMemberName = attrStr.substring(14);
			int androidAttrId = getAndroidRAttrIntByName(androidClassMemberName);
			if(androidAttrId != R.id.unused_sentinel)
				{
				// The theme fills in the resource id of tval.
				TypedValue tval = new TypedValue();
				// Preset so that a failed resolveAttribute leaves the sentinel and the caller
				// falls back.
				tval.resourceId = R.id.unused_sentinel;
				ctx.getTheme().resolveAttribute(androidAttrId, tval, true);
				resourceId = tval.resourceId;
				}
			}
		return resourceId;
		}

	/**
	 * @return the value of the android.R.attr member with the given name,
	 * or R.id.unused_sentinel if that member cannot be found.
	 */
	public static int getAndroidRAttrIntByName(String name)
		{
		return getIntMemberByName(android.R.attr.class, name, R.id.unused_sentinel);
		}

	/**
	 * @return the value of the R.layout member with the given name.
	 * @throws java.lang.Error if that member cannot be found.
	 */
	public static int getRLayoutIntByName(String name)
		{
		return getIntMemberByName(com.velbenia.cibrtrac.R.layout.class, name);
		}

	public static int getIntMemberByName(Class cls, String name, int defaultValue)
		{
		int intValue;
		try
			{
			intValue = getIntMemberByNameEx(cls, name);
			}
		catch(ClassMemberNotFoundException cmnfEx)
			{
			intValue = defaultValue;
			}
		return intValue;
		}

	/**
	 * @throws java.lang.Error wrapping the ClassMemberNotFoundException
	 * if the member is not found.
	 */
	public static int getIntMemberByName(Class cls, String name)
		{
		int intValue;
		try
			{
			intValue = getIntMemberByNameEx(cls, name);
			}
		catch(ClassMemberNotFoundException cmnfEx)
			{
			throw new Error(cmnfEx);
			}
		return intValue;
		}

	/**
	 * @throws ClassMemberNotFoundException if .member not found.
	 */
	public static int getIntMemberByNameEx(Class cls, String name)
			throws ClassMemberNotFoundException
		{
		Field fld;
		try
			{
			// getDeclaredField only sees fields declared on cls itself, not inherited ones.
			fld = cls.getDeclaredField(name);
			}
		catch(NoSuchFieldException nsfEx)
			{
			throw new ClassMemberNotFoundException(cls, name, nsfEx);
			}
		fld.setAccessible(true);
		try
			{
			// The field must be static (null receiver) and convertible to int. Otherwise getInt
			// throws an unchecked exception that is not wrapped.
			return fld.getInt(null);
			}
		catch(IllegalAccessException iaEx)
			{
			throw new ClassMemberNotFoundException(cls, name, iaEx);
			}
		}

	public static ViewGroup.LayoutParams generateLayoutParamsForParentView(View parent)
		{
		return generateLayoutParamsForParentView(parent, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}

	/**
	 * @return ()LinearLayout.LayoutParams if parent is a LinearLayout; or
	 * ()FrameLayout.LayoutParams if parent is a FrameLayout; or
	 * ()ViewGroup.LayoutParams otherwise.
	 */
	public static ViewGroup.LayoutParams generateLayoutParamsForParentView(View parent, int w, int h)
		{
		ViewGroup.LayoutParams lps;
		if(parent != null)
			{
			Class parentClass = parent.getClass();
			// isAssignableFrom also matches subclasses, so a RadioGroup parent, for example, gets
			// LinearLayout params. A null parent gets plain ViewGroup params.
			if(LinearLayout.class.isAssignableFrom(parentClass))
				lps = new LinearLayout.LayoutParams(w, h);
			else if(FrameLayout.class.isAssignableFrom(parentClass))
				lps = new FrameLayout.LayoutParams(w, h);
			else
				lps = new ViewGroup.LayoutParams(w, h);
			}
		else
			lps = new ViewGroup.LayoutParams(w, h);
		return lps;
		}

	/**
	 * Sets the weight (LinearLayout only) and the gravity of lps.
	 *
	 * @return true iff lps is ()LinearLayout.LayoutParams or ()FrameLayout.LayoutParams.
	 */
	public static boolean setLayoutParamsWeightAndGravity(ViewGroup.LayoutParams lps, float weight, int gravity)
		{
		boolean rval = true;
		if(LinearLayout.LayoutParams.class.isAssignableFrom(lps.getClass()))
			{
			LinearLayout.LayoutParams llLps = (LinearLayout.LayoutParams) lps;
			llLps.weight = weight;
			llLps.gravity = gravity;
			}
		else if(FrameLayout.LayoutParams.class.isAssignableFrom(lps.getClass()))
			{
			FrameLayout.LayoutParams flLps = (FrameLayout.LayoutParams) lps;
			// FrameLayout params have no weight, so the weight is ignored here.
			flLps.gravity = gravity;
			}
		else
			rval = false;
		return rval;
		}

	/**
	 * Sets only the visible view in the child views
  * of the given group; the other views are hidden.
	 */
	public static void setVisibleView(ViewGroup g, View v)
		{
		int n = g.getChildCount();
		for(int i=0; i<n; i++)
			{
			View gv = g.getChildAt(i);
			// INVISIBLE keeps each hidden child's layout space. If v is not a child of g, every
			// child is hidden.
			gv.setVisibility((gv == v) ? View.VISIBLE : View.INVISIBLE);
			}
		}

	/**
	 * @return v.
	 */
	public static View scaleTextSize(View v, float scaleFactor)
		{
		Class viewClass = v.getClass();
		// ViewGroup is tested first. TextView subclasses such as Button are scaled too, and other
		// views come back unchanged.
		if(ViewGroup.class.isAssignableFrom(viewClass))
			scaleTextSize((ViewGroup)v, scaleFactor);
		else if(TextView.class.isAssignableFrom(viewClass))
			scaleTextSize((TextView)v, scaleFactor);
		return v;
		}

	/**
	 * @return vg.
	 */
	public static ViewGroup scaleTextSize(ViewGroup vg, float scaleFactor)
		{
		int n = vg.getChildCount();
		for(int i=0; i<n; i++)
			scaleTextSize(vg.getChildAt(i), scaleFactor);
		return vg;
		}

	/**
	 * @return tv.
	 */
	public static TextView scaleTextSize(TextView tv, float scaleFactor)
		{
		// Both sizes are in pixels: 20px at factor 1.5 becomes 30px. A zero factor is skipped, and
		// repeated calls compound.
		if(scaleFactor != 0)
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, tv.getTextSize() * scaleFactor);
		return tv;
		}

	private static class TextViewColorSetter
			implements Runnable
		{
		// Instance members

		private TextView tv;
		private int textColor;
		private int backgroundColor;

		// Ctor

		private TextViewColorSetter(TextView tv, int textColor, int backgroundColor)
			{
			this.tv = tv;
			this.textColor = textColor;
			this.backgroundColor = backgroundColor;
			}

		// Instance method

		public void run()
			{
			tv.setTextColor(textColor);
			tv.setBackgroundColor(backgroundColor);
			}
		}

	/**
	 * Temporarily sets the colors of tv and then sets the colors back to normal.
	 *
	 * @param tv The TextView to flash.
	 * @param durationMillis The duration of the flash.
	 * @param flashTextColor The text color to flash.
	 * @param flashBackgroundColor The background color to flash.
	 * @param normalTextColor The text color after the flash.
	 * @param normalBackgroundColor The background color after the flash.
	 */
	public static void flashTextView(TextView tv,
																	 int durationMillis,
																	 int flashTextColor,
																	 int flashBackgroundColor,
																	 int normalTextColor,
																	 int normalBackgroundColor)
		{
		tv.setTextColor(flashTextColor);
		tv.setBackgroundColor(flashBackgroundColor);
		// getHandler() is null unless tv is attached to a window. The colors are restored on tv's
		// thread after durationMillis.
		tv.getHandler().postDelayed(new TextViewColorSetter(tv, normalTextColor, normalBackgroundColor), durationMillis);
		}

	public static boolean openFile(Activity activity, File f, String mimeType)
		{
		boolean rval = true;
		Intent viewIntent = new Intent();
		viewIntent.setAction(Intent.ACTION_VIEW);
		// e.g, Xls_xlsx_mimeType "application/vnd.ms-excel"
		Uri uri = FileProvider.getUriForFile(activity, "com.velbenia.cibrtrac.fileprovider", f);
		viewIntent.setDataAndType(uri, mimeType);
		// Lets the chosen viewer read the content URI without holding its own storage permission.
		viewIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		// Checking for a handler first avoids ActivityNotFoundException from startActivity. false
		// means no app can view this type.
		List<ResolveInfo> activities = activity.getPackageManager().queryIntentActivities(viewIntent, 0);
		if(activities != null && activities.size() > 0)
			activity.startActivity(viewIntent);
		else
			rval = false;
		return rval;
		}
    }
// lgen
