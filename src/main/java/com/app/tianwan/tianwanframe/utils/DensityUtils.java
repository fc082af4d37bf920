package com.app.tianwan.tianwanframe.utils;

import android.content.Context;

public class DensityUtils {

	/** The display's density: 1 at 160 dpi. */
	public static float getDensity(Context context) {
		return context.getResources().getDisplayMetrics().density;
	}
}
