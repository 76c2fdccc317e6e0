/*
 * Settings screen that sends each tapped row to another activity, a dialog or a server request,
 * and handles the replies in one success callback keyed by request code. Signing out runs as a
 * chain: the confirm dialog calls updateSignOutTime, its upload succeeds into loginOut, and the
 * LOGIN_OUT reply clears stored preferences and opens the login screen. A version check replies
 * with an update dialog that can start DownAPKService. A language choice, once the server accepts
 * it, broadcasts a notice and restarts this screen with the flag extra set. One NormalDialog
 * instance is shared by the sign-out and update prompts.
 */
package activity.usercenter;

import activity.MainActivity;
import activity.user.LawaboxAct;
import activity.user.LoginAct;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ld.app.dialog.listener.OnBtnClickL;
import ld.app.dialog.widget.NormalDialog;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import project.foxconndriver.com.cn.BaseActivity;
import project.foxconndriver.com.cn.R;

import request.RequestAll;

import tool.AsyncUtils;
import tool.MyAlertDialog;
import tool.PrefUtils;
import tool.PreferenceUtil;
import tool.RequestPost;
import tool.ViewTools;

import updata.DownAPKService;

import util.ClickUtils;
import util.FileHelper;

/**
 * 设置界面
 * 
 */
public class SettingAct extends BaseActivity implements View.OnClickListener,
		AsyncUtils.AsyncCallback {
	/**
	 * Read from the flag extra. When true, both the back button and the back key open MainActivity
	 * before finishing instead of only finishing. The restart after a language change sets it.
	 */
	private boolean luangFla = false;
	/**
	 * Created lazily and reused by the sign-out and version dialogs. Each use rewrites content,
	 * button count and listeners, so a path that skips btnNum or setOnBtnClickL keeps whatever the
	 * previous use set.
	 */
	private NormalDialog normalDialog;
	private Dialog language_dialog;
	private String title, url, text;
	/**
	 * Set to 1 once the forced-update button first starts a download and never reset in this
	 * class, so later presses only show the downloading toast.
	 */
	private int clickUpdateBtn = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_setting);
		luangFla = getIntent().getBooleanExtra("flag", false);
		initView();

	}

	/**
	 * 初始化页面上的控件，以及监听事件：
	 */
	private void initView() {
		setTitle(getResources(R.string.set));
		// 退出登录：
		ViewTools.setButtonListener(this, R.id.sign_out, this);
		// 语言设置：
		ViewTools.setTextViewListener(this, R.id.set_language, this);
		// 驾驶帮助：
		ViewTools.setTextViewListener(this, R.id.set_drivehelp, this);
		// 帮助与反馈：
		ViewTools.setTextViewListener(this, R.id.set_helpandfankui, this);
		// 法律条款：
		ViewTools.setTextViewListener(this, R.id.set_rule, this);
		// 关于我们：
		ViewTools.setTextViewListener(this, R.id.set_about, this);
		// 检查更新：
		ViewTools.setRelativeLayoutListener(this, R.id.set_updata, this);
		// 返回键：
		ViewTools.setImageButtonListener(this, R.id.back, this);
		ViewTools.setVisible(this, R.id.back);
		// 设置版本号：
		ViewTools.setStringToTextView(this, R.id.set_version, "版本：" + getVersion(this));
	}

	@SuppressLint("InflateParams")
	@Override
	public void onClick(View v) {
		Bundle bundle;
		switch (v.getId()) {
		// 语言项：
		case R.id.set_language:
			// The language dialog is built once, on the first tap. Its three options use this
			// activity as their listener, so their clicks land in the select_ cases below.
			if (language_dialog == null) {
				View layout = getLayoutInflater().inflate(
						R.layout.dialog_select_lanuage, null);
				TextView select_english = (TextView) layout
						.findViewById(R.id.select_english);
				TextView select_chinese = (TextView) layout
						.findViewById(R.id.select_chinese);
				TextView select_taiwan = (TextView) layout
						.findViewById(R.id.select_taiwan);
				language_dialog = new Dialog(this, R.style.Custom_Dialog_Theme);
				language_dialog.setCanceledOnTouchOutside(true);
				select_english.setOnClickListener(this);
				select_chinese.setOnClickListener(this);
				select_taiwan.setOnClickListener(this);
				language_dialog.setContentView(layout);
			}
			language_dialog.show();
			break;
		// 驾驶帮助
		case R.id.set_drivehelp:
			startNewAct(GuideActivity.class);
			break;
		// 帮助与反馈：
		case R.id.set_helpandfankui:
			startNewAct(OpinionAct.class);
			break;
		// 法律条款：
		case R.id.set_rule:
			bundle = new Bundle();
			bundle.putString("type", "LEGAL_PROVISION");
			startNewAct(LawaboxAct.class, bundle);
			break;
		// 检查更新：
		case R.id.set_updata:
			String version = getVersion(this);
			// The reply comes back to success under GET_VERSION.
			RequestAll.getVersion(this, version, "android", "2", true, this);
			break;
		// 关于我们：
		case R.id.set_about:
			startNewAct(AboutAct.class);
			break;
		// 退出登录：
		case R.id.sign_out:
			// The same instance may already hold version-dialog settings, which are overwritten
			// here before showing.
			if (normalDialog == null)
				normalDialog = new NormalDialog(this);
			normalDialog.dividerColor(R.color.title);
			normalDialog.content("是否确认退出？").style(0)
					.titleTextSize(23).title("").dividerColor(0xff1e82d2)
					.titleTextColor(0xff1e82d2).titleLineColor(0xff1e82d2);
			normalDialog.btnNum(2);
			// 左边取消按钮的文本
			normalDialog.btnText(getString(R.string.cancel),
					getString(R.string.confirm));

			// 点击监听
			OnBtnClickL l = new OnBtnClickL() {

				@Override
				public void onBtnClick() {
					normalDialog.dismiss();
				}
			};
			// Confirm starts updateSignOutTime, which signs out only after the status upload
			// succeeds. The dialog closes at once whatever the outcome.
			OnBtnClickL l2 = new OnBtnClickL() {

				@Override
				public void onBtnClick() {
					// 退出提交驾驶状态：
					updateSignOutTime(PrefUtils.getUserId(SettingAct.this));
					normalDialog.dismiss();
				}
			};

			normalDialog.setOnBtnClickL(l, l2);

			normalDialog.setCancelable(false);
			normalDialog.setCanceledOnTouchOutside(false);
			normalDialog.show();
			break;
		// 返回键：
		case R.id.back:
			// With the flag set, MainActivity is started again because the screen was restarted
			// after a language change.
			if (luangFla) {
				startActivity(new Intent(SettingAct.this, MainActivity.class));
				finish();
			} else {
				finish();
			}
			break;
		// 选择中文：
		case R.id.select_chinese:
			// Each language option switches the locale locally, sets the en_FR preference to true
			// and posts the matching name to the server. The screen restarts only after the
			// LANGUAGE reply succeeds.
			switchLanguage("zh");
			PreferenceUtil.commitString("en_FR", "true");
			RequestPost.setLanguage(this, "simplified_chinese", this);
			if (language_dialog != null) 				
				language_dialog.dismiss();
			break;
		// 选择台湾：
		case R.id.select_taiwan:
			switchLanguage("TW");
			PreferenceUtil.commitString("en_FR", "true");
			RequestPost.setLanguage(this, "traditional_chinese", this);
			if (language_dialog != null) 				
				language_dialog.dismiss();
			break;
		// 选择英语：
		case R.id.select_english:
			switchLanguage("en");
			PreferenceUtil.commitString("en_FR", "true");
			RequestPost.setLanguage(this, "english", this);
			if (language_dialog != null) 				
				language_dialog.dismiss();
			break;
		default:
			break;
		}
	}

	/*
	 * 执行请求成功的返回的方法
	 */
	@Override
	public void success(int requestCode, JSONObject jsonObj) {
		switch (requestCode) {
		// 退出登录：
		case RequestAll.LOGIN_OUT:
			try {
				// Preferences are wiped only when code is true. Otherwise the user stays on this
				// screen with no message.
				if (jsonObj.getBoolean("code")) {
					PrefUtils.removeAll(this);
					
					startNewAct(LoginAct.class);
					finish();
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		// 检查更新：
		case RequestAll.GET_VERSION:

			try {
				if (jsonObj.getBoolean("code")) {
					JSONObject jsonObject = jsonObj.getJSONObject("data");
					String content = jsonObject.getString("version_content")
							.trim();
					// Items in version_content separated by ★ become a numbered list. For example,
					// "Fix★Speed" gives "1.Fix\n2.Speed\n". An empty note falls back to a single
					// default line.
					if (content == null || content.equals("")) {
						content = "1.更新APP";
					} else if (content.contains("★")) {
						String[] arr = content.split("★");
						content = "";
						for (int i = 0; i < arr.length; i++) {
							content += (i + 1) + "." + arr[i] + "\n";
						}
					}
					final int version_flagupdate = jsonObject
							.getInt("version_flagupdate");
					final String url = jsonObject.getString("version_address");
					String versionNum = jsonObject.getString("version_num");
					if (normalDialog == null) {
						normalDialog = new NormalDialog(this);
					}
					normalDialog.dividerColor(R.color.title);
					normalDialog.content(content).style(0)
							.titleTextSize(23).title("版本更新" + versionNum)
							.dividerColor(0xff1e82d2)
							.titleTextColor(0xff1e82d2)
							.titleLineColor(0xff1e82d2);
					// 0 means an optional update with cancel and confirm. 1 means a forced update
					// with one button that never closes the dialog. Any other value sets no
					// buttons, so those left from the previous use remain.
					if (version_flagupdate == 0) {
						normalDialog.btnNum(2);
						// 左边取消按钮的文本
						normalDialog.btnText(getString(R.string.cancel),
								getString(R.string.confirm));

						// 点击监听
						OnBtnClickL l = new OnBtnClickL() {

							@Override
							public void onBtnClick() {
								normalDialog.dismiss();
							}
						};
						OnBtnClickL l2 = new OnBtnClickL() {

							@Override
							public void onBtnClick() {
								checkUpdata(url);
								normalDialog.dismiss();
							}
						};

						normalDialog.setOnBtnClickL(l, l2);
					} else if (version_flagupdate == 1) {
						
						normalDialog.btnNum(1);
						normalDialog.btnText(getString(R.string.confirm));

						// 点击监听
						OnBtnClickL l = new OnBtnClickL() {

							@Override
							public void onBtnClick() {
								// Only the first press starts the download. ClickUtils throttles
								// the repeated toast.
								if(clickUpdateBtn==0){
									checkUpdata(url);
									clickUpdateBtn = 1;
								}else{
									if (ClickUtils.isNormClick()) {
										ShowToast("正在下载，请稍后...",
												Toast.LENGTH_SHORT);
									}
								}
							}
						};

						normalDialog.setOnBtnClickL(l);
					}
					normalDialog.setCancelable(false);
					normalDialog.setCanceledOnTouchOutside(false);
					normalDialog.show();
				} else {
					// A false code is read as already up to date and stores new_version as false.
					PrefUtils.setString(this, "new_version", "false");
					if (normalDialog == null) {
						normalDialog = new NormalDialog(this);
					}
					normalDialog.dividerColor(R.color.title);
					normalDialog.content(getString(R.string.latest_version))
							.style(0).titleTextSize(23)
							.dividerColor(0xff1e82d2)
							.titleTextColor(0xff1e82d2)
							.titleLineColor(0xff1e82d2);
					normalDialog.btnNum(1);
					normalDialog.btnText(getString(R.string.confirm));

					// 点击监听
					OnBtnClickL l = new OnBtnClickL() {

						@Override
						public void onBtnClick() {
							normalDialog.dismiss();
						}
					};

					normalDialog.setOnBtnClickL(l);
					normalDialog.setCancelable(false);
					normalDialog.setCanceledOnTouchOutside(false);
					normalDialog.show();
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

			break;

		// 设置语言：
		case RequestPost.LANGUAGE:
			try {
				// On success the screen finishes and starts a fresh copy with flag true, so that
				// copy's back action goes to MainActivity. A false code shows the server message
				// instead.
				if (jsonObj.getBoolean("code")) {
					sendReceiver();
					finish();
					luangFla = true;
					Intent it = new Intent(SettingAct.this, SettingAct.class);
					it.putExtra("flag", luangFla);
					startActivity(it);
				} else {
					ShowToast(jsonObj.getString("msg"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;

		}
	}

	private void sendReceiver(){
		// Only receivers holding this package's .permission.MESSAGE permission get the "luang"
		// broadcast.
		Intent msgIntent = new Intent("luang");
		sendBroadcast(msgIntent, getPackageName() + ".permission.MESSAGE");
	}
	@Override
	public void fail(int requestCode, int statusCode, Header[] headers,
			Throwable throwable, JSONObject errorResponse) {
		// Every failed request, whatever its code, only shows the network error toast. The
		// sign-out upload reports its failures through failToast instead.
		ShowToast(getResources().getString(R.string.networkerror));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Mirrors the back button's handling before passing the key on to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (luangFla) {
				startActivity(new Intent(SettingAct.this, MainActivity.class));
				finish();
			} else {
				finish();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Hands the download address to DownAPKService under apk_url.
	 */
	private void checkUpdata(String uri) {
		Intent intent = new Intent(SettingAct.this, DownAPKService.class);
		intent.putExtra("apk_url", uri);
		startService(intent);
	}

	/**
	 * 弹出更新提示框，确认后下载新版本
	 */
	private void checkUpdata() {
		// Shows the text field as HTML and, on confirm, starts DownAPKService with the url field.
		final MyAlertDialog dialog = new MyAlertDialog(this);
		dialog.setTitle(getString(R.string.updata), 0);
		dialog.setMessage(Html.fromHtml(text));
		dialog.setPositiveButton(getString(R.string.nowupdate),
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
						Intent intent = new Intent(SettingAct.this,
								DownAPKService.class);
						intent.putExtra("apk_url", url);
						startService(intent);
					}
				});
		dialog.setNegativeButton(getResources(R.string.cancel),
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
		dialog.show();
	}

	/**
	 * 提交退出时间及本地保存的驾驶状态，成功后退出登录
	 */
	public void updateSignOutTime(String driver_id) {
		// Gson serializes the raw maps into {"status":[...]}, with earlier saved records first and
		// the new sign-out record last.
		Map itemMap = new HashMap();
		Map allMap = new HashMap();
		List list = new ArrayList();
		try {
			// 获取文件里的数据，以前的
			if (FileHelper.isFileExist(driver_id + ".txt")) {
				String each_status = FileHelper.loadDataFromFile(this, driver_id
						+ ".txt");
				if (each_status != null && !each_status.equals("")) {
					JSONObject item = new JSONObject(each_status);
					JSONArray status_array = item.getJSONArray("status");
					for (int i = 0; i < status_array.length(); i++) {
						JSONObject status_object = status_array.getJSONObject(i);
						Map each_item= new HashMap();
						each_item.put("driverid",status_object.getString("driverid"));
						each_item.put("address",status_object.getString("address"));
						each_item.put("mobiletype",status_object.getString("mobiletype"));
						each_item.put("logintime",status_object.getString("logintime"));
						each_item.put("backtime",status_object.getString("backtime"));
						each_item.put("fronttime",status_object.getString("fronttime"));
						each_item.put("signouttime",status_object.getString("signouttime"));
						list.add(each_item);
					}
				}
			}
			// A 13-digit millisecond value keeps its first 10 digits, giving whole seconds.
			// Shorter values are kept as they are.
			String time = String.valueOf(System.currentTimeMillis());
			if (time.length() > 10) {
				time = time.substring(0, 10);
			}
			//封装新数据：
			itemMap.put("driverid", driver_id);
			itemMap.put("address", getSN());
			itemMap.put("mobiletype", "android");
			itemMap.put("logintime", PrefUtils.getString(this, "logintime"));
			// backtime and fronttime are sent as 0 for a sign-out record.
			itemMap.put("backtime", "0");
			itemMap.put("fronttime", "0");
			itemMap.put("signouttime", time);
			list.add(itemMap);
			allMap.put("status", list);
			Gson gson = new Gson();
			String saveDataJson = gson.toJson(allMap);
			Log.i("MyApplication","SettingAct:updateSignOutTime:是:"+saveDataJson);
			
			RequestAll.saveRunStatus(this, saveDataJson,
					new AsyncUtils.AsyncCallback() {

						@Override
						public void success(int requestCode, JSONObject jsonObj) {
							try {
								// The local file is deleted only after the server accepts the
								// upload, so a failed upload keeps the records for the next try.
								// loginOut then replies under LOGIN_OUT.
								if (jsonObj.getBoolean("code")) {
									if (FileHelper.isFileExist(PrefUtils
											.getUserId(SettingAct.this) + ".txt")) {
										FileHelper.delFile(PrefUtils
												.getUserId(SettingAct.this) + ".txt");
									}
									RequestAll.loginOut(SettingAct.this, true,
											SettingAct.this);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						@Override
						public void fail(int requestCode, int statusCode,
								Header[] headers, Throwable throwable,
								JSONObject errorResponse) {
							failToast(statusCode);
						}
					});

		} catch (Exception e) {
			// An exception while reading the file or building the payload stops here before any
			// request is sent.
			e.printStackTrace();
		}
	}

	@Override
	public String getSN() {
		// Reads the android_id setting, which is sent as the address field in status records.
		String sn = Settings.System.getString(getContentResolver(), "android_id");
		return sn;

	}

}
