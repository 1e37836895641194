/*
 * Collects the details for a social-insurance purchase: the selected plan arrives as JSON, and the
 * form takes name, an 18-character card id, census and living province/city, mobile, email and a
 * remark. Entering a full 18-character card id starts two network lookups. Their handlers prefill
 * the form from a stored person record and show the person's insurance code and items. Each
 * province spinner rebuilds its city spinner on selection, and a city to preselect travels through
 * the city spinner's tag, which the province listener applies and clears. Submit checks the
 * required fields and serializes them into a SIPreOrderInfo JSON string.
 */
package info.mivirel.kcdhrss.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import info.mivirel.kcdhrss.App;
import info.mivirel.kcdhrss.R;
import info.mivirel.kcdhrss.adapters.SpinnerAdapter;
import info.mivirel.kcdhrss.comparators.SIPersonQueryItemComparator;
import info.mivirel.kcdhrss.helpers.JSONHelper;
import info.mivirel.kcdhrss.helpers.NetHelper;
import info.mivirel.kcdhrss.helpers.RSAHelper;
import info.mivirel.kcdhrss.models.PersonInfo;
import info.mivirel.kcdhrss.models.SIPersonQueryItem;
import info.mivirel.kcdhrss.models.SIPersonQueryResult;
import info.mivirel.kcdhrss.models.SIPreOrderInfo;
import info.mivirel.kcdhrss.models.SISelectedMode;
import info.mivirel.kcdhrss.net.GetSIPersonByCardIdResponseInfo;
import info.mivirel.kcdhrss.net.GetUserPersonByCardIdResponseInfo;
import info.mivirel.kcdhrss.utils.Areas;

import java.util.Collections;
import java.util.LinkedList;

public class SIPersonBuyActivity extends BaseActivity {
    /**
     * Id of the stored person returned by the card-id lookup; stays 0 until a lookup finds one.
     */
    private int curPersonId = 0;
    private SISelectedMode curSelected = null;

    private ImageButton btnBack;

    private TextView buymode;
    private EditText name;
    private EditText cardId;
    private Spinner hkprovince;
    private Spinner hkcity;
    private Spinner liveprovince;
    private Spinner livecity;
    private EditText mobile;
    private EditText email;
    private EditText remark;

    private TableRow siPersonInfo;
    private TextView siusername;
    private TextView siItems;

    private LinearLayout btnNewConsult;
    private LinearLayout btnSubmit;

    /**
     * One array backs both province adapters, so an index into it is also a spinner position,
     * which the lookup handlers and the province listeners rely on.
     */
    final String[] provinces = Areas.getProvinces();
    private ArrayAdapter<String> hkProvinceAdapter;
    private ArrayAdapter<String> hkCityAdapter;
    private ArrayAdapter<String> liveProvinceAdapter;
    private ArrayAdapter<String> liveCityAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_siperson_buy);

        Intent intent = getIntent();
        String json = intent.getStringExtra("Selected");
        // The caller must supply the selected plan as JSON under "Selected"; getMode is read below
        // without a null check, and only "Personal" and "Employee" set the mode label.
        curSelected = JSONHelper.parseObject(json, SISelectedMode.class);

        btnBack = (ImageButton) findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        buymode = (TextView) findViewById(R.id.buymode);
        name = (EditText) findViewById(R.id.fullName);
        cardId = (EditText) findViewById(R.id.cardId);
        hkprovince = (Spinner) findViewById(R.id.hkprovince);
        hkcity = (Spinner) findViewById(R.id.hkcity);
        liveprovince = (Spinner) findViewById(R.id.liveprovince);
        livecity = (Spinner) findViewById(R.id.livecity);
        mobile = (EditText) findViewById(R.id.mobile);
        email = (EditText) findViewById(R.id.email);
        remark = (EditText) findViewById(R.id.remark);
        siPersonInfo = (TableRow) findViewById(R.id.siPersonInfo);
        siusername = (TextView) findViewById(R.id.siusername);
        siItems = (TextView) findViewById(R.id.siItems);

        if(curSelected.getMode().equals("Personal"))
            buymode.setText("个体参保");
        else if(curSelected.getMode().equals("Employee"))
            buymode.setText("单位员工参保");

        btnNewConsult = (LinearLayout) findViewById(R.id.btnNewConsult);
        btnSubmit = (LinearLayout) findViewById(R.id.btnSubmit);

        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Any edit hides the insurance row shown by an earlier lookup. Lookups run only
                // when the text is exactly 18 characters, so every edit that lands on 18
                // characters repeats both requests.
                siPersonInfo.setVisibility(View.GONE);
                if(cardId.getText().toString().length() == 18) {
                    // Needs App.current.CurrentUser to be set, since its id is read on each such
                    // edit.
                    GetUserPersonByCardId(App.current.CurrentUser.getId(), cardId.getText().toString());
                }
            }
        };
        cardId.addTextChangedListener(textWatcher);

        // Installs the adapters and province listeners that the lookup handlers later call
        // directly.
        InitCitysSpinners();

        btnNewConsult.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getBaseContext(), ConsultsActivity.class);
                intent.putExtra("Type", "社保咨询");
                startActivity(intent);
            }
        });

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in the order card id length, name, mobile, and only the first failure
                // is shown; email, remark and the city spinners are not required.
                if(cardId.getText().toString().length() != 18) {
                    Toast.makeText(getBaseContext(), "请输入正确的身份证号码！", Toast.LENGTH_SHORT).show();
                }
                else if(TextUtils.isEmpty(name.getText().toString())) {
                    Toast.makeText(getBaseContext(), "请输入姓名！", Toast.LENGTH_SHORT).show();
                }
                else if(TextUtils.isEmpty(mobile.getText().toString())) {
                    Toast.makeText(getBaseContext(), "请输入联系电话！", Toast.LENGTH_SHORT).show();
                }
                else {
                    SIPreOrderInfo preOrderInfo = new SIPreOrderInfo();
                    preOrderInfo.setSelected(curSelected);
                    preOrderInfo.setCardId(cardId.getText().toString());
                    preOrderInfo.setName(name.getText().toString());
                    // Stored as "province,city" from the current spinner items, the same comma
                    // form the lookup handler splits when prefilling.
                    preOrderInfo.setCensusCity(hkprovince.getSelectedItem() + "," + hkcity.getSelectedItem());
                    preOrderInfo.setLiveCity(liveprovince.getSelectedItem() + "," + livecity.getSelectedItem());
                    preOrderInfo.setMobile(mobile.getText().toString());
                    preOrderInfo.setEmail(email.getText().toString());
                    preOrderInfo.setRemark(remark.getText().toString());

                    String json = JSONHelper.toJSON(preOrderInfo);
                    Log.d("Test", json);

                }
            }
        });
    }

    /**
     * Fires two independent requests for the card id. Each Handler is created on the calling UI
     * thread, so its handleMessage may update views. Both handlers set the name field, so
     * whichever response is handled last decides it.
     */
    private void GetUserPersonByCardId(int userId, String cardId) {
        NetHelper.GetUserPersonByCardId(userId, cardId, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Concatenating with "" turns a null msg.obj into the text "null" instead of
                // throwing; a parse that yields null skips every update.
                String json = "" + msg.obj;
                GetUserPersonByCardIdResponseInfo responseInfo = JSONHelper.parseObject(json, GetUserPersonByCardIdResponseInfo.class);
                if(responseInfo != null) {
                    PersonInfo personInfo = responseInfo.getData();
                    if(personInfo != null) {
                        // Each of these fields arrives encrypted and is replaced in place by its
                        // cPubDecrypt result before any of it is shown.
                        RSAHelper rsaHelper = new RSAHelper();
                        personInfo.setCardId(rsaHelper.cPubDecrypt(personInfo.getCardId()));
                        personInfo.setMobile(rsaHelper.cPubDecrypt(personInfo.getMobile()));
                        personInfo.setEmail(rsaHelper.cPubDecrypt(personInfo.getEmail()));
                        personInfo.setQQ(rsaHelper.cPubDecrypt(personInfo.getQQ()));
                        personInfo.setSIUserName(rsaHelper.cPubDecrypt(personInfo.getSIUserName()));
                        personInfo.setSIPassword(rsaHelper.cPubDecrypt(personInfo.getSIPassword()));
                        personInfo.setHFUserName(rsaHelper.cPubDecrypt(personInfo.getHFUserName()));
                        personInfo.setHFPassword(rsaHelper.cPubDecrypt(personInfo.getHFPassword()));
                        personInfo.setCompanyName(rsaHelper.cPubDecrypt(personInfo.getCompanyName()));
                        personInfo.setCompanyHRCode(rsaHelper.cPubDecrypt(personInfo.getCompanyHRCode()));

                        curPersonId = personInfo.getId();
                        name.setText(personInfo.getFullName());
                        mobile.setText(personInfo.getMobile());
                        email.setText(personInfo.getEmail());

                        // The stored value must split into exactly two comma parts,
                        // "province,city"; any other count leaves the census spinners as they are.
                        String censusCity = personInfo.getCensusCity();
                        if(censusCity != null) {
                            String[] cityArray = censusCity.split(",");
                            if(cityArray.length == 2) {
                                String province = cityArray[0];
                                String[] provinceCities = Areas.getCitys(province);

                                String city = cityArray[1];
                                // The city cannot be selected yet because the province listener
                                // rebuilds the city adapter. It is parked in the city spinner's
                                // tag so that listener can apply it and clear it.
                                hkcity.setTag(city);
                                for(int i = 0; i < provinces.length; i++) {
                                    if(provinces[i].equals(province)) {
                                        // Spinner.setSelection does not call the listener when the
                                        // position is already selected, so the listener is invoked
                                        // directly in that case to rebuild the cities and apply
                                        // the parked city. If the province is not found, the tag
                                        // stays set and is used on the next province selection.
                                        if(hkprovince.getSelectedItemPosition() == i) hkprovince.getOnItemSelectedListener().onItemSelected(hkprovince, hkprovince.getSelectedView(), i, i);
                                        hkprovince.setSelection(i);
                                        break;
                                    }
                                }
                            }
                        }

                        String liveCity = personInfo.getLiveCity();
                        if(liveCity != null) {
                            String[] cityArray = liveCity.split(",");
                            if(cityArray.length == 2) {
                                String province = cityArray[0];
                                String[] provinceCities = Areas.getCitys(province);

                                String city = cityArray[1];
                                // Same province/city prefill for the living place, using the
                                // livecity tag.
                                livecity.setTag(city);
                                for(int i = 0; i < provinces.length; i++) {
                                    if(provinces[i].equals(province)) {
                                        if(liveprovince.getSelectedItemPosition() == i) liveprovince.getOnItemSelectedListener().onItemSelected(liveprovince, liveprovince.getSelectedView(), i, i);
                                        liveprovince.setSelection(i);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }

                super.handleMessage(msg);
            }
        }, 1);

        NetHelper.GetSIPersonByCardId(cardId, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                String json = "" + msg.obj;
                GetSIPersonByCardIdResponseInfo responseInfo = JSONHelper.parseObject(json, GetSIPersonByCardIdResponseInfo.class);
                if(responseInfo != null) {
                    // The data field is itself a JSON string and is parsed a second time. An empty
                    // string means no record and leaves the row hidden.
                    String querySIPersonResult = responseInfo.getData();
                    if(!TextUtils.isEmpty(querySIPersonResult)) {
                        SIPersonQueryResult siPersonQueryResult = JSONHelper.parseObject(querySIPersonResult, SIPersonQueryResult.class);
                        if(siPersonQueryResult != null) {

                            siPersonInfo.setVisibility(View.VISIBLE);
                            name.setText(siPersonQueryResult.get姓名());
                            siusername.setText(siPersonQueryResult.get社保编码());

                            String siItemsHtml = "";
                            int i = 0;
                            LinkedList<SIPersonQueryItem> items = siPersonQueryResult.get参保项();
                            // Sorts the result's own list in place with
                            // SIPersonQueryItemComparator before building the text.
                            Collections.sort(items, new SIPersonQueryItemComparator());
                            for (SIPersonQueryItem item: items) {
                                // Joins entries with <br/> so fromHtml puts each on its own line;
                                // two items give "(a)b - c(d)<br/>(e)f - g(h)".
                                if(i++ > 0) {
                                    siItemsHtml += "<br/>";
                                }
                                siItemsHtml += "(" + item.get参保分中心() + ")" + item.get险种() + " - " + item.get最大做帐期号() + "(" + item.get参保状态() + ")";
                            }
                            siItems.setText(Html.fromHtml(siItemsHtml));
                        }
                    }
                }

                super.handleMessage(msg);
            }
        }, 1);
    }

    /**
     * Both province spinners share provinces. City adapters are not set here; they are created on
     * each province selection, which Spinner also reports once for the initial position after
     * layout.
     */
    private void InitCitysSpinners() {
        hkProvinceAdapter = new SpinnerAdapter(getBaseContext(), provinces);
        hkprovince.setAdapter(hkProvinceAdapter);

        liveProvinceAdapter = new SpinnerAdapter(getBaseContext(), provinces);
        liveprovince.setAdapter(liveProvinceAdapter);

        hkprovince.setOnItemSelectedListener(new ItemSelectedListenerImpl(){
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id){

                // The city adapter is replaced every time, so any city chosen earlier is lost
                // unless one is parked in the tag.
                String provinceName = provinces[position];
                final String[] citys = Areas.getCitys(provinceName);
                hkCityAdapter = new SpinnerAdapter(getBaseContext(), citys);
                hkcity.setAdapter(hkCityAdapter);

                // The parked city is matched by equals against the new list. The tag is cleared
                // whether or not it matched, so it applies to one selection only.
                if(hkcity.getTag() != null) {
                    for(int i = 0; i < citys.length; i++) {
                        if(citys[i].equals(hkcity.getTag())) {
                            hkcity.setSelection(i);
                            break;
                        }
                    }
                    hkcity.setTag(null);
                }
                super.onItemSelected(parent, view, position, id);
            }
        });

        // Mirrors the census-province listener for the living place.
        liveprovince.setOnItemSelectedListener(new ItemSelectedListenerImpl(){
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id){

                String provinceName = provinces[position];
                final String[] citys = Areas.getCitys(provinceName);
                liveCityAdapter = new SpinnerAdapter(getBaseContext(), citys);
                livecity.setAdapter(liveCityAdapter);

                if(livecity.getTag() != null) {
                    for(int i = 0; i < citys.length; i++) {
                        if(citys[i].equals(livecity.getTag())) {
                            livecity.setSelection(i);
                            break;
                        }
                    }
                    livecity.setTag(null);
                }
                super.onItemSelected(parent, view, position, id);
            }
        });
    }

    /**
     * No-op base so the anonymous listeners override only onItemSelected; their super calls do
     * nothing.
     */
    private class ItemSelectedListenerImpl implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    }


}
