/*
 * Shows a dialog with no title bar whose one text view carries the text given at construction, or
 * a fixed default loading message when none is passed. The text is applied once, in onCreate.
 */
package info.mivirel.kcdhrss.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import info.mivirel.kcdhrss.R;

/**
 * A title-less dialog showing one line of text while work is in progress.
 */
public class LoadingDialog extends Dialog
{

    private String text;

    public LoadingDialog(Context context)
    {
        this(context, "正在加载...");
    }

    public LoadingDialog(Context context, String text)
    {
        super(context);
        this.text = text;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because a window feature cannot be requested after
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_loading);
        TextView message = (TextView) findViewById(R.id.progress_dialog_text);
        message.setText(text);
    }
}
