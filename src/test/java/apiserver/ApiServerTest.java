package apiserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import static cm.hetao.yingyue.ApiConstants.*;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The rules of the API server stand-in that the home page rests on.
 */
public class ApiServerTest {
    private static ApiServer server;

    @BeforeClass
    public static void startServer() throws IOException {
        server = ApiServer.start(0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    private static HttpURLConnection open(String path) throws IOException {
        return (HttpURLConnection) new URL("http://127.0.0.1:" + server.getPort() + "/" + path).openConnection();
    }

    /**
     * Posts the form fields (name, value, name, value …) and gives back the reply.
     */
    private static JSONObject post(String path, String... fields) throws IOException {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < fields.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
        }
        HttpURLConnection connection = open(path);
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.toString().getBytes(UTF_8));
        }
        try (InputStream in = connection.getInputStream()) {
            return JSON.parseObject(new String(in.readAllBytes(), UTF_8));
        }
    }

    private static List<Integer> ids(JSONArray talents) {
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < talents.size(); i++) {
            ids.add(talents.getJSONObject(i).getInteger("id"));
        }
        return ids;
    }

    @Test
    public void recommendedTalentsAreGroupedByCategoryAndNearestFirst() throws IOException {
        JSONArray groups = post(TALENT_HOME_RECOMMEND_LIST_PATH, "lat", "30.27", "lng", "120.15").getJSONArray("data");
        // 全部 has no talents and is left out
        List<String> names = new ArrayList<>();
        for (int i = 0; i < groups.size(); i++) {
            names.add(groups.getJSONObject(i).getString("name"));
        }
        assertEquals(Arrays.asList("看电影", "运动健身", "美食", "游戏"), names);
        JSONArray films = groups.getJSONObject(0).getJSONArray("data");
        assertEquals(Arrays.asList(2, 4, 5), ids(films));
        // each talent comes with its own offer in that category
        assertEquals("影院观影", films.getJSONObject(0).getJSONObject("service").getString("name"));
        assertEquals(100.0, films.getJSONObject(0).getJSONObject("service").getDoubleValue("price"), 0);

        // from talent 5's doorstep, talent 5 comes first
        groups = post(TALENT_HOME_RECOMMEND_LIST_PATH, "lat", "30.20", "lng", "120.05").getJSONArray("data");
        assertEquals(Arrays.asList(5, 2, 4), ids(groups.getJSONObject(0).getJSONArray("data")));
    }

    @Test
    public void hiddenTalentsAreNotRecommended() throws IOException {
        server.store.member(2).put("talent_invisible", true);
        try {
            JSONArray groups = post(TALENT_HOME_RECOMMEND_LIST_PATH, "lat", "30.27", "lng", "120.15").getJSONArray("data");
            assertEquals(Arrays.asList(4, 5), ids(groups.getJSONObject(0).getJSONArray("data")));
        } finally {
            server.store.member(2).put("talent_invisible", false);
        }
    }

    @Test
    public void memberActionsNeedTheTokenOfALogin() throws IOException {
        JSONObject refused = post(COORD_SAVE_PATH, "area", "宁波市", "lat", "29.87", "lng", "121.55");
        assertEquals(0, refused.getIntValue("success"));
        assertEquals("请先登录", refused.getString("msg"));
        assertEquals(0, post(LOGIN_PATH, "mobile", "13800000001", "password", "654321").getIntValue("success"));

        JSONObject user = post(LOGIN_PATH, "mobile", "13800000001", "password", "123456").getJSONObject("data");
        assertEquals("1", user.getString("rc_token"));
        String token = user.getString("token");
        JSONObject saved = post(COORD_SAVE_PATH + "?token=" + token, "area", "宁波市", "lat", "29.87", "lng", "121.55");
        assertEquals("{}", saved.getString("data"));
        JSONObject member = server.store.member(1);
        assertEquals("宁波市", member.getString("area"));
        assertEquals(29.87, member.getDoubleValue("lat"), 0);
        assertEquals(121.55, member.getDoubleValue("lng"), 0);

        post(VISIT_PATH + "?token=" + token, "platform", "android", "resolution", "1080*1920");
        JSONObject visit = server.store.visits.get(server.store.visits.size() - 1);
        assertEquals("1080*1920", visit.getString("resolution"));
        assertEquals(1, visit.getIntValue("member"));
    }

    @Test
    public void advertsComeByPosition() throws IOException {
        JSONArray home = post(String.format(ADVERT_LIST_PATH, 0)).getJSONArray("data");
        List<Integer> types = new ArrayList<>();
        for (int i = 0; i < home.size(); i++) {
            types.add(home.getJSONObject(i).getInteger("type"));
        }
        assertEquals(Arrays.asList(0, 0, 1, 2), types);
        assertEquals(3, post(String.format(ADVERT_LIST_PATH, 1)).getJSONArray("data").size());
    }

    @Test
    public void newsListsNewestFirstAndADetailHasItsContent() throws IOException {
        JSONArray list = post(NEWS_LIST_PATH).getJSONArray("data");
        assertEquals(Arrays.asList(3, 2, 1), ids(list));
        assertEquals(null, list.getJSONObject(0).get("content"));
        JSONObject article = post(String.format(NEWS_DETAIL_PATH, 2)).getJSONObject("data");
        assertEquals("安全约见须知", article.getString("title"));
        assertTrue(article.getString("content").startsWith("<p>"));
        assertEquals("资讯不存在", post(String.format(NEWS_DETAIL_PATH, 99)).getString("msg"));
    }

    @Test
    public void appVersionIsTheRecordWithADownloadOnThisServer() throws IOException {
        JSONObject version = post(APP_VERSION_PATH).getJSONObject("data");
        // the app under Robolectric has versionCode 0: no update by default
        assertEquals(0, version.getIntValue("version_code"));

        server.store.version.put("version_code", 2);
        try {
            version = post(APP_VERSION_PATH).getJSONObject("data");
            assertEquals(2, version.getIntValue("version_code"));
            HttpURLConnection download = (HttpURLConnection) new URL(version.getString("download_url")).openConnection();
            assertEquals(200, download.getResponseCode());
        } finally {
            server.store.version.put("version_code", 0);
        }
    }

    @Test
    public void picturesNamedByTheHomeListsAreServed() throws IOException {
        List<String> paths = new ArrayList<>();
        for (Object classify : post(SERVICE_CLASSIFY_LIST_PATH).getJSONArray("data")) {
            paths.add(((JSONObject) classify).getString("image1"));
        }
        for (Object advert : post(String.format(ADVERT_LIST_PATH, 0)).getJSONArray("data")) {
            paths.add(((JSONObject) advert).getString("image"));
        }
        for (Object group : post(TALENT_HOME_RECOMMEND_LIST_PATH, "lat", "30.27", "lng", "120.15").getJSONArray("data")) {
            for (Object talent : ((JSONObject) group).getJSONArray("data")) {
                paths.add(((JSONObject) talent).getString("head_img"));
            }
        }
        for (String path : paths) {
            HttpURLConnection connection = open(path);
            assertEquals(path, 200, connection.getResponseCode());
            assertTrue(path, connection.getContentType().startsWith("image/png"));
        }
        assertEquals(404, open("upload/head/99.png").getResponseCode());
    }

    /* 发现 */

    private static List<Integer> talentIds(String path, String... fields) throws IOException {
        return ids(post(path, fields).getJSONArray("data"));
    }

    @Test
    public void categoryTalentsComeNearestFirstInPagesOfTwo() throws IOException {
        String films = String.format(TALENT_RECOMMEND_LIST_PATH, 1, 0) + "&page=";
        assertEquals(Arrays.asList(2, 4), talentIds(films + 1, "lat", "30.27", "lng", "120.15"));
        assertEquals(Arrays.asList(5), talentIds(films + 2, "lat", "30.27", "lng", "120.15"));
        assertEquals(Arrays.asList(), talentIds(films + 3, "lat", "30.27", "lng", "120.15"));
        assertEquals(Arrays.asList(5, 2), talentIds(films + 1, "lat", "30.20", "lng", "120.05"));
        // a sub-service: only its talents, with that offer
        JSONArray privateCinema = post(String.format(TALENT_RECOMMEND_LIST_PATH, 1, 12) + "&page=1", "lat", "30.27", "lng", "120.15").getJSONArray("data");
        assertEquals(Arrays.asList(4), ids(privateCinema));
        assertEquals(150.0, privateCinema.getJSONObject(0).getJSONObject("service").getDoubleValue("price"), 0);
    }

    @Test
    public void nearbyTalentsAreThoseWithinTenKilometres() throws IOException {
        assertEquals(Arrays.asList(2, 4), talentIds(String.format(TALENT_NEAR_LIST_PATH, "1/0"), "lat", "30.27", "lng", "120.15"));
        assertEquals(Arrays.asList(5), talentIds(String.format(TALENT_NEAR_LIST_PATH, "1/0"), "lat", "30.20", "lng", "120.05"));
    }

    @Test
    public void filterMatchesSexAndAgeAndSearchTheName() throws IOException {
        String films = String.format(TALENT_FILTER_LIST_PATH, "1/0");
        assertEquals(Arrays.asList(2, 4), talentIds(films, "sex", "2", "age_start", "21", "age_stop", "25"));
        assertEquals(Arrays.asList(4), talentIds(films, "sex", "0", "age_start", "24", "age_stop", "24"));
        assertEquals(Arrays.asList(2, 4, 5), talentIds(films, "sex", "0", "age_start", "0", "age_stop", "0"));
        assertEquals("参数错误: age_start", post(films, "sex", "0", "age_start", "abc", "age_stop", "abc").getString("msg"));

        assertEquals(Arrays.asList(2), talentIds(String.format(TALENT_SEARCH_LIST_PATH, "1/0"), "name", "小"));
        assertEquals(Arrays.asList(), talentIds(String.format(TALENT_SEARCH_LIST_PATH, "2/0"), "name", "大伟"));
    }

    @Test
    public void followingNeedsALoginAndATalent() throws IOException {
        assertEquals("请先登录", post(COLLECTION_ADD_PATH, "talent", "2").getString("msg"));
        String token = "?token=" + post(LOGIN_PATH, "mobile", "13800000006", "password", "123456").getJSONObject("data").getString("token");
        assertEquals(0, post(COLLECTION_ADD_PATH + token, "talent", "1").getIntValue("success"));

        assertEquals("{}", post(COLLECTION_ADD_PATH + token, "talent", "2").getString("data"));
        assertEquals(Arrays.asList(2), ids(post(COLLECTION_LIST_PATH + token).getJSONArray("data")));
        String profile = String.format(MEMBER_PROFILE_BY_ID_PATH, 2);
        assertTrue(post(profile + token).getJSONObject("data").getBooleanValue("is_collection"));
        // seen without a login
        assertEquals(false, post(profile).getJSONObject("data").getBooleanValue("is_collection"));

        assertEquals("{}", post(String.format(COLLECTION_DELETE_PATH, 2) + token).getString("data"));
        assertEquals(Arrays.asList(), ids(post(COLLECTION_LIST_PATH + token).getJSONArray("data")));
    }
}
