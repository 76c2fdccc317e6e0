/*
 * Shows centred toasts built from the view_toast layout, with a short duration unless a Toast
 * duration constant is passed.
 */
package util;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import project.foxconndriver.com.cn.R;

public class ToastUtils {

    public static void ShowToast(Context context, String msg) {
        ShowToast(context, msg, Toast.LENGTH_SHORT);
    }

    //按指定时长显示Toast
    public static void ShowToast(Context context, String msg, int Duration) {
        Toast toast = new Toast(context);
        toast.setGravity(Gravity.CENTER, 0, 0);//居中显示
        // The view is inflated with no parent because the toast takes it through setView.
        View view = LayoutInflater.from(context).inflate(R.layout.view_toast, null);//自定义布局
        TextView tvMessage = (TextView) view.findViewById(R.id.tv_message_toast);
        tvMessage.setText(msg);//设置文本
        toast.setView(view);
        toast.setDuration(Duration);
        toast.show();
    }
}
