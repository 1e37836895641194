/*
 * Robolectric tests for the in-app web page viewer and the image viewer. The share test opens the
 * help page from the home tile, waits for the share button to appear and checks what the share
 * service received. The second test opens the agreement page from the login screen and expects no
 * share button. The image test reaches the viewer through a service item's attachment and checks
 * that the dot row follows the pager.
 */
package info.mivirel.kcdhrss;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.UMSsoHandler;

import info.mivirel.kcdhrss.activities.ServiceItemActivity;
import info.mivirel.kcdhrss.activities.ViewImageActivity;
import info.mivirel.kcdhrss.activities.ViewPageActivity;
import info.mivirel.kcdhrss.login.LoginActivity;
import info.mivirel.kcdhrss.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Web page viewer with share, image viewer. */
@RunWith(RobolectricTestRunner.class)
public class PagesTest extends StandInTest {

    @Test
    public void pageWithDescriptionSharesIt() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tileHelps).performClick();
        ViewPageActivity page = Robolectric.buildActivity(ViewPageActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        View share = page.findViewById(R.id.btnShare);
        // The share button becomes visible only after the page has loaded its description, so the
        // test waits for it before tapping.
        await(() -> share.getVisibility() == View.VISIBLE);
        assertEquals("使用帮助", HomeTest.text(page, R.id.txtTitle));
        // The service is fetched under the same key the app uses, so its OpenShareCount and
        // ShareContent fields show what the tap did.
        UMSocialService service = UMServiceFactory.getUMSocialService("com.umeng.share");
        int opened = service.OpenShareCount;
        share.performClick();
        assertEquals(opened + 1, service.OpenShareCount);
        assertEquals("人社服务手机客户端使用帮助", service.ShareContent);
        // The most recently added SSO handler carries the link being shared, which must be the
        // help page on the test server.
        List<UMSsoHandler> targets = SocializeConfig.getSocializeConfig().SsoHandlers;
        assertEquals(server.base() + "/pages/help.html", targets.get(targets.size() - 1).TargetUrl);
    }

    @Test
    public void pageWithoutDescriptionHasNoShare() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.avatar).performClick();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        login.findViewById(R.id.agreement).performClick();
        ViewPageActivity page = Robolectric.buildActivity(ViewPageActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        // The title is awaited because it arrives with the page; after that a page without a
        // description keeps its share button GONE.
        await(() -> HomeTest.text(page, R.id.txtTitle).equals("用户协议"));
        assertEquals(View.GONE, page.findViewById(R.id.btnShare).getVisibility());
    }

    @Test
    public void imageViewerPagesWithOneDotEach() throws Exception {
        login("13800000001", "123456");
        // A service item is opened with Id 1, and tapping its photo attachment starts the image
        // viewer.
        ServiceItemActivity item = ServicesTest.item(new Intent().putExtra("Id", 1));
        ServicesTest.attach(item, "photo.txt", "照片").performClick();
        ViewImageActivity viewer = Robolectric.buildActivity(ViewImageActivity.class, shadowOf(item).getNextStartedActivity()).setup().get();
        ViewPager pager = viewer.findViewById(R.id.viewpager1);
        ViewGroup dots = viewer.findViewById(R.id.tipsBox);
        // Drawables expected on pages 0 to 3, in pager order, matching the four dots.
        int[] images = {R.drawable.ic_launcher, R.drawable.guide_2, R.drawable.guide_3, R.drawable.guide_4};
        assertEquals(4, dots.getChildCount());
        // Page 1 is skipped; visiting 0, 2 and 3 covers the first page, a jump forward and the
        // last page.
        for (int page : new int[]{0, 2, 3}) {
            pager.setCurrentItem(page);
            // Idling lets the page-change callback run before the dots are read.
            shadowOf(Looper.getMainLooper()).idle();
            // Exactly one dot shows dot_now, the one whose index equals the current page; every
            // other dot shows dot_other.
            for (int i = 0; i < 4; i++)
                assertEquals(i == page ? R.drawable.dot_now : R.drawable.dot_other, shadowOf(dots.getChildAt(i).getBackground()).getCreatedFromResId());
            assertEquals(images[page], shadowOf(((ImageView) pager.getChildAt(page)).getDrawable()).getCreatedFromResId());
        }
    }
}
