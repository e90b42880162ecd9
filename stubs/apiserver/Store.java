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

    /* ************************* 资讯 ************************* */

    /** NEWS_LIST_PATH: the articles {id, title, image, create_time}, newest first. */
    Object newsList(Request request) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject article : news) {
            JSONObject item = new JSONObject(new LinkedHashMap<>(article));
            item.remove("content");
            list.add(item);
        }
        list.sort(Comparator.comparing((JSONObject item) -> item.getString("create_time")).reversed());
        return list;
    }

    /** NEWS_DETAIL_PATH: the article with the id in the path, with its HTML content. */
    Object newsDetail(Request request) {
        for (JSONObject article : news) {
            if (article.getIntValue("id") == request.arg(0)) {
                return article;
            }
        }
        throw new ApiError("资讯不存在");
    }
}
