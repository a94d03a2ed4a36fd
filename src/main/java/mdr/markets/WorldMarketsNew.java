/*
 * Tab activity for the three market regions; its menu handling only defers to the parent.
 */
package mdr.markets;

import android.view.MenuItem;

import mdr.marketcommons.WorldMarketsNewBase;

public class WorldMarketsNew extends WorldMarketsNewBase{

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}
	
	
	
}
