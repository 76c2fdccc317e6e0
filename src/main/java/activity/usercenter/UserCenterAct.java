/*
 * Shows and edits the signed-in driver's profile. Each resume asks the server for the profile, and
 * the GET_MY_INFO reply is written into preferences. getSpData then fills the views from those
 * preferences, so the screen is always drawn from stored values. Tapping the photo row checks the
 * camera and storage permissions, then opens a sheet to take or pick a picture. Either image goes
 * to a crop activity, the crop output is decoded and uploaded, and the profile is fetched again. A
 * gender choice is sent at once, and the stored gender comes back if that fails.
 */
package activity.usercenter;

import android.Manifest;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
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
import tool.FileUtils;
import tool.MyAlertDialog;
import tool.PermissionUtils;
import tool.PrefUtils;
import tool.UserInfo;
import tool.ViewTools;

import view.PageLoadingLayout;
import view.RoundImageView;

/**
 * Handles its own clicks, and as AsyncCallback it receives every server reply it starts; replies
 * are told apart by the request code passed to success and fail.
 */
public class UserCenterAct extends BaseActivity implements View.OnClickListener, AsyncUtils.AsyncCallback {

	/**
	 * Request code for the camera and storage permission request.
	 *
	 * @see #onRequestPermissionsResult(int, String[], int[])
	 */
	private static final int PHOTO_PERMISSION_REQUEST_CODE = 10000;
	private PageLoadingLayout mLoadingLayout;
	private RoundImageView photo; //头像
	/**
	 * Set to "head" when the photo row is tapped and later passed to FileUtils.saveBitmap as the
	 * name of the file that gets uploaded.
	 */
	private String fileName = "";
	/**
	 * Read from preferences once in onCreate and sent with every profile, gender and upload
	 * request from this screen.
	 */
	private String driver_id = "";
	//性别
	private String gender = "";
	private Bitmap head;// 头像Bitmap
	/**
	 * Paths returned by the gallery picker under "select_result"; only the first entry is cropped.
	 */
	private ArrayList<String> mSelectPath;
	/**
	 * Passed unchanged as the image type argument of the avatar upload.
	 */
	private int img_type = 2;
	/**
	 * Zero only on the first onResume, which is the one resume that passes true as getMyInfo's
	 * fourth argument; later resumes pass false.
	 */
	private int resumeCount = 0;

	/**
	 * Flag indicating whether a requested permission has been denied after returning in {@link
	 * #onRequestPermissionsResult(int, String[], int[])}.
	 */
	private boolean mPermissionDenied = false;
	/**
	 * Camera output file, set in onCreate: the camera writes here, the crop reads from here, and
	 * the file is deleted when an upload reply arrives.
	 */
	private String FILE_PATH = "";
	/**
	 * Empty until startCropIntent runs; REQUEST_CROP decodes whatever the crop app wrote to this
	 * path.
	 */
	private String cropPath = "";// 裁剪输出的文件
	private String FILE_CROPPATH = "";

	/**
	 * One dialog shared by the rationale and denial prompts; each prompt resets the message and
	 * button before showing it.
	 */
	private MyAlertDialog permissionDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_usercenter);

		//uri truncated 处理
		StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
		StrictMode.setVmPolicy(builder.build());
		if (Build.VERSION.SDK_INT >= 18)
			builder.detectFileUriExposure();

		// Captured once here and not refreshed, while onResume checks the stored id again on every
		// resume.
		driver_id = PrefUtils.getUserId(this);
		initView();
		// FilePathToUri creates this file empty if needed before its URI is handed to the camera.
		FILE_PATH = Environment.getExternalStorageDirectory() + "/headMap.jpg";
		FILE_CROPPATH = Environment.getExternalStorageDirectory() + "/headMapCrop.jpg";
	}

	/**
	 * Finds the loading layout and avatar view, sets the title and back button, and sends every
	 * row, sheet button and gender option click to onClick.
	 */
	private void initView() {
		mLoadingLayout = (PageLoadingLayout) findViewById(R.id.user_center_loadinglayout);
		photo = (RoundImageView) findViewById(R.id.photo);
		setTitle(getResources(R.string.personal_information));
		setBackButton(1, false);
		permissionDialog = new MyAlertDialog(this);
		ViewTools.setRelativeLayoutListener(this, R.id.photo_rl, this);
		ViewTools.setRelativeLayoutListener(this, R.id.first_name_rl, this);
		ViewTools.setRelativeLayoutListener(this, R.id.car_number_rl, this);
		ViewTools.setRelativeLayoutListener(this, R.id.gender_rl, this);
		ViewTools.setRelativeLayoutListener(this, R.id.mobile_rl, this);
		ViewTools.setRelativeLayoutListener(this, R.id.change_password, this);
		ViewTools.setTextViewListener(this, R.id.pop_tv, this);
		ViewTools.setTextViewListener(this, R.id.mr, this);
		ViewTools.setTextViewListener(this, R.id.ms, this);
		ViewTools.setButtonListener(this, R.id.image_close, this);
		ViewTools.setButtonListener(this, R.id.btn_take_photo, this);
		ViewTools.setButtonListener(this, R.id.btn_pick_photo, this);
		ViewTools.setButtonListener(this, R.id.btn_cancel, this);
	}

	@Override
	public void onClick(View v) {
		// Each photo sheet button hides photo_layout after it acts, so the sheet is already closed
		// when the camera, picker or cancel returns.
		switch (v.getId()) {
			case R.id.image_close:
				ViewTools.setGone(this, R.id.photo_layout);
				break;
			//打开照相获取图片
			case R.id.btn_take_photo:
				// EXTRA_OUTPUT makes the camera write the full image to FILE_PATH, so the
				// REQUEST_CAMERA result only checks resultCode and then crops that file.
				Intent intent = new Intent();
				intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				Uri uri = FilePathToUri(FILE_PATH);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
				startActivityForResult(intent, UserInfo.REQUEST_CAMERA);
				ViewTools.setGone(this, R.id.photo_layout);
				break;
			//打开相册选择图片
			case R.id.btn_pick_photo:
				toSelectImage();
				ViewTools.setGone(this, R.id.photo_layout);
				break;
			case R.id.btn_cancel:
				ViewTools.setGone(this, R.id.photo_layout);
				break;
			case R.id.photo_rl:
				// Set before the permission check because bitmapSaveUpload reads it only after the
				// crop returns.
				fileName = "head";
				enablePhotoPermissions();
				break;
			case R.id.gender_rl:
				ViewTools.setVisible(this, R.id.gender_layout);
				break;
			case R.id.change_password:
				startNewAct(ChangePasswordAct.class);
				break;
			case R.id.first_name_rl:
				skipAct(getResources(R.string.first_name), ViewTools.getStringFromTextView(this, R.id.first_name));
				break;
			case R.id.mobile_rl:
				skipAct(getResources(R.string.mobile), ViewTools.getStringFromTextView(this, R.id.mobile));
				break;
			case R.id.pop_tv:
				ViewTools.setGone(this, R.id.gender_layout);
				break;
			case R.id.mr:
				// getSpData shows the mr label for 1. The label is updated before the request is
				// sent; a failure or a false code restores the stored gender.
				gender = "1";
				ViewTools.setStringToTextView(this, R.id.gender,
						ViewTools.getStringFromTextView(this, R.id.mr));
				ViewTools.setGone(this, R.id.gender_layout);
				// Only driver_id and gender carry values; the other profile fields go out as empty
				// strings.
				RequestAll.changeMyInfo(this,
						driver_id,
						"",
						"", gender,
						"",
						false, UserCenterAct.this);
				break;
			case R.id.ms:
				// Any value other than 1, such as this 0, shows the ms label when restored from
				// preferences.
				gender = "0";
				ViewTools.setStringToTextView(this, R.id.gender,
						ViewTools.getStringFromTextView(this, R.id.ms));
				ViewTools.setGone(this, R.id.gender_layout);
				RequestAll.changeMyInfo(this,
						driver_id,
						"",
						"", gender,
						"",
						false, UserCenterAct.this);
				break;
		}
	}

	/**
	 * Opens ChangeMyInfoAct with the field title under "title" and its current text under "msg".
	 * msg must not be null, because isEmpty is called on it.
	 */
	private void skipAct(String title, String msg) {
		Bundle bundle = new Bundle();
		bundle.putString("title", title);
		bundle.putString("msg", msg.isEmpty() ? "" : msg);
		startNewAct(ChangeMyInfoAct.class, bundle);
	}

	/**
	 * The crop output goes to its own file, cropPath, so the source image stays as it is. The
	 * aspect is 290:300 and the output is scaled to 300x300. Read and write grants are needed so
	 * the crop app can use content URIs.
	 */
	private void startCropIntent(String path) throws FileNotFoundException {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		Uri uri = FilePathToUri(path);
		cropPath = Environment.getExternalStorageDirectory() + "/headCrop.jpg";
		Uri out = FilePathToUri(cropPath);
		intent.setClipData(ClipData.newRawUri(MediaStore.EXTRA_OUTPUT, out));  // 输出文件的读写授权
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 290);
		intent.putExtra("aspectY", 300);
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, out);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		startActivityForResult(intent, UserInfo.REQUEST_CROP);
	}

	private Uri FilePathToUri(String path) {
		File file = new File(path);
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		Uri uri;
		if (Build.VERSION.SDK_INT < 24) {
			uri = Uri.fromFile(file);
		} else {
			uri = FileProvider.getUriForFile(this, getApplicationInfo().packageName + ".fileProvider", file);
		}
		return uri;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			// 读取相册图片
			case UserInfo.REQUEST_IMAGE:
				if (data != null) {
					mSelectPath = data.getStringArrayListExtra("select_result");
					if (!mSelectPath.isEmpty()) {
						// Case 54136 uploads what the crop app wrote.
						try {
							startCropIntent(mSelectPath.get(0));
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						}
					}
				}
				break;
			// 照相机得到的图片
			case UserInfo.REQUEST_CAMERA:
				// 相机是否成功获取图片
				if (resultCode == RESULT_OK) {
					try {
						// Crops the file the camera wrote, because onClick pointed EXTRA_OUTPUT at
						// FILE_PATH.
						startCropIntent(FILE_PATH);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			// 处理裁剪得到的图片
			case UserInfo.REQUEST_CROP:
				if (resultCode == RESULT_OK) {
					// Uploads the crop app's output. If decoding fails, head is null and nothing is
					// sent.
					head = BitmapFactory.decodeFile(cropPath);
					bitmapSaveUpload(head, fileName, img_type, "");
				}
				break;
		}
	}

	/**
	 * Saves the bitmap through FileUtils.saveBitmap and uploads that file; a null bitmap sends
	 * nothing. The avatar path passes an empty car_id.
	 */
	private void bitmapSaveUpload(Bitmap head, String fileName, int img_type, String car_id) {
		if (head != null) {
			File file = FileUtils.saveBitmap(head, fileName);
			RequestAll.uploadImg(this, driver_id, file, img_type, car_id, 0, true, this);
		}
	}

	@Override
	public void success(int requestCode, JSONObject response) {
		switch (requestCode) {
			case RequestAll.UPLOADIMG://头像
				try {
					ShowToast(response.get("msg").toString());
					// The camera file is deleted whatever the code says; the cropped file at
					// cropPath is kept.
					File file = new File(FILE_PATH);
					if (file.exists()) {
						file.delete();
					}
					if (response.getBoolean("code")) {
						String head_url = ((JSONObject) response.get("data")).getString("img_url");
						// The same URL is saved under userHead so that getSpData shows this image
						// on later redraws.
						imageLoader.displayImage(head_url, photo, options, animateFirstListener);
						PrefUtils.setString(this, "userHead", head_url);
						RequestAll.getMyInfo(this, driver_id, false, this);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case RequestAll.MY_INFO: //性別
				try {
					ShowToast(response.getString("msg"));
					if (response.getBoolean("code")) {
						RequestAll.getMyInfo(this, driver_id, false, this);
					} else {
						getSpData();//恢复已保存的性别
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case RequestAll.GET_MY_INFO://司机用户信息
				try {
					if (response.getBoolean("code")) {
						// Only this branch shows the success page; a false code shows the empty
						// page with the server's message.
						loadSuccessPage(mLoadingLayout);
						JSONObject data = response.getJSONObject("data");
						// getSpData reads these keys back. car_number and phone are not written by
						// this reply and keep their stored values.
						PrefUtils.setString(this, "first_name", data.getString("first_name"));
						PrefUtils.setInt(this, "gender", data.getInt("sex"));
						PrefUtils.setString(this, "userHead", data.getString("avatar"));
						PrefUtils.setString(this, "leasing_company", data.getString("leasing_company_name"));
						PrefUtils.setString(this, "car_type", data.getString("car_type_name"));
						getSpData();
					} else {
						loadEmptyPage(mLoadingLayout);
						ShowToast(response.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
		}
	}

	@Override
	public void fail(int requestCode, int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
		// A failed gender change (14) toasts and shows the saved gender again. Every other failure
		// replaces the page with the error layout.
		if (requestCode != RequestAll.MY_INFO) {
			loadErrorPage(mLoadingLayout);
		} else {
			getSpData();
		}
		failToast(statusCode);
	}

	@Override
	protected void onResume() {
		if (PrefUtils.getUserId(this).isEmpty()) {
			finish();
		}
		if (resumeCount == 0) {
			RequestAll.getMyInfo(this, driver_id, true, this);
			resumeCount++;
		} else {
			RequestAll.getMyInfo(this, driver_id, false, this);
		}
		super.onResume();
	}

	/**
	 * Draws the stored profile. An empty text value leaves that view's current text alone. Gender
	 * is always written: 1 shows the mr label and any other value the ms label.
	 */
	private void getSpData() {
		String phone = PrefUtils.getAccount(this, "phone");
		String avatarStr = PrefUtils.getString(this, "userHead");
		int sex = PrefUtils.getInt(this, "gender");
		String first_name = PrefUtils.getString(this, "first_name");
		String number = PrefUtils.getString(this, "car_number");
		String carType = PrefUtils.getString(this, "car_type");
		String company = PrefUtils.getString(this, "leasing_company");
		if (!number.equals("")) {
			ViewTools.setStringToTextView(this, R.id.car_number, number);
		}
		if (!TextUtils.isEmpty(phone)) {
			ViewTools.setStringToTextView(this, R.id.mobile, phone);
		}
		if (!TextUtils.isEmpty(avatarStr)) {
			imageLoader.displayImage(avatarStr, photo, options, animateFirstListener);
		}
		if (sex == 1) {
			ViewTools.setStringToTextView(this, R.id.gender, getResources(R.string.mr));
		} else {
			ViewTools.setStringToTextView(this, R.id.gender, getResources(R.string.ms));
		}
		if (!TextUtils.isEmpty(first_name)) {
			ViewTools.setStringToTextView(this, R.id.first_name, first_name);
		}
		if (!TextUtils.isEmpty(carType)) {
			ViewTools.setStringToTextView(this, R.id.car_type_tv, carType);
		}
		if (!TextUtils.isEmpty(company)) {
			ViewTools.setStringToTextView(this, R.id.company_tv, company);
		}
	}


	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * The photo sheet opens only when both WRITE_EXTERNAL_STORAGE and CAMERA are granted. If a
	 * rationale is due for either one, the dialog explains first; otherwise both are requested at
	 * once. After a grant, onRequestPermissionsResult calls this again, now finds both granted,
	 * and opens the sheet.
	 */
	private void enablePhotoPermissions() {
		// 授权后 获取
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
				== PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
				== PackageManager.PERMISSION_GRANTED) {
			ViewTools.setVisible(this, R.id.photo_layout);
		} else {
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
					|| ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
				showRationaleDialog();
			} else {
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, PHOTO_PERMISSION_REQUEST_CODE);
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		switch (requestCode) {
			case PHOTO_PERMISSION_REQUEST_CODE:
				// 两个权限都需要授予
				if (PermissionUtils.isPermissionGranted(permissions, grantResults,
						Manifest.permission.WRITE_EXTERNAL_STORAGE) &&
						PermissionUtils.isPermissionGranted(permissions, grantResults,
								Manifest.permission.CAMERA)) {
					enablePhotoPermissions();
				} else {
					// Display the missing permission error dialog when the fragments resume.
					mPermissionDenied = true;
				}
				break;
			default:
				break;
		}
	}

	@Override
	protected void onResumeFragments() {
		super.onResumeFragments();
		// The flag is cleared after the dialog is shown, so each denied request shows the denial
		// dialog once.
		if (mPermissionDenied) {
			// Permission was not granted, display error dialog.
			showPermission();
			mPermissionDenied = false;
		}
	}

	//权限被拒绝，提示前往设置
	private void showPermission() {
		permissionDialog.setMessage(
				getResources(R.string.read_and_write_permission_denied));
		permissionDialog.setCancelable(false);
		permissionDialog.setNeutralButton(getResources(R.string.set), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				permissionDialog.dismiss();
				getAppDetailSettingIntent();
			}
		});
		permissionDialog.show();
	}

	//说明权限用途，点击确定后重新申请
	private void showRationaleDialog() {
		permissionDialog.setMessage(getResources(R.string.read_and_write));
		permissionDialog.setCancelable(false);
		permissionDialog.setNeutralButton(getResources(R.string.determine), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				permissionDialog.dismiss();
				ActivityCompat.requestPermissions(UserCenterAct.this,
						new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, PHOTO_PERMISSION_REQUEST_CODE);
			}
		});
		permissionDialog.show();
	}

	@Override
	public void startNetworkRequestAgain(Object... params) {
		RequestAll.getMyInfo(this, driver_id, true, this);
	}
}
