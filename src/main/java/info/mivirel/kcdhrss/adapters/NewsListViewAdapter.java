/*
 * Binds NewsInfo items to news rows with a title, a date-only creation date, and a strip of tag
 * labels built at bind time from a comma-separated tag string. Tag views are created per bind,
 * styled with a small text size, a border drawable and a fixed colour, and spaced with a right
 * margin.
 */
package info.mivirel.kcdhrss.adapters;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import info.mivirel.kcdhrss.R;
import info.mivirel.kcdhrss.configs.AppConfig;
import info.mivirel.kcdhrss.models.NewsInfo;
import info.mivirel.kcdhrss.utils.ConvertUtils;

import java.util.LinkedList;

public class NewsListViewAdapter extends ArrayAdapter<NewsInfo> {

    protected LayoutInflater mInflater;
    private static final int mLayout = R.layout.listview_news_item;

    public NewsListViewAdapter(Context context, LinkedList<NewsInfo> items) {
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

        NewsInfo item = getItem(position);
        TextView txtTitle = (TextView) view.findViewById(R.id.title);
        txtTitle.setText(item.getTitle());

        LinearLayout tags = (LinearLayout) view.findViewById(R.id.tags);
        // Clearing comes first because a recycled row still holds the previous item's tag views,
        // which would otherwise pile up.
        tags.removeAllViews();
        if (item.getTags() != null) {
            // The split does not trim. "a, b" yields "a" and " b", and "a,b," yields two tags
            // because trailing empty strings are dropped by String.split.
            String[] arrTags = item.getTags().split(",");
            for (int i = 0; i < arrTags.length; i++) {
                TextView txtTag = new TextView(getContext());
                txtTag.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                txtTag.setBackgroundResource(R.drawable.listview_news_item_tag_border);
                txtTag.setTextColor(Color.parseColor("#0092FF"));
                txtTag.setText(arrTags[i]);
                // Only horizontal padding is applied, from dp2px of 3. Top and bottom stay zero.
                txtTag.setPadding(ConvertUtils.dp2px(getContext(), 3),0,ConvertUtils.dp2px(getContext(), 3),0);
                tags.addView(txtTag);

                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                // A right margin alone separates each tag from the next. The params are set after
                // addView and replace the defaults the view was added with.
                layoutParams.setMargins(0,0,ConvertUtils.dp2px(getContext(), 5),0);

                txtTag.setLayoutParams(layoutParams);
            }
            if (arrTags.length > 0) {
                tags.setVisibility(View.VISIBLE);
            } else {
                tags.setVisibility(View.GONE);
            }
        } else {
            tags.setVisibility(View.GONE);
        }

        TextView txtCreateTime = (TextView) view.findViewById(R.id.createTime);
        // This row uses the date-only format, unlike the date-time format used by the other
        // adapters.
        txtCreateTime.setText(AppConfig.dateFormat.format(item.getCreateTime()));
        return view;
    }

}
