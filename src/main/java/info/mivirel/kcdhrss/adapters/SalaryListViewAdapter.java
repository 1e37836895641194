/*
 * Binds SalaryInfo items to salary rows, showing the month, company name, amount in the shared
 * money format, remark and a date-only date. Each row carries its item as its tag.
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
import info.mivirel.kcdhrss.models.SalaryInfo;

import java.util.LinkedList;

public class SalaryListViewAdapter extends ArrayAdapter<SalaryInfo> {

    protected LayoutInflater mInflater;
    private static final int mLayout = R.layout.listview_salary_item;

    public SalaryListViewAdapter(Context context, LinkedList<SalaryInfo> items) {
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
        SalaryInfo item = getItem(position);
        // The row is tagged with its SalaryInfo, so holders of the view can recover the bound
        // item.
        view.setTag(item);

        TextView month = (TextView) view.findViewById(R.id.month);
        month.setText(item.getMonth());

        TextView companyName = (TextView) view.findViewById(R.id.companyName);
        companyName.setText(item.getCompanyName());

        TextView amount = (TextView) view.findViewById(R.id.amount);
        amount.setText(AppConfig.moneyFormat.format(item.getAmount()));

        TextView remark = (TextView) view.findViewById(R.id.remark);
        remark.setText(item.getRemark());

        TextView date = (TextView) view.findViewById(R.id.date);
        // A null date gives empty text, which also clears the date left in a recycled row.
        if (item.getDate() != null)
            date.setText(AppConfig.dateFormat.format(item.getDate()));
        else
            date.setText("");
        return view;
    }
}
