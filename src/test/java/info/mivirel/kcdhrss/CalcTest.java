/*
 * Drives the SI and HF calculator screens and the SI purchase form under Robolectric. The tests
 * check totals, per-item values, explanation dialogs, input checks and the mode handed to the
 * form. Each calculator is built fresh with buildActivity(...).setup(), which runs the lifecycle
 * until the activity is visible. Clicks and setText act on the main thread, so most assertions
 * follow the action directly. The purchase-form test instead logs in and polls with await, because
 * it waits on a back-end lookup.
 */
package info.mivirel.kcdhrss;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import info.mivirel.kcdhrss.activities.HFCalcActivity;
import info.mivirel.kcdhrss.activities.SICalcActivity;
import info.mivirel.kcdhrss.activities.SIPersonBuyActivity;
import info.mivirel.kcdhrss.helpers.JSONHelper;
import info.mivirel.kcdhrss.models.SISelectedMode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CalcTest extends StandInTest {

    private SICalcActivity siCalc() {
        // An empty Intent is enough: the calculator needs no extras to open.
        return Robolectric.buildActivity(SICalcActivity.class, new Intent()).setup().get();
    }

    /** The n-th item row of a calculator group (rows and separator lines alternate). */
    private static View row(SICalcActivity activity, int groupId, int n) {
        // Index 2*n skips the separator lines between rows: row 0 is child 0, row 2 is child 4.
        return ((LinearLayout) activity.findViewById(groupId)).getChildAt(2 * n);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        // Searches the whole decor view, so ids anywhere in the window are found.
        return text(activity.getWindow().getDecorView(), id);
    }

    private static String dialogText() {
        // Reads the content view of the most recent dialog, so it must run right after the click
        // that opened it.
        return text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.content);
    }

    @Test
    public void personalTabSumsOneTierPerGroup() {
        SICalcActivity activity = siCalc();
        row(activity, R.id.YangLaoItems1, 0).findViewById(R.id.itemCheckerContainer).performClick();
        // Ticking row 2 of the same group replaces row 0 rather than adding to it. The total is
        // therefore row 2's 716.4 plus the second group's row 0 (1,069.61 − 716.4 = 353.21).
        row(activity, R.id.YangLaoItems1, 2).findViewById(R.id.itemCheckerContainer).performClick();
        row(activity, R.id.YiLiaoItems1, 0).findViewById(R.id.itemCheckerContainer).performClick();
        assertEquals("1,069.61", text(activity, R.id.total1));
        // Unticking the second group's row leaves only the first group's 716.4.
        row(activity, R.id.YiLiaoItems1, 0).findViewById(R.id.itemCheckerContainer).performClick();
        assertEquals("716.4", text(activity, R.id.total1));
    }

    @Test
    public void employeeTabClampsSalaryToBaseLimitsPerCensusType() {
        SICalcActivity activity = siCalc();
        // Switches to the employee tab, whose salary, rows and total are separate views with the
        // suffix 2.
        activity.findViewById(R.id.calc2).performClick();
        EditText salary = (EditText) activity.findViewById(R.id.salaryValue2);
        View pension = row(activity, R.id.SIItems2, 0);
        // 1000 is below the base floor, so the pension row uses the floor: base 1791 at 20%
        // employer plus 8% personal gives 1791 × 28% = 501.48.
        salary.setText("1000");
        assertEquals("501.48", text(pension, R.id.itemValue));
        assertEquals("821.9", text(activity, R.id.total2));
        // 20000 is above the ceiling of 13431, so the clamped value is 13431 × 28% = 3,760.68.
        salary.setText("20000");
        assertEquals("3,760.68", text(pension, R.id.itemValue));
        ((Spinner) activity.findViewById(R.id.censusType)).setSelection(2);
        // The spinner's selection callback is delivered through the main looper, so the looper is
        // idled before asserting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("2,686.2", text(pension, R.id.itemValue));
    }

    @Test
    public void valueTapExplains() {
        SICalcActivity activity = siCalc();
        // Tapping the value, not the checker, opens the explanation; personal row 0 is base 1791
        // at 20%, which is 358.2.
        row(activity, R.id.YangLaoItems1, 0).findViewById(R.id.itemValueContainer).performClick();
        assertTrue(dialogText().endsWith("1791*20%(缴费比例) = 358.2"));
        activity.findViewById(R.id.calc2).performClick();
        ((EditText) activity.findViewById(R.id.salaryValue2)).setText("1000");
        row(activity, R.id.SIItems2, 0).findViewById(R.id.itemValueContainer).performClick();
        // On the employee tab the explanation shows the base range and both shares of the clamped
        // base; the \r\n is part of the expected text.
        assertEquals("基数范围：1791.0~13431.0\r\n基数(1791.0)*单位20%+基数(1791.0)*个人8%",
                dialogText());
    }

    @Test
    public void submitOpensPurchaseFormWithChosenMode() {
        SICalcActivity activity = siCalc();
        activity.findViewById(R.id.calc2).performClick();
        ((EditText) activity.findViewById(R.id.salaryValue2)).setText("5000");
        activity.findViewById(R.id.btnSubmit).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The chosen mode travels as a JSON string extra named Selected and is parsed back with
        // the app's JSONHelper.
        SISelectedMode mode = JSONHelper.parseObject(intent.getStringExtra("Selected"), SISelectedMode.class);
        // With the spinner untouched, the census type is 城镇.
        assertEquals("城镇", mode.getCensusType());
        assertEquals(5000, mode.getSalaryValue(), 0);
        // Feeds the same Intent to the purchase form to check that it labels the employee mode.
        SIPersonBuyActivity form = Robolectric.buildActivity(SIPersonBuyActivity.class, intent).setup().get();
        assertEquals("单位员工参保", text(form, R.id.buymode));
    }

    @Test
    public void siCalculatorChecks() {
        SICalcActivity activity = siCalc();
        // On the personal tab with nothing ticked, submit only shows a toast.
        activity.findViewById(R.id.btnSubmit).performClick();
        assertEquals("请确认参保信息！", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.calc2).performClick();
        // On the employee tab an empty salary is rejected.
        activity.findViewById(R.id.btnSubmit).performClick();
        assertEquals("申报工资输入不正确！", ShadowToast.getTextOfLatestToast());
        // Neither rejected submit started an activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void purchaseFormFillsFromSavedPersonAndShowsEnrolment() throws Exception {
        login("13800000001", "123456");
        final SIPersonBuyActivity form = Robolectric.buildActivity(SIPersonBuyActivity.class,
                new Intent().putExtra("Selected", "{Mode:\"Personal\"}")).setup().get();
        // Submitting before a card id is entered fails the id check.
        form.findViewById(R.id.btnSubmit).performClick();
        assertEquals("请输入正确的身份证号码！", ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.cardId)).setText("510104198001011234");
        // Entering the card id starts a lookup, so the test polls until the SI panel is visible
        // and the email field is filled.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return form.findViewById(R.id.siPersonInfo).getVisibility() == View.VISIBLE && text(form, R.id.email).length() > 0;
            }
        });
        JSONObject person = server.store.first("persons", "Id", 1);
        assertEquals(person.getString("FullName"), text(form, R.id.fullName));
        assertEquals(person.getString("Mobile"), text(form, R.id.mobile));
        assertEquals(person.getString("Email"), text(form, R.id.email));
        assertEquals("SB10000001", text(form, R.id.siusername));
        // Items are joined by newlines, each as (city)name - month(state).
        assertEquals("(成都市)基本养老保险 - 201603(参保缴费)\n(成都市)基本医疗保险 - 201603(参保缴费)\n(成都市)失业保险 - 201512(暂停缴费)",
                text(form, R.id.siItems));
        form.findViewById(R.id.btnSubmit).performClick();
        // Takes the last message logged under the tag Test after submit; it must contain the card
        // id as a JSON field.
        String logged = ShadowLog.getLogsForTag("Test").get(ShadowLog.getLogsForTag("Test").size() - 1).msg;
        assertTrue(logged, logged.contains("\"CardId\":\"510104198001011234\""));
    }

    @Test
    public void hfCalculatorGivesEqualSharesFromClampedBase() {
        HFCalcActivity activity = Robolectric.buildActivity(HFCalcActivity.class, new Intent()).setup().get();
        // Choosing a level before entering a base shows a toast.
        activity.findViewById(R.id.level2).performClick();
        assertEquals("请输入缴费基数！", ShadowToast.getTextOfLatestToast());
        EditText base = (EditText) activity.findViewById(R.id.baseNum);
        base.setText("1000");
        // 1000 is below the floor, so 168.00 comes from the clamped base.
        assertEquals("168.00", text(activity, R.id.companyNum));
        base.setText("20000");
        // 20000 is above the ceiling; the company and personal shares are equal and the total is
        // their sum, 2,189 × 2 = 4,378.
        assertEquals("2,189.00", text(activity, R.id.companyNum));
        assertEquals("2,189.00", text(activity, R.id.personalNum));
        assertEquals("4,378.00", text(activity, R.id.totalNum));
    }

    @Test
    public void hfCalculatorClampsABaseTooLongForAnInt() {
        HFCalcActivity activity = Robolectric.buildActivity(HFCalcActivity.class, new Intent()).setup().get();
        activity.findViewById(R.id.level2).performClick();
        ((EditText) activity.findViewById(R.id.baseNum)).setText("12345678901");
        assertEquals("2,189.00", text(activity, R.id.companyNum));
    }
}
