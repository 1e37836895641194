/*
 * Builds the login page, where the user signs in with a mobile number and either a password or an
 * SMS code. The swLoginType icon flips between the two modes. It swaps which input row is visible
 * and records the choice in loginType, which the login button reads to choose a request. Password
 * login hands its own Handler straight to NetHelper.Login. Code login instead parks that Handler
 * in App.LoginHandler, writes a "Login" marker and the number into LoginActivity's static fields,
 * and sends the code through the app-wide verify handler. A reply carrying user data stores the
 * user in App.current and finishes the host activity with RESULT_OK.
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
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import info.mivirel.kcdhrss.App;
import info.mivirel.kcdhrss.R;
import info.mivirel.kcdhrss.helpers.JSONHelper;
import info.mivirel.kcdhrss.helpers.NetHelper;
import info.mivirel.kcdhrss.models.UserInfo;
import info.mivirel.kcdhrss.net.RegHttpResponseInfo;

public class FragmentLogin extends Fragment {
    ImageView swPassEye;
    ImageView swLoginType;
    Button btnGetSMSCode;
    LinearLayout linePass;
    LinearLayout lineVer;
    EditText txtMobile;
    EditText txtVerCode;
    EditText txtPassword;
    Button btnLogin;

    /**
     * Starts as "Pass"; the toggle only ever sets "Pass" or "Ver", and the login button treats
     * anything other than "Ver" as password login.
     */
    private String loginType = "Pass";
    /**
     * Last number read by a button: the SMS button stores it as typed, the login button stores it
     * trimmed.
     */
    private String mobile="";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_login, container, false);
        swPassEye=(ImageView)view.findViewById(R.id.swPassEye);
        swLoginType=(ImageView)view.findViewById(R.id.swLoginType);
        btnGetSMSCode=(Button)view.findViewById(R.id.btnGetSMSCode);
        linePass=(LinearLayout)view.findViewById(R.id.linePass);
        lineVer=(LinearLayout)view.findViewById(R.id.lineVer);
        txtMobile=(EditText)view.findViewById(R.id.txtMobile);
        txtVerCode=(EditText)view.findViewById(R.id.txtVerCode);
        txtPassword=(EditText)view.findViewById(R.id.txtPassword);
        btnLogin=(Button)view.findViewById(R.id.btnLogin);

        swPassEye.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an input type exactly equal to TYPE_TEXT_VARIATION_VISIBLE_PASSWORD counts
                // as shown; any other value, including the masked combination set below, counts as
                // hidden, so each tap alternates the two states.
                if(txtPassword.getInputType()==InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)
                {
                    // The masked state carries the text class bit as well as the password
                    // variation.
                    txtPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    swPassEye.setImageResource(R.drawable.icon_eye_close);
                }
                else
                {
                    txtPassword.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    swPassEye.setImageResource(R.drawable.icon_eye_open);
                }
            }
        });

        swLoginType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving code mode hides the code row and the SMS button and shows the password
                // row; the icon is icon_use_ver while in password mode and icon_use_pass while in
                // code mode.
                if(loginType=="Ver")
                {
                    lineVer.setVisibility(View.GONE);
                    linePass.setVisibility(View.VISIBLE);
                    btnGetSMSCode.setVisibility(View.GONE);
                    swLoginType.setImageResource(R.drawable.icon_use_ver);
                    loginType="Pass";
                }
                else
                {
                    lineVer.setVisibility(View.VISIBLE);
                    linePass.setVisibility(View.GONE);
                    btnGetSMSCode.setVisibility(View.VISIBLE);
                    swLoginType.setImageResource(R.drawable.icon_use_pass);
                    loginType="Ver";
                }
            }
        });

        btnGetSMSCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Editable editable=txtMobile.getText();
                if(editable==null)
                {
                    Toast.makeText(getActivity(), "请输入您的手机号！", Toast.LENGTH_SHORT).show();
                    txtMobile.requestFocus();
                    return;
                }
                mobile=editable.toString();
                // A number passes only with exactly 11 characters and a leading "1", checked
                // before trimming. For example, "12345678901" passes, while "1234567890" fails on
                // length, as does the same number typed with a trailing space.
                if(mobile==""||mobile.length()!=11||!mobile.substring(0,1).equals("1"))
                {
                    Toast.makeText(getActivity(), "请正确输入您的手机号！", Toast.LENGTH_SHORT).show();
                    txtMobile.requestFocus();
                    return;
                }
                // Disabled so no second request can start while the countdown runs; onFinish
                // re-enables it and changes the label.
                btnGetSMSCode.setEnabled(false);
                new CountDownTimer(60000,1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Integer division truncates, so 45999 ms left displays 45 followed by the
                        // seconds character.
                        btnGetSMSCode.setText(millisUntilFinished/1000+"秒");
                    }

                    @Override
                    public void onFinish() {
                        btnGetSMSCode.setText("重新获取");
                        btnGetSMSCode.setEnabled(true);
                    }
                }.start();
                // The result goes to the app-wide smsGetCheckCodeHandler, not to this fragment.
                NetHelper.GetSMSCheckCode(mobile.trim(), App.current.smsGetCheckCodeHandler , 2);
            }
        });

        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Kept for the answer, which may come after the user has left and the fragment
                // has no activity any more.
                final Activity activity=getActivity();
                //验证结果的回调
                final Handler loginHandler=new Handler(activity.getMainLooper()){
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        // The reply arrives as JSON text in msg.obj. If it can't be parsed into a
                        // RegHttpResponseInfo, the failure toast is shown; a parsed reply without
                        // user data shows the server's own message instead.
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
                                // The user becomes the app's current user, and the caller receives
                                // RESULT_OK with LoginResult set to "OK" before this activity
                                // closes.
                                App.current.setUserInfo(curUserInfo);
                                Intent intent = new Intent();
                                intent.putExtra("LoginResult", "OK");
                                activity.setResult(Activity.RESULT_OK ,intent);
                                activity.finish();
                            }

                        }
                    }
                };
                // Unlike the SMS button, this trims first and checks only the length, not the
                // leading digit. For example, " 22345678901 " trims to 11 characters and passes.
                mobile=txtMobile.getText().toString().trim();
                if("".equals(mobile)||mobile.length()!=11)
                {
                    Toast.makeText(getActivity(), "请输入正确的手机号码！", Toast.LENGTH_SHORT ).show();
                    txtMobile.requestFocus();
                    return;
                }
                if(loginType.equals("Ver")) {
                    Editable verEdt=txtVerCode.getText();
                    // The code only has to be non-empty; no length or format rule applies.
                    if(verEdt==null||verEdt.toString()==null||"".equals(verEdt.toString()))
                    {
                        Toast.makeText(getActivity(), "请输入验证码！", Toast.LENGTH_SHORT ).show();
                        txtVerCode.requestFocus();
                        return;
                    }
                    String verCode=verEdt.toString();
                    // Code login doesn't receive the reply through loginHandler directly. The
                    // handler goes into App.LoginHandler, and the marker and number go into
                    // LoginActivity's static fields, all set before the request is sent. The
                    // request itself reports to App.current.smsVerifyCheckCodeHandler.
                    LoginActivity.loginType = "Login";
                    LoginActivity.mobile = mobile;
                    App.LoginHandler=loginHandler;
                    NetHelper.VerifySMSCheckCode(mobile, verCode, App.current.smsVerifyCheckCodeHandler, 2);
                }
                else {
                    Editable passEdt=txtPassword.getText();
                    if(passEdt==null||passEdt.toString()==null||"".equals(passEdt.toString()))
                    {
                        Toast.makeText(getActivity(), "密码不能为空！", Toast.LENGTH_SHORT ).show();
                        txtPassword.requestFocus();
                        return;
                    }
                    String password=passEdt.toString();
                    // Password login receives its reply directly through loginHandler.
                    NetHelper.Login(mobile,password,loginHandler,1);
                }
            }
        });
        return view;
    }

}
