/*
 * Drives the salary screens under Robolectric against the shared StandInServer. Each test seeds or
 * finds salary records for a card id and opens SalaryActivity with that id as the "cardId" extra.
 * It then drains the main looper until the list fills, and checks row texts, paging by the footer
 * row and SalaryDetailActivity. The server store and App.current are shared by every test, so a
 * test that repoints App.current.ServerUrl puts it back in a finally block. awaitReplyTo covers
 * replies that change nothing on screen, where await has no condition to wait on.
 */
package info.mivirel.kcdhrss;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;

import info.mivirel.kcdhrss.activities.PersonsActivity;
import info.mivirel.kcdhrss.activities.SalaryActivity;
import info.mivirel.kcdhrss.activities.SalaryDetailActivity;
import info.mivirel.kcdhrss.dialogs.SetSAUserInfoDialog;
import info.mivirel.kcdhrss.models.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static info.mivirel.kcdhrss.PersonsTest.list;
import static info.mivirel.kcdhrss.PersonsTest.row;
import static info.mivirel.kcdhrss.PersonsTest.rows;
import static info.mivirel.kcdhrss.PersonsTest.text;
import static info.mivirel.kcdhrss.NewsTest.pull;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Salaries tile -> person -> card id -> SalaryActivity -> SalaryDetailActivity. */
@RunWith(RobolectricTestRunner.class)
public class SalaryTest extends StandInTest {

    @Test
    public void recycledRowLosesTheDateOfAnEntryWithout() throws Exception {
        // The list loads for a logged-in user; refreshWithoutUserLeavesTheList covers the case
        // with none.
        login("13800000001", "123456");
        // Two months for one card id, and only January gets a Date, so exactly one row has a date
        // to show.
        for (String month : new String[]{"2020-01", "2020-02"}) {
            JSONObject salary = new JSONObject();
            salary.put("CardId", "510104199202021111");
            salary.put("CompanyName", "成都示例科技有限公司");
            salary.put("Amount", 3000);
            salary.put("Month", month);
            if (month.equals("2020-01"))
                salary.put("Date", "2020-02-05 00:00:00");
            server.store.insert("salaries", "Id", salary);
        }
        SalaryActivity salaries = Robolectric.buildActivity(SalaryActivity.class, new Intent().putExtra("cardId", "510104199202021111")).setup().get();
        // The query answers on a worker thread, so the rows appear only after await has idled the
        // main looper.
        await(() -> rows(salaries) == 2);
        ListView list = list(salaries);
        View dated = row(salaries, 1);
        // The Date "2020-02-05 00:00:00" is shown as its day part only, "2020-02-05".
        assertEquals("2020-02-05", text(dated, R.id.date));
        // Other tests click row 0 as position 1 and the footer as position 21 after 20 rows, so
        // position 1 is the first row. Rendering it into the dated view must leave the date blank,
        // not keep January's.
        assertEquals("", text(list.getAdapter().getView(1, dated, list), R.id.date));
    }

    @Test
    public void cardIdListsSalariesTwentyAtATimeAndDetailShowsLines() throws Exception {
        UserInfo user = PersonsTest.newUser();
        JSONObject person = PersonsTest.person(user, "张三", false);
        // With no CardId on the person, picking them for salaries asks for one in
        // SetSAUserInfoDialog instead of opening the list.
        person.remove("CardId");
        PersonsActivity persons = PersonsTest.persons(PersonsActivity.ActionType_Salary);
        list(persons).performItemClick(row(persons, 0), 1, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof SetSAUserInfoDialog);
        // OK with an empty card id only shows the toast below and starts nothing.
        dialog.findViewById(R.id.btnOk).performClick();
        assertEquals("身份证号不能为空！", ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.findViewById(R.id.cardId)).setText("510104198001011234");
        dialog.findViewById(R.id.btnOk).performClick();
        // The test's own person object is expected to get the typed card id, so the dialog must
        // update that same object.
        await(() -> "510104198001011234".equals(person.getString("CardId")));

        // Once the card id is saved, the persons screen starts the salary list; the test builds
        // that activity from the intent itself.
        Intent intent = shadowOf(persons).getNextStartedActivity();
        SalaryActivity salaries = Robolectric.buildActivity(SalaryActivity.class, intent).setup().get();
        ListView list = list(salaries);
        await(() -> rows(salaries) == 20);
        View first = row(salaries, 0);
        assertEquals("2016-08", text(first, R.id.month));
        assertEquals("成都示例科技有限公司", text(first, R.id.companyName));
        // Amounts show grouped with two decimals, as in 5,200.00.
        assertEquals("5,200.00", text(first, R.id.amount));
        assertEquals("2016-09-05", text(first, R.id.date));
        assertEquals("含季度奖", text(row(salaries, 2), R.id.remark));
        // Position 21 is the footer after the header position 0 and rows 1 to 20. Clicking it
        // loads the next page, and the test expects one older row, 2014-12, to be appended as row
        // 20.
        list.performItemClick(list.getAdapter().getView(21, null, list), 21, 0);
        await(() -> rows(salaries) == 21);
        assertEquals("2014-12", text(row(salaries, 20), R.id.month));

        // The first row is clicked as position 1 and opens SalaryDetailActivity.
        list.performItemClick(first, 1, 0);
        SalaryDetailActivity detail = Robolectric.buildActivity(SalaryDetailActivity.class, shadowOf(salaries).getNextStartedActivity()).setup().get();
        View view = detail.getWindow().getDecorView();
        assertEquals("张三", text(view, R.id.fullName));
        assertEquals("5,200.00", text(view, R.id.amount));
        assertEquals("2016-08", text(view, R.id.month));
        // The remarks area is expected hidden for this entry, while row 2 of the list does carry a
        // remark.
        assertEquals(View.GONE, view.findViewById(R.id.remarks).getVisibility());
        // Detail lines load separately from the header fields. A deduction shows with its minus
        // sign, as in -600.00.
        await(() -> rows(detail) == 3);
        assertEquals("基本工资", text(row(detail, 0), R.id.itemName));
        assertEquals("-600.00", text(row(detail, 2), R.id.itemAmount));
    }

    /** Does the step, then runs the main looper once the reply it asked for is posted (for replies that show nothing). */
    static void awaitReplyTo(Runnable step) throws Exception {
        // Idles first so that work already posted is not taken for the reply.
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        looper.idle();
        step.run();
        // Stops waiting as soon as anything is posted to the main looper, or after 15 s. With no
        // condition, a step that never gets a reply still returns after the timeout without
        // failing.
        for (long end = System.currentTimeMillis() + 15000; looper.isIdle() && System.currentTimeMillis() < end; )
            Thread.sleep(20);
        // Runs the posted reply before the caller asserts.
        looper.idle();
    }

    static SalaryActivity salaries() {
        // Does not log in; each caller decides whether a user is current.
        return Robolectric.buildActivity(SalaryActivity.class, new Intent().putExtra("cardId", "510104198001011234")).setup().get();
    }

    @Test
    public void refreshWithoutUserLeavesTheList() throws Exception {
        SalaryActivity salaries = salaries();
        // Cancels the dialog the screen showed on opening, so the pull below reaches the list.
        ShadowDialog.getLatestDialog().cancel();
        // awaitReplyTo is used because, without a user, the refresh's reply changes nothing on
        // screen.
        awaitReplyTo(() -> pull(list(salaries)));
        assertEquals(-1, rows(salaries));
    }

    @Test
    public void failedLoadMoreAndDetailKeepTheirScreens() throws Exception {
        // The first page must load from the real server address before the address is repointed.
        login("13800000001", "123456");
        SalaryActivity salaries = salaries();
        ListView list = list(salaries);
        await(() -> rows(salaries) == 20);
        View footer = list.getAdapter().getView(21, null, list);
        String url = App.current.ServerUrl;
        // Every request started inside the try reads this failing address. The address is restored
        // before await, so the clicks must have read ServerUrl before the finally block runs.
        App.current.ServerUrl = "http://127.0.0.1:1";
        SalaryDetailActivity detail;
        try {
            list.performItemClick(footer, 21, 0);
            list.performItemClick(row(salaries, 0), 1, 0);
            detail = Robolectric.buildActivity(SalaryDetailActivity.class, shadowOf(salaries).getNextStartedActivity()).setup().get();
        } finally {
            App.current.ServerUrl = url;
        }
        // The failed page shows the footer's noData view and the failed detail stays empty.
        await(() -> footer.findViewById(R.id.noData).getVisibility() == View.VISIBLE && rows(detail) == 0);
        // The rows already shown stay at 20 after the failed load.
        assertEquals(20, rows(salaries));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
