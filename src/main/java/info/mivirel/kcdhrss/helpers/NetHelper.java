/*
 * Builds request strings for the app's own server and for the KF5 help-desk API, then hands them
 * to App.current.httpHelper, which it shares with ServerUrl, CurrentUser and the KF5 account
 * fields on App.current. Server calls send a query of the form method=Kcdhrss.Area.Action plus
 * parameters against ServerUrl. KF5 calls build a path under KF5BaseUrl and attach a Basic
 * Authorization header made by GetKF5Headers. Most methods return nothing and pass the caller's
 * Handler and message code to httpHelper, so the reply arrives later on that Handler. Three
 * methods instead call getHtml and return its text directly.
 */
package info.mivirel.kcdhrss.helpers;

import android.os.Handler;

import com.kf5.support.model.Attachment;

import info.mivirel.kcdhrss.App;
import info.mivirel.kcdhrss.ali.AliBase64;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.json.JSONException;

public class NetHelper
{
    /**
     * The KF5 help-desk API (setting).
     */
    public static String KF5BaseUrl = "https://acme.kf5.example/apiv2/";

    /**
     * Calls getHtml and returns the reply text to the caller, so no Handler or message code is
     * involved here.
     */
    public static String GetRongIMUserInfo(String userId)
    {
        return  App.current.httpHelper.getHtml(App.current.ServerUrl, "method=Kcdhrss.Users.GetRongIMUserInfo&userId=" + userId, true, true, "utf-8");
    }

    public static void AddUserAmountDetail(int userId, String detailType, String title, double amount, String description, String state, Handler handler, int what)
    {
        // The detail object uses unquoted keys; string fields go through JSONHelper.toJSON while
        // Amount is appended with Java's double formatting, so 12.5 becomes Amount:12.5 and 100
        // becomes Amount:100.0. The whole object is URL-encoded because its braces, colons and
        // commas would otherwise be read as query syntax.
        App.current.httpHelper.getHtmlByThread(App.current.ServerUrl, "method=Kcdhrss.Users.AddAmountDetail&userId=" + userId + "&wrapped=0&detailInfo=" + URLEncoder.encode("{DetailType:" + JSONHelper.toJSON(detailType) + ",Title:" + JSONHelper.toJSON(title) + ",Amount:" + amount + ",Description:" + JSONHelper.toJSON(description) + ",State:" + JSONHelper.toJSON(state) + "}"), true, true, "utf-8", handler, what);
    }

    public static void UpdateUserAmountDetail(String outTradeNo, double amount, String payType, String payNo, String state, Handler handler, int what)
    {
        // amount is appended with Java's double formatting, so an amount of 30 is sent as
        // amount=30.0.
        App.current.httpHelper.getHtmlByThread(App.current.ServerUrl, "method=Kcdhrss.Users.UpdateAmountDetail&outTradeNo=" + outTradeNo + "&amount=" + amount + "&payType=" + payType + "&payNo=" + payNo + "&state=" + state, true, true, "utf-8", handler, what);
    }

    public static void GetUserAmountInfo(int userId,String keyword, String state, int pageIndex, int pageSize, Handler handler, int what)
    {
        App.current.httpHelper.getHtmlByThread(App.current.ServerUrl, "method=Kcdhrss.Users.GetAmountInfo&userId=" + userId + "&keyword=" + keyword + "&state=" + state  + "&pageIndex=" + pageIndex + "&pageSize=" + pageSize, true, true, "utf-8", handler, what);
    }


    public static void GetUserPersons(int userId, String keyword, int pageIndex, int pageSize, Handler handler, int what)
    {
        App.current.httpHelper.getHtmlByThread(App.current.ServerUrl, "method=Kcdhrss.Users.GetPersons&userId=" + userId + "&keyword=" + keyword + "&pageIndex=" + pageIndex + "&pageSize=" + pageSize, true, true, "utf-8", handler, what);
    }


    public static void GetUserPersonByCardId(int userId, String cardId, Handler handler, int what)
    {
        App.current.httpHelper.getHtmlByThread(App.current.ServerUrl, "method=Kcdhrss.Users.GetPersonByCardId&userId=" + userId + "&cardId=" + cardId, true, true, "utf-8", handler, what);
    }

    public static void GetSIPersonByCardId(String cardId, Handler handler, int what)
    {
        App.current.httpHelper.getHtmlByThread(App.current.ServerUrl, "method=Kcdhrss.SIHelper.Query&cardId=" + cardId, true, true, "utf-8", handler, what);
    }


    public static void AddPerson(int userId, String personInfo, Handler handler, int what)
    {
        // personInfo is URL-encoded so any &, = or space it contains stays inside this one
        // parameter; EditPerson does the same.
        App.current.httpHelper.getHtmlByThread(App.current.ServerUrl, "method=Kcdhrss.Users.AddPerson&userId=" + userId + "&personInfo=" + URLEncoder.encode(personInfo), true, true, "utf-8", handler, what);
    }

    public static void EditPerson(int userId, String personInfo, Handler handler, int what)
    {
        App.current.httpHelper.getHtmlByThread(App.current.ServerUrl, "method=Kcdhrss.Users.EditPerson&userId=" + userId + "&personInfo=" + URLEncoder.encode(personInfo), true, true, "utf-8", handler, what);
    }

    public static void DeletePerson(int userId, int personId, Handler handler, int what)
    {
        App.current.httpHelper.getHtmlByThread(App.current.ServerUrl, "method=Kcdhrss.Users.DeletePerson&userId=" + userId + "&personId=" + personId, true, true, "utf-8", handler, what);
    }

    public static void SetUserPassword(int id,String mobile,String password,Handler handler, int what)
    {
        // The one-argument URLEncoder.encode uses the platform default charset, unlike
        // CreateOrder, which names utf-8 explicitly.
        App.current.httpHelper.getHtmlByThread(App.current.ServerUrl, "method=Kcdhrss.Users.SetPassword&id=" + id + "&mobile=" + mobile + "&password=" + URLEncoder.encode(password), true, true, "utf-8", handler, what);
    }

    public static void SavePersonSIUserInfo(int userId, int personId, String siUserName, String siPassword, Handler handler, int what)
    {
        // Only the password is URL-encoded here; the user name is appended as given.
        // SavePersonHFUserInfo follows the same pattern.
        App.current.httpHelper.getHtmlByThread(App.current.ServerUrl, "method=Kcdhrss.Users.SavePersonSIUserInfo&userId=" + userId + "&personId=" + personId + "&siUserName=" + siUserName + "&siPassword=" + URLEncoder.encode(siPassword), true, true, "utf-8", handler, what);
    }

    public static void SavePersonHFUserInfo(int userId, int personId, String hfUserName, String hfPassword, Handler handler, int what)
    {
        App.current.httpHelper.getHtmlByThread(App.current.ServerUrl, "method=Kcdhrss.Users.SavePersonHFUserInfo&userId=" + userId + "&personId=" + personId + "&hfUserName=" + hfUserName + "&hfPassword=" + URLEncoder.encode(hfPassword), true, true, "utf-8", handler, what);
    }


    public static void SavePersonSAUserInfo(int userId,int personId, String cardId, Handler handler, int what)
    {
        App.current.httpHelper.getHtmlByThread(App.current.ServerUrl, "method=Kcdhrss.Users.SavePersonSAUserInfo&userId=" + userId + "&personId=" + personId + "&cardId=" + cardId, true, true, "utf-8", handler, what);
    }



    public static void GetNewsList(String keyword, int pageIndex, int pageSize, Handler handler, int what)
    {
        App.current.httpHelper.getHtmlByThread(App.current.ServerUrl, "method=Kcdhrss.News.GetList&keyword=" + keyword + "&pageIndex=" + pageIndex + "&pageSize=" + pageSize, true, true, "utf-8", handler, what);
    }

    public static void GetNewsItem(int id, Handler handler, int what)
    {
        App.current.httpHelper.getHtmlByThread(App.current.ServerUrl, "method=Kcdhrss.News.GetItem&id=" + id, true, true, "utf-8", handler, what);
    }

    public static void GetSINewsList(String keyword, int pageIndex, int pageSize, Handler handler, int what)
    {
        App.current.httpHelper.getHtmlByThread("" + pageIndex, "", false, false, "", handler, what);
    }

    public static void GetSINewsItem(String id, Handler handler, int what)
    {
        App.current.httpHelper.getHtmlByThread("" + id, "", false, false, "", handler, what);
    }

    /**
     * Waits on getHtml, then copies the parsed String array into a new LinkedList in the same
     * order, so the caller gets a list it can modify.
     */
    public static LinkedList<String> GetQuestionTags()
    {
        LinkedList<String> result = new LinkedList<String>();
        String html = App.current.httpHelper.getHtml(App.current.ServerUrl + "?method=Kcdhrss.Questions.GetTags&wrapped=0");
        String[] tags = JSONHelper.parseArray(html, String.class);
        Collections.addAll(result, tags);
        return result;
    }

    /**
     * Used by every KF5 call; the account string passed in decides which KF5 identity the request
     * is made as.
     */
    private static Map<String,String> GetKF5Headers(String user)
    {
        HashMap<String, String> headers = new HashMap<>();

        try {
            // Encodes the given account string as it is, with no separator added here. A null user
            // becomes the text "null" through the concatenation.
            headers.put("Authorization", "Basic " + AliBase64.encode((user + "").getBytes("utf-8")));
        } catch (UnsupportedEncodingException e) {
            // getBytes("utf-8") declares this checked exception; if it were thrown, the map would
            // come back empty and the request would go out without an Authorization header.
            e.printStackTrace();
        }

        return headers;
    }
    /**
     * 获取问题列表
     */
    public static void GetQuestions(int questionTypeId,int pageIndex, int pageSize, Handler handler, int what)
    {
        // A type id of 0 lists posts across all forums; any other id scopes the list to that
        // forum, so id 7 with pageSize 20 and pageIndex 2 requests
        // forums/7/posts.json?per_page=20&page=2. Both branches sign with the admin account.
        if(questionTypeId == 0)
            App.current.httpHelper.getHtmlByThread(KF5BaseUrl + "posts.json?per_page=" + pageSize + "&page=" + pageIndex, "", GetKF5Headers(App.current.CurrentKF5Admin), false, false,false, "utf-8", handler, what);
        else
            App.current.httpHelper.getHtmlByThread(KF5BaseUrl + "forums/" + questionTypeId + "/posts.json?per_page=" + pageSize + "&page=" + pageIndex, "", GetKF5Headers(App.current.CurrentKF5Admin), false, false,false, "utf-8", handler, what);
    }

    public static void GetQuestionItem(int id, Handler handler, int what)
    {
        App.current.httpHelper.getHtmlByThread(App.current.ServerUrl, "method=Kcdhrss.Questions.GetItem&id=" + id, true, true, "utf-8", handler, what);
    }

    public static void GetServices(Handler handler, int what)
    {
        App.current.httpHelper.getHtmlByThread(App.current.ServerUrl, "method=Kcdhrss.Services.GetList", true, true, "utf-8", handler, what);
    }

    public static void GetServiceItem(int id, Handler handler, int what)
    {
        App.current.httpHelper.getHtmlByThread(App.current.ServerUrl, "method=Kcdhrss.Services.GetItem&id=" + id, true, true, "utf-8", handler, what);
    }


    public static void GetExperts(int pageIndex, int pageSize, Handler handler, int what)
    {
        App.current.httpHelper.getHtmlByThread(App.current.ServerUrl, "method=Kcdhrss.Experts.GetList&pageIndex=" + pageIndex + "&pageSize=" + pageSize, true, true, "utf-8", handler, what);
    }

    public static void GetHomeADList(int pageIndex, int pageSize, Handler handler, int what)
    {
        // Fetches a fixed text file from the same base address that QiNiuHelper joins with upload
        // keys.
        App.current.httpHelper.getHtmlByThread(QiNiuHelper.BaseUrl + "HomeADList.txt", "", false, false, "utf-8", handler, what);
    }

    public static void GetQiNiuToken(Handler handler, int what)
    {
        // Uses the overload that takes one full URL, so the query is appended to ServerUrl after a
        // "?" instead of being passed as a separate parameter string.
        App.current.httpHelper.getHtmlByThread(App.current.ServerUrl + "?method=Kcdhrss.Files.GetQiNiuToken&wrapped=0", handler, what);
    }
    public static String GetQiNiuToken() {
        return App.current.httpHelper.getHtml(App.current.ServerUrl + "?method=Kcdhrss.Files.GetQiNiuToken&wrapped=0");
    }


    /**
     * QiNiuHelper.Upload calls this and reads the reply as a String from msg.obj, which it then
     * uses as the upload token.
     */
    public static void GetQiNiuTokenByThread(String key, Handler handler, int what)
    {
        // A null key leaves the key parameter out; key "42_front.png" yields
        // ...GetQiNiuToken&key=42_front.png&wrapped=0.
        String keyPart = key == null ? "" :"&key=" + key;
        App.current.httpHelper.getHtmlByThread(App.current.ServerUrl + "?method=Kcdhrss.Files.GetQiNiuToken" + keyPart + "&wrapped=0", handler, what);
    }

    public static void UploadCardPic(String fileName, byte[] data, Handler handler, int what)
    {
        // With no logged-in user this returns without uploading and without sending any message to
        // the handler.
        if (App.current.CurrentUser != null)
        {
            // The key prefixes the file name with the user id, so user 42 and "front.png" give
            // "42_front.png"; the MIME type is always image/png, whatever the file name.
            String key = App.current.CurrentUser.getId() + "_" + fileName;
            QiNiuHelper.Upload(data, key, "image/png", handler, what);
        }
    }

    public static void CreateOrder(int userId,int serviceItemId, int ticketId, String remark, Handler handler, int what)
    {
        try
        {
            // The two-argument encode declares UnsupportedEncodingException; if it were thrown,
            // the request would not be sent and the handler would receive nothing.
            App.current.httpHelper.getHtmlByThread(App.current.ServerUrl, "method=Kcdhrss.Orders.Create&userId=" + userId + "&serviceItemId=" + serviceItemId + "&ticketId=" + ticketId + "&remark=" + URLEncoder.encode(remark, "utf-8") + "&attachments=[]", true, true, "utf-8", handler, what);
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
    }

    public static void GetSMSCheckCode(String mobile,Handler handler, int what)
    {
        // Uses the overload with a third boolean, set to false, which VerifySMSCheckCode also uses
        // but most server calls do not.
        App.current.httpHelper.getHtmlByThread( App.current.ServerUrl, "method=Kcdhrss.SMS.GetCheckCode&mobile=" + mobile, true, true, false, "utf-8", handler, what);
    }

    public static void VerifySMSCheckCode(String mobile, String code, Handler handler, int what)
    {
        App.current.httpHelper.getHtmlByThread( App.current.ServerUrl, "method=Kcdhrss.SMS.VerifyCheckCode&mobile=" + mobile + "&code=" + code, true, true, false, "utf-8", handler, what);
    }

    public static void Login(String mobile,Handler handler, int what)
    {
        App.current.httpHelper.getHtmlByThread( App.current.ServerUrl, "method=Kcdhrss.Users.Login&mobile=" + mobile, true, true, "utf-8", handler, what);
    }

    public static void RegWithPassword(String mobile, String password, String code, Handler handler, int what)
    {
        App.current.httpHelper.getHtmlByThread(App.current.ServerUrl, "method=Kcdhrss.Users.RegWithPassword&mobile=" + mobile + "&password=" + URLEncoder.encode(password) + "&code=" + code, true, true, "utf-8", handler, what);
    }

    /**
     * Overload of the mobile-only Login above; this one adds the URL-encoded password.
     */
    public static void Login(String mobile, String password, Handler handler, int what)
    {
        App.current.httpHelper.getHtmlByThread(App.current.ServerUrl, "method=Kcdhrss.Users.Login&mobile=" + mobile + "&password=" + URLEncoder.encode(password), true, true, "utf-8", handler, what);
    }

    public static void GetHomeQuestions(String tag, Handler handler, int what)
    {
        // The tag is placed inside a small JSON filter, so tag "pension" sends
        // filter={"Tags":"pension"}.
        App.current.httpHelper.getHtmlByThread(App.current.ServerUrl, "method=Kcdhrss.Questions.GetList&filter={\"Tags\":\""+tag+"\"}", true, true, "utf-8", handler, what);
    }

    public static void GetPersonSalarys(String cardId, int pageIndex, int pageSize, Handler handler, int what)
    {
        App.current.httpHelper.getHtmlByThread(App.current.ServerUrl, "method=Kcdhrss.Salarys.GetSalarys&cardId=" + cardId + "&pageIndex=" + pageIndex + "&pageSize=" + pageSize, true, true, "utf-8", handler, what);
    }

    public static void GetSalaryDetails(int id, int pageIndex, int pageSize, Handler handler, int what)
    {
        App.current.httpHelper.getHtmlByThread(App.current.ServerUrl, "method=Kcdhrss.Salarys.GetSalaryItems&id=" + id + "&pageIndex=" + pageIndex + "&pageSize=" + pageSize, true, true, "utf-8", handler, what);
    }

    public static void GetMessages(int pageIndex, int pageSize, Handler handler, int what)
    {
        // The user id comes from CurrentUser rather than a parameter; when no one is logged in, no
        // request is sent and the handler gets no message. ReadMessage behaves the same way.
        if (App.current.CurrentUser != null)
        {
            App.current.httpHelper.getHtmlByThread(App.current.ServerUrl, "method=Kcdhrss.Messages.GetList&userId=" + App.current.CurrentUser.getId() + "&pageIndex=" + pageIndex + "&pageSize=" + pageSize, true, true, "utf-8", handler, what);
        }
    }

    public static void ReadMessage(int id, Handler handler, int what)
    {
        if (App.current.CurrentUser != null)
        {
            App.current.httpHelper.getHtmlByThread(App.current.ServerUrl, "method=Kcdhrss.Messages.ReadMessage&userId=" + App.current.CurrentUser.getId() + "&id=" + id, true, true, "utf-8", handler, what);
        }
    }

    public static void KF5AgentsGet( int pageIndex, int pageSize, Handler handler, int what)
    {
        // Asks for two roles at once through a comma-separated role value and signs with the admin
        // account.
        App.current.httpHelper.getHtmlByThread(KF5BaseUrl + "users.json?role=agent,end_user&per_page=" + pageSize + "&page=" + pageIndex, "", GetKF5Headers(App.current.CurrentKF5Admin), false, false, false, "utf-8", handler, what);
    }

    public static void KF5RequestAdd(String title,String content,String type,String experts,double orderAmount,String orderState,int serviceItemId, LinkedList<String> uploads,String userEmail, Handler handler, int what)
    {
        // CurrentUser must be set, because its id fills the last custom field; otherwise nothing
        // is sent.
        if (App.current.CurrentUser != null)
        {
            // The request body is built by string concatenation. Title, content, type, experts and
            // orderState are placed between quotes, orderAmount is quoted as text, serviceItemId
            // and the user id are written as bare numbers, and uploads is serialized by
            // JSONHelper.toJSON. It is signed with userEmail rather than the admin account.
            App.current.httpHelper.getHtmlByThread(KF5BaseUrl + "requests.json", "{\"request\": {\"title\": \"" + title + "\",\"comment\": {\"content\": \"" + content + "\",\"uploads\": " + JSONHelper.toJSON(uploads) + "},\"custom_fields\": [{\"name\": \"field_4781\",\"value\": \"" + type + "\"},{\"name\": \"field_5206\",\"value\": \"" + experts + "\"},{\"name\": \"field_5095\",\"value\": \"" + orderAmount + "\"},{\"name\": \"field_5207\",\"value\": \"" + orderState + "\"},{\"name\": \"field_5215\",\"value\": " + serviceItemId + "},{\"name\": \"field_5264\",\"value\": " + App.current.CurrentUser.getId() + "}]}}", GetKF5Headers(userEmail), true, false, false, "utf-8", handler, what);
        }
    }

    public static void KF5TicketGet(int ticketId, Handler handler, int what)
    {
        App.current.httpHelper.getHtmlByThread(KF5BaseUrl + "tickets/" + ticketId + ".json", "", GetKF5Headers(App.current.CurrentKF5Admin), false, false, false, "utf-8", handler, what);
    }
    public static void KF5RequestCommentAdd(int ticketId, String content, LinkedList<String> uploads, String userEmail, Handler handler, int what)
    {
        // Passes "PUT" where the other KF5 calls pass a boolean, and sends a body holding only the
        // new comment and its uploads, signed as userEmail.
        App.current.httpHelper.getHtmlByThread(KF5BaseUrl + "requests/" + ticketId + ".json", "{\"request\": {\"comment\": {\"content\": \"" + content + "\",\"uploads\": " + JSONHelper.toJSON(uploads) + "}}}", GetKF5Headers(userEmail), "PUT", false, false, "utf-8",handler, what);
    }

    public static void KF5PostsGet(int pageIndex, int pageSize, Handler handler, int what)
    {
        // Reads the same posts.json list as GetQuestions with questionTypeId 0, but signs as
        // CurrentKF5User instead of the admin; KF5PostGet does the same for a single post.
        App.current.httpHelper.getHtmlByThread(KF5BaseUrl + "posts.json?per_page=" + pageSize + "&page=" + pageIndex, "", GetKF5Headers(App.current.CurrentKF5User), false, false,false, "utf-8", handler, what);
    }
    public static void KF5PostGet(int id, Handler handler, int what)
    {
        App.current.httpHelper.getHtmlByThread(KF5BaseUrl + "posts/" + id + ".json", "", GetKF5Headers(App.current.CurrentKF5User), false, false,false, "utf-8", handler, what);
    }

    public static void KF5RequestsGet(String type, int pageIndex, int pageSize, Handler handler, int what)
    {
        // Encodes type once before the branch, so "a b" is sent as fieldvalue=a+b.
        if(type != null)
        {
            try {
                type = URLEncoder.encode(type,"utf-8");
            } catch (UnsupportedEncodingException e) {
                // If encoding failed, type keeps its raw value, which is still non-null, so the
                // search branch below is still taken.
                e.printStackTrace();
            }
        }
        // A null type lists all requests; any other value goes through the search endpoint.
        if(type != null)
            App.current.httpHelper.getHtmlByThread(KF5BaseUrl + "requests/search.json?fieldvalue=" + type + "&per_page=" + pageSize + "&page=" + pageIndex, "", GetKF5Headers(App.current.CurrentKF5User), false, false,false, "utf-8", handler, what);
        else
            App.current.httpHelper.getHtmlByThread(KF5BaseUrl + "requests.json?per_page=" + pageSize + "&page=" + pageIndex, "", GetKF5Headers(App.current.CurrentKF5User), false, false,false, "utf-8", handler, what);
    }

    public static void KF5RequestCommentsGet(int id,int pageIndex, int pageSize, Handler handler, int what)
    {
        // Ticket comments are requested with sort_order=desc and signed with the admin account.
        App.current.httpHelper.getHtmlByThread(KF5BaseUrl + "tickets/" + id + "/comments.json?sort_order=desc&per_page=" + pageSize + "&page=" + pageIndex, "", GetKF5Headers(App.current.CurrentKF5Admin), false, false,false, "utf-8", handler, what);
    }

    public static void KF5AttachmentUpload(final String filePath, final Handler handler, final int what) throws JSONException {
        // The upload runs on a new thread, and the result is posted back through the handler so
        // the caller's Handler thread receives it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Attachment attachment = null;
                try {
                    // Depends on App.current.CurrentKF5Support being set before this runs.
                    attachment = App.current.CurrentKF5Support.uploadAttachment(filePath);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // On a JSONException the attachment stays null and null is still posted, so the
                // receiver must handle a null msg.obj.
                handler.sendMessage(handler.obtainMessage(what,attachment));
            }
        }).start();

    }

    public static void CancelOrder(int userId, int amountDetailId, Handler handler, int what)
    {
        // The amount-detail id is sent under the parameter name detailId; DeleteOrder uses the
        // same parameters.
        App.current.httpHelper.getHtmlByThread(App.current.ServerUrl, "method=Kcdhrss.Orders.Cancel&userId=" + userId + "&detailId=" + amountDetailId, true, true, "utf-8", handler, what);
    }

    public static void DeleteOrder(int userId, int amountDetailId, Handler handler, int what)
    {
        App.current.httpHelper.getHtmlByThread(App.current.ServerUrl, "method=Kcdhrss.Orders.Delete&userId=" + userId + "&detailId=" + amountDetailId, true, true, "utf-8", handler, what);
    }
    public static void GetServiceDetail(int ticketId, Handler handler, int what)
    {
        // Looks up an order by the same kind of ticketId that CreateOrder sends when it creates
        // one.
        App.current.httpHelper.getHtmlByThread(App.current.ServerUrl, "method=Kcdhrss.Orders.GetByTicketId&ticketId=" + ticketId, true, true, "utf-8", handler, what);
    }


}
