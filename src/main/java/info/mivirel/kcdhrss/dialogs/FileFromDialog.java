/*
 * Reuses ImageFromDialog with the file-choice layout, whose second button is fromLocal and reports
 * 3 instead of 2.
 */
package info.mivirel.kcdhrss.dialogs;

import android.content.Context;

import info.mivirel.kcdhrss.R;

/**
 * Asks where an attachment comes from: the listener gets 1 for camera, 3 for local file.
 * Cancel goes through cancel(), so the caller's OnCancelListener runs.
 */
public class FileFromDialog extends ImageFromDialog
{
    public FileFromDialog(Context context, DialogInfo dialogInfo, OnDialogListener dialogListener)
    {
        super(context, dialogInfo, dialogListener, R.layout.dialog_file_from, R.id.fromLocal, 3);
    }
}
