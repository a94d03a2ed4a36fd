/*
 * Shows the Asian index list; the region is set before super.onCreate starts the fetch.
 */
package mdr.markets;

import android.os.Bundle;

public class AsianMarkets extends BaseMarket{
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setMarketIndi(ASIA);
		super.onCreate(savedInstanceState);
	}
}
