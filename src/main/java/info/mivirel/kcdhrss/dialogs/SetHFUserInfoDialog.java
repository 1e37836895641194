/*
 * Shows credential fields prefilled from DialogInfo beside its captcha bitmap, checks the three
 * entries on OK, and hands them to OnDialogListener.back before dismissing; Cancel only cancels.
 * DialogInfo must be complete before the dialog is shown, because onCreate reads its title, names
 * and image, and a null image fails at getWidth.
 */
package info.mivirel.kcdhrss.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import info.mivirel.kcdhrss.R;

/**
 * Housing-fund twin of SetSIUserInfoDialog: user name, password and the code typed from the
 * supplied captcha image; the listener only gets values once all three are non-empty.
 */
public class SetHFUserInfoDialog extends Dialog
{

    /**
     * Called at most once per OK press, and only after all three fields pass the emptiness checks.
     */
    private OnDialogListener dialogListener;
    private DialogInfo dialogInfo;


    EditText etHFUserName;
    EditText etHFPassword;
    EditText etCheckCode;
    ImageView imageView;


    public SetHFUserInfoDialog(Context context, DialogInfo dialogInfo, OnDialogListener dialogListener)
    {
        super(context);
        this.dialogInfo = dialogInfo;
        this.dialogListener = dialogListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_sethfuserinfo);

        setTitle(dialogInfo.title);

        etHFUserName = (EditText) findViewById(R.id.hfusername);
        etHFPassword = (EditText) findViewById(R.id.hfpassword);
        etCheckCode = (EditText) findViewById(R.id.checkcode);
        imageView = (ImageView) findViewById(R.id.image);

        // The bitmap size is captured once, and the ratio below is computed from these values
        // rather than from the view's drawable.
        final int w = dialogInfo.image.getWidth();
        final int h = dialogInfo.image.getHeight();
        imageView.setImageBitmap(dialogInfo.image);
        ViewTreeObserver viewTreeObserver = imageView.getViewTreeObserver();
        // The listener is never removed, so the sizing runs after every layout pass of the window.
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout()
            {
                // Posting runs the sizing after the current layout pass, instead of changing the
                // layout from inside it.
                imageView.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Keeps the image's aspect ratio at the view width.
                        int iw = imageView.getWidth();
                        // Multiplying before dividing keeps integer precision: a 200x80 image in a
                        // 300-pixel-wide view gives 80*300/200 = 120.
                        int ih = h * iw / w;
                        // Setting the same height again would request another layout and fire the
                        // listener again; this guard stops that loop once the height has settled.
                        if (imageView.getMinimumHeight() != ih)
                            imageView.setMinimumHeight(ih);
                    }
                });
            }
        });


        // Only the user name and password are prefilled; the check code always starts empty.
        etHFUserName.setText(dialogInfo.hfusername);
        etHFPassword.setText(dialogInfo.hfpassword);


        Button btnOk = (Button) findViewById(R.id.btnOk);
        btnOk.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {

                String hfusername = String.valueOf(etHFUserName.getText());
                String hfpassword = String.valueOf(etHFPassword.getText());
                String checkcode = String.valueOf(etCheckCode.getText());

                // The checks run in order: user name, password, code. The first empty one shows a
                // toast and returns, leaving the dialog open with what was typed.
                if (TextUtils.isEmpty(hfusername))
                {
                    Toast.makeText(getContext(), "公积金账号不能为空！", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (TextUtils.isEmpty(hfpassword))
                {
                    Toast.makeText(getContext(), "查询密码不能为空！", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (TextUtils.isEmpty(checkcode))
                {
                    Toast.makeText(getContext(), "验证码不能为空！", Toast.LENGTH_SHORT).show();
                    return;
                }

                // 回调方法
                dialogListener.back(hfusername, hfpassword, checkcode);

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

                // cancel() closes the dialog without calling the listener, so the caller receives
                // no values.
                cancel();
            }
        });
    }


    // region: 对外的工具类

    public static interface OnDialogListener
    {
        void back(String hfusername, String hfpassword, String checkCode);
    }

    public static class DialogInfo
    {
        public DialogInfo(String title, String hfusername, String hfpassword, Bitmap image)
        {
            this.title = title;
            this.hfusername = hfusername;
            this.hfpassword = hfpassword;
            this.image = image;
        }

        String title;
        String hfusername;
        String hfpassword;
        Bitmap image;
    }

    // endregion

}
