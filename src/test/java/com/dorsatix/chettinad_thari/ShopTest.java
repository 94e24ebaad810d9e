package com.dorsatix.chettinad_thari;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import com.dorsatix.chettinad_thari.servive_class.CountdownTimerService;
import com.dorsatix.chettinad_thari.support.SessionManager;

import stubserver.ShopServer;

import static org.robolectric.Shadows.shadowOf;

/** Runs the app's screens under Robolectric against the stub backend, started in-process on a port of its own. */
@RunWith(RobolectricTestRunner.class)
public abstract class ShopTest {
    static ShopServer server;

    static {
        try {
            server = ShopServer.start(0);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        System.setProperty("chettinad.server", "http://127.0.0.1:" + server.port() + "/");
    }

    @Before
    public void resetServer() throws Exception {
        server.reset();
        // Each test is a new app process with a new data folder: forget the FileProvider roots of the last one.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // ... and its local broadcasts: the last test's screens, still registered, each emptied the cart at the timer's end.
        Field broadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
        broadcasts.setAccessible(true);
        broadcasts.set(null, null);
    }

    /** A table of the stub server's state, live, as the shop's database holds it, for a test's own setup. */
    @SuppressWarnings("unchecked")
    static List<Map<String, String>> table(String name) throws Exception {
        Field db = ShopServer.class.getDeclaredField("db");
        db.setAccessible(true);
        return ((Map<String, List<Map<String, String>>>) db.get(server)).get(name);
    }

    /** The session Login_Page leaves for the seed's verified user. */
    static void signIn() {
        SessionManager session = new SessionManager(RuntimeEnvironment.getApplication());
        session.save_user_Values("1", "", "", "N_Login", "user@example.com", "secret123");
        session.loggedIn(true);
    }

    /** Android's list of running services, as the host reports it once the app has started the cart timer. */
    static void cartTimerRunning(boolean running) {
        Context app = RuntimeEnvironment.getApplication();
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new ComponentName(app, CountdownTimerService.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setServices(running ? Collections.singletonList(info) : Collections.<ActivityManager.RunningServiceInfo>emptyList());
    }

    /** Lets the main looper, Volley's replies and time move on until the condition holds. */
    static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
        throw new AssertionError("condition not met in time");
    }

    static <T extends Activity> T launch(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent);
        return controller.setup().get();
    }

    /** The next screen the activity asks for within the given seconds, or null. */
    static Intent nextScreen(Activity from, int seconds) throws Exception {
        for (long end = System.currentTimeMillis() + seconds * 1000L; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(from).getNextStartedActivity();
            if (next != null) return next;
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
        return null;
    }

    /** Starts the screen an intent names, as Android would. */
    @SuppressWarnings("unchecked")
    static Activity start(Intent intent) throws Exception {
        return launch((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent);
    }

    /** Waits until the activity asks for another screen, then starts that one. */
    static Activity follow(Activity from) throws Exception {
        Intent next = nextScreen(from, 20);
        if (next == null) throw new AssertionError(from.getClass().getSimpleName() + " opened no screen");
        return start(next);
    }

    /** Every text shown in a view tree. */
    static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        if (v.getVisibility() != View.VISIBLE) return out;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(texts(((ViewGroup) v).getChildAt(i)));
        return out;
    }
}
