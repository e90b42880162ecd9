/* State of the API server stand-in (see ApiServer): the seed's records as fastjson objects, changed in memory by the
   requests, and the endpoints that read and change them. */
package apiserver;

import apiserver.ApiServer.ApiError;
import apiserver.ApiServer.Request;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class Store {

    /**
     * Member fields that stay on the server.
     */
    private static final List<String> PRIVATE_FIELDS = Arrays.asList("mobile", "password", "services", "discounts", "collections");

    /** Service categories {id, name, image1, services: [{id, name, price, image, content}]}; the last is 全部. */
    public final List<JSONObject> classifies;
    /**
     * Members with the MemberInfo fields and id, name, type (2 talent, 3 member), mobile, password; a talent also
     * has grade and its offers, services: [{id, price}]. discounts (coupons held) and collections (talents
     * followed) are counted in the login reply.
     */
    public final List<JSONObject> members;
    /** Adverts {id, position (0 home, 1 news), type, object, name, image}. */
    public final List<JSONObject> adverts;
    public final List<JSONObject> news;
    public final List<JSONObject> coupons;
    /** The app version record {version_code, version_name, download_url, content}. */
    public JSONObject version;
    /** The access log: the fields of each VISIT with the member's id. */
    public final List<JSONObject> visits = new ArrayList<>();
    /** Login tokens given out, to the member id. */
    public final Map<String, Integer> tokens = new HashMap<>();

    public Store(String seed) {
        JSONObject data = JSON.parseObject(seed, Feature.OrderedField);
        classifies = data.getJSONArray("classifies").toJavaList(JSONObject.class);
        members = data.getJSONArray("members").toJavaList(JSONObject.class);
        adverts = data.getJSONArray("adverts").toJavaList(JSONObject.class);
        news = data.getJSONArray("news").toJavaList(JSONObject.class);
        coupons = data.getJSONArray("coupons").toJavaList(JSONObject.class);
        version = data.getJSONObject("version");
        contents = data.getJSONArray("contents").toJavaList(JSONObject.class);
    }

    public JSONObject member(int id) {
        for (JSONObject member : members) {
            if (member.getIntValue("id") == id) {
                return member;
            }
        }
        return null;
    }

    /**
     * The member whose token the request carries; refuses a request without one.
     */
    JSONObject loginMember(Request request) {
        Integer id = tokens.get(request.param("token"));
        if (id == null) {
            throw new ApiError("请先登录");
        }
        return member(id);
    }

    /**
     * A member as the app reads MemberInfo and TalentInfo: the record without what stays on the server.
     */
    static JSONObject view(JSONObject member) {
        JSONObject view = new JSONObject(new LinkedHashMap<>(member));
        view.keySet().removeAll(PRIVATE_FIELDS);
        return view;
    }

    /**
     * The UserInfo the app keeps after login.
     */
    static JSONObject userInfo(JSONObject member, String token) {
        JSONObject count = new JSONObject(true);
        count.put("discount", sizeOf(member.getJSONArray("discounts")));
        count.put("collection", sizeOf(member.getJSONArray("collections")));
        JSONObject user = new JSONObject(true);
        user.put("id", member.get("id"));
        user.put("user", member.get("id"));
        user.put("name", member.get("name"));
        user.put("type", member.get("type"));
        user.put("token", token);
        // the RongIM stand-in takes the token as the user id
        user.put("rc_token", member.getString("id"));
        user.put("member", view(member));
        user.put("count", count);
        return user;
    }

    private static int sizeOf(JSONArray array) {
        return array == null ? 0 : array.size();
    }

    /**
     * The talent's first offer of a service of the category: the service with the talent's own price, or null.
     */
    static JSONObject offerIn(JSONObject member, JSONObject classify) {
        JSONArray offers = member.getJSONArray("services");
        JSONArray services = classify.getJSONArray("services");
        for (int i = 0; offers != null && i < offers.size(); i++) {
            for (int j = 0; j < services.size(); j++) {
                if (services.getJSONObject(j).getIntValue("id") == offers.getJSONObject(i).getIntValue("id")) {
                    JSONObject offer = new JSONObject(new LinkedHashMap<>(services.getJSONObject(j)));
                    offer.put("price", offers.getJSONObject(i).get("price"));
                    return offer;
                }
            }
        }
        return null;
    }

    static boolean isListedTalent(JSONObject member) {
        return member.getIntValue("type") == 2 && !member.getBooleanValue("talent_invisible");
    }

    /**
     * Metres between two points (haversine).
     */
    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double a = Math.pow(Math.sin(Math.toRadians(lat2 - lat1) / 2), 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(Math.toRadians(lng2 - lng1) / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }

    /**
     * Now as the app reads last_login, "yyyy-MM-dd HH:mm" (TalentDetailActivity appends ":00").
     */
    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
    }

    /* ************************* 登录 ************************* */

    /** LOGIN_PATH: mobile and password; a fresh token each time. */
    Object login(Request request) {
        for (JSONObject member : members) {
            if (member.getString("mobile").equals(request.param("mobile"))
                    && member.getString("password").equals(request.param("password"))) {
                String token = UUID.randomUUID().toString().replace("-", "");
                tokens.put(token, member.getInteger("id"));
                member.put("last_login", now());
                return userInfo(member, token);
            }
        }
        throw new ApiError("手机号或密码错误");
    }

    /* ************************* 首页 ************************* */

    /**
     * TALENT_HOME_RECOMMEND_LIST_PATH: per category with talents, {id, name, data: [talent with its offer there as
     * service]}, the talents nearest to the posted lat/lng first.
     */
    Object homeRecommend(Request request) {
        double lat = request.number("lat");
        double lng = request.number("lng");
        JSONArray groups = new JSONArray();
        for (JSONObject classify : classifies) {
            List<JSONObject> talents = new ArrayList<>();
            for (JSONObject member : members) {
                JSONObject offer = offerIn(member, classify);
                if (offer != null && isListedTalent(member)) {
                    JSONObject talent = view(member);
                    talent.put("service", offer);
                    talents.add(talent);
                }
            }
            if (talents.isEmpty()) {
                continue;
            }
            talents.sort(Comparator.comparingDouble(
                    talent -> distance(lat, lng, talent.getDoubleValue("lat"), talent.getDoubleValue("lng"))));
            JSONObject group = new JSONObject(true);
            group.put("id", classify.get("id"));
            group.put("name", classify.get("name"));
            group.put("data", talents);
            groups.add(group);
        }
        return groups;
    }

    /** SERVICE_CLASSIFY_LIST_PATH: the categories {id, name, image1}, 全部 last. */
    Object classifyList(Request request) {
        JSONArray list = new JSONArray();
        for (JSONObject classify : classifies) {
            JSONObject item = new JSONObject(true);
            item.put("id", classify.get("id"));
            item.put("name", classify.get("name"));
            item.put("image1", classify.get("image1"));
            list.add(item);
        }
        return list;
    }

    /** ADVERT_LIST_PATH: the adverts at the position in the path. */
    Object advertList(Request request) {
        JSONArray list = new JSONArray();
        for (JSONObject advert : adverts) {
            if (advert.getIntValue("position") == request.arg(0)) {
                list.add(advert);
            }
        }
        return list;
    }

    /** COORD_SAVE_PATH: the member's area and position. */
    Object saveCoord(Request request) {
        JSONObject member = loginMember(request);
        double lat = request.number("lat");
        double lng = request.number("lng");
        member.put("area", request.param("area"));
        member.put("lat", lat);
        member.put("lng", lng);
        return new JSONObject();
    }

    /** VISIT_PATH: one entry of the access log. */
    Object visit(Request request) {
        JSONObject entry = new JSONObject(new LinkedHashMap<>(request.params));
        entry.remove("token");
        // The visit log is posted at every start, logged in or not: the member is recorded when known.
        entry.put("member", tokens.get(request.param("token")));
        visits.add(entry);
        return new JSONObject();
    }

    /** APP_VERSION_PATH: the version record, its download_url made absolute on this server. */
    Object appVersion(Request request) {
        JSONObject reply = new JSONObject(new LinkedHashMap<>(version));
        String url = version.getString("download_url");
        if (url != null && !url.startsWith("http")) {
            reply.put("download_url", request.baseUrl + url);
        }
        return reply;
    }

    /* ************************* 达人: 申请、服务设置、接单、提现 ************************* */

    /**
     * Orders with the OrderDetailInfo fields (no, status, status_text, pay_status, pay_status_text, service,
     * service_text, unit_price, quantity, total_price, slice_talent ...) and create_user (the customer),
     * talent_user and pay_code (the code the customer shows the talent).
     */
    public final List<JSONObject> orders = new ArrayList<>();
    /** Invitations with the OrderDetailInfo fields (status 0 open … 3 timed out), create_user and accepts: [talent ids]. */
    public final List<JSONObject> invites = new ArrayList<>();
    /** Withdrawals with the CashRegisterInfo fields and create_user. */
    public final List<JSONObject> withdraws = new ArrayList<>();
    /** Texts by title {title, content}, such as the talent agreement. */
    public final List<JSONObject> contents;
    /** Uploaded files by their path, served like the media. */
    public final Map<String, byte[]> uploads = new HashMap<>();

    static final String[] ORDER_STATUS_TEXTS = {"待接单", "已接单", "已完成", "待确认取消", "已取消"};

    /** MEMBER_PROFILE_PATH, USER_INFO_URL: the logged-in member as UserInfo. */
    Object profile(Request request) {
        return userInfo(loginMember(request), request.param("token"));
    }

    /** CONTENT_BY_TITLE: {content} of the text with that title. */
    Object contentByTitle(Request request) {
        for (JSONObject content : contents) {
            if (content.getString("title").equals(request.param("title"))) {
                return content;
            }
        }
        throw new ApiError("没有这个内容");
    }

    /** TALENT_SAVE_PATH: a member's application; talent_status 1 (审核中) until a reviewer sets 2 or 3. */
    Object talentSave(Request request) {
        JSONObject member = loginMember(request);
        int status = member.getIntValue("talent_status");
        if (status == 1 || status == 3) {
            throw new ApiError(status == 1 ? "资料审核中" : "您已是达人");
        }
        saveApplication(member, request);
        member.put("referee", request.param("referee"));
        member.put("talent_status", 1);
        return new JSONObject();
    }

    /** TALENT_NEXT_SAVE_PATH: a talent's changed data, under review (next_talent_status 1) until a reviewer decides. */
    Object talentNextSave(Request request) {
        JSONObject member = loginMember(request);
        if (member.getIntValue("talent_status") != 3) {
            throw new ApiError("您还不是达人");
        }
        if (member.getIntValue("next_talent_status") == 1) {
            throw new ApiError("资料审核中");
        }
        saveApplication(member, request);
        return new JSONObject();
    }

    /** Keeps the sent data and files as the member's next_* fields. */
    private void saveApplication(JSONObject member, Request request) {
        for (String field : new String[]{"pay_account", "pay_name", "height", "weight"}) {
            if (request.param(field).isEmpty()) {
                throw new ApiError("资料不全: " + field);
            }
            member.put("next_" + field, request.param(field));
        }
        member.put("next_pay_mode", (int) request.number("pay_mode"));
        for (String file : new String[]{"sound", "photo", "photo1", "photo2", "photo3", "video"}) {
            if (request.files.containsKey(file)) {
                String path = "upload/talent/" + member.get("id") + "-" + uploads.size() + "-" + file
                        + (file.equals("sound") ? ".amr" : file.equals("video") ? ".mp4" : ".jpg");
                uploads.put(path, request.files.get(file));
                member.put("next_talent_" + file, path);
            }
        }
        member.put("next_talent_status", 1);
    }

    /** The services of all categories as ServiceInfo; is_get and the price, status and times of the talent's offer. */
    List<JSONObject> memberServices(JSONObject member) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject classify : classifies) {
            for (JSONObject service : classify.getJSONArray("services").toJavaList(JSONObject.class)) {
                JSONObject item = new JSONObject(new LinkedHashMap<>(service));
                JSONObject offer = offer(member, service.getIntValue("id"));
                item.put("classify_text", classify.get("name"));
                item.put("is_get", offer != null);
                item.put("status", offer != null && !Boolean.FALSE.equals(offer.getBoolean("status")));
                if (offer != null) {
                    item.put("price", offer.get("price"));
                }
                int times = 0;
                for (JSONObject order : orders) {
                    if (order.getIntValue("talent_user") == member.getIntValue("id")
                            && order.getIntValue("service") == service.getIntValue("id")
                            && (order.getIntValue("status") == 1 || order.getIntValue("status") == 2)) {
                        times++;
                    }
                }
                item.put("times", times);
                list.add(item);
            }
        }
        return list;
    }

    private static JSONObject offer(JSONObject member, int serviceId) {
        JSONArray offers = member.getJSONArray("services");
        for (int i = 0; offers != null && i < offers.size(); i++) {
            if (offers.getJSONObject(i).getIntValue("id") == serviceId) {
                return offers.getJSONObject(i);
            }
        }
        return null;
    }

    /** TALENT_DETAIL_URL: {talent, service: the talent's offers, is_collection}. */
    Object talentDetail(Request request) {
        JSONObject me = loginMember(request);
        JSONObject member = member(request.arg(0));
        if (member == null || member.getIntValue("type") != 2) {
            throw new ApiError("没有这个达人");
        }
        List<JSONObject> offered = new ArrayList<>();
        for (JSONObject service : memberServices(member)) {
            if (service.getBooleanValue("is_get")) {
                offered.add(service);
            }
        }
        JSONObject detail = new JSONObject(true);
        detail.put("talent", view(member));
        detail.put("service", offered);
        JSONArray collections = me.getJSONArray("collections");
        detail.put("is_collection", collections != null && collections.contains(member.get("id")));
        return detail;
    }

    /** MEMBER_SERVICE_LIST_PATH: all services, the member's own marked is_get. */
    Object memberServiceList(Request request) {
        return memberServices(loginMember(request));
    }

    /** MEMBER_SERVICE_SAVE_PATH: the price and on/off (status 1/0) of one of the talent's services. */
    Object memberServiceSave(Request request) {
        JSONObject offer = offer(loginMember(request), (int) request.number("service"));
        if (offer == null) {
            throw new ApiError("您没有这项服务");
        }
        double price = request.number("price");
        if (price <= 0) {
            throw new ApiError("价格必须大于0");
        }
        offer.put("price", price);
        offer.put("status", "1".equals(request.param("status")));
        return new JSONObject();
    }

    /** TALENT_INVISIBLE_URL: invisible 1 hides the talent from the lists, 0 shows it again. */
    Object talentInvisible(Request request) {
        loginMember(request).put("talent_invisible", "1".equals(request.param("invisible")));
        return new JSONObject();
    }

    /** An order or invitation as its talent sees it: user is the customer. */
    private JSONObject talentView(JSONObject record) {
        JSONObject view = new JSONObject(new LinkedHashMap<>(record));
        view.put("user", view(member(record.getIntValue("create_user"))));
        return view;
    }

    /** The talent's own order with the id in the path. */
    private JSONObject talentOrder(Request request) {
        JSONObject me = loginMember(request);
        for (JSONObject order : orders) {
            if (order.getIntValue("id") == request.arg(0) && order.getIntValue("talent_user") == me.getIntValue("id")) {
                return order;
            }
        }
        throw new ApiError("没有这个订单");
    }

    private static void setOrderStatus(JSONObject order, int status) {
        order.put("status", status);
        order.put("status_text", ORDER_STATUS_TEXTS[status]);
    }

    /** ORDER_ACCEPT_LIST_PATH: the orders the talent received, newest first, 20 a page. */
    Object orderAcceptList(Request request) {
        int me = loginMember(request).getIntValue("id");
        int page = Math.max(1, (int) request.number("page"));
        List<JSONObject> mine = new ArrayList<>();
        for (JSONObject order : orders) {
            if (order.getIntValue("talent_user") == me) {
                mine.add(0, talentView(order));
            }
        }
        return mine.subList(Math.min(mine.size(), (page - 1) * 20), Math.min(mine.size(), page * 20));
    }

    /** ORDER_DETAIL: one of the talent's orders. */
    Object talentOrderDetail(Request request) {
        return talentView(talentOrder(request));
    }

    /** ACCEPT_ORDER, ORDER_ACCEPT_PATH: the talent takes a new order (status 0 → 1). */
    Object acceptOrder(Request request) {
        JSONObject order = talentOrder(request);
        if (order.getIntValue("status") != 0) {
            throw new ApiError("订单" + ORDER_STATUS_TEXTS[order.getIntValue("status")]);
        }
        setOrderStatus(order, 1);
        return new JSONObject();
    }

    /** CONFIRM_ORDER_CODE: the customer's pay_code finishes an accepted order; the talent earns slice_talent. */
    Object confirmOrderCode(Request request) {
        JSONObject order = talentOrder(request);
        int status = order.getIntValue("status");
        if (status != 1 && status != 3) {
            throw new ApiError("订单不能完成");
        }
        if (!request.param("pay_code").equals(order.getString("pay_code"))) {
            throw new ApiError("确认码错误");
        }
        setOrderStatus(order, 2);
        JSONObject talent = member(order.getIntValue("talent_user"));
        talent.put("balance", talent.getDoubleValue("balance") + order.getDoubleValue("slice_talent"));
        return new JSONObject();
    }

    /** CONFIRM_CANCEL_ORDER: the talent agrees to the customer's cancel (status 3 → 4); a paid order is refunded. */
    Object confirmCancelOrder(Request request) {
        JSONObject order = talentOrder(request);
        if (order.getIntValue("status") != 3) {
            throw new ApiError("订单没有申请取消");
        }
        setOrderStatus(order, 4);
        if (order.getIntValue("pay_status") == 1) {
            order.put("pay_status", 8);
            order.put("pay_status_text", "已退款");
        }
        return new JSONObject();
    }

    private JSONObject invite(Request request) {
        for (JSONObject invite : invites) {
            if (invite.getIntValue("id") == request.arg(0)) {
                return invite;
            }
        }
        throw new ApiError("没有这个邀约");
    }

    /** ORDER_INVITE_DETAIL_PATH: an invitation, user its customer, is_accept whether I accepted it. */
    Object inviteDetail(Request request) {
        JSONObject me = loginMember(request);
        JSONObject invite = invite(request);
        JSONObject view = talentView(invite);
        JSONArray accepts = invite.getJSONArray("accepts");
        view.put("is_accept", accepts != null && accepts.contains(me.get("id")));
        return view;
    }

    /** ORDER_INVITE_ACCEPT_PATH: a talent answers an open invitation. */
    Object inviteAccept(Request request) {
        JSONObject me = loginMember(request);
        JSONObject invite = invite(request);
        if (me.getIntValue("type") != 2) {
            throw new ApiError("只有达人可以应邀");
        }
        if (invite.getIntValue("status") != 0) {
            throw new ApiError("邀约已结束");
        }
        JSONArray accepts = invite.getJSONArray("accepts");
        if (accepts == null) {
            accepts = new JSONArray();
            invite.put("accepts", accepts);
        }
        if (!accepts.contains(me.get("id"))) {
            accepts.add(me.get("id"));
        }
        return new JSONObject();
    }

    /** WITHDRAW_CASH_PATH: amount from the balance to the member's pay account; the record waits (status 0). */
    Object withdrawCash(Request request) {
        JSONObject member = loginMember(request);
        double amount = request.number("amount");
        double balance = member.getDoubleValue("balance");
        if (amount <= 0 || amount > balance) {
            throw new ApiError(amount <= 0 ? "提现金额必须大于0" : "余额不足");
        }
        if (member.getString("pay_account") == null) {
            throw new ApiError("请先设置提现账户");
        }
        JSONObject record = new JSONObject(true);
        record.put("id", withdraws.size() + 1);
        record.put("no", "TX" + System.currentTimeMillis());
        record.put("create_user", member.get("id"));
        record.put("create_user_text", member.get("name"));
        record.put("amount", amount);
        record.put("amount_old", balance);
        record.put("amount_new", balance - amount);
        record.put("status", 0);
        record.put("status_text", "未处理");
        record.put("pay_mode", member.get("pay_mode"));
        record.put("pay_account", member.get("pay_account"));
        record.put("pay_name", member.get("pay_name"));
        record.put("create_time", now());
        withdraws.add(record);
        member.put("balance", balance - amount);
        return new JSONObject();
    }

    /** WITHDRAW_CASH_LIST_PATH: the member's withdrawals, newest first. */
    Object withdrawCashList(Request request) {
        int me = loginMember(request).getIntValue("id");
        List<JSONObject> mine = new ArrayList<>();
        for (JSONObject record : withdraws) {
            if (record.getIntValue("create_user") == me) {
                mine.add(0, record);
            }
        }
        return mine;
    }
}
