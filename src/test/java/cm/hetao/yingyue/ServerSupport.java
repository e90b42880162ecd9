package cm.hetao.yingyue;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import cm.hetao.yingyue.activity.LoginActivity;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;

import apiserver.ServerTestSupport;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The API server replacement started in-process for a test class (ServerTestSupport), with the app pointed at it.
 */
public abstract class ServerSupport extends ServerTestSupport {
    @Before
    public void pointAppAtServer() {
        MyApplication.setBaseUrl("http://127.0.0.1:" + server.getPort() + "/");
    }

    /**
     * Runs the main looper, where xUtils posts its callbacks, until the condition holds; fails after 10 s.
     */
    protected static void waitUntil(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > deadline) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /**
     * Clicks the view as a user does, not within 300 ms of the click before: xUtils drops such a click on @Event views.
     */
    protected static void click(View view) throws Exception {
        ReflectionHelpers.setStaticField(Class.forName("org.xutils.view.EventListenerManager$DynamicHandler"),
                "lastClickTime", 0L);
        view.performClick();
    }

    /**
     * Logs the seeded member in as a user does: LoginActivity, the mobile and password 123456, 登录.
     */
    protected static void logIn(String mobile) throws Exception {
        MyApplication.logout();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_login_mobile)).setText(mobile);
        ((EditText) login.findViewById(R.id.et_login_password)).setText("123456");
        click(login.findViewById(R.id.tv_login_submit));
        waitUntil(() -> MyApplication.getUserInfo() != null);
    }
}
