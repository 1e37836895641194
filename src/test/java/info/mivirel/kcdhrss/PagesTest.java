package info.mivirel.kcdhrss;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.UMSsoHandler;

import info.mivirel.kcdhrss.activities.ViewImageActivity;
import info.mivirel.kcdhrss.activities.ViewPageActivity;
import info.mivirel.kcdhrss.login.LoginActivity;
import info.mivirel.kcdhrss.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** J27 web page viewer with share, J28 image viewer. */
@RunWith(RobolectricTestRunner.class)
public class PagesTest extends StandInTest {

    /** The viewer of a caller's intent, its page taken from the stand-in (same path under /pages/; the page hosts are no settings). */
    static ViewPageActivity open(Intent intent) {
        String url = server.base() + "/pages" + Uri.parse(intent.getStringExtra("url")).getPath();
        return Robolectric.buildActivity(ViewPageActivity.class, new Intent(intent).putExtra("url", url)).setup().get();
    }

    @Test
    public void pageWithDescriptionSharesIt() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tileHelps).performClick();
        ViewPageActivity page = open(shadowOf(main).getNextStartedActivity());
        View share = page.findViewById(R.id.btnShare);
        await(() -> share.getVisibility() == View.VISIBLE);
        assertEquals("使用帮助", HomeTest.text(page, R.id.txtTitle));
        UMSocialService service = UMServiceFactory.getUMSocialService("com.umeng.share");
        int opened = service.OpenShareCount;
        share.performClick();
        assertEquals(opened + 1, service.OpenShareCount);
        assertEquals("人社服务手机客户端使用帮助", service.ShareContent);
        List<UMSsoHandler> targets = SocializeConfig.getSocializeConfig().SsoHandlers;
        assertEquals(server.base() + "/pages/help.html", targets.get(targets.size() - 1).TargetUrl);
    }

    @Test
    public void pageWithoutDescriptionHasNoShare() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.avatar).performClick();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        login.findViewById(R.id.agreement).performClick();
        ViewPageActivity page = open(shadowOf(login).getNextStartedActivity());
        await(() -> HomeTest.text(page, R.id.txtTitle).equals("用户协议"));
        assertEquals(View.GONE, page.findViewById(R.id.btnShare).getVisibility());
    }

    @Test
    public void imageViewerPagesWithOneDotEach() {
        ViewImageActivity viewer = Robolectric.buildActivity(ViewImageActivity.class, new Intent(RuntimeEnvironment.getApplication(), ViewImageActivity.class)).setup().get();
        ViewPager pager = viewer.findViewById(R.id.viewpager1);
        ViewGroup dots = viewer.findViewById(R.id.tipsBox);
        int[] images = {R.drawable.ic_launcher, R.drawable.guide_2, R.drawable.guide_3, R.drawable.guide_4};
        assertEquals(4, dots.getChildCount());
        for (int page : new int[]{0, 2, 3}) {
            pager.setCurrentItem(page);
            shadowOf(Looper.getMainLooper()).idle();
            for (int i = 0; i < 4; i++)
                assertEquals(i == page ? R.drawable.dot_now : R.drawable.dot_other, shadowOf(dots.getChildAt(i).getBackground()).getCreatedFromResId());
            assertEquals(images[page], shadowOf(((ImageView) pager.getChildAt(page)).getDrawable()).getCreatedFromResId());
        }
    }
}
