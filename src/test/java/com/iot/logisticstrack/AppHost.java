package com.iot.logisticstrack;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.iot.logisticstrack.backend.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: runs the app as its host here does. It starts the backend stand-in on this machine,
 * launches the manifest's launcher activity through ZhaoChaChaApp under Robolectric, follows the
 * screens the app opens and prints each screen with its visible texts. With -Dlogin=phone/password
 * it skips the intro, logs in on the login screen and shows the main screen.
 * Run: mvn -B -q test -Dtest=AppHost [-Dlogin=13800138000/123456]
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

    @Test
    public void start() throws Exception {
        BackendServer backend = BackendServer.start();
        System.out.println("Backend: " + backend.baseUrl);
        Application app = RuntimeEnvironment.getApplication();
        Activity screen = follow(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        show(screen);
        String login = System.getProperty("login");
        if (login == null || login.isEmpty()) {
            return;
        }
        if (screen.getClass().getSimpleName().equals("AppIntroActivity")) {
            screen.findViewById(com.github.paolorotolo.appintro.R.id.skip).performClick();
            screen = follow(shadowOf(screen).getNextStartedActivity());
            show(screen);
        }
        String[] account = login.split("/", 2);
        ((EditText) screen.findViewById(R.id.username_edit)).setText(account[0]);
        ((EditText) screen.findViewById(R.id.pwd_edit)).setText(account[1]);
        screen.findViewById(R.id.button_login).performClick();
        Activity loginScreen = screen;
        AppTestSupport.waitFor(() -> loginScreen.isFinishing() || ShadowToast.getTextOfLatestToast() != null);
        if (!loginScreen.isFinishing()) {
            System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
            return;
        }
        Activity main = follow(shadowOf(loginScreen).getNextStartedActivity());
        RecyclerView devices = AppTestSupport.findList(main.getWindow().getDecorView());
        AppTestSupport.waitFor(() -> devices.getAdapter().getItemCount() > 0);
        show(main);
    }

    /** Starts the activity the intent names, then each one it hands over to while it closes. */
    private static Activity follow(Intent intent) throws ClassNotFoundException {
        while (true) {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(activity).peekNextStartedActivity();
            if (!activity.isFinishing() || next == null) {
                return activity;
            }
            System.out.println("Screen: " + type.getSimpleName() + " (closes, opens the next)");
            intent = shadowOf(activity).getNextStartedActivity();
        }
    }

    private static void show(Activity activity) {
        System.out.println("Screen: " + activity.getClass().getSimpleName());
        for (String text : AppTestSupport.texts(activity.getWindow().getDecorView())) {
            System.out.println("  " + text);
        }
    }
}
