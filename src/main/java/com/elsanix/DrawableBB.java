package com.elsanix;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class DrawableBB {

    private static BitmapFactory.Options o = null;
    
    public static Bitmap decode (Resources res, int id, int scaleTo){
    	Bitmap result = null;
		
    	try {
			// The options object is built once and reused on every later call.
			if (o == null) { 
				o = new BitmapFactory.Options();
			    o.inDither = false;     //Disable Dithering mode
			    o.inPurgeable = true;   //Tell to gc that whether it needs free memory, the Bitmap can be cleared
			    o.inInputShareable = true; //Which kind of reference will be used to recover the Bitmap data after being clear, when it will be used in the future
			    o.inTempStorage = new byte[32768];				
			}
			result = BitmapFactory.decodeResource(res, id, o);

		} catch (Exception e) {
			// Any decode failure returns null, so callers must handle a null bitmap.
			result = null;
		}
		return result;
    }
	
}
