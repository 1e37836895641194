/*
 * Binds PersonInfo items to person rows with a round avatar, a full name and a masked card id. The
 * avatar starts as a bundled default image and is replaced by a bitmap from the shared
 * asynchronous loader, either returned directly or delivered later through a callback.
 */
package info.mivirel.kcdhrss.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import info.mivirel.kcdhrss.App;
import info.mivirel.kcdhrss.R;
import info.mivirel.kcdhrss.controls.CircleImageView;
import info.mivirel.kcdhrss.models.PersonInfo;
import info.mivirel.kcdhrss.utils.AsyncBitmapLoader;

import java.util.LinkedList;

public class PersonListViewAdapter extends ArrayAdapter<PersonInfo> {

    protected LayoutInflater mInflater;
    private static final int mLayout = R.layout.listview_person_item;

    public PersonListViewAdapter(Context context, LinkedList<PersonInfo> items) {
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
        PersonInfo item = getItem(position);
        // The row carries its PersonInfo as its tag, so holders of the view can get the bound item
        // back.
        view.setTag(item);

        CircleImageView cAvatar = (CircleImageView) view.findViewById(R.id.avatar);
        // The default image is set first so that a recycled row never shows the previous person's
        // avatar while the new one loads.
        cAvatar.setImageBitmap(BitmapFactory.decodeResource(view.getContext().getResources(), R.drawable.icon_avatar));
        if (!TextUtils.isEmpty(item.getAvatar())) {
            // The loader may return a bitmap at once, which is used just below, or deliver one
            // later to the callback. The callback sets it on whichever view it receives, skipping
            // null results.
            Bitmap bitmap = App.current.asyncBitmapLoader.loadBitmap(cAvatar, item.getAvatar(), new AsyncBitmapLoader.ImageCallBack() {
                @Override
                public void imageLoad(View view, Bitmap bitmap) {
                    if (bitmap != null) ((CircleImageView) view).setImageBitmap(bitmap);
                }
            });
            if (bitmap != null) cAvatar.setImageBitmap(bitmap);
        }
        TextView cName = (TextView) view.findViewById(R.id.name);
        cName.setText(item.getFullName());
        TextView cCardId = (TextView) view.findViewById(R.id.cardId);

        String cardId = item.getCardId();
        // The first three and last three characters are kept, always with twelve asterisks between
        // them: "123456789" becomes "123************789", and a five-character id repeats
        // characters ("12345" gives "123************345"). Null or ids of three characters or
        // fewer are shown unchanged.
        if (cardId != null && cardId.length() > 3) {
            cardId = cardId.substring(0, 3) + "************" + cardId.substring(cardId.length() - 3);
        }
        cCardId.setText(cardId);
        return view;
    }
}
