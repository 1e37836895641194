/*
 * Renders each QuestionInfo as a row with its title and a strip of tag chips built from its
 * comma-separated tags string. A ViewHolder kept in the row's tag saves view lookups on recycled
 * rows. The chip container is emptied on every bind, because chips are added to it dynamically.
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
import info.mivirel.kcdhrss.models.QuestionInfo;
import info.mivirel.kcdhrss.utils.ConvertUtils;

public class HomeQuestionsListViewAdapter extends ArrayAdapter<QuestionInfo> {
	private static final int mLayout = R.layout.home_listview_question_item;
	protected LayoutInflater mInflater;

	public HomeQuestionsListViewAdapter(Context context, QuestionInfo[] items) {
		super(context, mLayout, items);
		mInflater = LayoutInflater.from(getContext());
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		ViewHolder holder;
		if (view == null) {
			view = mInflater.inflate(mLayout, null);
			holder = new ViewHolder();

			holder.title = (TextView) view.findViewById(R.id.title);
			holder.tags = (LinearLayout) view.findViewById(R.id.tags);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		QuestionInfo item = getItem(position);
		// The container is cleared before the null check, so a recycled row never shows the
		// previous question's chips, even when the item is null.
		holder.tags.removeAllViews();

		if (item != null) {
			holder.title.setText(item.getTitle());
			
			if (item.getTags() != null) {
				// "tax,,loan" makes three chips, the middle one empty. Trailing empty pieces are
				// dropped by split, so "tax," makes one chip.
				String[] tags = item.getTags().split(",");
				for (int j = 0; j < tags.length; j++) {
					
					TextView tagView = new TextView(getContext());
					tagView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
					tagView.setBackgroundResource(R.drawable.listview_question_item_tag_border);
					tagView.setTextColor(Color.parseColor("#0092FF"));
					tagView.setText(tags[j]);
					// 3dp of horizontal padding is converted to pixels for the current screen
					// density.
					tagView.setPadding(ConvertUtils.dp2px(getContext(), 3), 0, ConvertUtils.dp2px(getContext(), 3), 0);
					
					holder.tags.addView(tagView);

					// The 5dp right margin spaces the chips apart. The params are set after
					// addView and replace the defaults the container assigned.
					LinearLayout.LayoutParams tagViewLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					tagViewLayout.setMargins(0, 0, ConvertUtils.dp2px(getContext(), 5), 0);
					tagView.setLayoutParams(tagViewLayout);
				}
			}
		}

		return view;
	}

	/**
	 * Holds a row's title and tag container so getView can skip findViewById on recycled rows.
	 */
	static class ViewHolder {
		TextView title;
		LinearLayout tags;
	}
}
