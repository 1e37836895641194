/*
 * Reads the "Id" extra and fetches that KF5 post through NetHelper.KF5PostGet while the loading
 * dialog is up. postHandler fills the title, tags and answer views from the reply's post, then
 * closes the dialog.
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
import info.mivirel.kcdhrss.models.KF5PostInfo;
import info.mivirel.kcdhrss.net.GetKF5PostResponseInfo;

/**
 * 功    能：问题详情页. Shows the KF5 post of the "Id" extra: title, tags and its HTML answer.
 */
public class QuestionInfoActivity extends BaseActivity {
    private ImageButton btnBack;
    private TextView infoTitle;
    private TextView infoTags;
    private TextView infoAnswer;
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question_info);

        btnBack = (ImageButton) findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        infoTitle = (TextView) findViewById(R.id.infoTitle);
        infoTags = (TextView) findViewById(R.id.infoTags);
        infoAnswer = (TextView) findViewById(R.id.infoAnswer);

        Intent intent = getIntent();
        // A missing extra asks for post 0.
        int id = intent == null ? 0 : intent.getIntExtra("Id", 0);
        showLoadingDialog();
        NetHelper.KF5PostGet(id, postHandler, 1);
    }

    private Handler postHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            GetKF5PostResponseInfo response = JSONHelper.parseObject((String) msg.obj, GetKF5PostResponseInfo.class);
            KF5PostInfo post = response == null ? null : response.getPost();
            // With no parsed post the views stay as laid out; the dialog closes either way.
            if (post != null) {
                infoTitle.setText(post.getTitle());
                if (post.getTags() == null || post.getTags().length == 0) {
                    infoTags.setVisibility(View.GONE);
                } else {
                    // The tag array is joined with two spaces, so {"a", "b"} shows as "a  b"; a
                    // null or empty array hides the row instead.
                    infoTags.setText(TextUtils.join("  ", post.getTags()));
                }
                if (post.getContent() != null)
                    infoAnswer.setText(Html.fromHtml(post.getContent()));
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
