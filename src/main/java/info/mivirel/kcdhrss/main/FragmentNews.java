/*
 * Shows a paged news list in an ExListView. The first load and pull-to-refresh fetch page one, and
 * load-more fetches the next page, each through NetHelper.GetNewsList with 20 items per page and a
 * what tag that tells newsHandler which case it answers. The handler replaces, clears or extends
 * newsInfos and then tells the list that its refresh or load is done. keyword and pageIndex are
 * static, so every instance shares them. Tapping an item opens NewsActivity with that item's id,
 * and a lazily built loading dialog can be shown and closed from outside.
 */
package info.mivirel.kcdhrss.main;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;

import info.mivirel.kcdhrss.R;
import info.mivirel.kcdhrss.activities.NewsActivity;
import info.mivirel.kcdhrss.adapters.NewsListViewAdapter;
import info.mivirel.kcdhrss.controls.ExListView;
import info.mivirel.kcdhrss.dialogs.LoadingDialog;
import info.mivirel.kcdhrss.helpers.JSONHelper;
import info.mivirel.kcdhrss.helpers.NetHelper;
import info.mivirel.kcdhrss.models.NewsInfo;
import info.mivirel.kcdhrss.net.GetNewsListResponseInfo;
import info.mivirel.kcdhrss.utils.ConvertUtils;

import java.util.LinkedList;

public class FragmentNews extends Fragment {
    /**
     * This class never assigns keyword again, so every request sends the empty string.
     */
    private static String keyword = "";
    /**
     * The page last requested, starting at 1. Init and refresh reset it, load-more raises it
     * before its request, and a failed load steps it back.
     */
    private static int pageIndex = 1;
    private ExListView listView;
    private ImageButton btnBack;
    private MainActivity mainActivity;
    private NewsListViewAdapter newsAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainActivity = (MainActivity) this.getActivity();
        View view = inflater.inflate(R.layout.fragment_news, null);
        this.listView = (ExListView) view.findViewById(R.id.listView);

        btnBack = (ImageButton) view.findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainActivity.getTabHost().setCurrentTab(0);
            }
        });

        listView.setDivider(new ColorDrawable(Color.parseColor("#F1F1F1")));
        // The one-pixel-high divider is given as 1dp and converted for the screen's density.
        listView.setDividerHeight(ConvertUtils.dp2px(getContext(),1));

        listView.setOnRefreshListener(new ExListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                pageIndex = 1;
                NetHelper.GetNewsList(keyword, pageIndex, 20, newsHandler, WhatRefreshData);
            }
        });
        listView.setOnLoadListener(new ExListView.OnLoadListener() {
            @Override
            public void onLoad() {
                // The number is raised before the request, so it already names the page being
                // fetched: after page 1, the first load asks for page 2.
                ++pageIndex;
                NetHelper.GetNewsList(keyword, pageIndex, 20, newsHandler, WhatLoadData);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The clicked position is taken as one past the index in newsInfos, so position 1
                // opens the first item. newsInfos is read at click time, so it follows whichever
                // list the handler last installed.
                NewsInfo newsInfo = newsInfos.get(i-1);
                Intent newsActivity = new Intent(mainActivity, NewsActivity.class);
                newsActivity.putExtra("Id",newsInfo.getId());
                startActivity(newsActivity);
            }
        });
        init();

        return view;
    }

    private void init() {
        // An empty list until the first page comes, so a refresh after a failed first load has a
        // list and adapter to fill.
        listView.setAdapter(newsAdapter = new NewsListViewAdapter(listView.getContext(), newsInfos));
        pageIndex = 1;
        NetHelper.GetNewsList(keyword, pageIndex, 20, newsHandler, WhatInitData);
    }

    /**
     * Backs the adapter. The first page swaps in a new list and adapter; refresh and load change
     * this list in place and notify the adapter.
     */
    LinkedList<NewsInfo> newsInfos = new LinkedList<NewsInfo>();
    private final int WhatInitData = 1;
    private final int WhatRefreshData = 2;
    private final int WhatLoadData = 3;
    private Handler newsHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // msg.obj holds the response text and msg.what the tag that was passed with the
            // request.
            String resultString = (String) msg.obj;
            GetNewsListResponseInfo responseInfo = JSONHelper.parseObject(resultString, GetNewsListResponseInfo.class);
            // A response that fails to parse or has no list leaves the list as it was; it only
            // ends the refresh or load it answers (a load steps its page number back).
            if (responseInfo != null && responseInfo.getData() != null) {
                switch (msg.what) {
                    case WhatInitData: {
                        // The first page replaces the list object outright, so a new adapter is
                        // built over it; the adapter from init would still point at the old empty
                        // list.
                        newsInfos = responseInfo.getData();
                        newsAdapter = new NewsListViewAdapter(listView.getContext(), newsInfos);
                        listView.setAdapter(newsAdapter);

                        listView.setResultSize(newsInfos.size());
                        listView.onLoadComplete();
                        break;
                    }
                    case WhatRefreshData: {
                        // Clearing and refilling the same list keeps the existing adapter valid.
                        newsInfos.clear();
                        newsInfos.addAll(responseInfo.getData());
                        newsAdapter.notifyDataSetChanged();

                        listView.onRefreshComplete();
                        listView.setResultSize(newsInfos.size());
                        listView.onLoadComplete();
                        break;
                    }
                    case WhatLoadData: {
                        LinkedList<NewsInfo> tempList = responseInfo.getData();
                        newsInfos.addAll(tempList);
                        newsAdapter.notifyDataSetChanged();

                        // Load-more reports only the size of the page just received, while init
                        // and refresh report the whole list, which is just page one.
                        listView.setResultSize(tempList.size());
                        listView.onLoadComplete();
                        break;
                    }
                    default:
                        break;
                }
                super.handleMessage(msg);
            } else if (msg.what == WhatRefreshData) {
                listView.onRefreshComplete();
            } else if (msg.what == WhatLoadData) {
                // Undoing the increment makes the next load ask for the same page: if a request
                // for page 4 fails, pageIndex goes back to 3 and the next load asks for page 4
                // again.
                --pageIndex;
                listView.onLoadComplete();
            }
        }
    };

    private LoadingDialog loadingDialog;

    public void showLoadingDialog() {
        showLoadingDialog(null);
    }

    /**
     * The dialog is built on the first call only, so text matters only then and later calls reuse
     * it whatever text they pass. It is shown only when not already showing, so repeated calls
     * open it once.
     */
    public void showLoadingDialog(String text) {
        if (loadingDialog == null) {
            if (text == null) {
                loadingDialog = new LoadingDialog(mainActivity);
            } else {
                loadingDialog = new LoadingDialog(mainActivity, text);
            }
            loadingDialog.setCancelable(true);
        }

        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    public void closeLoadingDialog() {
        // Does nothing if the dialog was never built or is not showing.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }
}
