/*
 * Walks a member through booking a talent and paying, against the in-process server. logIn here is
 * OrderSupport's, which logs in through the API rather than LoginActivity. Each screen the form
 * starts for a result is either built from the intent the form sent or skipped, and its result is
 * fed back through answer. Tests then check the totals the form shows and the order and coupons
 * stored in server.store. The two payment tests share payScreen, which creates a 100.0 order
 * through the API and opens OrderPayActivity on it.
 */
package cm.hetao.yingyue;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.tsy.sdk.pay.alipay.Alipay;


import apiserver.Store;
import cm.hetao.yingyue.activity.MyCouponActivity;
import cm.hetao.yingyue.activity.MyOrderActivity;
import cm.hetao.yingyue.activity.OrderPayActivity;
import cm.hetao.yingyue.activity.SelectionServiceActivity;
import cm.hetao.yingyue.activity.TalentOrderDynamicsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The order form from a talent's profile (预约), the place picked on the map, the coupon, and paying.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderTest extends OrderSupport {

    @Test
    public void theOrderFormTakesServiceTimePlaceQuantityAndACouponTheAmountAllows() throws Exception {
        // Member 6 holds the coupons seeded below, and later checks read them through
        // server.store.member(6).
        logIn("13800000006");
        // member 6 holds 约见券 (8 off from 80) and 周末券 (30 off from 200)
        server.store.member(6).put("discounts", JSON.parseArray("[{\"id\":101,\"discount\":4,\"status\":0,\"expire_time\":\"2099-12-31\"},"
                + "{\"id\":102,\"discount\":2,\"status\":0,\"expire_time\":\"2099-12-31\"}]"));
        // 预约 on talent 3's profile, no service chosen there
        Intent booking = new Intent().putExtra("type", "order").putExtra("id", 3).putExtra("subService_id", 0)
                .putExtra("price", 0.0).putExtra("name", "");
        // A subService_id of 0 with price 0.0 leaves the form without a service, so it shows its
        // 点击选择服务 placeholder.
        MyOrderActivity order = Robolectric.buildActivity(MyOrderActivity.class, booking).setup().get();
        TextView total = order.findViewById(R.id.tv_myorder_total);
        waitUntil(() -> "点击选择服务".equals(((TextView) order.findViewById(R.id.tv_myorder_servicecontent)).getText().toString()));
        // The coupon row refuses to open while no service is chosen, so this toast comes before
        // any picking.
        click(order.findViewById(R.id.ll_myorder_coupon));
        assertEquals("请先选择一种服务!", ShadowToast.getTextOfLatestToast());

        click(order.findViewById(R.id.ll_myorder_servicecontent));
        // getNextStartedActivity removes the intent it returns, and the same intent is passed to
        // answer so the result matches the request.
        Intent choose = shadowOf(order).getNextStartedActivity();
        SelectionServiceActivity services = Robolectric.buildActivity(SelectionServiceActivity.class, choose).setup().get();
        RecyclerView list = services.findViewById(R.id.rv_selecetion_service);
        waitUntil(() -> list.getAdapter() != null);
        // row measures and lays out the list first, because its rows do not exist until it has a
        // size.
        row(list, "西湖夜跑").performClick();
        clickInDialog("确定");
        answer(order, choose, shadowOf(services).getResultIntent());
        // 西湖夜跑 costs 60.0 at the default quantity of one.
        assertEquals("￥60.0", total.getText().toString());
        click(order.findViewById(R.id.tv_myorder_determine));
        // With a service but no time, the form reports the time first; the place is checked only
        // after the time is set.
        assertEquals("请选择点订单时间！", ShadowToast.getTextOfLatestToast());

        click(order.findViewById(R.id.ll_myorder_time));
        // pickLateTime sets wheels 2 to 4 to their maximum and confirms, giving the last offered
        // day at 23:59.
        pickLateTime();
        click(order.findViewById(R.id.tv_myorder_determine));
        assertEquals("请选择订单地点！", ShadowToast.getTextOfLatestToast());
        click(order.findViewById(R.id.ll_myorder_place));
        Intent map = shadowOf(order).getNextStartedActivity();
        // pickPlace asserts the picker ends with RESULT_OK and returns its result intent, which
        // carries 黄龙体育中心.
        answer(order, map, pickPlace(map, Activity.RESULT_OK));
        click(order.findViewById(R.id.iv_add_num));
        // Raising the quantity to two gives 2 × 60.0 = 120.0.
        assertEquals("￥120.0", total.getText().toString());

        // 120 does not reach 周末券's 200; 约见券 it does
        click(order.findViewById(R.id.ll_myorder_coupon));
        Intent coupon = shadowOf(order).getNextStartedActivity();
        // The coupon page is told the amount 120.0 so it can judge each coupon's minimum.
        assertEquals(120.0, coupon.getDoubleExtra("information", 0), 0);
        MyCouponActivity coupons = Robolectric.buildActivity(MyCouponActivity.class, coupon).setup().get();
        XRecyclerView held = coupons.findViewById(R.id.xrv_mycoupon);
        waitUntil(() -> held.getAdapter() != null);
        // 周末券 needs 200 and the amount is 120, so choosing it gives a toast and the page stays
        // open.
        row(held, "30元优惠券").performClick();
        clickInDialog("确定");
        assertEquals("您当前的条件不满足，无法使用该优惠券!", ShadowToast.getTextOfLatestToast());
        row(held, "8元优惠券").performClick();
        clickInDialog("确定");
        answer(order, coupon, shadowOf(coupons).getResultIntent());
        // 120.0 − 8.0 = 112.0.
        assertEquals("￥112.0", total.getText().toString());

        click(order.findViewById(R.id.tv_myorder_determine));
        // Placing the order is an asynchronous server call, so the test waits until the form
        // starts the pay screen.
        waitUntil(() -> shadowOf(order).peekNextStartedActivity() != null);
        Intent pay = shadowOf(order).getNextStartedActivity();
        assertEquals(OrderPayActivity.class.getName(), pay.getComponent().getClassName());
        // The stored order is found by the id the form handed to OrderPayActivity.
        JSONObject made = Store.find(server.store.orders, pay.getIntExtra("id", 0), "");
        assertEquals("黄龙体育中心", made.getString("address"));
        assertEquals(23, made.getIntValue("service"));
        // total_price keeps the undiscounted 120.0; the 8.0 coupon is stored apart in
        // discount_price.
        assertEquals(120.0, made.getDoubleValue("total_price"), 0);
        assertEquals(8.0, made.getDoubleValue("discount_price"), 0);
        // The first seeded discount, id 101, is now status 1.
        assertEquals(1, server.store.member(6).getJSONArray("discounts").getJSONObject(0).getIntValue("status"));
    }

    @Test
    public void aChosenCouponStaysOffTheTotalAndOutOfTheAmountTheCouponPageJudges() throws Exception {
        logIn("13800000006");
        // 预约 西湖夜跑 (60.0) on talent 3's profile
        Intent booking = new Intent().putExtra("type", "order").putExtra("id", 3).putExtra("subService_id", 23)
                .putExtra("price", 60.0).putExtra("name", "西湖夜跑");
        // This time the booking arrives with service 23 at 60.0 already chosen, so no service
        // picker is needed.
        MyOrderActivity order = Robolectric.buildActivity(MyOrderActivity.class, booking).setup().get();
        TextView total = order.findViewById(R.id.tv_myorder_total);
        waitUntil(() -> "￥60.0".equals(total.getText().toString()));
        click(order.findViewById(R.id.iv_add_num));
        click(order.findViewById(R.id.ll_myorder_coupon));
        // The coupon page is skipped: its answer, 8 off coupon 101, is handed straight back.
        answer(order, shadowOf(order).getNextStartedActivity(), new Intent().putExtra("discount_price", 8).putExtra("id", 101));
        assertEquals("￥112.0", total.getText().toString());
        click(order.findViewById(R.id.ll_myorder_coupon));
        // The coupon page is again given 2 × 60.0 = 120.0, not the discounted 112.0.
        assertEquals(120.0, shadowOf(order).getNextStartedActivity().getDoubleExtra("information", 0), 0);

        // 健身陪练 instead, twice 120.0, the coupon kept
        click(order.findViewById(R.id.ll_myorder_servicecontent));
        answer(order, shadowOf(order).getNextStartedActivity(), new Intent().putExtra("serviceContent", "健身陪练")
                .putExtra("service_id", 22).putExtra("price", 120.0));
        // Switching to 健身陪练 at 120.0 keeps the quantity of two and the coupon: 2 × 120.0 − 8.0 =
        // 232.0.
        assertEquals("￥232.0", total.getText().toString());
        click(order.findViewById(R.id.ll_myorder_coupon));
        // The amount sent to the coupon page is again taken before the discount, 240.0.
        assertEquals(240.0, shadowOf(order).getNextStartedActivity().getDoubleExtra("information", 0), 0);
    }

    /** A new order of member 1 from talent 2: 影院观影 once, 100.0. */
    private static OrderPayActivity payScreen() throws Exception {
        logIn("13800000001");
        // The order id comes from the API response's data object, and the pay screen is opened
        // with it.
        int id = api("13800000001", ApiConstants.ORDER_ADD_PATH, "invite", "0", "talent", "2", "service", "11",
                "service_time", "2099-01-02  14:30:00", "quantity", "1", "discount", "0", "address", "西湖", "lng", "0",
                "lat", "0", "note", "").getJSONObject("data").getIntValue("id");
        OrderPayActivity pay = Robolectric.buildActivity(OrderPayActivity.class, new Intent().putExtra("id", id)).setup().get();
        // The button shows 支付100.0元 only once the order's details have arrived from the server.
        waitUntil(() -> "支付100.0元".equals(((TextView) pay.findViewById(R.id.tv_orderpay_pay)).getText().toString()));
        return pay;
    }

    @Test
    public void payingThroughTheProvidersThatAnswerUnpaidLeavesTheOrderUnpaid() throws Exception {
        OrderPayActivity pay = payScreen();
        // The order payScreen created is the last one in the store.
        JSONObject order = server.store.orders.get(server.store.orders.size() - 1);
        click(pay.findViewById(R.id.tv_orderpay_pay));
        // Paying before choosing Alipay or WeChat only gives a toast.
        assertEquals("请选择支付方式!", ShadowToast.getTextOfLatestToast());

        click(pay.findViewById(R.id.ll_orderpay_alipay));
        click(pay.findViewById(R.id.tv_orderpay_pay));
        clickInDialog("确定");
        // Without Alipay.nextPaid set, Alipay answers with a cancel.
        waitUntil(() -> "支付取消".equals(ShadowToast.getTextOfLatestToast()));
        click(pay.findViewById(R.id.ll_orderpay_wechat));
        click(pay.findViewById(R.id.tv_orderpay_pay));
        clickInDialog("确定");
        waitUntil(() -> "未安装微信或微信版本过低".equals(ShadowToast.getTextOfLatestToast()));
        // Neither attempt changes the stored pay_status from 0, and the button still asks for
        // 100.0.
        assertEquals(0, order.getIntValue("pay_status"));
        assertEquals("支付100.0元", ((TextView) pay.findViewById(R.id.tv_orderpay_pay)).getText().toString());
    }

    @Test
    public void aPaymentTheProviderConfirmsMarksTheOrderPaid() throws Exception {
        OrderPayActivity pay = payScreen();
        JSONObject order = server.store.orders.get(server.store.orders.size() - 1);
        click(pay.findViewById(R.id.ll_orderpay_alipay));
        click(pay.findViewById(R.id.tv_orderpay_pay));
        // Set just before confirming, so the Alipay call made after 确定 reports a payment.
        Alipay.nextPaid = true;
        clickInDialog("确定");
        // Success is asynchronous, so the test waits until the pay screen starts
        // TalentOrderDynamicsActivity.
        waitUntil(() -> shadowOf(pay).peekNextStartedActivity() != null);
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        assertEquals(TalentOrderDynamicsActivity.class.getName(), shadowOf(pay).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, order.getIntValue("pay_status"));
        // The paid order now has a six-character pay_code.
        assertEquals(6, order.getString("pay_code").length());
    }
}
