/*
 * Shows one quote and its chart for a symbol passed in the intent extras, using the shared quote
 * service in Util instead of GUtil. onCreate reads the extras and calls initialize only when a
 * symbol is present; initialize sets the layout, shows the ad, wires the buttons and starts a
 * StockTask. The task fetches a StockJSONResponse and the chart off the UI thread. onPostExecute
 * then fills the price, change, open, ranges and last trade time from the first StockQuote. A
 * single progress dialog spans each load and is dismissed in a finally block.
 */
package mdr.markets;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import mdr.stock.commons.StockJSONResponse;
import mdr.stock.commons.StockQuote;
import mdr.stock.commons.Util;

public class StockDetails extends StockDetailsBase{
	public static final String TYPE_CHART = "typeChart";
	public static final String TYPE_FULL  = "typeFull";
	static final String PREF_KEY_LASTNOTI_MORE= "prefKey_LastNotifMore";
	long lastNotiMoreTime = 0;
	private ProgressDialog det_proDialog = null;
	
	private String stk_name  = null;
	private String symbl = null;
	/**
	 * Chart range sent with every chart request.
	 */
	private String chartTime = "1d";
	/**
	 * The quoted symbol sent to Util.getStockDataFromWeb; blank or null means no load runs.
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
			symbl = intent.getStringExtra("stk_symbol");
			stk_name = intent.getStringExtra("stk_name");
            
			if(symbl != null){
				// For example, "^DJI" becomes "'^DJI'".
				stkString = "'" + symbl + "'";
				initialize();
			}
		}
	}
	
	public void initialize(){
		setContentView(R.layout.stk_details);
		displayAd();
		
        iv= (ImageView) findViewById(R.id.detChartImg);
		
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
		if (stkString != null && stkString.trim().length() > 0) {
			// Each call creates a fresh task, since an AsyncTask runs only once.
			new StockTask().execute(zoom);
		}
	}
	
	protected void onDestroy() {
		super.onDestroy();
	};
	
	private class StockTask extends AsyncTask<String, Void, StockJSONResponse> {
		@Override
		protected void onPreExecute() {
			showProcessDialog();
		}
		
		protected StockJSONResponse doInBackground(String... zoomLevel) {
			StockJSONResponse jsnResp = null;			
			// Offline, an error response is returned before the chart loads, so the previous chart
			// is reapplied.
			if(!Util.isOnline(StockDetails.this))
				return new StockJSONResponse(true);
			
			// Only TYPE_FULL fetches quotes; other zoom values return null and only refresh the
			// chart.
			if(TYPE_FULL.equals(zoomLevel[0])){
				jsnResp = Util.getStockDataFromWeb(stkString);
				// A null response or a null quote list becomes an error response, so onPostExecute
				// shows the error dialog.
				if(jsnResp == null || jsnResp.getQuotes() == null)
					jsnResp = new StockJSONResponse(true);
			}
			
			// Stored in a field because doInBackground can return only the quote response.
			chart = Util.loadImageFromWeb(chartTime, symbl, null);
			
			return jsnResp;
		}		

		protected void onPostExecute(StockJSONResponse response) {
			try{
				// A null chart clears the image background.
				iv.setBackgroundDrawable(chart);
				
				if (response !=null && response.isError()) {
					Util.showErrorDialog(null,StockDetails.this);
				} else if(response !=null && response.getQuotes() != null) {
					// Only the first quote is shown. An empty list throws here, though finally
					// still dismisses the dialog.
					StockQuote data= response.getQuotes().get(0);
					
					// Shown as date, a space, then time.
					String lastUpdt = data.getLastTradeDate() + " " + data.getLastTradeTime();
					// A name passed in the intent is kept over the quote's name.
					if (stk_name ==null)
						stk_name = data.getName();
					
					TextView view = (TextView) findViewById(R.id.stkName);
					view.setText(stk_name);
					
					view = (TextView) findViewById(R.id.stkValue);
					view.setText(data.getLastTradePriceOnly());
					
					view = (TextView) findViewById(R.id.stkChange);
					// Falling quotes show the change in red; otherwise it takes the price's
					// colors.
					if(data.isNegative())
						view.setTextColor(Color.RED);
					else // back to the default colour, which the price keeps
						view.setTextColor(((TextView) findViewById(R.id.stkValue)).getTextColors());
					
					view.setText(data.getChange());
					
					view = (TextView) findViewById(R.id.prevCloseVal);
					view.setText(data.getPreviousClose());
					
					view = (TextView) findViewById(R.id.openVal);
					view.setText(data.getOpen());
					
					view = (TextView) findViewById(R.id.dayRangeVal);
					view.setText(data.getDaysRange());
					
					view = (TextView) findViewById(R.id.yearRangeVal);
					view.setText(data.getYearRange());
					
					view = (TextView) findViewById(R.id.lastTrdTimeVal);
					view.setText(lastUpdt);
				}
			}finally{
				stopProcessDialog();			
			}
		}
	}
	
	private void showProcessDialog(){
		// Opens a dialog only when none is showing, so the calls from onCreate and onPreExecute
		// share one dialog.
		if(det_proDialog == null || !det_proDialog.isShowing())
			det_proDialog = ProgressDialog.show(StockDetails.this, "","Loading details...", true);
	}
	
	private void stopProcessDialog(){
		// Any exception from dismissing the dialog is ignored.
		try{
			if(det_proDialog != null && det_proDialog.isShowing())
				det_proDialog.dismiss();
		}catch(Exception e){
		}
	}	
}
