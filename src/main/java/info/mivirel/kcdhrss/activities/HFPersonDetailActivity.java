/*
 * Builds a detail query from PersonsActivity.HFSiteUrl and the two date extras, then fetches the
 * HTML through the shared HttpHelper while the loading dialog is up. tasksHandler turns the reply
 * into one inflated row per table row in the details layout. It splits each table row into cells
 * by pattern and copies each cell's text into an SIPersonInfoDetailItem. That item fills the row's
 * text views and stays on the row as its tag. A null page shows only a toast.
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
import android.widget.Toast;

import info.mivirel.kcdhrss.App;
import info.mivirel.kcdhrss.R;
import info.mivirel.kcdhrss.dialogs.LoadingDialog;
import info.mivirel.kcdhrss.helpers.ReHelper;
import info.mivirel.kcdhrss.models.SIPersonInfoDetailItem;
import info.mivirel.kcdhrss.utils.ConvertUtils;

import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * 功    能：公积金缴存明细页. Fetches, in the HF session PersonsActivity logged into, the account's
 * deposit rows between the "FromDate" and "EndDate" extras and draws them like
 * SIPersonDetailActivity. Each table row has 9 cells: 缴存年月, 单位名称, 缴存基数, 单位缴存额,
 * 单位比例, 个人缴存额, 个人比例, 入账金额, 入账日期; rows with fewer cells (the header) are skipped.
 */
public class HFPersonDetailActivity extends BaseActivity {
    private ImageButton btnBack;
    private LinearLayout details;
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hfperson_detail);
        Intent intent = getIntent();
        // A missing extra gives null, and "" + null turns it into the text "null", which is then
        // encoded into the query.
        String fromDate = intent.getStringExtra("FromDate");
        String endDate = intent.getStringExtra("EndDate");

        btnBack = (ImageButton) findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        details = (LinearLayout) findViewById(R.id.details);

        showLoadingDialog();
        // The fetched page comes back to tasksHandler as msg.obj, and tasksHandler treats a null
        // page as a failed fetch. The field is already built at this point because field
        // initializers run before onCreate.
        App.current.httpHelper.getHtmlByThread(PersonsActivity.HFSiteUrl + "/index.php?m=content&c=gjj&a=detail&fromDate="
                + URLEncoder.encode("" + fromDate) + "&endDate=" + URLEncoder.encode("" + endDate), tasksHandler, 1);
    }

    final Handler tasksHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Closed before anything else so the dialog goes away on failure as well as on
            // success.
            closeLoadingDialog();
            String html = (String) msg.obj;
            if (html == null) {
                Toast.makeText(getBaseContext(), "从公积金网站获取缴存明细失败！", Toast.LENGTH_SHORT).show();
                return;
            }
            LayoutInflater inflater = LayoutInflater.from(getBaseContext());
            int index = 0;
            // Each match starts at a literal "<tr>" and stops at the first "</tr>" after some
            // "<t". [\\s|\\S] matches any character, newlines included, so rows that span lines
            // still match.
            for (String row : ReHelper.Matches(html, "<tr>[\\s|\\S]*?<t[\\s|\\S]*?</tr>")) {
                ArrayList<String> cells = ReHelper.Matches(row, "<td[\\s|\\S]*?>[\\s|\\S]*?</td>");
                // The nine get calls below need indexes 0 to 8, so a shorter row, such as a header
                // made of th cells that the "<td" pattern does not pick up, is passed over instead
                // of throwing.
                if (cells.size() < 9)
                    continue;
                SIPersonInfoDetailItem item = new SIPersonInfoDetailItem();
                // Group 1 is the text from the cell's first '>' to the next "</td>". For <td
                // class="c">1200.00</td> it gives 1200.00, and any markup nested in the cell comes
                // through unchanged.
                item.setMonth(ReHelper.Match(cells.get(0), ">(.*?)</td>", 1));
                item.setCompanyName(ReHelper.Match(cells.get(1), ">(.*?)</td>", 1));
                item.setBaseNum(ReHelper.Match(cells.get(2), ">(.*?)</td>", 1));
                item.setCompanyNum(ReHelper.Match(cells.get(3), ">(.*?)</td>", 1));
                item.setCompanyRate(ReHelper.Match(cells.get(4), ">(.*?)</td>", 1));
                item.setPersonalNum(ReHelper.Match(cells.get(5), ">(.*?)</td>", 1));
                item.setPersonalRate(ReHelper.Match(cells.get(6), ">(.*?)</td>", 1));
                item.setToAccount(ReHelper.Match(cells.get(7), ">(.*?)</td>", 1));
                item.setDate(ReHelper.Match(cells.get(8), ">(.*?)</td>", 1));

                // A 1dp separator goes between rows.
                if (index++ > 0) {
                    ImageView lineView = new ImageView(getBaseContext());
                    LinearLayout.LayoutParams lineViewLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    lineViewLayout.height = ConvertUtils.dp2px(getBaseContext(), 1);
                    lineView.setBackgroundColor(Color.parseColor("#F1F1F1"));
                    lineView.setLayoutParams(lineViewLayout);
                    details.addView(lineView);
                }

                // Inflated with no parent, so the row's root layout attributes are dropped and
                // details.addView gives it default parameters.
                View itemView = inflater.inflate(R.layout.listview_siperson_detail_item, null);
                itemView.setTag(item);
                ((TextView) itemView.findViewById(R.id.itemMonth)).setText(item.getMonth());
                ((TextView) itemView.findViewById(R.id.companyName)).setText(item.getCompanyName());
                ((TextView) itemView.findViewById(R.id.date)).setText(item.getDate());
                ((TextView) itemView.findViewById(R.id.baseNum)).setText(item.getBaseNum());
                ((TextView) itemView.findViewById(R.id.toAccount)).setText(item.getToAccount());
                ((TextView) itemView.findViewById(R.id.companyValue)).setText(item.getCompanyNum() + "(" + item.getCompanyRate() + ")");
                ((TextView) itemView.findViewById(R.id.personalValue)).setText(item.getPersonalNum() + "(" + item.getPersonalRate() + ")");
                details.addView(itemView);
            }
        }
    };

    /**
     * Built once on first use and reused, and shown only when it is not already showing.
     * closeLoadingDialog does nothing if the dialog was never built or is already hidden.
     */
    public void showLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
            loadingDialog.setCancelable(true);
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    public void closeLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }
}
