// Stand-in for the ad service: the banner is a plain text view in the given layout, and
// pause, resume and destroy act on it. No ad is fetched.
package mdr.commons.ad;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AdControllerNew {
	private final LinearLayout layout;
	private final TextView banner;

	public AdControllerNew(Context context, String adId, String fallbackAdId, LinearLayout layout, boolean listScreen) {
		this.layout = layout;
		banner = new TextView(context);
		banner.setText("Ad " + adId);
	}

	public void loadAd() {
		layout.addView(banner);
	}

	public void pause() {
		banner.setEnabled(false);
	}

	public void resume() {
		banner.setEnabled(true);
	}

	public void destroy() {
		layout.removeView(banner);
	}
}
