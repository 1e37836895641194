/*
 * Lists salary records for the card id from the intent, in pages of 20, in an ExListView with
 * pull-to-refresh and load-more. Initial load, refresh and load-more all call
 * NetHelper.GetPersonSalarys with their own what code and the same salarysHandler. The handler
 * parses the JSON reply and then either builds the list and adapter, replaces the list's contents,
 * or appends a page. pageIndex is shared by all three paths and must track the last page
 * requested. Tapping a row opens SalaryDetailActivity with that record's fields.
 */
package info.mivirel.kcdhrss.activities;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;

import info.mivirel.kcdhrss.App;
import info.mivirel.kcdhrss.R;
import info.mivirel.kcdhrss.adapters.SalaryListViewAdapter;
import info.mivirel.kcdhrss.configs.AppConfig;
import info.mivirel.kcdhrss.controls.ExListView;
import info.mivirel.kcdhrss.dialogs.LoadingDialog;
import info.mivirel.kcdhrss.helpers.JSONHelper;
import info.mivirel.kcdhrss.helpers.NetHelper;
import info.mivirel.kcdhrss.models.SalaryInfo;
import info.mivirel.kcdhrss.net.GetSalarysResponseInfo;
import info.mivirel.kcdhrss.utils.ConvertUtils;

import java.util.LinkedList;

public class SalaryActivity extends BaseActivity {
    /**
     * Sent with every page request and forwarded to the detail screen.
     */
    private String cardId;
    private String fullName;
    private String companyName;
    private String companyHRCode;

    private ExListView listView;

    private ImageButton btnBack;

    /**
     * Each instance keeps its own adapter and page number. init resets pageIndex to 1 on each
     * creation.
     */
    private SalaryListViewAdapter salarysAdapter;

    /**
     * The same list object the adapter displays. Refresh and load change it in place and then
     * notify the adapter, and only the init reply replaces it.
     */
    private LinkedList<SalaryInfo> salaryInfos;
    private LoadingDialog loadingDialog;
    private int pageIndex = 1;

    /**
     * 初始化数据
     */
    private final int WhatInitData = 1;
    /**
     * 下拉刷新
     */
    private final int WhatRefreshData = 2;
    /**
     * 上拉加载
     */
    private final int WhatLoadData = 3;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_salary);

        Intent intent = getIntent();
        if (intent != null) {
            this.cardId = intent.getStringExtra("cardId");
        }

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
                // A refresh restarts paging, so a later load asks for page 2.
                pageIndex = 1;
                NetHelper.GetPersonSalarys(cardId, pageIndex, 20, salarysHandler, WhatRefreshData);
            }
        });
        listView.setOnLoadListener(new ExListView.OnLoadListener() {
            @Override
            public void onLoad() {

                // The page number advances before the request is sent: after init (page 1) the
                // first load asks for page 2, the next for page 3.
                pageIndex = pageIndex + 1;
                NetHelper.GetPersonSalarys(cardId, pageIndex, 20, salarysHandler, WhatLoadData);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Positions are offset by one from salaryInfos: position 1 reads index 0.
                SalaryInfo salaryInfo = salaryInfos.get(position - 1);

                Intent intent = new Intent(getBaseContext(), SalaryDetailActivity.class);
                Bundle mBundle = new Bundle();
                mBundle.putInt("id", salaryInfo.getId());
                mBundle.putString("fullName", salaryInfo.getFullName());
                mBundle.putString("companyName", salaryInfo.getCompanyName());

                mBundle.putString("cardId", cardId);

                mBundle.putDouble("amount", salaryInfo.getAmount());
                mBundle.putString("month", salaryInfo.getMonth());
                // The date is sent as text formatted with AppConfig.dateFormat, while the amount
                // is sent as a double and the id as an int.
                mBundle.putString("date", AppConfig.dateFormat.format(salaryInfo.getDate()));
                mBundle.putString("remark", salaryInfo.getRemark());

                intent.putExtras(mBundle);

                startActivity(intent);
            }
        });

        init();
    }

    /**
     * Page 1 is requested only when App.current.CurrentUser is set. The dialog shown here is
     * closed by the WhatInitData branch.
     */
    private void init() {

        showLoadingDialog();
        if (App.current.CurrentUser != null) {

            pageIndex = 1;
            NetHelper.GetPersonSalarys(cardId, pageIndex, 20, salarysHandler, WhatInitData);

        }
    }

    private Handler salarysHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            String json = (String) msg.obj;

            GetSalarysResponseInfo responseInfo = JSONHelper.parseObject(json, GetSalarysResponseInfo.class);
            // A failed request or a reply that does not parse is handled as a reply without data.
            if (responseInfo == null)
                responseInfo = new GetSalarysResponseInfo();
            switch (msg.what) {
                case WhatInitData:
                    salaryInfos = responseInfo.getData();
                    if (salaryInfos == null)
                        salaryInfos = new LinkedList<SalaryInfo>();

                    // A new adapter wraps salaryInfos directly, so later in-place changes reach
                    // the list through notifyDataSetChanged.
                    salarysAdapter = new SalaryListViewAdapter(listView.getContext(), salaryInfos);
                    listView.setAdapter(salarysAdapter);
                    listView.setResultSize(salaryInfos.size());

                    listView.onLoadComplete();
                    closeLoadingDialog();
                    break;
                case WhatRefreshData:
                    // Before init has built the list (no current user, or its reply is still
                    // pending) there is nothing to refresh.
                    if (salaryInfos == null) {
                        listView.onRefreshComplete();
                        break;
                    }
                    // Clearing and refilling keeps the object the adapter holds; assigning a new
                    // list here would leave the adapter showing the old one.
                    salaryInfos.clear();
                    if (responseInfo.getData() != null)
                        salaryInfos.addAll(responseInfo.getData());
                    if (salaryInfos == null)
                        salaryInfos = new LinkedList<SalaryInfo>();

                    salarysAdapter.notifyDataSetChanged();
                    listView.onRefreshComplete();
                    listView.setResultSize(salaryInfos.size());
                    listView.onLoadComplete();

                    break;


                case WhatLoadData:
                    LinkedList<SalaryInfo> tempList;
                    tempList = responseInfo.getData();
                    // Null data, e.g. past the last page, is handled as an empty page.
                    if (tempList == null)
                        tempList = new LinkedList<SalaryInfo>();
                    // Appends to the list created by the init reply, which must have arrived
                    // before a load reply.
                    salaryInfos.addAll(tempList);

                    salarysAdapter.notifyDataSetChanged();

                    // Passes only this page's count, e.g. 20 for a full page or 7 for a last page
                    // of seven records.
                    listView.setResultSize(tempList.size());
                    listView.onLoadComplete();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    public void showLoadingDialog() {
        showLoadingDialog(null);
    }

    public void showLoadingDialog(String text) {
        if (loadingDialog == null) {
            if (text == null) {
                loadingDialog = new LoadingDialog(this);
            } else {
                loadingDialog = new LoadingDialog(this, text);
            }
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
