package com.wt.here;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;

import com.wt.here.core.HttpService;
import com.wt.here.http.HttpRequest;
import com.wt.here.http.HttpResult;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import stub.server.Backend;

/**
 * Base of the jobs' tests: the app runs under Robolectric against a fresh in-process backend replacement
 * (stubs/server, seeded from stubs/server/seed.json) that the app's HttpRequest is pointed at.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected Backend server;

    @Before
    public void startServer() throws Exception {
        server = Backend.start(0, new File("stubs/server/seed.json"));
        HttpRequest.baseUrl = "http://127.0.0.1:" + server.port() + "/";
        HttpRequest.outsideUrl = HttpRequest.baseUrl;
        // the app's process-wide singletons outlive a test in Robolectric's reused class loader
        clearStatic("com.wt.here.t.db.DBManager", "dbManager");
        clearStatic("com.wt.here.t.db.DBHelper", "dbHelper");
        clearStatic("com.android.util.ActivityTaskManager", "instance");
    }

    @After
    public void stopServer() {
        // requests still running or queued in AsyncTask's serial executor would hand their replies to the next
        // test's main looper (and a reply handled there with this test's activity would bind the DBManager
        // singleton to this test's database): wait until a marker queued behind them has run, handle their
        // replies, and again for requests those replies start
        long end = System.nanoTime() + Duration.ofSeconds(20).toNanos();
        do {
            shadowOf(Looper.getMainLooper()).idle();
            CountDownLatch serial = new CountDownLatch(1);
            AsyncTask.SERIAL_EXECUTOR.execute(serial::countDown);
            try {
                if (!serial.await(Math.max(0, end - System.nanoTime()), TimeUnit.NANOSECONDS)) {
                    break;
                }
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        } while (!shadowOf(Looper.getMainLooper()).isIdle());
        server.stop();
    }

    private static void clearStatic(String className, String field) throws Exception {
        Field f = Class.forName(className).getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }

    /** Runs the main looper, moving its clock on, until the condition holds (requests run on real threads). */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long end = System.nanoTime() + Duration.ofSeconds(20).toNanos();
        while (System.nanoTime() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    protected static <T extends Activity> T launch(Class<T> cls, Intent intent) {
        if (intent == null) {
            intent = new Intent(RuntimeEnvironment.getApplication(), cls);
        } else {
            intent.setClass(RuntimeEnvironment.getApplication(), cls);
        }
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    protected static Intent nextStartedActivity() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Waits until the app has started an activity of this class and returns its intent. */
    protected static Intent waitForStart(Class<? extends Activity> cls) {
        final Intent[] found = new Intent[1];
        waitFor("start of " + cls.getSimpleName(), () -> {
            Intent i;
            while ((i = nextStartedActivity()) != null) {
                if (i.getComponent() != null && cls.getName().equals(i.getComponent().getClassName())) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /**
     * Registers a driver on the server with the app's own requests (SMS code, check, register) and keeps the
     * session as LoginT does after logging in. Returns the login reply.
     */
    protected JSONObject loginNewDriver(String mobile, int identity) throws Exception {
        HttpService.getVerificationCode(mobile, "ZC");
        HttpService.checkVC(mobile, server.lastSmsCode(mobile));
        HttpResult reg = HttpService.register(mobile, "abc123", identity);
        if (!reg.isSuccess()) {
            throw new AssertionError(reg.returnMsg);
        }
        HttpResult login = HttpService.login(mobile, "abc123");
        JSONObject jo = new JSONObject((String) login.payload);
        App.setSp("SP_LAST_LOGIN_USER_TOKEN", jo.optString("Token"));
        App.setSp("SP_LAST_LOGIN_USER_MOBILE", mobile);
        App.setUserType(jo.optInt("UserType"));
        App.setUserId(jo.optString("UserID"));
        App.setUserInfo(HttpService.getFullInfo().payload.toString());
        return jo;
    }
}
