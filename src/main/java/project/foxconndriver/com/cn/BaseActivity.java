package project.foxconndriver.com.cn;

import activity.user.LoginAct;
import activity.usercenter.AccountAct;
import activity.usercenter.MessageAct;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import tool.MyAlertDialog;
import tool.PrefUtils;
import tool.PreferenceUtil;
import tool.UserInfo;

import util.GPSUtils;
import util.ToastUtils;

import view.LoadingDialogUtil;
import view.PageLoadingLayout;

/**
 * The base of every screen: the shared title bar (layout title_bar), toasts, the loading dialog
 * of requests sent with flag true, the page states of a PageLoadingLayout, the GPS prompt, the
 * language, the gallery picker and the image loader.
 */
public class BaseActivity extends FragmentActivity {
    public GPSUtils mGPSUtils;
    protected ImageLoader imageLoader;
    protected DisplayImageOptions options;
    protected ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

    private MyAlertDialog gpsDialog;
    private LoadingDialogUtil loadingDialog;
    private boolean titleMessage = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PreferenceUtil.init(this);
        // A language chosen in the settings outlives the process; apply it before any layout.
        if (PreferenceUtil.getString(UserInfo.EN_FR, "").equals("true")) {
            setLocale(PreferenceUtil.getString("language", "zh"));
        }
        mGPSUtils = new GPSUtils(this);
        imageLoader = ImageLoader.getInstance();
        if (!imageLoader.isInited()) {
            imageLoader.init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
        }
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.head_placeholder)
                .showImageForEmptyUri(R.drawable.head_placeholder)
                .showImageOnFail(R.drawable.head_placeholder)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mGPSUtils.regist(new GPSUtils.GPSChageListener() {
            @Override
            public void gpsSwitchState(boolean gpsisOpen) {
                if (gpsisOpen) {
                    dismissGPSDialog();
                }
            }
        });
        if (!mGPSUtils.isOPenGPS()) {
            showGPSDialog();
        }
        if (titleMessage) {
            showMessageDot();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mGPSUtils.unregist();
    }

    @Override
    protected void onDestroy() {
        hideLoading();
        dismissGPSDialog();
        super.onDestroy();
    }

    /////////////////////////////////////标题栏////////////////////////////////////////

    public void setTitle(String title) {
        ((TextView) findViewById(R.id.title)).setText(title);
    }

    /**
     * @param type    1: the back button, which closes the screen; 2 (work screen): the account
     *                button, which opens AccountAct
     * @param toLogin with type 1, back opens LoginAct first
     */
    public void setBackButton(int type, final boolean toLogin) {
        ImageButton back = (ImageButton) findViewById(R.id.back);
        back.setVisibility(View.VISIBLE);
        if (type == 1) {
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (toLogin) {
                        startNewAct(LoginAct.class);
                    }
                    finish();
                }
            });
        } else if (type == 2) {
            back.setImageResource(R.drawable.title_account);
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startNewAct(AccountAct.class);
                }
            });
        }
    }

    /** Shows the logo in place of the title text. */
    public void setTitleImg() {
        findViewById(R.id.title).setVisibility(View.GONE);
        findViewById(R.id.title_img).setVisibility(View.VISIBLE);
    }

    /** Shows the messages button, which opens MessageAct, with a dot while a notice is new. */
    public void setTitleMessage() {
        titleMessage = true;
        ImageButton message = (ImageButton) findViewById(R.id.title_message);
        message.setVisibility(View.VISIBLE);
        message.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startNewAct(MessageAct.class);
            }
        });
        showMessageDot();
    }

    private void showMessageDot() {
        boolean newMsg = PrefUtils.getString(this, UserInfo.NEW_MSG).equals("true");
        findViewById(R.id.dot).setVisibility(newMsg ? View.VISIBLE : View.GONE);
    }

    /** Shows the right button with this text; the screen sets its click listener. */
    public void setRightBt(String text) {
        Button right = (Button) findViewById(R.id.right_bt);
        right.setText(text);
        right.setVisibility(View.VISIBLE);
    }

    /////////////////////////////////////提示////////////////////////////////////////

    public String getResources(int id) {
        return getResources().getString(id);
    }

    public void ShowToast(String msg) {
        ToastUtils.ShowToast(this, msg);
    }

    public void ShowToast(String msg, int duration) {
        ToastUtils.ShowToast(this, msg, duration);
    }

    /** The toast for a failed request's HTTP status. */
    public void failToast(int statusCode) {
        if (statusCode == 400) {
            ShowToast(getResources(R.string.error400));
        } else if (statusCode == 401) {
            ShowToast(getResources(R.string.error401));
        } else if (statusCode == 403) {
            ShowToast(getResources(R.string.error403));
        } else if (statusCode == 404) {
            ShowToast(getResources(R.string.error404));
        } else if (statusCode == 408) {
            ShowToast(getResources(R.string.error408));
        } else if (statusCode == 500) {
            ShowToast(getResources(R.string.error500));
        } else if (statusCode == 501) {
            ShowToast(getResources(R.string.error501));
        } else if (statusCode == 503) {
            ShowToast(getResources(R.string.error503));
        } else if (statusCode == 504) {
            ShowToast(getResources(R.string.error504));
        } else {
            ShowToast(getResources(R.string.networkerror));
        }
    }

    /////////////////////////////////////页面////////////////////////////////////////

    public void startNewAct(Class<?> cls) {
        startActivity(new Intent(this, cls));
    }

    public void startNewAct(Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(this, cls);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /** A string extra of the intent that opened this screen, "" when absent. */
    public String getParamValue(String key) {
        Bundle extras = getIntent().getExtras();
        Object value = extras == null ? null : extras.get(key);
        return value == null ? "" : value.toString();
    }

    public void loadSuccessPage(PageLoadingLayout layout) {
        layout.setPageState(PageLoadingLayout.SUCCESS);
    }

    public void loadEmptyPage(PageLoadingLayout layout) {
        layout.setPageState(PageLoadingLayout.EMPTY);
        setReload(layout);
    }

    public void loadErrorPage(PageLoadingLayout layout) {
        layout.setPageState(PageLoadingLayout.ERROR);
        setReload(layout);
    }

    private void setReload(PageLoadingLayout layout) {
        layout.setOnLoadingBtnClickListener(new PageLoadingLayout.OnLoadingBtnClickListener() {
            @Override
            public void loadingBtnClick(View v) {
                startNetworkRequestAgain();
            }
        });
    }

    /**
     * Called by the reload button of the empty and error pages; screens that load a page
     * override it to send their request again.
     */
    public void startNetworkRequestAgain(Object... params) {
        // Screens without a request to repeat keep the page as it is.
    }

    /** Shows the loading dialog; AsyncUtils calls it when a request with flag true starts. */
    public void showLoading() {
        if (loadingDialog == null && !isFinishing()) {
            loadingDialog = new LoadingDialogUtil(this);
            loadingDialog.showLoadingDialog();
        }
    }

    public void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.hideLoadingDialog();
            loadingDialog = null;
        }
    }

    /////////////////////////////////////设备////////////////////////////////////////

    /** The app's versionName, "" when unknown. */
    public String getVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    public String getSN() {
        return Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public boolean isAppOnForeground() {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (process.processName.equals(getPackageName())
                    && process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    public boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** Asks for GPS to be turned on, with a button to the location settings. */
    public void showGPSDialog() {
        if (gpsDialog == null) {
            gpsDialog = new MyAlertDialog(this);
            gpsDialog.setMessage(getResources(R.string.gps_dialog_message));
            gpsDialog.setNeutralButton(getResources(R.string.gps_dialog_setting), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    gpsDialog.dismiss();
                    mGPSUtils.openGPS();
                }
            });
        }
        gpsDialog.show();
    }

    public void dismissGPSDialog() {
        if (gpsDialog != null) {
            gpsDialog.dismiss();
        }
    }

    /** Opens this app's page in the system settings (to grant a denied permission). */
    public void getAppDetailSettingIntent() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", getPackageName(), null));
        startActivity(intent);
    }

    /**
     * Shows the app in the language (zh, TW or en) and keeps it as "language".
     */
    public void switchLanguage(String language) {
        setLocale(language);
        PreferenceUtil.commitString("language", language);
    }

    private void setLocale(String language) {
        Locale locale;
        if (language.equals("en")) {
            locale = Locale.ENGLISH;
        } else if (language.equals("TW")) {
            locale = Locale.TRADITIONAL_CHINESE;
        } else {
            locale = Locale.SIMPLIFIED_CHINESE;
        }
        Resources resources = getResources();
        Configuration config = resources.getConfiguration();
        config.setLocale(locale);
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    /////////////////////////////////////相册////////////////////////////////////////

    /**
     * Opens the system gallery under UserInfo.REQUEST_IMAGE. The screen's onActivityResult, after
     * calling super, finds the picked image's file path as the only entry of the string list
     * extra "select_result" (an empty list when nothing usable was picked).
     */
    public void toSelectImage() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, UserInfo.REQUEST_IMAGE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == UserInfo.REQUEST_IMAGE && data != null) {
            ArrayList<String> paths = new ArrayList<>();
            if (resultCode == RESULT_OK && data.getData() != null) {
                String path = imagePath(data.getData());
                if (path != null) {
                    paths.add(path);
                }
            }
            data.putStringArrayListExtra("select_result", paths);
        }
    }

    /** The file path of a picked image; a content uri is copied to a file in the cache dir. */
    private String imagePath(Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        File file = new File(getCacheDir(), "select_image.jpg");
        InputStream in = null;
        OutputStream out = null;
        try {
            in = getContentResolver().openInputStream(uri);
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) > 0) {
                out.write(buffer, 0, count);
            }
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fades an image in the first time its uri is shown.
     */
    private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {
        static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (loadedImage != null && !displayedImages.contains(imageUri)) {
                FadeInBitmapDisplayer.animate((ImageView) view, 500);
                displayedImages.add(imageUri);
            }
        }
    }
}
