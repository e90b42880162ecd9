/*
 * Covers the talent's side of the app against the in-process server: applying, the talent centre
 * and data, service settings, received orders and withdrawals. logIn is ServerSupport's, which
 * logs in through LoginActivity. Tests seed or change server.store, drive the screens with click,
 * next and answer, and then check both the labels shown and what the store holds. next builds the
 * screen a tapped view started. answer builds a screen started for a result, lets a lambda act on
 * it, and delivers its result code and intent back. played collects every media source the shadow
 * media player is given, so voice playback can be checked.
 */
package cm.hetao.yingyue;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.media.audio.AudioRecorder;
import com.werb.mediautilsdemo.activity.VideoRecorderActivity;
import com.yanzhenjie.album.ui.AlbumActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.Vector;
import java.util.function.Consumer;


import cm.hetao.yingyue.activity.BaiDuLocationDetailActivity;
import cm.hetao.yingyue.activity.MoreActivity;
import cm.hetao.yingyue.activity.NewTalentInfoActivity;
import cm.hetao.yingyue.activity.PhotoDetailActivity;
import cm.hetao.yingyue.activity.TalentAcceptOrderActivity;
import cm.hetao.yingyue.activity.TalentAcceptOrdersDetailsActivity;
import cm.hetao.yingyue.activity.TalentAgreementActivity;
import cm.hetao.yingyue.activity.TalentAuthenticationActivity;
import cm.hetao.yingyue.activity.TalentCenterActivity;
import cm.hetao.yingyue.activity.TalentDetailActivity;
import cm.hetao.yingyue.activity.TalentInfoActivity;
import cm.hetao.yingyue.activity.TalentSetActivity;
import cm.hetao.yingyue.activity.TalentWithdrawalsActivity;
import cm.hetao.yingyue.activity.TalentWithdrawalsRecordActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The talent's side, from 更多: applying, the talent centre and data, service settings, received orders and
 * invitations, withdrawals.
 */
@RunWith(RobolectricTestRunner.class)
public class TalentTest extends ServerSupport {
    /** What the media player was asked to play. */
    private final List<DataSource> played = new Vector<>();

    /**
     * Runs before each test, so all tests may use the camera, microphone, phone state and storage
     * without permission prompts.
     */
    @Before
    public void grantAndPlay() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The provider is called for each data source a shadow media player is given. It records
        // the source and reports a 1000 ms medium with no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(1000, 0);
        });
    }

    /** The screen that from started, built with the intent it sent. */
    private static <T extends Activity> T next(Activity from, Class<T> cls) {
        // getNextStartedActivity removes the intent, so the next call sees the screen started
        // after it; the class check fails fast on a wrong target.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Runs the screen caller started for a result, lets the user act on it, and hands its answer back. */
    private static void answer(Activity caller, Class<? extends Activity> cls, Consumer<Activity> user) {
        // The caller's started intent doubles as the request, so receiveResult matches it to the
        // pending request.
        Intent request = shadowOf(caller).getNextStartedActivity();
        assertEquals(cls.getName(), request.getComponent().getClassName());
        Activity started = Robolectric.buildActivity(cls, request).setup().get();
        user.accept(started);
        // Whatever result code and intent the screen set while user ran are delivered as is,
        // including none.
        shadowOf(caller).receiveResult(request, shadowOf(started).getResultCode(), shadowOf(started).getResultIntent());
    }

    /** The first view under root showing text, or of class cls when text is null. */
    private static View find(View root, String text, Class<?> cls) {
        // With text null any view of cls matches; otherwise any TextView showing exactly text
        // matches and cls is ignored.
        if (text == null ? cls.isInstance(root) : root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        // The search is depth-first in child order and returns the first match, or null when
        // nothing under root matches.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), text, cls);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void clickInDialog(String text) throws Exception {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog must show the text, or find returns null; click also resets the xUtils click
        // timer so quick taps are not dropped.
        click(find(dialog.getWindow().getDecorView(), text, null));
        // Idling lets the work the dialog button posts run before the test checks anything.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static void waitForText(Activity activity, int id, String text) throws Exception {
        // Polls through waitUntil, so it fails after 10 s if the label never shows text.
        waitUntil(() -> text.equals(text(activity, id)));
    }

    private static void waitForToast(String text) throws Exception {
        waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static MoreActivity more(ActivityController<MoreActivity> controller) throws Exception {
        // Waits until the coupon label starts with 优惠券( before handing the screen back, so callers
        // do not read 更多's labels too early.
        waitUntil(() -> text(controller.get(), R.id.tv_coupon_code).startsWith("优惠券("));
        return controller.get();
    }

    /** Holds the voice button for two seconds, the microphone filling the recorder's file, and lets go. */
    private static void recordVoice(TalentAuthenticationActivity auth) throws Exception {
        View voice = auth.findViewById(R.id.iv_recommendation_voice);
        // ACTION_DOWN at time 0 starts the recording as a press on the voice button would.
        voice.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // idleFor advances the main looper's clock by two seconds, standing in for the user
        // holding the button.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The recorder's private file field is read by reflection to find where it writes.
        Field file = AudioRecorder.class.getDeclaredField("file");
        file.setAccessible(true);
        // 1600 zero bytes are written there, so the file is not empty when the button is let go.
        Files.write(((File) file.get(AudioRecorder.getInstance(auth))).toPath(), new byte[1600]);
        // ACTION_UP ends the recording, and the screen confirms it with the 录制成功 toast.
        voice.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        assertEquals("录制成功", ShadowToast.getTextOfLatestToast());
    }

    /** 录制视频 in the video sheet; the recorder answers with a ten-kilobyte video. */
    private static void recordVideo(TalentAuthenticationActivity auth) throws Exception {
        File video = new File(auth.getCacheDir(), "recorded.mp4");
        // A 10240-byte file stands in for the recorded video.
        Files.write(video.toPath(), new byte[10240]);
        // testVideoPath is a static on the recorder screen, so it must be set before that screen
        // is built.
        VideoRecorderActivity.testVideoPath = video.getAbsolutePath();
        click(auth.findViewById(R.id.iv_talentauthentication_video));
        clickInDialog("录制视频");
        // No user action is needed: the recorder screen's own setup sets the result answer hands
        // back.
        answer(auth, VideoRecorderActivity.class, recorder -> { });
    }

    /** Fills the whole application (voice, a photo from the pictures folder, a recorded video) and submits it. */
    private static void apply(TalentAuthenticationActivity auth, String height) throws Exception {
        // The picture is written to the public pictures folder, so the image picker's grid has an
        // item at position 0.
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(pictures, "me.png"))) {
            // A 1200 × 1200 ARGB bitmap is compressed as a PNG.
            Bitmap.createBitmap(1200, 1200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        type(auth, R.id.et_talent_account, "me@example.com");
        type(auth, R.id.et_talent_name, "申请人");
        type(auth, R.id.et_talent_height, height);
        type(auth, R.id.et_talent_weight, "52");
        // 8888 is the referee code; the tests that call apply check it comes back in the stored
        // member.
        type(auth, R.id.et_recommendation_code, "8888");
        click(auth.findViewById(R.id.tv_talent_submit));
        // The first submit fails on the missing voice before any photo or video is given.
        assertEquals("请录制您的语音！", ShadowToast.getTextOfLatestToast());
        recordVoice(auth);
        click(auth.findViewById(R.id.iv_talentauthentication_image));
        // Picking grid item 0 selects the PNG written above, and answer returns the picker's
        // result to the form.
        answer(auth, ImageGridActivity.class, picker -> {
            GridView grid = (GridView) find(picker.getWindow().getDecorView(), null, GridView.class);
            grid.performItemClick(null, 0, 0);
        });
        click(auth.findViewById(R.id.tv_talent_submit));
        // With voice and photo present, the submit now stops at the missing video.
        assertEquals("请选择达人视频！", ShadowToast.getTextOfLatestToast());
        recordVideo(auth);
        click(auth.findViewById(R.id.tv_talent_submit));
        // The form finishes itself only after the server has accepted the application.
        waitUntil(auth::isFinishing);
        assertEquals("您的信息已提交成功,审核通过后我们会以推送消息的形式发送给您！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void memberAppliesAndIsATalentOnceTheReviewerApproves() throws Exception {
        logIn("13800000001");
        ActivityController<MoreActivity> controller = Robolectric.buildActivity(MoreActivity.class).setup();
        MoreActivity more = more(controller);
        // Member 1 starts as a non-applicant, so 更多 offers 点击申请.
        assertEquals("点击申请", text(more, R.id.tv_talent_show));
        click(more.findViewById(R.id.ll_more_master));
        TalentAgreementActivity agreement = next(more, TalentAgreementActivity.class);
        WebView web = agreement.findViewById(R.id.wv_talent_agreement);
        // The agreement page's HTML loads asynchronously into the web view, so the test waits for
        // the first loadDataWithBaseURL.
        waitUntil(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("达人认证协议"));
        click(agreement.findViewById(R.id.tv_talentagreement_determine));
        apply(next(agreement, TalentAuthenticationActivity.class), "170");

        JSONObject member = server.store.member(1);
        // talent_status 1 means under review; the submitted height, referee code and video are
        // kept in the next_ fields.
        assertEquals(1, member.getIntValue("talent_status"));
        assertEquals("170", member.getString("next_height"));
        assertEquals("8888", member.getString("referee"));
        // The stored video path must name a file the server actually received in its uploads.
        assertTrue(server.store.uploads.containsKey(member.getString("next_talent_video")));
        // a new 更多, whose own reply shows the state (the old one's would race the one after the review)
        MoreActivity waiting = more(Robolectric.buildActivity(MoreActivity.class).setup());
        assertEquals("审核中", text(waiting, R.id.tv_talent_show));
        // While the application is under review the talent row cannot be tapped.
        assertFalse(waiting.findViewById(R.id.ll_more_master).isEnabled());

        // The store approves member 1 directly, as a reviewer would.
        server.store.review(1, true);
        // Pausing and resuming the first 更多 makes it fetch the member again, now showing the
        // approved state.
        controller.pause().resume();
        waitForText(more, R.id.tv_talent_show, "点击查看");
        assertEquals("我是达人", text(more, R.id.tv_apple_master));
        click(more.findViewById(R.id.ll_more_master));
        // Once approved, the same row opens the talent centre instead of the agreement.
        TalentCenterActivity centre = next(more, TalentCenterActivity.class);
        click(centre.findViewById(R.id.rl_talentcenter_talentinfo));
        TalentInfoActivity info = next(centre, TalentInfoActivity.class);
        // The approved height shows with its unit, 170cm.
        waitForText(info, R.id.et_talentinfo_height, "170cm");
        assertEquals("me@example.com", text(info, R.id.et_talentinfo_account));
        Intent mine = new Intent().putExtra("id", 1);
        TalentDetailActivity profile = Robolectric.buildActivity(TalentDetailActivity.class, mine).setup().get();
        // The profile's views arrive with the server's reply, so the test waits for the video view
        // to exist.
        waitUntil(() -> profile.findViewById(R.id.iv_talent_detail_video) != null);
        click(profile.findViewById(R.id.iv_talent_detail_video));
        Intent video = shadowOf(profile).getNextStartedActivity();
        // The video intent's data is baseUrl plus the member's talent_video path.
        assertEquals(MyApplication.baseUrl + member.getString("talent_video"), video.getDataString());
    }

    @Test
    public void rejectedApplicationIsSentAgain() throws Exception {
        // Member 6 is seeded as rejected, status 2, before logging in so 更多 shows 审核未通过.
        server.store.member(6).put("talent_status", 2);
        logIn("13800000006");
        MoreActivity more = more(Robolectric.buildActivity(MoreActivity.class).setup());
        assertEquals("审核未通过", text(more, R.id.tv_talent_show));
        click(more.findViewById(R.id.ll_more_master));
        TalentAgreementActivity agreement = next(more, TalentAgreementActivity.class);
        click(agreement.findViewById(R.id.tv_talentagreement_determine));
        // A rejected member goes through the same agreement and form as a new applicant.
        apply(next(agreement, TalentAuthenticationActivity.class), "160");
        // The resubmitted application is under review again with its new height.
        assertEquals(1, server.store.member(6).getIntValue("talent_status"));
        assertEquals("160", server.store.member(6).getString("next_height"));
    }

    @Test
    public void videoChosenInTheAlbumComesBackToTheForm() throws Exception {
        // Member 1 is reset to status 0 so 更多 leads to the agreement.
        server.store.member(1).put("talent_status", 0);
        logIn("13800000001");
        MoreActivity more = more(Robolectric.buildActivity(MoreActivity.class).setup());
        click(more.findViewById(R.id.ll_more_master));
        TalentAgreementActivity agreement = next(more, TalentAgreementActivity.class);
        click(agreement.findViewById(R.id.tv_talentagreement_determine));
        TalentAuthenticationActivity auth = next(agreement, TalentAuthenticationActivity.class);
        // the device's media store holds one five-second video
        File video = new File(auth.getCacheDir(), "chosen.mp4");
        // The 10240-byte file is the video the album will list.
        Files.write(video.toPath(), new byte[10240]);
        ContentValues row = new ContentValues();
        row.put(MediaStore.Video.Media.DATA, video.getPath());
        row.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
        row.put(MediaStore.Video.Media.SIZE, 10240);
        row.put(MediaStore.Video.Media.DURATION, 5000);
        // Registering a provider for the media store authority makes every media store query
        // return this one row.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
            public boolean onCreate() { return true; }
            // The cursor has only the requested columns, each filled from row; a column row lacks
            // gets null.
            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
                MatrixCursor cursor = new MatrixCursor(projection);
                MatrixCursor.RowBuilder values = cursor.newRow();
                for (String column : projection) {
                    values.add(row.get(column));
                }
                return cursor;
            }
            // The provider's other operations do nothing and return null or 0.
            public String getType(Uri uri) { return null; }
            public Uri insert(Uri uri, ContentValues values) { return null; }
            public int delete(Uri uri, String selection, String[] args) { return 0; }
            public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
        });

        click(auth.findViewById(R.id.iv_talentauthentication_video));
        // 选择视频 opens the album instead of the recorder.
        clickInDialog("选择视频");
        AlbumActivity album = next(auth, AlbumActivity.class);
        RecyclerView list = (RecyclerView) find(album.getWindow().getDecorView(), null, RecyclerView.class);
        // The album loads the media store asynchronously, so the test waits for its single item.
        waitUntil(() -> list.getAdapter().getItemCount() == 1);
        // Checking the item and tapping finish returns it to the form and closes the album.
        click(list.findViewHolderForAdapterPosition(0).itemView.findViewById(com.yanzhenjie.album.R.id.layout_album_check));
        click(album.findViewById(com.yanzhenjie.album.R.id.album_menu_finish));
        waitUntil(album::isFinishing);
        click(auth.findViewById(R.id.iv_talentauthentication_video));
        clickInDialog("播放视频");
        // 播放视频 now plays the chosen file, so the started intent's data is that file's URI.
        assertEquals(Uri.fromFile(video), shadowOf(auth).getNextStartedActivity().getData());
    }

    @Test
    public void talentChangesDataAndSeesItUnderReview() throws Exception {
        // Member 2 is already an approved talent.
        logIn("13800000002");
        TalentCenterActivity centre = Robolectric.buildActivity(TalentCenterActivity.class).setup().get();
        click(centre.findViewById(R.id.rl_talentcenter_talentinfo));
        // The controller is kept so the info screen can be paused and resumed after the form
        // closes.
        ActivityController<TalentInfoActivity> infoController = Robolectric.buildActivity(TalentInfoActivity.class,
                shadowOf(centre).getNextStartedActivity()).setup();
        TalentInfoActivity info = infoController.get();
        waitForText(info, R.id.btn_talent_state, "修改资料");
        click(info.findViewById(R.id.btn_talent_state));
        TalentAuthenticationActivity auth = next(info, TalentAuthenticationActivity.class);
        // The form opens prefilled with the current height, 165.
        waitForText(auth, R.id.et_talent_height, "165");
        type(auth, R.id.et_talent_height, "166");
        // A new video is recorded before submitting, so the pending data carries one.
        recordVideo(auth);
        click(auth.findViewById(R.id.tv_talent_submit));
        waitUntil(auth::isFinishing);

        // On resume the info screen asks the server again and sees changes under review.
        infoController.pause().resume();
        waitForText(info, R.id.btn_talent_state, "查看审核中的资料");
        // The live height stays 165cm while the 166 change waits for review.
        assertEquals("165cm", text(info, R.id.et_talentinfo_height));
        click(info.findViewById(R.id.btn_talent_state));
        NewTalentInfoActivity pending = next(info, NewTalentInfoActivity.class);
        // The pending screen shows the submitted 166 height.
        waitForText(pending, R.id.et_talentinfo_height, "166cm");
        assertEquals("xiaohong@example.com", text(pending, R.id.et_talentinfo_account));
        click(pending.findViewById(R.id.iv_talentinfo_video_play));
        Intent video = shadowOf(pending).getNextStartedActivity();
        // Its video points at member 2's next_talent_video, the one just uploaded.
        assertEquals(MyApplication.baseUrl + server.store.member(2).getString("next_talent_video"), video.getDataString());
        // Fetching that URL from the in-process server returns all 10240 bytes recordVideo wrote.
        assertEquals(10240, new URL(video.getDataString()).openStream().readAllBytes().length);
    }

    @Test
    public void talentCentreShowsMyTalentData() throws Exception {
        logIn("13800000002");
        MoreActivity more = more(Robolectric.buildActivity(MoreActivity.class).setup());
        assertEquals("点击查看", text(more, R.id.tv_talent_show));
        click(more.findViewById(R.id.ll_more_master));
        TalentCenterActivity centre = next(more, TalentCenterActivity.class);
        // Member 2 has received no orders yet.
        waitForText(centre, R.id.tv_talentcenter_myordercode, "已接单0个");
        click(centre.findViewById(R.id.rl_talentcenter_talentinfo));
        TalentInfoActivity info = next(centre, TalentInfoActivity.class);
        waitForText(info, R.id.et_talentinfo_height, "165cm");
        assertEquals("48kg", text(info, R.id.et_talentinfo_weight));
        assertEquals("支付宝", text(info, R.id.et_talentinfo_collectiontype));
        click(info.findViewById(R.id.rl_talentinfo_voice));
        // The expected source is the voice file's URL under baseUrl, built the way the player will
        // see it.
        DataSource voice = DataSource.toDataSource(info, Uri.parse(MyApplication.baseUrl + "upload/sound/2.amr"));
        // Playback starts asynchronously, so the test waits until the media info provider has
        // recorded that source.
        waitUntil(() -> played.contains(voice));
        click(info.findViewById(R.id.iv_talentinfo_photo1));
        // The first photo opens PhotoDetailActivity with its URL under imageBaseUrl.
        assertEquals(MyApplication.imageBaseUrl + "upload/photo/2-1.png",
                next(info, PhotoDetailActivity.class).getIntent().getStringExtra("photo"));
        click(info.findViewById(R.id.iv_talentinfo_photo2));
        // The second photo slot and the video are empty for this talent, so each tap gives a
        // toast.
        assertEquals("没有照片", ShadowToast.getTextOfLatestToast());
        click(info.findViewById(R.id.iv_talentinfo_video_play));
        assertEquals("没有视频", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void serviceSettingsSavePricesAndOnOff() throws Exception {
        logIn("13800000004");
        for (int i = 0; i < 2; i++) {
            // Orders 900 and 901, both for service 12 and status 2, give talent 4 two received
            // orders.
            server.store.orders.add(JSON.parseObject("{id: " + (900 + i) + ", talent_user: 4, create_user: 1, service: 12, status: 2}"));
        }
        TalentCenterActivity centre = Robolectric.buildActivity(TalentCenterActivity.class).setup().get();
        // The centre counts two, since order 902 is added only after this check.
        waitForText(centre, R.id.tv_talentcenter_myordercode, "已接单2个");
        // Order 902, for service 21, is added after the centre has loaded; only the settings rows
        // below count it.
        server.store.orders.add(JSON.parseObject("{id: 902, talent_user: 4, create_user: 1, service: 21, status: 2}"));
        click(centre.findViewById(R.id.ll_talentcenter_servicesettings));
        TalentSetActivity settings = next(centre, TalentSetActivity.class);
        RecyclerView list = settings.findViewById(R.id.xrv_talent_set);
        // The settings list arrives from the server; the test waits until the adapter has five
        // items.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 5);
        View row = list.findViewHolderForAdapterPosition(1).itemView;    // 私人影院, the first of 琳琳's services
        assertEquals("私人影院", ((TextView) row.findViewById(R.id.tv_xrvitem_talentset_service)).getText().toString());
        // 私人影院's row counts only its own service's orders, 900 and 901.
        assertEquals("接单2次", ((TextView) row.findViewById(R.id.tv_xrvitem_talentset_ordernumber)).getText().toString());
        assertEquals("￥150.0/次", ((TextView) row.findViewById(R.id.tv_xrvitem_talentset_show)).getText().toString());

        click(row.findViewById(R.id.tb_xrvitem_talentset));
        // Turning the switch off is posted to the server, which confirms with a toast.
        waitForToast("服务禁用成功！");
        // The first of member 4's stored services is the 私人影院 row's offer.
        JSONObject offer = server.store.member(4).getJSONArray("services").getJSONObject(0);
        assertFalse(offer.getBoolean("status"));
        // The save button is tapped once to open the price field and once more to save it.
        click(row.findViewById(R.id.tv_xrvitem_savemodify));
        ((EditText) row.findViewById(R.id.et_xrvitem_talentset)).setText("0");
        click(row.findViewById(R.id.tv_xrvitem_savemodify));
        // A price of 0 is refused with a toast.
        assertEquals("您的输入有误，请重新输入！", ShadowToast.getTextOfLatestToast());
        click(row.findViewById(R.id.tv_xrvitem_savemodify));
        ((EditText) row.findViewById(R.id.et_xrvitem_talentset)).setText("160");
        click(row.findViewById(R.id.tv_xrvitem_savemodify));
        waitForToast("服务修改成功！");
        assertEquals("￥160.0/次", ((TextView) row.findViewById(R.id.tv_xrvitem_talentset_show)).getText().toString());
        // The new price 160.0 is stored, and 160.0 is shown per time.
        assertEquals(160.0, offer.getDoubleValue("price"), 0);
        // Editing the price leaves the service switched off.
        assertFalse(offer.getBoolean("status"));
        // showing the rows' switches posted nothing (it would have sent the layout's ￥0 as the price)
        assertFalse(ShadowToast.showedToast("价格必须大于0"));
        // each row counts its own orders, and edits on its own
        View second = list.findViewHolderForAdapterPosition(2).itemView;    // 羽毛球
        // 羽毛球's row counts only order 902.
        assertEquals("接单1次", ((TextView) second.findViewById(R.id.tv_xrvitem_talentset_ordernumber)).getText().toString());
        // Closing the first row's edit and opening the second's puts only the second row in edit
        // mode.
        click(row.findViewById(R.id.tv_xrvitem_savemodify));
        click(second.findViewById(R.id.tv_xrvitem_savemodify));
        assertEquals("保存", ((TextView) second.findViewById(R.id.tv_xrvitem_savemodify)).getText().toString());
        // The second row's button reads 保存 and its price field is visible.
        assertEquals(View.VISIBLE, second.findViewById(R.id.et_xrvitem_talentset).getVisibility());
    }

    @Test
    public void invisibleModeIsSaved() throws Exception {
        logIn("13800000004");
        TalentCenterActivity centre = Robolectric.buildActivity(TalentCenterActivity.class).setup().get();
        // The centre has loaded its data once the order count label appears.
        waitUntil(() -> text(centre, R.id.tv_talentcenter_myordercode).startsWith("已接单"));
        // Each tap on the stealth switch is posted to the server, which keeps it in
        // talent_invisible.
        click(centre.findViewById(R.id.tb_talentcenter_stealthswitch));
        waitForToast("已开启隐身开关!");
        assertTrue(server.store.member(4).getBoolean("talent_invisible"));
        click(centre.findViewById(R.id.tb_talentcenter_stealthswitch));
        waitForToast("已关闭隐身开关!");
        assertFalse(server.store.member(4).getBoolean("talent_invisible"));
    }

    /** An order customer 小明 made with the talent. */
    private static JSONObject order(int id, int talent, int status) {
        // A paid order (pay_status 1) for 健身陪练 at 120.0; pay_code is the code the talent types to
        // finish it, and slice_talent is 96.0.
        JSONObject order = JSON.parseObject("{create_user: 1, service: 22, service_name: '健身陪练',"
                + " service_classify_text: '运动健身', unit_price: 120.0, quantity: 1, total_price: 120.0, discount_price: 0.0,"
                + " slice_talent: 96.0, pay_status: 1, pay_code: '246810',"
                + " service_time: '2024-06-10 19:00', address: '西湖文化广场', note: '带毛巾', lat: 30.28, lng: 120.16,"
                + " is_comment: false, is_accept: false, create_time: '2024-06-09 10:00'}");
        order.put("id", id);
        order.put("no", "NO" + id);
        order.put("talent_user", talent);
        order.put("status", status);
        // The store keeps this same object, so the test can read the changes the server makes to
        // it.
        server.store.orders.add(order);
        return order;
    }

    private TalentAcceptOrdersDetailsActivity orderDetail(int id) throws Exception {
        // Talent 3 logs in; orderDetail is only used for orders made with talent 3.
        logIn("13800000003");
        Intent intent = new Intent().putExtra("order_id", id);
        TalentAcceptOrdersDetailsActivity detail = Robolectric.buildActivity(TalentAcceptOrdersDetailsActivity.class,
                intent).setup().get();
        // The detail screen is ready once the server's reply fills the order number.
        waitForText(detail, R.id.tv_order_no, "订单号：NO" + id);
        return detail;
    }

    /**
     * Orders first+1 … first+count for the talent with the given id, then 更多 → 我的接单 as that talent: the first page
     * (of at most 20) shown, the list scrolled to its end, which asks for the next page.
     */
    private TalentAcceptOrderActivity receivedOrdersScrolledToTheEnd(int talent, int first, int count) throws Exception {
        for (int i = 1; i <= count; i++) {
            // Order ids run from first + 1 to first + count, all status 0.
            order(first + i, talent, 0);
        }
        // The mobile is built from the talent's id, which works only for ids 0 to 9.
        logIn("1380000000" + talent);
        MoreActivity more = more(Robolectric.buildActivity(MoreActivity.class).setup());
        click(more.findViewById(R.id.ll_more_orders));
        TalentAcceptOrderActivity orders = next(more, TalentAcceptOrderActivity.class);
        RecyclerView list = orders.findViewById(R.id.xrv_talent_order);
        // The list holds two adapter items besides the order rows; 25 orders show 20 on the first
        // page, so 22 items.
        int rows = Math.min(count, 20) + 2;
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == rows);
        // Scrolling to the last item and then reporting an idle scroll state directly is what asks
        // for the next page.
        list.scrollToPosition(rows - 1);
        shadowOf(Looper.getMainLooper()).idle();
        // onScrollStateChanged is called by hand, after idling the looper so the scroll has been
        // applied.
        list.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        return orders;
    }

    @Test
    public void aShortPageOfReceivedOrdersEndsTheLoading() throws Exception {
        TalentAcceptOrderActivity orders = receivedOrdersScrolledToTheEnd(5, 400, 15);
        // footer is a private field of the list, read by reflection.
        View footer = ReflectionHelpers.getField(orders.findViewById(R.id.xrv_talent_order), "footer");
        assertEquals("正在加载...", ((TextView) footer).getText().toString());
        // The footer still reads 正在加载... but has a height of 0, so it takes no space.
        assertEquals(0, footer.getLayoutParams().height);
    }

    @Test
    public void receivedOrdersLoadMoreAndOpen() throws Exception {
        TalentAcceptOrderActivity orders = receivedOrdersScrolledToTheEnd(2, 100, 25);
        RecyclerView list = orders.findViewById(R.id.xrv_talent_order);
        // The second page adds the remaining five orders: 25 + 2 = 27 items.
        waitUntil(() -> list.getAdapter().getItemCount() == 27);
        list.scrollToPosition(1);
        shadowOf(Looper.getMainLooper()).idle();
        View first = list.findViewHolderForAdapterPosition(1).itemView;
        // The first row is order 125, the last id created, ahead of the others.
        assertEquals("订单号:NO125", ((TextView) first.findViewById(R.id.tv_xi_tod_ordernumber)).getText().toString());
        assertEquals("已付款", ((TextView) first.findViewById(R.id.tv_xi_tod_to_complete)).getText().toString());
        // Tapping a row opens the detail screen for that order's id.
        click(first);
        assertEquals(125, next(orders, TalentAcceptOrdersDetailsActivity.class).getIntent().getIntExtra("order_id", 0));
    }

    @Test
    public void aWholePageOfReceivedOrdersStaysWhenTheNextPageIsEmpty() throws Exception {
        TalentAcceptOrderActivity orders = receivedOrdersScrolledToTheEnd(4, 300, 20);
        RecyclerView list = orders.findViewById(R.id.xrv_talent_order);
        // loadingMoreEnabled is private; the test waits until the empty next page turns it off.
        waitUntil(() -> !(Boolean) ReflectionHelpers.getField(list, "loadingMoreEnabled"));
        // The full first page of 20 is still there, 20 + 2 = 22 items.
        assertEquals(22, list.getAdapter().getItemCount());
        list.scrollToPosition(1);
        shadowOf(Looper.getMainLooper()).idle();
        click(list.findViewHolderForAdapterPosition(1).itemView);
        // The first row is again the last id made, 320.
        assertEquals(320, next(orders, TalentAcceptOrdersDetailsActivity.class).getIntent().getIntExtra("order_id", 0));
    }

    @Test
    public void talentAcceptsAndFinishesWithTheCustomersCode() throws Exception {
        // Order 201 starts at status 0 for talent 3.
        JSONObject order = order(201, 3, 0);
        TalentAcceptOrdersDetailsActivity detail = orderDetail(201);
        assertEquals("小明", text(detail, R.id.tv_talentaccept_ordersdetails_nickname));
        // The code button stays disabled until the order is accepted.
        assertFalse(detail.findViewById(R.id.tv_confirmation_code).isEnabled());
        click(detail.findViewById(R.id.ll_talentaccept_ordersdetails_location));
        // The location row opens the map detail at the order's latitude, 30.28.
        assertEquals(30.28, next(detail, BaiDuLocationDetailActivity.class).getIntent().getDoubleExtra("lat", 0), 0);

        click(detail.findViewById(R.id.tv_talent_accept_order));
        // Accepting asks for confirmation in a dialog; the test waits for it to show.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        clickInDialog("确定");
        waitForText(detail, R.id.tv_talent_accept_order, "已接单");
        // The accepted order is status 1 in the store.
        assertEquals(1, order.getIntValue("status"));
        // 246810 is the order's pay_code, so the code the talent types matches.
        type(detail, R.id.et_confirmation_code, "246810");
        click(detail.findViewById(R.id.tv_confirmation_code));
        waitForToast("订单已完成");
        assertEquals(2, order.getIntValue("status"));
        // The finished order is status 2; the talent's balance is expected at 150.0 plus the
        // order's slice_talent of 96.0.
        assertEquals(150.0 + 96.0, server.store.member(3).getDoubleValue("balance"), 0.001);
    }

    @Test
    public void talentConfirmsTheCustomersCancel() throws Exception {
        // Order 202 starts at status 3, which the screen offers to confirm as 确认取消.
        JSONObject order = order(202, 3, 3);
        TalentAcceptOrdersDetailsActivity detail = orderDetail(202);
        assertEquals("确认取消", text(detail, R.id.tv_talent_accept_order));
        click(detail.findViewById(R.id.tv_talent_accept_order));
        waitForText(detail, R.id.tv_talent_accept_order, "已取消");
        assertEquals(4, order.getIntValue("status"));
        // Confirming the cancel sets status 4 and pay_status 7.
        assertEquals(7, order.getIntValue("pay_status"));
    }

    @Test
    public void talentWithdrawsAndSeesTheRecord() throws Exception {
        logIn("13800000005");
        MoreActivity more = more(Robolectric.buildActivity(MoreActivity.class).setup());
        // Member 5 has 60.0 to withdraw.
        assertEquals("￥60.0", text(more, R.id.tv_profit_code));
        click(more.findViewById(R.id.tv_withdrawals));
        TalentWithdrawalsActivity withdraw = next(more, TalentWithdrawalsActivity.class);
        assertEquals("￥60.0", text(withdraw, R.id.tv_withdrawals_balance));
        waitForText(withdraw, R.id.tv_withdrawals_account, "刘伟 dawei@example.com");
        // Empty, 61 (over the 60.0 balance) and 0 are each refused with its own toast.
        String[][] checks = {{"", "请输入提现金额!"}, {"61", "提现金额不能大于账户余额!"},
                {"0", "提现金额必须大于0!"}};
        for (String[] check : checks) {
            type(withdraw, R.id.et_withdrawals_amount, check[0]);
            click(withdraw.findViewById(R.id.tv_withdrawals_submit));
            assertEquals(check[1], ShadowToast.getTextOfLatestToast());
        }
        type(withdraw, R.id.et_withdrawals_amount, "50");
        // 50 of the 60.0 goes out, leaving 10.0 in the store.
        click(withdraw.findViewById(R.id.tv_withdrawals_submit));
        waitUntil(withdraw::isFinishing);
        assertEquals(10.0, server.store.member(5).getDoubleValue("balance"), 0.001);
        // After a withdrawal the screen starts the record screen and finishes.
        TalentWithdrawalsRecordActivity record = next(withdraw, TalentWithdrawalsRecordActivity.class);
        RecyclerView list = record.findViewById(R.id.xrv_talent_withdrawals_record);
        // The record list loads from the server; three adapter items.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
        View row = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("提现金额￥50.0", ((TextView) row.findViewById(R.id.tv_cash_withdrawal)).getText().toString());
        assertEquals("未处理", ((TextView) row.findViewById(R.id.tv_cash_withdrawal_status)).getText().toString());
        // The row shows the 50.0 withdrawn, 未处理, and the 10.0 left.
        assertEquals("剩余￥10.0元", ((TextView) row.findViewById(R.id.tv_withdrawals_surplus)).getText().toString());
    }
}
