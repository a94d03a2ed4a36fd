// Stand-in for the pro app's GStockDetails screen, named only where isPro is true.
package mdr.marketspro;

public class GStockDetails extends android.app.Activity {
}
