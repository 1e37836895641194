/*
 * Renders each expert (KF5UserInfo) as a list row showing an avatar, a display name and a
 * specialty line. Tapping the row's consult area opens ConsultsActivity. getView reuses
 * convertView and loads the avatar through App.current.asyncBitmapLoader, showing a bitmap
 * returned at once and letting the callback set one that arrives later. The click handler reads
 * the expert from the view's tag instead of the position, so it always acts on the expert last
 * bound to that row.
 */
package info.mivirel.kcdhrss.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import info.mivirel.kcdhrss.App;
import info.mivirel.kcdhrss.R;
import info.mivirel.kcdhrss.activities.ConsultsActivity;
import info.mivirel.kcdhrss.helpers.ReHelper;
import info.mivirel.kcdhrss.models.KF5UserInfo;
import info.mivirel.kcdhrss.utils.AsyncBitmapLoader;

import java.util.LinkedList;

public class ExpertListViewAdapter extends ArrayAdapter<KF5UserInfo> {
	private static final int mLayout = R.layout.listview_expert_item;
	protected LayoutInflater mInflater;

	public ExpertListViewAdapter(Context context, LinkedList<KF5UserInfo> items) {
		super(context, mLayout, items);
		mInflater = LayoutInflater.from(getContext());
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = mInflater.inflate(mLayout, null);
		}

		
		KF5UserInfo expertInfo = getItem(position);
		view.setTag(expertInfo);

		ImageView cAvatar = (ImageView) view.findViewById(R.id.avatar);
		// Emptied first, as a new row starts, so a recycled row does not keep the previous
		// expert's picture.
		cAvatar.setImageDrawable(null);
		if (expertInfo.getPhoto() != null) {
			// A non-null return is shown right away. Otherwise the callback sets the bitmap on the
			// same ImageView when it arrives.
			Bitmap bitmap = App.current.asyncBitmapLoader.loadBitmap(cAvatar, expertInfo.getPhoto(), new AsyncBitmapLoader.ImageCallBack() {
				@Override
				public void imageLoad(View view, Bitmap bitmap) {
					if (bitmap != null)
						((ImageView) view).setImageBitmap(bitmap);
				}
			});
			if (bitmap != null)
				cAvatar.setImageBitmap(bitmap);
		}

		TextView cName = (TextView) view.findViewById(R.id.name);
		// The name falls back from details to the agent display name to the plain name. For
		// example, if details is empty and the agent display name is "Expert (Tax)", that name is
		// used.
		String name = expertInfo.getDetails();
		if (TextUtils.isEmpty(name)) {
			name = expertInfo.getAgent_display_name();
		}
		if (TextUtils.isEmpty(name)) {
			name = expertInfo.getName();
		}
		cName.setText(name);

		TextView cGoodAt = (TextView) view.findViewById(R.id.goodAt);
		// The specialty line uses the signature, and falls back to the notes when the signature is
		// empty.
		String goodAt = expertInfo.getSignature();
		if (TextUtils.isEmpty(goodAt)) {
			goodAt = expertInfo.getNotes();
		}
		cGoodAt.setText(goodAt);

		LinearLayout cIMConsult = (LinearLayout) view.findViewById(R.id.imConsult);
		// The tag is refreshed on every bind, so a recycled row's click handler picks up this
		// row's expert.
		cIMConsult.setTag(expertInfo);
		cIMConsult.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				KF5UserInfo expertInfo = (KF5UserInfo) v.getTag();
				String name = expertInfo.getDetails();
				if (TextUtils.isEmpty(name)) {
					name = expertInfo.getAgent_display_name();
				}
				if (TextUtils.isEmpty(name)) {
					name = expertInfo.getName();
				}
				Intent intent = new Intent(getContext(), ConsultsActivity.class);
				// The type is the text inside the first pair of parentheses in the name, so
				// "Expert (Tax)" gives "Tax". With no parentheses, no "Type" extra is sent.
				String type = ReHelper.Match(name, "\\((.*?)\\)", 1);
				if (!TextUtils.isEmpty(type))
					intent.putExtra("Type", type);
				// The expert is passed to ConsultsActivity by email address.
				intent.putExtra("Experts", expertInfo.getEmail());
				getContext().startActivity(intent);
			}
		});

		return view;
	}
}
