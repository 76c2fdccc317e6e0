/*
 * Shows the server's "about" text. initView sets the title and requests the content. When the
 * reply's code is true, success switches the loading layout to the content and renders the
 * returned HTML. A false code shows the empty page, and a network failure shows the error page
 * with a status toast.
 */
package activity.usercenter;

import android.os.Bundle;
import android.text.Html;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import project.foxconndriver.com.cn.BaseActivity;
import project.foxconndriver.com.cn.R;

import request.RequestAll;

import tool.AsyncUtils;
import tool.ViewTools;

import view.PageLoadingLayout;

/**
 * 关于我们
 */
public class AboutAct extends BaseActivity implements AsyncUtils.AsyncCallback {
    private PageLoadingLayout mLoadingLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_about);
        initView();
    }


    private void initView() {
        setBackButton(1, false);
        setTitle(getResources(R.string.about));
        mLoadingLayout = (PageLoadingLayout) findViewById(R.id.about_loadinglayout);
        // 请求关于我们网络
        RequestAll.getAbout(this, true, AboutAct.this);
    }

    @Override
    public void success(int requestCode, JSONObject res) {
        try {
            if (res.getBoolean("code")) {
                loadSuccessPage(mLoadingLayout);
                // The "data" string is HTML markup, which is converted to styled text before being
                // placed in the view.
                ViewTools.setStringToTextView(this, R.id.law, Html.fromHtml(res.getString("data")));
                hideLoading();
            } else {
                loadEmptyPage(mLoadingLayout);
            }
        } catch (JSONException e) {
            // A reply without "code" or "data" lands here and leaves the loading layout as it was.
            e.printStackTrace();
        }
    }

    @Override
    public void fail(int requestCode, int statusCode, Header[] headers,
                     Throwable throwable, JSONObject errorResponse) {
        loadErrorPage(mLoadingLayout);
        failToast(statusCode);
    }

    public void simpleJsClick(String scheme) {
        String text = "<html>" + "<body" + " style=" + "font-size:12px"
                + ">" + scheme + "</body>" + "</html>";
    }
}
