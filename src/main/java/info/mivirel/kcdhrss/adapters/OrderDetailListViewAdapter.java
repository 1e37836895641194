/*
 * Binds UserAmountDetail items to account-detail rows showing a title, an update time, a signed
 * and coloured amount, and a state label. The amount colour is chosen first by three special state
 * strings and otherwise by the amount's sign. Negative "Charge" entries are clamped to zero on the
 * data item itself before display.
 */
package info.mivirel.kcdhrss.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import info.mivirel.kcdhrss.R;
import info.mivirel.kcdhrss.configs.AppConfig;
import info.mivirel.kcdhrss.models.UserAmountDetail;

import java.util.Date;
import java.util.LinkedList;

public class OrderDetailListViewAdapter extends ArrayAdapter<UserAmountDetail> {

    protected LayoutInflater mInflater;
    private static final int mLayout = R.layout.listview_order_detail_item;

    public OrderDetailListViewAdapter(Context context, LinkedList<UserAmountDetail> items) {
        super(context, mLayout, items);
        mInflater = LayoutInflater.from(getContext());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        if (convertView == null) {
            view = mInflater.inflate(mLayout, null);
        } else {
            view = convertView;
        }

        UserAmountDetail item = getItem(position);

        // 修复 负数的 充值
        if ("Charge".equals(item.getDetailType()) && item.getAmount() < 0) {
            item.setAmount(0);
        }

        TextView itemTitle = (TextView) view.findViewById(R.id.itemTitle);
        itemTitle.setText(item.getTitle());

        TextView itemDate = (TextView) view.findViewById(R.id.itemDate);
        Date date = item.getUpdateTime();
        // A null update time gives empty text, which also clears a recycled row's old date.
        if (date != null) {
            itemDate.setText(AppConfig.dateTimeFormat.format(date));
        } else {
            itemDate.setText("");
        }

        TextView itemAmount = (TextView) view.findViewById(R.id.itemAmount);
        itemAmount.setText(AppConfig.moneyFormat.format(item.getAmount()));
        // Only amounts above zero get a "+" prefix. For 12.5, the formatted text gets "+"
        // prepended, and zero gets no sign.
        if (item.getAmount() > 0) {
            itemAmount.setText("+" + itemAmount.getText());
        }

        // 根据状态改变金额颜色
        if (item.getState().equals("待付款")) {
            itemAmount.setTextColor(Color.GRAY);
        } else if (item.getState().equals("已取消")) {
            itemAmount.setTextColor(Color.GRAY);
        } else if (item.getState().equals("待确认")) {
            itemAmount.setTextColor(Color.BLUE);
        } else {
            // Sign decides the colour only when no special state matched: red below zero, a fixed
            // green above, grey at zero.
            if (item.getAmount() < 0) {
                itemAmount.setTextColor(Color.RED);
            } else if (item.getAmount() > 0) {
                itemAmount.setTextColor(Color.parseColor("#008C21"));
            } else {
                itemAmount.setTextColor(Color.GRAY);
            }
        }


        TextView itemState = (TextView) view.findViewById(R.id.itemState);
        itemState.setText(item.getState());
        // Only this one state string greys the label; every other state uses the default
        // grey-brown colour.
        if ("已完成".equals(item.getState())) {
            itemState.setTextColor(Color.GRAY);
        } else {
            itemState.setTextColor(Color.parseColor("#595959"));
        }
        return view;
    }
}
