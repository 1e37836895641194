/*
 * Robolectric tests that drive the news tab, the messages screen, the push-notification receiver
 * and the settings screen against the shared test server. Each test builds MainActivity, switches
 * tabs or taps views, and polls with await until asynchronous loads land in the list. Then it
 * checks the rows, the started intents or the server's store. Tests that point
 * App.current.ServerUrl at an unreachable local port put it back in finally, because the field is
 * static and later tests read it.
 */
package info.mivirel.kcdhrss;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import info.mivirel.kcdhrss.activities.MessagesActivity;
import info.mivirel.kcdhrss.activities.NewsActivity;
import info.mivirel.kcdhrss.activities.SettingsActivity;
import info.mivirel.kcdhrss.activities.ViewPageActivity;
import info.mivirel.kcdhrss.configs.AppConfig;
import info.mivirel.kcdhrss.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import cn.jpush.android.api.JPushInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** News, messages and the push notification, settings. */
@RunWith(RobolectricTestRunner.class)
public class NewsTest extends StandInTest {

    /**
     * Subtracts the first visible position because a ListView holds child views only for the rows
     * on screen, so getChildAt takes a screen index rather than an adapter position.
     */
    static TextView title(ListView list, int position) {
        return (TextView) list.getChildAt(position - list.getFirstVisiblePosition()).findViewById(R.id.title);
    }

    /**
     * Sends down, move and up events 100 ms apart, dragging from y 10 to y 400, so the list sees a
     * 390 px downward pull at its top, the gesture that starts a refresh.
     */
    static void pull(ListView list) {
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 400, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 400, 0));
    }

    @Test
    public void newsTabPagesRefreshesAndOpensItem() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.SetCurrentTab(1);
        // 22 entries means a header at position 0, 20 news rows and the footer at position 21, the
        // layout the footer-click test below relies on.
        await(() -> main.findViewById(R.id.listView) instanceof ListView && ((ListView) main.findViewById(R.id.listView)).getCount() == 22);
        final ListView list = (ListView) main.findViewById(R.id.listView);
        assertEquals("2024年社保缴费基数调整通知", title(list, 1).getText().toString());
        // Selecting the footer at 21 asks for the next page, which adds three rows and brings the
        // count to 25.
        list.setSelection(21);
        await(() -> list.getCount() == 25);
        // Scrolling to the new footer at 24 must not grow the list, and the loadFull view marks
        // that there is nothing more to load.
        list.setSelection(24);
        await(() -> true);
        assertEquals(25, list.getCount());
        assertEquals(View.VISIBLE, list.findViewById(R.id.loadFull).getVisibility());

        JSONObject news = new JSONObject();
        news.put("Title", "刷新后的新闻");
        news.put("Tags", "社保,政策");
        news.put("Content", "<p>新内容</p>");
        news.put("CreateTime", "2099-01-01 09:00:00");
        // Inserts a news row into the server's store so the later pull has new data to bring back.
        server.store.insert("news", "Id", news);
        // The list is scrolled back to the top first, since pull only refreshes from the top.
        list.setSelection(0);
        await(() -> true);
        pull(list);
        // After the refresh the list is back to one page of 22, with the inserted item in the
        // first row.
        await(() -> list.getCount() == 22 && "刷新后的新闻".equals(title(list, 1).getText().toString()));

        list.performItemClick(null, 1, 0);
        // The tap only queues an intent on the shadow, so NewsActivity is built by hand from it.
        Intent intent = shadowOf(main).getNextStartedActivity();
        NewsActivity activity = Robolectric.buildActivity(NewsActivity.class, intent).setup().get();
        await(() -> "刷新后的新闻".equals(((TextView) activity.findViewById(R.id.newsTitle)).getText().toString()));
        // The comma-separated Tags value is shown with two spaces in place of the comma.
        assertEquals("社保  政策", ((TextView) activity.findViewById(R.id.newsTags)).getText().toString());
        assertEquals("新内容", ((TextView) activity.findViewById(R.id.newsContent)).getText().toString().trim());
    }

    @Test
    public void failedNewsLoadsEndAndAreTakenAgain() throws Exception {
        String url = App.current.ServerUrl;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // ServerUrl is broken only while the tab first loads, so the initial request fails and the
        // list is empty; it is restored before the pull that has to succeed.
        App.current.ServerUrl = "http://127.0.0.1:1";
        try {
            main.SetCurrentTab(1);
            await(() -> main.findViewById(R.id.listView) instanceof ListView);
        } finally {
            App.current.ServerUrl = url;
        }
        final ListView list = (ListView) main.findViewById(R.id.listView);
        pull(list);
        await(() -> list.getCount() == 22);

        // Both views are fetched once and kept, so the checks below watch the same header tip and
        // footer while the requests fail.
        TextView tip = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tip);
        View footer = list.getAdapter().getView(21, null, list);
        App.current.ServerUrl = "http://127.0.0.1:1";
        try {
            pull(list);
            // The tip changes as soon as the pull is dispatched, then returns to its idle text
            // once the failed request ends.
            assertEquals("正在刷新...", tip.getText().toString());
            await(() -> "下拉刷新".equals(tip.getText().toString()));
            // With the server unreachable, the footer shows its loading view and hides it again
            // when the page request fails, leaving the list as it was.
            list.performItemClick(footer, 21, 0);
            assertEquals(View.VISIBLE, footer.findViewById(R.id.loading).getVisibility());
            await(() -> footer.findViewById(R.id.loading).getVisibility() == View.GONE);
        } finally {
            App.current.ServerUrl = url;
        }
        // Once the URL is back, the same footer click loads the next page, giving 25 entries.
        list.performItemClick(footer, 21, 0);
        await(() -> list.getCount() == 25);
    }

    @Test
    public void messagesUnreadFirstAndOpeningMarksRead() throws Exception {
        login("13800000001", "123456");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btnMessage).performClick();
        MessagesActivity activity = Robolectric.buildActivity(MessagesActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.listView);
        // Five entries are the header, three messages and the footer.
        await(() -> list.getCount() == 5);
        assertEquals("订单已受理", title(list, 1).getText().toString());
        assertEquals("咨询已回复", title(list, 3).getText().toString());
        // An unread message is drawn in the blue colour; the first row is unread, so unread
        // messages come first.
        assertEquals(Color.parseColor("#0092FF"), title(list, 1).getCurrentTextColor());
        list.performItemClick(null, 1, 0);
        assertEquals("您的社保代缴订单已受理。", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        // Opening the message shows its content in a dialog and then greys the title, and the
        // server records a ReadTime on message Id 3, the message in that row.
        await(() -> Color.parseColor("#595959") == title(list, 1).getCurrentTextColor());
        assertNotNull(server.store.first("messages", "Id", 3).get("ReadTime"));
    }

    @Test
    public void openedNotificationOpensMessages() {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED));
        // Idling the main looper delivers the broadcast to the app's receiver, which starts the
        // activity from the application context.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MessagesActivity.class.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void settingsClearsCacheAndShowsAgreements() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.SetCurrentTab(3);
        await(() -> true);
        main.findViewById(R.id.itemSettings).performClick();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        File cached = new File(AppConfig.CacheDir, "picture");
        // assertTrue on createNewFile also proves the file did not exist before, so the later
        // exists check can only pass because clearCache removed it.
        assertTrue(cached.createNewFile());
        settings.findViewById(R.id.clearCache).performClick();
        assertFalse(cached.exists());
        assertEquals("缓存已清除！", ShadowToast.getTextOfLatestToast());
        settings.findViewById(R.id.agreements).performClick();
        Intent page = shadowOf(settings).getNextStartedActivity();
        assertEquals(ViewPageActivity.class.getName(), page.getComponent().getClassName());
        // The agreements page is opened through the generic page viewer, with its address passed
        // in the url extra.
        assertEquals(server.base() + "/pages/agreements.html", page.getStringExtra("url"));
    }
}
