/*
 * Splash view shown while the game starts. The constructor fixes the orientation to the screen's
 * current shape, sizes the text from the screen height and picks a background. onDraw paints
 * black, then the background or bitmap, then two centred text lines. Other code changes the text
 * through the static sSetMessage, which finds this view through the activity's getDefaultView.
 */
package com.drarolix.ctl;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;

import com.drarolix.ctl.util.AWTools;

import java.io.IOException;
import java.io.InputStream;

public class AWNDKDefaultView extends View {
    private String message;
    private String subMessage;
    private int screenWidth;
    private int screenHeight;
    private Paint textPaint;
    private int textSize;
    private Paint clearPaint;
    private Drawable background;
    private Bitmap splashBitmap;
    private int splashX;
    private int splashY;
    
    /**
     * AWTools.getActivity must be set before this view is constructed.
     */
    public AWNDKDefaultView(Context context)
    {
        super(context);
        
        setTag("Default View");
    	        
        DisplayMetrics metrics = new DisplayMetrics();
    	AWTools.getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
    
    	this.screenWidth = metrics.widthPixels;
    	this.screenHeight = metrics.heightPixels;
    	// A screen narrower than it is tall requests portrait, otherwise landscape; the sensor
    	// variants exist from API 9.
    	if (this.screenWidth < this.screenHeight) {
    		// lock the portrait orientation if it's not already
    		if ( Build.VERSION.SDK_INT >= 9 ) {
    			AWTools.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
    		} else
    		{
    			AWTools.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    		}
    	} else {
    		// lock the landscape orientation
    		if ( Build.VERSION.SDK_INT >= 9 ) {
    			AWTools.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
    		} else
    		{
    			AWTools.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    		}    		
    	}
    		
		setMessages("Installing new data (one time only)", "May take up to 20 seconds");
		textPaint = new Paint();
		textPaint.setColor(Color.WHITE);
		textPaint.setShadowLayer(3, 1, 1, Color.LTGRAY);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setAntiAlias(true);
		// One fortieth of the screen height, at least 11: a height of 400 gives 10, which is
		// raised to 11, and a height of 1280 gives 32.
		textSize = screenHeight / 40;
		textSize = textSize > 10 ? textSize : 11;
		textPaint.setTextSize(textSize);
		clearPaint = new Paint();
		clearPaint.setColor(Color.BLACK);
		
		String packageName = AWTools.getActivity().getPackageName();	
		int resId = AWTools.getActivity().getResources().getIdentifier("defback", "drawable", packageName);
		// A drawable resource named defback wins and is stretched to the full screen. Otherwise an
		// asset is chosen by screen height; for example, a portrait screen 1280 high takes the
		// 800x1280 file, since 1280 is not above 1280.
		if (resId != 0) {
			this.background = AWTools.getActivity().getResources().getDrawable(resId);	
			this.background.setBounds(0, 0, screenWidth, screenHeight);
		} else {
			InputStream textureStream = null;
			
			String fileName;
			if (screenWidth < screenHeight ) { // portrait images
				fileName = screenHeight > 1440 ? "default1280x1920.png" :
					(screenHeight > 1280 ? "default900x1440.png" :
					(screenHeight > 1024 ? "default800x1280.png" :
					(screenHeight >= 984 ? "default600x1024.png" :
					(screenHeight >= 800 ? "default480x854.png" : 
					(screenHeight >= 480 ? "default320x480.png" : "default240x400.png")))));
			} else {
				fileName = screenHeight >= 1100 ? "default1920x1280.png" :
					(screenHeight >= 800 ? "default1440x900.png" :
					(screenHeight >= 560 ? "default1024x600.png" :
					(screenHeight >= 480 ? "default854x480.png" :
					(screenHeight >= 320 ? "default480x320.png" : "default400x240.png"))));
			}
			textureStream = AWTools.openAsset(fileName);
			int factor = 2;
			
			// The generic fallback is picked by the shorter side and placed at one third of the
			// spare height instead of half.
			if (textureStream == null) {
				int base = screenWidth;
				if (screenWidth >= screenHeight) {
					base = screenHeight;
				}
				
				if (base < 480) {
					fileName = "default_320.png";
				} else if (base < 800) {
					fileName = "default_480.png";
				} else {
					fileName = "default_800.png";
				}

				textureStream = AWTools.openAsset(fileName);
				factor = 3;
			}
			// With no asset found the constructor stops here, and onDraw shows only black and the
			// text.
			if (textureStream == null) {
				return;				
			}

			this.splashBitmap = BitmapFactory.decodeStream(textureStream);
			try {
				textureStream.close();
			} catch (IOException e) {

			}

			this.splashX = (screenWidth - splashBitmap.getWidth()) / 2;
			this.splashY = (screenHeight - splashBitmap.getHeight()) / factor;
		}
	}
    
    /**
     * Callable from any thread, since it uses postInvalidate; it does nothing once the default
     * view is gone.
     */
    public static void sSetMessage(String message,String sMessage) {
        AWNDKDefaultView defaultView = (AWNDKDefaultView)((AWApplication)AWTools.getActivity()).getDefaultView();
        if (defaultView != null)
        {
	        defaultView.message = message;
	        defaultView.subMessage = sMessage;
	        defaultView.postInvalidate();
        }
    }
    
    /**
     * Does not invalidate, so it suits the constructor; later changes go through sSetMessage.
     */
    public final void setMessages(String message,String sMessage) {
         this.message = message;
         this.subMessage = sMessage;
    }
    
	@Override
	protected void onDraw(Canvas canvas)
	{
		canvas.drawRect(0, 0, this.screenWidth, this.screenHeight, this.clearPaint);
		if (this.background != null)
			this.background.draw(canvas);
		else if (splashBitmap != null)
			canvas.drawBitmap(splashBitmap, splashX, splashY, null);  	
		
		if (message != null) {
			// Integer division places the text at four fifths of the height, e.g. 1280 / 5 * 4 =
			// 1024; the sub message sits two text sizes below.
			canvas.drawText(message, screenWidth / 2, screenHeight / 5 * 4, textPaint); 
		}
		if (subMessage != null) {
			canvas.drawText(subMessage, screenWidth / 2, screenHeight / 5 * 4 + 2 * textSize, textPaint);
		}
	}

}
