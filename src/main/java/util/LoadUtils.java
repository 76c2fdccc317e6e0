/*
 * Finds views by id; the unchecked cast to T means a mismatched type fails at the caller with
 * ClassCastException.
 */
package util;

import android.view.View;

public class LoadUtils {

    //获取页面
    public static <T extends View> T getPageView(View pageView, int pageV) {
        return (T) pageView.findViewById(pageV);
    }

    //获取页面内的控件
    public static <T extends View> T getWidgetView(View pageView, int pageV, int widgetV) {
        // Lookup takes two steps: the page inside pageView, then the widget inside that page.
        View inflaterView = getPageView(pageView, pageV);
        return (T) inflaterView.findViewById(widgetV);
    }

    //获取页面内的控件
    public static <T extends View> T getWidgetView(View pageView, int widgetV) {
        return (T) pageView.findViewById(widgetV);
    }

}
