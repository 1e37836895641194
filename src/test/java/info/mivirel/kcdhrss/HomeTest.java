/*
 * Checks app start and the Home tab of MainActivity against the local server: tile targets logged
 * out and logged in, the ad pager with its dots and automatic paging, the question list and its
 * "more" screen, and closing when the ad list can't be parsed. startHome, text and opened are
 * static so that other tests can reuse them. Because Robolectric does not launch started
 * activities, opened reads the next started intent, and the tests build follow-up activities from
 * those intents by hand.
 */
package info.mivirel.kcdhrss;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import info.mivirel.kcdhrss.activities.QuestionInfoActivity;
import info.mivirel.kcdhrss.activities.QuestionsActivity;
import info.mivirel.kcdhrss.helpers.QiNiuHelper;
import info.mivirel.kcdhrss.main.MainActivity;
import info.mivirel.kcdhrss.models.KF5PostInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

/** Start, Home tiles, ads, questions, and an ad list that can't be parsed. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest extends StandInTest {

    /** The manifest's launcher activity, once Home shows the stand-in's ads and questions. */
    static MainActivity startHome() throws Exception {
        // The launch intent from the package manager makes the test start whichever activity the
        // manifest declares as launcher; the cast to MainActivity then checks that it is that
        // class.
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        MainActivity main = (MainActivity) Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        ViewGroup ads = main.findViewById(R.id.adPoints), questions = main.findViewById(R.id.listView);
        // Ads and questions fill in from network replies, so await polls until both containers
        // have children.
        await(() -> ads.getChildCount() > 0 && questions.getChildCount() > 0);
        return main;
    }

    /**
     * Assumes the view exists and is a TextView; LoginTest has a variant that tolerates a missing
     * view.
     */
    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** What a click on the view started: the activity's class name (with its "url" or "ActionType") or the action and data. */
    static String opened(MainActivity main, View view) {
        // getNextStartedActivity consumes the intent, so each click's result is read exactly once.
        view.performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // An intent without a component is implicit, such as a DIAL, and is reported as action
        // plus data, e.g. "android.intent.action.DIAL tel:02800000000".
        if (intent.getComponent() == null)
            return intent.getAction() + " " + intent.getData();
        // The regex drops everything up to the last dot, e.g.
        // "info.mivirel.kcdhrss.login.LoginActivity" becomes "LoginActivity".
        String name = intent.getComponent().getClassName().replaceAll(".*\\.", "");
        // A "url" extra wins over "ActionType", so a screen carrying both is reported with its
        // url.
        return intent.hasExtra("url") ? name + " " + intent.getStringExtra("url") : intent.hasExtra("ActionType") ? name + " " + intent.getIntExtra("ActionType", 0) : name;
    }

    @Test
    public void startShowsHome() throws Exception {
        MainActivity main = startHome();
        // Starting the launcher must leave App.current set to Robolectric's application instance.
        assertSame(RuntimeEnvironment.getApplication(), App.current);
        assertEquals("首页", main.getTabHost().getCurrentTabTag());
    }

    @Test
    public void tilesOpenTheirScreensAndLoginWhenLoggedOut() throws Exception {
        MainActivity main = startHome();
        int[] tiles = {R.id.tileDial, R.id.tileSIBuy, R.id.tileSIQuery, R.id.tileSICalc, R.id.tileHFBuy, R.id.tileHFQuery,
                R.id.tileHFCalc, R.id.tileServices, R.id.tileSalarys, R.id.tileConsults, R.id.tileHelps};
        // loggedOut[i] is the expected result for tiles[i], so the two arrays must stay the same
        // length and order.
        String[] loggedOut = {"android.intent.action.DIAL tel:02800000000", "LoginActivity", "LoginActivity",
                "ViewPageActivity " + App.PortalUrl + "/SICalcs.html", "LoginActivity", "LoginActivity",
                "ViewPageActivity " + App.PortalUrl + "/HFCalcs.html", "ServiceItemsActivity", "LoginActivity",
                "ExpertsActivity", "ViewPageActivity " + App.PortalUrl + "/help.html"};
        for (int i = 0; i < tiles.length; i++)
            assertEquals(loggedOut[i], opened(main, main.findViewById(tiles[i])));
        // After login, the gated tiles open their own screens; the numbers after PersonsActivity
        // are the ActionType extras 3, 5 and 6.
        login("13800000001", "123456");
        int[] gated = {R.id.tileSIBuy, R.id.tileSIQuery, R.id.tileHFBuy, R.id.tileHFQuery, R.id.tileSalarys};
        String[] loggedIn = {"SICalcActivity", "PersonsActivity 3", "HFCalcActivity", "PersonsActivity 5", "PersonsActivity 6"};
        for (int i = 0; i < gated.length; i++)
            assertEquals(loggedIn[i], opened(main, main.findViewById(gated[i])));
    }

    @Test
    public void adsShowWithDotsMoveOnByThemselvesAndAct() throws Exception {
        MainActivity main = startHome();
        ViewPager pager = main.findViewById(R.id.homeADList);
        ViewGroup dots = main.findViewById(R.id.adPoints);
        assertEquals(3, dots.getChildCount());
        // Three dots but five adapter pages, so the dot count and the page count are deliberately
        // different.
        assertEquals(5, pager.getAdapter().getCount());
        // The ad images are cached by keys 1 to 3, and the checks wait until all three are
        // present.
        await(() -> App.current.HomeADCache.keySet().equals(new HashSet<>(Arrays.asList(1, 2, 3))));
        // The expected pages 1, 2, 3, 1 show that after the third ad the pager lands on page 1
        // again. Page p lights dot p-1, and every other dot uses point_background_2.
        for (int page : new int[]{1, 2, 3, 1}) {
            assertEquals(page, pager.getCurrentItem());
            for (int i = 0; i < 3; i++)
                assertEquals(i == page - 1 ? R.drawable.point_background : R.drawable.point_background_2,
                        shadowOf(dots.getChildAt(i).getBackground()).getCreatedFromResId());
            // Five seconds of main-looper time must be enough to trigger the next automatic move.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        }
        // Ad views are found by their tags: ad 1 dials a number, and ad 2 needs login while logged
        // out.
        assertEquals("android.intent.action.DIAL tel:02887654321", opened(main, pager.findViewWithTag(1)));
        assertEquals("LoginActivity", opened(main, pager.findViewWithTag(2)));
    }

    @Test
    public void adsStopMovingOnceMainIsDestroyed() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ViewPager pager = main.get().findViewById(R.id.homeADList);
        ViewGroup dots = main.get().findViewById(R.id.adPoints);
        await(() -> dots.getChildCount() > 0);
        // The page is read only after destroy, so any change during the next 10 seconds of looper
        // time would show the timer still running.
        main.pause().stop().destroy();
        int page = pager.getCurrentItem();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(page, pager.getCurrentItem());
    }

    @Test
    public void repliesHandledAfterMainIsDestroyedDoNotCrash() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        ViewGroup ads = main.findViewById(R.id.adPoints), questions = main.findViewById(R.id.listView);
        await(() -> ads.getChildCount() > 0 && questions.getChildCount() > 0);
        // Emptying both containers lets the final await tell the new replies from the first ones.
        ads.removeAllViews();
        questions.removeAllViews();
        // Home's tab is shown again without running the looper, so its requests are sent anew and
        // their replies wait in the queue until MainActivity is gone.
        main.getTabHost().setCurrentTab(3);
        // Commits the tab's fragment change now instead of leaving it for the looper.
        main.getSupportFragmentManager().executePendingTransactions();
        main.getTabHost().setCurrentTab(0);
        main.getSupportFragmentManager().executePendingTransactions();
        controller.destroy();
        // The replies are handled after destroy, and the test passes only if they still fill both
        // containers without throwing.
        await(() -> ads.getChildCount() > 0 && questions.getChildCount() > 0);
    }

    @Test
    public void elevenQuestionsOnHomeMoreListsAllAndOneOpens() throws Exception {
        MainActivity main = startHome();
        ViewGroup list = main.findViewById(R.id.listView);
        List<View> rows = new ArrayList<>();
        // Only children tagged with a KF5PostInfo count as question rows; any other child of the
        // list is skipped.
        for (int i = 0; i < list.getChildCount(); i++)
            if (list.getChildAt(i).getTag() instanceof KF5PostInfo)
                rows.add(list.getChildAt(i));
        assertEquals(11, rows.size());
        assertEquals("社保卡丢了怎么补办？", ((TextView) rows.get(0).findViewById(R.id.title)).getText().toString());
        // The first question carries two tag views.
        assertEquals(2, ((ViewGroup) rows.get(0).findViewById(R.id.tags)).getChildCount());
        rows.get(2).performClick();
        // The started intent is passed by hand to a new QuestionInfoActivity so that its loading
        // can be observed.
        QuestionInfoActivity info = Robolectric.buildActivity(QuestionInfoActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        await(() -> text(info, R.id.infoTitle).equals("公积金可以提取吗？"));
        assertEquals("公积金", text(info, R.id.infoTags));
        assertEquals("购房、租房、退休等情形可申请提取。", text(info, R.id.infoAnswer).trim());

        main.findViewById(R.id.showMoreQuestions1).performClick();
        QuestionsActivity all = Robolectric.buildActivity(QuestionsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ListView questions = all.findViewById(R.id.listView);
        // The full list first holds 22 rows; selecting the last one, index 21, loads more until
        // the count reaches 25.
        await(() -> questions.getCount() == 22);
        questions.setSelection(21);
        await(() -> questions.getCount() == 25);
        // A click at position 23 must start the info screen with an "Id" extra of 23.
        questions.performItemClick(null, 23, 0);
        assertEquals(23, shadowOf(all).getNextStartedActivity().getIntExtra("Id", 0));
    }

    @Test
    public void unreadableAdListClosesMain() throws Exception {
        // An HTML body in place of the ad list makes its parsing fail. MainActivity is expected to
        // show the network toast and finish, and BaseUrl is restored in finally for the other
        // tests.
        server.store.files.put("broken/HomeADList.txt", "<html>".getBytes("utf-8"));
        QiNiuHelper.BaseUrl = server.base() + "/cdn/broken/";
        try {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            await(main::isFinishing);
            assertEquals("网络异常，请确认网络连接！", ShadowToast.getTextOfLatestToast());
        } finally {
            QiNiuHelper.BaseUrl = server.base() + "/cdn/";
        }
    }
}
