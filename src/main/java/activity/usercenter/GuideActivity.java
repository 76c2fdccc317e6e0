/*
 * Shows the act_guide layout under the shared title bar, with a back button that just closes the
 * screen.
 */
package activity.usercenter;

import android.os.Bundle;

import project.foxconndriver.com.cn.BaseActivity;
import project.foxconndriver.com.cn.R;

/**
 * 驾驶帮助
 */
public class GuideActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_guide);
        setBackButton(1, false);
        setTitle(getResources(R.string.drive_help));
    }
}
