/*
 * Checks where banners go. With ads enabled, the web and contact areas get a banner at each
 * position, and of the top, middle and bottom areas only the configured one does. With ads left
 * off, as the base class resets them, every ad area is gone.
 */
package com.calriro.mpa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.google.ads.AdView;

import org.junit.Test;

public class AdsTest extends MpaTestCase {

	@Test
	public void bannersGoInTheWebAndContactAreasAndAtTheConfiguredPosition() {
		Mpa.ADMOB_ENABLE = true;
		int[] areas = { R.id.top_ad, R.id.middle_ad, R.id.bottom_ad };
		for (int position = Mpa.AD_POSITION_TOP; position <= Mpa.AD_POSITION_BOTTOM; position++) {
			Mpa.appAdPosition = position;
			MpaMain main = launch();
			assertTrue(((ViewGroup) main.findViewById(R.id.web_ad)).getChildAt(0) instanceof AdView);
			assertTrue(((ViewGroup) main.findViewById(R.id.sender_ad)).getChildAt(0) instanceof AdView);
			for (int area = 0; area < areas.length; area++) {
				// Positions are compared with the indexes 0 to 2, so the constants are taken to
				// run top, middle, bottom from 0.
				assertEquals("position " + position, area == position ? 1 : 0, ((ViewGroup) main.findViewById(areas[area])).getChildCount());
			}
			// This position's activity is destroyed before the next one is launched.
			controller.destroy();
		}
	}

	@Test
	public void withoutAdsTheAdAreasAreGone() {
		MpaMain main = launch();
		for (int area : new int[] { R.id.top_ad, R.id.middle_ad, R.id.bottom_ad, R.id.web_ad, R.id.sender_ad }) {
			assertEquals(View.GONE, main.findViewById(area).getVisibility());
		}
	}
}
