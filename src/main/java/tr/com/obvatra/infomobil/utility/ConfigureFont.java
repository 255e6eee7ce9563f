/*
 * Loads a Typeface from the app's assets, looking up the given file name inside the fonts folder.
 */
package tr.com.obvatra.infomobil.utility;

import android.content.Context;
import android.graphics.Typeface;

public class ConfigureFont {
	public static Typeface configure(Context ctx, String fontName){
		Typeface font =Typeface.createFromAsset(ctx.getAssets(), "fonts/"+fontName);
		return font; 	
	}
}
