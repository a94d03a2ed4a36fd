/*
 * Startup screen that hides the action bar and, when online, runs InitTask in the background
 * before calling startApp, which does nothing here. InitTask stores the device country on the
 * static config when the factory, country and config are all present. It also initializes remote
 * config unless the package name ends in pro, and then configures EEA settings. Offline, an error
 * dialog offers Retry, which checks connectivity again.
 */
package mdr.marketcommons;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import mdr.commons.cofig.RemoteConfigUtil;
import mdr.commons.eea.EEAUtil;
import mdr.stock.commons.StaticData;
import mdr.stock.commons.StaticDataFactory;
import mdr.util.HTTPUtil;
import mdr.util.Util;

public class Init extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.init);
		if (getActionBar() != null) {
			getActionBar().hide();
		}
		loadData();
	}

	private void loadData() {
		if (HTTPUtil.isOnline(this)) {
			new InitTask().execute();
		}
		else {
			AlertDialog dialog = Util.getErrorDialog(getString(R.string.dialog_conn_error), this);
			// Retry calls loadData again, so the dialog comes back for as long as the device stays
			// offline.
			dialog.setButton(AlertDialog.BUTTON_POSITIVE, "Retry", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					loadData();
				}
			});
			dialog.show();
		}
	}

	private class InitTask extends AsyncTask<String, Void, Void> {
		@Override
		protected Void doInBackground(String... params) {
			StaticDataFactory factory = StaticDataFactory.getInstance();
			if (factory != null) {
				String country = Util.getCountry(Init.this);
				if (country != null) {
					StaticData config = factory.getConfig();
					if (config != null) {
						config.setCountry(country);
						Log.d("Init", config.toString());
					}
				}
			}
			if (!getPackageName().endsWith("pro")) {
				RemoteConfigUtil.initiallize(Init.this);
			}
			EEAUtil.configureEEA(Init.this);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			 startApp();
		}
	}

	public void startApp() {
	}

}
