/*
 * Binds MessageInfo items to message rows, filling in the title, the content and the creation time
 * in the shared date-time format, and styles the title by whether the message has been read.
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
import info.mivirel.kcdhrss.models.MessageInfo;

import java.util.LinkedList;

public class MessagesViewAdapter extends ArrayAdapter<MessageInfo> {

    protected LayoutInflater mInflater;
    private static final int mLayout = R.layout.listview_message_item;

    public MessagesViewAdapter(Context context, LinkedList<MessageInfo> items) {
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

        TextView itemTitle = (TextView) view.findViewById(R.id.title);
        TextView itemContent = (TextView) view.findViewById(R.id.content);
        TextView itemCreateTime = (TextView) view.findViewById(R.id.createTime);

        MessageInfo item = getItem(position);

        itemTitle.setText(item.getTitle());
        itemContent.setText(item.getContent());
        itemCreateTime.setText(AppConfig.dateTimeFormat.format(item.getCreateTime()));

        // A null read time means unread. Both branches set the bold flag and the colour, because a
        // recycled row may still carry the other state's styling.
        if (item.getReadTime() == null) {
            itemTitle.getPaint().setFakeBoldText(true);
            itemTitle.setTextColor(Color.parseColor("#0092FF"));
        } else {
            itemTitle.getPaint().setFakeBoldText(false);
            itemTitle.setTextColor(Color.parseColor("#595959"));
        }

        return view;
    }
}
