/*
 * Static helpers that fetch index quotes as JSON and parse them with Gson into lists of Stock. A
 * config body is fetched lazily and cached in the static fields mode and isNA. getStocks fetches
 * one region's codes and labels each result with a name and code taken, by position, from the
 * matching STKS_G row. formatForNA can replace the two Dow entries of the US list with a second
 * fetch.
 */
package mdr.markets;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.StringTokenizer;

import mdr.stock.commons.Util;

public class GUtil {
	
	public static final String G_URL = "http://www.google.com/finance/info?client=ig&q=";
	public static final String MODE_URL= "http://markets-config.example/market_new.jsp";
	
	public static final String DJI_CODE= "INDEXDJX:.DJI";
	public static final String DJC_CODE= "INDEXDJX:DJC";
	public static final String DJ_GURL = DJI_CODE + "," + DJC_CODE;

	public static final String GOO_MODE= "G";
	public static final String YH_MODE = "Y";
	
	/**
	 * Rows are Asia, Europe and US, in the same order and with the same counts as the rows of
	 * STKS_G; getStocks pairs them by index.
	 */
	public static final String[] STK_URLS_G= {"INDEXASX:XJO,INDEXASX:XAO,INDEXNIKKEI:NI225,SHA:000001,INDEXHANGSENG:HSI,INDEXBOM:SENSEX,NZE:NZ50G,TPE:TAIEX",
											"INDEXEURO:PX1,INDEXDB:DAX,INDEXEURO:AEX,INDEXEURO:BEL20",
											"INDEXDJX:.DJI,INDEXSP:.INX,INDEXNASDAQ:.IXIC,INDEXNYSEGIS:NYA,INDEXDJX:DJC,TSE:OSPTX"};
	
	/**
	 * Each entry is "name:code", split on ":" in getStocks.
	 */
	public static final String[] AS_STK_G = {"S&P/ASX 200:^AXJO","All Ordinaries:^AORD","Nikkei 225:^N225","Shanghai:000001.SS","Hang Seng:^HSI","BSE Sensex:^BSESN","NZSE 50:^NZ50","Taiwan Weighted:^TWII"};
	public static final String[] EU_STK_G = {"CAC 40:^FCHI","DAX:^GDAXI","AEX General:^AEX","BEL-20:^BFX"};
	public static final String[] US_STK_G = {"Dow Jones:^DJI","S&P 500:^GSPC","Nasdaq:^IXIC","NYSE Composite:^NYA","Dow Composite:^DJA","S&P TSX:^GSPTSE"};
	
	public static final String[][] STKS_G = {AS_STK_G,EU_STK_G,US_STK_G};
	/**
	 * Null means the config has not been fetched yet. When the fetch yields null, mode falls back
	 * to "Y" but isNA stays null, so each getDowNAindi call fetches again.
	 */
	private static String mode= null;
	private static String isNA = null;
	
	public static String getMode(){
		if(mode == null)
			fetchModes();
		return mode;
	}
	
	public static String getDowNAindi(){
		if(isNA == null)
			fetchModes();
		return isNA;
	}
	
	public static void fetchModes(){
		mode = Util.getStringFromWeb(MODE_URL, null);
		Log.i("Gutil", "****mode from url:----->"+mode);
		if(mode != null){
			// The body is "mode|isNA", for example "G|N"; a body that is empty or only "|" leaves
			// mode null, so it falls back below.
			StringTokenizer tk= new StringTokenizer(mode, "|");
			mode = tk.hasMoreTokens() ? tk.nextToken() : null;
			if(tk.hasMoreTokens())
				isNA = tk.nextToken();
			else
				isNA = "Y";
		}
		
		// Any value other than "G" or "Y" becomes "Y"; for example, "X|N" leaves mode "Y" and isNA
		// "N".
		if(mode == null || (!"G".equals(mode)&&!"Y".equals(mode)))
			mode = "Y";
	}
	
	/**
	 * marketIndi must be 0 to 2; it picks both the query row and the label row.
	 */
	public static ArrayList<Stock> getStocks(int marketIndi){
		ArrayList<Stock> jsnRsp = GUtil.getGStockData(STK_URLS_G[marketIndi]);
		
		String[] stks = GUtil.STKS_G[marketIndi];
		if(jsnRsp != null && jsnRsp.size() > 0) {
			int i= 0;
			StringTokenizer tk;
			// Labels are given by response order. A response longer than the row throws
			// ArrayIndexOutOfBoundsException.
			for(Stock stk : jsnRsp){
				tk= new StringTokenizer(stks[i], ":");
				stk.setStk(tk.nextToken());
				stk.setGcode(tk.nextToken());
				i++;
			}
		}
		return jsnRsp;
	}
	
	/**
	 * str is a comma-separated list of codes appended to the query base. A null response or any
	 * exception returns null.
	 */
	public static ArrayList<Stock> getGStockData(String str){
		ArrayList<Stock> stks= null;
		
		try{
			String jsonResp = Util.getStringFromWeb(G_URL + str, null);
		
			if(jsonResp != null){
				// the response is prefixed with "//" before the JSON array
				String jsnData = jsonResp.replace("//", "").trim();
				Gson gson = new Gson();
				Type listType = new TypeToken<ArrayList<Stock>>() {}.getType();
			    stks = gson.fromJson(jsnData, listType);
			}
		}catch(Exception e){
		}
		
		return stks;
	}
	
	public static ArrayList<Stock> formatForNA(ArrayList<Stock> data){
		// For the US list only, whose six entries hold Dow Jones at index 0 and Dow Composite at
		// index 4.
		if(data != null && data.size() == 6){
			Stock dowIndex= data.get(0);
			// Refetches the Dow entries when the config says "Y" or the Dow change starts with
			// "N/A".
			if("Y".equals(isNA) || (dowIndex.getChng()!= null && dowIndex.getChng().startsWith("N/A"))){
				ArrayList<Stock> dowData = getGStockData(DJ_GURL);
				// Needs exactly two results, in the DJ_GURL order: the Dow index first, then the
				// Dow Composite.
				if(dowData != null && dowData.size() == 2){
					Stock dow = dowData.get(0);
					Stock dwc = dowData.get(1);
					transformStock("INDU", dowIndex, dow);
					
					Stock dja = data.get(4);
					transformStock("^DJA", dja, dwc);
				}
			}
		}
		return data;
	}
	
	/**
	 * Overwrites toSet in place with the fetched quote. For example, e "INDEXDJX" and t ".DJI"
	 * give stkId "INDEXDJX:.DJI", and the change becomes "c (cp%)".
	 */
	private static Stock transformStock(String stkCode, Stock toSet, Stock stk){
		toSet.setStkId(stk.e+":"+stk.getStkId());
		toSet.setPrice(stk.getPrice());
		toSet.setChng(stk.c+" ("+stk.cp+"%)");
		toSet.setGcode(stkCode);
		// Style is "chr" only for a falling quote; otherwise it is cleared.
		if("chr".equals(stk.getCcol()))
			toSet.setStyle(stk.getCcol());
		else
			toSet.setStyle(null);
		return toSet;
	}
	
}
