/*
 * Queues form, JSON and GET requests on one shared loopj client. Every entry point first stamps
 * the token and language headers on that client, then wraps the caller's AsyncCallback in a
 * Handler. The Handler shows and hides the calling screen's loading dialog and turns the reply
 * body into a JSONObject or a fail. savePost adds a fail hook that merges unsent run-status
 * entries into a per-driver file before the caller hears of the failure.
 */
package tool;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpRequest;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.TreeMap;

import org.apache.http.Header;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.ExecutionContext;
import org.apache.http.protocol.HttpContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import project.foxconndriver.com.cn.BaseActivity;

import util.FileHelper;

/**
 * Sends the app's HTTP requests through one shared client and hands each reply to the caller's
 * AsyncCallback with the request code. A reply that is not a JSON object reaches fail().
 */
public class AsyncUtils {
    /**
     * Each request gets an HttpContext of its own: loopj hands the client's one context to every
     * request, and HttpClient keeps the request's connection there, which a concurrent request overwrites.
     * The request is put in it at once, as loopj's retry handler resends only a request that it finds there.
     */
    private static final AsyncHttpClient client = new AsyncHttpClient() {
        @Override
        protected AsyncHttpRequest newAsyncHttpRequest(DefaultHttpClient httpClient, HttpContext httpContext,
                HttpUriRequest request, String contentType, ResponseHandlerInterface handler, Context context) {
            HttpContext own = new BasicHttpContext();
            own.setAttribute(ExecutionContext.HTTP_REQUEST, request);
            // The httpContext passed in is set aside; the rest goes to loopj's own factory
            // unchanged.
            return super.newAsyncHttpRequest(httpClient, own, request, contentType, handler, context);
        }
    };

    /**
     * Both methods carry the requestCode given at the call, so one callback can serve several
     * requests.
     */
    public interface AsyncCallback {
        void success(int requestCode, JSONObject object);

        /**
         * throwable is the parse exception and errorResponse is null when a reply with a success
         * status was not a JSON object.
         */
        void fail(int requestCode, int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse);
    }

    /**
     * Form post; while it runs, flag true shows the loading dialog of the calling screen.
     */
    public static void newPost(Context context, String url, RequestParams params, int requestCode, boolean flag, AsyncCallback callback) {
        // Headers live on the shared client, so they are stamped again before each request to
        // carry the current token and language.
        setHeader(context, client);
        client.post(context, url, params, new Handler(context, requestCode, flag, callback));
    }

    public static void newGet(Context context, String url, int requestCode, boolean flag, AsyncCallback callback) {
        setHeader(context, client);
        client.get(context, url, new Handler(context, requestCode, flag, callback));
    }

    public static void post(Context context, String url, RequestParams params, int requestCode, AsyncCallback callback) {
        newPost(context, url, params, requestCode, false, callback);
    }

    /**
     * Posts a JSON string as the body (application/json).
     */
    public static void post(Context context, String url, String json, int requestCode, boolean flag, AsyncCallback callback) {
        setHeader(context, client);
        client.post(context, url, jsonEntity(json), "application/json", new Handler(context, requestCode, flag, callback));
    }

    public static void get(Context context, String url, int requestCode, AsyncCallback callback) {
        newGet(context, url, requestCode, false, callback);
    }

    /**
     * Posts a run-status JSON body ({"status":[...]}). When the request fails, its entries are
     * kept in "&lt;driver id&gt;.txt", merged with those already kept there, so that the next
     * start, sign-in or sign-out sends them again.
     */
    public static void savePost(final Context context, String url, final String json, int requestCode, final AsyncCallback callback) {
        setHeader(context, client);
        client.post(context, url, jsonEntity(json), "application/json", new Handler(context, requestCode, false, new AsyncCallback() {
            @Override
            public void success(int requestCode, JSONObject object) {
                callback.success(requestCode, object);
            }

            @Override
            public void fail(int requestCode, int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // The entries are kept before the caller is told, so its fail sees the file
                // written; a 2xx reply that is not a JSON object also lands here, as Handler
                // routes it to fail.
                keepRunStatus(context, json);
                callback.fail(requestCode, statusCode, headers, throwable, errorResponse);
            }
        }));
    }

    /**
     * Headers sent with every request: the push token and the language of the app.
     */
    public static void setHeader(Context context, AsyncHttpClient client) {
        // With no stored token this sends "", as PrefUtils returns "" for a missing key.
        client.addHeader("token", PrefUtils.getString(context, UserInfo.TOKEN));
        client.addHeader("language", PreferenceUtil.isZh(context));
    }

    private static ByteArrayEntity jsonEntity(String json) {
        try {
            return new ByteArrayEntity(json.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this only turns the checked
            // exception into an unchecked one.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Appends the entries not yet kept, in order: kept [A,B] and sent [B,C] give [A,B,C]. A parse
     * error in the body or the file is printed and leaves the file as it was.
     */
    private static void keepRunStatus(Context context, String json) {
        try {
            JSONArray entries = new JSONObject(json).getJSONArray("status");
            if (entries.length() == 0) {
                return;
            }
            // All entries go to one file, named by the first entry's driverid, or by the signed-in
            // user id when that entry has none.
            String driverId = entries.getJSONObject(0).optString("driverid", PrefUtils.getUserId(context));
            String fileName = driverId + ".txt";
            JSONArray kept = new JSONArray();
            String old = FileHelper.loadDataFromFile(context, fileName);
            if (!old.isEmpty()) {
                kept = new JSONObject(old).getJSONArray("status");
            }
            // An appended entry joins kept before the next is checked, so repeats within the same
            // body are stored once.
            for (int i = 0; i < entries.length(); i++) {
                JSONObject entry = entries.getJSONObject(i);
                boolean known = false;
                for (int j = 0; j < kept.length() && !known; j++) {
                    known = sameEntry(kept.getJSONObject(j), entry);
                }
                if (!known) {
                    kept.put(entry);
                }
            }
            FileHelper.saveDataToFile(context, new JSONObject().put("status", kept).toString(), fileName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Entries match when they have the same keys and the same values as text, in any key order;
     * {"a":1} and {"a":"1"} match, as optString gives "1" for both.
     */
    private static boolean sameEntry(JSONObject a, JSONObject b) {
        return fields(a).equals(fields(b));
    }

    /**
     * A TreeMap makes equals ignore the order in which keys() yields the keys.
     */
    private static TreeMap<String, String> fields(JSONObject o) {
        TreeMap<String, String> map = new TreeMap<>();
        Iterator<String> keys = o.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, o.optString(key));
        }
        return map;
    }

    private static class Handler extends AsyncHttpResponseHandler {
        private final Context context;
        private final int requestCode;
        private final boolean flag;
        private final AsyncCallback callback;

        Handler(Context context, int requestCode, boolean flag, AsyncCallback callback) {
            this.context = context;
            this.requestCode = requestCode;
            this.flag = flag;
            this.callback = callback;
        }

        @Override
        public void onStart() {
            // Only a BaseActivity has the dialog; with any other context, flag does nothing.
            if (flag && context instanceof BaseActivity) {
                ((BaseActivity) context).showLoading();
            }
        }

        @Override
        public void onFinish() {
            // loopj calls onFinish after success and failure alike, so the dialog from onStart is
            // hidden either way.
            if (flag && context instanceof BaseActivity) {
                ((BaseActivity) context).hideLoading();
            }
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] body) {
            JSONObject object;
            try {
                // A null body becomes "", which JSONObject rejects, so an empty success reply goes
                // to fail, as a JSON array does.
                object = new JSONObject(body == null ? "" : new String(body, "UTF-8"));
            } catch (JSONException | UnsupportedEncodingException e) {
                callback.fail(requestCode, statusCode, headers, e, null);
                return;
            }
            // Called outside the try, so a JSONException thrown inside the caller's success is not
            // mistaken for a parse error.
            callback.success(requestCode, object);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable throwable) {
            JSONObject errorResponse = null;
            try {
                if (body != null) {
                    errorResponse = new JSONObject(new String(body, "UTF-8"));
                }
            } catch (JSONException | UnsupportedEncodingException e) {
                // An error body that is not a JSON object is dropped, but the original throwable
                // still reaches fail.
                errorResponse = null;
            }
            callback.fail(requestCode, statusCode, headers, throwable, errorResponse);
        }
    }
}
