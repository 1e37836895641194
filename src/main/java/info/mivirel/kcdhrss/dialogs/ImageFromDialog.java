/*
 * Dialog that offers the camera or one other source and passes the choice as an int to
 * OnDialogListener.back before dismissing. Subclasses supply their own layout, second button id
 * and code through the protected constructor. The layout must contain fromCamera, that second
 * button and btnCancel, since onCreate looks up all three.
 */
package info.mivirel.kcdhrss.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import info.mivirel.kcdhrss.R;

/**
 * Asks where a picture comes from: the listener gets 1 for camera, 2 for gallery.
 * Cancel goes through cancel(), so the caller's OnCancelListener runs.
 */
public class ImageFromDialog extends Dialog
{

    private OnDialogListener dialogListener;
    private DialogInfo dialogInfo;
    /**
     * Stored until onCreate, which builds the views from them.
     */
    private int layout, secondButton, secondFrom;

    public ImageFromDialog(Context context, DialogInfo dialogInfo, OnDialogListener dialogListener)
    {
        this(context, dialogInfo, dialogListener, R.layout.dialog_image_from, R.id.fromGallery, 2);
    }

    /**
     * The second choice (after the camera) is the button secondButton of the layout; it answers secondFrom.
     */
    protected ImageFromDialog(Context context, DialogInfo dialogInfo, OnDialogListener dialogListener, int layout, int secondButton, int secondFrom)
    {
        super(context);
        this.dialogInfo = dialogInfo;
        this.dialogListener = dialogListener;
        this.layout = layout;
        this.secondButton = secondButton;
        this.secondFrom = secondFrom;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(layout);

        // dialogInfo must be non-null, because its title is read here.
        setTitle(dialogInfo.title);

        Button fromCamera = (Button) findViewById(R.id.fromCamera);
        // The listener runs before dismiss, while the dialog is still showing, and dialogListener
        // must be non-null.
        fromCamera.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // 回调方法
                dialogListener.back(1);
                // 关闭
                dismiss();
            }
        });

        Button fromSecond = (Button) findViewById(secondButton);
        fromSecond.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // 2 for the gallery in this class, 3 for a local file in FileFromDialog.
                dialogListener.back(secondFrom);
                dismiss();
            }
        });

        Button btnCancel = (Button) findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {

                // cancel() also dismisses the dialog, but the listener's back is never called for
                // this choice.
                cancel();
            }
        });
    }


    // region: 对外的工具类

    public static interface OnDialogListener
    {
        /**
         * from is 1 for the camera; the second button's code is 2 here and 3 in FileFromDialog.
         */
        void back(int from);
    }

    /**
     * Carries the dialog's title; the title field is package-private and read in onCreate.
     */
    public static class DialogInfo
    {
        public DialogInfo(String title)
        {
            this.title = title;
        }

        String title;
    }

    // endregion

}
