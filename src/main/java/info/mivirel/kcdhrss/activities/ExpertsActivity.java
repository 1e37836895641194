/*
 * Shows a paged list of agents fetched through NetHelper.KF5AgentsGet, twenty per page. onCreate
 * wires the list's pull-to-refresh, load-more and item-click callbacks, then calls init, which
 * shows the loading dialog and asks for page 1. Each request passes expertsHandler a what code.
 * The handler parses the JSON reply and, by that code, builds the list and adapter, replaces the
 * list contents, or appends a page. Every branch keeps only agents whose email ends with the
 * unit's domain, and the dialog opened by init is closed once the first reply is handled.
 */
package info.mivirel.kcdhrss.activities;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;

import info.mivirel.kcdhrss.R;
import info.mivirel.kcdhrss.adapters.ExpertListViewAdapter;
import info.mivirel.kcdhrss.controls.ExListView;
import info.mivirel.kcdhrss.controls.SwipeMenuLayout;
import info.mivirel.kcdhrss.dialogs.LoadingDialog;
import info.mivirel.kcdhrss.helpers.JSONHelper;
import info.mivirel.kcdhrss.helpers.NetHelper;
import info.mivirel.kcdhrss.models.KF5UserInfo;
import info.mivirel.kcdhrss.net.GetKF5UsersResponseInfo;
import info.mivirel.kcdhrss.utils.ConvertUtils;

import java.util.LinkedList;

/**
 * 功    能：专家客服页
 */
public class ExpertsActivity extends BaseActivity {

    /**
     * Message what codes sent with each request, so expertsHandler can tell a first-load reply, a
     * refresh reply and a load-more reply apart.
     */
    private final int WhatInitData = 1;
    private final int WhatRefreshData = 2;
    private final int WhatLoadData = 3;

    private LoadingDialog loadingDialog;
    private ImageButton btnBack;

    private ExListView listView;

    /**
     * Created once by the first successful init reply; the refresh and load branches only notify
     * it, so they rely on it already existing.
     */
    private ExpertListViewAdapter expertsAdapter;

    private static String keyword = "";
    /**
     * Page number sent to KF5AgentsGet, starting at 1. Init and pull-to-refresh reset it to 1 and
     * each load-more adds one. Each instance of this screen keeps its own.
     */
    private int pageIndex = 1;

    /**
     * Backing list for the adapter. It is set from the init reply, then cleared and refilled on
     * refresh and appended to on load-more, and is not replaced after init.
     */
    LinkedList<KF5UserInfo> expertInfos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_experts);

        btnBack = (ImageButton) findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        listView = (ExListView) findViewById(R.id.listView);
        // Light grey divider, one dp high, converted to pixels for the current screen density.
        listView.setDivider(new ColorDrawable(Color.parseColor("#F1F1F1")));
        listView.setDividerHeight(ConvertUtils.dp2px(getBaseContext(), 1));

        listView.setOnRefreshListener(new ExListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh starts paging over, so the next load-more asks for page 2.
                pageIndex = 1;
                NetHelper.KF5AgentsGet(pageIndex, 20, expertsHandler, WhatRefreshData);
            }
        });
        listView.setOnLoadListener(new ExListView.OnLoadListener() {
            @Override
            public void onLoad() {
                pageIndex++;
                NetHelper.KF5AgentsGet(pageIndex, 20, expertsHandler, WhatLoadData);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SwipeMenuLayout swipeMenuLayout = (SwipeMenuLayout) view;
                View contentView = swipeMenuLayout.getContentView();

                // List positions are offset by one, so clicked position 1 maps to expertInfos
                // index 0.
                KF5UserInfo item = expertInfos.get(position - 1);
            }
        });

        init();
    }

    private void init() {
        // The dialog stays up until the init branch of expertsHandler closes it.
        showLoadingDialog();

        pageIndex = 1;
        NetHelper.KF5AgentsGet(pageIndex, 20, expertsHandler, WhatInitData);
    }

    private Handler expertsHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // msg.obj carries the raw JSON text of the reply. When parsing gives null, no branch
            // runs and the list and dialog keep their current state.
            String json = (String) msg.obj;
            GetKF5UsersResponseInfo responseInfo = JSONHelper.parseObject(json, GetKF5UsersResponseInfo.class);
            if (responseInfo != null) {
                switch (msg.what) {
                    case WhatInitData:
                        expertInfos = responseInfo.getUsers();
                        //过滤非本单位邮箱的客服
                        for (int n = expertInfos.size() - 1; n >= 0; n--) {
                            if (!expertInfos.get(n).getEmail().endsWith("@hr-service.example")) {
                                expertInfos.remove(n);
                            }
                        }
                        expertsAdapter = new ExpertListViewAdapter(listView.getContext(), expertInfos);
                        listView.setAdapter(expertsAdapter);
                        // The size passed here is that of the filtered list, not the raw reply.
                        listView.setResultSize(expertInfos.size());
                        listView.onLoadComplete();

                        closeLoadingDialog();
                        break;
                    case WhatRefreshData:
                        // Before init has built the list (its reply failed or is still pending)
                        // there is nothing to refresh.
                        if (expertInfos == null) {
                            listView.onRefreshComplete();
                            break;
                        }
                        // The list is cleared and refilled in place, so the adapter built at init
                        // keeps working on the same list and only needs notifyDataSetChanged.
                        expertInfos.clear();
                        expertInfos.addAll(responseInfo.getUsers());
                        //过滤非本单位邮箱的客服
                        for (int n = expertInfos.size() - 1; n >= 0; n--) {
                            if (!expertInfos.get(n).getEmail().endsWith("@hr-service.example")) {
                                expertInfos.remove(n);
                            }
                        }
                        expertsAdapter.notifyDataSetChanged();
                        listView.onRefreshComplete();
                        listView.setResultSize(expertInfos.size());
                        listView.onLoadComplete();
                        break;
                    case WhatLoadData:
                        // Only the new page is filtered; it is then appended after the rows
                        // already shown.
                        LinkedList<KF5UserInfo> tempList = responseInfo.getUsers();
                        //过滤非本单位邮箱的客服
                        for (int n = tempList.size() - 1; n >= 0; n--) {
                            if (!tempList.get(n).getEmail().endsWith("@hr-service.example")) {
                                tempList.remove(n);
                            }
                        }
                        expertInfos.addAll(tempList);
                        expertsAdapter.notifyDataSetChanged();
                        // Here the size passed is the filtered count of this page alone, unlike
                        // the init and refresh branches, which pass the whole list's size.
                        listView.setResultSize(tempList.size());
                        listView.onLoadComplete();
                        break;
                }
                super.handleMessage(msg);
            }
        }
    };

    public void showLoadingDialog() {
        showLoadingDialog(null);
    }

    /**
     * The dialog is built once, and content only matters on that first call; later calls reuse the
     * existing dialog whatever text they pass. The dialog can be cancelled with Back, and one
     * already showing is not shown again.
     */
    public void showLoadingDialog(String content) {
        if (loadingDialog == null) {
            if (content == null)
                loadingDialog = new LoadingDialog(this);
            else
                loadingDialog = new LoadingDialog(this, content);
            loadingDialog.setCancelable(true);
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    /**
     * Does nothing when the dialog was never created or is already hidden.
     */
    public void closeLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

}
