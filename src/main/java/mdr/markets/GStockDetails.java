/*
 * Shows one index quote and its chart for a symbol passed in the launching intent's extras.
 * onCreate reads the extras and, only when a symbol is present, calls initialize, which sets the
 * layout, wires the buttons and starts a StockTask. The task checks connectivity, fetches the
 * quote through GUtil.getGStockData and loads the chart image in the background; onPostExecute
 * fills the views on the UI thread. All three steps share one progress dialog, which the task's
 * finally block dismisses.
 */
package mdr.markets;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import mdr.stock.commons.Util;

public class GStockDetails extends StockDetailsBase{
	public static final String TYPE_CHART = "typeChart";
	public static final String TYPE_FULL  = "typeFull";
	static final String PREF_KEY_LASTNOTI_MORE= "prefKey_LastNotifMore";
	long lastNotiMoreTime = 0;
	private ProgressDialog det_proDialog = null;
	
	private String stk_name  = null;
	private String symbl = null;
	private String gSymbl = null;
	/**
	 * Chart range passed to Util.loadImageFromWeb on every load.
	 */
	private String chartTime = "1d";
	/**
	 * Only gates loadDetails; the quote fetch itself uses symbl and the chart uses gSymbl.
	 */
	private String stkString = null;
	
	private Drawable chart = null;
	
	private ImageView iv= null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showProcessDialog();
		
		Intent intent = getIntent();
		if(intent != null){
			gSymbl = intent.getStringExtra("stk_gcode");
			symbl = intent.getStringExtra("stk_symbol");
			stk_name = intent.getStringExtra("stk_name");
			Log.i("", "g:"+gSymbl+"|s:"+symbl+"|n:"+stk_name);
			if(symbl != null){
				// Wraps the symbol in single quotes, so "^DJI" becomes "'^DJI'"; a non-null value
				// also lets loadDetails run.
				stkString = "'" + symbl + "'";
				initialize();
			}
		}
	}
	
	public void initialize(){
		setContentView(R.layout.g_stk_details);
		displayAd();
		
        iv= (ImageView) findViewById(R.id.detChartImg);
		
		Intent intent= getIntent();
		if(intent != null){
			// The extras are read again here, so initialize sees the intent's values even when
			// called on its own.
			gSymbl = intent.getStringExtra("stk_gcode");
			symbl = intent.getStringExtra("stk_symbol");
			stk_name = intent.getStringExtra("stk_name");
			Log.i("", "g:"+gSymbl+"|s:"+symbl+"|n:"+stk_name);
			if(symbl != null){
				stkString = "'" + symbl + "'";
			}
		}
		
		loadDetails(TYPE_FULL);
		
		TextView link = (TextView) findViewById(R.id.chartLinkMore);
		link.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showUpgradeDialog();
			}
		});
		
		ImageButton refreshBtn = (ImageButton) findViewById(R.id.sd_refresh);
		refreshBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				loadDetails(TYPE_FULL);
			}
		});
		
		ImageButton backBtn = (ImageButton) findViewById(R.id.sd_back);
		backBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	private void loadDetails(String zoom) {
		// A blank stkString starts no task, and the progress dialog is then left as it was.
		if (stkString != null && stkString.trim().length() > 0) {
			// A new task is made on each call because an AsyncTask instance can be executed only
			// once.
			new StockTask().execute(zoom);
		}
	}
	
	protected void onDestroy() {
		super.onDestroy();
	};
	
	private class StockTask extends AsyncTask<String, Void, Stock> {
		@Override
		protected void onPreExecute() {
			showProcessDialog();
		}
		
		protected Stock doInBackground(String... zoomLevel) {
			Stock item = null;			
			// Offline, an error Stock is returned before the chart loads, so onPostExecute shows
			// the error dialog and reapplies the previous chart.
			if(!Util.isOnline(GStockDetails.this))
				return new Stock(true);
			
			// Only TYPE_FULL fetches a quote; any other zoom returns null, and onPostExecute then
			// only updates the chart.
			if(TYPE_FULL.equals(zoomLevel[0])){
				ArrayList<Stock> jsnResp = GUtil.getGStockData(symbl);
				// Only the first quote is used; a null or empty result becomes an error Stock.
				if(jsnResp != null && jsnResp.size() >0)
					item = jsnResp.get(0);
				else
					item = new Stock(true);
			}
			
			// Written on the background thread and read in onPostExecute, which runs after
			// doInBackground returns.
			chart = Util.loadImageFromWeb(chartTime, gSymbl, null);
			return item;
		}		

		protected void onPostExecute(Stock response) {
			try{
				iv.setBackgroundDrawable(chart);
				
				if (response !=null && response.isError()) {
					Util.showErrorDialog(null,GStockDetails.this);
				} else if(response !=null) {
					// A name passed in the intent wins over the one in the quote.
					if (stk_name ==null)
						stk_name = response.getStk();
					
					TextView view = (TextView) findViewById(R.id.stkName);
					view.setText(stk_name);
					
					view = (TextView) findViewById(R.id.stkValue);
					view.setText(response.getPrice());
					
					view = (TextView) findViewById(R.id.stkChange);
					// A ccol of "chr" marks a falling quote and turns the change red.
					if("chr".equalsIgnoreCase(response.getCcol()))
						view.setTextColor(Color.RED);
					else // back to the default colour, which the price keeps
						view.setTextColor(((TextView) findViewById(R.id.stkValue)).getTextColors());
					
					// Reads the raw fields, so c "-1.2" and cp "-0.5" show "-1.2 (-0.5%)", and a
					// missing field shows as "null".
					view.setText(response.c + " ("+response.cp+"%)");
					
					view = (TextView) findViewById(R.id.lastTrdTimeVal);
					view.setText(response.getLt());
				}
			}finally{
				// Runs even when filling the views throws, so the dialog is still dismissed.
				stopProcessDialog();			
			}
		}
	}
	
	private void showProcessDialog(){
		// Opens a dialog only when none is showing, so the calls from onCreate and onPreExecute
		// leave a single dialog.
		if(det_proDialog == null || !det_proDialog.isShowing())
			det_proDialog = ProgressDialog.show(GStockDetails.this, "","Loading details...", true);
	}
	
	private void stopProcessDialog(){
		// Exceptions from dismiss are swallowed.
		try{
			if(det_proDialog != null && det_proDialog.isShowing())
				det_proDialog.dismiss();
		}catch(Exception e){
		}
	}	
}
