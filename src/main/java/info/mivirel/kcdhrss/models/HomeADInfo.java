/*
 * Holds one entry's id, picture URL, tag, data string and integer sort key, plus an ImageView and
 * a click listener that are attached to it separately; the public fields and the accessor pairs
 * read and write the same state.
 */
package info.mivirel.kcdhrss.models;

import android.view.View;
import android.widget.ImageView;

public class HomeADInfo implements Cloneable{
    public int Id;
    public String PicUrl;
    public String Tag;
    public String Data;
    public int SortKey;

    /**
     * Stays null until setImageView is called, so getImageView returns null before then.
     */
    public ImageView imageView = null;
    public View.OnClickListener OnClickListener;

    public int getId() {
        return Id;
    }

    public void setId(int id) {
        Id = id;
    }

    public String getPicUrl() {
        return PicUrl;
    }

    public void setPicUrl(String picUrl) {
        PicUrl = picUrl;
    }

    public String getTag() {
        return Tag;
    }

    public void setTag(String tag) {
        Tag = tag;
    }

    public String getData() {
        return Data;
    }

    public void setData(String data) {
        Data = data;
    }

    public int getSortKey() {
        return SortKey;
    }

    public void setSortKey(int sortKey) {
        SortKey = sortKey;
    }

    public ImageView getImageView() {
        return imageView;
    }

    public void setImageView(ImageView imageView) {
        this.imageView = imageView;
    }

    public View.OnClickListener getOnClickListener() {
        return OnClickListener;
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        OnClickListener = onClickListener;
    }

    /**
     * Object.clone makes a shallow copy, so the copy shares the original's ImageView and listener
     * objects; because the class implements Cloneable, the declared exception isn't thrown here.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
