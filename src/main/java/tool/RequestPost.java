package tool;

import android.content.Context;

import com.loopj.android.http.RequestParams;

/**
 * Requests sent straight to the service API (UserInfo's addresses).
 */
public class RequestPost {
    public static final int LANGUAGE = 0x21;                // 设置语言

    /**
     * @param language simplified_chinese, traditional_chinese or english
     */
    public static void setLanguage(Context context, String language, AsyncUtils.AsyncCallback callback) {
        RequestParams params = new RequestParams();
        params.put("driver_id", PrefUtils.getUserId(context));
        params.put("language", language);
        AsyncUtils.post(context, UserInfo.LANGUAGE, params, LANGUAGE, callback);
    }
}
