package com.prisazo.ablacklist.util;

import android.content.Context;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.prisazo.ablacklist.R;

public class TextUtil {

	/**
	 * Cuts the text to its first maxChars characters; a shorter text is returned as it is.
	 */
	public static String getMaxChars(String text, int maxChars) {
		if (text.length() > maxChars)
			return text.substring(0, maxChars);
		return text;
	}

	/**
	 * Two digits for hours and minutes: 5 gives "05", 12 gives "12".
	 */
	public static String padSch(int c) {
		if (c >= 10)
			return String.valueOf(c);
		return "0" + c;
	}

	public static String getReversedString(String text) {
		return new StringBuilder(text).reverse().toString();
	}

	/**
	 * Joins the items of a string array resource, with separator between them.
	 */
	public static String getMessageFromArray(int arrayRes, String separator, Context context) {
		String[] arrItems = context.getResources().getStringArray(arrayRes);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < arrItems.length; i++) {
			if (i > 0)
				sb.append(separator);
			sb.append(arrItems[i]);
		}
		return sb.toString();
	}

	/**
	 * Name of a phone type (the Phone TYPE_* constants). Any other value, such as 0 for a caller
	 * that is no contact or 51 for an unknown SMS sender, reads as unknown.
	 */
	public static String getContactTypeText(Context context, int contactType) {
		int resId;
		switch (contactType) {
		case Phone.TYPE_HOME:
			resId = R.string.ctyp_home;
			break;
		case Phone.TYPE_MOBILE:
			resId = R.string.ctyp_mobile;
			break;
		case Phone.TYPE_WORK:
			resId = R.string.ctyp_work;
			break;
		case Phone.TYPE_OTHER:
			resId = R.string.ctyp_other;
			break;
		default:
			resId = R.string.ctyp_Unknown;
			break;
		}
		return context.getText(resId).toString();
	}
}
