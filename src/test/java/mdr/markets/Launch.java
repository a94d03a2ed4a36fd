package mdr.markets;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: mvn -q test -Dtest=Launch. Starts the manifest's launcher activity and each
 * activity the app asks for, and prints what each screen shows; on the tab screen, each tab.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

	@Test
	public void start() throws Exception {
		Intent intent = AppHost.launcher();
		while (intent != null) {
			Activity screen = AppHost.start(intent);
			System.out.println("== " + screen.getClass().getName());
			AppHost.idleUntil(() -> AppHost.shownDialog() != null || screen.isFinishing());
			if (screen instanceof TabActivity) {
				for (int i = 0; i < ((TabActivity) screen).getTabWidget().getTabCount(); i++) {
					AppHost.openTab((TabActivity) screen, i);
					System.out.println(AppHost.text(screen.getWindow().getDecorView()));
					printDialog();
				}
			}
			printDialog();
			intent = AppHost.nextStarted();
		}
	}

	private static void printDialog() {
		AlertDialog dialog = AppHost.shownDialog();
		if (dialog != null) {
			System.out.println("dialog: " + AppHost.text(dialog.getWindow().getDecorView()));
			dialog.dismiss();
		}
	}
}
