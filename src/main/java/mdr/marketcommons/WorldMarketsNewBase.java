package mdr.marketcommons;

import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;

import mdr.markets.AsianMarkets;
import mdr.markets.EuropeMarkets;
import mdr.markets.USMarkets;

/**
 * Three tabs, in display order US, Europe, Asia Pacific, each hosting its own activity.
 */
public class WorldMarketsNewBase extends TabActivity{
	ProgressDialog pd;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		TabHost tabHost = getTabHost();  // The activity TabHost
	    TabHost.TabSpec spec;  // Reusable TabSpec for each tab
	    Intent intent;  // Reusable Intent for each tab
	 
	    // Create an Intent to launch an Activity for the tab (to be reused)
	    intent = new Intent().setClass(this, USMarkets.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	 
	    // Initialize a TabSpec for each tab and add it to the TabHost
	    spec = tabHost.newTabSpec("US").setIndicator("US")
	                      .setContent(intent);
	    tabHost.addTab(spec);

	    // Do the same for the other tabs
	    intent = new Intent().setClass(this, EuropeMarkets.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    spec = tabHost.newTabSpec("Europe").setIndicator("Europe")
	                      .setContent(intent);
	    tabHost.addTab(spec);
	    
	    intent = new Intent().setClass(this, AsianMarkets.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    spec = tabHost.newTabSpec("Asia Pacific").setIndicator("Asia Pacific")
	                      .setContent(intent);
	    tabHost.addTab(spec);
	}
}
