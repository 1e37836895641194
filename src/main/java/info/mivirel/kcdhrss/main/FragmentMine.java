/*
 * Builds the account tab, reading App.current.CurrentUser once when the view is created. With no
 * user it shows only a login entry; with a user it shows the name, the avatar, a logout button and
 * links to persons, consults and the user's own profile. The password and settings entries are
 * wired in both states. A password change goes from SetPasswordDialog through
 * NetHelper.SetUserPassword to handler, which parses the reply and shows a toast. The view does
 * not follow later user changes: logout clears the user and recreates MainActivity so the view is
 * built again.
 */
package info.mivirel.kcdhrss.main;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import info.mivirel.kcdhrss.App;
import info.mivirel.kcdhrss.R;
import info.mivirel.kcdhrss.activities.ConsultsActivity;
import info.mivirel.kcdhrss.activities.PersonInfoActivity;
import info.mivirel.kcdhrss.activities.PersonsActivity;
import info.mivirel.kcdhrss.activities.SettingsActivity;
import info.mivirel.kcdhrss.controls.CircleImageView;
import info.mivirel.kcdhrss.dialogs.SetPasswordDialog;
import info.mivirel.kcdhrss.helpers.JSONHelper;
import info.mivirel.kcdhrss.helpers.NetHelper;
import info.mivirel.kcdhrss.login.LoginActivity;
import info.mivirel.kcdhrss.net.HttpResponseInfo;
import info.mivirel.kcdhrss.utils.AsyncBitmapLoader;

public class FragmentMine extends Fragment {
    private MainActivity mainActivity;
    private ListView listView;
    private ImageButton btnBack;
    private ImageButton btnLogout;
    private CircleImageView avatar;
    private TextView userName;
    private LinearLayout beforeLogin;
    private LinearLayout afterLogin;
    private LinearLayout itemLogin;
    private LinearLayout myPersons;
    private LinearLayout myConsults;
    private LinearLayout itemMyProfile;
    private LinearLayout itemSettings;
    private LinearLayout itemSetPassword;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cast ties this fragment to MainActivity and fails with ClassCastException in any
        // other host; every click handler below uses this reference to switch tabs or start
        // activities.
        mainActivity = (MainActivity) this.getActivity();
        View view =  inflater.inflate(R.layout.fragment_mine, null);
        listView = (ListView) view.findViewById(R.id.listView);

        btnBack = (ImageButton) view.findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back does not pop a back stack; it switches the host's tab bar to its first tab.
                mainActivity.getTabHost().setCurrentTab(0);
            }
        });
        avatar = (CircleImageView) view.findViewById(R.id.avatar);
        userName = (TextView) view.findViewById(R.id.userName);
        // Name and avatar are filled only for a logged-in user; otherwise the views keep what the
        // layout gives them.
        if(App.current.CurrentUser != null){
            userName.setText(App.current.CurrentUser.getFullName());
            // Both a null avatar and an empty one fall back to the bundled default icon.
            if(App.current.CurrentUser.getAvatar() == null || "".equals(App.current.CurrentUser.getAvatar())){
                avatar.setImageBitmap(BitmapFactory.decodeResource(getResources(),
                        R.drawable.icon_avatar));
            }else{
                // The target view is passed in, so the callback sets the bitmap on the view it is
                // handed. A non-null return value is shown at once; a null one leaves the layout's
                // image unless the callback later sets one.
                Bitmap bitmap = App.current.asyncBitmapLoader.loadBitmap(avatar, App.current.CurrentUser.getAvatar(), new AsyncBitmapLoader.ImageCallBack() {
                    @Override
                    public void imageLoad(View view, Bitmap bitmap) {
                        if(bitmap != null)
                            ((CircleImageView) view).setImageBitmap(bitmap);
                    }
                });
                if(bitmap != null)
                    avatar.setImageBitmap(bitmap);
            }
        }

        btnLogout = (ImageButton) view.findViewById(R.id.btnLogout);
        beforeLogin = (LinearLayout) view.findViewById(R.id.beforeLogin);
        afterLogin = (LinearLayout) view.findViewById(R.id.afterLogin);

        itemLogin = (LinearLayout) view.findViewById(R.id.itemLogin);
        // The two panels and the logout button are switched together, so exactly one panel is
        // visible for the state read here.
        if(App.current.CurrentUser == null){
            btnLogout.setVisibility(View.GONE);
            beforeLogin.setVisibility(View.VISIBLE);
            afterLogin.setVisibility(View.GONE);

            itemLogin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mainActivity, LoginActivity.class);
                    intent.putExtra("TabId", 3);
                    // The login screen is started from the activity, not the fragment, so its
                    // result with request code 1 goes to MainActivity's onActivityResult, along
                    // with the TabId extra of 3.
                    mainActivity.startActivityForResult(intent,1);
                }
            });
        }else{
            btnLogout.setVisibility(View.VISIBLE);
            beforeLogin.setVisibility(View.GONE);
            afterLogin.setVisibility(View.VISIBLE);

            btnLogout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clearing the user and recreating the activity rebuilds this view, which then
                    // takes the logged-out branch above.
                    App.current.setUserInfo(null);
                    mainActivity.recreate();
                }
            });

            // These entries are found and wired only in the logged-in branch, so their fields stay
            // null when no user is logged in.
            myPersons = (LinearLayout) view.findViewById(R.id.myPersons);
            myPersons.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mainActivity, PersonsActivity.class);
                    intent.putExtra("ActionType", PersonsActivity.ActionType_Manage);
                    mainActivity.startActivity(intent);
                }
            });
            myConsults = (LinearLayout) view.findViewById(R.id.myConsults);
            myConsults.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mainActivity, ConsultsActivity.class);
                    mainActivity.startActivity(intent);
                }
            });

            itemMyProfile = (LinearLayout) view.findViewById(R.id.itemMyProfile);
            itemMyProfile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent personInfoIntent = new Intent(getContext(), PersonInfoActivity.class);
                    personInfoIntent.putExtra("CurMode", PersonInfoActivity.EditMode);
                    // The profile screen gets EditMode and the current user's id, read at click
                    // time rather than when the view was built.
                    personInfoIntent.putExtra("UserId", App.current.CurrentUser.getId());
                    mainActivity.startActivity(personInfoIntent);
                }
            });
        }


        // Unlike the profile items, this entry is wired whatever the login state. The user's id
        // and mobile are read from App.current.CurrentUser only when the dialog calls back with
        // the new password.
        itemSetPassword = (LinearLayout) view.findViewById(R.id.itemSetPassword);
        itemSetPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SetPasswordDialog.DialogInfo dialogInfo = new SetPasswordDialog.DialogInfo("修改密码");
                SetPasswordDialog.OnDialogListener dialogListener = new SetPasswordDialog.OnDialogListener() {
                    @Override
                    public void back(String newPassword) {
                        // The reply returns to handler as a message tagged setPasswordWhat, with
                        // the response text in msg.obj.
                        NetHelper.SetUserPassword(App.current.CurrentUser.getId(),App.current.CurrentUser.getMobile(), newPassword, handler, setPasswordWhat);
                    }
                };
                SetPasswordDialog setPasswordDialog = new SetPasswordDialog(mainActivity, dialogInfo, dialogListener);
                // With outside touches ignored, a stray tap cannot close the dialog while a
                // password is being typed.
                setPasswordDialog.setCanceledOnTouchOutside(false);
                setPasswordDialog.show();
            }
        });
        itemSettings = (LinearLayout) view.findViewById(R.id.itemSettings);
        itemSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainActivity.startActivity(new Intent(mainActivity, SettingsActivity.class));
            }
        });


        return view;
    }

    /**
     * Being final and set from a literal, this is a compile-time constant, which lets it serve as
     * a case label in handler.
     */
    final int setPasswordWhat = 1;
    /**
     * Created with the fragment, so it runs on the thread that constructs the fragment; that is
     * where the toasts are shown.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case setPasswordWhat: {
                    String resultString = (String) msg.obj;
                    HttpResponseInfo responseInfo = JSONHelper.parseObject(resultString, HttpResponseInfo.class);
                    // Success needs the data field to equal Boolean true; false or any other value
                    // shows the failure toast with the server's message appended.
                    if (responseInfo.getData().equals(true)) {
                        Toast.makeText(mainActivity, "修改密码成功！", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(mainActivity, "修改密码失败！" + responseInfo.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };
}
