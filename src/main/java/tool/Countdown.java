package tool;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.Button;

import project.foxconndriver.com.cn.R;

/**
 * The resend countdown of a get-code button: once a code is sent, the button is disabled and
 * shows the seconds left, then gets its text back and can be pressed again.
 */
public class Countdown {
    private final int seconds;
    private final Button button;
    private final Context context;
    private final CharSequence text;
    private CountDownTimer timer;

    public Countdown(int seconds, Button button, Context context) {
        this.seconds = seconds;
        this.button = button;
        this.context = context;
        text = button.getText();
    }

    public void setCountDown() {
        if (timer != null) {
            timer.cancel();
        }
        button.setEnabled(false);
        button.setText(context.getString(R.string.count_down, seconds));
        timer = new CountDownTimer(seconds * 1000L, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                button.setText(context.getString(R.string.count_down, (int) ((millisUntilFinished + 999) / 1000)));
            }

            @Override
            public void onFinish() {
                button.setText(text);
                button.setEnabled(true);
            }
        };
        timer.start();
    }
}
