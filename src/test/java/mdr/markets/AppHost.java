package mdr.markets;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import quoteserver.QuoteServer;

/**
 * The host's part, as the start and the tests need it: start what the app asks for, let its
 * background work end, and read what a screen shows.
 */
public class AppHost {

	/** Runs the main looper, while background threads go on, until done holds or ten seconds pass. */
	public static void idleUntil(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
		}
	}

	/** Starts the quote server stand-in on a free port, points the app at it and has GUtil read its mode. */
	public static QuoteServer serve(String mode) throws IOException {
		QuoteServer server = new QuoteServer(0, mode);
		server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
		GUtil.fetchModes();
		return server;
	}

	/** The manifest's launcher intent. */
	public static Intent launcher() {
		Context app = RuntimeEnvironment.getApplication();
		return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
	}

	/** The tab screen, started as Init starts it. */
	public static TabActivity tabs() throws ClassNotFoundException {
		return (TabActivity) start(new Intent(RuntimeEnvironment.getApplication(), WorldMarketsNew.class));
	}

	/** Creates, starts and resumes the activity that intent names. */
	public static Activity start(Intent intent) throws ClassNotFoundException {
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The next activity the app asked for, or null. */
	public static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** The alert on screen, progress dialogs aside, or null. */
	public static AlertDialog shownDialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog instanceof AlertDialog && !(dialog instanceof ProgressDialog) && dialog.isShowing() ? (AlertDialog) dialog : null;
	}

	/** Selects tab i and waits until its list has rows or a dialog shows. */
	public static BaseMarket openTab(TabActivity tabs, int i) throws InterruptedException {
		tabs.getTabHost().setCurrentTab(i);
		BaseMarket list = (BaseMarket) tabs.getLocalActivityManager().getCurrentActivity();
		idleUntil(() -> list.getListAdapter().getCount() > 0 || shownDialog() != null);
		return list;
	}

	/** The text of every visible TextView under view, a line for each list row. */
	public static String text(View view) {
		if (view.getVisibility() != View.VISIBLE)
			return "";
		if (view instanceof TextView)
			return ((TextView) view).getText() + " ";
		StringBuilder sb = new StringBuilder();
		if (view instanceof AdapterView) {
			Adapter adapter = ((AdapterView<?>) view).getAdapter();
			for (int i = 0; i < adapter.getCount(); i++)
				sb.append('\n').append(text(adapter.getView(i, null, (ViewGroup) view)));
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				sb.append(text(((ViewGroup) view).getChildAt(i)));
		}
		return sb.toString();
	}
}
