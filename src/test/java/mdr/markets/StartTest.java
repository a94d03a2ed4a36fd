/*
 * Start-up tests of the launcher activity, run with no quote server. Online, the launcher finishes
 * and asks for the tab screen, whose tabs US, Europe and Asia Pacific hold USMarkets,
 * EuropeMarkets and AsianMarkets in that order. Offline, it shows the connection error dialog, and
 * that dialog's retry checks the network again.
 */
package mdr.markets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowConnectivityManager;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void onlineStartOpensTheTabScreenWithItsThreeLists() throws Exception {
		Activity init = AppHost.start(AppHost.launcher());
		// Once online, the launcher finishes itself, and its start request is the tab screen.
		AppHost.idleUntil(init::isFinishing);
		TabActivity tabs = (TabActivity) AppHost.start(AppHost.nextStarted());
		assertEquals(WorldMarketsNew.class, tabs.getClass());
		String[] tags = {"US", "Europe", "Asia Pacific"};
		Class<?>[] lists = {USMarkets.class, EuropeMarkets.class, AsianMarkets.class};
		for (int i = 0; i < 3; i++) {
			tabs.getTabHost().setCurrentTab(i);
			assertEquals(tags[i], tabs.getTabHost().getCurrentTabTag());
			assertEquals(lists[i], tabs.getLocalActivityManager().getCurrentActivity().getClass());
		}
	}

	@Test
	public void offlineStartShowsConnectionErrorWhoseRetryChecksAgain() throws Exception {
		ConnectivityManager manager = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
		// The connected network info is kept so the test can go back online later; a null active
		// network makes isOnline false.
		NetworkInfo online = manager.getActiveNetworkInfo();
		ShadowConnectivityManager network = shadowOf(manager);
		network.setActiveNetworkInfo(null);
		Activity init = AppHost.start(AppHost.launcher());
		AlertDialog dialog = AppHost.shownDialog();
		assertEquals(init.getString(R.string.dialog_conn_error), ((ShadowAlertDialog) shadowOf(dialog)).getMessage());

		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// A retry while still offline is expected to show a new dialog and start nothing, so the
		// wait looks for a different dialog.
		AppHost.idleUntil(() -> AppHost.shownDialog() != dialog);
		assertNotNull(AppHost.shownDialog());
		assertNull(AppHost.nextStarted());

		network.setActiveNetworkInfo(online);
		AppHost.shownDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppHost.idleUntil(init::isFinishing);
		assertEquals(WorldMarketsNew.class.getName(), AppHost.nextStarted().getComponent().getClassName());
	}
}
