package mdr.stock.commons;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.Toast;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import mdr.util.HTTPUtil;

public class Util {

	public static final String QUOTE_URL = "http://query.yahooapis.com/v1/public/yql?format=json&q=";
	public static final String CHART_URL = "http://chart.finance.yahoo.com/z?s=";
	static final String ERROR_MSG = "Temporary problem in backend server or Error in internet connection.";

	public static boolean isOnline(Context context) {
		return HTTPUtil.isOnline(context);
	}

	/**
	 * Opens the store page of the given package.
	 */
	public static void goToApp(String pkg, Context context) {
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg)));
	}

	/**
	 * vars, when not null, fill the message's format arguments.
	 */
	public static void displayToast(Context context, int msgKeyId, Object... vars) {
		String msg = context.getString(msgKeyId);
		if (vars != null)
			msg = String.format(msg, vars);
		Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
	}

	public static void storeLongSharedPref(String prefName, Context context, String key, long value) {
		context.getSharedPreferences(prefName, 0).edit().putLong(key, value).commit();
	}

	public static void storeIntSharedPref(String prefName, Context context, String key, int value) {
		context.getSharedPreferences(prefName, 0).edit().putInt(key, value).commit();
	}

	/**
	 * Back closes the screen.
	 */
	public static void handleBack(Activity activity) {
		activity.finish();
	}

	/**
	 * The open connection, or null on a non-200 response.
	 */
	private static HttpURLConnection connect(String url, String userAgent) throws IOException {
		HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
		if (userAgent != null)
			con.setRequestProperty("User-Agent", userAgent);
		if (con.getResponseCode() == HttpURLConnection.HTTP_OK)
			return con;
		con.disconnect();
		return null;
	}

	/**
	 * The body's lines joined by "\n" and trimmed, or null on a non-200 response or any exception.
	 */
	public static String getStringFromWeb(String url, String userAgent) {
		HttpURLConnection con = null;
		try {
			con = connect(url, userAgent);
			if (con == null)
				return null;
			BufferedReader reader = new BufferedReader(new InputStreamReader(con.getInputStream(), "UTF-8"));
			StringBuilder sb = new StringBuilder();
			String line;
			while ((line = reader.readLine()) != null)
				sb.append(line).append('\n');
			return sb.toString().trim();
		} catch (IOException e) {
			return null;
		} finally {
			if (con != null)
				con.disconnect();
		}
	}

	/**
	 * symbols is a quoted list such as "'INDU'" or "'^GSPC','^IXIC'". Returns null when the
	 * request fails or the answer holds no quote list.
	 */
	public static StockJSONResponse getStockDataFromWeb(String symbols) {
		try {
			String query = "select * from yahoo.finance.quotes where symbol in (" + symbols + ")";
			String json = getStringFromWeb(QUOTE_URL + URLEncoder.encode(query, "UTF-8"), null);
			if (json == null)
				return null;
			JsonElement quotes = JsonParser.parseString(json).getAsJsonObject().getAsJsonObject("query")
					.getAsJsonObject("results").get("quote");
			StockJSONResponse response = new StockJSONResponse(false);
			Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE).create();
			response.setQuotes(gson.fromJson(quotes, new TypeToken<ArrayList<StockQuote>>() {}.getType()));
			return response;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * The chart of symbol over time (for example "1d"), or null on failure.
	 */
	public static Drawable loadImageFromWeb(String time, String symbol, String userAgent) {
		HttpURLConnection con = null;
		try {
			con = connect(CHART_URL + symbol + "&t=" + time, userAgent);
			return con == null ? null : Drawable.createFromStream(con.getInputStream(), symbol);
		} catch (IOException e) {
			return null;
		} finally {
			if (con != null)
				con.disconnect();
		}
	}

	/**
	 * Shows the "Error" dialog with msg, or with the backend message when msg is null.
	 */
	public static void showErrorDialog(String msg, Context context) {
		AlertDialog dialog = mdr.util.Util.getErrorDialog(msg != null ? msg : ERROR_MSG, context);
		dialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", (DialogInterface.OnClickListener) null);
		dialog.show();
	}
}
