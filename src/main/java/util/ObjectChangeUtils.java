/*
 * Converts between dp and pixels, reads screen metrics from the context's DisplayMetrics, and maps
 * "HH:MM" clock strings to slot indexes and back. getTime2Index and getIndex2Time use ten-minute
 * slots, six per hour; getTime2IndexTwo and getIndex2TimeTwo use one-minute slots, sixty per hour.
 * The index-to-time methods pad hours and minutes to two digits, and the parsers return 0 after
 * printing any exception.
 */
package util;

import android.content.Context;
import android.util.DisplayMetrics;

public class ObjectChangeUtils {

    public static int doubleChageInt(double value) {
        // The cast truncates toward zero: 2.9 gives 2 and -2.9 gives -2.
        return (int) value;
    }

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds positive values to the nearest pixel: 11 dp at density 1.5 is 16.5,
        // plus 0.5 gives 17.
        return (int) (dpValue * scale + 0.5f);
    }

    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // The same rounding applies here: 25 px at density 2 is 12.5, plus 0.5 gives 13 dp.
        return (int) (pxValue / scale + 0.5f);
    }

    //获取当前屏幕的密度
    public static float getDensity(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        float density = dm.density;
        return density;
    }

    //获取当前屏幕的密度dpi
    public static int getDensityDPI(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int densityDPI = dm.densityDpi;
        return densityDPI;
    }

    //获取当前屏幕在x轴方向每英吋像素点的密度
    public static float getXdpi(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        float xdpi = dm.xdpi;
        return xdpi;
    }

    //获取当前屏幕在y轴方向每英吋像素点的密度
    public static float getYdpi(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        float ydpi = dm.ydpi;
        return ydpi;
    }

    //屏幕宽度
    public static int getScreenWidth(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int screenWidth = dm.widthPixels;
        return screenWidth;
    }

    //屏幕高度
    public static int getScreenHeight(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int screenHeight = dm.heightPixels;
        return screenHeight;
    }


    public final static String START = "start";
    public final static String END = "end";
    //10分钟
    public static int getTime2Index(String time, String type) {
        int idx = 0;
        try {
            String sH = time.split(":")[0];
            // Only one leading zero is removed, so "08" becomes "8".
            if (sH.startsWith("0")) {
                sH = sH.substring(1);
            }
            int iH = Integer.parseInt(sH);
            String sM = time.split(":")[1];
            int iM = 0;
            // Only the tens digit of the minutes is used. Any type other than START or END leaves
            // iM at 0, which is the hour's first slot.
            if (type.equals(START)) {
                iM = Integer.parseInt(sM.substring(0, 1));
            } else if (type.equals(END)) {
                // END gives the slot after the one holding the time, so the range ends after the
                // last minute it covers.
                iM = Integer.parseInt(sM.substring(0, 1)) + 1;
            }
            // For "08:47", START gives 8*6+4 = 52 and END gives 53.
            idx = iH * 6 + iM;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return idx;
    }

    public static String getIndex2Time(int index) {
        String time = "";
        int sH = index / 6;
        int sM = index % 6;
        if (sH < 10) {
            // Index 52 splits into hour 8 and slot 4, formatted as "08:40"; the slot digit
            // followed by "0" always gives two minute digits.
            time = "0" + sH + ":" + sM + "0";
        } else {
            time = sH + ":" + sM + "0";
        }
        return time;
    }

    //一分钟
    public static int getTime2IndexTwo(String time) {
        int idx = 0;
        try {
            String sH = time.split(":")[0];
            if (sH.startsWith("0")) {
                sH = sH.substring(1);
            }
            int iH = Integer.parseInt(sH);
            String sM = time.split(":")[1];
            int iM = 0;
            // "09:05" strips to "5" and gives 9*60+5 = 545; "09:30" is parsed whole as 30.
            if (sM.startsWith("0")) {
                iM = Integer.parseInt(sM.substring(1, 2));
            } else {
                iM = Integer.parseInt(sM);
            }
            idx = iH * 60 + iM;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return idx;
    }

    public static String getIndex2TimeTwo(int index) {
        String time = "";
        int sH = index / 60;
        int sM = index % 60;
        if (sH < 10) {
            // Index 545 gives hour 9 and minute 5, padded to "09:05".
            if (sM < 10) {
                time = "0" + sH + ":0" + sM + "";
            } else {
                time = "0" + sH + ":" + sM + "";
            }
        } else {
            if (sM < 10) {
                time = sH + ":" + "0" + sM + "";
            } else {
                time = sH + ":" + sM + "";
            }
        }
        return time;
    }

}
