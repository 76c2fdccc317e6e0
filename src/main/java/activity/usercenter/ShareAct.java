/*
 * Share screen that loads share content and a code image from the server. When a platform row is
 * tapped, it hands the stored title, link, image and text to OnekeyShare. Both requests start in
 * initView and reply through success, keyed by request code.
 */
package activity.usercenter;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.OnekeyShareTheme;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import project.foxconndriver.com.cn.BaseActivity;
import project.foxconndriver.com.cn.R;

import request.RequestAll;

import tool.AsyncUtils;
import tool.ViewTools;

/**
 * 分享
 * 
 */
public class ShareAct extends BaseActivity implements View.OnClickListener,
		AsyncUtils.AsyncCallback {

	/* 活动标题 */
	private String sharetitle = "";
	/* 活动地址 */
	private String url = "";
	/* 活动图片 */
	private String image = "";
	/* 分享文本 */
	private String text = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_share);
		initView();

	}

	/**
	 * 初始化页面相关
	 * 
	 */

	private void initView() {
		setBackButton(1, false);
		setTitle(getResources(R.string.shares));
		ViewTools.setLinearLayoutListener(this, R.id.facebook, this);
		ViewTools.setLinearLayoutListener(this, R.id.twitter, this);
		// The two requests run independently. The share fields stay empty until SHARE_MSG
		// succeeds, so an earlier tap shares empty values.
		RequestAll.getShareCode(this, false, this);
		RequestAll.getShare(this, true, this);

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// The row with id facebook shares to QQ, and the row with id twitter shares to WeChat.
		case R.id.facebook:
			showShare(this, QQ.NAME, false);
			break;
		case R.id.twitter:
			showShare(this, Wechat.NAME, false);
			break;
		case R.id.back:
			finish();
			break;
		}
	}

	/**
	 * 通过一键分享把活动内容分享到指定平台
	 */
	public void showShare(Context context, String platformToShare,
			boolean showContentEdit) {
		// With showContentEdit false, silent mode is on, and a given platform receives the share
		// directly without an edit step.
		final OnekeyShare oks = new OnekeyShare();
		// 是否直接分享
		oks.setSilent(!showContentEdit);
		// 指定分享平台，并且会直接分享（平台名称可以在Wechat等这些类中找到）
		if (platformToShare != null) {
			oks.setPlatform(platformToShare);
		}
		oks.setTheme(OnekeyShareTheme.CLASSIC);
		oks.setDialogMode();
		oks.disableSSOWhenAuthorize();
		// 标题的话，在印象笔记、邮箱、信息、微信（包括好友、朋友圈和收藏）和人人网等使用
		oks.setTitle(sharetitle);
		// 微信、易信、人人等也需要设置
		oks.setTitleUrl(url);
		// text是分享文本，所有平台都需要这个字段设置
		oks.setText(text);
		// 缩略图
		oks.setImageUrl(image);
		// url仅在微信（包括好友和朋友圈）、易信（包括好友和朋友圈）中使用
		oks.setUrl(url);
		// comment是我对这条分享的评论，仅在人人网使用
		oks.setComment("");
		// site顾名思义,是常见的网站或直接显示分享的网站名称
		oks.setSite(context.getResources().getString(R.string.app_name));
		// siteUrl是分享此内容的网站地址
		oks.setSiteUrl(url);
		// venueName和venueDescription是该分享的地址。仅在FourSquare使用
		oks.setVenueName(context.getResources().getString(R.string.app_name));
		oks.setVenueDescription(text);
		oks.show(context);
	}

	/*
	 * 执行请求成功返回的方法
	 */
	@Override
	public void success(int requestCode, JSONObject jsonObj) {
		switch (requestCode) {
		// 获取分享内容：
		case RequestAll.SHARE_MSG:
			try {
				// A false code keeps the previous field values and shows the server message.
				if (jsonObj.getBoolean("code")) {
					JSONObject dataObject = jsonObj.getJSONObject("data");

					sharetitle = dataObject.getString("title");
					url = dataObject.getString("url");
					image = dataObject.getString("img");
					text = dataObject.getString("content");
				} else {
					ShowToast(jsonObj.getString("msg"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		// 获取分享二维码：
		case RequestAll.SHARE_CODE:
			try {
				// The data object is fetched only so that a reply without it throws and skips the
				// image. The image shown is the bundled sharecode drawable, not server data.
				jsonObj.getJSONObject("data");
				
				imageLoader.displayImage("drawable://" + R.drawable.sharecode,
						(ImageView) findViewById(R.id.share_code_img), options,
						animateFirstListener);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		}
	}

	/* 执行请求失败返回的方法
	 */
	@Override
	public void fail(int requestCode, int statusCode, Header[] headers,
			Throwable throwable, JSONObject errorResponse) {
		// Any failed request, for either share call, only shows the network error toast.
		ShowToast(getResources().getString(R.string.networkerror));
	}
}
