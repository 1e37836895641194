/*
 * Computes housing-fund contributions from a base amount and a percentage level chosen by radio
 * button. CalcTotal runs whenever the base text changes or either level button is tapped, so the
 * three result fields follow the latest input. When the base is empty or no level is checked, it
 * shows a toast and leaves the results untouched. A separate button opens ConsultsActivity with
 * the Type extra set for a housing-fund consultation.
 */
package info.mivirel.kcdhrss.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import info.mivirel.kcdhrss.R;
import info.mivirel.kcdhrss.configs.AppConfig;

/**
 * 功    能：公积金计算器页
 */
public class HFCalcActivity extends BaseActivity {
    private ImageButton btnBack;
    private LinearLayout btnNewConsult;

    private EditText baseNum;
    private RadioGroup level;
    private RadioButton level1;
    private RadioButton level2;
    private TextView companyNum;
    private TextView personalNum;
    private TextView totalNum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hfcalc);

        btnBack = (ImageButton) findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btnNewConsult = (LinearLayout) findViewById(R.id.btnNewConsult);
        btnNewConsult.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getBaseContext(), ConsultsActivity.class);
                intent.putExtra("Type", "公积金咨询");
                startActivity(intent);
            }
        });

        baseNum = (EditText) findViewById(R.id.baseNum);
        level = (RadioGroup) findViewById(R.id.level);
        level1 = (RadioButton) findViewById(R.id.level1);
        level2 = (RadioButton) findViewById(R.id.level2);
        companyNum = (TextView) findViewById(R.id.companyNum);
        personalNum = (TextView) findViewById(R.id.personalNum);
        totalNum = (TextView) findViewById(R.id.totalNum);

        TextWatcher baseNumTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                CalcTotal();
            }
        };
        baseNum.addTextChangedListener(baseNumTextWatcher);
        level1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CalcTotal();
            }
        });
        level2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CalcTotal();
            }
        });
    }

    /**
     * Clamps the base to 1400..18242, multiplies it by the level percent and rounds to a whole
     * unit. That one amount is used for both the company and the personal share, and the total is
     * their sum.
     */
    private void CalcTotal() {
        if (baseNum.getText() == null || TextUtils.isEmpty(baseNum.getText().toString())) {
            Toast.makeText(getBaseContext(), "请输入缴费基数！", Toast.LENGTH_SHORT).show();
            return;
        }
        double baseNumValue = Double.parseDouble(baseNum.getText().toString());
        // Out-of-range bases are clamped: 1000 is computed as 1400, and 20000 as 18242.
        if (baseNumValue < 1400) {
            baseNumValue = 1400;
        } else if (baseNumValue > 18242) {
            baseNumValue = 18242;
        }
        int levelId = level.getCheckedRadioButtonId();
        if (levelId == -1) {
            Toast.makeText(getBaseContext(), "请选择缴费等级！", Toast.LENGTH_SHORT).show();
            return;
        }
        RadioButton radioButton = (RadioButton) findViewById(levelId);
        // Level button text such as "12%" has its percent sign stripped and is parsed as 12.
        int levelValue = Integer.parseInt(radioButton.getText().toString().replace("%", ""));

        double total = levelValue * baseNumValue * 0.01;
        // Example: a base of 3333 at 5 percent gives 166.65, whose fractional part 0.65 makes the
        // amount 167; an amount of 600.05 would become 600.
        double yu = total % 1.00D;
        //小数部分小于0.1时向下取整，否则向上取整
        if (yu < 0.1) {
            total = total - yu;
        } else {
            total = total - yu + 1D;
        }
        // Formatting with moneyFormat, stripping grouping commas and parsing back rounds the value
        // the way that format displays it. Company and personal both start from the same total, so
        // the shown total is twice it, 334 in the example above.
        double company = Double.parseDouble(AppConfig.moneyFormat.format(total).replace(",", ""));
        double personal = Double.parseDouble(AppConfig.moneyFormat.format(total).replace(",", ""));

        companyNum.setText(AppConfig.moneyFormat.format(company));
        personalNum.setText(AppConfig.moneyFormat.format(personal));
        totalNum.setText(AppConfig.moneyFormat.format(company + personal));
    }
}
