/*
 * Loads the first page of 20 messages into an ExListView on start, reloads page 1 on
 * pull-to-refresh and appends the next page on load-more. All three replies go to messagesHandler,
 * which tells them apart by the what code passed to NetHelper.GetMessages. The init reply creates
 * messageInfos and the adapter over it. Refresh and load then change that same list in place, so
 * they rely on the init reply having arrived first. Tapping a row opens a dialog with the message
 * and asks the server to mark it read.
 */
package info.mivirel.kcdhrss.activities;

import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;

import info.mivirel.kcdhrss.R;
import info.mivirel.kcdhrss.adapters.MessagesViewAdapter;
import info.mivirel.kcdhrss.controls.ExListView;
import info.mivirel.kcdhrss.dialogs.LoadingDialog;
import info.mivirel.kcdhrss.helpers.JSONHelper;
import info.mivirel.kcdhrss.helpers.NetHelper;
import info.mivirel.kcdhrss.models.MessageInfo;
import info.mivirel.kcdhrss.net.BooleanResponseInfo;
import info.mivirel.kcdhrss.net.GetMessagesResponseInfo;
import info.mivirel.kcdhrss.utils.ConvertUtils;

import java.util.Date;
import java.util.LinkedList;

/**
 * 功    能：我的消息页. The user's messages, 20 per page; tapping one shows it and marks it read.
 */
public class MessagesActivity extends BaseActivity {

    /**
     * Each code is passed as the last argument of GetMessages and read back as msg.what, which
     * picks the branch in messagesHandler.
     */
    private final int WhatInitData = 1;
    private final int WhatRefreshData = 2;
    private final int WhatLoadData = 3;

    private LoadingDialog loadingDialog;
    private ImageButton btnBack;
    private ExListView listView;
    private MessagesViewAdapter messagesAdapter;
    /**
     * The page last asked for. init and refresh put it back to 1, and load raises it before
     * sending the request.
     */
    private int pageIndex = 1;

    LinkedList<MessageInfo> messageInfos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_messages);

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
                NetHelper.GetMessages(pageIndex, 20, messagesHandler, WhatRefreshData);
            }
        });
        listView.setOnLoadListener(new ExListView.OnLoadListener() {
            @Override
            public void onLoad() {
                pageIndex++;
                NetHelper.GetMessages(pageIndex, 20, messagesHandler, WhatLoadData);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // List positions are one ahead of messageInfos because of the header.
                final MessageInfo item = messageInfos.get(position - 1);
                new AlertDialog.Builder(MessagesActivity.this)
                        .setTitle(item.getTitle())
                        .setMessage(item.getContent())
                        .setPositiveButton("确定", null)
                        .show();
                // Sent on every tap, whether the message was read or not; the dialog is already
                // showing and does not wait for this reply.
                NetHelper.ReadMessage(item.getId(), new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        BooleanResponseInfo responseInfo = JSONHelper.parseObject((String) msg.obj, BooleanResponseInfo.class);
                        // Only a TRUE reply for a message with no read time stamps it with the
                        // device's current time and redraws the list. A failed reply changes
                        // nothing on screen.
                        if (responseInfo != null && Boolean.TRUE.equals(responseInfo.getData()) && item.getReadTime() == null) {
                            item.setReadTime(new Date());
                            messagesAdapter.notifyDataSetChanged();
                        }
                        super.handleMessage(msg);
                    }
                }, 1);
            }
        });

        init();
    }

    private void init() {
        showLoadingDialog();
        pageIndex = 1;
        NetHelper.GetMessages(pageIndex, 20, messagesHandler, WhatInitData);
    }

    /**
     * msg.what tells init, refresh and load apart; msg.obj is the reply JSON.
     */
    private Handler messagesHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            GetMessagesResponseInfo responseInfo = JSONHelper.parseObject((String) msg.obj, GetMessagesResponseInfo.class);
            // A failed parse or missing data becomes an empty list. Every branch below therefore
            // works on a non-null list, and a failed init shows an empty screen rather than an
            // error.
            LinkedList<MessageInfo> tempList = responseInfo == null ? null : responseInfo.getData();
            if (tempList == null)
                tempList = new LinkedList<MessageInfo>();
            switch (msg.what) {
                case WhatInitData:
                    messageInfos = tempList;
                    // The adapter wraps messageInfos itself, which is why the refresh and load
                    // branches change that list in place and only notify.
                    messagesAdapter = new MessagesViewAdapter(listView.getContext(), messageInfos);
                    listView.setAdapter(messagesAdapter);
                    listView.setResultSize(messageInfos.size());
                    listView.onLoadComplete();
                    closeLoadingDialog();
                    break;
                case WhatRefreshData:
                    // Cleared and refilled rather than replaced, so the adapter keeps the same
                    // list object; a failed refresh leaves the list empty.
                    messageInfos.clear();
                    messageInfos.addAll(tempList);
                    messagesAdapter.notifyDataSetChanged();
                    listView.onRefreshComplete();
                    listView.setResultSize(messageInfos.size());
                    listView.onLoadComplete();
                    break;
                case WhatLoadData:
                    messageInfos.addAll(tempList);
                    messagesAdapter.notifyDataSetChanged();
                    // Unlike init and refresh, which pass the whole list's size, load passes only
                    // the new page's count: 20 for a full page, 0 for a failed one.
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
