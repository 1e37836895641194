/*
 * Lists KF5 posts in an ExListView: page 1 of 20 on start, page 1 again on pull-to-refresh, and
 * the next page appended on load-more. All three replies reach questionsHandler, which tells them
 * apart by msg.what. The init reply creates questionInfos and an inline ArrayAdapter over that
 * list. The other two branches then change that list in place, so they rely on the init reply
 * having come first. Tapping a row starts QuestionInfoActivity with the post's id.
 */
package info.mivirel.kcdhrss.activities;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import info.mivirel.kcdhrss.R;
import info.mivirel.kcdhrss.controls.ExListView;
import info.mivirel.kcdhrss.dialogs.LoadingDialog;
import info.mivirel.kcdhrss.helpers.JSONHelper;
import info.mivirel.kcdhrss.helpers.NetHelper;
import info.mivirel.kcdhrss.models.KF5PostInfo;
import info.mivirel.kcdhrss.net.GetKF5PostsResponseInfo;
import info.mivirel.kcdhrss.utils.ConvertUtils;

import java.util.LinkedList;

/**
 * 功    能：常见问题页. KF5 posts of all forums, 20 per page; a row opens QuestionInfoActivity.
 */
public class QuestionsActivity extends BaseActivity {

    /**
     * Each code is passed as the last argument of GetQuestions and read back as msg.what to pick a
     * branch in questionsHandler.
     */
    private final int WhatInitData = 1;
    private final int WhatRefreshData = 2;
    private final int WhatLoadData = 3;

    private LoadingDialog loadingDialog;
    private ImageButton btnBack;
    private ExListView listView;
    private ArrayAdapter<KF5PostInfo> questionsAdapter;
    private int pageIndex = 1;

    LinkedList<KF5PostInfo> questionInfos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_questions);

        btnBack = (ImageButton) findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        listView = (ExListView) findViewById(R.id.listView);
        listView.setDivider(new ColorDrawable(Color.parseColor("#F1F1F1")));
        listView.setDividerHeight(ConvertUtils.dp2px(getBaseContext(), 1));
        listView.setOnRefreshListener(new ExListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                pageIndex = 1;
                // The leading 0 is the same in all three requests; refresh starts again from page
                // 1.
                NetHelper.GetQuestions(0, pageIndex, 20, questionsHandler, WhatRefreshData);
            }
        });
        listView.setOnLoadListener(new ExListView.OnLoadListener() {
            @Override
            public void onLoad() {
                pageIndex++;
                // The page number rises before the request, so the first load-more after init asks
                // for page 2.
                NetHelper.GetQuestions(0, pageIndex, 20, questionsHandler, WhatLoadData);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // List positions are one ahead of questionInfos because of the header.
                KF5PostInfo item = questionInfos.get(position - 1);
                Intent intent = new Intent(getBaseContext(), QuestionInfoActivity.class);
                // QuestionInfoActivity takes the post to show from this "Id" extra.
                intent.putExtra("Id", item.getId());
                startActivity(intent);
            }
        });

        init();
    }

    private void init() {
        showLoadingDialog();
        pageIndex = 1;
        NetHelper.GetQuestions(0, pageIndex, 20, questionsHandler, WhatInitData);
    }

    /**
     * msg.what tells init, refresh and load apart; msg.obj is the KF5 reply JSON.
     */
    private Handler questionsHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            GetKF5PostsResponseInfo response = JSONHelper.parseObject((String) msg.obj, GetKF5PostsResponseInfo.class);
            // A failed parse or missing posts becomes an empty list, so every branch works on a
            // non-null list.
            LinkedList<KF5PostInfo> tempList = response == null ? null : response.getPosts();
            if (tempList == null)
                tempList = new LinkedList<KF5PostInfo>();
            switch (msg.what) {
                case WhatInitData:
                    questionInfos = tempList;
                    // ArrayAdapter keeps the list it is given, so the in-place changes in the
                    // refresh and load branches show up after notifyDataSetChanged.
                    questionsAdapter = new ArrayAdapter<KF5PostInfo>(listView.getContext(), R.layout.listview_question_item, questionInfos) {
                        @Override
                        public View getView(int position, View convertView, ViewGroup parent) {
                            View view = convertView;
                            // A recycled row is reused as is; a new row is inflated only when
                            // convertView is null.
                            if (view == null)
                                view = LayoutInflater.from(getContext()).inflate(R.layout.listview_question_item, null);
                            KF5PostInfo item = getItem(position);
                            ((TextView) view.findViewById(R.id.title)).setText(item.getTitle());
                            TextView tags = (TextView) view.findViewById(R.id.tags);
                            tags.setText(item.getTags() == null ? "" : TextUtils.join("  ", item.getTags()));
                            // Set both ways because a reused row may have been hidden for an
                            // earlier post without tags. Null tags, an empty array or a single
                            // empty tag all join to "" and hide the line.
                            tags.setVisibility(TextUtils.isEmpty(tags.getText()) ? View.GONE : View.VISIBLE);
                            return view;
                        }
                    };
                    listView.setAdapter(questionsAdapter);
                    listView.setResultSize(questionInfos.size());
                    listView.onLoadComplete();
                    closeLoadingDialog();
                    break;
                case WhatRefreshData:
                    // Cleared and refilled so the adapter keeps working on the same list object.
                    questionInfos.clear();
                    questionInfos.addAll(tempList);
                    questionsAdapter.notifyDataSetChanged();
                    listView.onRefreshComplete();
                    listView.setResultSize(questionInfos.size());
                    listView.onLoadComplete();
                    break;
                case WhatLoadData:
                    questionInfos.addAll(tempList);
                    questionsAdapter.notifyDataSetChanged();
                    // Only the new page's count is passed here, where init and refresh pass the
                    // whole list's size.
                    listView.setResultSize(tempList.size());
                    listView.onLoadComplete();
                    break;
            }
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
