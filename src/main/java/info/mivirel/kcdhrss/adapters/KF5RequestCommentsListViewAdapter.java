/*
 * Renders a request's comments as chat-style rows, each showing the content, the author and the
 * formatted creation time. Rows reuse convertView, and every field is set on each call, so nothing
 * is left over from a previous comment. Comments whose author name equals "人力客服" sit on the left,
 * and all others sit on the right, which visually separates the two sides of the conversation.
 */
package info.mivirel.kcdhrss.adapters;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import info.mivirel.kcdhrss.R;
import info.mivirel.kcdhrss.configs.AppConfig;
import info.mivirel.kcdhrss.models.KF5RequestCommentInfo;
import info.mivirel.kcdhrss.utils.ConvertUtils;

import java.util.LinkedList;

public class KF5RequestCommentsListViewAdapter extends ArrayAdapter<KF5RequestCommentInfo> {
	private static final int mLayout = R.layout.listview_consult_comment_item;
	protected LayoutInflater mInflater;

	public KF5RequestCommentsListViewAdapter(Context context, LinkedList<KF5RequestCommentInfo> items) {
		super(context, mLayout, items);
		mInflater = LayoutInflater.from(getContext());
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = mInflater.inflate(mLayout, null);
		}

		KF5RequestCommentInfo item = getItem(position);
		TextView txtContent = (TextView) view.findViewById(R.id.txtContent);
		txtContent.setText(item.getContent());

		TextView txtAuthor = (TextView) view.findViewById(R.id.txtAuthor);
		txtAuthor.setText(item.getAuthor_name());

		TextView txtDateTime = (TextView) view.findViewById(R.id.txtDateTime);
		txtDateTime.setText(AppConfig.dateTimeFormat.format(item.getCreated_at()));

		LinearLayout authorInfo = (LinearLayout) view.findViewById(R.id.authorInfo);
		LinearLayout contentInfo = (LinearLayout) view.findViewById(R.id.contentInfo);
		// equals is called on the literal, so a null author name does not throw an error and takes
		// the right-aligned branch.
		if (!"人力客服".equals(item.getAuthor_name())) {
			authorInfo.setGravity(Gravity.RIGHT);
			contentInfo.setGravity(Gravity.RIGHT);
			// setPadding sets all four sides, so a recycled row that came from the other branch
			// loses its old 30dp inset.
			contentInfo.setPadding(ConvertUtils.dp2px(getContext(), 30), 0, 0, 0);
		} else {
			authorInfo.setGravity(Gravity.LEFT);
			contentInfo.setGravity(Gravity.LEFT);
			contentInfo.setPadding(0, 0, ConvertUtils.dp2px(getContext(), 30), 0);
		}

		return view;
	}
}
