package mdr.util;

import android.app.AlertDialog;
import android.content.Context;

public class Util {

	/**
	 * The country code of the device's locale, for example "US".
	 */
	public static String getCountry(Context context) {
		return context.getResources().getConfiguration().locale.getCountry();
	}

	/**
	 * An "Error" dialog with the given message and no buttons; the caller adds them and shows it.
	 */
	public static AlertDialog getErrorDialog(String msg, Context context) {
		AlertDialog dialog = new AlertDialog.Builder(context).create();
		dialog.setTitle("Error");
		dialog.setMessage(msg);
		return dialog;
	}
}
