// Stand-in for the remote config service: the app reads no value from it.
package mdr.commons.cofig;

import android.content.Context;

public class RemoteConfigUtil {

	public static void initiallize(Context context) {
	}
}
