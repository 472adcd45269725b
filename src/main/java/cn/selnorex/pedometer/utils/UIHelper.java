/*
 * Measures the default display and converts pixel sizes laid out for a 480x800 or 1080x1920
 * reference screen into device pixels, picking the reference axis from the current orientation.
 * Each measurement re-reads the display through the stored Context's WindowManager; nothing is
 * cached. It also estimates the physical diagonal to tell tablets from phones and scales a font
 * size by screen height. Finally, it parses a displayed height or weight string into the shared
 * PublicData wheel fields and returns the wheel's starting index.
 */
package cn.selnorex.pedometer.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

public class UIHelper
{
	/**
	 * Every system-service and resource lookup goes through this context, so it must be non-null
	 * before any method is called.
	 */
	private Context mContext;
	
	public UIHelper(Context ctx)
	{
		mContext = ctx;
	}
	
	public int getScreenWidth(){
		WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		return size.x;
	}
	
	public int getScreenHeight(){
		WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		return size.y;
	}
	private static final float BASE_SCREEN_HEIGHT = 800.f;
	private static final float BASE_SCREEN_WIDTH = 480.f;
	// home base frame relevant
	public static final int BASE_FRAME_HEIGHT = 390;
	public static final int BASE_VIEW_HEIGHT = 380;
	//base menu_bar height, relate to device
	public static final int TOP_BAR_HEIGHT = 110;
	public static final int BASE_MARGIN_TOP = 360;
	/**
	 * Reads the live orientation on each call, and the int cast truncates; for example, a portrait
	 * height of 1600 gives a scale of 2.0, so 110 becomes 220.
	 */
	public int computeHeightScale(int value){
		return (int)(value * getScreenHeightScale(mContext.getResources().getConfiguration().orientation));
	}
	public int computeWidthScale(int value){
		return (int)(value * getScreenWidthScale(mContext.getResources().getConfiguration().orientation));
	}
	
	/**
	 * In landscape the measured height is compared with the 480 side, treating the reference
	 * screen as rotated; for example, a landscape height of 720 gives 720 / 480 = 1.5.
	 */
	public float getScreenHeightScale(int type){
		int height = getScreenHeight();
		float heightScale;
		if (type == Configuration.ORIENTATION_PORTRAIT) {
			heightScale = height / BASE_SCREEN_HEIGHT;
		} else {
			heightScale = height / BASE_SCREEN_WIDTH;
		}
		return heightScale;
	}
	
	public float getScreenWidthScale(int type){
		float widthScale;
		if (type == Configuration.ORIENTATION_PORTRAIT) {
			widthScale = getScreenWidth() / BASE_SCREEN_HEIGHT;
		} else {
			widthScale = getScreenWidth() / BASE_SCREEN_HEIGHT;
		}
		return widthScale;
	}
	private static final float BASE_BIG_SCREEN_HEIGHT = 1920.f;
	private static final float BASE_BIG_SCREEN_WIDTH = 1080.f;
	public int computeBigHeightScale(int value){
		return (int)(value * getBigScreenHeightScale(mContext.getResources().getConfiguration().orientation));
	}
	public int computeBigWidthScale(int value){
		return (int)(value * getBigScreenWidthScale(mContext.getResources().getConfiguration().orientation));
	}
	
	/**
	 * Same scheme against the 1080x1920 reference; for example, a portrait height of 1920 gives
	 * exactly 1.0.
	 */
	public float getBigScreenHeightScale(int type){
		int height = getScreenHeight();
		float heightScale;
		if (type == Configuration.ORIENTATION_PORTRAIT) {
			heightScale = height / BASE_BIG_SCREEN_HEIGHT;
		} else {
			heightScale = height / BASE_BIG_SCREEN_WIDTH;
		}
		return heightScale;
	}
	
	public float getBigScreenWidthScale(int type){
		float widthScale;
		if (type == Configuration.ORIENTATION_PORTRAIT) {
			widthScale = getScreenWidth() / BASE_BIG_SCREEN_HEIGHT;
		} else {
			widthScale = getScreenWidth() / BASE_BIG_SCREEN_WIDTH;
		}
		return widthScale;
	}
	
	//fit some device's screen size
	public int getFontSizeByPic(int textSize, int picResolution){
		DisplayMetrics dm = new DisplayMetrics();
        WindowManager windowManager = (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(dm);
        int screenHeight = dm.heightPixels;
        int rate = (int) ((float) textSize * screenHeight / picResolution);
        return rate;
	}
	
	/**
	 * Type 1 parses a height and any other type parses a weight. Each parsed value is stored in
	 * PublicData as a wheel index offset from the wheel's minimum, clamped at 0. Text with a "."
	 * must have a digit after it, or parsing throws NumberFormatException.
	 */
	public int initWheelView(int type,String textViewStr){
		int currentItem = 0;
		if(type == 1){
			if(textViewStr.indexOf(".") != -1 || textViewStr.indexOf("\"") != -1){
				// For metric input such as "175.5 cm", the unit token is dropped, decStr becomes
				// "5", and the stored index is 175 - 90 = 85.
				if(textViewStr.substring(textViewStr.lastIndexOf(" ")+1).indexOf("cm") != -1){
					textViewStr = textViewStr.substring(0,textViewStr.lastIndexOf(" "));
					String decStr = textViewStr.substring(textViewStr.indexOf(".")+1,textViewStr.indexOf(".")+2);
					textViewStr = textViewStr.substring(0,textViewStr.indexOf("."));
					PublicData.heightVal_unit = 1;
					PublicData.heightVal_dec = 0;
					PublicData.heightVal_int = (Integer.parseInt(textViewStr)-90) >=0?(Integer.parseInt(textViewStr)-90):0;
					PublicData.heightVal_dec = Integer.parseInt(decStr);
				}else{
					// For input such as "5'7\" ft", the inches between ' and " become the decimal
					// part (7), and only the first character is read as feet, giving 5 - 3 = 2.
					textViewStr = textViewStr.substring(0,textViewStr.indexOf(" "));
					String decStr = textViewStr.substring(textViewStr.indexOf("'")+1,textViewStr.indexOf("\""));
					textViewStr = textViewStr.substring(0,1);
					PublicData.heightVal_unit = 0;
					PublicData.heightVal_dec = 1;
					PublicData.heightVal_int = (Integer.parseInt(textViewStr)-3) >=0?(Integer.parseInt(textViewStr)-3):0;
					PublicData.heightVal_dec = Integer.parseInt(decStr);
				}
			}else{
				// Text without a "." or a quote falls back to metric index 80.
				PublicData.heightVal_unit = 1;
				PublicData.heightVal_int = 80;
				PublicData.heightVal_dec = 0;
			}
			currentItem = PublicData.heightVal_int;
		}else{
			if(textViewStr.indexOf(".") != -1){
				String unitStr = textViewStr.substring(textViewStr.lastIndexOf(" ")+1);
				if(unitStr.indexOf("kg") != -1){
					// For input such as "65.3 kg", the stored index is 65 - 30 = 35 and the
					// decimal part is 3. Other units use an offset of 70 instead.
					textViewStr = textViewStr.substring(0, textViewStr.lastIndexOf(" "));
					String decStr = textViewStr.substring(textViewStr.indexOf(".")+1,textViewStr.indexOf(".")+2);
					textViewStr = textViewStr.substring(0,textViewStr.indexOf("."));
					PublicData.weightVal_unit = 1;
					PublicData.weightVal_int = (Integer.parseInt(textViewStr)-30) >=0?(Integer.parseInt(textViewStr)-30):0;
					PublicData.weightVal_dec = Integer.parseInt(decStr);
				}else{
					textViewStr = textViewStr.substring(0, textViewStr.indexOf(" "));
					String decStr = textViewStr.substring(textViewStr.indexOf(".")+1,textViewStr.indexOf(".")+2);
					textViewStr = textViewStr.substring(0,textViewStr.indexOf("."));
					PublicData.weightVal_unit = 0;
					PublicData.weightVal_int = (Integer.parseInt(textViewStr)-70) >=0?(Integer.parseInt(textViewStr)-70):0;
					PublicData.weightVal_dec = Integer.parseInt(decStr);
				}
			}else{
				// Weight text without a "." falls back to metric index 36.
				PublicData.weightVal_unit = 1;
				PublicData.weightVal_int = 36;
				PublicData.weightVal_dec = 0;
			}
			currentItem = PublicData.weightVal_int;
		}
		return currentItem;
	}
	// whether the device is pad or phone 
	public boolean isPad(){
		WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		display.getMetrics(dm);
		// Computes the diagonal in inches from pixels per inch; for example, 1080/400 = 2.7 and
		// 1920/400 = 4.8 give about 5.5, which counts as a phone.
		double x = Math.pow(dm.widthPixels/dm.xdpi, 2);
		double y = Math.pow(dm.heightPixels/dm.ydpi, 2);
		double num = Math.sqrt(x+y);
		return num >= 6;
	}
}
