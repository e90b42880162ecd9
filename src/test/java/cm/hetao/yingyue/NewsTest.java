/*
 * Exercises the news tab under Robolectric against the in-process server. The launcher's third tab
 * opens the list, and rows and banner pages are found through the RecyclerView and the ViewPager's
 * laid-out children. Each click is followed by replaying the recorded started intent into the next
 * activity. Read state is judged by comparing a title's colour with the app's hint colour, and it
 * must survive opening the tab afresh. Push tests send the message broadcasts to the app's own
 * package and read which screen was started.
 */
package cm.hetao.yingyue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import cm.hetao.yingyue.activity.AdDetailsActivity;
import cm.hetao.yingyue.activity.CouponCollectionActivity;
import cm.hetao.yingyue.activity.HomePageActivity;
import cm.hetao.yingyue.activity.NewsActivity;
import cm.hetao.yingyue.activity.NewsDetailActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The 资讯 tab, its articles and advert pages, and the news push.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsTest extends ServerSupport {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A read article's title takes this colour, so the tests compare against it rather than a
     * fixed value.
     */
    private final int grey = ContextCompat.getColor(app, R.color.hometext_hideColor);

    /**
     * The launcher, then the 资讯 tab, its list loaded.
     */
    private NewsActivity openNews() throws Exception {
        Activity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        // The 资讯 entry is the third child of the tab strip's first child.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) home.findViewById(R.id.tab)).getChildAt(0);
        tabs.getChildAt(2).performClick();
        final NewsActivity news = Robolectric.buildActivity(NewsActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        // Waiting for both a first row and a shown banner page means the articles and the adverts
        // have both loaded.
        waitUntil(() -> row(news, 0) != null && page(news) != null);
        return news;
    }

    /** The list row of the index-th article, once laid out. */
    private static View row(NewsActivity news, int index) {
        // The first two adapter positions are not articles, so the article at index 0 is at
        // position 2. The result is null until that row is laid out.
        RecyclerView.ViewHolder holder = ((RecyclerView) news.findViewById(R.id.xrv_home)).findViewHolderForAdapterPosition(index + 2);
        return holder == null ? null : holder.itemView;
    }

    private static TextView title(NewsActivity news, int index) {
        return (TextView) row(news, index).findViewById(R.id.tv_xrvitem_hometitle);
    }

    /** The banner page now shown. */
    private static View page(NewsActivity news) {
        // The banner's ViewPager is its first child. The shown page is the child whose left edge
        // equals the pager's scroll offset, and zero-width children are skipped because they are
        // not laid out.
        ViewPager pager = (ViewPager) ((ViewGroup) news.findViewById(R.id.ban_home)).getChildAt(0);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX() && pager.getChildAt(i).getWidth() > 0) {
                return pager.getChildAt(i);
            }
        }
        return null;
    }

    /** Clicks the banner page now shown; the class of the screen it opened. */
    private static Class<?> clickPage(NewsActivity news) throws Exception {
        page(news).performClick();
        Intent started = shadowOf(news).getNextStartedActivity();
        // A null result when nothing was started lets a caller's wait simply try again.
        return started == null ? null : Class.forName(started.getComponent().getClassName());
    }

    private static NewsDetailActivity openDetail(Intent intent) throws Exception {
        final NewsDetailActivity detail = Robolectric.buildActivity(NewsDetailActivity.class, intent).setup().get();
        // A non-empty title marks the article's load as finished.
        waitUntil(() -> ((TextView) detail.findViewById(R.id.tv_newsdeyail_title)).length() > 0);
        return detail;
    }

    @Test
    public void listShowsTheArticlesAndReadOnesStayGreyAfterARestart() throws Exception {
        final NewsActivity news = openNews();
        // newest first
        assertEquals("达人认证开放申请", title(news, 0).getText().toString());
        assertEquals("2024-06-01 15:00", ((TextView) row(news, 0).findViewById(R.id.tv_xrvitem_hometime)).getText().toString());
        assertEquals("安全约见须知", title(news, 1).getText().toString());
        waitUntil(() -> ((ImageView) row(news, 0).findViewById(R.id.iv_xrvitem_home)).getDrawable() != null);
        assertNotEquals(grey, title(news, 1).getCurrentTextColor());

        row(news, 1).performClick();
        // The read state is checked on a newly built tab, so it must come from stored state rather
        // than the old screen's views.
        openDetail(shadowOf(news).getNextStartedActivity());
        NewsActivity again = openNews();
        assertEquals(grey, title(again, 1).getCurrentTextColor());
        assertNotEquals(grey, title(again, 0).getCurrentTextColor());
        // the read row's view reused for an unread article takes the normal colour again
        RecyclerView list = (RecyclerView) again.findViewById(R.id.xrv_home);
        // Position 3 holds article 1, which is read. Binding it to position 2 (article 0, unread)
        // must reset the colour, because recycled rows carry their old colour.
        list.getAdapter().onBindViewHolder(list.findViewHolderForAdapterPosition(3), 2);
        assertNotEquals(grey, title(again, 1).getCurrentTextColor());
    }

    @Test
    public void pullingReloadsTheListAndTheBanner() throws Exception {
        final NewsActivity news = openNews();
        JSONObject article = JSONObject.parseObject("{\"id\":4,\"title\":\"周末活动\",\"image\":\"upload/news/1.png\","
                + "\"create_time\":\"2024-06-08 10:00\",\"content\":\"<p>周末见</p>\"}");
        JSONObject advert = JSONObject.parseObject("{\"id\":8,\"position\":1,\"type\":2,\"object\":\"\",\"name\":\"周末券\",\"image\":\"upload/advert/6.png\"}");
        server.store.news.add(article);
        // Inserting at index 0 puts the new advert first in the banner, and it has type 2, which
        // the wait expects to open the coupon screen.
        server.store.adverts.add(0, advert);
        try {
            RecyclerView list = (RecyclerView) news.findViewById(R.id.xrv_home);
            long time = SystemClock.uptimeMillis();
            // A downward drag from y 100 to 600 in 50 px steps pulls the list's refresh header.
            list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 100, 100, 0));
            for (int y = 150; y <= 600; y += 50) {
                list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, 100, y, 0));
            }
            list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, 100, 600, 0));
            // The wait passes only when both the list and the banner show the new data. Each
            // attempt clicks the page, so a miss just retries.
            waitUntil(() -> row(news, 0) != null && "周末活动".equals(title(news, 0).getText().toString()) && page(news) != null
                    && clickPage(news) == CouponCollectionActivity.class);
        } finally {
            // Removing both items in finally restores the store for later tests even when the wait
            // fails.
            server.store.news.remove(article);
            server.store.adverts.remove(advert);
        }
    }

    @Test
    public void tappingAnArticleOpensItAndGreysItsRow() throws Exception {
        NewsActivity news = openNews();
        row(news, 1).performClick();
        // The row turns grey at the tap itself, before the detail screen has loaded.
        assertEquals(grey, title(news, 1).getCurrentTextColor());

        NewsDetailActivity detail = openDetail(shadowOf(news).getNextStartedActivity());
        assertEquals("安全约见须知", ((TextView) detail.findViewById(R.id.tv_newsdeyail_title)).getText().toString());
        assertEquals("2024-05-25 09:30", ((TextView) detail.findViewById(R.id.tv_newsdetail_date)).getText().toString());
        WebView content = (WebView) detail.findViewById(R.id.wv_newsdetail_content);
        // The HTML body goes through loadDataWithBaseURL, and its data is compared verbatim.
        assertEquals("<p>请在公共场所见面，所有付款都通过平台完成。</p>", shadowOf(content).getLastLoadDataWithBaseURL().data);
    }

    @Test
    public void theBannerShowsTheNewsAdvertsAndEachOpensWhatItsTypeSays() throws Exception {
        NewsActivity news = openNews();
        ViewPager pager = (ViewPager) ((ViewGroup) news.findViewById(R.id.ban_home)).getChildAt(0);
        List<Intent> opened = new ArrayList<>();
        // Three pages are clicked in turn. A non-animated setCurrentItem, followed by idling the
        // main looper, settles the next page before the next click.
        for (int i = 0; i < 3; i++) {
            page(news).performClick();
            opened.add(shadowOf(news).getNextStartedActivity());
            pager.setCurrentItem(pager.getCurrentItem() + 1, false);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(NewsDetailActivity.class.getName(), opened.get(0).getComponent().getClassName());
        // The first advert opens article 2, the second opens the coupon screen with its name, and
        // the third opens the advert page.
        assertEquals(2, opened.get(0).getIntExtra("id", 0));
        assertEquals(CouponCollectionActivity.class.getName(), opened.get(1).getComponent().getClassName());
        assertEquals("新人优惠券", opened.get(1).getStringExtra("name"));
        assertEquals(AdDetailsActivity.class.getName(), opened.get(2).getComponent().getClassName());

        // an article opened from the banner is not marked read
        openDetail(opened.get(0));
        // Row 1 is checked on a fresh tab after the banner's article has been opened.
        assertNotEquals(grey, title(openNews(), 1).getCurrentTextColor());
    }

    @Test
    public void aWebAdvertOpensItsPageUnderItsName() throws Exception {
        NewsActivity news = openNews();
        ViewPager pager = (ViewPager) ((ViewGroup) news.findViewById(R.id.ban_home)).getChildAt(0);
        // Moving two items from the current one reaches the third banner page, the web advert.
        pager.setCurrentItem(pager.getCurrentItem() + 2, false);
        shadowOf(Looper.getMainLooper()).idle();
        page(news).performClick();
        Activity ad = Robolectric.buildActivity(AdDetailsActivity.class, shadowOf(news).getNextStartedActivity()).setup().get();
        assertEquals("约见攻略", ((TextView) ad.findViewById(R.id.titlebar_caption)).getText().toString());
        assertEquals("https://www.example.com/guide", shadowOf((WebView) ad.findViewById(R.id.wv_addetails)).getLastLoadedUrl());
        // a volume key leaves the page open; Back closes it
        ad.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertFalse(ad.isFinishing());
        ad.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(ad.isFinishing());
    }

    /** Sends the RongIM push broadcast with the extra as the stand-in reads it; the screen it opened. */
    private Intent push(String action, String extra) {
        // setPackage limits the broadcast to the app's own receivers. Idling the main looper lets
        // the receiver run before the started activity is read, and null means nothing was
        // started.
        app.sendBroadcast(new Intent(action).setPackage(app.getPackageName()).putExtra("extra", extra));
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void aClickedNewsPushOpensThatArticle() throws Exception {
        // An arrived message alone starts nothing; only the clicked action opens the article whose
        // id is in the extra.
        assertEquals(null, push("io.rong.push.intent.MESSAGE_ARRIVED", "{\"id\":3}"));
        NewsDetailActivity detail = openDetail(push("io.rong.push.intent.MESSAGE_CLICKED", "{\"id\":3}"));
        assertEquals("达人认证开放申请", ((TextView) detail.findViewById(R.id.tv_newsdeyail_title)).getText().toString());
    }

    @Test
    public void aPushForAMissingArticleTellsSo() throws Exception {
        // Id 99 is not in the store, so the detail shows a toast instead of a title.
        Robolectric.buildActivity(NewsDetailActivity.class, push("io.rong.push.intent.MESSAGE_CLICKED", "{\"id\":99}")).setup();
        waitUntil(() -> "资讯不存在".equals(ShadowToast.getTextOfLatestToast()));
    }
}
