/*
 * Builds the registration page, where the user enters a mobile number, an SMS code and a password
 * twice, and can open the service agreement. Requesting a code uses the same number check and
 * 60-second countdown as the login page, and its reply goes to App.current.smsGetCheckCodeHandler.
 * The register button validates the number and both passwords, then writes "Reg" and the number
 * into LoginActivity's static fields. It installs a fresh Handler in App.LoginHandler and sends
 * the registration through NetHelper.RegWithPassword with that same handler. A reply carrying user
 * data stores the user in App.current and finishes the host activity with RESULT_OK.
 */
package info.mivirel.kcdhrss.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import info.mivirel.kcdhrss.App;
import info.mivirel.kcdhrss.R;
import info.mivirel.kcdhrss.activities.ViewPageActivity;
import info.mivirel.kcdhrss.helpers.JSONHelper;
import info.mivirel.kcdhrss.helpers.NetHelper;
import info.mivirel.kcdhrss.models.UserInfo;
import info.mivirel.kcdhrss.net.RegHttpResponseInfo;

public class FragmentRegister extends Fragment {

    EditText txtMobile;
    EditText txtVerCode;
    Button btnGetSMSCode;
    Button btnReg;
    EditText txtPassword1;
    EditText txtPassword2;
    ImageView swPassEye1;
    ImageView swPassEye2;
    TextView agreement;

    /**
     * Written by both the code and register buttons, always from the untrimmed field text.
     */
    private String mobile="";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view= inflater.inflate(R.layout.fragment_register, container, false);

        //设置协议
        agreement=(TextView)view.findViewById(R.id.agreement) ;
        // Inline HTML lets only the agreement title be colored and underlined while the rest of
        // the sentence keeps the default style.
        agreement.setText(Html.fromHtml("点击注册表示同意<font color=\"#0092FF\">《<u>人力社保管家服务协议</u>》</font>"));
        agreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the agreement page under App.ServiceSiteUrl, passed to ViewPageActivity as
                // the "url" extra.
                Intent intent=new Intent(getContext(),ViewPageActivity.class);
                intent.putExtra("url",App.ServiceSiteUrl + "/agreements.html");
                startActivity(intent);
            }
        });

        txtMobile=(EditText)view.findViewById(R.id.txtMobile);
        txtVerCode=(EditText)view.findViewById(R.id.txtVerCode);
        btnGetSMSCode=(Button)view.findViewById(R.id.btnGetSMSCode);
        btnReg=(Button)view.findViewById(R.id.btnReg);
        txtPassword1=(EditText)view.findViewById(R.id.txtPassword1);
        txtPassword2=(EditText)view.findViewById(R.id.txtPassword2);
        swPassEye1=(ImageView)view.findViewById(R.id.swPassEye1);
        swPassEye2=(ImageView)view.findViewById(R.id.swPassEye2);

        //查看密码
        swPassEye1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same show/hide toggle as on the login page; each password field has its own eye
                // icon and switches independently of the other.
                if(txtPassword1.getInputType()==InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)
                {
                    txtPassword1.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    swPassEye1.setImageResource(R.drawable.icon_eye_close);
                }
                else
                {
                    txtPassword1.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    swPassEye1.setImageResource(R.drawable.icon_eye_open);
                }
            }
        });

        swPassEye2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(txtPassword2.getInputType()==InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)
                {
                    txtPassword2.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    swPassEye2.setImageResource(R.drawable.icon_eye_close);
                }
                else
                {
                    txtPassword2.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    swPassEye2.setImageResource(R.drawable.icon_eye_open);
                }
            }
        });

        //获取验证码
        btnGetSMSCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty field is still rejected by the length check below.
                Editable editable=txtMobile.getText();
                if(editable==null)
                {
                    Toast.makeText(getActivity(), "请输入您的手机号！", Toast.LENGTH_SHORT).show();
                    txtMobile.requestFocus();
                    return;
                }
                mobile=editable.toString();
                // Requires exactly 11 characters with a leading "1". For example, "12345678901"
                // passes, while "22345678901" fails on its first digit.
                if(mobile==""||mobile.length()!=11||!mobile.substring(0,1).equals("1"))
                {
                    Toast.makeText(getActivity(), "请正确输入您的手机号！", Toast.LENGTH_SHORT).show();
                    txtMobile.requestFocus();
                    return;
                }
                // Disabled so a second code can't be requested during the countdown; onFinish
                // turns it back on.
                btnGetSMSCode.setEnabled(false);
                new CountDownTimer(60000,1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Integer division truncates the remaining time: 30500 ms left displays 30
                        // followed by the seconds character.
                        btnGetSMSCode.setText(millisUntilFinished/1000+"秒");
                    }

                    @Override
                    public void onFinish() {
                        btnGetSMSCode.setText("重新获取");
                        btnGetSMSCode.setEnabled(true);
                    }
                }.start();

                // The result goes to the app-wide smsGetCheckCodeHandler.
                NetHelper.GetSMSCheckCode(mobile.trim(), App.current.smsGetCheckCodeHandler , 1);
            }
        });


        btnReg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Editable editable=txtMobile.getText();
                if(editable==null)
                {
                    Toast.makeText(getActivity(), "请输入您的手机号！", Toast.LENGTH_SHORT).show();
                    txtMobile.requestFocus();
                    return;
                }
                // The number is used as typed here, with no trimming, after the same length and
                // leading-digit check run before requesting a code.
                mobile=editable.toString();
                // The length test runs first, so substring(0,1) is never called on an empty
                // string.
                if(mobile.length()!=11||!mobile.substring(0,1).equals("1"))
                {
                    Toast.makeText(getActivity(), "请正确输入您的手机号！", Toast.LENGTH_SHORT).show();
                    txtMobile.requestFocus();
                    return;
                }
                Editable pass1=txtPassword1.getText();
                Editable pass2=txtPassword2.getText();
                // The first password only has to be non-empty; no other strength rule applies.
                if(pass1==null||pass1.length()==0){
                    Toast.makeText(getActivity(), "请输入密码！", Toast.LENGTH_SHORT).show();
                    txtPassword1.requestFocus();
                    return;
                }
                // Identical entries pass.
                if(pass2==null||!pass2.toString().equals(pass1.toString()))
                {
                    Toast.makeText(getActivity(), "确认密码不正确！", Toast.LENGTH_SHORT).show();
                    txtPassword2.requestFocus();
                    return;
                }
                String password=pass1.toString();
                // These overwrite whatever a login attempt left in LoginActivity's shared static
                // fields.
                LoginActivity.loginType="Reg";
                LoginActivity.mobile=mobile;
                // Kept for the answer, which may come after the user has left and the fragment
                // has no activity any more.
                final Activity activity=getActivity();
                //验证结果的回调
                App.LoginHandler=new Handler(activity.getMainLooper()){
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        // Reply handling matches the login page. An unparseable reply shows the
                        // connection-failure toast, a reply without user data shows the server's
                        // message, and otherwise the user is stored.
                        String dataInfo=(String)msg.obj;
                        RegHttpResponseInfo regHttpResponseInfo=JSONHelper.parseObject(dataInfo,RegHttpResponseInfo.class);
                        if(regHttpResponseInfo==null)
                        {
                            Toast.makeText(activity, "登陆失败！无法连接到服务器！", Toast.LENGTH_SHORT ).show();
                        }
                        else
                        {
                            UserInfo curUserInfo=regHttpResponseInfo.getData();
                            if(curUserInfo==null){
                                Toast.makeText(activity, regHttpResponseInfo.getMessage(), Toast.LENGTH_SHORT ).show();
                            }
                            else{
                                // The caller receives RESULT_OK with LoginResult set to "OK", so a
                                // successful registration ends exactly like a successful login.
                                App.current.setUserInfo(curUserInfo);
                                Intent intent = new Intent();
                                intent.putExtra("LoginResult", "OK");
                                activity.setResult(Activity.RESULT_OK ,intent);
                                activity.finish();
                            }

                        }
                    }
                };
                // The SMS code goes in as the field's current text. The handler just stored in
                // App.LoginHandler is the one passed to receive the reply.
                NetHelper.RegWithPassword(mobile,password,String.valueOf(txtVerCode.getText()),App.LoginHandler,1);
            }
        });
        return view;
    }
}
