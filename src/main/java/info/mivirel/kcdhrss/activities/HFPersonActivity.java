/*
 * Displays one person's housing-fund record passed in by the caller and lets the user open a
 * detail query for a date range. onCreate reads a HFPersonInfo from the intent extra
 * "HFPersonInfo", looks up every view into the Controls holder, fills the views, and wires the
 * back, query and two eye-icon buttons. The ID card number and mobile are shown masked at first,
 * and each eye icon toggles its field between the masked and the full value. The date fields
 * default to the span from one year ago through today.
 */
package info.mivirel.kcdhrss.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import info.mivirel.kcdhrss.R;
import info.mivirel.kcdhrss.configs.AppConfig;
import info.mivirel.kcdhrss.models.HFPersonInfo;

import java.util.Calendar;
import java.util.Date;

/**
 * 功    能：公积金个人缴费信息页
 */
public class HFPersonActivity extends BaseActivity {
    /**
     * Created with the activity; its view fields are filled in onCreate before any listener can
     * fire.
     */
    private Controls controls = new Controls();
    private HFPersonInfo hfPersonInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hfperson);
        // The caller must supply this extra, because the fields below read from it with no null
        // check.
        hfPersonInfo = (HFPersonInfo) getIntent().getSerializableExtra("HFPersonInfo");

        controls.btnBack = (ImageButton) findViewById(R.id.btnBack);
        controls.HFID = (TextView) findViewById(R.id.hfid);
        controls.Name = (TextView) findViewById(R.id.name);
        controls.CardId = (TextView) findViewById(R.id.cardId);
        controls.Mobile = (TextView) findViewById(R.id.mobile);
        controls.swCardId= (ImageView) findViewById(R.id.swCardId);
        controls.swMobile= (ImageView) findViewById(R.id.swMobile);
        controls.Email = (TextView) findViewById(R.id.email);
        controls.CompanyNo = (TextView) findViewById(R.id.companyNo);
        controls.CompanyName = (TextView) findViewById(R.id.companyName);
        controls.EndMonth = (TextView) findViewById(R.id.endMonth);
        controls.BaseNum = (TextView) findViewById(R.id.baseNum);
        controls.CompanyNum = (TextView) findViewById(R.id.companyNum);
        controls.PersonalNum = (TextView) findViewById(R.id.personalNum);
        controls.Amount = (TextView) findViewById(R.id.amount);
        controls.State = (TextView) findViewById(R.id.state);
        controls.FromDate = (EditText) findViewById(R.id.fromDate);
        controls.EndDate = (EditText) findViewById(R.id.endDate);
        controls.btnQuery = (Button) findViewById(R.id.btnQuery);

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        // The start date defaults to today minus one year; both dates are formatted with
        // AppConfig.dateFormat.
        calendar.add(Calendar.YEAR, -1);
        controls.FromDate.setText(AppConfig.dateFormat.format(calendar.getTime()));
        controls.EndDate.setText(AppConfig.dateFormat.format(new Date()));

        controls.btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        controls.HFID.setText(hfPersonInfo.getHFID());
        controls.Name.setText(hfPersonInfo.getName());
        String cardId = hfPersonInfo.getCardId();
        // Keeps the first three and last three characters around twelve asterisks, so
        // "ABCDEFGHIJKLMNOPQR" shows as "ABC************PQR". A null value, or one of three
        // characters or fewer, is shown as is.
        if (cardId!= null && cardId.length() > 3) {
            cardId = cardId.substring(0,3) +
                    "************" + cardId.substring(cardId.length() - 3);
        }
        controls.CardId.setText(cardId);
        String mobile = hfPersonInfo.getMobile();
        // Keeps the first three characters and everything from index 7, hiding indexes 3 to 6, so
        // "12345678901" shows as "123****8901". A null value, or one of seven characters or fewer,
        // is shown unmasked.
        if (mobile != null && mobile.length() > 7) {
            mobile = mobile.substring(0,3) +
                    "****" + mobile.substring(7);
        }
        controls.Mobile.setText(mobile);
        controls.Email.setText(hfPersonInfo.getEmail());
        controls.CompanyNo.setText(hfPersonInfo.getCompanyNo());
        controls.CompanyName.setText(hfPersonInfo.getCompanyName());
        controls.EndMonth.setText(hfPersonInfo.getEndMonth());
        // Amounts are shown through AppConfig.moneyFormat, the same format the calculator page
        // uses for its results.
        controls.BaseNum.setText(AppConfig.moneyFormat.format(hfPersonInfo.getBaseNum()));
        controls.CompanyNum.setText(AppConfig.moneyFormat.format(hfPersonInfo.getCompanyNum()));
        controls.PersonalNum.setText(AppConfig.moneyFormat.format(hfPersonInfo.getPersonalNum()));
        controls.Amount.setText(AppConfig.moneyFormat.format(hfPersonInfo.getAmount()));
        controls.State.setText(hfPersonInfo.getState());

        controls.btnQuery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (controls.FromDate.getText() == null) {
                    Toast.makeText(getBaseContext(), "开始日期不能为空！", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (controls.EndDate.getText() == null) {
                    Toast.makeText(getBaseContext(), "结束日期不能为空！", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The dates are passed on as typed text under the FromDate and EndDate extras;
                // nothing here parses them.
                String fromDate = controls.FromDate.getText().toString();
                String endDate = controls.EndDate.getText().toString();

                Intent intent = new Intent(getBaseContext(), HFPersonDetailActivity.class);
                intent.putExtra("FromDate", fromDate);
                intent.putExtra("EndDate", endDate);
                startActivity(intent);
            }
        });

        controls.swCardId.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current state is read from the shown text: an asterisk means the number is
                // masked. In that case a tap shows the full number with the open-eye icon;
                // otherwise the tap re-masks it by the same rule as above and shows the closed-eye
                // icon.
                if (controls.CardId.getText().toString().contains("*")) {
                    controls.swCardId.setImageResource(R.drawable.icon_eye_open);
                    controls.CardId.setText(hfPersonInfo.getCardId());
                } else {
                    controls.swCardId.setImageResource(R.drawable.icon_eye_close);
                    String cardId = hfPersonInfo.getCardId();
                    if (cardId!= null && cardId.length() > 3) {
                        cardId = cardId.substring(0,3) +
                                "************" + cardId.substring(cardId.length() - 3);
                    }
                    controls.CardId.setText(cardId);
                }
            }
        });

        controls.swMobile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same toggle as for the card number, using the mobile masking rule.
                if (controls.Mobile.getText().toString().contains("*")) {
                    controls.swMobile.setImageResource(R.drawable.icon_eye_open);
                    controls.Mobile.setText(hfPersonInfo.getMobile());
                } else {
                    controls.swMobile.setImageResource(R.drawable.icon_eye_close);
                    String mobile = hfPersonInfo.getMobile();
                    if (mobile != null && mobile.length() > 7) {
                        mobile = mobile.substring(0,3) +
                                "****" + mobile.substring(7);
                    }
                    controls.Mobile.setText(mobile);
                }
            }
        });
    }
    /**
     * Plain holder for this screen's views, so onCreate and the listeners share one set of
     * references.
     */
    static class Controls {
        ImageButton btnBack;
        TextView HFID;
        TextView Name;
        TextView CardId;
        TextView Mobile;
        ImageView swCardId;
        ImageView swMobile;
        TextView Email;
        TextView CompanyNo;
        TextView CompanyName;
        TextView EndMonth;
        TextView BaseNum;
        TextView CompanyNum;
        TextView PersonalNum;
        TextView Amount;
        TextView State;
        EditText FromDate;
        EditText EndDate;
        Button btnQuery;
    }
}
