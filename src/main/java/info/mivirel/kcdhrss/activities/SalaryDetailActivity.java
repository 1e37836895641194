/*
 * Shows one salary record passed in through the launching Intent's extras, and below it a paged
 * list of that record's detail rows fetched from the network. onCreate copies the extras into
 * fields, fills the header views, wires the list's pull-to-refresh and load-more listeners, then
 * calls init for the first page. Every request hands its reply to salaryDetailsHandler, which
 * tells first load, refresh and load-more apart by the message code. Each branch fills or replaces
 * the contents of the one LinkedList the adapter was built on. init shows a loading dialog, and
 * the first-page branch closes it.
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
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import info.mivirel.kcdhrss.App;
import info.mivirel.kcdhrss.R;
import info.mivirel.kcdhrss.adapters.SalaryDetailListViewAdapter;
import info.mivirel.kcdhrss.configs.AppConfig;
import info.mivirel.kcdhrss.controls.ExListView;
import info.mivirel.kcdhrss.dialogs.LoadingDialog;
import info.mivirel.kcdhrss.helpers.JSONHelper;
import info.mivirel.kcdhrss.helpers.NetHelper;
import info.mivirel.kcdhrss.models.SalaryDetailInfo;
import info.mivirel.kcdhrss.net.GetSalaryDetailsResponseInfo;
import info.mivirel.kcdhrss.utils.ConvertUtils;

import java.util.LinkedList;

public class SalaryDetailActivity extends BaseActivity {

    /**
     * Holds the views found once in onCreate, so the handler and listeners reach them without
     * repeated lookups.
     */
    static  class Controls{
        TextView fullName;
        TextView companyName;
        TextView companyHRCode;
        TextView amount ;
        TextView month ;
        TextView date ;
        LinearLayout remarkContainer;
        TextView remark ;
        ExListView listView;

    }

    private Controls controls;
    private LoadingDialog loadingDialog;
    private int id;
    private String fullName;
    private String companyName;
    private String companyHRCode;
    private double amount;
    private String month;
    private String date;
    private String remark;
    private ImageButton btnBack;
    private LinkedList<SalaryDetailInfo> salaryDetailInfos;
    /**
     * Message codes that select the branch of salaryDetailsHandler; each request passes the one
     * for its purpose.
     */
    private final  int WhatInitData = 1;
    private final  int WhatRefreshData = 2;
    private final  int WhatLoadData = 3;
    /**
     * Each instance keeps its own. Init and refresh reset it to 1, and load increments it before
     * requesting, so the first load asks for page 2.
     */
    private int pageIndex = 1;
    private SalaryDetailListViewAdapter salaryDetailsAdapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_salary_detail);
        Intent intent = getIntent();
        if (intent != null) {
            // Missing extras leave id at 0, amount at 0.0 and the strings null; the card number
            // arrives under the key "cardId".
            id = intent.getIntExtra("id", 0);
            fullName = intent.getStringExtra("fullName");
            companyName = intent.getStringExtra("companyName");
            companyHRCode = intent.getStringExtra("cardId");
            amount = intent.getDoubleExtra("amount", 0D);
            month = intent.getStringExtra("month");
            date = intent.getStringExtra("date");
            remark = intent.getStringExtra("remark");
        }
        controls = new Controls();
        controls.fullName = (TextView) findViewById(R.id.fullName);
        controls.companyName = (TextView) findViewById(R.id.companyName);
        controls.companyHRCode = (TextView) findViewById(R.id.companyHRCode);
        controls.amount = (TextView) findViewById(R.id.amount);
        controls.month = (TextView) findViewById(R.id.month);
        controls.date = (TextView) findViewById(R.id.date);
        controls.remarkContainer = (LinearLayout) findViewById(R.id.remarks);
        controls.remark = (TextView) findViewById(R.id.remark);
        controls.listView = (ExListView) findViewById(R.id.listView);
        controls.listView.setDivider(new ColorDrawable(Color.parseColor("#F1F1F1")));
        controls.listView.setDividerHeight(ConvertUtils.dp2px(getBaseContext(), 1));
        controls.listView.setOnRefreshListener(new ExListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh starts over at page 1 with a page size of 20, the same as the first
                // request made in init.
                pageIndex = 1;
                NetHelper.GetSalaryDetails(id, pageIndex, 20, salaryDetailsHandler, WhatRefreshData);
            }
        });
        controls.listView.setOnLoadListener(new ExListView.OnLoadListener() {
            @Override
            public void onLoad() {
                pageIndex++;
                NetHelper.GetSalaryDetails(id, pageIndex, 20, salaryDetailsHandler, WhatLoadData);
            }
        });
        controls.fullName.setText(fullName);
        controls.companyName.setText(companyName);
        controls.companyHRCode.setText(companyHRCode);
        // The amount is shown through the shared AppConfig.moneyFormat, not as the raw double.
        controls.amount.setText(AppConfig.moneyFormat.format(amount));
        controls.month.setText(month);
        controls.date.setText(date);
        controls.remark.setText(remark);
        // A null or empty remark hides the whole remark row instead of leaving an empty label.
        if (TextUtils.isEmpty(remark))
        {
            controls.remarkContainer.setVisibility(View.GONE);
        }
        btnBack = (ImageButton)findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        init();
    }

    private void init(){
        // The dialog is shown before the user check, and only the WhatInitData branch of the
        // handler closes it.
        showLoadingDialog();
        if (App.current.CurrentUser != null) {
            pageIndex = 1;
            NetHelper.GetSalaryDetails(id, pageIndex, 20, salaryDetailsHandler, WhatInitData);
        }
    }
    /**
     * Created during construction on the main thread, so it is bound to the main Looper; every
     * branch below runs there and may touch views directly.
     */
    private Handler salaryDetailsHandler = new Handler() {
        public void handleMessage(Message msg) {
            String json = (String) msg.obj;
            GetSalaryDetailsResponseInfo responseInfo = JSONHelper.parseObject(json,GetSalaryDetailsResponseInfo.class);
            // A failed request or a reply that does not parse is handled as a reply without data.
            if (responseInfo == null) {responseInfo = new GetSalaryDetailsResponseInfo();}
            switch (msg.what) {
                case WhatInitData:
                    salaryDetailInfos = responseInfo.getData();
                    if (salaryDetailInfos==null) {salaryDetailInfos = new LinkedList<SalaryDetailInfo>();}
                    // The adapter keeps this very list instance, so refresh and load-more change
                    // it in place and call notifyDataSetChanged instead of building a new adapter.
                    salaryDetailsAdapter = new SalaryDetailListViewAdapter(controls.listView.getContext(), salaryDetailInfos);
                    controls.listView.setAdapter(salaryDetailsAdapter);
                    // setResultSize gets the number of rows just received, which here is the whole
                    // list, for example 20 when a full first page came back.
                    controls.listView.setResultSize(salaryDetailInfos.size());
                    controls.listView.onLoadComplete();
                    closeLoadingDialog();
                    break;
                case WhatRefreshData:
                    // Before init has built the list (no current user, or its reply is still
                    // pending) there is nothing to refresh.
                    if (salaryDetailInfos==null) {
                        controls.listView.onRefreshComplete();
                        break;
                    }
                    // Cleared instead of replaced so the adapter still holds the same list; a
                    // refresh returning 20 rows leaves exactly 20, even if 60 had been loaded
                    // before.
                    salaryDetailInfos.clear();
                    LinkedList<SalaryDetailInfo> refreshedList = responseInfo.getData();
                    // the server may send no data for an empty result
                    if (refreshedList != null) {salaryDetailInfos.addAll(refreshedList);}
                    if (salaryDetailInfos==null) {salaryDetailInfos = new LinkedList<SalaryDetailInfo>();}
                    salaryDetailsAdapter.notifyDataSetChanged();
                    controls.listView.onRefreshComplete();
                    // After a refresh the count reported is the whole list, which equals the rows
                    // of page 1.
                    controls.listView.setResultSize(salaryDetailInfos.size());
                    controls.listView.onLoadComplete();
                    break;
                case WhatLoadData:
                    LinkedList<SalaryDetailInfo> tempList = responseInfo.getData();
                    if (tempList==null) {tempList = new LinkedList<SalaryDetailInfo>();}
                    // New rows are appended after those already shown, so pages stay in the order
                    // they arrived.
                    salaryDetailInfos.addAll(tempList);
                    salaryDetailsAdapter.notifyDataSetChanged();
                    // Unlike init and refresh, only this page's row count is reported: with 40
                    // rows shown and a page of 7 returned, setResultSize gets 7 while the list
                    // holds 47.
                    controls.listView.setResultSize(tempList.size());
                    controls.listView.onLoadComplete();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }

    };

    public void showLoadingDialog() {
        showLoadingDialog(null);
    }

    /**
     * The dialog is built once and then reused, so a message passed after the first call is
     * ignored; it is cancelable, so the back key can dismiss it.
     */
    public void showLoadingDialog(String message) {
        if (loadingDialog == null) {
            if (message == null)
                loadingDialog = new LoadingDialog(this);
            else
                loadingDialog = new LoadingDialog(this, message);
            loadingDialog.setCancelable(true);
        }
        // The isShowing check keeps repeat calls from showing it a second time.
        if (!loadingDialog.isShowing())
            loadingDialog.show();
    }

    public void closeLoadingDialog() {
        // Does nothing if the dialog was never built or is already hidden.
        if (loadingDialog != null && loadingDialog.isShowing())
            loadingDialog.dismiss();
    }
}
