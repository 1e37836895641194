/*
 * Binds KF5RequestInfo items to request list rows, reusing the recycled row when the list passes
 * one in. Each row's title gets a bracketed prefix from one specific custom field. The creation
 * time uses the shared date-time format. The status label is styled from a lookup of five known
 * status keys, each giving a display name, a background colour and a text colour.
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
import info.mivirel.kcdhrss.models.KF5RequestCustomFieldInfo;
import info.mivirel.kcdhrss.models.KF5RequestInfo;
import info.mivirel.kcdhrss.models.KF5RequestState;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public class KF5RequestsListViewAdapter extends ArrayAdapter<KF5RequestInfo> {

    protected LayoutInflater mInflater;
    /**
     * The same layout id goes to the ArrayAdapter superclass and to the inflation in getView, so
     * both build the same row.
     */
    private static final int mLayout = R.layout.listview_consult_item;

    public KF5RequestsListViewAdapter(Context context, LinkedList<KF5RequestInfo> items) {
        super(context, mLayout, items);
        mInflater = LayoutInflater.from(getContext());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        if (convertView == null) {
            // A new row is inflated only when there is no recycled view to reuse.
            view = mInflater.inflate(mLayout, null);
        } else {
            view = convertView;
        }

        KF5RequestInfo item = getItem(position);
        TextView txtTitle = (TextView) view.findViewById(R.id.title);
        String title = item.getTitle();
        // Custom fields may be null, so the title stays unprefixed. Each matching field with a
        // non-null value is prepended in turn, so two matches with values A then B give
        // "【B】【A】title".
        if (item.getCustom_fields() != null) {
            for (KF5RequestCustomFieldInfo customFieldInfo : item.getCustom_fields()) {
                if (customFieldInfo.getId().equals("field_4781") && customFieldInfo.getValue() != null) {
                    title = "【" + customFieldInfo.getValue() + "】" + title;
                }
            }
        }
        txtTitle.setText(title);

        TextView txtDateTime = (TextView) view.findViewById(R.id.datetime);
        txtDateTime.setText(AppConfig.dateTimeFormat.format(item.getCreated_at()));

        TextView txtStatus = (TextView) view.findViewById(R.id.status);

        // The lookup is rebuilt on every getView call. Keys must match the item's status string
        // exactly and case-sensitively.
        Map<String, KF5RequestState> status = new HashMap<String, KF5RequestState>();
        status.put("new", new KF5RequestState("未受理", Color.parseColor("#ffbe26"), Color.parseColor("#ffffff")));
        status.put("open", new KF5RequestState("受理中", Color.parseColor("#fc7c79"), Color.parseColor("#ffffff")));
        status.put("pending", new KF5RequestState("待回复", Color.parseColor("#67c0ff"), Color.parseColor("#ffffff")));
        status.put("solved", new KF5RequestState("已解决", Color.parseColor("#5dca91"), Color.parseColor("#ffffff")));
        status.put("closed", new KF5RequestState("已关闭", Color.parseColor("#696969"), Color.parseColor("#ffffff")));

        // On a hit, all three of name, background and text colour are set, so nothing from a
        // recycled row's previous status remains.
        if (status.containsKey(item.getStatus())) {
            KF5RequestState state = status.get(item.getStatus());
            txtStatus.setText(state.getName());
            txtStatus.setBackgroundColor(state.getBackground());
            txtStatus.setTextColor(state.getTextColor());
        } else {
            // Unrecognised status keys are shown as the raw key, without a status's colours.
            txtStatus.setText(item.getStatus());
            // The explicit reset matters because a recycled row would otherwise keep the previous
            // status's background. The text colours are copied from the title's colour list.
            txtStatus.setBackgroundColor(Color.TRANSPARENT);
            txtStatus.setTextColor(txtTitle.getTextColors());
        }
        return view;
    }
}
