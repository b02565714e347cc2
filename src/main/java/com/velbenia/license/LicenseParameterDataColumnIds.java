/*
 * Column ids that tell LicenseParameter which value field holds a parameter's value.
 */
package com.velbenia.license;

public interface LicenseParameterDataColumnIds {

	public static final int TEXTDATA = 1;
	public static final int LONGDATA = 2;
	public static final int DATEDATA = 4;
}
