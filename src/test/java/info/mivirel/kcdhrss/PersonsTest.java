/*
 * Robolectric tests for the persons list, the add/edit form, delete, the user's own profile and
 * ID-card photo upload. The helpers register a fresh user, seed rows straight into the server's
 * persons table, open PersonsActivity, and move between it and PersonInfoActivity by handing
 * results back the way the system would. The failure tests point App.current.ServerUrl at an
 * unreachable local port, or remove the stored row, and restore the static URL in finally. They
 * check that the list, the form and the stored data stay as they were.
 */
package info.mivirel.kcdhrss;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import info.mivirel.kcdhrss.activities.PersonInfoActivity;
import info.mivirel.kcdhrss.activities.PersonsActivity;
import info.mivirel.kcdhrss.dialogs.LoadingDialog;
import info.mivirel.kcdhrss.models.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Random;

import standin.UsersArea;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Persons list/add/edit/delete/my profile and ID-card photos. */
@RunWith(RobolectricTestRunner.class)
public class PersonsTest extends StandInTest {

    /** A newly registered user, logged in. */
    static UserInfo newUser() {
        // 10000000 plus nextInt(89999999) gives 10000000 to 99999998, always eight digits, so the
        // number is 11 digits long.
        String mobile = "137" + (10000000 + new Random().nextInt(89999999));
        // The check code has to be requested first; the registration below reads it back from
        // UsersArea.codes for this mobile.
        App.current.httpHelper.getHtml(App.current.ServerUrl, "method=Kcdhrss.SMS.GetCheckCode&mobile=" + mobile, true, true, "utf-8");
        App.current.httpHelper.getHtml(App.current.ServerUrl, "method=Kcdhrss.Users.RegWithPassword&mobile=" + mobile + "&password=123456&code=" + UsersArea.codes.get(mobile), true, true, "utf-8");
        return login(mobile, "123456");
    }

    /** A person of that user in the stand-in's table. */
    static JSONObject person(UserInfo user, String name, boolean self) {
        JSONObject person = new JSONObject();
        person.put("UserId", user.getId());
        person.put("IsSelf", self);
        person.put("FullName", name);
        person.put("CardId", "510104199001011239");
        // insert returns the stored object itself; the tests change it directly and read it after
        // saves to see what the server wrote.
        return server.store.insert("persons", "Id", person);
    }

    static PersonsActivity persons(int actionType) throws Exception {
        // ActionType 1 opens the list in its managing mode, which is used by every test here.
        PersonsActivity persons = Robolectric.buildActivity(PersonsActivity.class, new Intent().putExtra("ActionType", actionType)).setup().get();
        // The adapter is set only after the first page arrives, so its presence means the list has
        // loaded.
        await(() -> list(persons).getAdapter() != null);
        return persons;
    }

    static ListView list(Activity activity) {
        return (ListView) activity.findViewById(R.id.listView);
    }

    /** The data rows of the list (without its header and footer). */
    static int rows(Activity activity) {
        ListView list = list(activity);
        // -1 tells "not loaded yet" apart from an empty list, which gives 0 here.
        return list.getAdapter() == null ? -1 : list.getCount() - 2;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static View row(Activity activity, int index) {
        ListView list = list(activity);
        // Adds 1 to skip the header; a fresh row view is built from the adapter, so it holds the
        // data even for rows off screen.
        return list.getAdapter().getView(index + 1, null, list);
    }

    /** Taps the row of the managed list, then its swipe-menu item (0 edit, 1 delete). */
    static void menu(PersonsActivity persons, int index) {
        ListView list = list(persons);
        // The row acted on is always the first data row, and index picks the menu item only; the
        // row view's second child holds the menu items.
        View row = row(persons, 0);
        list.performItemClick(row, 1, 0);
        ((ViewGroup) ((ViewGroup) row).getChildAt(1)).getChildAt(index).performClick();
    }

    static PersonInfoActivity personInfo(Activity from) {
        // Checks the component before building, so a wrong screen fails here instead of as a cast
        // error.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(PersonInfoActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(PersonInfoActivity.class, intent).setup().get();
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Saves the form and hands its result back to the list, as the system does. */
    static void save(PersonInfoActivity info, PersonsActivity persons) throws Exception {
        info.findViewById(R.id.btnSave).performClick();
        // The result code and intent are read only after the form has finished, since they are set
        // before finishing.
        await(info::isFinishing);
        // The form's own intent stands in as the request whose result is delivered, so the list
        // handles it as if the system had returned it.
        shadowOf(persons).receiveResult(info.getIntent(), shadowOf(info).getResultCode(), shadowOf(info).getResultIntent());
    }

    @Test
    public void listShowsOwnPersonFirstWithMaskedCardIds() throws Exception {
        login("13800000001", "123456");
        PersonsActivity persons = persons(1);
        assertEquals(2, rows(persons));
        assertEquals("张三", text(row(persons, 0), R.id.name));
        // The mask keeps the first three and last three characters and stars the twelve between
        // them, so an 18-character ID shows as 510, twelve stars, 234.
        assertEquals("510************234", text(row(persons, 0), R.id.cardId));
        assertEquals("王五", text(row(persons, 1), R.id.name));
    }

    @Test
    public void addListsTheNewPerson() throws Exception {
        UserInfo user = newUser();
        PersonsActivity persons = persons(1);
        // A freshly registered user has no persons, so the list shows no rows.
        assertEquals(0, rows(persons));
        persons.findViewById(R.id.btnAdd).performClick();
        PersonInfoActivity info = personInfo(persons);
        type(info, R.id.fullName, "赵六");
        // An ID ending in X is accepted and masked the same way, ending in 23X.
        type(info, R.id.cardId, "51010419900101123X");
        save(info, persons);
        await(() -> rows(persons) == 1);
        assertEquals("赵六", text(row(persons, 0), R.id.name));
        assertEquals("510************23X", text(row(persons, 0), R.id.cardId));
        JSONObject stored = server.store.first("persons", "UserId", user.getId());
        // The stored person has a CensusCity even though the test typed none, so the form sends
        // one by default.
        assertEquals("四川,成都", stored.getString("CensusCity"));
    }

    @Test
    public void formChecks() throws Exception {
        login("13800000001", "123456");
        // CurMode 1 opens an empty form; an empty name is refused first, then a card number too
        // short to be valid.
        PersonInfoActivity info = Robolectric.buildActivity(PersonInfoActivity.class, new Intent().putExtra("CurMode", 1)).setup().get();
        info.findViewById(R.id.btnSave).performClick();
        assertEquals("姓名不能为空！", ShadowToast.getTextOfLatestToast());
        type(info, R.id.fullName, "赵六");
        type(info, R.id.cardId, "5101041990");
        info.findViewById(R.id.btnSave).performClick();
        assertEquals("身份证号码格式无效！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void editChangesTheRow() throws Exception {
        UserInfo user = newUser();
        JSONObject stored = person(user, "钱七", false);
        // These cities are set on the stored object and not typed, so the save must send back the
        // values it loaded rather than blanks.
        stored.put("CensusCity", "福建,厦门");
        stored.put("LiveCity", "广东,深圳");
        PersonsActivity persons = persons(1);
        menu(persons, 0);
        PersonInfoActivity info = personInfo(persons);
        assertEquals("510104199001011239", ((EditText) info.findViewById(R.id.cardId)).getText().toString());
        type(info, R.id.fullName, "钱七七");
        save(info, persons);
        // The row is read again until the list shows the new name, after the result handed back by
        // save has made it reload.
        await(() -> "钱七七".equals(text(row(persons, 0), R.id.name)));
        assertEquals("钱七七", stored.getString("FullName"));
        assertEquals("福建,厦门", stored.getString("CensusCity"));
        assertEquals("广东,深圳", stored.getString("LiveCity"));
    }

    @Test
    public void deleteAsksAndRemoves() throws Exception {
        UserInfo user = newUser();
        person(user, "孙八", false);
        PersonsActivity persons = persons(1);
        menu(persons, 1);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The delete menu asks for confirmation, naming the person, before anything is sent.
        assertEquals("确认删除此用户“孙八”", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> rows(persons) == 0);
        assertNull(server.store.first("persons", "UserId", user.getId()));
    }

    @Test
    public void myProfileOpensTheUsersOwnPerson() throws Exception {
        UserInfo user = newUser();
        person(user, "周九", false);
        // The non-self person is inserted first, so the profile must pick the IsSelf row and not
        // just the user's first person.
        person(user, "吴十", true);
        PersonInfoActivity info = Robolectric.buildActivity(PersonInfoActivity.class,
                new Intent().putExtra("CurMode", 2).putExtra("UserId", user.getId())).setup().get();
        EditText name = (EditText) info.findViewById(R.id.fullName);
        await(() -> name.getText().length() > 0);
        assertEquals("吴十", name.getText().toString());
        assertEquals("510104199001011239", ((EditText) info.findViewById(R.id.cardId)).getText().toString());
    }

    @Test
    public void cardPhotoFromGalleryIsUploadedShownSavedAndServed() throws Exception {
        UserInfo user = newUser();
        JSONObject stored = person(user, "郑一", false);
        PersonsActivity persons = persons(1);
        menu(persons, 0);
        PersonInfoActivity info = personInfo(persons);
        ImageView pic = (ImageView) info.findViewById(R.id.cardPic1);
        pick(info, pic, new File("src/main/res/drawable/icon_avatar.png"));
        // The tag for the uploaded URL is set only once the upload finishes, so it marks
        // completion.
        await(() -> pic.getTag(R.integer.TempImageTagUrl) != null);
        // The file key joins the user Id, the person Id and the field name; for user 5 and person
        // 12 it would be 5_12_CardPic1.png.
        String key = user.getId() + "_" + stored.getIntValue("Id") + "_CardPic1.png";
        assertEquals(server.base() + "/cdn/" + key, pic.getTag(R.integer.TempImageTagUrl));
        assertNotNull(pic.getDrawable());
        save(info, persons);
        // Saving stores the CDN URL of the upload in the person's CardPic1 field.
        assertEquals(server.base() + "/cdn/" + key, stored.getString("CardPic1"));
        try (InputStream in = new URL(stored.getString("CardPic1")).openStream()) {
            // Reads exactly as many bytes as the store holds for the key, then compares them, so
            // the URL must serve the uploaded bytes.
            byte[] served = new byte[server.store.files.get(key).length];
            new java.io.DataInputStream(in).readFully(served);
            assertArrayEquals(server.store.files.get(key), served);
        }
    }

    /** Picks that file from the gallery for the picture view. */
    static void pick(PersonInfoActivity info, ImageView pic, File file) {
        pic.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.fromGallery).performClick();
        // The result is matched to the gallery intent the dialog started, and carries a file Uri
        // as the picked image.
        shadowOf(info).receiveResult(shadowOf(info).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    static boolean loading() {
        // Dialogs that were shown and then dismissed stay in this list, so isShowing is checked as
        // well.
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            if (dialog instanceof LoadingDialog && dialog.isShowing())
                return true;
        return false;
    }

    @Test
    public void failedFurtherPageKeepsTheList() throws Exception {
        UserInfo user = newUser();
        for (int i = 0; i < 20; i++)
            person(user, "人员" + i, false);
        PersonsActivity persons = persons(1);
        assertEquals(20, rows(persons));
        String url = App.current.ServerUrl;
        App.current.ServerUrl = "http://127.0.0.1:1";
        try {
            // Position 21 is the footer after the header and 20 rows.
            list(persons).setSelection(21);
            // With the request failing, the footer shows the noData view, and the 20 rows already
            // loaded stay in the list.
            await(() -> list(persons).findViewById(R.id.noData).getVisibility() == View.VISIBLE);
        } finally {
            App.current.ServerUrl = url;
        }
        assertEquals(20, rows(persons));
    }

    @Test
    public void failedSaveIsNotReportedAsSuccess() throws Exception {
        UserInfo user = newUser();
        JSONObject stored = person(user, "冯二", false);
        PersonsActivity persons = persons(1);
        persons.findViewById(R.id.btnAdd).performClick();
        PersonInfoActivity add = personInfo(persons);
        type(add, R.id.fullName, "陈三");
        String url = App.current.ServerUrl;
        App.current.ServerUrl = "http://127.0.0.1:1";
        try {
            add.findViewById(R.id.btnSave).performClick();
            // The toast count is cumulative in this test: 1 after the failed add, 2 after the
            // failed edit.
            await(() -> ShadowToast.shownToastCount() == 1);
        } finally {
            App.current.ServerUrl = url;
        }
        assertEquals("保存失败！", ShadowToast.getTextOfLatestToast());
        // A failed save leaves the form open, so what the user typed is kept.
        assertFalse(add.isFinishing());

        menu(persons, 0);
        PersonInfoActivity edit = personInfo(persons);
        // Removing the stored row before saving makes the edit fail on the server while the server
        // itself is reachable.
        server.store.table("persons").remove(stored);
        type(edit, R.id.fullName, "冯二二");
        edit.findViewById(R.id.btnSave).performClick();
        await(() -> ShadowToast.shownToastCount() == 2);
        assertEquals("保存失败！", ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());
    }

    @Test
    public void failedUploadOrUnreadablePickSetsNoPicture() throws Exception {
        UserInfo user = newUser();
        person(user, "褚四", false);
        PersonsActivity persons = persons(1);
        menu(persons, 0);
        PersonInfoActivity info = personInfo(persons);
        ImageView pic1 = (ImageView) info.findViewById(R.id.cardPic1), pic2 = (ImageView) info.findViewById(R.id.cardPic2);
        String url = App.current.ServerUrl;
        App.current.ServerUrl = "http://127.0.0.1:1";
        try {
            pick(info, pic1, new File("src/main/res/drawable/icon_avatar.png"));
            // Waits until the loading dialog is gone, so the failed upload has fully ended before
            // the tag is checked.
            await(() -> !loading());
        } finally {
            App.current.ServerUrl = url;
        }
        // A failed upload leaves the picture without an uploaded URL.
        assertNull(pic1.getTag(R.integer.TempImageTagUrl));

        // A file that does not exist is refused at once, without showing the loading dialog; that
        // is why no await comes before the check.
        pick(info, pic2, new File("target/no-such-picture.png"));
        assertFalse(loading());
    }
}
