/*
 * Unchecked JSON exception subclass carrying a message and a public code string.
 */
package com.ellavel.ad;

import org.json.JSONException;

public class DataException extends JSONException {

	public static final String code1 = "100011";

	public DataException(String string) {
		super(string);
	}

}
