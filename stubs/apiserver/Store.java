/* State of the API server stand-in (see ApiServer): the seed's records as fastjson objects, changed in memory by the
   requests, and the endpoints that read and change them. */
package apiserver;

import apiserver.ApiServer.ApiError;
import apiserver.ApiServer.Request;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.time.Year;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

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

    /* ************************* 帐户 ************************* */

    /** Picture codes drawn, to the client's address, and SMS codes issued, to the mobile: each is used once. */
    public final Map<String, String> captchas = new HashMap<>();
    public final Map<String, String> smsCodes = new HashMap<>();
    /** Uploaded files, to the path they are served under, such as "upload/head/7-1a2b3c4d.jpg". */
    public final Map<String, byte[]> uploads = new HashMap<>();
    /** Texts by title {title, content}: the user agreement, 关于我们. */
    public final List<JSONObject> contents;
    private static final SecureRandom RANDOM = new SecureRandom();

    /** api/verifycode/ (RegisterActivity's picture code): a PNG of four characters, kept for the client. */
    Object captcha(Request request) {
        String chars = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            code.append(chars.charAt(RANDOM.nextInt(chars.length())));
        }
        captchas.put(request.client, code.toString());
        BufferedImage image = new BufferedImage(100, 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(Color.WHITE);
        graphics.fillRect(0, 0, 100, 40);
        graphics.setColor(Color.DARK_GRAY);
        graphics.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 26));
        graphics.drawString(code.toString(), 12, 30);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", png);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return png.toByteArray();
    }

    public JSONObject memberByMobile(String mobile) {
        for (JSONObject member : members) {
            if (member.getString("mobile").equals(mobile)) {
                return member;
            }
        }
        return null;
    }

    /** VCODE_PATH: mobile and pvcode, the picture code drawn for this client; the SMS stand-in logs the code. */
    Object sendSmsCode(Request request) {
        String drawn = captchas.remove(request.client);
        if (drawn == null || !drawn.equalsIgnoreCase(request.param("pvcode"))) {
            throw new ApiError("图片验证码错误，请刷新后重试");
        }
        if (memberByMobile(request.param("mobile")) != null) {
            throw new ApiError("该手机号已注册");
        }
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        smsCodes.put(request.param("mobile"), code);
        System.out.println("[短信] " + request.param("mobile") + " 验证码: " + code);
        return new JSONObject();
    }

    private void checkSmsCode(Request request) {
        String code = smsCodes.get(request.param("mobile"));
        if (code == null || !code.equals(request.param("vcode"))) {
            throw new ApiError("短信验证码错误");
        }
    }

    /** REGISTER_CHECK_PATH: mobile and vcode, the SMS code issued for it. */
    Object registerCheck(Request request) {
        checkSmsCode(request);
        return new JSONObject();
    }

    /** REGISTER_SET_PWD_PATH: mobile, vcode and password; creates the member and logs it in. */
    Object register(Request request) {
        checkSmsCode(request);
        if (memberByMobile(request.param("mobile")) != null) {
            throw new ApiError("该手机号已注册");
        }
        if (request.param("password").length() < 6) {
            throw new ApiError("密码不能少于6位");
        }
        smsCodes.remove(request.param("mobile"));
        JSONObject member = new JSONObject(true);
        member.put("id", members.stream().mapToInt(m -> m.getIntValue("id")).max().orElse(0) + 1);
        member.put("mobile", request.param("mobile"));
        member.put("password", request.param("password"));
        member.put("name", "");
        member.put("type", 3);
        member.put("sex", 0);
        member.put("birthday", "");
        member.put("head_img", "");
        member.put("last_login", now());
        member.put("cert_status", 0);
        member.put("talent_status", 0);
        member.put("balance", 0.0);
        members.add(member);
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, member.getInteger("id"));
        return userInfo(member, token);
    }

    /** Keeps an uploaded file under upload/folder/ and gives its path, or null when none was sent. */
    private String saveUpload(Request request, String field, String folder, JSONObject member) {
        byte[] file = request.files.get(field);
        if (file == null || file.length == 0) {
            return null;
        }
        String path = "upload/" + folder + "/" + member.get("id") + "-" + UUID.randomUUID().toString().substring(0, 8)
                + ".jpg";
        uploads.put(path, file);
        return path;
    }

    /** REGISTER_FINISH_PATH: name, sex, birthday ("1999-09-01") and the file head_img; the UserInfo again. */
    Object registerFinish(Request request) {
        JSONObject member = loginMember(request);
        String head = saveUpload(request, "head_img", "head", member);
        if (request.param("name").isEmpty() || head == null
                || !request.param("birthday").matches("\\d{4}-\\d{1,2}-\\d{1,2}")) {
            throw new ApiError("请填写昵称、性别、出生日期并上传头像");
        }
        member.put("name", request.param("name"));
        member.put("sex", (int) request.number("sex"));
        member.put("birthday", request.param("birthday"));
        member.put("age", Year.now().getValue() - Integer.parseInt(request.param("birthday").substring(0, 4)));
        member.put("head_img", head);
        return userInfo(member, request.param("token"));
    }

    /** MEMBER_PROFILE_PATH, USER_INFO_URL: the logged-in member's UserInfo. */
    Object profile(Request request) {
        return userInfo(loginMember(request), request.param("token"));
    }

    /** MEMBER_PROFILE_SAVE_PATH: name, or the file head_img. */
    Object saveProfile(Request request) {
        JSONObject member = loginMember(request);
        String head = saveUpload(request, "head_img", "head", member);
        if (head != null) {
            member.put("head_img", head);
        } else if (!request.param("name").isEmpty()) {
            member.put("name", request.param("name"));
        } else {
            throw new ApiError("没有要保存的资料");
        }
        return new JSONObject();
    }

    /** PASSWORD_MODIFY_PATH: old_password and new_password. */
    Object modifyPassword(Request request) {
        JSONObject member = loginMember(request);
        if (!member.getString("password").equals(request.param("old_password"))) {
            throw new ApiError("原密码错误");
        }
        if (request.param("new_password").length() < 6) {
            throw new ApiError("新密码不能少于6位");
        }
        member.put("password", request.param("new_password"));
        return new JSONObject();
    }

    /** CERT_SAVE_PATH: name, id_num and the files id_img1..3 (front, back, held); the member waits for review (1). */
    Object saveCert(Request request) {
        JSONObject member = loginMember(request);
        if (request.param("name").isEmpty() || request.param("id_num").isEmpty()) {
            throw new ApiError("请填写真实姓名和身份证号");
        }
        JSONObject cert = new JSONObject(true);
        for (String field : Arrays.asList("id_img1", "id_img2", "id_img3")) {
            cert.put(field, saveUpload(request, field, "cert", member));
            if (cert.get(field) == null) {
                throw new ApiError("请上传身份证照片");
            }
        }
        member.putAll(cert);
        member.put("real_name", request.param("name"));
        member.put("id_num", request.param("id_num"));
        member.put("cert_status", 1);
        return new JSONObject();
    }

    /** CONTENT_BY_TITLE, NEWS_SINGLE_PATH: the text {title, content} with the posted title. */
    Object content(Request request) {
        for (JSONObject content : contents) {
            if (content.getString("title").equals(request.param("title"))) {
                return content;
            }
        }
        throw new ApiError("没有这项内容");
    }
}
