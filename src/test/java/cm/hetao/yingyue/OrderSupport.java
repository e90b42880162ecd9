package cm.hetao.yingyue;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.baidu.mapapi.SDKInitializer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import cm.hetao.yingyue.activity.BaiDuLocationActivity;
import cm.hetao.yingyue.entity.UserInfo;
import cm.hetao.yingyue.util.PrefsUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the order screens' tests share: a member logged in, server calls as a member, clicks by text.
 */
public abstract class OrderSupport extends ServerSupport {

    /**
     * Logs the member in through the server's LOGIN path and keeps the user as LoginActivity does.
     */
    protected static void logIn(String mobile) throws IOException {
        UserInfo user = api(null, ApiConstants.LOGIN_PATH, "mobile", mobile, "password", "123456")
                .getObject("data", UserInfo.class);
        MyApplication.saveUserInfo(user);
        PrefsUtil.saveInt(1, "is_quit");
        PrefsUtil.saveInt(user.getType(), "user_type");
    }

    /** Answers the activity's startActivityForResult(request) with RESULT_OK and data. */
    protected static void answer(Activity activity, Intent request, Intent data) {
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, data);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The views under root whose text is text, or of the class. */
    protected static <T extends View> List<T> find(View root, String text, Class<T> cls) {
        List<T> found = new ArrayList<>();
        if (cls.isInstance(root) && (text == null || root instanceof TextView && text.equals(((TextView) root).getText().toString()))) {
            found.add(cls.cast(root));
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            found.addAll(find(((ViewGroup) root).getChildAt(i), text, cls));
        }
        return found;
    }

    /** The row of the list that shows the text, the list laid out tall enough to hold its rows. */
    protected static View row(ViewGroup list, String text) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (!find(list.getChildAt(i), text, TextView.class).isEmpty()) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    /** Clicks the view with the text in the dialog shown last. */
    protected static void clickInDialog(String text) {
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text, TextView.class).get(0).performClick();
    }

    /** Picks the last day the open date-time picker offers at 23:59 and confirms. */
    protected static void pickLateTime() {
        List<NumberPicker> wheels = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), null, NumberPicker.class);
        for (int i = 2; i < 5; i++) {
            wheels.get(i).setValue(wheels.get(i).getMaxValue());
        }
        clickInDialog("确定");
    }

    private static Address place(String name, double lat, double lng) {
        Address address = new Address(Locale.CHINA);
        address.setFeatureName(name);
        address.setAddressLine(0, "浙江省杭州市" + name);
        address.setLatitude(lat);
        address.setLongitude(lng);
        return address;
    }

    /**
     * The place picker as the request opens it, on a device at 西湖 with two places near; picks 黄龙体育中心 and
     * confirms. The picker's answer, with the result code it must have.
     */
    protected static Intent pickPlace(Intent request, int resultCode) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = app.getSystemService(LocationManager.class);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(30.27);
        fix.setLongitude(120.15);
        shadowOf(manager).simulateLocation(fix);
        SDKInitializer.initialize(app);
        shadowOf(SDKInitializer.getGeocoder()).setFromLocation(Arrays.asList(
                place("西湖文化广场", 30.277, 120.166), place("黄龙体育中心", 30.268, 120.131)));

        BaiDuLocationActivity map = Robolectric.buildActivity(BaiDuLocationActivity.class, request).setup().get();
        ListView places = map.findViewById(R.id.mymapListView);
        waitUntil(() -> places.getCount() == 3);
        places.performItemClick(null, 2, 2);
        map.findViewById(R.id.titlebar_prompt).performClick();
        assertEquals(resultCode, shadowOf(map).getResultCode());
        return shadowOf(map).getResultIntent();
    }
}
