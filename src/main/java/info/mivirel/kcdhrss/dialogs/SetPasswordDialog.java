/*
 * Takes a new password typed twice and, on OK, passes it to OnDialogListener.back once the first
 * entry is non-empty and both entries are equal, then dismisses; Cancel just cancels. Only the
 * title comes from DialogInfo.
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

/**
 * Asks for a new password twice; the listener gets it once both entries match. The caller sends it.
 */
public class SetPasswordDialog extends Dialog
{

    /**
     * Receives the password exactly as typed, before the dialog is dismissed.
     */
    private OnDialogListener dialogListener;
    private DialogInfo dialogInfo;

    EditText txtPassword1;
    EditText txtPassword2;

    public SetPasswordDialog(Context context, DialogInfo dialogInfo, OnDialogListener dialogListener)
    {
        super(context);
        this.dialogInfo = dialogInfo;
        this.dialogListener = dialogListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_setpassword);

        // DialogInfo must be non-null here, because its title is read when the dialog is first
        // created, not at construction.
        setTitle(dialogInfo.title);

        txtPassword1 = (EditText) findViewById(R.id.txtPassword1);
        txtPassword2 = (EditText) findViewById(R.id.txtPassword2);

        Button btnOk = (Button) findViewById(R.id.btnOk);
        btnOk.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                String password1 = String.valueOf(txtPassword1.getText());
                String password2 = String.valueOf(txtPassword2.getText());

                // Only the first entry is checked for emptiness; an empty second entry against a
                // non-empty first fails the equality test below instead.
                if (TextUtils.isEmpty(password1))
                {
                    Toast.makeText(getContext(), "新密码不能为空！", Toast.LENGTH_SHORT).show();
                    return;
                }

                // The comparison is exact and case-sensitive, with no trimming: "abc" and "abc "
                // differ, so the toast shows and the dialog stays open.
                if (!password1.equals(password2))
                {
                    Toast.makeText(getContext(), "确认密码不正确！", Toast.LENGTH_SHORT).show();
                    return;
                }

                // 回调方法
                dialogListener.back(password1);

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

                // Cancelling leaves the listener uncalled.
                cancel();
            }
        });
    }


    // region: 对外的工具类

    public static interface OnDialogListener
    {
        void back(String newPassword);
    }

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
