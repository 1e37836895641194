/*
 * Reads the "Id" extra and asks NetHelper.GetNewsItem for that item while the loading dialog is
 * up. newsHandler fills the title, tag line and HTML body from the reply, then closes the dialog.
 */
package info.mivirel.kcdhrss.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import info.mivirel.kcdhrss.R;
import info.mivirel.kcdhrss.dialogs.LoadingDialog;
import info.mivirel.kcdhrss.helpers.JSONHelper;
import info.mivirel.kcdhrss.helpers.NetHelper;
import info.mivirel.kcdhrss.models.NewsInfo;
import info.mivirel.kcdhrss.net.GetNewsItemResponseInfo;

/**
 * 功    能：新闻详情页. Shows the news item of the "Id" extra.
 */
public class NewsActivity extends BaseActivity {
    private ImageButton btnBack;
    private TextView newsTitle;
    private TextView newsTags;
    private TextView newsContent;
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news);

        btnBack = (ImageButton) findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        newsTitle = (TextView) findViewById(R.id.newsTitle);
        newsTags = (TextView) findViewById(R.id.newsTags);
        newsContent = (TextView) findViewById(R.id.newsContent);

        Intent intent = getIntent();
        // A missing extra asks for item 0.
        int id = intent == null ? 0 : intent.getIntExtra("Id", 0);
        showLoadingDialog();
        NetHelper.GetNewsItem(id, newsHandler, 1);
    }

    private Handler newsHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            GetNewsItemResponseInfo responseInfo = JSONHelper.parseObject((String) msg.obj, GetNewsItemResponseInfo.class);
            NewsInfo newsInfo = responseInfo == null ? null : responseInfo.getData();
            // With no parsed item the views keep their layout contents, but the dialog is still
            // closed below.
            if (newsInfo != null) {
                newsTitle.setText(newsInfo.getTitle());
                // Tags come comma-separated; none hides the row.
                if (TextUtils.isEmpty(newsInfo.getTags())) {
                    newsTags.setVisibility(View.GONE);
                } else {
                    // Each comma becomes two spaces, so "policy,pension" shows as "policy
                    // pension".
                    newsTags.setText(newsInfo.getTags().replace(",", "  "));
                }
                if (newsInfo.getContent() != null)
                    newsContent.setText(Html.fromHtml(newsInfo.getContent()));
            }
            closeLoadingDialog();
            super.handleMessage(msg);
        }
    };

    public void showLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
            loadingDialog.setCancelable(true);
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    public void closeLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }
}
