// Stand-in for ShareSDK's one-key share (a sign-in and share service), written from the app's calls
// (ShareAct.showShare); not the vendor's code. show() hands the title, text, link and image to Android's share
// intent (ACTION_SEND in a chooser), aimed at the chosen platform's app when that app is installed. The
// settings that only shape the vendor's own share page or its other platforms are accepted and unused.
package cn.sharesdk.onekeyshare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

public class OnekeyShare {
    private String platform;
    private String title = "";
    private String text = "";
    private String url = "";
    private String imageUrl = "";

    public void setSilent(boolean silent) {
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setTheme(OnekeyShareTheme theme) {
    }

    public void setDialogMode() {
    }

    public void disableSSOWhenAuthorize() {
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleUrl(String titleUrl) {
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setComment(String comment) {
    }

    public void setSite(String site) {
    }

    public void setSiteUrl(String siteUrl) {
    }

    public void setVenueName(String venueName) {
    }

    public void setVenueDescription(String venueDescription) {
    }

    public void show(Context context) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, title);
        String body = text == null ? "" : text;
        if (url != null && !url.isEmpty()) {
            body = body.isEmpty() ? url : body + "\n" + url;
        }
        send.putExtra(Intent.EXTRA_TEXT, body);
        if (imageUrl != null && !imageUrl.isEmpty()) {
            send.putExtra(Intent.EXTRA_STREAM, Uri.parse(imageUrl));
        }
        String app = QQ.NAME.equals(platform) ? "com.tencent.mobileqq"
                : Wechat.NAME.equals(platform) ? "com.tencent.mm" : null;
        if (app != null) {
            send.setPackage(app);
            if (send.resolveActivity(context.getPackageManager()) == null) {
                send.setPackage(null);
            }
        }
        Intent chooser = Intent.createChooser(send, platform != null ? platform : title);
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }
}
