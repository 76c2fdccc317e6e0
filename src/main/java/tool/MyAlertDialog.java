package tool;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import project.foxconndriver.com.cn.R;

/**
 * The app's message dialog: an optional title, a message, up to three buttons (negative, neutral,
 * positive; each shows once set) and, for editing a fee, a "tip" field with its label and a
 * currency mark (元 after it, or ￥ before it).
 */
public class MyAlertDialog {
    private final Dialog dialog;
    private final TextView title;
    private final TextView message;
    private final TextView tipTitle;
    private final TextView tipYuan;
    private final TextView tipYuanSymbol;
    private final EditText tip;
    private final View tipLayout;
    private final Button positive;
    private final Button negative;
    private final Button neutral;

    public MyAlertDialog(Context context) {
        dialog = new Dialog(context, R.style.Custom_Dialog_Theme);
        dialog.setContentView(R.layout.dialog_my_alert);
        title = (TextView) dialog.findViewById(R.id.alert_title);
        message = (TextView) dialog.findViewById(R.id.alert_message);
        tipLayout = dialog.findViewById(R.id.alert_tip_layout);
        tipTitle = (TextView) dialog.findViewById(R.id.alert_tip_title);
        tipYuan = (TextView) dialog.findViewById(R.id.alert_tip_yuan);
        tipYuanSymbol = (TextView) dialog.findViewById(R.id.alert_tip_yuan_symbol);
        tip = (EditText) dialog.findViewById(R.id.alert_tip);
        positive = (Button) dialog.findViewById(R.id.alert_positive);
        negative = (Button) dialog.findViewById(R.id.alert_negative);
        neutral = (Button) dialog.findViewById(R.id.alert_neutral);
    }

    /**
     * @param visibility View.VISIBLE, View.INVISIBLE or View.GONE for the title
     */
    public void setTitle(String text, int visibility) {
        title.setText(text);
        title.setVisibility(visibility);
    }

    public void setMessage(CharSequence text) {
        message.setText(text);
        message.setVisibility(View.VISIBLE);
    }

    public void setPositiveButton(String text, View.OnClickListener listener) {
        setButton(positive, text, listener);
    }

    public void setNegativeButton(String text, View.OnClickListener listener) {
        setButton(negative, text, listener);
    }

    public void setNeutralButton(String text, View.OnClickListener listener) {
        setButton(neutral, text, listener);
    }

    private void setButton(Button button, String text, View.OnClickListener listener) {
        button.setText(text);
        button.setOnClickListener(listener);
        button.setVisibility(View.VISIBLE);
    }

    public void setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
    }

    /** The label of the tip field. */
    public void setTipTitle(String text) {
        tipTitle.setText(text);
    }

    public void setTipVisible(int visibility) {
        tipLayout.setVisibility(visibility);
    }

    /** The "元" after the tip field. */
    public void setTipYuan(int visibility) {
        tipYuan.setVisibility(visibility);
    }

    /** The "￥" before the tip field. */
    public void setTipYuanSymbol(int visibility) {
        tipYuanSymbol.setVisibility(visibility);
    }

    public void setStringTip(String text) {
        tip.setText(text);
    }

    public String getStringTip() {
        return tip.getText().toString().trim();
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
