/*
 * Drives the invitation flow of the app against the test server from OrderSupport, one Robolectric
 * screen at a time. A test builds a screen, clicks it, takes the intent it started with next, and
 * builds the following screen from that intent. acceptedInvite seeds the server's store with an
 * invitation whose accepts list the tests then edit in place, so the app sees those edits on its
 * next fetch. Assertions read either the views or the same store records, whose fields change as
 * the app calls the server.
 */
package cm.hetao.yingyue;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.time.Duration;

import apiserver.Store;
import cm.hetao.yingyue.activity.InviteActivity;
import cm.hetao.yingyue.activity.MyOrderActivity;
import cm.hetao.yingyue.activity.OrderPayActivity;
import cm.hetao.yingyue.activity.SearchListActivity;
import cm.hetao.yingyue.activity.WaitingInvitationActivity;
import cn.iwgang.countdownview.CountdownView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The 邀约 tab: sending an invitation, waiting for it, the talents who accepted it and ordering one of them.
 */
@RunWith(RobolectricTestRunner.class)
public class InviteTest extends OrderSupport {

    /** An open invitation of member 6 for 羽毛球, twice that talents 2 and 4 accepted. */
    private static JSONObject acceptedInvite() throws Exception {
        // The time is posted with two spaces between date and time, as the invite screen's time
        // view shows it; the send test shows that the stored service_time has only one.
        int id = api("13800000006", ApiConstants.ORDER_INVITE_ADD_PATH, "service", "21", "sex", "0", "service_time",
                "2099-01-02  14:30:00", "address", "体育馆", "lng", "120.1", "lat", "30.2", "note", "带拍", "quantity", "2")
                .getJSONObject("data").getIntValue("id");
        // The record is the store's own object, so appending to its accepts list below changes
        // what the server returns without another request.
        JSONObject invite = Store.find(server.store.invites, id, "");
        // Talents 2 and 4 are the ones the list tests find as 小红 at ￥80.0元 and 琳琳 at ￥90.0元.
        invite.getJSONArray("accepts").add(2);
        invite.getJSONArray("accepts").add(4);
        return invite;
    }

    /** Whether the waiting screen's radar turns (its own state: the view shows it only by drawing). */
    private static boolean scanning(Activity waiting) {
        // Reflection reads the view's private boolean field named scanning, so renaming that field
        // breaks every test that calls this.
        return ReflectionHelpers.getField(waiting.findViewById(R.id.radar), "scanning");
    }

    private static Intent next(Activity activity) {
        // getNextStartedActivity removes the intent it returns from the shadow's queue, so each
        // call moves on to the next started screen; peekNextStartedActivity is used where the
        // queue must stay as it is.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void sendingAnInvitationChecksEachFieldThenWaits() throws Exception {
        logIn("13800000006");
        InviteActivity invite = Robolectric.buildActivity(InviteActivity.class).setup().get();
        View send = invite.findViewById(R.id.tv_invite_determine);
        // Send with nothing filled in shows the first missing-field toast; each later step fills
        // one field and checks the next toast, which fixes the order of checks as service, time,
        // then place.
        click(send);
        assertEquals("请至少选择一种服务！", ShadowToast.getTextOfLatestToast());

        click(invite.findViewById(R.id.ll_service_content));
        // answer hands the picker's result back to the invite screen for the intent it started;
        // service id 21 and price 80.0 go in as the picked service.
        answer(invite, next(invite), new Intent().putExtra("serviceContent", "羽毛球").putExtra("service_id", 21).putExtra("price", 80.0));
        click(send);
        assertEquals("请选择邀约时间！", ShadowToast.getTextOfLatestToast());

        click(invite.findViewById(R.id.ll_invite_time));
        pickLateTime();
        click(send);
        assertEquals("请选择邀约地点！", ShadowToast.getTextOfLatestToast());

        click(invite.findViewById(R.id.ll_invite_place));
        Intent place = next(invite);
        assertEquals("invite_location", place.getStringExtra("type"));
        answer(invite, place, new Intent().putExtra("chooseLocation", "黄龙体育中心"));
        // One tap on the plus button gives the quantity 2 asserted below, and the female button
        // gives the stored sex 2.
        click(invite.findViewById(R.id.iv_add_num));
        click(invite.findViewById(R.id.rb_female));
        ((EditText) invite.findViewById(R.id.et_invite_memo_information)).setText("带拍");
        click(send);
        // Sending goes through the server, so the test waits for the next screen to be started
        // instead of checking right after the click.
        waitUntil(() -> shadowOf(invite).peekNextStartedActivity() != null);

        Intent waiting = next(invite);
        assertEquals(WaitingInvitationActivity.class.getName(), waiting.getComponent().getClassName());
        // The waiting screen's invite_order_id extra is the id the server gave the new invitation,
        // so the stored record can be looked up by it.
        JSONObject sent = Store.find(server.store.invites, waiting.getIntExtra("invite_order_id", 0), "");
        assertEquals(21, sent.getIntValue("service"));
        assertEquals(2, sent.getIntValue("sex"));
        assertEquals(2, sent.getIntValue("quantity"));
        assertEquals("黄龙体育中心", sent.getString("address"));
        assertEquals("带拍", sent.getString("note"));
        // The time view shows date and time with two spaces while the server keeps one, so the
        // double space is collapsed before comparing.
        assertEquals(((TextView) invite.findViewById(R.id.tv_invite_time)).getText().toString().replace("  ", " "),
                sent.getString("service_time"));
    }

    @Test
    public void thePendingInvitationCountsDownToItsEndThenListsItsAccepters() throws Exception {
        logIn("13800000006");
        int id = acceptedInvite().getIntValue("id");
        InviteActivity invite = Robolectric.buildActivity(InviteActivity.class).setup().get();
        // The test waits for the more button to turn visible, which happens after the screen's
        // load, before clicking it; the screen it starts is in state mode.
        waitUntil(() -> invite.getMoreButton().getVisibility() == View.VISIBLE);
        invite.getMoreButton().performClick();
        Intent state = next(invite);
        assertEquals("state", state.getStringExtra("viewtype"));

        WaitingInvitationActivity waiting = Robolectric.buildActivity(WaitingInvitationActivity.class, state).setup().get();
        CountdownView countdown = waiting.findViewById(R.id.cv_watinginvitation_time);
        // A freshly sent invitation starts with time remaining and the radar turning.
        assertTrue(countdown.getRemainTime() > 0);
        assertTrue(scanning(waiting));
        // ten minutes on (the radar's frames in between are skipped)
        ShadowSystemClock.advanceBy(Duration.ofSeconds(600));
        // Idling the main looper after moving the clock runs the callbacks that came due; after
        // 600 seconds the radar has stopped and a dialog offers 确定, which opens the accepter list.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(scanning(waiting));
        clickInDialog("确定");

        Intent accepters = next(waiting);
        assertEquals(SearchListActivity.class.getName(), accepters.getComponent().getClassName());
        assertEquals(id, accepters.getIntExtra("invite_order_id", 0));
        SearchListActivity list = Robolectric.buildActivity(SearchListActivity.class, accepters).setup().get();
        XRecyclerView talents = list.findViewById(R.id.xrv_searchlist);
        // The adapter counts two rows beyond the accepters: two accepters give 4, and the pull
        // test shows that one gives 3.
        waitUntil(() -> talents.getAdapter() != null && talents.getAdapter().getItemCount() == 4);
        // row finds the list row holding the name; each talent's row shows her own price, 90.0 for
        // 琳琳 and 80.0 for 小红.
        assertEquals(1, find(row(talents, "琳琳"), "￥90.0元", TextView.class).size());
        assertEquals(1, find(row(talents, "小红"), "￥80.0元", TextView.class).size());
    }

    @Test
    public void choosingAnAccepterOrdersTheInvitation() throws Exception {
        logIn("13800000006");
        JSONObject invite = acceptedInvite();
        SearchListActivity list = accepters(invite);
        XRecyclerView talents = list.findViewById(R.id.xrv_searchlist);
        // Picking 琳琳, talent 4, opens the order form in invite_order mode.
        row(talents, "琳琳").performClick();

        Intent form = next(list);
        assertEquals("invite_order", form.getStringExtra("type"));
        MyOrderActivity order = Robolectric.buildActivity(MyOrderActivity.class, form).setup().get();
        TextView total = order.findViewById(R.id.tv_myorder_total);
        // The total is the accepter's price times the invitation's quantity, 90.0 × 2 = 180.0; the
        // test waits for it because the form fills itself from the server.
        waitUntil(() -> "￥180.0".equals(total.getText().toString()));
        assertEquals("体育馆", ((TextView) order.findViewById(R.id.tv_myorder_place)).getText().toString());
        assertEquals("带拍", ((TextView) order.findViewById(R.id.tv_myorder_information)).getText().toString());
        // the invitation's service, time and place are locked
        click(order.findViewById(R.id.ll_myorder_servicecontent));
        click(order.findViewById(R.id.ll_myorder_time));
        click(order.findViewById(R.id.ll_myorder_place));
        // None of the three clicks starts a screen or opens a dialog.
        assertNull(shadowOf(order).peekNextStartedActivity());
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
        click(order.findViewById(R.id.tv_myorder_determine));
        waitUntil(() -> shadowOf(order).peekNextStartedActivity() != null);

        Intent pay = next(order);
        assertEquals(OrderPayActivity.class.getName(), pay.getComponent().getClassName());
        // The order id comes with the pay screen's intent; the stored order carries the chosen
        // talent, the total and the invitation's note, and the invitation's status becomes 1.
        JSONObject made = Store.find(server.store.orders, pay.getIntExtra("id", 0), "");
        assertEquals(4, made.getIntValue("talent_user"));
        assertEquals(180.0, made.getDoubleValue("total_price"), 0);
        assertEquals("带拍", made.getString("note"));
        assertEquals(1, invite.getIntValue("status"));
    }

    @Test
    public void pullingTheAcceptersReloadsThemEachTime() throws Exception {
        logIn("13800000006");
        JSONObject invite = acceptedInvite();
        SearchListActivity list = accepters(invite);
        XRecyclerView talents = list.findViewById(R.id.xrv_searchlist);
        // Changing the stored accepts list between pulls shows that each refresh fetches from the
        // server: 4 rows drop to 3, then come back to 4.
        invite.getJSONArray("accepts").remove(Integer.valueOf(4));
        pull(talents);
        waitUntil(() -> talents.getAdapter().getItemCount() == 3);
        invite.getJSONArray("accepts").add(4);
        pull(talents);
        waitUntil(() -> talents.getAdapter().getItemCount() == 4);
    }

    /** The invitation's accepters as its member opens them: four rows shown. */
    private SearchListActivity accepters(JSONObject invite) throws Exception {
        // The accepter list is opened in aboutmaster mode, the same mode the inviter's own card
        // uses.
        Intent intent = new Intent().putExtra("viewtype", "aboutmaster").putExtra("invite_order_id", invite.getIntValue("id"));
        SearchListActivity list = Robolectric.buildActivity(SearchListActivity.class, intent).setup().get();
        XRecyclerView talents = list.findViewById(R.id.xrv_searchlist);
        waitUntil(() -> talents.getAdapter() != null && talents.getAdapter().getItemCount() == 4);
        return list;
    }

    /** Pulls the list down from its top, far enough to refresh it. */
    private static void pull(XRecyclerView list) {
        // A single down time is used for the whole gesture.
        long now = SystemClock.uptimeMillis();
        for (int[] touch : new int[][]{{MotionEvent.ACTION_DOWN, 100}, {MotionEvent.ACTION_MOVE, 400}, {MotionEvent.ACTION_UP, 400}}) {
            // The finger lands at y 100, moves to 400 (a 300-pixel drag down) and lifts at 400; x
            // stays at 100.
            list.onTouchEvent(MotionEvent.obtain(now, now, touch[0], 100, touch[1], 0));
        }
    }

    @Test
    public void cancellingFromTheWaitingScreen() throws Exception {
        logIn("13800000006");
        JSONObject invite = acceptedInvite();
        // The waiting screen here is opened with the accepter list's intent, viewtype aboutmaster.
        Intent sent = new Intent().putExtra("viewtype", "aboutmaster").putExtra("invite_order_id", invite.getIntValue("id"));
        WaitingInvitationActivity waiting = Robolectric.buildActivity(WaitingInvitationActivity.class, sent).setup().get();
        // Waiting for the radar ensures the screen has finished setting up before the more button
        // is used.
        waitUntil(() -> scanning(waiting));
        waiting.getMoreButton().performClick();
        // The more button opens a popup window, and its cancel row is found in that window's
        // content view.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.ll_cancel_invite).performClick();
        waitUntil(waiting::isFinishing);
        assertEquals("您已取消邀单!", ShadowToast.getTextOfLatestToast());
        // Cancelling finishes the screen, shows the toast and leaves the stored invitation with
        // status 2.
        assertEquals(2, invite.getIntValue("status"));
    }

    @Test
    public void anInvitationOverWhenTheScreenComesBackStartsNoCountdown() throws Exception {
        logIn("13800000006");
        // create_time is in seconds; 700 seconds back is more than the 600 seconds after which the
        // countdown test sees the radar stop, so this screen starts with no time left and no
        // radar.
        Intent state = new Intent().putExtra("viewtype", "state").putExtra("invite_order_id", 1)
                .putExtra("create_time", System.currentTimeMillis() / 1000 - 700);
        WaitingInvitationActivity waiting = Robolectric.buildActivity(WaitingInvitationActivity.class, state).setup().get();
        assertFalse(scanning(waiting));
        assertEquals(0, ((CountdownView) waiting.findViewById(R.id.cv_watinginvitation_time)).getRemainTime());
    }
}
