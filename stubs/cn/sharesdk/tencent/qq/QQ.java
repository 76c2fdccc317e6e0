// Stand-in for ShareSDK's QQ platform (a sign-in and share service), written from the app's calls
// (ShareAct); not the vendor's code. Its name picks the platform of cn.sharesdk.onekeyshare.OnekeyShare.
package cn.sharesdk.tencent.qq;

public class QQ {
    public static final String NAME = "QQ";
}
