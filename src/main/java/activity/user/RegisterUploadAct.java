/*
 * Second registration step: the driver uploads five document photos, each sent on its own as soon
 * as it is taken or picked, then confirms registration. Tapping a document image records its
 * img_type and file name, checks storage write permission and opens the camera/gallery panel. The
 * camera writes to FILE_PATH, while the gallery returns a list of paths. onActivityResult decodes
 * and rotates the image into head and uploads it. success files the returned URL under the current
 * img_type and shows head in that view. doPost requires all five URLs before the finish request,
 * whose success dialog leads to LoginAct.
 */
package activity.user;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import project.foxconndriver.com.cn.BaseActivity;
import project.foxconndriver.com.cn.R;

import request.RequestAll;

import tool.AsyncUtils;
import tool.BitmapUtils;
import tool.FileUtils;
import tool.MyAlertDialog;
import tool.PermissionUtils;
import tool.UserInfo;
import tool.ViewTools;

public class RegisterUploadAct extends BaseActivity implements View.OnClickListener, AsyncUtils.AsyncCallback {
    /**
     * Ties requestPermissions calls to the matching case in onRequestPermissionsResult.
     */
    private static final int PHOTO_PERMISSION_REQUEST_CODE = 10000;
    /**
     * Set when the permission is refused and read in onResumeFragments.
     */
    private boolean mPermissionDenied = false;
    private int Width;//获取手机屏幕宽高
    private int Height;
    /**
     * Built anew for each successful finish reply. Its OK listener dismisses this same field.
     */
    private MyAlertDialog alertDialog;
    /**
     * Shared by the rationale dialog and the denied dialog. Each use resets the message and button
     * before showing.
     */
    private MyAlertDialog permissionDialog;
    private ArrayList<String> mSelectPath;
    /**
     * Each URL stays empty until its upload succeeds, and doPost treats empty as not yet uploaded.
     */
    private String id_card_url = "";
    private String driver_license_url = "";
    private String vehicle_license_url = "";
    private String insurance_policy_url = "";
    private String qualification_url = "";
    /**
     * Last decoded photo, kept so success can show it in the matching image view once the upload
     * answers.
     */
    private Bitmap head;
    private String fileName = ""; //文件名
    /**
     * fileName and img_type are set by the tapped document image and read later by
     * onActivityResult and success. They therefore describe whichever document was tapped last.
     */
    private int img_type = 0;
    private String car_id = "";
    private String driver_id = "";
    private String FILE_PATH = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_register_courier_upload);
        // car_id and driver_id come from the extras set by RegisterOneAct after a successful
        // register.
        car_id = getParamValue("car_id");
        driver_id = getParamValue("driver_id");
        // One shared temporary camera file on external storage, reused by every capture.
        FILE_PATH = Environment.getExternalStorageDirectory() + "/temp.jpg";
        initView();
    }

    private void initView() {
        permissionDialog = new MyAlertDialog(this);
        setBackButton(1, true);
        setTitle(getResources(R.string.upload_picture));
        ViewTools.setButtonListener(this, R.id.done, this);

        ViewTools.setImageViewListener(this, R.id.id_card, this);
        ViewTools.setImageViewListener(this, R.id.driver_license, this);
        ViewTools.setImageViewListener(this, R.id.vehicle_license, this);
        ViewTools.setImageViewListener(this, R.id.insurance_policy, this);
        ViewTools.setImageViewListener(this, R.id.qualification, this);

        ViewTools.setButtonListener(this, R.id.image_close, this);
        ViewTools.setButtonListener(this, R.id.btn_take_photo, this);
        ViewTools.setButtonListener(this, R.id.btn_pick_photo, this);
        ViewTools.setButtonListener(this, R.id.btn_cancel, this);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        Width = metrics.widthPixels;
        Height = metrics.heightPixels;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //身份证
            case R.id.id_card:
                // img_type codes sent to uploadImg are 3 id card, 4 driver license, 5 vehicle
                // license, 7 insurance policy and 6 qualification. success maps the same numbers
                // back to the URL fields, so both places must change together.
                img_type = 3;
                fileName = "id_card";
                enablePhotoPermissions();
                break;
            //驾驶员执照
            case R.id.driver_license:
                img_type = 4;
                fileName = "driver_license";
                enablePhotoPermissions();
                break;
            //车辆行驶证
            case R.id.vehicle_license:
                img_type = 5;
                fileName = "vehicle_license";
                enablePhotoPermissions();
                break;
            //保险单
            case R.id.insurance_policy:
                img_type = 7;
                fileName = "insurance_policy";
                enablePhotoPermissions();
                break;
            //送货员资格证
            case R.id.qualification:
                img_type = 6;
                fileName = "qualification";
                enablePhotoPermissions();
                break;
            //下一步
            case R.id.done:
                doPost();
                break;
            case R.id.image_close:
                ViewTools.setGone(this, R.id.photo_layout);
                break;
            case R.id.btn_take_photo:
                Intent openCameraIntent = new Intent();
                openCameraIntent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
                openCameraIntent.addCategory(Intent.CATEGORY_DEFAULT);
                // Creates the file if absent and returns a URI the camera app can write to.
                Uri Uri_path = FilePathToUri(FILE_PATH);
                // 指定照片保存路径
                openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri_path);
                // REQUEST_CAMERA is handled in onActivityResult. The photo is written to FILE_PATH rather
                // than returned in the intent.
                startActivityForResult(openCameraIntent, UserInfo.REQUEST_CAMERA);
                // The panel is hidden as soon as the camera or gallery is launched, whatever the
                // outcome.
                ViewTools.setGone(this, R.id.photo_layout);
                break;
            case R.id.btn_pick_photo:
                // The gallery result arrives under REQUEST_IMAGE.
                toSelectImage();
                ViewTools.setGone(this, R.id.photo_layout);
                break;
            case R.id.btn_cancel:
                ViewTools.setGone(this, R.id.photo_layout);
                break;
        }
    }

    /**
     * 将文件path转化成uri
     *
     * @param path 存储路径
     */
    private Uri FilePathToUri(String path) {
        Uri Uri_path;
        File file = new File(path);
        // Creating the empty file first ensures the camera target exists. An IOException is only
        // printed, and the URI is still built.
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        //适配安卓7.0
        if (Build.VERSION.SDK_INT < 24) {
            // Below API 24 a plain file URI is used. From 24 on, FileProvider needs a provider
            // declared with authority packageName + ".fileProvider", or getUriForFile throws.
            Uri_path = Uri.fromFile(file);
        } else {
            Uri_path = FileProvider.getUriForFile(RegisterUploadAct.this,
                    getApplicationInfo().packageName + ".fileProvider", file);
        }
        return Uri_path;
    }

    /**
     * 检查图片是否已全部上传，并提交注册
     */
    private void doPost() {
        // Checks follow the on-screen order and stop at the first missing upload. Only driver_id
        // is sent, because each image was already sent with driver_id and car_id by uploadImg.
        if (id_card_url.equals("")) {
            ShowToast(getResources(R.string.id_card_error));
        } else if (driver_license_url.equals("")) {
            ShowToast(getResources(R.string.driver_license_error));
        } else if (vehicle_license_url.equals("")) {
            ShowToast(getResources(R.string.vehicle_license_error));
        } else if (insurance_policy_url.equals("")) {
            ShowToast(getResources(R.string.insurance_policy_error));
        } else if (qualification_url.equals("")) {
            ShowToast(getResources(R.string.qualification_error));
        } else {
            //注册司机完成提交
            RequestAll.finishAddVehicle(this, driver_id, true, this);
        }

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        File file;
        // The gallery branch acts whenever data is present, whatever the result code. The camera
        // branch needs RESULT_OK because its image is read from FILE_PATH, not from data.
        switch (requestCode) {
            // 相册选择
            case UserInfo.REQUEST_IMAGE:
                if (data != null) {
                    // Only the first selected path is used.
                    mSelectPath = data.getStringArrayListExtra("select_result");
                    if (!mSelectPath.isEmpty()) {
                        file = BitmapUtils.getBitmapFile(mSelectPath.get(0));
                        head = null;  // an image that fails to decode uploads nothing
                        try {
                            head = BitmapUtils.getBitmapFormUri(this, Uri.fromFile(file));
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        //判断照片Exif角度
                        int photoDegree = BitmapUtils.getBitmapDegree(file.getAbsolutePath());
                        head = BitmapUtils.rotateBitmapByDegree(head, photoDegree);
                        bitmapSaveUpload(head, fileName, img_type, car_id);
                    }
                }
                break;
            // 拍照
            case UserInfo.REQUEST_CAMERA:
                if (resultCode == RESULT_OK) {
                    try {
                        // Any exception while decoding, rotating or uploading is caught and
                        // printed, leaving that document's URL unchanged.
                        file = BitmapUtils.getBitmapFile(FILE_PATH);
                        head = BitmapUtils.getBitmapFormUri(RegisterUploadAct.this, Uri.fromFile(file));
                        int photoDegree = BitmapUtils.getBitmapDegree(file.getAbsolutePath());
                        //旋转角度
                        head = BitmapUtils.rotateBitmapByDegree(head, photoDegree);
                        bitmapSaveUpload(head, fileName, img_type, car_id);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }


    /**
     * 保存bitmap到文件并上传
     */
    private void bitmapSaveUpload(Bitmap mBitmap, String fileName, int img_type, String car_id) {
        File Syspath = null;
        // A null bitmap skips both saving and uploading. The parameters shadow the fields of the
        // same name and receive their current values.
        if (mBitmap != null) {
            Syspath = FileUtils.saveBitmap(mBitmap, fileName);
            RequestAll.uploadImg(this, driver_id, Syspath, img_type, car_id, 0, true, this);
        }
    }


    @Override
    public void success(int requestCode, JSONObject response) {
        switch (requestCode) {
            case RequestAll.UPLOADIMG:
                try {
                    // The URL is filed by the current img_type field, not by what was uploaded, so
                    // it lands in the slot of the document tapped most recently.
                    if (response.getBoolean("code")) {
                        JSONObject map = (JSONObject) response.get("data");
                        String url = map.getString("img_url");
                        if (img_type == 3) {
                            id_card_url = url;
                            // The preview is replaced only when a bitmap was decoded.
                            if (head != null)
                                ViewTools.setImageViewBitmap(this, R.id.id_card, head);
                        } else if (img_type == 4) {
                            driver_license_url = url;
                            if (head != null)
                                ViewTools.setImageViewBitmap(this, R.id.driver_license, head);
                        } else if (img_type == 5) {
                            vehicle_license_url = url;
                            if (head != null)
                                ViewTools.setImageViewBitmap(this, R.id.vehicle_license, head);
                        } else if (img_type == 7) {
                            insurance_policy_url = url;
                            if (head != null)
                                ViewTools.setImageViewBitmap(this, R.id.insurance_policy, head);
                        } else if (img_type == 6) {
                            qualification_url = url;
                            if (head != null)
                                ViewTools.setImageViewBitmap(this, R.id.qualification, head);
                        }
                    } else {
                        // On a refused upload the URL stays empty, so doPost keeps asking for that
                        // document.
                        ShowToast(response.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                break;
            case RequestAll.FINISH_ADD_VEHICLE:
                try {
                    // Registration is left only when the user taps OK, which opens LoginAct and
                    // closes this screen. A refusal just shows the server message.
                    if (response.getBoolean("code")) {
                        alertDialog = new MyAlertDialog(RegisterUploadAct.this);
                        alertDialog.setMessage(response.get("msg").toString());
                        alertDialog.setNeutralButton(getResources(R.string.okay), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                alertDialog.dismiss();
                                startNewAct(LoginAct.class);
                                finish();
                            }
                        });
                        alertDialog.show();
                    } else ShowToast(response.get("msg").toString());

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void fail(int requestCode, int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
        // Every failure, upload or finish, shows one generic toast and changes no state, so the
        // user can try again.
        ShowToast(getResources(R.string.networkerror));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back opens LoginAct rather than the first register screen, which already finished
        // itself.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            startNewAct(LoginAct.class);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        dismissGPSDialog();
    }

    /**
     * 获取写存储权限
     */
    private void enablePhotoPermissions() {
        // If storage write permission is granted, the photo panel opens. Otherwise the rationale
        // is shown first when the system asks for it, or the permission is requested directly.
        if (ContextCompat.
                checkSelfPermission(this,
                        android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            // This is true only after an earlier refusal. In that case the dialog explains first,
            // and its button makes the request.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showRationaleDialog();
            } else {
                // Request missing storage permission.
                ActivityCompat.requestPermissions(this,
                        new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, PHOTO_PERMISSION_REQUEST_CODE);
            }
        } else {
            // 显示拍照/相册选择面板
            ViewTools.setVisible(this, R.id.photo_layout);
        }
    }

    /**
     * Callback received when a permissions request has been completed.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        switch (requestCode) {
            case PHOTO_PERMISSION_REQUEST_CODE:
                // Calling enablePhotoPermissions again after a grant takes the granted branch and opens
                // the panel.
                if (PermissionUtils.isPermissionGranted(permissions, grantResults,
                        android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    // Permission granted, show the photo picker panel.
                    enablePhotoPermissions();
                } else {
                    // Display the missing permission error dialog when the fragments resume.
                    mPermissionDenied = true;
                }
                break;
        }
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        // The flag is cleared after showing, so the dialog appears once per refusal.
        if (mPermissionDenied) {
            // 将对话框按钮标签设置为“设置”
            showPermission();
            mPermissionDenied = false;
        }
    }

    /**
     * 权限被拒绝后，引导用户前往应用设置
     */
    private void showPermission() {
        // The button dismisses the dialog and calls getAppDetailSettingIntent. The photo panel
        // opens only when a document image is tapped again after permission is granted.
        permissionDialog.setMessage(getResources(R.string.read_and_write_permission_denied));
        permissionDialog.setNeutralButton(getResources(R.string.set), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                permissionDialog.dismiss();
                getAppDetailSettingIntent();
            }
        });
        permissionDialog.show();
    }

    /**
     * 对用户进行权限解释
     */
    private void showRationaleDialog() {
        // The button sends the same request code, so its answer goes through
        // onRequestPermissionsResult like a direct request.
        permissionDialog.setMessage(getResources(R.string.read_and_write));
        permissionDialog.setNeutralButton(getResources(R.string.determine), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                permissionDialog.dismiss();
                ActivityCompat.requestPermissions(RegisterUploadAct.this,
                        new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        PHOTO_PERMISSION_REQUEST_CODE);
            }
        });
        permissionDialog.show();
    }

}
