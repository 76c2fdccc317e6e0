// Stand-in for ShareSDK's WeChat friends platform (a sign-in and share service), written from the app's
// calls (ShareAct); not the vendor's code. Its name picks the platform of cn.sharesdk.onekeyshare.OnekeyShare.
package cn.sharesdk.wechat.friends;

public class Wechat {
    public static final String NAME = "Wechat";
}
