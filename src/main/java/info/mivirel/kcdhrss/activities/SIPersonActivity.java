/*
 * Shows one social-insurance person record passed in by intent: the user name, the name, a masked
 * card id and mobile number, and one tappable row per insurance item. Everything is built once in
 * onCreate. The record stays in a field so the two eye buttons can later re-mask or reveal the
 * full values. They decide which to do by whether the shown text contains an asterisk. Tapping an
 * item row opens the detail screen with that item's name, detail URL and company name.
 */
package info.mivirel.kcdhrss.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import info.mivirel.kcdhrss.R;
import info.mivirel.kcdhrss.models.SIPersonInfo;
import info.mivirel.kcdhrss.models.SIPersonInfoItem;
import info.mivirel.kcdhrss.utils.ConvertUtils;

public class SIPersonActivity extends BaseActivity {
    /**
     * Holds the view references found in onCreate so the click listeners can reach them; siitems
     * is the container that item rows and dividers are appended to.
     */
    static class Controls {
        ImageButton btnBack;
        ImageView swCardId;
        ImageView swMobile;
        TextView SIUserName;
        TextView Name;
        TextView CardId;
        TextView Mobile;

        LinearLayout siitems;
    }

    private SIPersonInfo siPersonInfo;
    private Controls controls = new Controls();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_siperson);

        Intent intent = getIntent();
        // The caller must put a serializable SIPersonInfo under this key; the lines below read it
        // without a null check.
        siPersonInfo = (SIPersonInfo) intent.getSerializableExtra("SIPersonInfo");

        controls.btnBack = (ImageButton) findViewById(R.id.btnBack);
        controls.SIUserName = (TextView) findViewById(R.id.siusername);
        controls.Name = (TextView) findViewById(R.id.name);
        controls.CardId = (TextView) findViewById(R.id.cardId);
        controls.Mobile = (TextView) findViewById(R.id.mobile);
        controls.swCardId = (ImageView) findViewById(R.id.swCardId);
        controls.swMobile = (ImageView) findViewById(R.id.swMobile);

        controls.btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        controls.SIUserName.setText(siPersonInfo.getSIUserName());
        controls.Name.setText(siPersonInfo.getName());

        String cardId = siPersonInfo.getCardId();
        // Keeps the first and last three characters around twelve asterisks whatever the real
        // length, so an 18-character id still shows as 18 characters. For a value of 4 to 6
        // characters the kept ends overlap, and a null value or one of 3 characters or fewer is
        // shown unchanged.
        if(cardId != null && cardId.length() > 3) {
            cardId = cardId.substring(0, 3) + "************" + cardId.substring(cardId.length() - 3);
        }
        controls.CardId.setText(cardId);

        String mobile = siPersonInfo.getMobile();
        if(mobile != null && mobile.length() > 3) {
            // Same scheme with four asterisks: an 11-digit number becomes 3 + 4 + 3 = 10
            // characters.
            mobile = mobile.substring(0, 3) + "****" + mobile.substring(mobile.length() - 3);
        }
        controls.Mobile.setText(mobile);

        controls.siitems = (LinearLayout) findViewById(R.id.siitems);
        int i = 0;
        LayoutInflater layoutInflater = LayoutInflater.from(getBaseContext());
        for(SIPersonInfoItem siPersonInfoItem : siPersonInfo.getItems()) {
            // The post-increment makes the first item skip the divider, so a 1dp light-grey line
            // separates rows but never comes before the first one.
            if(i++ > 0) {
                ImageView splitView = new ImageView(getBaseContext());
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.height = ConvertUtils.dp2px(getBaseContext(), 1);
                splitView.setBackgroundColor(Color.parseColor("#F1F1F1"));
                splitView.setLayoutParams(layoutParams);
                controls.siitems.addView(splitView);
            }

            View child = layoutInflater.inflate(R.layout.listview_siperson_item, null);
            // The row carries its item as a tag so the click listener reads the item from the
            // clicked view instead of capturing the loop variable.
            child.setClickable(true);
            // 可获取焦点
            child.setFocusable(true);
            // 设置tag
            child.setTag(siPersonInfoItem);

            TextView itemNo = (TextView)child.findViewById(R.id.itemNo);
            TextView itemName = (TextView)child.findViewById(R.id.itemName);
            TextView companyName = (TextView)child.findViewById(R.id.companyName);
            TextView state = (TextView)child.findViewById(R.id.state);
            TextView endMonth = (TextView)child.findViewById(R.id.endMonth);

            itemNo.setText(siPersonInfoItem.getItemNo() + ".");
            itemName.setText(siPersonInfoItem.getItemName());
            // The JoGou value is shown in parentheses ahead of the company name.
            companyName.setText("(" + siPersonInfoItem.getJoGou() + ") " + siPersonInfoItem.getCompanyName());
            endMonth.setText(siPersonInfoItem.getStartMonth() + "～" + siPersonInfoItem.getEndMonth());
            state.setText(siPersonInfoItem.getState());

            child.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SIPersonInfoItem siPersonInfoItem = (SIPersonInfoItem) view.getTag();
                    Intent intent = new Intent(getBaseContext(), SIPersonDetailActivity.class);
                    intent.putExtra("ItemName", siPersonInfoItem.getItemName());
                    intent.putExtra("DetailUrl", siPersonInfoItem.getDetailUrl());
                    intent.putExtra("CompanyName", siPersonInfoItem.getCompanyName());
                    startActivity(intent);
                }
            });

            controls.siitems.addView(child);
        }

        controls.swCardId.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The asterisk in the shown text is the toggle's only state. Masked text is
                // replaced by the full value and the open-eye icon; otherwise the value is masked
                // again exactly as in onCreate. A value of three characters or fewer never
                // contains an asterisk, so every tap takes the else branch and leaves it
                // unchanged.
                if(controls.CardId.getText().toString().contains("*")) {
                    controls.swCardId.setImageResource(R.drawable.icon_eye_open);
                    controls.CardId.setText(siPersonInfo.getCardId());
                }
                else {
                    controls.swCardId.setImageResource(R.drawable.icon_eye_close);

                    String cardId = siPersonInfo.getCardId();
                    if(cardId != null && cardId.length() > 3) {
                        cardId = cardId.substring(0, 3) + "************" + cardId.substring(cardId.length() - 3);
                    }
                    controls.CardId.setText(cardId);
                }
            }
        });

        controls.swMobile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same toggle for the mobile number, re-masked with the four-asterisk pattern.
                if(controls.Mobile.getText().toString().contains("*")) {
                    controls.swMobile.setImageResource(R.drawable.icon_eye_open);
                    controls.Mobile.setText(siPersonInfo.getMobile());
                }
                else {
                    controls.swMobile.setImageResource(R.drawable.icon_eye_close);

                    String mobile = siPersonInfo.getMobile();
                    if(mobile != null && mobile.length() > 3) {
                        mobile = mobile.substring(0, 3) + "****" + mobile.substring(mobile.length() - 3);
                    }
                    controls.Mobile.setText(mobile);
                }
            }
        });
    }
}
