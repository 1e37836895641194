package info.mivirel.kcdhrss;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import info.mivirel.kcdhrss.activities.ConsultInfoActivity;
import info.mivirel.kcdhrss.activities.ConsultNewActivity;
import info.mivirel.kcdhrss.activities.ConsultsActivity;
import info.mivirel.kcdhrss.activities.ExpertsActivity;
import info.mivirel.kcdhrss.configs.AppConfig;
import info.mivirel.kcdhrss.helpers.NetHelper;
import info.mivirel.kcdhrss.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Date;
import java.util.concurrent.Callable;
import java.util.stream.Stream;

import standin.StandInServer;

import static info.mivirel.kcdhrss.NewsTest.pull;
import static info.mivirel.kcdhrss.SalaryTest.awaitReplyTo;
import static info.mivirel.kcdhrss.ServicesTest.row;
import static info.mivirel.kcdhrss.ServicesTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ConsultsTest extends StandInTest {

    static ListView list(android.app.Activity activity) {
        // Every screen here uses the same listView id.
        return (ListView) activity.findViewById(R.id.listView);
    }

    static void awaitToast(final String text) throws Exception {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Polls until the latest toast equals text; an earlier identical toast satisfies
                // it at once.
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    @Test
    public void expertsAreTheOfficesAgents() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tileConsults).performClick();
        // Builds the started activity from the captured Intent so that its extras match what the
        // tile sent.
        ExpertsActivity activity = Robolectric.buildActivity(ExpertsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // Agents are listed as name(consult type); row from ServicesTest finds a row by its text.
        View expert = row(list(activity), "王专家(社保咨询)");
        row(list(activity), "赵专家(公积金咨询)");
        // Non-agent users must not appear in the list.
        assertNull(shadowOf(list(activity)).findItemContainingText("外包客服"));
        assertNull(shadowOf(list(activity)).findItemContainingText("管理员"));

        // Tapping an expert's IM button opens the consult list with that expert's type and address
        // as extras.
        expert.findViewById(R.id.imConsult).performClick();
        Intent consults = shadowOf(activity).getNextStartedActivity();
        assertEquals(ConsultsActivity.class.getName(), consults.getComponent().getClassName());
        assertEquals("社保咨询", consults.getStringExtra("Type"));
        assertEquals("wang@hr-service.example", consults.getStringExtra("Experts"));
    }

    @Test
    public void expertRowsShowOnlyTheirOwnPhoto() throws Exception {
        // A second server on a free port (0) serves a different image under the same file name.
        StandInServer other = new StandInServer();
        other.start(0);
        // The other server stores ad2.png's bytes as ad1.png, so the two servers give different
        // pictures for one name.
        other.store.files.put("ad1.png", Files.readAllBytes(Paths.get(getClass().getResource("/standin/cdn/ad2.png").toURI())));
        JSONObject wang = server.store.first("kf5users", "id", 1), zhao = server.store.first("kf5users", "id", 2);
        // Only the first expert gets a photo at first.
        wang.put("photo", server.base() + "/cdn/ad1.png");
        try {
            ListView list = list(Robolectric.buildActivity(ExpertsActivity.class).setup().get());
            View row = row(list, "王专家(社保咨询)");
            ImageView avatar = (ImageView) row.findViewById(R.id.avatar);
            await(() -> avatar.getDrawable() != null);
            // Reuses the loaded row's view for position 2, whose expert has no photo; the recycled
            // avatar must be cleared, not keep the old picture.
            assertEquals("赵专家(公积金咨询)", text(list.getAdapter().getView(2, row, list), R.id.name));
            assertNull(avatar.getDrawable());

            // Waits until the first image is cached on disk as a non-empty ad1.png.
            await(() -> {
                try (Stream<Path> files = Files.walk(Paths.get(AppConfig.CacheDir))) {
                    return files.anyMatch(file -> file.endsWith("ad1.png") && file.toFile().length() > 0);
                }
            });
            // The second expert now points at the other server's ad1.png; the pixel check expects
            // that server's picture, not the cached file of the same name.
            zhao.put("photo", other.base() + "/cdn/ad1.png");
            list = list(Robolectric.buildActivity(ExpertsActivity.class).setup().get());
            ImageView photo = (ImageView) row(list, "赵专家(公积金咨询)").findViewById(R.id.avatar);
            await(() -> photo.getDrawable() != null && ((BitmapDrawable) photo.getDrawable()).getBitmap().getPixel(1, 1) == Color.parseColor("#43a047"));
        } finally {
            // Removes both photos so the stored users are as before for other tests.
            wang.remove("photo");
            zhao.remove("photo");
        }
    }

    @Test
    public void consultsOfATypeOpenTheirConversation() throws Exception {
        login("13800000002", "654321");
        ConsultsActivity activity = Robolectric.buildActivity(ConsultsActivity.class, new Intent().putExtra("Type", "社保咨询")).setup().get();
        // Titles carry the type in 【】 brackets; the pending status shows as 待回复.
        View consult = row(list(activity), "【社保咨询】社保断缴怎么补");
        assertEquals("待回复", text(consult, R.id.status));
        // A consult of another type is filtered out.
        assertNull(shadowOf(list(activity)).findItemContainingText("公积金贷款额度"));

        // Clicking position 1 opens the consult with Id 1 and passes its raw status pending as an
        // extra.
        shadowOf(list(activity)).performItemClick(1);
        Intent info = shadowOf(activity).getNextStartedActivity();
        assertEquals(1, info.getIntExtra("Id", 0));
        assertEquals("pending", info.getStringExtra("Status"));
    }

    @Test
    public void conversationTakesAReply() throws Exception {
        login("13800000002", "654321");
        ConsultInfoActivity activity = Robolectric.buildActivity(ConsultInfoActivity.class, new Intent().putExtra("Id", 1).putExtra("Status", "pending")).setup().get();
        row(list(activity), "请携带身份证到社保窗口办理补缴。");
        // Clicking a comment row starts nothing.
        shadowOf(list(activity)).performItemClick(1);
        assertNull(shadowOf(activity).getNextStartedActivity());

        // An empty reply is rejected with a toast.
        activity.findViewById(R.id.btnReply).performClick();
        assertEquals("内容不能为空！", ShadowToast.getTextOfLatestToast());
        ((EditText) activity.findViewById(R.id.putComment).findViewById(R.id.txtContent)).setText("好的，谢谢");
        activity.findViewById(R.id.btnReply).performClick();
        awaitToast("提交成功！");
        // After success the new comment appears under the logged-in user's name.
        assertEquals("李四", text(row(list(activity), "好的，谢谢"), R.id.txtAuthor));
    }

    @Test
    public void solvedConsultHasNoReplyBox() {
        login("13800000002", "654321");
        ConsultInfoActivity activity = Robolectric.buildActivity(ConsultInfoActivity.class, new Intent().putExtra("Id", 2).putExtra("Status", "solved")).setup().get();
        // Status solved hides the reply box entirely.
        assertEquals(View.GONE, activity.findViewById(R.id.putComment).getVisibility());
    }

    @Test
    public void newConsultIsCheckedSentAndListed() throws Exception {
        login("13800000001", "123456");
        Intent intent = new Intent().putExtra("Type", "公积金咨询").putExtra("Experts", "zhao@hr-service.example");
        ConsultsActivity consults = Robolectric.buildActivity(ConsultsActivity.class, intent).setup().get();
        consults.findViewById(R.id.btnNewConsult).performClick();
        ConsultNewActivity activity = Robolectric.buildActivity(ConsultNewActivity.class, shadowOf(consults).getNextStartedActivity()).setup().get();
        // The Type extra passes through the button's Intent, so the spinner starts on that type.
        assertEquals("公积金咨询", ((Spinner) activity.findViewById(R.id.txtType)).getSelectedItem());

        // Title is checked before content.
        activity.findViewById(R.id.btnSubmit).performClick();
        assertEquals("标题不能为空！", ShadowToast.getTextOfLatestToast());
        ((EditText) activity.findViewById(R.id.txtTitle)).setText("公积金怎么提取");
        activity.findViewById(R.id.btnSubmit).performClick();
        assertEquals("内容不能为空！", ShadowToast.getTextOfLatestToast());
        ((EditText) activity.findViewById(R.id.txtContent)).setText("租房可以提取吗？");
        activity.findViewById(R.id.btnSubmit).performClick();
        awaitToast("提交成功！");
        // The screen closes itself after the success toast.
        assertTrue(activity.isFinishing());

        consults = Robolectric.buildActivity(ConsultsActivity.class, intent).setup().get();
        // A fresh list shows the new consult with status 未受理.
        assertEquals("未受理", text(row(list(consults), "【公积金咨询】公积金怎么提取"), R.id.status));
    }

    static void loadMore(ListView list) {
        // Takes the last adapter item, the footer, and builds a view for it, because
        // performItemClick needs one; this runs the list's item-click listener as a tap on the
        // footer would.
        int footer = list.getCount() - 1;
        list.performItemClick(list.getAdapter().getView(footer, null, list), footer, 0);
    }

    @Test
    public void expertsRefreshAfterAFailedOpen() throws Exception {
        String kf5 = NetHelper.KF5BaseUrl;
        // Port 1 on localhost refuses connections, so the first load fails.
        NetHelper.KF5BaseUrl = "http://127.0.0.1:1/";
        ExpertsActivity activity;
        try {
            activity = Robolectric.buildActivity(ExpertsActivity.class).setup().get();
        } finally {
            NetHelper.KF5BaseUrl = kf5;
        }
        // Dismisses the dialog left by the failed load.
        ShadowDialog.getLatestDialog().cancel();
        // Pulls to refresh and waits for the reply, using helpers from NewsTest and SalaryTest.
        awaitReplyTo(() -> pull(list(activity)));
        assertNull(list(activity).getAdapter());
    }

    @Test
    public void failedFetchGivesEmptyListsThatRefresh() throws Exception {
        login("13800000002", "654321");
        String kf5 = NetHelper.KF5BaseUrl;
        NetHelper.KF5BaseUrl = "http://127.0.0.1:1/";
        ConsultsActivity consults;
        ConsultInfoActivity info;
        try {
            consults = Robolectric.buildActivity(ConsultsActivity.class, new Intent().putExtra("Type", "社保咨询")).setup().get();
            info = Robolectric.buildActivity(ConsultInfoActivity.class, new Intent().putExtra("Id", 1).putExtra("Status", "pending")).setup().get();
        } finally {
            NetHelper.KF5BaseUrl = kf5;
        }
        // Both lists settle at 2 items even though their fetch failed.
        await(() -> list(consults).getCount() == 2 && list(info).getCount() == 2);
        // Pulling after the URL is restored loads the real consults.
        pull(list(consults));
        row(list(consults), "【社保咨询】社保断缴怎么补");
    }

    @Test
    public void secondConversationScreenKeepsItsOwnPages() throws Exception {
        JSONObject ticket = new JSONObject();
        ticket.put("title", "多页的会话");
        ticket.put("status", "open");
        ticket.put("requester", "pages@users.kcdhrss.example");
        ticket.put("custom_fields", new JSONArray());
        // insert assigns the id, which is read back through ticket.get("id").
        server.store.insert("kf5requests", "id", ticket);
        // 45 comments span three pages.
        for (int n = 1; n <= 45; n++) {
            JSONObject comment = new JSONObject();
            comment.put("ticket_id", ticket.get("id"));
            comment.put("content", "第" + n + "条");
            comment.put("author_name", "李四");
            comment.put("created_at", new Date());
            server.store.insert("kf5comments", "id", comment);
        }
        Intent intent = new Intent().putExtra("Id", ticket.getIntValue("id")).putExtra("Status", "open");
        ConsultInfoActivity first = Robolectric.buildActivity(ConsultInfoActivity.class, intent).setup().get();
        // The count is comments loaded plus 2: 20 + 2 = 22 after page one, and 40 + 2 = 42 after
        // page two.
        await(() -> list(first).getCount() == 22);
        loadMore(list(first));
        await(() -> list(first).getCount() == 42);
        // A second screen for the same ticket starts at page one; if paging state were shared, the
        // next loadMore on the first screen would fetch the wrong page.
        ConsultInfoActivity second = Robolectric.buildActivity(ConsultInfoActivity.class, intent).setup().get();
        await(() -> list(second).getCount() == 22);
        loadMore(list(first));
        await(() -> list(first).getCount() > 42);
        // 45 + 2 = 47 shows that the first screen fetched page three, not page two again.
        assertEquals(47, list(first).getCount());
    }
}
