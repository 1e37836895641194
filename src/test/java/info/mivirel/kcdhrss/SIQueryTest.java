/*
 * Robolectric tests for the social-insurance record query opened from PersonsActivity with
 * ActionType 3. Tapping a person shows SetSIUserInfoDialog for the site account and check code.
 * Submitting opens SIPersonActivity with the insurance items, and tapping an item opens
 * SIPersonDetailActivity with its monthly rows. All waiting goes through frames, which pauses the
 * Choreographer and moves the clock 20 ms at a time, so a screen that keeps laying out cannot
 * stall the looper. Tests that change the static PersonsActivity.SISiteUrl put it back in finally.
 */
package info.mivirel.kcdhrss;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import info.mivirel.kcdhrss.activities.PersonsActivity;
import info.mivirel.kcdhrss.activities.SIPersonActivity;
import info.mivirel.kcdhrss.activities.SIPersonDetailActivity;
import info.mivirel.kcdhrss.dialogs.SetSIUserInfoDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

import standin.SIArea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** SI record query from the SI-query tile's PersonsActivity (ActionType 3). */
@RunWith(RobolectricTestRunner.class)
public class SIQueryTest extends StandInTest {

    /**
     * As await, but frames run only as the clock moves on, one per 20 ms step, so a screen that keeps asking
     * for layout (userInfoDialogStopsLayingOut) fails a test instead of hanging idle().
     */
    static void frames(Callable<Boolean> condition) throws Exception {
        // Pausing the Choreographer stops frames from running on their own, so only the 20 ms
        // clock steps below trigger layout.
        ShadowChoreographer.setPaused(true);
        // The limit is wall-clock time; the real sleep below makes it expire after about 15 s even
        // if the condition never holds.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    /** PersonsActivity as the tile opens it, with the user's first person tapped. */
    static PersonsActivity tapPerson(int actionType) throws Exception {
        login("13800000001", "123456");
        Intent intent = new Intent().putExtra("ActionType", actionType);
        PersonsActivity persons = Robolectric.buildActivity(PersonsActivity.class, intent).setup().get();
        final ListView list = (ListView) persons.findViewById(R.id.listView);
        frames(() -> list.getAdapter() != null);
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 0);
        return persons;
    }

    /** The started activity of that class, created from its intent. */
    static <T extends Activity> T next(Activity from, Class<T> type) throws Exception {
        final Intent[] intent = new Intent[1];
        // A one-slot array holds the intent because the lambda cannot assign a local variable;
        // polling also waits for a start that happens after a background load.
        frames(() -> (intent[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertEquals(type.getName(), intent[0].getComponent().getClassName());
        return Robolectric.buildActivity(type, intent[0]).setup().get();
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static Dialog dialog(Class<?> type) throws Exception {
        frames(() -> type.isInstance(ShadowDialog.getLatestDialog()));
        return ShadowDialog.getLatestDialog();
    }

    static void submit(Dialog dialog, String checkCode) {
        ((EditText) dialog.findViewById(R.id.checkcode)).setText(checkCode);
        dialog.findViewById(R.id.btnOk).performClick();
    }

    @Test
    public void queryShowsItemsAndMonthlyRowsAndSavesCredentials() throws Exception {
        // Removing the stored password makes the dialog open with only the user name filled in,
        // and lets the test see the password being saved.
        server.store.first("persons", "Id", 1).remove("SIPassword");
        PersonsActivity persons = tapPerson(3);
        Dialog dialog = dialog(SetSIUserInfoDialog.class);
        assertEquals("si_zhangsan", text(dialog.getWindow().getDecorView(), R.id.siusername));
        ((EditText) dialog.findViewById(R.id.sipassword)).setText("si123456");
        submit(dialog, SIArea.code);

        SIPersonActivity person = next(persons, SIPersonActivity.class);
        assertEquals("张三", text(person.getWindow().getDecorView(), R.id.name));
        assertEquals("510************234", text(person.getWindow().getDecorView(), R.id.cardId));
        LinearLayout items = (LinearLayout) person.findViewById(R.id.siitems);
        // The test data gives 11 insurance items; the company name carries the district in
        // parentheses before it.
        assertEquals(11, items.getChildCount());
        assertEquals("(高新区) 成都示例科技有限公司", text(items.getChildAt(0), R.id.companyName));
        assertEquals("201501～201606", text(items.getChildAt(0), R.id.endMonth));
        assertEquals("201503～201512", text(items.getChildAt(6), R.id.endMonth));
        assertEquals("暂停缴费", text(items.getChildAt(6), R.id.state));
        // The password typed in the dialog is written back to the person's stored row after a
        // successful query.
        frames(() -> "si123456".equals(server.store.first("persons", "Id", 1).getString("SIPassword")));

        items.getChildAt(2).performClick();
        SIPersonDetailActivity detail = next(person, SIPersonDetailActivity.class);
        final LinearLayout rows = (LinearLayout) detail.findViewById(R.id.details);
        frames(() -> rows.getChildCount() > 0);
        assertEquals("基本医疗保险缴费明细", text(detail.getWindow().getDecorView(), R.id.title));
        // The expected count works out to 35 children, and the first child holds the latest month.
        assertEquals(18 * 2 - 1, rows.getChildCount());
        View first = rows.getChildAt(0);
        assertEquals("201606", text(first, R.id.itemMonth));
        assertEquals("3500.00", text(first, R.id.baseNum));
        assertEquals("98.00", text(first, R.id.toAccount));
        // The shares are computed from the base: 3500.00 × 7.5% = 262.50 for the company and
        // 3500.00 × 2% = 70.00 for the person.
        assertEquals("262.50(7.5%)", text(first, R.id.companyValue));
        assertEquals("70.00(2%)", text(first, R.id.personalValue));
        assertEquals("2016-06-15", text(first, R.id.date));
    }

    @Test
    public void userInfoDialogStopsLayingOut() throws Exception {
        tapPerson(3);
        Dialog dialog = dialog(SetSIUserInfoDialog.class);
        int[] layouts = {0};
        dialog.getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(() -> layouts[0]++);
        // The count starts once the first layout has happened, so the dialog's own setup is not
        // included.
        frames(() -> layouts[0] > 0);
        // Fifty 20 ms steps give one simulated second of frames; a dialog that settles lays out
        // only a few times, and fewer than 5 passes is allowed.
        for (int frame = 0; frame < 50; frame++)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        assertTrue(layouts[0] < 5);
    }

    @Test
    public void captchaPictureMissing() throws Exception {
        String site = PersonsActivity.SISiteUrl;
        // Pointing the site at a missing path on the test server makes the captcha image request
        // fail as soon as the person is tapped.
        PersonsActivity.SISiteUrl = server.base() + "/nosite";
        try {
            tapPerson(3);
            frames(() -> "从社保网站获取验证码图片失败！".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            PersonsActivity.SISiteUrl = site;
        }
    }

    @Test
    public void wrongCodeIsRefused() throws Exception {
        tapPerson(3);
        // A wrong check code reaches the site and is refused, giving the same failure toast as a
        // failed request.
        submit(dialog(SetSIUserInfoDialog.class), "wrong");
        frames(() -> "登录社保网站失败！".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void failedLoginRequestIsRefused() throws Exception {
        String site = PersonsActivity.SISiteUrl;
        try {
            tapPerson(3);
            Dialog dialog = dialog(SetSIUserInfoDialog.class);
            // The URL is changed only after the dialog has loaded its captcha, so the captcha
            // succeeds and only the login request fails.
            PersonsActivity.SISiteUrl = "http://127.0.0.1:1";
            submit(dialog, SIArea.code);
            frames(() -> "登录社保网站失败！".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            PersonsActivity.SISiteUrl = site;
        }
    }
}
