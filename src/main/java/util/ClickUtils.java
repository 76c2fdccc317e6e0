/*
 * Throttles clicks through one static timestamp that every caller of isNormClick shares.
 */
package util;

public class ClickUtils {

    private static long lastClickTime;

    private final static int MIN_CLICK_DELAY_TIME = 2000;

    public static boolean isNormClick() {
        boolean flag = false;
        long curClickTime = System.currentTimeMillis();
        if ((curClickTime - lastClickTime) >= MIN_CLICK_DELAY_TIME) {
            flag = true;
        }
        // This is stored even when the call is rejected, so taps 1500 ms apart all return false.
        lastClickTime = curClickTime;
        return flag;
    }
}
