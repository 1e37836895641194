/*
 * Collects a title, type and content for a new request and posts them through NetHelper, closing
 * the screen once the server echoes the request back. onCreate reads the optional Type and Experts
 * extras, fills the spinner with three fixed types and preselects the one equal to Type. The
 * submit listener checks title then content and hands NetHelper a one-off handler that judges the
 * reply.
 */
package info.mivirel.kcdhrss.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.Toast;

import info.mivirel.kcdhrss.App;
import info.mivirel.kcdhrss.R;
import info.mivirel.kcdhrss.adapters.SpinnerAdapter;
import info.mivirel.kcdhrss.helpers.JSONHelper;
import info.mivirel.kcdhrss.helpers.NetHelper;
import info.mivirel.kcdhrss.models.KF5RequestInfo;
import info.mivirel.kcdhrss.net.GetKF5RequestResponseInfo;

import java.util.LinkedList;

public class ConsultNewActivity extends BaseActivity {

    /**
     * Null unless the intent carries a non-empty Type; only used to preselect the spinner.
     */
    private String curType;
    /**
     * Null unless the intent carries a non-empty Experts; sent unchanged with every submission.
     */
    private String curExperts;
    private ImageButton btnBack;
    private EditText txtTitle;
    private Spinner txtType;
    private EditText txtContent;
    private Button btnSubmit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_consult_new);


        this.btnBack = (ImageButton) this.findViewById(R.id.btnBack);
        this.btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Intent intent = this.getIntent();
        if (intent != null) {
            // Only non-empty extras are stored, so an empty string leaves the field null.
            if (!TextUtils.isEmpty( intent.getStringExtra("Type"))) {
                curType = intent.getStringExtra("Type");
            }
            if (!TextUtils.isEmpty( intent.getStringExtra("Experts"))) {
                curExperts = intent.getStringExtra("Experts");
            }
        }
        btnSubmit = (Button) findViewById(R.id.btnSubmit);

        txtTitle = (EditText) findViewById(R.id.txtTitle);
        txtContent = (EditText) findViewById(R.id.txtContent);
        txtType = (Spinner) findViewById(R.id.txtType);

        String[] types = new String[]{"社保咨询", "公积金咨询", "其他咨询"};
        SpinnerAdapter typesAdapter = new SpinnerAdapter(getBaseContext(), types);
        txtType.setAdapter(typesAdapter);
        // Exact string match; a Type that equals none of the three leaves the spinner on its
        // default row.
        if (curType != null) {
            for (int n = 0; n < types.length; n++)
                if (types[n].equals(curType)) {
                    txtType.setSelection(n);
                    break;
                }
        }


        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Final so the anonymous handler can compare it with the title the server returns.
                final String title = txtTitle.getText().toString();
                String content = txtContent.getText().toString();
                // Concatenation turns a null selection into the text "null" rather than passing
                // null.
                String type = "" + txtType.getSelectedItem();
                String experts = curExperts;
                double orderAmount = 0;

                // Always empty, so a new request carries no attachments.
                LinkedList<String> uploads = new LinkedList<>();

                // Title is checked before content, so when both are empty only the title toast is
                // shown.
                if (TextUtils.isEmpty(title)) {
                    Toast.makeText(getBaseContext(), "标题不能为空！", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(content)){
                    Toast.makeText(getBaseContext(), "内容不能为空！", Toast.LENGTH_SHORT).show();
                } else {
                    Handler handler = new Handler() {
                        public void handleMessage(Message msg) {
                            String json = "" + msg.obj;
                            GetKF5RequestResponseInfo newRequestResponse = JSONHelper.parseObject(json, GetKF5RequestResponseInfo.class);
                            if (newRequestResponse == null) {
                                Toast.makeText(getBaseContext(), "提交失败！", Toast.LENGTH_SHORT).show();
                                super.handleMessage(msg);
                            } else {
                                KF5RequestInfo requestInfo = newRequestResponse.getRequest();
                                // Success needs a parsed reply, a non-null request and a title
                                // equal to the one typed; any other reply shows the failure toast
                                // and keeps the form filled.
                                if (requestInfo != null && title.equals( requestInfo.getTitle() )) {
                                    Toast.makeText(getBaseContext(), "提交成功！", Toast.LENGTH_SHORT).show();
                                    txtTitle.setText("");
                                    txtContent.setText("");
                                    // Closing returns the user to the screen that opened this
                                    // form.
                                    finish();
                                } else {
                                    Toast.makeText(getBaseContext(), "提交失败！", Toast.LENGTH_SHORT).show();
                                    super.handleMessage(msg);
                                }
                            }
                        }
                    };
                    // orderAmount is always 0, and the final 1 is the message code, which the
                    // handler does not read.
                    NetHelper.KF5RequestAdd(title, content, type, experts, orderAmount, "", 0, uploads, App.current.CurrentKF5User, handler, 1);
                }

            }
        });
    }

}
