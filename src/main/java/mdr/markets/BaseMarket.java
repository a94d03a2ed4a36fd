/*
 * Shows a list of stock-index quotes for one market region, chosen by marketIndi, which subclasses
 * set before onCreate. drawUI builds the list and ad, and loadData runs getStocks on a new thread.
 * Depending on mode, getStocks either parses the comma-separated quote download or asks GUtil,
 * stores the result in stocks and posts returnRes to the UI thread. returnRes fills the adapter or
 * offers a retry dialog, and also drives two timed prompts whose timestamps live in the shared
 * preferences file PREF_NAME. Tapping a row opens a details screen carrying the symbol and name.
 */
package mdr.markets;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import mdr.commons.ad.AdControllerNew;
import mdr.stock.commons.Util;

public class BaseMarket extends ListActivity{

	/**
	 * Region indexes; on the quote-download path each is also a row index into STK_URLS and STKS,
	 * so any other value makes getStocks throw.
	 */
	public static final int ASIA = 0;
	public static final int EUROPE = 1;
	public static final int US = 2;

	private AdControllerNew ad;
	private StockAdapter m_adapter;
	private Runnable viewStocks;
	/**
	 * Stays 0 (ASIA) when a subclass never calls setMarketIndi.
	 */
	private int marketIndi;
	/**
	 * "G" switches fetching to GUtil and changes how rows are drawn and tapped; it is loaded from
	 * GUtil.getMode only while still null.
	 */
	String mode = null;
	static final String PREF_NAME = "pref_BaseMarket";
	static final String PREF_KEY_LASTNOTI_DET = "prefKey_LastNotifDetails";
	static final String PREF_STOCK_LASTNOTI_KEY = "prefkey_stkLastNoti";
	
	/**
	 * Epoch millis before which the details toast is not shown again; read from preferences in
	 * drawUI, and 0 means it shows on the first successful load.
	 */
	long lastNotiTime = 0;
	
	static final String PREF_STOCK_TYPE_KEY = "prefkey_stktype";
	static final int STOCKDLG_TYPE_NEW = 1;
	static final int STOCKDLG_TYPE_ACTIVE = 2;
	static final int STOCKDLG_TYPE_INACTIVE = 3;
	/**
	 * Timestamp and STOCKDLG_TYPE_* state of the stock-app prompt; both being 0 means they have
	 * not yet been read from preferences.
	 */
	private long stkDialogTime = 0;
	private int stkDialogType = 0;
	
	
		
/**
 * Plus-joined symbol lists per region, appended to the download query; their order must match the
 * labels in STKS, because getStocks pairs replies with labels by position (12, 6 and 6 entries).
 */
public static final String[] STK_URLS = {
		"^AXJO+^AORD+^N225+000001.SS+^HSI+^BSESN+^NSEI+^KLSE+^NZ50+^STI+^KS11+^TWII",
		"^FCHI+^GDAXI+AEX.AS+^SSMI+^ATX+^BFX",
		"INDU+^GSPC+^IXIC+^NYA+^DJA+^GSPTSE"};
	
	public static final String[] AS_STK = { 
		"S&P/ASX 200",
		"All Ordinaries",
		"Nikkei 225",
		"Shanghai",
		"Hang Seng",
		"BSE Sensex",
		"NSE Nifty",
		"KLSE Composite",
		"NZSE 50",
		"Straits Times",
		"Kospi Composite",
		"Taiwan Weighted"
	};
	public static final String EU_STK[] = {
		"CAC 40",
		"DAX",
		"AEX General",
		"Swiss Market",
		"ATX",
		"BEL-20"
	};
	public static final String US_STK[] = {
		"Dow Jones",
		"S&P 500",
		"Nasdaq",
		"NYSE Composite" ,
		"Dow Composite",
		"S&P TSX"
	};
	
	/**
	 * Indexed by marketIndi in the same order as STK_URLS.
	 */
	public static final String[][] STKS = {AS_STK, EU_STK, US_STK};
	
	private ProgressDialog m_ProgressDialog = null; 
	/**
	 * Replaced from the background thread by each freshly fetched list; the adapter keeps the list
	 * it was built with, and returnRes copies rows into it.
	 */
	private ArrayList<Stock> stocks = null;
	private boolean isPro = false;
	

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		drawUI();
	}

	/**
	 * The progress dialog shown here is dismissed in returnRes. The adapter must be set before
	 * loadData, because returnRes appends to it.
	 */
	private void drawUI() {
		m_ProgressDialog = ProgressDialog.show(BaseMarket.this, "Please wait...", "Retrieving data ...", true);
		setContentView(R.layout.main);
		if (mode == null) {
			mode = GUtil.getMode();
		}
		// Any failure while creating or loading the ad is swallowed so the quote list still loads.
		try {
			LinearLayout ad_layout = (LinearLayout) findViewById(R.id.ad);
			if (ad_layout != null) {
				ad = new AdControllerNew(this, getString(R.string.oldversion_ad_id), null, ad_layout, true);
				ad.loadAd();
			}	
		} catch (Exception e) {
		}
		lastNotiTime = this.getSharedPreferences(PREF_NAME, 0).getLong(PREF_KEY_LASTNOTI_DET, lastNotiTime);
		Button proBtn = (Button) findViewById(R.id.btnPro);
		proBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Util.goToApp("mdr.marketspro", BaseMarket.this);
			}
		});
		ImageButton refreshBtn = (ImageButton) findViewById(R.id.refreshBtn);
		refreshBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Shown rows are cleared before refetching so returnRes appends to an empty list
				// instead of doubling it.
				showProcessDialog();
				if (m_adapter != null) {
					m_adapter.clear();
				}
				loadData();
			}
		});
		stocks = new ArrayList<Stock>();
		m_adapter = new StockAdapter(this, R.layout.row, stocks);
		setListAdapter(m_adapter);

		viewStocks = new Runnable() {
			public void run() {
				getStocks();
			}
		};
		loadData();
	}

	private void loadData() {
		// Network work runs off the UI thread; results return through runOnUiThread at the end of
		// getStocks.
		Thread thread =  new Thread(null, viewStocks, "MagentoBackground");
		thread.start();
	}

	/**
	 * On any failure stks stays empty, which returnRes treats as an error.
	 */
	private void getStocks(){
		ArrayList<Stock> stks = new ArrayList<Stock>();
		
		if (!"G".equals(mode)) { //fetching values from yahoo
			String url = "http://download.finance.yahoo.com/d?f=snl1c&s=" + STK_URLS[marketIndi];
			String op = getDataFromWeb(url);
			String[] stkTxt = STKS[marketIndi];
			if (op != null) {						
				// getDataFromWeb ends every line with a comma, so all reply rows join into one
				// flat field list. Backslashes and quotes are stripped and the INDEX,RTH text is
				// removed before splitting, and split drops the trailing empty field.
				String[] stksOp = op.replace("\\", "").replace("\"", "").replace("INDEX,RTH", "").split(","); 
				// More than three fields means at least one full four-field row.
				if (stksOp != null && stksOp.length > 3) {
					// Each row holds four fields: symbol, name, last price and change. For Europe,
					// a complete reply of 24 fields gives 24/4 = 6 rows, capped at the 6 labels; a
					// short reply yields fewer rows, and fields past the label count are ignored.
					int len = Math.min(stksOp.length/4, stkTxt.length);
					
					for (int i=0; i<len; i++){
						// The reply's own name field at k+1 is skipped; the shown name comes from
						// STKS at the same position.
						int k = i*4;
						String stkId = stksOp[k];
						String stk = stkTxt[i];
						String price = stksOp[k+2];
						String chng = stksOp[k+3];
						Stock stockObj = new Stock(stkId, stk, price, chng);
						stks.add(stockObj);
					}
					// Only the US list holds the Dow rows; Europe's list has six entries too.
					if (marketIndi == US) {
						stks = GUtil.formatForNA(stks);
					}
				}
			}
		} else { //fetching values through GUtil
			// A null or empty result from GUtil leaves stks empty.
			ArrayList<Stock> gstks = GUtil.getStocks(marketIndi);
			if (gstks != null && gstks.size()!=0) {
				stks = gstks;
			}
		}
		// Published before returnRes is posted, since returnRes reads it on the UI thread.
		stocks = stks;
		runOnUiThread(returnRes);
	}

	/**
	 * Returns the body with a comma after each line, or null on a non-200 status or any exception;
	 * the connection is disconnected in finally whenever it was opened.
	 */
	public String getDataFromWeb(String url) {
		String md = null;
		HttpURLConnection con = null;
		try {

			URL neturl = new URL(url);
			con = (HttpURLConnection) neturl.openConnection();
			con.connect();
			if (con != null && con.getResponseCode() == HttpURLConnection.HTTP_OK) {
				InputStream is = con.getInputStream();
				BufferedReader reader = new BufferedReader(new InputStreamReader(is));
				StringBuilder sb = new StringBuilder();
				String line = null;
				while ((line = reader.readLine()) != null) {
					sb.append(line + ",");
				}
				md = sb.toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			if (con != null) {
				con.disconnect();
				con = null;
			}
		}
		return md;
	}

	/**
	 * Runs on the UI thread after each fetch. Non-empty results are appended to the adapter,
	 * followed by the throttled details toast and the stock-app prompt check. An empty result
	 * swaps the progress dialog for an error dialog whose Retry refetches and whose Later closes
	 * the activity.
	 */
	private Runnable returnRes = new Runnable() {
		public void run() {
			if(stocks != null && stocks.size() > 0) {
				m_adapter.notifyDataSetChanged();
				for(int i=0;i<stocks.size();i++) {
					m_adapter.add(stocks.get(i));}
				
				if (System.currentTimeMillis() > lastNotiTime) {
					Util.displayToast(BaseMarket.this, R.string.toast_notify_stockdet, null);
					// 48 * 3600000 = 172,800,000 ms, so the next toast waits two days from now; it
					// is stored so the gap survives restarts.
					lastNotiTime = System.currentTimeMillis() + ( 48 * 3600000); //48 hrs
					Util.storeLongSharedPref(PREF_NAME, BaseMarket.this, PREF_KEY_LASTNOTI_DET, lastNotiTime);
				}
				checkForStockAppDialog();
			} else {
				if (m_ProgressDialog != null && m_ProgressDialog.isShowing()) {
					m_ProgressDialog.dismiss();
				}
				AlertDialog errorDialog = new AlertDialog.Builder(
									    	BaseMarket.this).create();
					errorDialog.setTitle("Error");
					errorDialog.setMessage("Temporary problem in backend server or Error in internet connection.");
					errorDialog.setButton(AlertDialog.BUTTON_POSITIVE,"Retry!!",new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int which) {
								showProcessDialog();
								if (m_adapter != null) {
									m_adapter.clear();
								}
								loadData();
							}
					});
					errorDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Later", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					});
					errorDialog.show();
			}
			try {
				// Reached on both branches; in the error branch the dialog is already gone.
				if (m_ProgressDialog != null && m_ProgressDialog.isShowing()) {
					m_ProgressDialog.dismiss();
				}
			} catch (Exception e) {
			}
			m_adapter.notifyDataSetChanged();
		}
	};

	/**
	 * items is the same list the ArrayAdapter stores, so rows added through add() are seen by
	 * getView.
	 */
	private class StockAdapter extends ArrayAdapter<Stock> {
		private ArrayList<Stock> items;
	
		public StockAdapter(Context context, int textViewResourceId,ArrayList<Stock> items) {
			super(context, textViewResourceId, items);
			this.items = items;
		}
	
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			// Recycled row views are reused; R.layout.row is inflated only when none is passed in.
			if (v == null) {
				LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.row, null); 
			}
			Stock o = items.get(position);
			if (o != null) {
				TextView stkTxt = (TextView) v.findViewById(R.id.stkTxt);
				TextView price = (TextView) v.findViewById(R.id.price);
				TextView change = (TextView) v.findViewById(R.id.change);
				if (stkTxt != null) {
					stkTxt.setText(o.getStk());
				}
				if (price != null) {
					price.setText(o.getPrice());
				}
				if (change != null) {
					// Outside G mode the change is red when the stock has any style and green
					// otherwise. In G mode it is red only for ccol "chr" (case-insensitive), and
					// the text is built as change(percent%), e.g. -12.5(-0.3%).
					if (!"G".equals(mode)) {
						if (o.getStyle() != null){
							change.setTextColor(Color.RED);
						} else {
							change.setTextColor(Color.GREEN);
						}
						change.setText(o.getChng());
					} else {
						if ("chr".equalsIgnoreCase(o.ccol)) {
							change.setTextColor(Color.RED);
						} else {
							change.setTextColor(Color.GREEN);
						}
						change.setText(o.c + "("+ o.cp + "%)" );
					}
				}
			}
			return v;
		}
	}

	public int getMarketIndi() {
		return marketIndi;
	}

	/**
	 * Must be called before onCreate, since onCreate starts the fetch that reads it.
	 */
	public void setMarketIndi(int marketIndi) {
		this.marketIndi = marketIndi;
	}

	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first Back press is handled, and repeats are ignored; it is consumed and handed
		// to Util.handleBack instead of the default finish.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			handleExit();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void handleExit() {
		Util.handleBack(this);
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		if (l != null) {	
			Stock obj = (Stock)l.getItemAtPosition(position);
			if (obj != null) {
				Intent intent;
				// G mode or a row with a gcode opens GStockDetails, and other rows open
				// StockDetails; isPro picks the class from the pro package.
				if ("G".equals(mode) || obj.gcode != null) { 
					if (!isPro) {
						intent = new Intent(this, GStockDetails.class);
					} else {
						intent = new Intent(this, mdr.marketspro.GStockDetails.class);
					}
				} else { 
					if (!isPro) {
						intent = new Intent(this, StockDetails.class);
					} else {
						intent = new Intent(this, mdr.marketspro.StockDetails.class);
					}
				}
				if (!"G".equals(mode)) {
					String stk_symbol = obj.stkId;
					// ^DJI is passed on as INDU; in G mode the symbol is prefixed with the
					// exchange field e and a colon.
					if ("^DJI".equals(stk_symbol)) {
						intent.putExtra("stk_symbol", "INDU");
					} else {
						intent.putExtra("stk_symbol", stk_symbol);
					}
				} else {
					intent.putExtra("stk_symbol", obj.e + ":" + obj.stkId);
				}
				intent.putExtra("stk_name", obj.stk );
				intent.putExtra("stk_gcode", obj.gcode);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}		
		}
	}
	
	public void loadTopApps(View view) {
	}
	
	/**
	 * Opens the stocks app through Util.goToApp.
	 */
	public void goStock(View v){
		Util.goToApp("mdr.stocks", this);
	}
	
	
	/**
	 * Preferences are read only while both in-memory values are still 0. The first call ever
	 * records now as NEW and shows nothing. With NEW the prompt appears once more than 60,000 ms
	 * have passed, and with ACTIVE after at least 172,800,000 ms (48 hours); INACTIVE never shows
	 * it. E.g. first load at t and reload at t+90 s shows the prompt.
	 */
	private void checkForStockAppDialog() {
		if (stkDialogTime == 0 && stkDialogType == 0) {
			stkDialogTime = this.getSharedPreferences(PREF_NAME, 0).getLong(PREF_STOCK_LASTNOTI_KEY, stkDialogTime);
			stkDialogType = this.getSharedPreferences(PREF_NAME, 0).getInt(PREF_STOCK_TYPE_KEY, stkDialogType);
		}
		if (stkDialogTime == 0) {//new
			stkDialogTime = System.currentTimeMillis();
			stkDialogType = STOCKDLG_TYPE_NEW; 
			Util.storeLongSharedPref(PREF_NAME, this, PREF_STOCK_LASTNOTI_KEY, stkDialogTime); 
			Util.storeIntSharedPref(PREF_NAME, this, PREF_STOCK_TYPE_KEY, stkDialogType);
			
		} else if (stkDialogType == STOCKDLG_TYPE_NEW) {
			long time = System.currentTimeMillis() - stkDialogTime;
			if (time > (1*60*1000)) {
				showStockDialog();
			}
		} else if (stkDialogType == STOCKDLG_TYPE_ACTIVE) {
			long time = System.currentTimeMillis() - stkDialogTime;
			if (time >= (48*60*60*1000)) {
				showStockDialog();
			}
		}
	}
	
	/**
	 * State moves to ACTIVE with the current time in memory before showing, but it reaches
	 * preferences only when a button is pressed; Never stores INACTIVE instead.
	 */
	private void showStockDialog() {
		AlertDialog stkDlg = new AlertDialog.Builder(this).create();
		stkDlg.setTitle(getResources().getString(R.string.stk_dialog_title));
		stkDlg.setMessage(getResources().getString(R.string.stk_dialog_txt));
		stkDlg.setIcon(R.drawable.stock_icon);
		stkDlg.setButton(AlertDialog.BUTTON_POSITIVE, "Go to App", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				storeStkDlgPrefs();
				Util.goToApp("mdr.stocks", BaseMarket.this);
			}
		});
		stkDlg.setButton(AlertDialog.BUTTON_NEGATIVE, "Never", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				stkDialogType = STOCKDLG_TYPE_INACTIVE;
				storeStkDlgPrefs();
				
			}
		});
		stkDlg.setButton(AlertDialog.BUTTON_NEUTRAL, "Later", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				storeStkDlgPrefs();
			}
		});
		stkDialogType = STOCKDLG_TYPE_ACTIVE;
		stkDialogTime = System.currentTimeMillis();
		stkDlg.show();
	}
	
	private void storeStkDlgPrefs() {
		Util.storeLongSharedPref(PREF_NAME, this, PREF_STOCK_LASTNOTI_KEY, stkDialogTime); 
		Util.storeIntSharedPref(PREF_NAME, this, PREF_STOCK_TYPE_KEY, stkDialogType);
	}
	
	private void showProcessDialog() {
		// Avoids stacking a second progress dialog while one is still visible.
		if (m_ProgressDialog == null || !m_ProgressDialog.isShowing()) {
			m_ProgressDialog = ProgressDialog.show(this, "", "Loading details...", true);	
		}
	}
	
	private void stopProcessDialog() {
		try {
			if (m_ProgressDialog != null && m_ProgressDialog.isShowing()) {
				m_ProgressDialog.dismiss();
			}
		} catch (Exception e) {} //ignored
	}
	
	@Override
	protected void onDestroy() {
		// The ad controller gets lifecycle calls only when drawUI created it.
		if (ad != null) {
			ad.destroy();
		}
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		if (ad != null) {
			ad.pause();
		}
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (ad != null) {
			ad.resume();
		}
	}
}
