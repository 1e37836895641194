/*
 * Lists requests twenty per page, with refresh and load-more, and opens a request's detail screen
 * or the new-request form. onCreate reads the optional Type and Experts extras, wires the list's
 * listeners to NetHelper.KF5RequestsGet with the matching message code, and calls init last, after
 * all listeners are set. Replies arrive on requestsHandler, which builds, replaces or extends
 * requestInfos according to msg.what; pageIndex, requestInfos and the adapter are shared by the
 * listeners and that handler.
 */
package info.mivirel.kcdhrss.activities;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import info.mivirel.kcdhrss.R;
import info.mivirel.kcdhrss.adapters.KF5RequestsListViewAdapter;
import info.mivirel.kcdhrss.controls.ExListView;
import info.mivirel.kcdhrss.helpers.JSONHelper;
import info.mivirel.kcdhrss.helpers.NetHelper;
import info.mivirel.kcdhrss.models.KF5RequestInfo;
import info.mivirel.kcdhrss.net.GetKF5RequestsResponse;
import info.mivirel.kcdhrss.utils.ConvertUtils;

import java.util.LinkedList;

public class ConsultsActivity extends BaseActivity {

    /**
     * Null unless the intent carries a non-empty Type; passed as the first argument of every fetch
     * and forwarded to the new-request form.
     */
    private String curType = null;
    /**
     * Not used for fetching; only forwarded to the new-request form.
     */
    private String curExperts = null;
    private ImageButton btnBack;
    private LinearLayout btnNewConsult;

    private ExListView listView;
    /**
     * Each instance keeps its own page counter. Init and refresh reset it to 1, and each load adds
     * 1.
     */
    private int pageIndex = 1;
    /**
     * Null until the init message is handled; afterwards it is the same object that was passed to
     * the adapter's constructor.
     */
    LinkedList<KF5RequestInfo> requestInfos;
    private KF5RequestsListViewAdapter requestsAdapter;

    private final int WhatInitData = 0x1;
    private final int WhatRefreshData = 0x2;
    private final int WhatLoadData = 0x3;
    /**
     * Init builds the list and the adapter. Refresh and load reuse them, so they only work after
     * the init message has been handled; a refresh answered before that only ends the refresh.
     */
    private Handler requestsHandler = new Handler() {
        public void handleMessage(Message msg) {
            String json = (String) msg.obj;
            GetKF5RequestsResponse requestsResponse = JSONHelper.parseObject(json, GetKF5RequestsResponse.class);
            // A failed fetch or a reply that does not parse counts as an empty page.
            if (requestsResponse == null) {
                requestsResponse = new GetKF5RequestsResponse();
                requestsResponse.setRequests(new LinkedList<KF5RequestInfo>());
            }
            switch (msg.what) {
                case WhatInitData:
                    requestInfos = new LinkedList<>();
                    requestInfos.addAll(requestsResponse.getRequests());

                    requestsAdapter = new KF5RequestsListViewAdapter(listView.getContext(), requestInfos);
                    listView.setAdapter(requestsAdapter);
                    // Init passes the whole list count, which right after init is the size of the
                    // first page.
                    listView.setResultSize(requestInfos.size());
                    listView.onLoadComplete();
                    break;

                case WhatRefreshData:
                    if (requestInfos == null) {
                        listView.onRefreshComplete();
                        break;
                    }
                    // Refilling in place, instead of assigning a new list, keeps requestInfos the
                    // same object the adapter was built with, so notifyDataSetChanged sees the new
                    // rows.
                    requestInfos.clear();
                    requestInfos.addAll(requestsResponse.getRequests());

                    requestsAdapter.notifyDataSetChanged();
                    listView.onRefreshComplete();
                    listView.setResultSize(requestInfos.size());
                    listView.onLoadComplete();
                    break;

                case WhatLoadData:
                    // The new page is copied into tempList so its own size can be reported after
                    // it has been appended.
                    LinkedList<KF5RequestInfo> tempList = new LinkedList<>();
                    tempList.addAll(requestsResponse.getRequests());
                    requestInfos.addAll(tempList);

                    requestsAdapter.notifyDataSetChanged();
                    // Load reports only the size of the page just fetched; a last page of 5
                    // requests passes 5 even if the list now holds 45.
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
        setContentView(R.layout.activity_consults);


        this.btnBack = (ImageButton) this.findViewById(R.id.btnBack);
        this.btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Intent intent = this.getIntent();
        if (intent != null) {
            if (!TextUtils.isEmpty( intent.getStringExtra("Type"))) {
                curType = intent.getStringExtra("Type");
            }
            if (!TextUtils.isEmpty( intent.getStringExtra("Experts"))) {
                curExperts = intent.getStringExtra("Experts");
            }
        }

        listView = (ExListView) findViewById(R.id.listView);
        listView.setDivider(new ColorDrawable(Color.parseColor("#F1F1F1")));
        listView.setDividerHeight(ConvertUtils.dp2px(this.getBaseContext(),1));
        listView.setOnRefreshListener(new ExListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh always starts over at page 1, and its handler branch replaces the whole
                // list.
                pageIndex = 1;
                NetHelper.KF5RequestsGet(curType, pageIndex, 20, requestsHandler, WhatRefreshData);
            }
        });
        listView.setOnLoadListener(new ExListView.OnLoadListener() {
            @Override
            public void onLoad() {
                // The counter is raised before the request, so after init the first load asks for
                // page 2 and the next for page 3.
                pageIndex++;
                NetHelper.KF5RequestsGet(curType, pageIndex, 20, requestsHandler, WhatLoadData);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {

                // The list position is shifted down by one before indexing requestInfos, so the
                // row at position 1 reads element 0.
                KF5RequestInfo requestInfo = requestInfos.get(position - 1);
                Intent infoActivity = new Intent(getBaseContext(), ConsultInfoActivity.class);
                // ConsultInfoActivity loads nothing for an Id of 0, and hides its reply box when
                // Status is solved or closed.
                infoActivity.putExtra("Id", requestInfo.getId());
                infoActivity.putExtra("Status", requestInfo.getStatus());
                startActivity(infoActivity);
            }
        });

        btnNewConsult = (LinearLayout) findViewById(R.id.btnNewConsult);
        btnNewConsult.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent newConsult = new Intent(getBaseContext(), ConsultNewActivity.class);
                // Null fields are put as null extras, and ConsultNewActivity's emptiness check
                // then leaves its own fields null.
                newConsult.putExtra("Type", curType);
                newConsult.putExtra("Experts", curExperts);
                startActivity(newConsult);
            }
        });

        // Called after every listener is set, so the first reply finds the list fully wired.
        init();
    }

    /**
     * Resets the counter, then asks for page 1 of 20 under the init code, which builds the list
     * and adapter.
     */
    private void init() {
        pageIndex = 1;
        NetHelper.KF5RequestsGet(curType, pageIndex, 20, requestsHandler, WhatInitData);
    }
}
