/*
 * Converts density-independent pixels to physical pixels for the current display.
 */
package tr.com.obvatra.infomobil.utility;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * Help class for conversion etc... process
 *
 */
public class Util {
	
	public static float convertDpToPixel(float dp,Context context){
	    if(context==null) return 0;
	    Resources resources = context.getResources();
	    DisplayMetrics metrics = resources.getDisplayMetrics();
	    // Scales by the screen density relative to a 160 dpi baseline, so 10 dp on a 320 dpi
	    // screen gives 20 px.
	    float px = dp * (metrics.densityDpi / 160f);
	    return px;
	}
}
