/*
 * Gathers locale, date and time formats, the time-zone offset and display geometry from Android
 * and passes them into native code through native Init and UpdateLocalInfoVal. Init(Activity)
 * sends the system date pattern, registers the time-zone receiver, runs the startup-parameter
 * loader, then gives native Init the paths, URL, densities and screen sides. LowLevelInit sends
 * locale strings keyed by integer type codes, and UpdateArray spreads list values over consecutive
 * codes. UnInit unregisters the receiver that Init registered, so it must come after Init.
 */
package com.jaltatra.mobile.amp.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;

import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Locale;

@SuppressWarnings({"deprecation","unused"})
public final class SysMiscUtils {
	private static native void Init(String caFilePath, String appDataDir, String appUrl, float density, float scaledDensity, int screenShortSide, int screenLongSide, int taskbarHeight);
	private static native void UpdateLocalInfoVal(int type, String val);

	public static native void SetStartAppUrl(String appUrl);
	
	// Type codes understood by UpdateLocalInfoVal; list-valued entries such as month or day names
	// use consecutive codes starting at the ...1 constant.
	private static final int LOCALE_SSHORTDATE = 0x1f;	/* short date format string */
	private static final int LOCALE_SDAYNAME1 = 0x2A;
	private static final int LOCALE_SABBREVDAYNAME1 = 0x31;
	private static final int LOCALE_SMONTHNAME1 = 0x38;
	private static final int LOCALE_SABBREVMONTHNAME1 = 0x44;
	private static final int LOCALE_IMEASURE = 13;
	private static final int LOCALE_S1159 = 0x28;
	private static final int LOCALE_SLONGDATE = 0x20;		/* long date format string */
	private static final int LOCALE_STIMEFORMAT = 0x1003; 	/* time format string */	
	private static final int LOCALE_SCURRENCY = 20;      /* local monetary symbol */
	private static final int LOCALE_SDECIMAL = 14;      /* decimal separator */
	private static final int LOCALE_STHOUSAND = 15;      /* thousand separator */


	// Returns the diagonal of the screen in inches
	public static double Init(Activity act)
	{
		// When the system date-format setting is unset or empty, the locale's medium date format
		// is used instead; in both cases only its pattern string is sent, under code
		// LOCALE_SSHORTDATE + 2.
		String sVal = Settings.System.getString(act.getContentResolver(), Settings.System.DATE_FORMAT);
		DateFormat formatter;
		if(TextUtils.isEmpty(sVal))
		{
			formatter = android.text.format.DateFormat.getMediumDateFormat(act.getApplicationContext());

		}
		else
		{
			formatter = new SimpleDateFormat(sVal);			
		}
		String sLongFmt = ((SimpleDateFormat)formatter).toPattern();
		UpdateLocalInfoVal(LOCALE_SSHORTDATE + 2, sLongFmt);
		
		TimeZoneChangedReceiver.RegisterTo(act);
	
        // Init amp startup parameters
		AwsInit ai = new AwsInit(act);
		// Runs before the native Init call below, which reads AwsInit's CA file, data directory
		// and URL fields.
		ai.Execuate(); // initialization: get amp startup parameters
		
		int CaptionBarHeight;
		DisplayMetrics dm = new DisplayMetrics(); 
		Display defaultDisplay = act.getWindowManager().getDefaultDisplay();
		defaultDisplay.getMetrics(dm);
			
		Point p = new Point();
		defaultDisplay.getRealSize(p);		

		// Difference between the real display size and the usable size on each axis; the larger
		// one is taken, so the bar is found in either orientation, e.g. real 1080x2340 with usable
		// 1080x2214 gives 126 on y, and the same screen rotated gives 126 on x.
		int desktopSizexCaptionBarHeight = p.x - dm.widthPixels;
		int desktopSizeyCaptionBarHeight = p.y - dm.heightPixels;
			
		if(desktopSizexCaptionBarHeight > desktopSizeyCaptionBarHeight)
		{
			CaptionBarHeight = desktopSizexCaptionBarHeight;         // when rotating desktop, the width/height will exchange
		}
		else
		{
			CaptionBarHeight = desktopSizeyCaptionBarHeight;
		}

		int screenShortSide, screenLongSide;
		// Sides are sent without orientation: 2340x1080 and 1080x2340 both give short 1080 and
		// long 2340.
		screenShortSide = p.x < p.y ? p.x : p.y;
		screenLongSide = p.x > p.y ? p.x : p.y;
				
		SysMiscUtils.Init(AwsInit.mCaFile.getPath(), ai.mAppDataDir.getPath(), AwsInit.mNativeAppUrl, 
				dm.density, dm.scaledDensity, screenShortSide,screenLongSide,CaptionBarHeight);					

		// Inches per axis are pixels over dots per inch, then Pythagoras, e.g. 1080x2340 at 400
		// dpi gives 2.7 and 5.85, a diagonal of about 6.44.
		double dx = p.x / dm.xdpi;
		double dy = p.y / dm.ydpi;
		return Math.sqrt(dx * dx + dy * dy);
	}
	
	public static void LowLevelInit()
	{
        // Inform native code of the locale configuration
        Locale defloc = Locale.getDefault();


        String sLang = defloc.getLanguage();
        // Chinese is split by script: only exactly zh_TW becomes zh-Hant, and every other zh
        // locale becomes zh-Hans; other languages send the bare language code.
        if(sLang.compareTo("zh") == 0)
        {
			if (defloc.toString().compareTo("zh_TW") == 0) {
				sLang = "zh-Hant";
			} else {
				sLang = "zh-Hans";
			}
        }
        UpdateLocalInfoVal(-1, sLang); // LANGUAGE
        
        
        String[] sArrays;
        DateFormatSymbols dfs = new DateFormatSymbols(defloc); 
        
        sArrays = dfs.getMonths();
        UpdateArray(sArrays, LOCALE_SMONTHNAME1);
        
        sArrays = dfs.getShortMonths();
        UpdateArray(sArrays, LOCALE_SABBREVMONTHNAME1);
        
        // getWeekdays is indexed from Sunday at 1 with index 0 empty, so indices 2..7 send
        // Monday..Saturday to codes +0..+5, and Sunday is sent separately to +6.
        sArrays = dfs.getWeekdays(); 
        UpdateArray(sArrays, LOCALE_SDAYNAME1, 2, sArrays.length); // skip first empty item and Sunday
        
        // Sunday goes to the last day slot
        UpdateLocalInfoVal(LOCALE_SDAYNAME1 + 6, sArrays[1]); 
        
        sArrays = dfs.getShortWeekdays();
        UpdateArray(sArrays, LOCALE_SABBREVDAYNAME1, 2, sArrays.length); 
        UpdateLocalInfoVal(LOCALE_SABBREVDAYNAME1 + 6, sArrays[1]); 
        
        sArrays = dfs.getAmPmStrings();
        UpdateArray(sArrays, LOCALE_S1159);
        
        SimpleDateFormat df;
        
        df = (SimpleDateFormat)DateFormat.getDateInstance(DateFormat.SHORT, defloc);
        String sVal = df.toPattern(); 
        UpdateLocalInfoVal(LOCALE_SSHORTDATE, sVal);
        
        df = (SimpleDateFormat)DateFormat.getDateInstance(DateFormat.LONG, defloc);
        sVal = df.toPattern(); 
        UpdateLocalInfoVal(LOCALE_SLONGDATE, sVal);
        
        df = (SimpleDateFormat)DateFormat.getTimeInstance(DateFormat.SHORT , defloc);
        sVal = df.toPattern(); 
        // Every 'a' in the pattern is rewritten, e.g. "h:mm a" becomes "h:mm tt".
        sVal = sVal.replace("a", "tt"); // AM/PM marker in native format
        UpdateLocalInfoVal(LOCALE_STIMEFORMAT, sVal);
        
        DecimalFormatSymbols decfs = new DecimalFormatSymbols(defloc);
        sVal = decfs.getCurrencySymbol();
        UpdateLocalInfoVal(LOCALE_SCURRENCY, sVal);
        
        UpdateLocalInfoVal(LOCALE_SDECIMAL, decfs.getDecimalSeparator());
       
        UpdateLocalInfoVal(LOCALE_STHOUSAND, decfs.getGroupingSeparator());
        
        // The flag is "1" only for country US and "0" for all others, including an empty country.
        sVal = defloc.getCountry().compareTo("US") == 0 ? "1" : "0";
        UpdateLocalInfoVal(LOCALE_IMEASURE, sVal);
	}

	private static void UpdateArray(String[] sArrays, int firstType)
	{
		UpdateArray(sArrays, firstType, 0, sArrays.length);
	}

	// Sends sArrays[start..end) to codes firstType, firstType+1, and so on; the code offset starts
	// at zero whatever start is.
	private static void UpdateArray(String[] sArrays, int firstType, int start, int end)
	{
		int idx = 0;
		for (int i = start; i < end; ++i) 
		{
			UpdateLocalInfoVal(firstType + (idx++), sArrays[i]); 		
		}
	}
	
	// Wraps a single separator character as a one-character string for the String overload.
	private static void UpdateLocalInfoVal(int type, char ch)
	{
		UpdateLocalInfoVal(type, new String(new char[]{ch}));
	}
	
	public static void UnInit(Context act) 
	{
		TimeZoneChangedReceiver.UnRegisterFrom(act);
	}

}
