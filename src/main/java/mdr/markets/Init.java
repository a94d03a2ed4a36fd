/*
 * Overrides app start to run the consent trigger, passing WorldMarketsNew as its target class.
 */
package mdr.markets;

import mdr.commons.eea.EEAUtil;

public class Init extends mdr.marketcommons.Init {

    @Override
    public void startApp() {
	    EEAUtil.triggerEEAConsent(this,false,WorldMarketsNew.class);
    }

}
