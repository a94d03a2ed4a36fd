/*
 * Base for the detail screens. It owns the ad controller that displayAd creates and passes pause,
 * resume and destroy on to it. It also offers the upgrade dialog behind the chart link. Subclasses
 * must call displayAd after setContentView, because it looks up the ad view in the current layout.
 */
package mdr.markets;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.Toast;

import mdr.commons.ad.AdControllerNew;
import mdr.stock.commons.Util;

public abstract class StockDetailsBase extends Activity{

	private static final long MS_24HRS= 24* 60 * 60 * 1000L;
	/**
	 * Stays null when the layout has no ad view or creation throws, so the lifecycle methods check
	 * it first.
	 */
	private AdControllerNew ad;

	final Handler mHandler = new Handler();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}
	
	public abstract void initialize();
	 
	public void displayAd() { 
		try{
			LinearLayout adLayout = (LinearLayout) findViewById(R.id.ad);
			// A layout without an ad view skips the ad.
			if (adLayout != null){
				ad = new AdControllerNew(this, getString(R.string.oldversion_ad_id), null, adLayout, false);
				ad.loadAd();
			}
		}catch(Exception ex){
			
		}
	}
	
	private void displayToast(int msgKeyId, Object... vars){
		String msg;
		int duration = Toast.LENGTH_LONG;
		// Called with no extra arguments, vars is an empty array, not null, so format runs with no
		// arguments.
		if(vars !=null)
			msg = String.format(getResources().getString(msgKeyId), vars);
		else
			msg = getResources().getString(msgKeyId);
		Toast toast = Toast.makeText(this, msg, duration);
		toast.show();
	}
	
	protected void showUpgradeDialog() {
		try{
			Resources res= getResources();
			AlertDialog dialog = new AlertDialog.Builder(this).create();
			dialog.setTitle(res.getString(R.string.dialogtitle_morechart));
			dialog.setMessage(res.getString(R.string.dialogtext_upgrade));
			
			// Upgrade opens the listing of the app named by that package.
			dialog.setButton(DialogInterface.BUTTON_NEUTRAL, "Upgrade!!", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Util.goToApp("mdr.marketspro",StockDetailsBase.this);
				}
			});
			
			dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			dialog.show();
		}catch(Exception ex){
			Log.e("getUpgradeDialog", "Exception :", ex);
		}
	}
	
	@Override
	protected void onDestroy() {
		if(ad != null)
			ad.destroy();
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		// The ad is paused before super.onPause and resumed after super.onResume.
		if(ad != null)
			ad.pause();
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if(ad != null)
			ad.resume();
	}
}
