/*
 * Stand-in for com.google.ads.AdView of the old AdMob SDK, which no registry serves. No ad service
 * is reached: a loaded banner is a plain grey area of the banner's size with the word "Ad".
 */
package com.google.ads;

import android.app.Activity;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {

	public AdView(Activity activity, AdSize adSize, String adUnitId) {
		super(activity);
		float density = activity.getResources().getDisplayMetrics().density;
		setMinimumWidth((int) (adSize.width * density));
		setMinimumHeight((int) (adSize.height * density));
		setGravity(Gravity.CENTER);
	}

	public void loadAd(AdRequest request) {
		setBackgroundColor(0xFF888888);
		setTextColor(0xFF000000);
		setText("Ad");
	}

	public void destroy() {
		setText("");
	}
}
