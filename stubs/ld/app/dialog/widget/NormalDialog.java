// Stand-in for the ld.app.dialog dialog library (not served by any registry), written from the app's calls
// (util.PromptMessageUtils, MainActivity, SettingAct); not the library's code. A plain android.app.Dialog with
// a title, a line under it, the content, a divider and up to three buttons, built in code. Views: title
// android.R.id.title, content android.R.id.message, buttons in btnText order android.R.id.button1, button2,
// button3. Each button calls the listener given at its position in setOnBtnClickL (none: it dismisses).
package ld.app.dialog.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import ld.app.dialog.listener.OnBtnClickL;

public class NormalDialog extends Dialog {
    private final TextView titleView;
    private final View titleLine;
    private final TextView contentView;
    private final View divider;
    private final Button[] buttons = new Button[3];
    private final View[] buttonLines = new View[2];
    private OnBtnClickL[] listeners = new OnBtnClickL[0];

    public NormalDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(dp(8));
        root.setBackground(background);

        titleView = new TextView(context);
        titleView.setId(android.R.id.title);
        titleView.setText("温馨提示");
        titleView.setTextColor(Color.BLACK);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        titleView.setPadding(dp(15), dp(12), dp(15), dp(12));
        root.addView(titleView);
        titleLine = new View(context);
        titleLine.setBackgroundColor(Color.BLACK);
        root.addView(titleLine, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(1)));

        contentView = new TextView(context);
        contentView.setId(android.R.id.message);
        contentView.setTextColor(0xff383838);
        contentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        contentView.setPadding(dp(15), dp(15), dp(15), dp(15));
        root.addView(contentView);
        divider = new View(context);
        divider.setBackgroundColor(0xffdcdcdc);
        root.addView(divider, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(1)));

        LinearLayout bar = new LinearLayout(context);
        bar.setOrientation(LinearLayout.HORIZONTAL);
        int[] ids = {android.R.id.button1, android.R.id.button2, android.R.id.button3};
        for (int i = 0; i < buttons.length; i++) {
            if (i > 0) {
                buttonLines[i - 1] = new View(context);
                buttonLines[i - 1].setBackgroundColor(0xffdcdcdc);
                bar.addView(buttonLines[i - 1], new LinearLayout.LayoutParams(dp(1), ViewGroup.LayoutParams.MATCH_PARENT));
            }
            final int index = i;
            Button button = new Button(context);
            button.setId(ids[i]);
            button.setBackgroundColor(Color.TRANSPARENT);
            button.setTextColor(0xff1e82d2);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (index < listeners.length && listeners[index] != null) {
                        listeners[index].onBtnClick();
                    } else {
                        dismiss();
                    }
                }
            });
            buttons[i] = button;
            bar.addView(button, new LinearLayout.LayoutParams(0, dp(45), 1));
        }
        root.addView(bar);
        setContentView(root);
        btnNum(2);
        style(0);
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getContext().getResources().getDisplayMetrics());
    }

    @Override
    protected void onStart() {
        super.onStart();
        Window window = getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setLayout((int) (getContext().getResources().getDisplayMetrics().widthPixels * 0.85),
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public NormalDialog content(String content) {
        contentView.setText(content);
        return this;
    }

    /** 0: title and content aligned left; otherwise both centred. */
    public NormalDialog style(int style) {
        int gravity = style == 0 ? Gravity.START | Gravity.CENTER_VERTICAL : Gravity.CENTER;
        titleView.setGravity(gravity);
        contentView.setGravity(gravity);
        return this;
    }

    public NormalDialog title(String title) {
        titleView.setText(title);
        return this;
    }

    public NormalDialog titleTextSize(float sp) {
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        return this;
    }

    public NormalDialog titleTextColor(int color) {
        titleView.setTextColor(color);
        return this;
    }

    public NormalDialog titleLineColor(int color) {
        titleLine.setBackgroundColor(color);
        return this;
    }

    public NormalDialog dividerColor(int color) {
        divider.setBackgroundColor(color);
        for (View line : buttonLines) {
            line.setBackgroundColor(color);
        }
        return this;
    }

    /** Shows the first num buttons (1 to 3). */
    public NormalDialog btnNum(int num) {
        int btnNum = Math.max(1, Math.min(num, buttons.length));
        for (int i = 0; i < buttons.length; i++) {
            buttons[i].setVisibility(i < btnNum ? View.VISIBLE : View.GONE);
            if (i > 0) {
                buttonLines[i - 1].setVisibility(i < btnNum ? View.VISIBLE : View.GONE);
            }
        }
        return this;
    }

    /** Texts of the buttons, left to right. */
    public NormalDialog btnText(String... texts) {
        for (int i = 0; i < texts.length && i < buttons.length; i++) {
            buttons[i].setText(texts[i]);
        }
        return this;
    }

    /** Listeners of the buttons, in the order of btnText. */
    public void setOnBtnClickL(OnBtnClickL... listeners) {
        this.listeners = listeners;
    }
}
