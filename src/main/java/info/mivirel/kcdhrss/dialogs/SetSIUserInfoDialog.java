/*
 * Shows a dialog with three text fields and a picture. Two fields are prefilled from DialogInfo,
 * and the third is left blank for the user to type. The image view shows DialogInfo's bitmap and
 * keeps its minimum height matched to the bitmap's aspect ratio through a layout listener. OK
 * checks that all three fields are filled in fixed order, passes the values to the listener and
 * closes the dialog. Cancel closes it without a callback. DialogInfo and its image must be
 * non-null, because onCreate reads the bitmap's size directly.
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

public class SetSIUserInfoDialog extends Dialog
{

    private OnDialogListener dialogListener;
    private DialogInfo dialogInfo;


    EditText etSIUserName;
    EditText etSIPassword;
    EditText etCheckCode;
    ImageView imageView;


    public SetSIUserInfoDialog(Context context, DialogInfo dialogInfo, OnDialogListener dialogListener)
    {
        super(context);
        this.dialogInfo = dialogInfo;
        this.dialogListener = dialogListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_setsiuserinfo);

        setTitle(dialogInfo.title);

        etSIUserName = (EditText) findViewById(R.id.siusername);
        etSIPassword = (EditText) findViewById(R.id.sipassword);
        etCheckCode = (EditText) findViewById(R.id.checkcode);
        imageView = (ImageView) findViewById(R.id.image);


        // The bitmap's pixel size is copied into final locals so the anonymous listener below can
        // use it to compute the aspect ratio.
        final int w = dialogInfo.image.getWidth();
        final int h = dialogInfo.image.getHeight();
        imageView.setImageBitmap(dialogInfo.image);
        ViewTreeObserver viewTreeObserver = imageView.getViewTreeObserver();
        // This fires on every layout pass, so the minimum height is recomputed whenever the view
        // width changes. It is set only when it changes, since setting it asks for another layout.
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout()
            {
                // Posting defers the read until the current layout pass has finished, so getWidth
                // returns the width the view was actually given.
                imageView.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        int iw = imageView.getWidth();
                        // Multiplying before dividing keeps integer precision. For example, a
                        // 120x40 bitmap in a view 360 wide gives 40*360/120 = 120 as the minimum
                        // height.
                        int ih = h * iw / w;
                        if (imageView.getMinimumHeight() != ih)
                            imageView.setMinimumHeight(ih);
                    }
                });
            }
        });


        etSIUserName.setText(dialogInfo.siusername);
        // The check-code field is not prefilled, so the user always has to type it for each
        // showing.
        etSIPassword.setText(dialogInfo.sipassword);


        Button btnOk = (Button) findViewById(R.id.btnOk);
        btnOk.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {

                String siusername = String.valueOf(etSIUserName.getText());
                String sipassword = String.valueOf(etSIPassword.getText());
                String checkcode = String.valueOf(etCheckCode.getText());

                // The fields are checked in the order name, password, code, so only the first
                // empty one gets a toast and the dialog stays open.
                if (TextUtils.isEmpty(siusername))
                {
                    Toast.makeText(getContext(), "社保编码不能为空！", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (TextUtils.isEmpty(sipassword))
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
                dialogListener.back(siusername, sipassword, checkcode);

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

                cancel();
            }
        });
    }


    // region: 对外的工具类

    public static interface OnDialogListener
    {
        /**
         * The values are passed in the same order they are validated, after the empty checks, so
         * none of them is ever empty here.
         */
        void back(String siusername, String sipassword, String checkCode);
    }

    public static class DialogInfo
    {
        public DialogInfo(String title, String siusername, String sipassword, Bitmap image)
        {
            this.title = title;
            this.siusername = siusername;
            this.sipassword = sipassword;
            this.image = image;
        }

        String title;
        String siusername;
        String sipassword;
        Bitmap image;
    }

    // endregion

}
