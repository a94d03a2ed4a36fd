// Stand-in for the ad-consent service: no consent is needed here, so the target screen opens at once.
package mdr.commons.eea;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class EEAUtil {

	public static void configureEEA(Context context) {
	}

	public static void triggerEEAConsent(Activity activity, boolean force, Class<?> target) {
		activity.startActivity(new Intent(activity, target));
		activity.finish();
	}
}
