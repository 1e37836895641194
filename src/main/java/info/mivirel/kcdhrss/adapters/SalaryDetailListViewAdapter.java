/*
 * Binds each SalaryDetailInfo in the list it was given to one row of listview_salary_detail_item.
 * Each row shows the item's name and its amount formatted through the shared
 * AppConfig.moneyFormat, and keeps the item as its tag.
 */
package info.mivirel.kcdhrss.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import info.mivirel.kcdhrss.R;
import info.mivirel.kcdhrss.configs.AppConfig;
import info.mivirel.kcdhrss.models.SalaryDetailInfo;

import java.util.LinkedList;

/**
 * Lists the lines of one salary record: item name and amount.
 */
public class SalaryDetailListViewAdapter extends ArrayAdapter<SalaryDetailInfo> {

    protected LayoutInflater mInflater;
    private static final int mLayout = R.layout.listview_salary_detail_item;

    public SalaryDetailListViewAdapter(Context context, LinkedList<SalaryDetailInfo> items) {
        super(context, mLayout, items);
        mInflater = LayoutInflater.from(getContext());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        // Reuses the recycled row when there is one and inflates a new row without a parent only
        // when there is none.
        if (convertView == null) {
            view = mInflater.inflate(mLayout, null);
        } else {
            view = convertView;
        }
        SalaryDetailInfo item = getItem(position);
        // The item stays on the row as its tag, so it can be read back from the view alone.
        view.setTag(item);

        TextView itemName = (TextView) view.findViewById(R.id.itemName);
        itemName.setText(item.getName());

        TextView itemAmount = (TextView) view.findViewById(R.id.itemAmount);
        itemAmount.setText(AppConfig.moneyFormat.format(item.getAmount()));
        return view;
    }
}
