/*
 * Dialog that shows a title and a text, both given at construction, with a close button. The views
 * come from dialog_sicalc, which must provide content and btnClose.
 */
package info.mivirel.kcdhrss.controls;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import info.mivirel.kcdhrss.R;

/**
 * Shows how a calculator item's value is worked out: a title and a multi-line text.
 */
public class SICalcDialog extends Dialog
{

    /**
     * Held until onCreate, because the dialog's views do not exist before setContentView.
     */
    private String title;
    private String text;

    public SICalcDialog(Context context, String title, String text)
    {
        super(context);
        this.title = title;
        this.text = text;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_sicalc);

        setTitle(title);

        TextView content = (TextView) findViewById(R.id.content);
        content.setText(text);

        Button btnClose = (Button) findViewById(R.id.btnClose);
        btnClose.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // dismiss, not cancel, so an OnCancelListener on this dialog does not run on
                // close.
                dismiss();
            }
        });
    }
}
