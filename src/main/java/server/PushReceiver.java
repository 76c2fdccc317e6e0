/*
 * Relays two push-library broadcasts as app broadcasts and drops every other push action: a custom
 * message keeps its body under "msg", and a notification is relayed with no extras.
 */
package server;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

/**
 * 推送转发：把推送服务的自定义消息转成应用广播 "foxconn.driver"（extra "msg" 为消息 JSON 字符串），
 * 把通知转成 "foxconn.driver.notice"，由 MainActivity.MessageReceiver 处理
 */
public class PushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent relay;
        if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            relay = new Intent("foxconn.driver");
            relay.putExtra("msg", intent.getStringExtra(JPushInterface.EXTRA_MESSAGE));
        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
            relay = new Intent("foxconn.driver.notice");
        } else {
            return;
        }
        // The package limit and the MESSAGE permission below keep the relay inside this app and
        // among the holders of that permission.
        relay.setPackage(context.getPackageName());
        context.sendBroadcast(relay, context.getPackageName() + ".permission.MESSAGE");
    }
}
