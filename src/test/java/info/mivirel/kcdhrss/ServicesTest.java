/*
 * Drives the service guide, a service item's request with attachments, and the order tab of
 * MainActivity against the shared server. row waits for a list row by its text, and item waits
 * until a ServiceItemActivity shows its title. attach writes a cache file and hands it through
 * pick: the add button, the dialog's local-file choice, then a RESULT_OK carrying the file uri.
 * Results between activities are handed back by the test itself with receiveResult. Tests that
 * point ServerUrl or NetHelper.KF5BaseUrl at a failing address restore it in finally before they
 * wait.
 */
package info.mivirel.kcdhrss;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import info.mivirel.kcdhrss.activities.ServiceDetailActivity;
import info.mivirel.kcdhrss.activities.ServiceItemActivity;
import info.mivirel.kcdhrss.activities.ServiceItemsActivity;
import info.mivirel.kcdhrss.helpers.NetHelper;
import info.mivirel.kcdhrss.main.MainActivity;
import info.mivirel.kcdhrss.models.UserInfo;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ServicesTest extends StandInTest {

    /**
     * The cast throws ClassCastException if the view is not a TextView, and findViewById's null
     * gives a NullPointerException for an id the root lacks.
     */
    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The row of the list that shows the text, once the list has it. */
    static View row(final ListView list, final String text) throws Exception {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Populating the items first lets rows that arrived since the last layout be
                // found.
                shadowOf(list).populateItems();
                return shadowOf(list).findItemContainingText(text) != null;
            }
        });
        // Searches again after await to return the row itself.
        return shadowOf(list).findItemContainingText(text);
    }

    /** Attaches a local file as the user would (the picker's choice handed back) and waits for its upload token. */
    static View attach(ServiceItemActivity activity, String name, String content) throws Exception {
        // The file goes in the activity's cache directory with UTF-8 content, and its uri is
        // handed to pick.
        File file = new File(activity.getCacheDir(), name);
        FileOutputStream out = new FileOutputStream(file);
        out.write(content.getBytes("utf-8"));
        out.close();
        pick(activity, Uri.fromFile(file));
        // Always the first tile, so attach fits only the first attachment of a screen.
        final View tile = ((ViewGroup) activity.findViewById(R.id.attachments)).getChildAt(0);
        // A non-null tag is the upload token set on the tile. requestWithAttachmentOpensDetail
        // looks that token up in the server's kf5attachments.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return tile.getTag() != null;
            }
        });
        return tile;
    }

    /** A service item's screen once its item has loaded. */
    static ServiceItemActivity item(Intent intent) throws Exception {
        final ServiceItemActivity activity = Robolectric.buildActivity(ServiceItemActivity.class, intent).setup().get();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits for the name that guideListsGroupsAndItems reads for the guide's first
                // item, so the helper fits only intents for that item.
                return text(activity.getWindow().getDecorView(), R.id.txtTitle).equals("社保新参保登记");
            }
        });
        return activity;
    }

    static ListView orders(MainActivity main) {
        // Runs pending fragment transactions so that a tab just selected has its fragment
        // attached. Without this, findFragmentByTag could still return null.
        main.getSupportFragmentManager().executePendingTransactions();
        return (ListView) main.getSupportFragmentManager().findFragmentByTag("订单").getView().findViewById(R.id.listView);
    }

    @Test
    public void guideListsGroupsAndItems() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tileServices).performClick();
        // The services tile starts the guide for a result with request code 2.
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(2, started.requestCode);
        final ServiceItemsActivity activity = Robolectric.buildActivity(ServiceItemsActivity.class, started.intent).setup().get();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The guide's groups load asynchronously; two groups are expected.
                return activity.serviceItems.getChildCount() == 2;
            }
        });
        View group = activity.serviceItems.getChildAt(0);
        assertEquals("社保代办", text(group, R.id.groupName));
        ViewGroup items = (ViewGroup) group.findViewById(R.id.groupItems);
        assertEquals("社保新参保登记", text(items.getChildAt(0), R.id.itemName));
        assertEquals("200", text(items.getChildAt(0), R.id.itemPrice));
        // An item with no price shows "--" in place of a number.
        assertEquals("--", text(items.getChildAt(1), R.id.itemPrice));

        // The second item's action dials a number instead of opening a screen.
        items.getChildAt(1).findViewById(R.id.itemAction).performClick();
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:02812333", dial.getDataString());

        items.getChildAt(0).findViewById(R.id.itemAction).performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(ServiceItemActivity.class.getName(), open.getComponent().getClassName());
        // The first item's action opens ServiceItemActivity with its Id extra, 1.
        assertEquals(1, open.getIntExtra("Id", 0));
    }

    @Test
    public void requestWithAttachmentOpensDetail() throws Exception {
        login("13800000001", "123456");
        final ServiceItemActivity activity = item(new Intent().putExtra("Id", 1));
        View tile = attach(activity, "id.txt", "身份证");
        // The server recorded the file under its original name against the token that ended up in
        // the tile's tag.
        assertEquals("id.txt", server.store.first("kf5attachments", "token", tile.getTag()).getString("name"));

        ((EditText) activity.findViewById(R.id.txtRemark)).setText("请尽快办理");
        activity.findViewById(R.id.btnSubmit).performClick();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A started activity is taken as the sign that submission finished.
                return shadowOf(activity).peekNextStartedActivity() != null;
            }
        });
        assertEquals("提交成功！", ShadowToast.getTextOfLatestToast());
        Intent detail = shadowOf(activity).getNextStartedActivity();
        // The detail screen is opened with the new ticket's id, which the check below matches in
        // its log.
        final int ticketId = detail.getIntExtra("TicketId", 0);
        Robolectric.buildActivity(ServiceDetailActivity.class, detail).setup();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The detail screen reports the ticket it loaded only through the "TicketInfo" log
                // tag, so the test waits on the log.
                return !ShadowLog.getLogsForTag("TicketInfo").isEmpty();
            }
        });
        assertTrue(ShadowLog.getLogsForTag("TicketInfo").get(0).msg.contains("\"id\":" + ticketId));
    }

    @Test
    public void recycledOrderRowLosesTheDateOfAnEntryWithout() throws Exception {
        UserInfo user = PersonsTest.newUser();
        // Two orders for a new user, and only the first has an UpdateTime.
        for (String title : new String[]{"社保代缴", "公积金代缴"}) {
            JSONObject detail = new JSONObject();
            detail.put("UserId", user.getId());
            detail.put("DetailType", "Order");
            detail.put("Title", title);
            detail.put("Amount", 100);
            detail.put("State", "已完成");
            if (title.equals("社保代缴"))
                detail.put("UpdateTime", "2026-02-01 10:00:00");
            server.store.insert("orders", "Id", detail);
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Tab 2 is the one orderFromGuideShowsOrderTab expects after an order, and it holds the
        // order list.
        main.SetCurrentTab(2);
        ListView list = orders(main);
        View dated = row(list, "社保代缴");
        assertEquals("2026-02-01 10:00:00", text(dated, R.id.itemDate));
        // The test expects position 1 to be the undated order. Its date must come out blank in the
        // reused view rather than keep the other order's.
        assertEquals("", text(list.getAdapter().getView(1, dated, list), R.id.itemDate));
    }

    @Test
    public void orderFromGuideShowsOrderTab() throws Exception {
        // A second user is logged in for this test.
        login("13800000002", "654321");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tileServices).performClick();
        ShadowActivity.IntentForResult guide = shadowOf(main).getNextStartedActivityForResult();
        final ServiceItemsActivity items = Robolectric.buildActivity(ServiceItemsActivity.class, guide.intent).setup().get();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return items.serviceItems.getChildCount() == 2;
            }
        });
        ((ViewGroup) items.serviceItems.getChildAt(0).findViewById(R.id.groupItems)).getChildAt(0).findViewById(R.id.itemAction).performClick();
        ShadowActivity.IntentForResult submit = shadowOf(items).getNextStartedActivityForResult();
        final ServiceItemActivity item = item(submit.intent);
        // Submits with no remark and no attachment.
        item.findViewById(R.id.btnSubmit).performClick();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return item.isFinishing();
            }
        });
        // Passing the item's result back makes the guide finish too.
        shadowOf(items).receiveResult(submit.intent, shadowOf(item).getResultCode(), shadowOf(item).getResultIntent());
        assertTrue(items.isFinishing());
        // The guide's result then makes MainActivity switch to tab 2.
        shadowOf(main).receiveResult(guide.intent, shadowOf(items).getResultCode(), shadowOf(items).getResultIntent());
        assertEquals(2, main.getTabHost().getCurrentTab());
        // The new order is found by its state text and shows the item's price 200 as "+200.00".
        View order = row(orders(main), "待确认");
        assertEquals("社保新参保登记", text(order, R.id.itemTitle));
        assertEquals("+200.00", text(order, R.id.itemAmount));
    }

    /** Adds an attachment whose picked content the picker hands back as this uri. */
    static void pick(ServiceItemActivity activity, Uri uri) {
        activity.findViewById(R.id.btnAddAttachment).performClick();
        // Choosing the local source starts the picker activity, which the next line answers.
        ShadowDialog.getLatestDialog().findViewById(R.id.fromLocal).performClick();
        // Consumes the picker's intent and answers it with RESULT_OK and the uri as data.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(uri));
    }

    @Test
    public void submitBeforeTheItemLoadedSendsNothing() throws Exception {
        login("13800000001", "123456");
        String url = App.current.ServerUrl;
        // Only building the activity sees the failing address, so the item's load fails while
        // later calls use the restored one.
        App.current.ServerUrl = "http://127.0.0.1:1";
        ServiceItemActivity activity;
        try {
            activity = Robolectric.buildActivity(ServiceItemActivity.class, new Intent().putExtra("Id", 1)).setup().get();
        } finally {
            App.current.ServerUrl = url;
        }
        // Submitting before the item has loaded shows the toast below and finishes the screen.
        activity.findViewById(R.id.btnSubmit).performClick();
        await(activity::isFinishing);
        assertEquals("服务项目不存在！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tokenGoesToTheAttachmentItWasUploadedFor() throws Exception {
        login("13800000001", "123456");
        ServiceItemActivity activity = item(new Intent().putExtra("Id", 1));
        File file = new File(activity.getCacheDir(), "a.txt");
        Files.write(file.toPath(), "户口本".getBytes("utf-8"));
        pick(activity, Uri.fromFile(file));
        // Closes the latest dialog before the add button is clicked again.
        ShadowDialog.getLatestDialog().cancel();
        // A second click adds a second tile before the first upload has answered.
        activity.findViewById(R.id.btnAddAttachment).performClick();
        ViewGroup tiles = (ViewGroup) activity.findViewById(R.id.attachments);
        View first = tiles.getChildAt(0);
        View second = tiles.getChildAt(1);
        // Waits for whichever tile gets a token first. The first must have it, because the token
        // follows the tile that started the upload, not the newest tile.
        await(() -> first.getTag() != null || second.getTag() != null);
        assertNotNull(first.getTag());
        assertNull(second.getTag());
    }

    @Test
    public void attachmentsThatCannotBeUploadedAreDropped() throws Exception {
        String kf5 = NetHelper.KF5BaseUrl;
        // Only login sees the failing KF5 address. The test relies on login taking the upload
        // address, so later uploads fail while the other requests work.
        NetHelper.KF5BaseUrl = "http://127.0.0.1:1/";
        try {
            login("13800000001", "123456");
        } finally {
            NetHelper.KF5BaseUrl = kf5;
        }
        ServiceItemActivity activity = item(new Intent().putExtra("Id", 1));
        ViewGroup tiles = (ViewGroup) activity.findViewById(R.id.attachments);
        // A content uri with nothing behind it still leaves exactly one tile straight away.
        pick(activity, Uri.parse("content://media/external/file/1"));
        assertEquals(1, tiles.getChildCount());
        File file = new File(activity.getCacheDir(), "b.txt");
        Files.write(file.toPath(), "户口本".getBytes("utf-8"));
        pick(activity, Uri.fromFile(file));
        // After a real file is picked and its upload fails, its tile is removed, leaving one.
        await(() -> tiles.getChildCount() == 1);
    }
}
