// Stand-in for ShareSDK's one-key share (a sign-in and share service): the share page's look, written from
// the app's calls (ShareAct); not the vendor's code.
package cn.sharesdk.onekeyshare;

public enum OnekeyShareTheme {
    CLASSIC
}
