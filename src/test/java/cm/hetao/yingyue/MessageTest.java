/*
 * Exercises the messaging screens against the test server's relay: messages are posted to it with
 * api, member apps fetch them, and tests read the store's chatMessages to see what is held for a
 * target. Helpers chain screens the way a member would: chat and tapCard build a conversation from
 * the intent the previous screen started, and orderCard goes on to the order card's detail screen.
 * paidOrder and invite create the server records that make system cards appear. Most checks wait
 * with waitUntil because fetching and loading happen outside the test's own step.
 */
package cm.hetao.yingyue;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.List;

import apiserver.Store;
import cm.hetao.yingyue.activity.BaiDuLocationActivity;
import cm.hetao.yingyue.activity.BaiDuLocationDetailActivity;
import cm.hetao.yingyue.activity.ChatInterfaceActivity;
import cm.hetao.yingyue.activity.HomePageActivity;
import cm.hetao.yingyue.activity.LoginActivity;
import cm.hetao.yingyue.activity.MessageActivity;
import cm.hetao.yingyue.activity.MoreActivity;
import cm.hetao.yingyue.activity.OrderITextMsgDetailActivity;
import cm.hetao.yingyue.activity.OrderTextMsgDetailActivity;
import cm.hetao.yingyue.activity.PhotoDetailActivity;
import cm.hetao.yingyue.activity.SearchListActivity;
import cm.hetao.yingyue.activity.SetMessageActivity;
import cm.hetao.yingyue.activity.TalentDetailActivity;
import cm.hetao.yingyue.activity.TalentEvaluateActivity;
import cm.hetao.yingyue.util.PrefsUtil;
import io.rong.imkit.RongIM;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The 消息 tab, chats (text, picture, location, customer service), order and invitation messages and the screens
 * they open, and the notification switch. Messages reach a member through the server's relay.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageTest extends OrderSupport {

    /** A message as another member's app posts it to the relay. */
    private static void send(String from, String to, String text) throws Exception {
        // api is called with no member, so the post carries only the user and target fields; the
        // text is placed into the content JSON as it is.
        api(null, Store.IM_SEND, "user", from, "target", to, "type", "private", "object_name", "RC:TxtMsg",
                "content", "{\"content\":\"" + text + "\"}");
    }

    private static boolean shows(Activity screen, String text) {
        // find walks the whole window's view tree, so a text in any row or header counts.
        return !find(screen.getWindow().getDecorView(), text, TextView.class).isEmpty();
    }

    /** Taps the last view showing the text, as a finger on it reaches the nearest clickable view around it. */
    private static void tap(Activity screen, String text) {
        List<TextView> found = find(screen.getWindow().getDecorView(), text, TextView.class);
        View view = found.get(found.size() - 1);
        // Climbing the parents stops at the first view with a click listener, which is how a
        // row-level listener gets the tap; a text view with its own listener is clicked itself.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    private static Intent next(Activity screen) {
        // Taking the intent off the queue stops a later call from returning it again; tapCard
        // relies on this to drain older intents.
        return shadowOf(screen).getNextStartedActivity();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The conversation screen the intent opens, once it has set up the conversation. */
    private static ActivityController<ChatInterfaceActivity> chat(Intent intent) throws Exception {
        // setup runs the screen to resumed, and the conversation counts as ready once the title
        // from the intent's URI appears on screen.
        ActivityController<ChatInterfaceActivity> chat = Robolectric.buildActivity(ChatInterfaceActivity.class, intent)
                .setup();
        waitUntil(() -> shows(chat.get(), intent.getData().getQueryParameter("title")));
        return chat;
    }

    /** Member 1 in a chat with talent 2, opened with 聊天 on her profile. */
    private static ActivityController<ChatInterfaceActivity> chatWithTalent() throws Exception {
        ServerSupport.logIn("13800000001");
        // Member 1 opens talent 2's profile by id; 小红 showing means the profile has loaded before
        // 聊天 is clicked.
        TalentDetailActivity profile = Robolectric.buildActivity(TalentDetailActivity.class,
                new Intent().putExtra("id", 2)).setup().get();
        waitUntil(() -> shows(profile, "小红"));
        click(profile.findViewById(R.id.tv_newsdetail_chat));
        return chat(next(profile));
    }

    private static void say(ChatInterfaceActivity chat, String text) {
        ((EditText) chat.findViewById(R.id.rc_edit_text)).setText(text);
        // The first Button labelled 发送 in the window sends what the input box holds.
        find(chat.getWindow().getDecorView(), "发送", Button.class).get(0).performClick();
    }

    /** Opens the plugin of the input bar; the screen it started. */
    private static Intent plugin(ChatInterfaceActivity chat, String title) {
        // The + button opens the plugin panel, whose entries are then tapped by title.
        find(chat.getWindow().getDecorView(), "+", Button.class).get(0).performClick();
        tap(chat, title);
        return next(chat);
    }

    private static boolean waiting(String target, String objectName) {
        // A match on target and object name shows a message of that kind was posted; the logout
        // test waits for a match to disappear as the sign that it was fetched.
        for (JSONObject message : server.store.chatMessages) {
            if (message.getString("target").equals(target) && message.getString("object_name").equals(objectName)) {
                return true;
            }
        }
        return false;
    }

    /** Logs the member in, opens the system conversation from the 消息 tab and taps its last card with the text. */
    private static Intent tapCard(String mobile, String text) throws Exception {
        ServerSupport.logIn(mobile);
        MessageActivity tab = Robolectric.buildActivity(MessageActivity.class).setup().get();
        // The system conversation row appears once the tab has fetched, and tapping it opens the
        // conversation.
        waitUntil(() -> shows(tab, "系统消息"));
        tap(tab, "系统消息");
        ChatInterfaceActivity chat = chat(next(tab)).get();
        // In the system conversation the input extension is gone.
        assertEquals(View.GONE, chat.findViewById(R.id.rc_extension).getVisibility());
        waitUntil(() -> shows(chat, text));
        // Each call removes one started intent, so emptying the queue here makes the intent
        // returned at the end the card's own.
        while (next(chat) != null) {
            // what the screens before started
        }
        tap(chat, text);
        // Opening a card can wait on the server, hence the wait before taking its intent.
        waitUntil(() -> shadowOf(chat).peekNextStartedActivity() != null);
        return next(chat);
    }

    /** The order screen the member's last order card with the text opens, loaded, with the button text. */
    private static OrderTextMsgDetailActivity orderCard(String mobile, String text, String button) throws Exception {
        OrderTextMsgDetailActivity detail = Robolectric.buildActivity(OrderTextMsgDetailActivity.class,
                tapCard(mobile, text)).setup().get();
        // The location row fills from the server, so non-empty text there marks the order as
        // loaded before the button text is compared.
        waitUntil(() -> !text(detail, R.id.tv_ordertextmsgdetail_location).isEmpty());
        assertEquals(button, text(detail, R.id.tv_ordertextmsgdetail_evaluate));
        return detail;
    }

    /** The screen that the picture in the conversation on a new 消息 tab opens. */
    private static Intent tapPicture() throws Exception {
        MessageActivity tab = Robolectric.buildActivity(MessageActivity.class).setup().get();
        // A new tab fetches the conversation list again; a conversation whose last message is a
        // picture shows [图片] as its preview, and inside it the picture shows the same text.
        waitUntil(() -> shows(tab, "[图片]"));
        tap(tab, "[图片]");
        ChatInterfaceActivity received = chat(next(tab)).get();
        tap(received, "[图片]");
        return next(received);
    }

    /** Member 1's order of talent 2 (影院观影, 100.0), paid. */
    private static JSONObject paidOrder() throws Exception {
        // Talent 2, service 11, one unit, at 西湖 with lat 30.25, which the map test reads back.
        int id = api("13800000001", ApiConstants.ORDER_ADD_PATH, "invite", "0", "talent", "2", "service", "11",
                "service_time", "2099-01-02  14:30:00", "quantity", "1", "discount", "0", "address", "西湖",
                "lng", "120.16", "lat", "30.25", "note", "").getJSONObject("data").getIntValue("id");
        // After the Alipay payment is created the order has a pay_trade, and posting that trade to
        // the notify path is what the tests treat as paying it.
        api("13800000001", ApiConstants.ALIPAY_CREATE_PATH, "out_trade_no", "" + id, "total_fee", "100.0");
        JSONObject order = Store.find(server.store.orders, id, "");
        api(null, "api/pay/notify", "trade_no", order.getString("pay_trade"));
        return order;
    }

    private static void invite(String service, String sex) throws Exception {
        // Each call makes a new invitation by member 6; the tests then find a card reading 邀约: and
        // the service name, for a matching talent and for member 6 too.
        api("13800000006", ApiConstants.ORDER_INVITE_ADD_PATH, "service", service, "sex", sex, "service_time",
                "2099-01-02  14:30:00", "address", "体育馆", "lng", "0", "lat", "0", "note", "", "quantity", "1");
    }

    @Test
    public void aVisitorsMessageTabOpensTheLogin() {
        // With nobody logged in, opening the tab starts the login screen at once.
        MyApplication.logout();
        MessageActivity tab = Robolectric.buildActivity(MessageActivity.class).setup().get();
        assertEquals(LoginActivity.class.getName(), next(tab).getComponent().getClassName());
    }

    @Test
    public void theMessageTabListsConversationsWithTheirLastMessageAndUnreadCount() throws Exception {
        send("4", "3", "在吗");
        send("4", "3", "明天见");
        ServerSupport.logIn("13800000003");
        // message_number is the unread total the app keeps in its preferences; two messages from
        // member 4 make it 2.
        waitUntil(() -> PrefsUtil.getInt("message_number") == 2);
        ActivityController<MessageActivity> controller = Robolectric.buildActivity(MessageActivity.class).setup();
        MessageActivity tab = controller.get();
        // The row is two parents above the last-message text; its first child holds the sender's
        // name, 琳琳 for member 4, and its second the unread count.
        ViewGroup row = (ViewGroup) find(tab.getWindow().getDecorView(), "明天见", TextView.class).get(0)
                .getParent().getParent();
        assertEquals("琳琳", ((TextView) ((ViewGroup) row.getChildAt(0)).getChildAt(0)).getText().toString());
        assertEquals("2", ((TextView) row.getChildAt(1)).getText().toString());
        ViewGroup tabs = (ViewGroup) ((ViewGroup) tab.findViewById(R.id.tab)).getChildAt(0);
        // The fourth entry of the tab strip shows the same unread total as its badge.
        assertEquals("2", ((TextView) ((ViewGroup) tabs.getChildAt(3)).getChildAt(1)).getText().toString());

        row.performClick();
        // The conversation's target travels in the URI's targetId query parameter.
        assertEquals("4", next(tab).getData().getQueryParameter("targetId"));
        // After pausing and resuming the tab, the conversation is still listed once.
        controller.pause().resume();
        assertEquals(1, find(tab.getWindow().getDecorView(), "明天见", TextView.class).size());
    }

    @Test
    public void aPrivateChatSendsTextAndAReplyAppearsInTheOpenConversation() throws Exception {
        ActivityController<ChatInterfaceActivity> chat = chatWithTalent();
        say(chat.get(), "你好");
        // The sent text shows at once in the sender's conversation, and the relay then holds it
        // for member 2.
        assertTrue(shows(chat.get(), "你好"));
        waitUntil(() -> waiting("2", "RC:TxtMsg"));

        send("2", "1", "好的");
        // Three seconds of main-looper time let the tasks delayed on it run before the reply is
        // looked for.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        waitUntil(() -> shows(chat.get(), "好的"));
    }

    @Test
    public void theOtherMemberLoadsASentPictureFromTheServer() throws Exception {
        ChatInterfaceActivity chat = chatWithTalent().get();
        Intent pick = plugin(chat, "图片");
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // An 8 by 8 PNG is registered as the content behind the picked URI, and the picker's
        // result is delivered to the chat with that URI.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri picked = Uri.parse("content://media/1");
        shadowOf(chat.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        waitUntil(() -> shows(chat, "[图片]"));
        tap(chat, "[图片]");
        // On the sender's side the picture opens with the local content URI it was picked from.
        assertEquals("content://media/1", next(chat).getStringExtra("photo"));
        waitUntil(() -> waiting("2", "RC:ImgMsg"));

        // Member 2 logs in to receive it; on her side the picture opens from the server's
        // upload/im path, and the detail screen loads an image from there.
        ServerSupport.logIn("13800000002");
        Intent photo = tapPicture();
        assertEquals(PhotoDetailActivity.class.getName(), photo.getComponent().getClassName());
        assertTrue(photo.getStringExtra("photo").startsWith("http://127.0.0.1:" + server.getPort() + "/upload/im/"));
        PhotoDetailActivity detail = Robolectric.buildActivity(PhotoDetailActivity.class, photo).setup().get();
        waitUntil(() -> ((ImageView) detail.findViewById(R.id.iv_photo_detail)).getDrawable() != null);
    }

    @Test
    public void aReceivedCardAndPictureStillOpenAfterTheAppStartsAgain() throws Exception {
        JSONObject order = paidOrder();
        api("13800000002", String.format(ApiConstants.ORDER_ACCEPT_PATH, order.getIntValue("id")));
        // The picture URI points at the test server's upload path and is posted as an image
        // message from member 2 to member 1.
        String picture = "http://127.0.0.1:" + server.getPort() + "/upload/im/1.png";
        api(null, Store.IM_SEND, "user", "2", "target", "1", "type", "private", "object_name", "RC:ImgMsg",
                "content", "{\"imageUri\":\"" + picture + "\"}");
        // Once talent 2 has accepted the paid order, member 1's card reads 订单:达人已接单 with a cancel
        // button.
        orderCard("13800000001", "订单:达人已接单", "取消订单");

        ((MyApplication) RuntimeEnvironment.getApplication()).onCreate();
        pointAppAtServer();
        Robolectric.buildActivity(HomePageActivity.class).setup();
        orderCard("13800000001", "订单:达人已接单", "取消订单");
        assertEquals(picture, tapPicture().getStringExtra("photo"));
    }

    @Test
    public void aFetchThatReturnsAfterTheLogoutStaysWithItsMemberAlone() throws Exception {
        ServerSupport.logIn("13800000003");
        send("4", "3", "在吗");
        // receiveWaiting starts a fetch of member 3's messages and logout follows at once; the
        // loop waits until the relay has handed the message out.
        RongIM.getInstance().getRongIMClient().receiveWaiting();
        RongIM.getInstance().logout();
        while (waiting("3", "RC:TxtMsg")) {
            Thread.sleep(10);
        }
        // After the late fetch, member 4 must get no notification, and member 3 must still find 在吗
        // on her tab once she logs in again.
        ServerSupport.logIn("13800000004");
        NotificationManager notifications = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        assertEquals(0, shadowOf(notifications).size());
        ServerSupport.logIn("13800000003");
        MessageActivity tab = Robolectric.buildActivity(MessageActivity.class).setup().get();
        waitUntil(() -> shows(tab, "在吗"));
    }

    @Test
    public void aLocationIsSentAndOpens() throws Exception {
        ChatInterfaceActivity chat = chatWithTalent().get();
        Intent place = plugin(chat, "百度地图");
        // The map plugin opens the location picker with type BaiDuLocationPlugin, and pickPlace
        // builds the picked place's result for request code 6.
        assertEquals(BaiDuLocationActivity.class.getName(), place.getComponent().getClassName());
        assertEquals("BaiDuLocationPlugin", place.getStringExtra("type"));
        shadowOf(chat).receiveResult(place, 6, pickPlace(place, 6));
        waitUntil(() -> shows(chat, "[位置] 浙江省杭州市黄龙体育中心"));
        tap(chat, "[位置] 浙江省杭州市黄龙体育中心");
        Intent map = next(chat);
        assertEquals(BaiDuLocationDetailActivity.class.getName(), map.getComponent().getClassName());
        // The location message keeps the picked latitude, 30.268, and passes it to the map screen.
        assertEquals(30.268, map.getDoubleExtra("lat", 0), 0);
        waitUntil(() -> waiting("2", "RC:LBSMsg"));
    }

    @Test
    public void anOrderCardOpensTheOrderWhereTheTalentAcceptsIt() throws Exception {
        JSONObject order = paidOrder();
        // Talent 2 sees the card 订单:您有新订单 with 接单; clicking it turns the button into 已接单 and the
        // stored status into 1.
        OrderTextMsgDetailActivity detail = orderCard("13800000002", "订单:您有新订单", "接单");
        assertEquals("西湖", text(detail, R.id.tv_ordertextmsgdetail_location));
        click(detail.findViewById(R.id.tv_ordertextmsgdetail_evaluate));
        waitUntil(() -> "已接单".equals(text(detail, R.id.tv_ordertextmsgdetail_evaluate)));
        assertEquals(1, order.getIntValue("status"));
    }

    @Test
    public void theCustomerCancelsFromTheOrderCardAndTheTalentConfirms() throws Exception {
        JSONObject order = paidOrder();
        api("13800000002", String.format(ApiConstants.ORDER_ACCEPT_PATH, order.getIntValue("id")));
        OrderTextMsgDetailActivity customer = orderCard("13800000001", "订单:达人已接单", "取消订单");
        click(customer.findViewById(R.id.tv_ordertextmsgdetail_evaluate));
        clickInDialog("确定");
        // After the customer confirms, the button reads 取消中 and the status is 3; the talent's card
        // then reads 订单:取消中, and confirming there gives 已取消 and status 4.
        waitUntil(() -> "取消中".equals(text(customer, R.id.tv_ordertextmsgdetail_evaluate)));
        assertEquals(3, order.getIntValue("status"));

        OrderTextMsgDetailActivity talent = orderCard("13800000002", "订单:取消中", "确认取消");
        click(talent.findViewById(R.id.tv_ordertextmsgdetail_evaluate));
        waitUntil(() -> "已取消".equals(text(talent, R.id.tv_ordertextmsgdetail_evaluate)));
        assertEquals(4, order.getIntValue("status"));
    }

    @Test
    public void theTalentFinishesWithTheCodeAndTheCustomerGoesToEvaluate() throws Exception {
        JSONObject order = paidOrder();
        api("13800000002", String.format(ApiConstants.ORDER_ACCEPT_PATH, order.getIntValue("id")));
        OrderTextMsgDetailActivity talent = orderCard("13800000002", "订单:您有新订单", "已接单");
        ((EditText) talent.findViewById(R.id.et_confirmation_code)).setText(order.getString("pay_code"));
        click(talent.findViewById(R.id.tv_confirmation_code));
        waitUntil(() -> "订单已完成".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, order.getIntValue("status"));

        OrderTextMsgDetailActivity customer = orderCard("13800000001", "订单:已完成", "已完成/去评价");
        click(customer.findViewById(R.id.tv_ordertextmsgdetail_evaluate));
        Intent evaluate = next(customer);
        assertEquals(TalentEvaluateActivity.class.getName(), evaluate.getComponent().getClassName());
        // The evaluate screen receives the order id as order_id.
        assertEquals(order.getIntValue("id"), evaluate.getIntExtra("order_id", 0));
    }

    @Test
    public void fromTheOrderCardChatWaitsForTheOrderThenOpensAsDoesTheMap() throws Exception {
        paidOrder();
        ActivityController<OrderTextMsgDetailActivity> controller = Robolectric.buildActivity(
                OrderTextMsgDetailActivity.class, tapCard("13800000002", "订单:您有新订单")).create().start();
        OrderTextMsgDetailActivity detail = controller.get();
        click(detail.findViewById(R.id.tv_ordertextmsgdetail_deal));
        assertEquals("订单数据有误!", ShadowToast.getTextOfLatestToast());

        controller.resume().visible();
        waitUntil(() -> !text(detail, R.id.tv_ordertextmsgdetail_location).isEmpty());
        click(detail.findViewById(R.id.tv_ordertextmsgdetail_deal));
        Intent chat = next(detail);
        // The talent's chat opens with the customer, member 1, titled 小明.
        assertEquals("1", chat.getData().getQueryParameter("targetId"));
        assertEquals("小明", chat.getData().getQueryParameter("title"));
        click(detail.findViewById(R.id.ll_ordertextmsgdetail_location));
        // The location row starts the map with the order's latitude 30.25 as a serializable Double
        // extra.
        assertEquals(30.25, (Double) next(detail).getSerializableExtra("lat"), 0);
    }

    @Test
    public void cardsWithoutAStatusShowAndTheOrderCardOpens() throws Exception {
        // As the server leaves its cards for member 2, their extra without a status.
        for (String[] card : new String[][]{{"OrderI:TxtMsg", "邀约:羽毛球"}, {"Order:TxtMsg", "订单:您有新订单"}}) {
            // Each card is added straight to the relay store with JSON content whose extra holds
            // only id and title; the order card is added last and is the one tapCard taps.
            server.store.chatMessages.add(new JSONObject().fluentPut("sender", "sys")
                    .fluentPut("sender_name", "系统消息").fluentPut("target", "2").fluentPut("type", "system")
                    .fluentPut("object_name", card[0]).fluentPut("content", "{\"content\":\"" + card[1]
                            + "\",\"extra\":{\"id\":1,\"title\":\"" + card[1] + "\"}}"));
        }
        Intent opened = tapCard("13800000002", "订单:您有新订单");
        assertEquals(OrderTextMsgDetailActivity.class.getName(), opened.getComponent().getClassName());
    }

    @Test
    public void anInvitationCardOpensTheInvitationWhereTheTalentAccepts() throws Exception {
        invite("21", "2");
        // Talent 4 matches the invitation's sex 2 and gets its card; her screen loads the place
        // 体育馆 and offers 应邀.
        Intent opened = tapCard("13800000004", "邀约:羽毛球");
        assertEquals(OrderITextMsgDetailActivity.class.getName(), opened.getComponent().getClassName());
        OrderITextMsgDetailActivity detail = Robolectric.buildActivity(OrderITextMsgDetailActivity.class, opened)
                .setup().get();
        waitUntil(() -> "体育馆".equals(text(detail, R.id.tv_orderitextdetail_location)));
        assertEquals("应邀", text(detail, R.id.tv_orderitextdetail_evaluate));
        click(detail.findViewById(R.id.tv_orderitextdetail_evaluate));
        // Accepting adds talent 4 to the stored accepts list and leaves a User:TxtMsg for the
        // inviter, member 6.
        waitUntil(() -> "已应邀,请等待会员确认订单！".equals(ShadowToast.getTextOfLatestToast()));
        JSONObject invite = Store.find(server.store.invites, opened.getIntExtra("id", 0), "");
        assertTrue(invite.getJSONArray("accepts").contains(4));
        assertTrue(waiting("6", "User:TxtMsg"));
    }

    @Test
    public void theInvitersOwnCardOpensTheTalentsWhoAccepted() throws Exception {
        invite("21", "2");
        Intent opened = tapCard("13800000006", "邀约:羽毛球");
        assertEquals(SearchListActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("aboutmaster", opened.getStringExtra("viewtype"));
        // The test takes the count of stored invitations as the new invitation's id.
        assertEquals(server.store.invites.size(), opened.getIntExtra("invite_order_id", 0));
    }

    @Test
    public void onlineCustomerServiceOpensAConversationWithTheServiceAccount() throws Exception {
        ServerSupport.logIn("13800000005");
        MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
        click(more.findViewById(R.id.ll_customer_service));
        Intent intent = next(more);
        // Customer service opens a conversation whose targetId is ApiConstants.KEFU_ID, and what
        // is said there reaches the relay under that id.
        assertEquals(ApiConstants.KEFU_ID, intent.getData().getQueryParameter("targetId"));
        ChatInterfaceActivity chat = chat(intent).get();
        say(chat, "请问怎么退款");
        waitUntil(() -> waiting(ApiConstants.KEFU_ID, "RC:TxtMsg"));
    }

    @Test
    public void systemMessagesNotifyOnlyWhileTheSwitchIsOn() throws Exception {
        ServerSupport.logIn("13800000005");
        // The state extra makes the screen start with the switch shown as on, so one click turns
        // notifications off.
        SetMessageActivity settings = Robolectric.buildActivity(SetMessageActivity.class,
                new Intent().putExtra("state", "已打开")).setup().get();
        ToggleButton toggle = settings.findViewById(R.id.tb_setmessagesettings_state);
        toggle.performClick();
        assertEquals("已关闭通知", ShadowToast.getTextOfLatestToast());
        // An invitation for service 11 and sex 1 sends member 5 a card, raising the unread total
        // to 1.
        invite("11", "1");
        Robolectric.buildActivity(MessageActivity.class).setup();
        waitUntil(() -> PrefsUtil.getInt("message_number") == 1);

        // The app starts again with the login saved: it connects at start and keeps the conversation and the switch.
        ((MyApplication) RuntimeEnvironment.getApplication()).onCreate();
        pointAppAtServer();
        Robolectric.buildActivity(HomePageActivity.class).setup();
        invite("11", "1");
        ActivityController<MessageActivity> tab = Robolectric.buildActivity(MessageActivity.class).setup();
        // After the restart, a second card makes the total 2 and still raises no notification,
        // shown by the zero count below.
        waitUntil(() -> PrefsUtil.getInt("message_number") == 2);
        assertTrue(shows(tab.get(), "邀约:影院观影"));
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(notifications).size());

        // With the switch back on, a third invitation reaching the resumed tab raises exactly one
        // notification.
        toggle.performClick();
        assertEquals("已打开通知", ShadowToast.getTextOfLatestToast());
        invite("11", "1");
        tab.pause().resume();
        waitUntil(() -> shadowOf(notifications).size() == 1);
    }
}
