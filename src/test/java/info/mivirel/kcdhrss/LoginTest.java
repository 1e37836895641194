/*
 * Covers login and account flows on LoginActivity and MainActivity against the local server:
 * password login, SMS-code login, registration, replies that arrive after the screen is gone,
 * logout, and password change. Server-side results are read through toasts,
 * App.current.CurrentUser and server.store. Results between activities are handed over by hand,
 * because Robolectric does not deliver them. UsersArea.codes supplies the verification code that
 * was sent to each mobile.
 */
package info.mivirel.kcdhrss;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import info.mivirel.kcdhrss.login.FragmentLogin;
import info.mivirel.kcdhrss.login.FragmentRegister;
import info.mivirel.kcdhrss.login.LoginActivity;
import info.mivirel.kcdhrss.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.UsersArea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Log in, SMS-code login, register, logged-in state and logout, set password. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends StandInTest {

    /**
     * Only the newest toast is compared, so an older toast with the same text does not satisfy the
     * wait.
     */
    static void toast(final String text) throws Exception {
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    static void type(View page, int id, String text) {
        ((EditText) page.findViewById(id)).setText(text);
    }

    /**
     * Looks up the LoginActivity fragment by class and returns its root view, or null when no such
     * fragment is attached.
     */
    static View page(LoginActivity activity, Class<?> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments())
            if (type.isInstance(fragment))
                return fragment.getView();
        return null;
    }

    static String text(Activity activity, int id) {
        TextView view = (TextView) activity.findViewById(id);
        // Returns null for a missing view instead of throwing, so awaits can poll before the Mine
        // tab has built its views.
        return view == null ? null : view.getText().toString();
    }

    @Test
    public void passwordLoginRebuildsMainOnMine() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().SetCurrentTab(3);
        // The condition is already true, so this line only lets await do whatever work it performs
        // before it checks.
        await(() -> true);
        main.get().findViewById(R.id.itemLogin).performClick();
        Intent request = shadowOf(main.get()).getNextStartedActivity();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, request).setup().get();
        View page = page(login, FragmentLogin.class);
        type(page, R.id.txtMobile, "13800000001");
        page.findViewById(R.id.btnLogin).performClick();
        // An empty password is refused on the spot, so the toast is asserted without waiting,
        // unlike the server answers below.
        assertEquals("密码不能为空！", ShadowToast.getTextOfLatestToast());
        type(page, R.id.txtPassword, "000000");
        page.findViewById(R.id.btnLogin).performClick();
        toast("手机号或密码错误！");
        type(page, R.id.txtPassword, "123456");
        page.findViewById(R.id.btnLogin).performClick();
        await(login::isFinishing);
        // Robolectric does not deliver activity results, so the test hands LoginActivity's result
        // intent back to MainActivity as RESULT_OK for the original request.
        shadowOf(main.get()).receiveResult(request, Activity.RESULT_OK, shadowOf(login).getResultIntent());
        await(() -> "张三".equals(text(main.get(), R.id.userName)));
        // Rebuilding after login must keep the Mine tab, index 3, selected.
        assertEquals(3, main.get().getTabHost().getCurrentTab());
    }

    @Test
    public void smsCodeLogin() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View page = page(login, FragmentLogin.class);
        // Switches the form to SMS-code login before the mobile is entered.
        page.findViewById(R.id.swLoginType).performClick();
        type(page, R.id.txtMobile, "13800000002");
        page.findViewById(R.id.btnGetSMSCode).performClick();
        toast("验证码已发送！");
        type(page, R.id.txtVerCode, "000000");
        page.findViewById(R.id.btnLogin).performClick();
        toast("验证码错误！");
        // The code sent to this mobile is read back from UsersArea.codes.
        type(page, R.id.txtVerCode, UsersArea.codes.get("13800000002"));
        page.findViewById(R.id.btnLogin).performClick();
        await(login::isFinishing);
        assertEquals("李四", App.current.CurrentUser.getFullName());
        // A successful login sets CurrentUser and leaves "OK" under LoginResult in the result
        // intent.
        assertEquals("OK", shadowOf(login).getResultIntent().getStringExtra("LoginResult"));
    }

    @Test
    public void registerNewMobile() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View page = page(login, FragmentRegister.class);
        type(page, R.id.txtMobile, "13800000001");
        // The password contains &, + and %, and the store check below proves it arrives unchanged.
        type(page, R.id.txtPassword1, "abc&12+3%");
        type(page, R.id.txtPassword2, "abc&12+3%");
        page.findViewById(R.id.btnReg).performClick();
        // An already registered mobile is refused before any code is asked for.
        toast("该手机号已注册！");
        type(page, R.id.txtMobile, "13900000009");
        page.findViewById(R.id.btnGetSMSCode).performClick();
        toast("验证码已发送！");
        type(page, R.id.txtVerCode, "000000");
        page.findViewById(R.id.btnReg).performClick();
        toast("验证码错误！");
        type(page, R.id.txtVerCode, UsersArea.codes.get("13900000009"));
        page.findViewById(R.id.btnReg).performClick();
        await(login::isFinishing);
        assertEquals("13900000009", App.current.CurrentUser.getMobile());
        assertEquals("abc&12+3%", server.store.first("users", "Mobile", "13900000009").getString("Password"));

        // A second LoginActivity proves that the new account logs in with its password.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View loginPage = page(again, FragmentLogin.class);
        type(loginPage, R.id.txtMobile, "13900000009");
        type(loginPage, R.id.txtPassword, "abc&12+3%");
        loginPage.findViewById(R.id.btnLogin).performClick();
        await(again::isFinishing);
    }

    @Test
    public void answerThatIsNoReplyFailsLoginAndRegister() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View page = page(login, FragmentLogin.class), reg = page(login, FragmentRegister.class);
        type(page, R.id.txtMobile, "13800000001");
        type(page, R.id.txtPassword, "123456");
        type(reg, R.id.txtMobile, "13900000007");
        type(reg, R.id.txtPassword1, "abc123");
        type(reg, R.id.txtPassword2, "abc123");
        String url = App.current.ServerUrl;
        // A static HTML page answers the requests but gives no reply the app accepts. ServerUrl is
        // restored in finally.
        App.current.ServerUrl = server.base() + "/pages/help.html";
        try {
            page.findViewById(R.id.btnLogin).performClick();
            // Counting toasts proves that each click produced exactly one failure toast, before
            // the text of the last one is checked.
            await(() -> ShadowToast.shownToastCount() == 1);
            reg.findViewById(R.id.btnReg).performClick();
            await(() -> ShadowToast.shownToastCount() == 2);
        } finally {
            App.current.ServerUrl = url;
        }
        assertEquals("登陆失败！无法连接到服务器！", ShadowToast.getTextOfLatestToast());
        // The login screen must stay open after both failures.
        assertFalse(login.isFinishing());
    }

    @Test
    public void answerAfterLeavingStillLogsIn() throws Exception {
        ActivityController<LoginActivity> register = Robolectric.buildActivity(LoginActivity.class).setup();
        View page = page(register.get(), FragmentRegister.class);
        type(page, R.id.txtMobile, "13900000008");
        page.findViewById(R.id.btnGetSMSCode).performClick();
        toast("验证码已发送！");
        type(page, R.id.txtVerCode, UsersArea.codes.get("13900000008"));
        type(page, R.id.txtPassword1, "abc123");
        type(page, R.id.txtPassword2, "abc123");
        page.findViewById(R.id.btnReg).performClick();
        // The screen is destroyed before the reply arrives, yet CurrentUser must still end up as
        // the new mobile.
        register.pause().stop().destroy();
        await(() -> App.current.CurrentUser != null && "13900000008".equals(App.current.CurrentUser.getMobile()));

        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        page = page(login.get(), FragmentLogin.class);
        type(page, R.id.txtMobile, "13800000001");
        type(page, R.id.txtPassword, "123456");
        page.findViewById(R.id.btnLogin).performClick();
        // The same holds for password login: the reply that arrives after destroy still switches
        // CurrentUser.
        login.pause().stop().destroy();
        await(() -> "张三".equals(App.current.CurrentUser.getFullName()));
    }

    @Test
    public void homeAvatarShowsMineThenLogout() throws Exception {
        login("13800000001", "123456");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().findViewById(R.id.avatar).performClick();
        await(() -> "张三".equals(text(main.get(), R.id.userName)));
        main.get().findViewById(R.id.btnLogout).performClick();
        // After logout the name reads empty, CurrentUser is null, and the logged-out panel
        // replaces the logged-in one.
        await(() -> "".equals(text(main.get(), R.id.userName)));
        assertNull(App.current.CurrentUser);
        assertEquals(View.VISIBLE, main.get().findViewById(R.id.beforeLogin).getVisibility());
        assertEquals(View.GONE, main.get().findViewById(R.id.afterLogin).getVisibility());
    }

    @Test
    public void setPasswordOnlyNewOneLogsIn() throws Exception {
        login("13800000003", "111111");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.SetCurrentTab(3);
        await(() -> true);
        main.findViewById(R.id.itemSetPassword).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.txtPassword1)).setText("222222");
        ((EditText) dialog.findViewById(R.id.txtPassword2)).setText("222222");
        dialog.findViewById(R.id.btnOk).performClick();
        toast("修改密码成功！");
        // login must fail with the old password and succeed with the new one, so the change
        // reached the server.
        assertNull(login("13800000003", "111111"));
        assertNotNull(login("13800000003", "222222"));
    }
}
