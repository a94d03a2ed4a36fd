/*
 * Robolectric tests of the market lists and of the Stock and GUtil helpers behind them. Most tests
 * serve a QuoteServer mode, open a tab or start USMarkets, wait for rows, and read each row by
 * rebuilding it from the adapter. Stored preferences decide the toast and the stock-app dialog.
 * The mode string is the main mode, a bar, then the Dow flag, as the last test shows.
 */
package mdr.markets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import quoteserver.QuoteServer;

@RunWith(RobolectricTestRunner.class)
public class MarketListTest {
	private QuoteServer server;

	@After
	public void stopServer() throws Exception {
		// stockFormatsPriceAndChange starts no server, so server can stay null.
		if (server != null)
			server.close();
	}

	private static View row(BaseMarket list, int i) {
		// A null convertView makes the adapter build a fresh row, so the row shows the item's
		// current values.
		return list.getListAdapter().getView(i, null, list.getListView());
	}

	private static int changeColour(BaseMarket list, int i) {
		return ((TextView) row(list, i).findViewById(R.id.change)).getCurrentTextColor();
	}

	private static Stock stock(BaseMarket list, int i) {
		return (Stock) list.getListAdapter().getItem(i);
	}

	@Test
	public void modeYListsCsvQuotesRedWhenNegative() throws Exception {
		// Mode Y gives six US rows, with no space before the change's percentage, red when
		// negative and green otherwise.
		server = AppHost.serve("Y|N");
		BaseMarket us = AppHost.openTab(AppHost.tabs(), 0);
		assertEquals(6, us.getListAdapter().getCount());
		assertEquals("Dow Jones 43,449.90 -267.58(-0.61%) ", AppHost.text(row(us, 0)));
		assertEquals(Color.RED, changeColour(us, 0));
		assertEquals("Nasdaq 20,109.06 64.98(+0.32%) ", AppHost.text(row(us, 2)));
		assertEquals(Color.GREEN, changeColour(us, 2));
	}

	@Test
	public void dowRowsArePatchedFromTheGFeedInTheUsListOnly() throws Exception {
		server = AppHost.serve("Y|Y");
		TabActivity tabs = AppHost.tabs();
		BaseMarket us = AppHost.openTab(tabs, 0);
		// With the Dow flag on, only the US list's first row takes the spaced format and gcode
		// INDU, and row 4 gets a new stkId; the Europe list is left alone.
		assertEquals("Dow Jones 43,449.90 -267.58 (-0.61%) ", AppHost.text(row(us, 0)));
		assertEquals(Color.RED, changeColour(us, 0));
		assertEquals("INDU", stock(us, 0).gcode);
		assertEquals("INDEXDJX:DJC", stock(us, 4).stkId);
		BaseMarket europe = AppHost.openTab(tabs, 1);
		assertEquals("CAC 40 7,365.70 -21.51(-0.29%) ", AppHost.text(row(europe, 0)));
		assertNull(stock(europe, 0).gcode);
	}

	@Test
	public void modeGListsJsonQuotesNamedFromStksG() throws Exception {
		server = AppHost.serve("G|N");
		// Mode G gives four Europe rows, in the same row format and colours as mode Y, and each
		// row read here carries a gcode.
		BaseMarket europe = AppHost.openTab(AppHost.tabs(), 1);
		assertEquals(4, europe.getListAdapter().getCount());
		assertEquals("CAC 40 7,365.70 -21.51(-0.29%) ", AppHost.text(row(europe, 0)));
		assertEquals(Color.RED, changeColour(europe, 0));
		assertEquals("^FCHI", stock(europe, 0).gcode);
		assertEquals("AEX General 878.67 +4.90(+0.56%) ", AppHost.text(row(europe, 2)));
		assertEquals(Color.GREEN, changeColour(europe, 2));
	}

	@Test
	public void failedLoadShowsErrorWhoseRetryReloadsAndLaterCloses() throws Exception {
		// Closing the server at once makes the first load fail, so the Error dialog shows; the
		// next serve moves the proxy to a new port before the positive button retries.
		server = AppHost.serve("Y|N");
		server.close();
		BaseMarket us = AppHost.openTab(AppHost.tabs(), 0);
		AlertDialog error = AppHost.shownDialog();
		assertEquals("Error", ((ShadowAlertDialog) shadowOf(error)).getTitle());

		server = AppHost.serve("Y|N");
		error.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppHost.idleUntil(() -> us.getListAdapter().getCount() > 0);
		assertEquals(6, us.getListAdapter().getCount());

		server.close();
		// After a failed refresh the list is expected to be empty, and the negative button closes
		// the list screen.
		us.findViewById(R.id.refreshBtn).performClick();
		AppHost.idleUntil(() -> AppHost.shownDialog() != null);
		assertEquals(0, us.getListAdapter().getCount());
		AppHost.shownDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		AppHost.idleUntil(us::isFinishing);
		assertTrue(us.isFinishing());
	}

	@Test
	public void refreshReloadsAndTheToastShowsOncePer48Hours() throws Exception {
		server = AppHost.serve("Y|N");
		BaseMarket us = AppHost.openTab(AppHost.tabs(), 0);
		// The first load shows the stock-details toast and stores its next time 48 hours ahead,
		// 172,800,000 ms, checked to within a minute.
		assertEquals(us.getString(R.string.toast_notify_stockdet), ShadowToast.getTextOfLatestToast());
		long next = us.getSharedPreferences(BaseMarket.PREF_NAME, 0).getLong(BaseMarket.PREF_KEY_LASTNOTI_DET, 0);
		assertEquals(System.currentTimeMillis() + 48 * 3600000L, next, 60000);

		// Refresh empties the list before any idling and then reloads six rows; the toast count
		// stays at one because the stored time is still ahead.
		us.findViewById(R.id.refreshBtn).performClick();
		assertEquals(0, us.getListAdapter().getCount());
		AppHost.idleUntil(() -> us.getListAdapter().getCount() > 0);
		assertEquals(6, us.getListAdapter().getCount());
		assertEquals(1, ShadowToast.shownToastCount());
	}

	/** Loads the US list with the stock-app dialog's stored type and age, and returns the dialog shown, or null. */
	private static AlertDialog stockDialogAfterLoad(int type, long age) throws Exception {
		// Type 0 stores a last-notified time of 0, and any other type stores now minus age; a
		// fresh USMarkets then loads, and the latest shown alert is returned.
		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences(BaseMarket.PREF_NAME, 0);
		prefs.edit().putInt(BaseMarket.PREF_STOCK_TYPE_KEY, type).putLong(BaseMarket.PREF_STOCK_LASTNOTI_KEY,
				type == 0 ? 0 : System.currentTimeMillis() - age).commit();
		BaseMarket list = Robolectric.setupActivity(USMarkets.class);
		AppHost.idleUntil(() -> list.getListAdapter().getCount() > 0);
		return AppHost.shownDialog();
	}

	@Test
	public void stockAppDialogShowsByItsRules() throws Exception {
		server = AppHost.serve("Y|N");
		long hour = 3600000L;
		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences(BaseMarket.PREF_NAME, 0);
		// An unset type shows nothing but is stored as NEW; NEW just now, ACTIVE at 47 hours and
		// INACTIVE at 100 hours show nothing.
		assertNull(stockDialogAfterLoad(0, 0));
		assertEquals(BaseMarket.STOCKDLG_TYPE_NEW, prefs.getInt(BaseMarket.PREF_STOCK_TYPE_KEY, 0));
		assertNull(stockDialogAfterLoad(BaseMarket.STOCKDLG_TYPE_NEW, 0));
		assertNull(stockDialogAfterLoad(BaseMarket.STOCKDLG_TYPE_ACTIVE, 47 * hour));
		assertNull(stockDialogAfterLoad(BaseMarket.STOCKDLG_TYPE_INACTIVE, 100 * hour));

		// NEW aged hour/30, 120,000 ms, shows the dialog; its positive button opens the stocks
		// store page and stores ACTIVE.
		AlertDialog dialog = stockDialogAfterLoad(BaseMarket.STOCKDLG_TYPE_NEW, hour / 30);
		assertEquals(dialog.getContext().getString(R.string.stk_dialog_txt), ((ShadowAlertDialog) shadowOf(dialog)).getMessage());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppHost.idleUntil(() -> !dialog.isShowing());
		assertEquals("market://details?id=mdr.stocks", AppHost.nextStarted().getDataString());
		assertEquals(BaseMarket.STOCKDLG_TYPE_ACTIVE, prefs.getInt(BaseMarket.PREF_STOCK_TYPE_KEY, 0));

		// ACTIVE at 49 hours shows the dialog again, so the expected cut lies between 47 and 49
		// hours; the negative button stores INACTIVE.
		AlertDialog again = stockDialogAfterLoad(BaseMarket.STOCKDLG_TYPE_ACTIVE, 49 * hour);
		again.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		AppHost.idleUntil(() -> !again.isShowing());
		assertEquals(BaseMarket.STOCKDLG_TYPE_INACTIVE, prefs.getInt(BaseMarket.PREF_STOCK_TYPE_KEY, 0));
	}

	@Test
	public void proAndStocksButtonsOpenStorePagesAndBackCloses() throws Exception {
		server = AppHost.serve("Y|N");
		BaseMarket us = AppHost.openTab(AppHost.tabs(), 0);
		View pro = us.findViewById(R.id.btnPro);
		pro.performClick();
		assertEquals("market://details?id=mdr.marketspro", AppHost.nextStarted().getDataString());
		((ViewGroup) pro.getParent()).getChildAt(1).performClick();
		assertEquals("market://details?id=mdr.stocks", AppHost.nextStarted().getDataString());

		// The back key is expected to be consumed and to finish the list.
		assertTrue(us.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(us.isFinishing());
	}

	@Test
	public void stockFormatsPriceAndChange() {
		// Price 1234.5 becomes 1,234.50, and change "-1.2 - 0.5%" becomes -1.20(0.5%) with the
		// negative style; an unparsable price stays as it is, a plus sign is dropped with no
		// style, and N/A is kept.
		Stock down = new Stock("^X", "X", "1234.5", "-1.2 - 0.5%");
		assertEquals("1,234.50", down.getPrice());
		assertEquals("-1.20(0.5%)", down.getChng());
		assertEquals("StkFont.chng.negative", down.getStyle());
		Stock up = new Stock("^X", "X", "abc", "+1.2 - 0.5%");
		assertEquals("abc", up.getPrice());
		assertEquals("1.20(0.5%)", up.getChng());
		assertNull(up.getStyle());
		assertEquals("N/A", new Stock("^X", "X", "N/A", "N/A").getChng());
	}

	@Test
	public void formatForNAPatchesTheDowRowsOnlyWhenTheDowChangeIsNA() throws Exception {
		// The expected Dow figures below equal those the mode Y list shows.
		server = AppHost.serve("Y|N");
		ArrayList<Stock> six = new ArrayList<>();
		for (int i = 0; i < 6; i++)
			six.add(new Stock("S" + i, "N" + i, "1", i == 0 ? "N/A" : "1 - 1%"));
		// Row 0's N/A change makes formatForNA fill row 0 with Dow figures, gcode INDU, a symbol
		// and style chr, and set row 4's gcode.
		GUtil.formatForNA(six);
		assertEquals("Stock [c=null, ccol=null, chng=-267.58 (-0.61%), cp=null, gcode=INDU, isError=false, "
				+ "price=43,449.90, stk=N0, stkId=INDEXDJX:.DJI, style=chr]", six.get(0).toString());
		assertEquals("^DJA", six.get(4).gcode);

		// Once row 0's change is no longer N/A, a second call leaves row 4's stkId as it was set.
		six.get(0).setChng("1.00(1%)");
		six.get(4).setStkId("S4");
		GUtil.formatForNA(six);
		assertEquals("S4", six.get(4).stkId);
		// A five-row list keeps its N/A, so the test expects the patch only on six rows.
		ArrayList<Stock> five = new ArrayList<>(six.subList(0, 5));
		five.get(0).setChng("N/A");
		GUtil.formatForNA(five);
		assertEquals("N/A", five.get(0).getChng());
	}

	@Test
	public void fetchModesReadsModeAndDowFlagWithFallbacks() throws Exception {
		server = AppHost.serve("G|N");
		// serve already called fetchModes. G|N gives mode G and flag N; below, a value with no bar
		// gives Y for both, a lone bar gives mode Y, and an unreachable server gives mode Y.
		assertEquals("G", GUtil.getMode());
		assertEquals("N", GUtil.getDowNAindi());
		server.mode = "X";
		GUtil.fetchModes();
		assertEquals("Y", GUtil.getMode());
		assertEquals("Y", GUtil.getDowNAindi());
		server.mode = "|";
		GUtil.fetchModes();
		assertEquals("Y", GUtil.getMode());
		server.mode = "G|N";
		server.close();
		GUtil.fetchModes();
		assertEquals("Y", GUtil.getMode());
	}
}
