/*
 * With no driver stored, a fresh start goes from the launcher to the sign-in screen.
 */
package project.foxconndriver.com.cn;

import org.junit.Test;

import activity.user.LoginAct;

public class LaunchTest extends AppTestBase {
    @Test
    public void withNobodyStoredTheLauncherOpensTheSignInScreen() {
        launch();
        next(LoginAct.class);
    }
}
