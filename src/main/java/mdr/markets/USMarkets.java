package mdr.markets;

import android.os.Bundle;

public class USMarkets extends BaseMarket {
	
	public void onCreate(Bundle savedInstanceState) {
		// US selects the US row of GUtil.STK_URLS_G and STKS_G; it is set before super.onCreate runs.
		setMarketIndi(US);
		super.onCreate(savedInstanceState);
	}
}
