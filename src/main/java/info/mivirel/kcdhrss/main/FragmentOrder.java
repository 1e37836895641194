/*
 * Loads the current user's amount details page by page through NetHelper and shows them in an
 * ExListView. Pull-to-refresh and the first load fetch page 1 and replace the list, while
 * load-more fetches the next page and appends it. All replies arrive on orderHandler, whose
 * message what tells which of the three cases it was.
 */
package info.mivirel.kcdhrss.main;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import info.mivirel.kcdhrss.App;
import info.mivirel.kcdhrss.R;
import info.mivirel.kcdhrss.adapters.OrderDetailListViewAdapter;
import info.mivirel.kcdhrss.controls.ExListView;
import info.mivirel.kcdhrss.helpers.JSONHelper;
import info.mivirel.kcdhrss.helpers.NetHelper;
import info.mivirel.kcdhrss.models.UserAmountDetail;
import info.mivirel.kcdhrss.models.UserAmountInfo;
import info.mivirel.kcdhrss.net.GetUserAmountInfoResponseInfo;
import info.mivirel.kcdhrss.utils.ConvertUtils;

import java.util.LinkedList;

/**
 * Order tab: the user's amount details (orders and payments), 20 per page.
 */
public class FragmentOrder extends Fragment {
    /**
     * Static, so every FragmentOrder instance shares it and it survives the fragment being
     * recreated; load sets it to the page being requested before the reply arrives.
     */
    private static int pageIndex = 1;
    private ExListView listView;
    private ImageButton btnBack;
    private MainActivity mainActivity;
    private OrderDetailListViewAdapter orderAdapter;
    /**
     * The adapter holds this same list object, so the list is only cleared and refilled, never
     * replaced.
     */
    private LinkedList<UserAmountDetail> details = new LinkedList<UserAmountDetail>();

    private final int WhatInitData = 1;
    private final int WhatRefreshData = 2;
    private final int WhatLoadData = 3;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainActivity = (MainActivity) this.getActivity();
        View view = inflater.inflate(R.layout.fragment_order, null);
        listView = (ExListView) view.findViewById(R.id.listView);

        btnBack = (ImageButton) view.findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainActivity.getTabHost().setCurrentTab(0);
            }
        });

        listView.setDivider(new ColorDrawable(Color.parseColor("#F1F1F1")));
        listView.setDividerHeight(ConvertUtils.dp2px(getContext(), 1));
        orderAdapter = new OrderDetailListViewAdapter(listView.getContext(), details);
        listView.setAdapter(orderAdapter);
        listView.setOnRefreshListener(new ExListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                load(1, WhatRefreshData);
            }
        });
        listView.setOnLoadListener(new ExListView.OnLoadListener() {
            @Override
            public void onLoad() {
                load(pageIndex + 1, WhatLoadData);
            }
        });
        load(1, WhatInitData);
        return view;
    }

    private void load(int page, int what) {
        // With nobody logged in, no request is sent, and the list's refresh and load indicators
        // are closed with a result size of 0.
        if (App.current.CurrentUser == null) {
            listView.onRefreshComplete();
            listView.setResultSize(0);
            listView.onLoadComplete();
            return;
        }
        pageIndex = page;
        NetHelper.GetUserAmountInfo(App.current.CurrentUser.getId(), "", "", pageIndex, 20, orderHandler, what);
    }

    /**
     * Created with the fragment, so it is bound to that thread's looper; msg.obj is read as the
     * raw reply text.
     */
    private Handler orderHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            GetUserAmountInfoResponseInfo responseInfo = JSONHelper.parseObject((String) msg.obj, GetUserAmountInfoResponseInfo.class);
            UserAmountInfo amountInfo = responseInfo == null ? null : responseInfo.getData();
            // A null or unparseable reply, or one without details, becomes an empty page.
            LinkedList<UserAmountDetail> page = amountInfo == null || amountInfo.getDetails() == null ? new LinkedList<UserAmountDetail>() : amountInfo.getDetails();
            // For example, after page 2 a load-more requests page 3 and appends it, while a
            // refresh requests page 1 and clears first, so a failed refresh empties the list.
            if (msg.what != WhatLoadData)
                details.clear();
            details.addAll(page);
            orderAdapter.notifyDataSetChanged();
            listView.onRefreshComplete();
            listView.setResultSize(page.size());
            listView.onLoadComplete();
        }
    };
}
