/*
 * Drives the member's order screens under Robolectric against the in-process server store. Each
 * test builds orders through the order-add API or by editing the stored order object directly,
 * opens the list or detail activity, and then waits on visible text until the asynchronous loads
 * settle. The order helpers return the server's own stored JSON, so the server's handlers and the
 * test both read and write the same object. Changes made from the talent's side use a second API
 * call, followed by pausing and resuming the detail screen, after which the screen shows the new
 * state.
 */
package cm.hetao.yingyue;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.baidu.mapapi.map.MapView;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.LinkedHashMap;

import apiserver.Store;
import cm.hetao.yingyue.activity.BaiDuLocationDetailActivity;
import cm.hetao.yingyue.activity.OrderPayActivity;
import cm.hetao.yingyue.activity.TalentEvaluateActivity;
import cm.hetao.yingyue.activity.TalentOrderDetailActivity;
import cm.hetao.yingyue.activity.TalentOrderDynamicsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * 更多 → 我的订单: the list, each order's detail by its state, cancelling, finishing, evaluating, its place.
 */
@RunWith(RobolectricTestRunner.class)
public class MyOrdersTest extends OrderSupport {

    /** A new order of member 1 from talent 2 (影院观影 twice, 200.0) at 西湖, member 1 logged in. */
    private static JSONObject order() throws Exception {
        // The app session belongs to member 1, so the list and detail screens opened later load
        // this member's orders.
        logIn("13800000001");
        // Service 11 at quantity 2 gives the 200.0 total the unpaid-order test checks, and the lng
        // and lat given here are the point the map test reads back.
        int id = api("13800000001", ApiConstants.ORDER_ADD_PATH, "invite", "0", "talent", "2", "service", "11",
                "service_time", "2099-01-02  14:30:00", "quantity", "2", "discount", "0", "address", "西湖",
                "lng", "120.16", "lat", "30.25", "note", "").getJSONObject("data").getIntValue("id");
        // Only the new id is taken from the response. The order is looked up in the store because
        // assertions on it later see the server's updates, such as status 4 after a cancel.
        return Store.find(server.store.orders, id, "");
    }

    /** The order paid (its pay code 246810) and accepted by the talent. */
    private static JSONObject acceptedOrder() throws Exception {
        JSONObject order = order();
        // Editing the stored order directly skips the pay and accept flows. Status 1 is what the
        // detail shows as 已接单, and the talent's finish call later succeeds with the code read off
        // the screen.
        order.put("pay_status", 1);
        order.put("pay_code", "246810");
        order.put("status", 1);
        return order;
    }

    /**
     * Requiring both the place and the expected action label for the order's state means the wait
     * only ends once the server's data has been bound, not on the layout's defaults.
     */
    private static ActivityController<TalentOrderDetailActivity> detail(JSONObject order, String deal) throws Exception {
        ActivityController<TalentOrderDetailActivity> detail = Robolectric.buildActivity(TalentOrderDetailActivity.class,
                new Intent().putExtra("id", order.getIntValue("id"))).setup();
        // the layout itself shows 去付款: wait for the order's place too
        waitUntil(() -> "西湖".equals(text(detail.get(), R.id.tv_talent_order_detail_location))
                && deal.equals(text(detail.get(), R.id.tv_talent_order_detail_deal)));
        return detail;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Searching from the window's decor view finds ids in the title bar as well as in the content.
     */
    private static String text(TalentOrderDetailActivity detail, int id) {
        return text(detail.getWindow().getDecorView(), id);
    }

    /** A finger dragged up the view by dy, then held still before it lifts (no fling). */
    private static void dragUp(View view, float dy) {
        long time = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        // Starting 10 px above the bottom edge leaves the whole height for the upward drag.
        float y = view.getHeight() - 10;
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 20; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 100, MotionEvent.ACTION_MOVE, x, y - dy * i / 20, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 2900, MotionEvent.ACTION_MOVE, x, y - dy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 3000, MotionEvent.ACTION_UP, x, y - dy, 0));
    }

    @Test
    public void loadingMoreAddsTheNextPageAndARowOpensItsOrder() throws Exception {
        JSONObject first = order();
        // 20 newer orders (the list shows newest first, 20 a page)
        for (int i = 0; i < 20; i++) {
            // Copying into a new LinkedHashMap makes a separate object, so changing id and no on
            // the copy leaves the first order's own fields as they were.
            JSONObject copy = new JSONObject(new LinkedHashMap<>(first));
            // Each copy's id is the store's size plus one at that moment, so successive copies get
            // successive ids.
            copy.put("id", server.store.orders.size() + 1);
            // The suffix keeps every row's 订单号 distinct, so the row lookup below can match only
            // the first order.
            copy.put("no", first.getString("no") + "-" + i);
            server.store.orders.add(copy);
        }
        TalentOrderDynamicsActivity orders = Robolectric.buildActivity(TalentOrderDynamicsActivity.class).setup().get();
        XRecyclerView list = orders.findViewById(R.id.xrv_talent_orderdymamics);
        // The count 1 + 20 + 1 is the list's leading and trailing rows around a full first page of
        // 20 orders.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1 + 20 + 1);
        // A fixed 1080 by 1200 size lets the list lay out rows and accept touch scrolling; without
        // a layout it has no height to drag through.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1200);
        dragUp(list, 6000);
        // The expected total counts every stored order of member 1, including any the store
        // already held, not only the 21 made here.
        long mine = server.store.orders.stream().filter(order -> order.getIntValue("create_user") == 1).count();
        waitUntil(() -> list.getAdapter().getItemCount() == 1 + mine + 1);

        // the first order, with 20 newer ones on the first page, opens its detail
        list.scrollToPosition(1 + 20);
        row(list, "订单号:" + first.getString("no")).performClick();
        // The row's click starts the detail screen, carrying the order's id as the extra read
        // here.
        assertEquals(first.getIntValue("id"), shadowOf(orders).getNextStartedActivity().getIntExtra("id", 0));
    }

    /** Member 6's orders on a screen 600 px high, his n orders from talent 2 the only ones. */
    private static XRecyclerView ordersOf6(int n) throws Exception {
        server.store.orders.clear();
        logIn("13800000006");
        for (int i = 0; i < n; i++) {
            api("13800000006", ApiConstants.ORDER_ADD_PATH, "invite", "0", "talent", "2", "service", "11", "service_time",
                    "2099-01-02  14:30:00", "quantity", "1", "discount", "0", "address", "西湖", "lng", "0", "lat", "0", "note", "");
        }
        TalentOrderDynamicsActivity orders = Robolectric.buildActivity(TalentOrderDynamicsActivity.class).setup().get();
        XRecyclerView list = orders.findViewById(R.id.xrv_talent_orderdymamics);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1 + Math.min(n, 20) + 1);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 600);
        return list;
    }

    @Test
    public void loadingMoreAtTheEndOfAShortListClosesTheLoadingRow() throws Exception {
        // Eight orders fit on one page, so the drag reaches the end with nothing left to load. The
        // list's private field named footer, read by reflection, must end with height 0.
        XRecyclerView list = ordersOf6(8);
        dragUp(list, 3000);
        TextView loading = ReflectionHelpers.getField(list, "footer");
        assertEquals(0, loading.getLayoutParams().height);
    }

    @Test
    public void aPageLostToTheNetworkLeavesTheListAndLoadingMoreAgainAsksNothing() throws Exception {
        // Twenty-one orders leave exactly one order for a second page, so a page that did arrive
        // would change the count.
        XRecyclerView list = ordersOf6(21);
        // Connections to port 1 on the loopback address are refused, so the next page request
        // fails.
        MyApplication.setBaseUrl("http://127.0.0.1:1/");
        dragUp(list, 6000);
        waitUntil(() -> "网络请求失败".equals(ShadowToast.getTextOfLatestToast()));
        // A second drag after the failure still leaves 22 items: the first page is kept and
        // nothing from the second page is added.
        dragUp(list, 6000);
        assertEquals(1 + 20 + 1, list.getAdapter().getItemCount());
    }

    @Test
    public void aNewUnpaidOrderIsPaidFromItsDetailOrCancelled() throws Exception {
        JSONObject order = order();
        TalentOrderDetailActivity detail = detail(order, "去付款").get();
        assertEquals("订单号:" + order.getString("no"), text(detail, R.id.titlebar_caption));
        assertEquals("￥200.0元", text(detail, R.id.tv_total_price));
        // On an unpaid order, the deal label opens payment and the evaluate label cancels.
        click(detail.findViewById(R.id.tv_talent_order_detail_deal));
        assertEquals(OrderPayActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());

        // Cancelling an unpaid order asks for no confirmation and moves the stored order straight
        // to status 4.
        click(detail.findViewById(R.id.tv_talent_order_detail_evaluate));
        waitUntil(() -> "已取消".equals(text(detail, R.id.tv_talent_order_detail_deal)));
        assertEquals("您的订单已成功取消,我们正在为您进行退款！", ShadowToast.getTextOfLatestToast());
        assertEquals("已取消", text(detail, R.id.tv_talent_order_detail_evaluate));
        assertEquals(4, order.getIntValue("status"));
    }

    @Test
    public void cancellingAnAcceptedOrderWaitsForTheTalentsConfirmation() throws Exception {
        // Cancelling an accepted order passes through a confirmation dialog and only reaches 取消中.
        // Member 2, the talent, must confirm before the screen shows 已取消 with 退款中.
        JSONObject order = acceptedOrder();
        ActivityController<TalentOrderDetailActivity> controller = detail(order, "已接单");
        TalentOrderDetailActivity detail = controller.get();
        click(detail.findViewById(R.id.tv_talent_order_detail_evaluate));
        clickInDialog("确定");
        waitUntil(() -> "取消中".equals(text(detail, R.id.tv_talent_order_detail_deal)));
        assertEquals("正在取消", text(detail, R.id.tv_talent_order_detail_evaluate));

        api("13800000002", String.format(ApiConstants.ORDER_CANCEL_CONFIRM_PATH, order.getIntValue("id")));
        // The pause and resume is what brings the talent's change onto this already open screen.
        controller.pause().resume();
        waitUntil(() -> "已取消".equals(text(detail, R.id.tv_talent_order_detail_deal)));
        assertEquals("退款中", text(detail, R.id.tv_talent_order_detail_evaluate));
    }

    @Test
    public void theTalentFinishesWithTheShownCodeThenTheOrderIsEvaluated() throws Exception {
        // The finish call is made as the talent, using the code shown on the member's screen, and
        // a data value of {} is the success reply.
        JSONObject order = acceptedOrder();
        ActivityController<TalentOrderDetailActivity> controller = detail(order, "已接单");
        TalentOrderDetailActivity detail = controller.get();
        assertEquals("请在见到达人后出示", text(detail, R.id.tv_talent_order_detail_confirmationcode_show));
        String code = text(detail, R.id.tv_talent_order_detail_confirmationcode_code);
        assertEquals("{}", api("13800000002", String.format(ApiConstants.ORDER_FINISH_PATH, order.getIntValue("id")),
                "pay_code", code).getString("data"));
        controller.pause().resume();
        waitUntil(() -> "已完成".equals(text(detail, R.id.tv_talent_order_detail_deal)));
        // Once the order is 已完成, the evaluate label starts the evaluation screen for it.
        click(detail.findViewById(R.id.tv_talent_order_detail_evaluate));

        // The recorded intent is replayed into a built activity so that the evaluation screen's
        // own load runs.
        TalentEvaluateActivity evaluate = Robolectric.buildActivity(TalentEvaluateActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        waitUntil(() -> "小红".equals(text(evaluate.getWindow().getDecorView(), R.id.tv_talent_evaluate_nickname)));
        // A submit with no text entered is rejected with a toast and leaves the screen open.
        click(evaluate.findViewById(R.id.tv_talent_evaluate_determine));
        assertEquals("请至少填写一句您对他/她的评价！", ShadowToast.getTextOfLatestToast());
        ((RatingBar) evaluate.findViewById(R.id.rb_talent_evaluate_score)).setRating(4);
        ((EditText) evaluate.findViewById(R.id.et_talent_evaluate)).setText("准时，很专业");
        click(evaluate.findViewById(R.id.tv_talent_evaluate_determine));
        waitUntil(evaluate::isFinishing);
        assertEquals("感谢您的评价!", ShadowToast.getTextOfLatestToast());
        // The score and text are written onto the stored order, and a comment record for talent 2
        // is appended to the store's comments.
        assertEquals(4.0, order.getDoubleValue("grade"), 0);
        assertEquals("准时，很专业", order.getString("comment"));
        // and on the talent's comments tab
        JSONObject comment = server.store.comments.get(server.store.comments.size() - 1);
        assertEquals(2, comment.getIntValue("talent"));
        assertEquals("准时，很专业", comment.getString("content"));
    }

    @Test
    public void theOrdersPlaceOnTheMapAndAChatWithItsTalent() throws Exception {
        // the first order gets id 1, the customer's own member id
        server.store.orders.clear();
        // The map centre must equal the order's lat and lng, 30.25 and 120.16.
        TalentOrderDetailActivity detail = detail(order(), "去付款").get();
        click(detail.findViewById(R.id.ll_talent_order_detail_location));
        BaiDuLocationDetailActivity map = Robolectric.buildActivity(BaiDuLocationDetailActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        MapView mapView = map.findViewById(R.id.mapView_detail);
        assertEquals(30.25, mapView.getMap().getMapStatus().target.latitude, 0);
        assertEquals(120.16, mapView.getMap().getMapStatus().target.longitude, 0);

        // The talent row opens a conversation whose URI names talent 2 as targetId.
        click(detail.findViewById(R.id.rl_talent_order_detail));
        assertEquals("2", shadowOf(detail).getNextStartedActivity().getData().getQueryParameter("targetId"));
    }
}
