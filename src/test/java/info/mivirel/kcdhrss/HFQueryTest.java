/*
 * Drives the HF-query flow through Robolectric against the local server from StandInTest. Tapping
 * person tile 5 opens SetHFUserInfoDialog, submitting the code leads to HFPersonActivity, and a
 * date range there leads to HFPersonDetailActivity. The failure tests point the static
 * PersonsActivity.HFSiteUrl at a wrong path or a closed port and wait for the matching toast. Each
 * one restores the field in finally, because the field is static and every later test reads it.
 */
package info.mivirel.kcdhrss;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.LinearLayout;

import info.mivirel.kcdhrss.activities.HFPersonActivity;
import info.mivirel.kcdhrss.activities.HFPersonDetailActivity;
import info.mivirel.kcdhrss.activities.PersonsActivity;
import info.mivirel.kcdhrss.configs.AppConfig;
import info.mivirel.kcdhrss.dialogs.SetHFUserInfoDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.YearMonth;
import java.time.temporal.ChronoUnit;

import standin.HFArea;

import static info.mivirel.kcdhrss.SIQueryTest.dialog;
import static info.mivirel.kcdhrss.SIQueryTest.frames;
import static info.mivirel.kcdhrss.SIQueryTest.next;
import static info.mivirel.kcdhrss.SIQueryTest.submit;
import static info.mivirel.kcdhrss.SIQueryTest.tapPerson;
import static info.mivirel.kcdhrss.SIQueryTest.text;
import static org.junit.Assert.assertEquals;

/** HF record query from the HF-query tile's PersonsActivity (ActionType 5). */
@RunWith(RobolectricTestRunner.class)
public class HFQueryTest extends StandInTest {

    @Test
    public void queryShowsAccountAndDepositsInRange() throws Exception {
        // Removing person 1's stored HFPassword means the dialog has no saved password, so the
        // check before the date query can only pass if the typed one was written back.
        server.store.first("persons", "Id", 1).remove("HFPassword");
        PersonsActivity persons = tapPerson(5);
        Dialog dialog = dialog(SetHFUserInfoDialog.class);
        // The username comes pre-filled from the store, while the password has to be typed.
        assertEquals("hf_zhangsan", text(dialog.getWindow().getDecorView(), R.id.hfusername));
        ((EditText) dialog.findViewById(R.id.hfpassword)).setText("hf123456");
        submit(dialog, HFArea.code);

        HFPersonActivity person = next(persons, HFPersonActivity.class);
        assertEquals("0100200300", text(person.getWindow().getDecorView(), R.id.hfid));
        assertEquals("5,000.00", text(person.getWindow().getDecorView(), R.id.baseNum));
        assertEquals("600.00", text(person.getWindow().getDecorView(), R.id.personalNum));
        // The expected balance follows the clock: 1200 for each whole month since 2015-01,
        // formatted by AppConfig.moneyFormat. Twelve months in, for example, it is 12 × 1200 =
        // 14400.0 before formatting.
        assertEquals(AppConfig.moneyFormat.format(1200.0 * ChronoUnit.MONTHS.between(YearMonth.of(2015, 1), YearMonth.now())),
                text(person.getWindow().getDecorView(), R.id.amount));
        assertEquals("正常", text(person.getWindow().getDecorView(), R.id.state));
        // The password is saved asynchronously, so frames polls the store instead of asserting at
        // once.
        frames(() -> "hf123456".equals(server.store.first("persons", "Id", 1).getString("HFPassword")));

        ((EditText) person.findViewById(R.id.fromDate)).setText("2016-01-01");
        ((EditText) person.findViewById(R.id.endDate)).setText("2016-03-31");
        // The range spans three calendar months, and its first and last months appear as the first
        // and last rows below.
        person.findViewById(R.id.btnQuery).performClick();
        HFPersonDetailActivity detail = next(person, HFPersonDetailActivity.class);
        final LinearLayout rows = (LinearLayout) detail.findViewById(R.id.details);
        // Rows arrive after the query reply, so counting starts only once at least one child
        // exists.
        frames(() -> rows.getChildCount() > 0);
        assertEquals(5, rows.getChildCount());
        assertEquals("201601", text(rows.getChildAt(0), R.id.itemMonth));
        assertEquals("201603", text(rows.getChildAt(4), R.id.itemMonth));
        // The company share equals the personal 600.00, so the amount to the account is their sum,
        // 1200.00.
        assertEquals("600.00(12%)", text(rows.getChildAt(4), R.id.companyValue));
        assertEquals("1200.00", text(rows.getChildAt(4), R.id.toAccount));
    }

    @Test
    public void captchaPictureMissing() throws Exception {
        // The original URL is kept so finally can put it back.
        String site = PersonsActivity.HFSiteUrl;
        // The /nosite path on the same server makes the captcha picture fetch fail as soon as the
        // tile is tapped.
        PersonsActivity.HFSiteUrl = server.base() + "/nosite";
        try {
            tapPerson(5);
            frames(() -> "从公积金网站获取验证码图片失败！".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            PersonsActivity.HFSiteUrl = site;
        }
    }

    @Test
    public void wrongCodeIsRefused() throws Exception {
        tapPerson(5);
        // "wrong" in place of HFArea.code must be refused by the site's login.
        submit(dialog(SetHFUserInfoDialog.class), "wrong");
        frames(() -> "登录公积金网站失败！".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void failedLoginOrAccountRequestIsReported() throws Exception {
        String site = PersonsActivity.HFSiteUrl;
        try {
            tapPerson(5);
            Dialog dialog = dialog(SetHFUserInfoDialog.class);
            // The URL is switched only after the dialog is up, so the captcha comes from the
            // working site while the login goes to a closed port.
            PersonsActivity.HFSiteUrl = "http://127.0.0.1:1";
            submit(dialog, HFArea.code);
            frames(() -> "登录公积金网站失败！".equals(ShadowToast.getTextOfLatestToast()));

            // The real URL is restored for the second round, so that login can succeed.
            PersonsActivity.HFSiteUrl = site;
            tapPerson(5);
            dialog = dialog(SetHFUserInfoDialog.class);
            submit(dialog, HFArea.code);
            // This time the switch comes after submit, so the login is expected to reach the real
            // site and the account request that follows to hit the closed port.
            PersonsActivity.HFSiteUrl = "http://127.0.0.1:1";
            frames(() -> "从公积金网站获取用户缴存信息失败！".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            PersonsActivity.HFSiteUrl = site;
        }
    }
}
