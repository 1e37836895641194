/*
 * Shows the comment thread of one request and, unless its status is solved or closed, lets the
 * user post a reply. onCreate reads Id and Status from the intent, wires the list's refresh and
 * load listeners to NetHelper fetches of 20 comments per page, and starts the first fetch through
 * init. Every fetch answers on commentsHandler, where the message code decides whether the page
 * builds, replaces or extends the list. pageIndex, requestComments and the adapter are shared by
 * those listeners, the reply handler and commentsHandler. A successful reply sends the first-page
 * fetch again as a refresh.
 */
package info.mivirel.kcdhrss.activities;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import info.mivirel.kcdhrss.App;
import info.mivirel.kcdhrss.R;
import info.mivirel.kcdhrss.adapters.KF5RequestCommentsListViewAdapter;
import info.mivirel.kcdhrss.controls.ExListView;
import info.mivirel.kcdhrss.helpers.JSONHelper;
import info.mivirel.kcdhrss.helpers.NetHelper;
import info.mivirel.kcdhrss.models.KF5RequestCommentInfo;
import info.mivirel.kcdhrss.net.GetKF5RequestCommentsResponse;
import info.mivirel.kcdhrss.net.PostKF5RequestCommentResponse;
import info.mivirel.kcdhrss.utils.ConvertUtils;

import java.util.LinkedList;

public class ConsultInfoActivity extends BaseActivity {

    /**
     * Stays 0 when the intent has no Id extra, and 0 makes onCreate skip the list, its listeners
     * and every fetch.
     */
    private int curInfoId;
    /**
     * Only compared with "solved" and "closed"; a null or any other status leaves the reply box
     * visible.
     */
    private String curStatus;
    private ImageButton btnBack;
    private LinearLayout putComment;
    private Button btnReply;
    private EditText txtContent;

    private ExListView listView;
    /**
     * Each instance keeps its own page counter. Init, refresh and a successful reply each reset it
     * to 1 before fetching.
     */
    private int pageIndex = 1;
    /**
     * Null until the init message is handled; afterwards it is the same object that was passed to
     * the adapter's constructor.
     */
    LinkedList<KF5RequestCommentInfo> requestComments;
    private KF5RequestCommentsListViewAdapter requestCommentsAdapter;

    /**
     * These codes are passed to NetHelper and come back as msg.what, which decides how commentsHandler
     * merges the page.
     */
    private final int WhatInitData = 0x1;
    private final int WhatRefreshData = 0x2;
    private final int WhatLoadData = 0x3;
    /**
     * Init builds the list and the adapter. Refresh and load reuse them, so they only work after
     * the init message has been handled; a refresh answered before that only ends the refresh.
     */
    private Handler commentsHandler = new Handler() {
        public void handleMessage(Message msg) {
            // The cast passes a null obj on to the parser unchanged.
            String json = (String) msg.obj;
            GetKF5RequestCommentsResponse commentsResponse = JSONHelper.parseObject(json, GetKF5RequestCommentsResponse.class);
            // A failed fetch or a reply that does not parse counts as an empty page.
            if (commentsResponse == null) {
                commentsResponse = new GetKF5RequestCommentsResponse();
                commentsResponse.setComments(new LinkedList<KF5RequestCommentInfo>());
            }
            switch (msg.what) {
                case WhatInitData:
                    requestComments = new LinkedList<>();
                    requestComments.addAll(commentsResponse.getComments());

                    requestCommentsAdapter = new KF5RequestCommentsListViewAdapter(listView.getContext(), requestComments);
                    listView.setAdapter(requestCommentsAdapter);
                    // Init passes the whole list count, which right after init is the size of the
                    // first page.
                    listView.setResultSize(requestComments.size());
                    listView.onLoadComplete();
                    break;

                case WhatRefreshData:
                    if (requestComments == null) {
                        listView.onRefreshComplete();
                        break;
                    }
                    // Refilling in place, instead of assigning a new list, keeps requestComments
                    // the same object the adapter was built with, so notifyDataSetChanged sees the
                    // new rows.
                    requestComments.clear();
                    requestComments.addAll(commentsResponse.getComments());

                    requestCommentsAdapter.notifyDataSetChanged();
                    listView.onRefreshComplete();
                    listView.setResultSize(requestComments.size());
                    listView.onLoadComplete();
                    break;

                case WhatLoadData:
                    // The new page is copied into tempList so its own size can be reported after
                    // it has been appended.
                    LinkedList<KF5RequestCommentInfo> tempList = new LinkedList<>();
                    tempList.addAll(commentsResponse.getComments());
                    requestComments.addAll(tempList);

                    requestCommentsAdapter.notifyDataSetChanged();
                    // Unlike init and refresh, load reports only the size of the page just
                    // fetched; a last page of 7 comments passes 7 even if the list now holds 47.
                    listView.setResultSize(tempList.size());
                    listView.onLoadComplete();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_consult_info);


        this.btnBack = (ImageButton) this.findViewById(R.id.btnBack);
        this.btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Intent intent = this.getIntent();
        if (intent != null) {
            curInfoId = intent.getIntExtra("Id", 0);
            curStatus = intent.getStringExtra("Status");
        }

        // With no usable id the screen shows only the back button; nothing is fetched and the
        // reply box keeps its layout visibility.
        if (curInfoId != 0) {

            listView = (ExListView) findViewById(R.id.listView);
            listView.setDivider(new ColorDrawable(Color.parseColor("#F1F1F1")));
            listView.setDividerHeight(ConvertUtils.dp2px(this.getBaseContext(), 1));
            listView.setOnRefreshListener(new ExListView.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // Refresh always starts over at page 1, and its handler branch replaces the
                    // whole list.
                    pageIndex = 1;
                    NetHelper.KF5RequestCommentsGet(curInfoId, pageIndex, 20, commentsHandler, WhatRefreshData);
                }
            });
            listView.setOnLoadListener(new ExListView.OnLoadListener() {
                @Override
                public void onLoad() {
                    // The counter is raised before the request, so after init the first load asks
                    // for page 2 and the next for page 3.
                    pageIndex++;
                    NetHelper.KF5RequestCommentsGet(curInfoId, pageIndex, 20, commentsHandler, WhatLoadData);
                }
            });
            // Runs after both listeners are set, so the list is wired before the first reply can
            // arrive.
            init();

            putComment = (LinearLayout) findViewById(R.id.putComment);
            // The constant is on the left of equals, so a null status is safe here and falls to
            // the else branch.
            if ("solved".equals(curStatus) || "closed".equals(curStatus)) {
                putComment.setVisibility(View.GONE);
            } else {
                putComment.setVisibility(View.VISIBLE);
                txtContent = (EditText) findViewById(R.id.txtContent);
                btnReply = (Button) findViewById(R.id.btnReply);
                btnReply.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        String content = txtContent.getText().toString();
                        // Always empty, so a reply carries only its text.
                        LinkedList<String> uploads = new LinkedList<>();

                        // Empty text only shows a toast; no request is sent.
                        if (TextUtils.isEmpty(content)) {
                            Toast.makeText(getBaseContext(), "内容不能为空！", Toast.LENGTH_SHORT).show();
                        } else {
                            // A fresh handler is made for each click and only judges whether the
                            // post succeeded.
                            Handler handler = new Handler() {
                                public void handleMessage(Message msg) {
                                    // Concatenation turns a null obj into the text "null" before
                                    // parsing.
                                    String json = "" + msg.obj;
                                    Log.d("Http", json);

                                    PostKF5RequestCommentResponse requestCommentResponse = JSONHelper.parseObject(json, PostKF5RequestCommentResponse.class);
                                    // A reply that does not parse counts as failure, and the typed
                                    // text stays in the box.
                                    if (requestCommentResponse == null) {
                                        Toast.makeText(getBaseContext(), "提交失败！", Toast.LENGTH_SHORT).show();
                                        super.handleMessage(msg);
                                    } else {
                                        Toast.makeText(getBaseContext(), "提交成功！", Toast.LENGTH_SHORT).show();
                                        txtContent.setText("");

                                        // On success the box is cleared and page 1 is fetched
                                        // again under the refresh code, so the handler replaces
                                        // the whole list.
                                        pageIndex = 1;
                                        NetHelper.KF5RequestCommentsGet(curInfoId, pageIndex, 20, commentsHandler, WhatRefreshData);

                                    }
                                }
                            };
                            // The final 1 is the message code; this handler never reads msg.what.
                            NetHelper.KF5RequestCommentAdd(curInfoId, content, uploads, App.current.CurrentKF5User, handler, 1);
                        }
                    }
                });
            }
        }
    }

    /**
     * Also resets the counter, then asks for page 1 of 20 under the init code, which builds the
     * list and adapter.
     */
    private void init() {
        pageIndex = 1;
        NetHelper.KF5RequestCommentsGet(curInfoId, pageIndex, 20, commentsHandler, WhatInitData);
    }
}
