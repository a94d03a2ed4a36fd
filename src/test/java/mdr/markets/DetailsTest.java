/*
 * Robolectric tests of the quote detail screens. Each test serves a QuoteServer mode through
 * AppHost.serve, taps a list row to capture the intent the list asks for, then starts that screen
 * and waits for its quote or error dialog before it checks the fields, refresh, the upgrade dialog
 * and back. Mode Y leads to StockDetails and mode G to GStockDetails, and a Y|Y server sends the
 * patched Dow row to GStockDetails as well.
 */
package mdr.markets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import quoteserver.QuoteServer;

@RunWith(RobolectricTestRunner.class)
public class DetailsTest {
	private QuoteServer server;

	@After
	public void stopServer() throws Exception {
		// There is no null check here, so every test must assign server before anything else.
		server.close();
	}

	/** Taps row i of tab tab and returns the intent the list asked for. */
	private static Intent tapRow(int tab, int i) throws Exception {
		// Opening the tab waits until the list has rows; performItemClick gets no view and passes
		// i as both position and id, and the list's start request is then read back from the
		// Robolectric application.
		BaseMarket list = AppHost.openTab(AppHost.tabs(), tab);
		list.getListView().performItemClick(null, i, i);
		return AppHost.nextStarted();
	}

	/** Starts the screen that intent names and waits until its quote or an error shows. */
	private static Activity details(Intent intent) throws Exception {
		Activity screen = AppHost.start(intent);
		// idleUntil gives up after 400 rounds of 25 ms, about ten seconds, so a screen that never
		// loads returns here and its assertions fail.
		AppHost.idleUntil(() -> text(screen, R.id.stkValue).length() > 0 || AppHost.shownDialog() != null);
		return screen;
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void rowTapInModeYOpensStockDetailsWithQuoteAndChart() throws Exception {
		server = AppHost.serve("Y|N");
		// US tab, second row; mode Y sends it to StockDetails with no stk_gcode extra.
		Intent intent = tapRow(0, 1);
		assertEquals(StockDetails.class.getName(), intent.getComponent().getClassName());
		assertEquals("^GSPC", intent.getStringExtra("stk_symbol"));
		assertNull(intent.getStringExtra("stk_gcode"));
		Activity screen = details(intent);
		// The fields are joined with one space each, so any field that differs fails the whole
		// string.
		assertEquals("S&P 500 6050.61 -24.50 12/17/2026 4:00pm 6075.11 6075.10 6040.80 - 6085.20 4682.11 - 6099.97 ",
				text(screen, R.id.stkName) + " " + text(screen, R.id.stkValue) + " " + text(screen, R.id.stkChange) + " "
						+ text(screen, R.id.lastTrdTimeVal) + " " + text(screen, R.id.prevCloseVal) + " " + text(screen, R.id.openVal)
						+ " " + text(screen, R.id.dayRangeVal) + " " + text(screen, R.id.yearRangeVal) + " ");
		assertEquals(Color.RED, ((TextView) screen.findViewById(R.id.stkChange)).getCurrentTextColor());
		assertNotNull(screen.findViewById(R.id.detChartImg).getBackground());

		((TextView) screen.findViewById(R.id.stkValue)).setText("");
		// stkValue was cleared just before, so the wait below ends only once refresh has written a
		// value again; without that the wait would pass at once.
		screen.findViewById(R.id.sd_refresh).performClick();
		AppHost.idleUntil(() -> text(screen, R.id.stkValue).length() > 0);
		assertEquals("6050.61", text(screen, R.id.stkValue));

		// The chart's more link shows the upgrade dialog, whose neutral button asks for the pro
		// app's store page.
		screen.findViewById(R.id.chartLinkMore).performClick();
		AlertDialog upgrade = AppHost.shownDialog();
		assertEquals(screen.getString(R.string.dialogtext_upgrade), ((ShadowAlertDialog) shadowOf(upgrade)).getMessage());
		upgrade.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		AppHost.idleUntil(() -> !upgrade.isShowing());
		assertEquals("market://details?id=mdr.marketspro", AppHost.nextStarted().getDataString());

		screen.findViewById(R.id.sd_back).performClick();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void rowTapInModeGOpensGStockDetailsWithQuoteAndChart() throws Exception {
		server = AppHost.serve("G|N");
		// Europe tab, third row; mode G passes both the feed symbol and stk_gcode.
		Intent intent = tapRow(1, 2);
		assertEquals(GStockDetails.class.getName(), intent.getComponent().getClassName());
		assertEquals("INDEXEURO:AEX", intent.getStringExtra("stk_symbol"));
		assertEquals("^AEX", intent.getStringExtra("stk_gcode"));
		Activity screen = details(intent);
		// On this screen the change has a space before its percentage, unlike the list row.
		assertEquals("AEX General 878.67 +4.90 (+0.56%) 12/17/2026 5:35pm", text(screen, R.id.stkName) + " "
				+ text(screen, R.id.stkValue) + " " + text(screen, R.id.stkChange) + " " + text(screen, R.id.lastTrdTimeVal));
		assertFalse(Color.RED == ((TextView) screen.findViewById(R.id.stkChange)).getCurrentTextColor());
		assertNotNull(screen.findViewById(R.id.detChartImg).getBackground());

		((TextView) screen.findViewById(R.id.stkValue)).setText("");
		screen.findViewById(R.id.sd_refresh).performClick();
		AppHost.idleUntil(() -> text(screen, R.id.stkValue).length() > 0);
		assertEquals("878.67", text(screen, R.id.stkValue));
		screen.findViewById(R.id.sd_back).performClick();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void patchedDowRowOpensGStockDetailsByItsGcode() throws Exception {
		server = AppHost.serve("Y|Y");
		// With the Dow flag on, the first US row opens GStockDetails even in mode Y, keyed by the
		// patched symbol.
		Intent intent = tapRow(0, 0);
		assertEquals(GStockDetails.class.getName(), intent.getComponent().getClassName());
		assertEquals("INDEXDJX:.DJI", intent.getStringExtra("stk_symbol"));
		assertEquals("INDU", intent.getStringExtra("stk_gcode"));
		Activity screen = details(intent);
		assertEquals("43,449.90", text(screen, R.id.stkValue));
		assertEquals(Color.RED, ((TextView) screen.findViewById(R.id.stkChange)).getCurrentTextColor());
	}

	@Test
	public void failedQuoteShowsTheErrorDialog() throws Exception {
		server = AppHost.serve("Y|N");
		// Both detail screens get a symbol the server does not know and must show the Error dialog
		// and leave the price empty.
		for (Class<?> type : new Class<?>[] {StockDetails.class, GStockDetails.class}) {
			Activity screen = details(new Intent(Intent.ACTION_VIEW).setClassName("mdr.markets", type.getName())
					.putExtra("stk_symbol", "X:UNKNOWN"));
			AlertDialog error = AppHost.shownDialog();
			// The type name is the assertion message, so a failure names the screen.
			assertEquals(type.getName(), "Error", ((ShadowAlertDialog) shadowOf(error)).getTitle());
			assertEquals("", text(screen, R.id.stkValue));
			// shownDialog skips hidden dialogs, so dismissing here keeps the next screen's wait
			// from ending on this dialog.
			error.dismiss();
		}
	}

	@Test
	public void adBannerFollowsTheListAndDetailScreensLifecycle() throws Exception {
		server = AppHost.serve("Y|N");
		Intent details = new Intent().setClassName("mdr.markets", StockDetails.class.getName()).putExtra("stk_symbol", "^GSPC");
		// setup runs create, start and resume; the banner's first child is expected to be disabled
		// while paused and enabled on resume, and the banner is expected to be emptied once the
		// screen is destroyed.
		for (ActivityController<?> screen : new ActivityController<?>[] {Robolectric.buildActivity(USMarkets.class),
				Robolectric.buildActivity(StockDetails.class, details)}) {
			LinearLayout ad = screen.setup().get().findViewById(R.id.ad);
			assertEquals("Ad markets-banner ", AppHost.text(ad));
			screen.pause();
			assertFalse(ad.getChildAt(0).isEnabled());
			screen.resume();
			assertTrue(ad.getChildAt(0).isEnabled());
			screen.pause().stop().destroy();
			assertEquals(0, ad.getChildCount());
		}
	}
}
