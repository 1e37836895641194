/*
 * Shows a dialog with one text field, prefilled from the DialogInfo passed to the constructor, and
 * reports the typed value to the listener. The constructor only stores the info and listener. The
 * views are looked up and wired in onCreate, so etCardId is null until the dialog has been
 * created. OK rejects empty input with a toast and leaves the dialog open; otherwise it calls the
 * listener and then closes. Cancel closes without calling the listener.
 */
package info.mivirel.kcdhrss.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import info.mivirel.kcdhrss.R;

public class SetSAUserInfoDialog extends Dialog
{

    private OnDialogListener dialogListener;
    private DialogInfo dialogInfo;


    EditText etCardId;

    public SetSAUserInfoDialog(Context context, DialogInfo dialogInfo, OnDialogListener dialogListener)
    {
        super(context);
        this.dialogInfo = dialogInfo;
        this.dialogListener = dialogListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_setsauserinfo);

        setTitle(dialogInfo.title);

        etCardId = (EditText) findViewById(R.id.cardId);
        etCardId.setText(dialogInfo.cardId);

        Button btnOk = (Button) findViewById(R.id.btnOk);
        btnOk.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {

                String cardId = String.valueOf(etCardId.getText());

                // TextUtils.isEmpty treats null and "" as empty, so text made only of spaces still
                // passes and reaches the listener.
                if (TextUtils.isEmpty(cardId))
                {
                    Toast.makeText(getContext(), "身份证号不能为空！", Toast.LENGTH_SHORT).show();
                    return;
                }

                // 回调方法
                dialogListener.back(cardId);

                // 关闭
                dismiss();
            }
        });

        Button btnCancel = (Button) findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {

                // cancel() closes the dialog without calling dialogListener.back, so the caller
                // only learns of a value through the OK path.
                cancel();
            }
        });
    }


    // region: 对外的工具类

    public static interface OnDialogListener
    {
        void back(String cardId);
    }

    public static class DialogInfo
    {
        /**
         * The fields are package-private and are read only once, in onCreate, so changing them
         * after the dialog is shown has no effect on it.
         */
        public DialogInfo(String title, String cardId)
        {
            this.title = title;
            this.cardId = cardId;
        }

        String title;
        String cardId;
    }

    // endregion

}
