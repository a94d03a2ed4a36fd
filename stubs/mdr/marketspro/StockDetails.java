// Stand-in for the pro app's StockDetails screen, named only where isPro is true.
package mdr.marketspro;

public class StockDetails extends android.app.Activity {
}
