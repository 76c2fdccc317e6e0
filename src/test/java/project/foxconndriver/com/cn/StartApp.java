package project.foxconndriver.com.cn;

import android.app.Activity;

import org.junit.Test;

import activity.user.LoginAct;

/**
 * The README's start command (not one of the tests: `mvn test` leaves it out). It starts the stand-in backend and the
 * app from its launcher intent, lets the splash run and prints the screen it lands on with its visible texts; given
 * -Dphone and -Dpassword it signs in through the sign-in screen and prints the work screen it reaches.
 */
public class StartApp extends AppTestBase {
    @Test
    public void start() {
        String phone = System.getProperty("phone", "");
        Activity screen;
        if (phone.isEmpty()) {
            launch();
            screen = next(LoginAct.class);
        } else {
            screen = signIn(phone, System.getProperty("password", ""));
        }
        waitFor(() -> true);
        System.out.println("Screen: " + screen.getClass().getName());
        for (String text : visibleTexts(screen.getWindow().getDecorView())) {
            System.out.println("  " + text);
        }
    }
}
