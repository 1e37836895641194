/*
 * Shows one person's payment-detail table: the launching intent supplies ItemName and DetailUrl,
 * and onCreate starts a background HTML fetch of DetailUrl through App.current.httpHelper with
 * tasksHandler as the receiver. On the main thread, tasksHandler cuts the HTML into table rows and
 * cells with regular expressions. The flag suffix of DetailUrl picks which cell feeds which
 * SIPersonInfoDetailItem field. Each item is then inflated as a row into the details layout, with
 * 1dp separators between rows. The loading dialog is shown before the fetch and closed at the end
 * of every handled reply.
 */
package info.mivirel.kcdhrss.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import info.mivirel.kcdhrss.App;
import info.mivirel.kcdhrss.R;
import info.mivirel.kcdhrss.dialogs.LoadingDialog;
import info.mivirel.kcdhrss.helpers.ReHelper;
import info.mivirel.kcdhrss.models.SIPersonInfoDetailItem;
import info.mivirel.kcdhrss.utils.ConvertUtils;

import java.util.ArrayList;

public class SIPersonDetailActivity extends BaseActivity {
    private ImageButton btnBack;
    /**
     * Read in tasksHandler to choose the column layout; the handler only runs after a fetch
     * started with a non-null value.
     */
    private String DetailUrl;
    private String CompanyName;
    private String ItemName;
    private TextView title;

    /**
     * Rows are only appended, never cleared, so each handled reply adds to what is already shown.
     */
    private LinearLayout details;

    /**
     * Created lazily on the first show call and reused for the activity's lifetime.
     */
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When an extra is missing its field stays null, and the title and the fetch below are
        // both skipped for null.
        Intent intent = getIntent();
        if (intent != null) {
            ItemName=intent.getStringExtra("ItemName");
            DetailUrl = intent.getStringExtra("DetailUrl");
            CompanyName = intent.getStringExtra("CompanyName");
        }
        setContentView(R.layout.activity_siperson_detail);

        btnBack = (ImageButton) findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        title = (TextView) findViewById(R.id.title);
        // The suffix is appended only when ItemName is present; otherwise the layout's own title
        // text stays.
        if (ItemName != null)
            title.setText(ItemName + "缴费明细");

        details = (LinearLayout) findViewById(R.id.details);


        // The loading dialog opens only when a fetch starts. It is closed by tasksHandler when the
        // answer arrives.
        if (DetailUrl != null) {
            showLoadingDialog();
            // The handler casts msg.obj to the HTML String; the tag 1 is passed along but msg.what
            // is never read.
            App.current.httpHelper.getHtmlByThread(DetailUrl, tasksHandler, 1);
        }
    }

    /**
     * Created with the activity on the main thread, so handleMessage may touch views. msg.what is
     * not checked. Null or empty HTML draws nothing.
     */
    final Handler tasksHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String html = (String) msg.obj;
            if (html != null && !html.equals("")) {
                // Each match runs lazily from a "<tr>" to the nearest "</tr>" after a following
                // "<t"; the class [\s|\S] matches any character including newlines, so rows may
                // span lines.
                ArrayList<String> rows = ReHelper.Matches(html, "<tr>[\\s|\\S]*?<t[\\s|\\S]*?</tr>");
                ArrayList<SIPersonInfoDetailItem> Items = new ArrayList<SIPersonInfoDetailItem>();
                int rowIndex = 0;
                for (String row : rows) {
                    // The first matched row is skipped and the counter still advances on it, so 13
                    // matched rows give 12 items.
                    if (rowIndex++ == 0)
                        continue;
                    SIPersonInfoDetailItem item = new SIPersonInfoDetailItem();

                    // Each entry is a whole "<td ...>...</td>" element, indexed from 0; the Match
                    // calls below take capture group 1 of the text between the last ">" and
                    // "</td>".
                    ArrayList<String> cells = ReHelper.Matches(row, "<td[\\s|\\S]*?>[\\s|\\S]*?</td>");
                    // In this branch each data row needs at least ten cells, since get(9) is read.
                    // Cell 0 and cell 6 are not used, and the to-account column is filled with
                    // "--".
                    if (DetailUrl.endsWith("flag=3")) {/*养老*/
                        item.setType("养老");
                        // The month pattern accepts digits only, unlike the other fields, which
                        // take any text.
                        item.setMonth(ReHelper.Match(cells.get(1), ">(\\d+)</td>", 1));
                        item.setCompanyName(ReHelper.Match(cells.get(2), ">(.*?)</td>", 1));
                        item.setBaseNum(ReHelper.Match(cells.get(3), ">(.*?)</td>", 1));
                        item.setCompanyNum(ReHelper.Match(cells.get(4), ">(.*?)</td>", 1));
                        item.setPersonalNum(ReHelper.Match(cells.get(5), ">(.*?)</td>", 1));
                        item.setToAccount("--");
                        item.setCompanyRate(ReHelper.Match(cells.get(7), ">(.*?)</td>", 1));
                        item.setPersonalRate(ReHelper.Match(cells.get(8), ">(.*?)</td>", 1));
                        item.setDate(ReHelper.Match(cells.get(9), ">(.*?)</td>", 1));

                    } else if (DetailUrl.endsWith("flag=5")) {/*医疗保险*/
                        item.setType("医疗保险");
                        // flag=5 rows start the month at cell 0 and give a real to-account value
                        // from cell 5. Cell 6 is still not used.
                        item.setMonth(ReHelper.Match(cells.get(0), ">(\\d+)</td>", 1));
                        item.setCompanyName(ReHelper.Match(cells.get(1), ">(.*?)</td>", 1));
                        item.setBaseNum(ReHelper.Match(cells.get(2), ">(.*?)</td>", 1));
                        item.setCompanyNum(ReHelper.Match(cells.get(3), ">(.*?)</td>", 1));
                        item.setPersonalNum(ReHelper.Match(cells.get(4), ">(.*?)</td>", 1));
                        item.setToAccount(ReHelper.Match(cells.get(5), ">(.*?)</td>", 1));
                        item.setCompanyRate(ReHelper.Match(cells.get(7), ">(.*?)</td>", 1));
                        item.setPersonalRate(ReHelper.Match(cells.get(8), ">(.*?)</td>", 1));
                        item.setDate(ReHelper.Match(cells.get(9), ">(.*?)</td>", 1));

                    } else if (DetailUrl.endsWith("flag=7")) {/*工伤保险*/
                        item.setType("工伤保险");
                        item.setMonth(ReHelper.Match(cells.get(1), ">(\\d+)</td>", 1));
                        item.setCompanyName(ReHelper.Match(cells.get(2), ">(.*?)</td>", 1));
                        item.setBaseNum(ReHelper.Match(cells.get(3), ">(.*?)</td>", 1));
                        item.setCompanyNum(ReHelper.Match(cells.get(4), ">(.*?)</td>", 1));
                        item.setPersonalNum(ReHelper.Match(cells.get(5), ">(.*?)</td>", 1));
                        item.setToAccount("--");
                        item.setCompanyRate(ReHelper.Match(cells.get(7), ">(.*?)</td>", 1));
                        item.setPersonalRate(ReHelper.Match(cells.get(8), ">(.*?)</td>", 1));
                        item.setDate(ReHelper.Match(cells.get(9), ">(.*?)</td>", 1));

                    } else if (DetailUrl.endsWith("flag=8")) {/*失业保险*/
                        item.setType("失业保险");
                        item.setMonth(ReHelper.Match(cells.get(1), ">(\\d+)</td>", 1));
                        item.setCompanyName(ReHelper.Match(cells.get(2), ">(.*?)</td>", 1));
                        item.setBaseNum(ReHelper.Match(cells.get(3), ">(.*?)</td>", 1));
                        item.setCompanyNum(ReHelper.Match(cells.get(4), ">(.*?)</td>", 1));
                        item.setPersonalNum(ReHelper.Match(cells.get(5), ">(.*?)</td>", 1));
                        item.setToAccount("--");
                        item.setCompanyRate(ReHelper.Match(cells.get(7), ">(.*?)</td>", 1));
                        item.setPersonalRate(ReHelper.Match(cells.get(8), ">(.*?)</td>", 1));
                        item.setDate(ReHelper.Match(cells.get(9), ">(.*?)</td>", 1));

                    } else if (DetailUrl.endsWith("flag=10")) {/*生育保险*/
                        item.setType("生育保险");
                        item.setMonth(ReHelper.Match(cells.get(1), ">(\\d+)</td>", 1));
                        item.setCompanyName(ReHelper.Match(cells.get(2), ">(.*?)</td>", 1));
                        item.setBaseNum(ReHelper.Match(cells.get(3), ">(.*?)</td>", 1));
                        item.setCompanyNum(ReHelper.Match(cells.get(4), ">(.*?)</td>", 1));
                        item.setPersonalNum(ReHelper.Match(cells.get(5), ">(.*?)</td>", 1));
                        item.setToAccount("--");
                        item.setCompanyRate(ReHelper.Match(cells.get(7), ">(.*?)</td>", 1));
                        item.setPersonalRate(ReHelper.Match(cells.get(8), ">(.*?)</td>", 1));
                        item.setDate(ReHelper.Match(cells.get(9), ">(.*?)</td>", 1));
                    } else if (DetailUrl.endsWith("flag=11")) {/*大病*/
                        item.setType("大病补充医疗保险");
                        item.setMonth(ReHelper.Match(cells.get(1), ">(\\d+)</td>", 1));
                        item.setCompanyName(ReHelper.Match(cells.get(2), ">(.*?)</td>", 1));
                        item.setBaseNum(ReHelper.Match(cells.get(3), ">(.*?)</td>", 1));
                        // flag=11 rows have no company part, so the company amount, company rate
                        // and to-account are all "--". The personal rate is in cell 6 and the date
                        // in cell 7, so eight cells are enough.
                        item.setCompanyNum("--");
                        item.setPersonalNum(ReHelper.Match(cells.get(4), ">(.*?)</td>", 1));
                        item.setToAccount("--");
                        item.setCompanyRate("--");
                        item.setPersonalRate(ReHelper.Match(cells.get(6), ">(.*?)</td>", 1));
                        item.setDate(ReHelper.Match(cells.get(7), ">(.*?)</td>", 1));
                    }
                    // A URL whose suffix matches none of the flags still adds an item, with none
                    // of its fields set.
                    Items.add(item);
                }
                LayoutInflater inflater = LayoutInflater.from(getBaseContext());
                int index = 0;
                for (SIPersonInfoDetailItem item : Items) {
                    // A separator goes before every item except the first, so n items add n-1
                    // lines.
                    if (index++ > 0) {
                        ImageView lineView = new ImageView(getBaseContext());
                        LinearLayout.LayoutParams lineViewLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        // The 1dp height is converted to pixels for the current screen density.
                        lineViewLayout.height = ConvertUtils.dp2px(getBaseContext(), 1);
                        lineView.setBackgroundColor(Color.parseColor("#F1F1F1"));
                        lineView.setLayoutParams(lineViewLayout);
                        details.addView(lineView);
                    }

                    // With a null parent, the row's root layout_ attributes are not applied, and
                    // addView gives it the LinearLayout's default params.
                    View itemView = inflater.inflate(R.layout.listview_siperson_detail_item, null);

                    // The tag keeps the item on its view; nothing in this class reads it back.
                    itemView.setTag(item);

                    TextView itemMonth = (TextView) itemView.findViewById(R.id.itemMonth);
                    TextView companyName = (TextView) itemView.findViewById(R.id.companyName);
                    TextView date = (TextView) itemView.findViewById(R.id.date);

                    TextView baseNum = (TextView) itemView.findViewById(R.id.baseNum);
                    TextView toAccount = (TextView) itemView.findViewById(R.id.toAccount);
                    TextView companyValue = (TextView) itemView.findViewById(R.id.companyValue);
                    TextView personalValue = (TextView) itemView.findViewById(R.id.personalValue);

                    // Concatenating with "" turns a null month into the text "null" instead of
                    // passing null to setText.
                    itemMonth.setText("" + item.getMonth());
                    companyName.setText(item.getCompanyName());
                    date.setText(item.getDate());
                    baseNum.setText(item.getBaseNum());
                    toAccount.setText(item.getToAccount());
                    // Shows the amount followed by the rate in parentheses, e.g. "120(8%)".
                    // flag=11 rows show "--(--)" here.
                    companyValue.setText(item.getCompanyNum() + "(" + item.getCompanyRate() + ")");
                    personalValue.setText(item.getPersonalNum() + "(" + item.getPersonalRate() + ")");

                    details.addView(itemView);
                }
            }
            // Runs whether or not anything was drawn, so an empty or null reply still ends the
            // loading state.
            closeLoadingDialog();
        }
    };

    public void showLoadingDialog() {
        showLoadingDialog(null);
    }

    /**
     * text is only used when the dialog is first created; later calls reuse that dialog and ignore
     * it. Cancelable lets the user dismiss it with back while a fetch is running.
     */
    public void showLoadingDialog(String text) {
        if (loadingDialog == null) {
            if (text == null) {
                loadingDialog = new LoadingDialog(this);
            } else {
                loadingDialog = new LoadingDialog(this, text);
            }
            loadingDialog.setCancelable(true);
        }
        // Showing only when hidden keeps repeated calls from stacking.
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    /**
     * Does nothing if the dialog was never created or is already hidden.
     */
    public void closeLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }
}
