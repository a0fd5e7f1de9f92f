package com.iot.logisticstrack;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.iot.logisticstrack.backend.BackendServer;
import com.iot.logisticstrack.constants.AppConstants;
import com.iot.logisticstrack.enums.IdentityType;
import com.iot.logisticstrack.obj.UserAuthItem;
import com.iot.logisticstrack.obj.UserInfoObj;
import com.iot.logisticstrack.util.AccountUtil;
import com.iot.logisticstrack.util.PreferenceCacheUtils;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Shared setup: the backend stand-in on this machine, freshly seeded for every test, and helpers
 * that run the main looper while the app's requests travel over HTTP.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {

    protected static final String DEMO_PHONE = "13800138000";
    protected BackendServer backend;
    protected Application app;

    @Before
    public void startBackend() throws ReflectiveOperationException {
        // Activities of earlier tests are never destroyed: drop their EventBus subscriptions.
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        backend = BackendServer.start();
        backend.reset();
        app = RuntimeEnvironment.getApplication();
    }

    /** Stores the demo user as LoginActivity does after a good login (as the server sends it), past the intro. */
    protected void loginDemo() {
        PreferenceCacheUtils.putBoolean(app, AppConstants.KEY_FIRST_LAUNCH, false);
        UserAuthItem phone = new UserAuthItem();
        phone.setIdentityType(IdentityType.PHONE.getIdentityType());
        phone.setIdentifier(DEMO_PHONE);
        UserInfoObj user = new UserInfoObj();
        user.setId(backend.users.get(0).id);
        user.setNickname(backend.users.get(0).nickname);
        user.setUserAuthItems(Collections.singletonList(phone));
        AccountUtil.saveUserInfoObj(app, user);
    }

    /** Runs the main looper (and its clock) until the condition holds, for at most 10 s. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void waitForToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The activity the given one started last, or null. */
    protected static Intent started(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The texts a user sees under the view: shown TextViews (text, else hint). */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (!view.isShown()) {
            return texts;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text.length() == 0) {
                text = ((TextView) view).getHint();
            }
            if (text != null && text.length() > 0) {
                texts.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /** Clicks the row of a list (RecyclerView) under the view that shows the text. */
    protected static void clickRow(View root, String text) {
        RecyclerView list = findList(root);
        waitFor(() -> rowWith(list, text) != null);
        rowWith(list, text).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static RecyclerView findList(View view) {
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView list = findList(((ViewGroup) view).getChildAt(i));
                if (list != null) {
                    return list;
                }
            }
        }
        return null;
    }

    private static View rowWith(RecyclerView list, String text) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (texts(row).contains(text)) {
                return row;
            }
        }
        return null;
    }
}
