// Stand-in for the KF5 help-desk SDK: uploads an attachment to the KF5 REST API with Basic auth.
package com.kf5.support;

import android.util.Base64;

import com.kf5.support.model.Attachment;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class KF5Support {
    private final String apiBaseUrl;
    private final String credential;

    public KF5Support(String apiBaseUrl, String credential) {
        this.apiBaseUrl = apiBaseUrl;
        this.credential = credential;
    }

    /**
     * POSTs the file's bytes to attachments.json; null when the upload fails.
     */
    public Attachment uploadAttachment(String path) throws JSONException {
        File file = new File(path);
        String body;
        HttpURLConnection conn = null;
        try {
            URL url = new URL(apiBaseUrl + "attachments.json?filename=" + URLEncoder.encode(file.getName(), "UTF-8"));
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Authorization", "Basic " + Base64.encodeToString(credential.getBytes("UTF-8"), Base64.NO_WRAP));
            conn.setRequestProperty("Content-Type", "application/octet-stream");
            InputStream in = new FileInputStream(file);
            OutputStream out = conn.getOutputStream();
            copy(in, out);
            in.close();
            out.close();
            if (conn.getResponseCode() / 100 != 2) {
                return null;
            }
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            InputStream replyIn = conn.getInputStream();
            copy(replyIn, reply);
            replyIn.close();
            body = new String(reply.toByteArray(), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (conn != null) conn.disconnect();
        }
        JSONObject attachment = new JSONObject(body).getJSONObject("attachment");
        return new Attachment(attachment.getString("token"));
    }

    private static void copy(InputStream in, OutputStream out) throws java.io.IOException {
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
    }
}
