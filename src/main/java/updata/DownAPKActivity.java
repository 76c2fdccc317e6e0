/*
 * Downloads the update package named by the "apk_url" extra while moving a progress bar. It then
 * either hands the finished file to DownAPKService.install or shows the download-failed toast, and
 * closes itself in both cases, so the screen lasts for one download.
 */
package updata;

import android.app.Activity;
import android.os.Bundle;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;

import org.apache.http.Header;

import java.io.File;

import project.foxconndriver.com.cn.R;
import util.ToastUtils;
import view.DownLoadProgressBar;

/**
 * 下载新版本安装包（extra "apk_url"）并显示进度，下载完成后打开安装界面
 */
public class DownAPKActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_download);
        final DownLoadProgressBar progressBar = (DownLoadProgressBar) findViewById(R.id.download_progress);
        // The response is written straight into DownAPKService.apkFile, the same path the
        // background service uses, so whichever download finishes last leaves its package there.
        new AsyncHttpClient().get(getIntent().getStringExtra("apk_url"),
                new FileAsyncHttpResponseHandler(DownAPKService.apkFile(this)) {
                    @Override
                    public void onProgress(long bytesWritten, long totalSize) {
                        // The maximum is set before the current value on every callback, so the
                        // bar always measures bytes against the size this response reports.
                        progressBar.setMaxValue(totalSize);
                        progressBar.setCurrentValue(bytesWritten);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, File file) {
                        DownAPKService.install(DownAPKActivity.this, file);
                        finish();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                        ToastUtils.ShowToast(DownAPKActivity.this, getString(R.string.download_failed));
                        finish();
                    }
                });
    }
}
