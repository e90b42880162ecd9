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
        comments.addAll(data.getJSONArray("comments").toJavaList(JSONObject.class));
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

    /* ************************* 发现: 分类、达人列表与地图、搜索、达人资料、关注 ************************* */

    /** Talents in a page of TALENT_RECOMMEND_LIST_PATH. */
    static final int PAGE_SIZE = 2;
    /** Metres around the posted point that TALENT_NEAR_LIST_PATH looks. */
    static final double NEAR_RADIUS = 10000;

    /** Comments on talents {id, talent, create_user, grade, content, create_time}. */
    public final List<JSONObject> comments = new ArrayList<>();

    JSONObject classify(int id) {
        for (JSONObject classify : classifies) {
            if (classify.getIntValue("id") == id) {
                return classify;
            }
        }
        throw new ApiError("没有这个分类");
    }

    /**
     * The listed talent's offer of the service subId of the category (any of the category's when subId is 0) as a
     * service, or null.
     */
    JSONObject offerOf(JSONObject member, JSONObject classify, int subId) {
        if (!isListedTalent(member)) {
            return null;
        }
        if (subId == 0) {
            return offerIn(member, classify);
        }
        JSONObject own = ownOffer(member, subId);
        if (own == null) {
            return null;
        }
        JSONObject offer = new JSONObject(new LinkedHashMap<>(service(subId)));
        offer.put("price", own.get("price"));
        return offer;
    }

    /**
     * The listed talents with an offer in "categoryId/subServiceId" (the path's text), each with that offer as
     * service.
     */
    List<JSONObject> talentsIn(String ids) {
        String[] parts = ids.split("/");
        JSONObject classify = classify(Integer.parseInt(parts[0]));
        List<JSONObject> talents = new ArrayList<>();
        for (JSONObject member : members) {
            JSONObject offer = offerOf(member, classify, Integer.parseInt(parts[1]));
            if (offer != null) {
                JSONObject talent = view(member);
                talent.put("service", offer);
                talents.add(talent);
            }
        }
        return talents;
    }

    /** Sorts the talents nearest to the posted lat/lng first. */
    static List<JSONObject> nearestFirst(List<JSONObject> talents, Request request) {
        double lat = request.number("lat");
        double lng = request.number("lng");
        talents.sort(Comparator.comparingDouble(
                talent -> distance(lat, lng, talent.getDoubleValue("lat"), talent.getDoubleValue("lng"))));
        return talents;
    }

    /** SERVICE_CLASSIFY_ITEMS_PATH: the services of the category {id, name}. */
    Object classifyItems(Request request) {
        JSONArray items = new JSONArray();
        for (Object service : classify(request.arg(0)).getJSONArray("services")) {
            JSONObject item = new JSONObject(true);
            item.put("id", ((JSONObject) service).get("id"));
            item.put("name", ((JSONObject) service).get("name"));
            items.add(item);
        }
        return items;
    }

    /**
     * TALENT_RECOMMEND_LIST_PATH: the talents of category service (of sub_service when not 0), nearest to lat/lng
     * first, page (from 1) of PAGE_SIZE; past the last page an empty list.
     */
    Object talentRecommend(Request request) {
        List<JSONObject> talents = nearestFirst(talentsIn(request.param("service") + "/" + request.param("sub_service")), request);
        int from = Math.max(0, ((int) request.number("page") - 1) * PAGE_SIZE);
        return talents.subList(Math.min(from, talents.size()), Math.min(from + PAGE_SIZE, talents.size()));
    }

    /** TALENT_NEAR_LIST_PATH: the talents of "categoryId/subServiceId" within NEAR_RADIUS of lat/lng, nearest first. */
    Object talentNear(Request request) {
        List<JSONObject> near = new ArrayList<>();
        for (JSONObject talent : nearestFirst(talentsIn(request.args.get(0)), request)) {
            if (distance(request.number("lat"), request.number("lng"), talent.getDoubleValue("lat"), talent.getDoubleValue("lng")) <= NEAR_RADIUS) {
                near.add(talent);
            }
        }
        return near;
    }

    /**
     * TALENT_FILTER_LIST_PATH: the talents of "categoryId/subServiceId" of sex (0 any) aged age_start to age_stop
     * (0 and 0: any age).
     */
    Object talentFilter(Request request) {
        int sex = (int) request.number("sex");
        double start = request.number("age_start");
        double stop = request.number("age_stop");
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject talent : talentsIn(request.args.get(0))) {
            int age = talent.getIntValue("age");
            if ((sex == 0 || talent.getIntValue("sex") == sex) && (start == 0 && stop == 0 || age >= start && age <= stop)) {
                found.add(talent);
            }
        }
        return found;
    }

    /** TALENT_SEARCH_LIST_PATH: the talents of "categoryId/subServiceId" whose name holds name. */
    Object talentSearch(Request request) {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject talent : talentsIn(request.args.get(0))) {
            if (talent.getString("name").contains(request.param("name"))) {
                found.add(talent);
            }
        }
        return found;
    }

    /** The member's offer of the service id, or null. */
    static JSONObject ownOffer(JSONObject member, int serviceId) {
        JSONArray offers = member == null ? null : member.getJSONArray("services");
        for (int i = 0; offers != null && i < offers.size(); i++) {
            if (offers.getJSONObject(i).getIntValue("id") == serviceId) {
                return offers.getJSONObject(i);
            }
        }
        return null;
    }

    /**
     * SERVICE_LIST_PATH: the categories {id, name, list: [service with is_get: the logged-in member offers it, and
     * ch_status false]}, 全部 last.
     */
    Object serviceList(Request request) {
        JSONObject member = member(tokens.getOrDefault(request.param("token"), 0));
        JSONArray groups = new JSONArray();
        for (JSONObject classify : classifies) {
            JSONArray list = new JSONArray();
            for (Object service : classify.getJSONArray("services")) {
                JSONObject item = new JSONObject(new LinkedHashMap<>((JSONObject) service));
                item.put("is_get", ownOffer(member, item.getIntValue("id")) != null);
                // AddOrSelectionServiceActivity reads ch_status unboxed; it marks the services ticked on the screen
                item.put("ch_status", false);
                list.add(item);
            }
            JSONObject group = new JSONObject(true);
            group.put("id", classify.get("id"));
            group.put("name", classify.get("name"));
            group.put("list", list);
            groups.add(group);
        }
        return groups;
    }

    /** MEMBER_SERVICE_ADD_PATH: service, ids joined with commas, added to the member's offers at the list price. */
    Object memberServiceAdd(Request request) {
        JSONObject member = loginMember(request);
        if (member.getJSONArray("services") == null) {
            member.put("services", new JSONArray());
        }
        for (String id : request.param("service").split(",")) {
            JSONObject service = service(Integer.parseInt(id.trim()));
            if (ownOffer(member, service.getIntValue("id")) == null) {
                JSONObject offer = new JSONObject(true);
                offer.put("id", service.get("id"));
                offer.put("price", service.get("price"));
                member.getJSONArray("services").add(offer);
            }
        }
        return new JSONObject();
    }

    JSONObject service(int id) {
        for (JSONObject classify : classifies) {
            for (Object service : classify.getJSONArray("services")) {
                if (((JSONObject) service).getIntValue("id") == id) {
                    return (JSONObject) service;
                }
            }
        }
        throw new ApiError("没有这个服务");
    }

    /** The offers of the member as services with the member's price, classify_text and times taken. */
    JSONArray offers(JSONObject member) {
        JSONArray list = new JSONArray();
        JSONArray offers = member.getJSONArray("services");
        for (int i = 0; offers != null && i < offers.size(); i++) {
            JSONObject offer = offers.getJSONObject(i);
            for (JSONObject classify : classifies) {
                for (Object service : classify.getJSONArray("services")) {
                    if (((JSONObject) service).getIntValue("id") == offer.getIntValue("id")) {
                        JSONObject item = new JSONObject(new LinkedHashMap<>((JSONObject) service));
                        item.put("price", offer.get("price"));
                        item.put("classify_text", classify.get("name"));
                        item.put("times", offer.getIntValue("times"));
                        item.put("status", !Boolean.FALSE.equals(offer.getBoolean("status")));
                        item.put("is_get", true);
                        list.add(item);
                    }
                }
            }
        }
        return list;
    }

    /** Whether the member whose token the request carries (if any) follows the member. */
    boolean isFollowed(Request request, int id) {
        JSONObject follower = member(tokens.getOrDefault(request.param("token"), 0));
        JSONArray collections = follower == null ? null : follower.getJSONArray("collections");
        return collections != null && collections.contains(id);
    }

    JSONObject existingMember(int id) {
        JSONObject member = member(id);
        if (member == null) {
            throw new ApiError("没有这个会员");
        }
        return member;
    }

    /** TALENT_DETAIL_URL, TALENT_PROFILE_PATH: {talent, service: its offers, is_collection}. */
    Object talentProfile(Request request) {
        JSONObject member = existingMember(request.arg(0));
        JSONObject reply = new JSONObject(true);
        reply.put("talent", view(member));
        reply.put("service", offers(member));
        reply.put("is_collection", isFollowed(request, request.arg(0)));
        return reply;
    }

    /** MEMBER_PROFILE_BY_ID_PATH: the talent profile with the member's type, name and record. */
    Object memberProfileById(Request request) {
        JSONObject reply = (JSONObject) talentProfile(request);
        JSONObject member = existingMember(request.arg(0));
        reply.put("type", member.get("type"));
        reply.put("name", member.get("name"));
        reply.put("member", view(member));
        return reply;
    }

    /** TALENT_COMMENT_LIST_PATH: the talent's comments, newest first, with the writer's name and head_img. */
    Object commentList(Request request) {
        JSONArray list = new JSONArray();
        for (JSONObject comment : comments) {
            if (comment.getIntValue("talent") == request.arg(0)) {
                JSONObject item = new JSONObject(new LinkedHashMap<>(comment));
                JSONObject writer = member(comment.getIntValue("create_user"));
                item.put("create_user_text", writer.get("name"));
                item.put("create_user_head_img", writer.get("head_img"));
                list.add(0, item);
            }
        }
        return list;
    }

    /** COLLECTION_ADD_PATH: the member follows the talent. */
    Object collectionAdd(Request request) {
        JSONObject member = loginMember(request);
        int talent = (int) request.number("talent");
        if (!isListedTalent(existingMember(talent))) {
            throw new ApiError("只能关注达人");
        }
        if (member.getJSONArray("collections") == null) {
            member.put("collections", new JSONArray());
        }
        if (!member.getJSONArray("collections").contains(talent)) {
            member.getJSONArray("collections").add(talent);
        }
        return new JSONObject();
    }

    /** COLLECTION_DELETE_PATH: the member no longer follows the talent. */
    Object collectionDelete(Request request) {
        JSONArray collections = loginMember(request).getJSONArray("collections");
        if (collections != null) {
            collections.remove(Integer.valueOf(request.arg(0)));
        }
        return new JSONObject();
    }

    /** COLLECTION_LIST_PATH: the talents the member follows, in the order followed. */
    Object collectionList(Request request) {
        JSONArray list = new JSONArray();
        JSONArray collections = loginMember(request).getJSONArray("collections");
        for (int i = 0; collections != null && i < collections.size(); i++) {
            list.add(view(member(collections.getIntValue(i))));
        }
        return list;
    }
}
