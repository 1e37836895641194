/*
 * Runs a social insurance cost calculator with two modes, chosen by the two tab views and recorded
 * in buyMode. In "Personal" mode the user ticks rows from a pension list and a medical list that
 * are built from inline JSON; at most one row per Id stays selected, and the fixed values are
 * summed. In "Employee" mode every row is selected: the typed salary is clamped to each row's base
 * range and multiplied by rates chosen by census type and item name. Each row view carries its
 * SICalcItem in its tag, and the handlers, the totals and submit all read it from there. Submit
 * packs the choice into an SISelectedMode, serializes it to JSON and starts SIPersonBuyActivity
 * with it.
 */
package info.mivirel.kcdhrss.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import info.mivirel.kcdhrss.R;
import info.mivirel.kcdhrss.adapters.SpinnerAdapter;
import info.mivirel.kcdhrss.controls.SICalcDialog;
import info.mivirel.kcdhrss.helpers.JSONHelper;
import info.mivirel.kcdhrss.models.SICalcItem;
import info.mivirel.kcdhrss.models.SISelectedItem;
import info.mivirel.kcdhrss.models.SISelectedMode;
import info.mivirel.kcdhrss.utils.Areas;
import info.mivirel.kcdhrss.utils.ConvertUtils;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.LinkedList;

public class SICalcActivity extends BaseActivity {

	/**
	 * Holds either "Personal" or "Employee"; the submit handler branches on these exact strings,
	 * so any other value sends a mode with no items and no total.
	 */
	private String buyMode = "Personal";
	private ImageButton btnBack;
	private Spinner siprovince;
	private Spinner sicity;

	/**
	 * Positions in this array match the province spinner's positions, which is what lets
	 * onItemSelected index it directly.
	 */
	final String[] siprovinces = Areas.getSIProvinces();

	private ArrayAdapter<String> siProvinceAdapter;
	private ArrayAdapter<String> siCityAdapter;

	private LinearLayout YangLaoItems1;
	private LinearLayout YiLiaoItems1;
	private TextView total1;
	private LinearLayout btnSubmit;

	private LinearLayout SIItems2;
	private TextView total2;
	private EditText salaryValue2;
	private Spinner censusType;

	private TextView calc1;
	private TextView calc2;

	private LinearLayout calc1Body;
	private LinearLayout calc2Body;

	private LinearLayout btnNewConsult;
	
	/**
	 * Validates the active mode, builds the SISelectedMode and hands it on as JSON; any failed
	 * check shows a toast and returns before the activity starts.
	 */
	private OnClickListener btnSubmitClick = new OnClickListener() {
		@Override
		public void onClick(View v) {

			Intent intent = new Intent(getBaseContext(), SIPersonBuyActivity.class);

			SISelectedMode mode = new SISelectedMode();
			mode.setMode(buyMode);
			// Concatenating with "" turns the selected item into its string form, so a null
			// selection becomes the text "null" rather than throwing.
			mode.setCensusType("" + censusType.getSelectedItem());
			mode.setSICity(siprovince.getSelectedItem() + "," + sicity.getSelectedItem());

			if (buyMode.equals("Personal")) {
				// CalcTotal1 also refreshes the total1 text. All listed values are positive, so a
				// zero total means no row is ticked.
				double total = CalcTotal1();
				if (total == 0) {
					Toast.makeText(getBaseContext(), "请确认参保信息！", Toast.LENGTH_SHORT).show();
					return;
				}

				LinkedList<SISelectedItem> items = new LinkedList<SISelectedItem>();
				// Item names are sent as "GroupName:Name", the same form the personal detail
				// dialog uses for its title.
				for (LinearLayout selectedItem : SelectedItems1) {
					SICalcItem tempCalcItem = (SICalcItem) selectedItem.getTag();
					SISelectedItem item = new SISelectedItem();
					item.setItemName(tempCalcItem.getGroupName() + ":" + tempCalcItem.getName());
					item.setValue(tempCalcItem.getValue());
					items.add(item);
				}

				mode.setItems(items);
				mode.setTotal(total);
			} else if (buyMode.equals("Employee")) {
				// GetSalaryValue returns 0 for empty or unparsable text, so this one check covers
				// both cases, and it also rejects a typed 0.
				double salaryValue = GetSalaryValue();
				if (salaryValue == 0) {
					Toast.makeText(getBaseContext(), "申报工资输入不正确！", Toast.LENGTH_SHORT).show();
					return;
				}
				mode.setSalaryValue(salaryValue);
				// The salary is known to be non-zero here, so CalcTotal2 skips its own toast.
				// Employee mode sends only the salary and total, not the item list.
				double total = CalcTotal2();
				if (total == 0) {
					Toast.makeText(getBaseContext(), "请确认参保信息！", Toast.LENGTH_SHORT).show();
					return;
				}
				mode.setTotal(total);
			}

			String json = JSONHelper.toJSON(mode);
			Log.d("Test", json);

			// The receiving activity gets the whole selection as one JSON string under the
			// "Selected" key.
			intent.putExtra("Selected", json);
			startActivity(intent);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sicalc);

		btnBack = (ImageButton) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SICalcActivity.this.finish();
			}
		});

		btnNewConsult = (LinearLayout) findViewById(R.id.btnNewConsult);
		btnNewConsult.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getBaseContext(), ConsultsActivity.class);
				intent.putExtra("Type", "社保咨询");
				startActivity(intent);
			}
		});

		siprovince = (Spinner) findViewById(R.id.siprovince);
		sicity = (Spinner) findViewById(R.id.sicity);

		siProvinceAdapter = new SpinnerAdapter(getBaseContext(), siprovinces);
		siprovince.setAdapter(siProvinceAdapter);
		// Builds on ItemSelectedListenerImpl so that only onItemSelected needs overriding; the
		// empty onNothingSelected is inherited.
		siprovince.setOnItemSelectedListener(new ItemSelectedListenerImpl() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

				String province = siprovinces[position];
				String[] sicitys = Areas.getSICitys(province);

				// Each province change installs a new city adapter, so the previous city choice is
				// dropped unless a pending city is found in the tag below.
				siCityAdapter = new SpinnerAdapter(getBaseContext(), sicitys);
				sicity.setAdapter(siCityAdapter);

				// A pending city stored in the tag is selected once, then cleared
				if (sicity.getTag() != null) {
					for (int i = 0; i < sicitys.length; i++) {
						if (sicitys[i].equals(sicity.getTag())) {
							sicity.setSelection(i);
							break;
						}
					}
					sicity.setTag(null);
				}

				super.onItemSelected(parent, view, position, id);
			}
		});

		YangLaoItems1 = (LinearLayout) findViewById(R.id.YangLaoItems1);
		YiLiaoItems1 = (LinearLayout) findViewById(R.id.YiLiaoItems1);
		total1 = (TextView) findViewById(R.id.total1);
		btnSubmit = (LinearLayout) findViewById(R.id.btnSubmit);

		SIItems2 = (LinearLayout) findViewById(R.id.SIItems2);
		total2 = (TextView) findViewById(R.id.total2);
		salaryValue2 = (EditText) findViewById(R.id.salaryValue2);
		censusType = (Spinner) findViewById(R.id.censusType);

		// These three strings are matched literally in CalcTotal2 and itemValueContainerClick2; a
		// renamed option would match no branch there, and every employee value would compute as 0.
		String[] censusTypes = "城镇,非本市农村1类,非本市农村2类".split(",");
		SpinnerAdapter censusTypeAdapter = new SpinnerAdapter(getBaseContext(), censusTypes);
		censusType.setAdapter(censusTypeAdapter);

		// A census type change re-runs both totals; CalcTotal2 shows the salary toast whenever the
		// salary text does not parse at that moment.
		censusType.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				CalcTotal1();
				CalcTotal2();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		calc1 = (TextView) findViewById(R.id.calc1);
		calc2 = (TextView) findViewById(R.id.calc2);
		calc1Body = (LinearLayout) findViewById(R.id.calc1Body);
		calc2Body = (LinearLayout) findViewById(R.id.calc2Body);

		// The visible body must agree with buyMode, which starts as "Personal" on the next lines.
		calc1Body.setVisibility(View.VISIBLE);
		calc2Body.setVisibility(View.GONE);

		buyMode = "Personal";

		// Both personal lists add their rows to AllCalcItems1 and share the same click listeners
		// and selection list.
		InitYangLaoItems1();
		InitYiLiaoItems1();

		// Switching tabs changes only visibility, colors and buyMode; selections and totals in
		// both modes are kept.
		calc1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				buyMode = "Personal";

				calc2Body.setVisibility(View.GONE);
				calc1Body.setVisibility(View.VISIBLE);

				calc1.setBackgroundColor(Color.parseColor("#0092FF"));
				calc1.setTextColor(Color.parseColor("#FFFFFF"));

				calc2.setBackgroundColor(Color.parseColor("#FAFAFA"));
				calc2.setTextColor(Color.parseColor("#595959"));
			}
		});

		// Runs before the salary watcher is attached, and it selects every employee row, with one
		// CalcTotal2 call per row.
		InitSIItems2();

		calc2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				buyMode = "Employee";

				calc1Body.setVisibility(View.GONE);
				calc2Body.setVisibility(View.VISIBLE);

				calc2.setBackgroundColor(Color.parseColor("#0092FF"));
				calc2.setTextColor(Color.parseColor("#FFFFFF"));

				calc1.setBackgroundColor(Color.parseColor("#FAFAFA"));
				calc1.setTextColor(Color.parseColor("#595959"));

			}
		});

		// Only afterTextChanged does any work: every edit of the salary recomputes all employee
		// rows and total2. The other two callbacks only log.
		TextWatcher watcher = new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				Log.d("Test", "onTextChanged" + s);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				Log.d("Test", "beforeTextChanged" + s);
			}

			@Override
			public void afterTextChanged(Editable s) {
				Log.d("Test", "afterTextChanged" + s.toString());
				CalcTotal2();
			}

		};

		salaryValue2.addTextChangedListener(watcher);

		btnSubmit.setOnClickListener(btnSubmitClick);

	}

	/**
	 * No-op base listener, so that anonymous subclasses can override just the callback they need.
	 */
	private class ItemSelectedListenerImpl implements OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	}

	/**
	 * Every personal row inflated by the two Init methods, from both lists.
	 */
	ArrayList<LinearLayout> AllCalcItems1 = new ArrayList<LinearLayout>();
	/**
	 * Ticked personal rows in the order they were ticked; CalcTotal1 and submit read it.
	 * checkCalcItem1 keeps at most one entry per Id, and membership here, not the icon, is what
	 * decides a row's checked state.
	 */
	ArrayList<LinearLayout> SelectedItems1 = new ArrayList<LinearLayout>();
	OnClickListener itemCheckerContainerClick1 = new OnClickListener() {
		@Override
		public void onClick(View v) {
			swCalcItemSelected1(v);
		}
	};

	/**
	 * Shows the item's formula text from ValueDesc in a dialog. It expects the clicked container
	 * to be a direct child of the row view that holds the tag.
	 */
	OnClickListener itemValueContainerClick1 = new OnClickListener() {
		@Override
		public void onClick(View v) {
			LinearLayout parent = (LinearLayout) v.getParent();
			SICalcItem curCalcItem = (SICalcItem) parent.getTag();
			SICalcDialog dialog = new SICalcDialog(SICalcActivity.this, curCalcItem.getGroupName() + ":" + curCalcItem.getName(),
					curCalcItem.getValueDesc());
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
		}
	};

	/**
	 * Marks a row as ticked. Any other ticked row with the same Id is unticked first through
	 * swCalcItemSelected1, which removes it from SelectedItems1. Example: with pension tier "一档"
	 * (537.2) ticked, ticking "三档" unticks it and then adds "三档", so the pension share of the
	 * total becomes 895.4.
	 */
	private void checkCalcItem1(View v) {
		LinearLayout parent = (LinearLayout) v.getParent();

		SICalcItem curCalcItem = (SICalcItem) parent.getTag();

		TextView itemName = (TextView) parent.findViewById(R.id.itemName);
		TextView itemValue = (TextView) parent.findViewById(R.id.itemValue);

		itemName.setTextColor(Color.RED);
		itemValue.setTextColor(Color.RED);

		ImageView checker = (ImageView) v.findViewById(R.id.itemChecker);

		// Only one item per Id can be selected: deselect the others first
		for (int n = 0; n < SelectedItems1.size(); n++) {
			LinearLayout selectedItem = SelectedItems1.get(n);
			SICalcItem tempCalcItem = (SICalcItem) selectedItem.getTag();
			if (tempCalcItem.getId().equals(curCalcItem.getId())) {
				swCalcItemSelected1(selectedItem.findViewById(R.id.itemCheckerContainer));
			}
		}

		// The row is added only after the loop. If it were added first, the loop would find the
		// row itself by Id and untick it.
		checker.setImageResource(R.drawable.icon_circle_check);

		SelectedItems1.add(parent);
		CalcTotal1();
	}

	/**
	 * Reverses checkCalcItem1: restores the blue text and empty circle, removes the row from the
	 * selection and refreshes the total.
	 */
	private void unCheckCalcItem1(View v) {
		LinearLayout parent = (LinearLayout) v.getParent();

		TextView itemName = (TextView) parent.findViewById(R.id.itemName);
		TextView itemValue = (TextView) parent.findViewById(R.id.itemValue);

		itemName.setTextColor(Color.parseColor("#0092FF"));
		itemValue.setTextColor(Color.parseColor("#0092FF"));

		ImageView checker = (ImageView) v.findViewById(R.id.itemChecker);
		checker.setImageResource(R.drawable.icon_circle_notcheck);

		SelectedItems1.remove(parent);
		CalcTotal1();
	}

	/**
	 * Receives the checker container; its parent is the row, and the row's presence in
	 * SelectedItems1 picks check or uncheck.
	 */
	private void swCalcItemSelected1(View v) {
		LinearLayout parent = (LinearLayout) v.getParent();
		if (SelectedItems1.contains(parent)) {
			this.unCheckCalcItem1(v);
		} else {
			this.checkCalcItem1(v);
		}
	}

	/**
	 * Adds the tagged values of the ticked rows and shows the sum in total1 with at most two
	 * decimals, using the default locale's number format. Example: the lowest pension tier 358.2
	 * plus the medical plan 353.21 gives 711.41, which is returned unformatted.
	 */
	private double CalcTotal1() {
		Double total = 0D;
		for (LinearLayout selectedItem : SelectedItems1) {
			SICalcItem tempCalcItem = (SICalcItem) selectedItem.getTag();
			total += tempCalcItem.getValue();
		}

		NumberFormat totalFormat = NumberFormat.getNumberInstance();
		totalFormat.setMaximumFractionDigits(2);
		total1.setText(totalFormat.format(total));

		return total;
	}

	/**
	 * Builds the medical rows from inline JSON. Both items share one Id, so ticking one unticks
	 * the other.
	 */
	private void InitYiLiaoItems1() {
		SICalcItem[] items = JSONHelper.parseArray("[{Id:\"医疗\",GroupName:\"医疗\",Name:\"统账结合\",Value:353.21,ValueDesc:\"4307(平均工资)*(80%*(8.5%+大病1%)+生育0.6%)\"},{Id:\"医疗\",GroupName:\"医疗\",Name:\"住院统筹(破产企业)\",Value:198.12,ValueDesc:\"4307(平均工资)*(4%+生育0.6%)(缴费比例)\"}]", SICalcItem.class);
		LayoutInflater inflater = LayoutInflater.from(getBaseContext());

		// n counts rows so that a 1dp separator goes before every row except the first.
		int n = 0;
		this.YiLiaoItems1.removeAllViews();

		// With lastId starting as null, the first change of Id after the first row gets the darker
		// separator; a row with a null Id always gets the light one.
		String lastId = null;
		for (SICalcItem item : items) {
			String itemId = item.getId();

			n++;
			if (n > 1) {
				View lineView = new ImageView(getBaseContext());
				LinearLayout.LayoutParams lineViewLayout = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				lineViewLayout.height = ConvertUtils.dp2px(getBaseContext(), 1);

				// A stronger separator marks the start of a new Id group
				if (itemId != null && !itemId.equals(lastId)) {
					lineView.setBackgroundColor(Color.parseColor("#66BEFF"));
				} else {
					lineView.setBackgroundColor(Color.parseColor("#ECECFB"));
				}

				lineView.setLayoutParams(lineViewLayout);

				this.YiLiaoItems1.addView(lineView);
			}

			lastId = itemId;

			// Inflated without a parent, so the root's layout_ attributes from the XML are not
			// applied when the row is added.
			LinearLayout itemView = (LinearLayout) inflater.inflate(R.layout.sicalc_item, null);
			AllCalcItems1.add(itemView);

			TextView itemName = (TextView) itemView.findViewById(R.id.itemName);
			TextView itemValue = (TextView) itemView.findViewById(R.id.itemValue);

			itemName.setText(item.getName());
			itemValue.setText(Double.toString(item.getValue()));

			LinearLayout itemCheckerContainer = (LinearLayout) itemView.findViewById(R.id.itemCheckerContainer);

			itemCheckerContainer.setClickable(true);
			itemCheckerContainer.setFocusable(true);
			itemCheckerContainer.setOnClickListener(itemCheckerContainerClick1);

			LinearLayout itemValueContainer = (LinearLayout) itemView.findViewById(R.id.itemValueContainer);

			itemValueContainer.setClickable(true);
			itemValueContainer.setFocusable(true);
			itemValueContainer.setOnClickListener(itemValueContainerClick1);

			// This tag is what the click handlers, CalcTotal1 and submit read back as the row's
			// data.
			itemView.setTag(item);

			this.YiLiaoItems1.addView(itemView);
		}
	}

	/**
	 * Builds the four pension tier rows. All of them share one Id, so only one tier can be ticked
	 * at a time.
	 */
	private void InitYangLaoItems1() {
		// Used only in the description text. The Value fields are literals, so changing this
		// number does not change any total.
		double cityAvg = 4477D;
		NumberFormat cityAvgFormat = NumberFormat.getNumberInstance();
		cityAvgFormat.setMaximumFractionDigits(0);
		// Formatted with no decimals and the default locale's grouping, for example "4,477" in
		// English, before it is spliced into each ValueDesc.
		String cityAvgStr = cityAvgFormat.format(cityAvg);

		SICalcItem[] items = JSONHelper.parseArray("[" + "{Id:\"养老\",GroupName:\"养老\",Name:\"最低档\",Value:358.2,ValueDesc:\"" + cityAvgStr + "(平均工资)*40% = 1791\r\n" + "1791*20%(缴费比例) = 358.2\"}," + "{Id:\"养老\",GroupName:\"养老\",Name:\"一档\",Value:537.2,ValueDesc:\"" + cityAvgStr + "(平均工资)*60% = 2686\r\n"
				+ "2686*20%(缴费比例) = 537.2\"}," + "{Id:\"养老\",GroupName:\"养老\",Name:\"二档\",Value:716.4,ValueDesc:\"" + cityAvgStr + "(平均工资)*80% = 3582\r\n" + "3582*20%(缴费比例) = 716.4\"}," + "{Id:\"养老\",GroupName:\"养老\",Name:\"三档\",Value:895.4,ValueDesc:\"" + cityAvgStr + "(平均工资)*100% = 4477\r\n"
				+ "4477*20%(缴费比例) = 895.4\"}" + "]", SICalcItem.class);
		LayoutInflater inflater = LayoutInflater.from(getBaseContext());

		int n = 0;
		this.YangLaoItems1.removeAllViews();
		for (SICalcItem item : items) {
			n++;
			if (n > 1) {
				View lineView = new ImageView(getBaseContext());
				LinearLayout.LayoutParams lineViewLayout = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				lineViewLayout.height = ConvertUtils.dp2px(getBaseContext(), 1);
				// Every separator is the light color here because the list holds a single group.
				lineView.setBackgroundColor(Color.parseColor("#ECECFB"));
				lineView.setLayoutParams(lineViewLayout);
				this.YangLaoItems1.addView(lineView);
			}

			LinearLayout itemView = (LinearLayout) inflater.inflate(R.layout.sicalc_item, null);
			AllCalcItems1.add(itemView);

			TextView itemName = (TextView) itemView.findViewById(R.id.itemName);
			TextView itemValue = (TextView) itemView.findViewById(R.id.itemValue);

			itemName.setText(item.getName());
			itemValue.setText(Double.toString(item.getValue()));

			LinearLayout itemCheckerContainer = (LinearLayout) itemView.findViewById(R.id.itemCheckerContainer);

			itemCheckerContainer.setClickable(true);
			itemCheckerContainer.setFocusable(true);
			itemCheckerContainer.setOnClickListener(itemCheckerContainerClick1);

			LinearLayout itemValueContainer = (LinearLayout) itemView.findViewById(R.id.itemValueContainer);

			itemValueContainer.setClickable(true);
			itemValueContainer.setFocusable(true);
			itemValueContainer.setOnClickListener(itemValueContainerClick1);

			itemView.setTag(item);

			this.YangLaoItems1.addView(itemView);
		}
	}

	/**
	 * Returns the parsed salary, or 0 when parsing throws, for example on empty text. Callers
	 * therefore treat 0 as invalid input.
	 */
	private double GetSalaryValue() {
		double salaryValue = 0D;
		try {
			salaryValue = Double.parseDouble(salaryValue2.getText().toString());
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return salaryValue;
	}

	/**
	 * Employee rows. Only checkCalcItem2 adds to SelectedItems2 and nothing in this class removes
	 * from it, so all rows count toward total2.
	 */
	ArrayList<LinearLayout> AllCalcItems2 = new ArrayList<LinearLayout>();
	ArrayList<LinearLayout> SelectedItems2 = new ArrayList<LinearLayout>();

	/**
	 * Fills the item's ValueDesc template for the dialog. {基数范围} becomes "min~max", {基数} becomes
	 * the clamped base, and the rate placeholders get the percentages for the current census type.
	 * The rates must match the multipliers in CalcTotal2, or the dialog will disagree with the
	 * shown value.
	 */
	OnClickListener itemValueContainerClick2 = new OnClickListener() {
		@Override
		public void onClick(View v) {
			LinearLayout parent = (LinearLayout) v.getParent();
			SICalcItem curCalcItem = (SICalcItem) parent.getTag();

			String censusTypeValue = "" + censusType.getSelectedItem();
			String desc = curCalcItem.getValueDesc();

			double salaryValue = GetSalaryValue();
			// Clamped exactly as in CalcTotal2. Example: salary 1000 against BaseMin 2584 gives a
			// base of 2584.0, and a double concatenated as text shows its ".0".
			double baseValue = salaryValue;

			if (baseValue < curCalcItem.getBaseMin()) {
				baseValue = curCalcItem.getBaseMin();
			}
			if (baseValue > curCalcItem.getBaseMax()) {
				baseValue = curCalcItem.getBaseMax();
			}

			desc = desc.replace("{基数范围}", (curCalcItem.getBaseMin() + "~" + curCalcItem.getBaseMax()));
			desc = desc.replace("{基数}", baseValue + "");

			if (censusTypeValue.equals("城镇")) {
				if (curCalcItem.getName().equals("基本养老保险")) {
					desc = desc.replace("{单位比例}", "20%").replace("{个人比例}", "8%");
				} else if (curCalcItem.getName().equals("基本医疗保险")) {
					desc = desc.replace("{单位比例}", "6.5%").replace("{个人比例}", "2%");
				} else if (curCalcItem.getName().equals("失业保险")) {
					desc = desc.replace("{单位比例}", "1.5%").replace("{个人比例}", "0.5%");
				} else if (curCalcItem.getName().equals("生育保险")) {
					// Templates for the single-rate items contain no {个人比例}, so only the employer
					// rate is filled.
					desc = desc.replace("{单位比例}", "0.5%");
				} else if (curCalcItem.getName().equals("工伤保险")) {
					desc = desc.replace("{单位比例}", "0.4%");
				} else if (curCalcItem.getName().equals("大病医疗补充保险")) {
					desc = desc.replace("{单位比例}", "1%");
				}
			} else if (censusTypeValue.equals("非本市农村1类")) {
				if (curCalcItem.getName().equals("基本养老保险")) {
					desc = desc.replace("{单位比例}", "12%").replace("{个人比例}", "8%");
				} else if (curCalcItem.getName().equals("基本医疗保险")) {
					desc = desc.replace("{单位比例}", "6.5%").replace("{个人比例}", "2%");
				} else if (curCalcItem.getName().equals("失业保险")) {
					desc = desc.replace("{单位比例}", "1.5%").replace("{个人比例}", "0.5%");
				} else if (curCalcItem.getName().equals("生育保险")) {
					desc = desc.replace("{单位比例}", "0.5%");
				} else if (curCalcItem.getName().equals("工伤保险")) {
					desc = desc.replace("{单位比例}", "0.4%");
				} else if (curCalcItem.getName().equals("大病医疗补充保险")) {
					desc = desc.replace("{单位比例}", "1%");
				}
			} else if (censusTypeValue.equals("非本市农村2类")) {
				if (curCalcItem.getName().equals("基本养老保险")) {
					desc = desc.replace("{单位比例}", "12%").replace("{个人比例}", "8%");
				} else if (curCalcItem.getName().equals("基本医疗保险")) {
					desc = desc.replace("{单位比例}", "2.5%").replace("{个人比例}", "0%");
				} else if (curCalcItem.getName().equals("失业保险")) {
					desc = desc.replace("{单位比例}", "1.5%").replace("{个人比例}", "0.5%");
				} else if (curCalcItem.getName().equals("生育保险")) {
					desc = desc.replace("{单位比例}", "0.5%");
				} else if (curCalcItem.getName().equals("工伤保险")) {
					desc = desc.replace("{单位比例}", "0.4%");
				} else if (curCalcItem.getName().equals("大病医疗补充保险")) {
					desc = desc.replace("{单位比例}", "0%");
				}
			}

			SICalcDialog dialog = new SICalcDialog(SICalcActivity.this, curCalcItem.getName(), desc);
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
		}
	};

	/**
	 * Employee rows have no ticked look; selecting one only adds it to the list and recomputes.
	 */
	private void checkCalcItem2(View v) {
		LinearLayout parent = (LinearLayout) v.getParent();

		SelectedItems2.add(parent);
		CalcTotal2();
	}

	// Rounds val to dig decimal places
	private double Round(double val, int dig) {
		// Multiplies, rounds half up to a whole number and divides back. Example: 12.3456 with dig
		// 2 becomes 1234.56, then 1235, then 12.35.
		return Math.round(val * Math.pow(10, dig)) / Math.pow(10, dig);
	}

	/**
	 * For each selected row, clamps the salary into the row's base range and rounds each employer
	 * and personal share to cents before adding them. The result goes into the row's value text
	 * and into total2. Example: "城镇" with salary 5000 gives pension 1000+400, medical 325+100,
	 * unemployment 75+25, maternity 25, injury 20 and serious illness 50, so total 2020.
	 */
	private double CalcTotal2() {
		Double total = 0D;
		String censusType2Value = "" + censusType.getSelectedItem();
		double salaryValue = GetSalaryValue();
		// The toast does not stop the calculation. A zero salary is clamped up to each BaseMin, so
		// rows show minimum-base amounts; for example the pension is 358.2+143.28=501.48 at base
		// 1791.
		if (salaryValue == 0) {
			Toast.makeText(getBaseContext(), "申报工资输入不正确！", Toast.LENGTH_SHORT).show();
		}

		NumberFormat numFormat = NumberFormat.getNumberInstance();
		numFormat.setMaximumFractionDigits(2);

		for (LinearLayout selectedItem : SelectedItems2) {
			SICalcItem tempCalcItem = (SICalcItem) selectedItem.getTag();
			TextView itemValue = (TextView) selectedItem.findViewById(R.id.itemValue);

			// The contribution base is the salary clamped to the item's range
			double baseValue = salaryValue;

			if (baseValue < tempCalcItem.getBaseMin()) {
				baseValue = tempCalcItem.getBaseMin();
			}
			if (baseValue > tempCalcItem.getBaseMax()) {
				baseValue = tempCalcItem.getBaseMax();
			}

			// Stays 0 for any name or census type that matches no branch below.
			double value = 0D;
			if (censusType2Value.equals("城镇")) {
				if (tempCalcItem.getName().equals("基本养老保险")) {
					value = Round(baseValue * 0.2D, 2) + Round(baseValue * 0.08D, 2);
				} else if (tempCalcItem.getName().equals("基本医疗保险")) {
					value = Round(baseValue * 0.065D, 2) + Round(baseValue * 0.02D, 2);
				} else if (tempCalcItem.getName().equals("失业保险")) {
					value = Round(baseValue * 0.015D, 2) + Round(baseValue * 0.005D, 2);
				} else if (tempCalcItem.getName().equals("生育保险")) {
					value = Round(baseValue * 0.005D, 2);
				} else if (tempCalcItem.getName().equals("工伤保险")) {
					value = Round(baseValue * 0.004D, 2);
				} else if (tempCalcItem.getName().equals("大病医疗补充保险")) {
					value = Round(baseValue * 0.01D, 2);
				}
			} else if (censusType2Value.equals("非本市农村1类")) {
				if (tempCalcItem.getName().equals("基本养老保险")) {
					value = Round(baseValue * 0.12D, 2) + Round(baseValue * 0.08D, 2);
				} else if (tempCalcItem.getName().equals("基本医疗保险")) {
					value = Round(baseValue * 0.065D, 2) + Round(baseValue * 0.02D, 2);
				} else if (tempCalcItem.getName().equals("失业保险")) {
					value = Round(baseValue * 0.015D, 2) + Round(baseValue * 0.005D, 2);
				} else if (tempCalcItem.getName().equals("生育保险")) {
					value = Round(baseValue * 0.005D, 2);
				} else if (tempCalcItem.getName().equals("工伤保险")) {
					value = Round(baseValue * 0.004D, 2);
				} else if (tempCalcItem.getName().equals("大病医疗补充保险")) {
					value = Round(baseValue * 0.01D, 2);
				}
			} else if (censusType2Value.equals("非本市农村2类")) {
				if (tempCalcItem.getName().equals("基本养老保险")) {
					value = Round(baseValue * 0.12D, 2) + Round(baseValue * 0.08D, 2);
				} else if (tempCalcItem.getName().equals("基本医疗保险")) {
					value = Round(baseValue * 0.025D, 2);
				} else if (tempCalcItem.getName().equals("失业保险")) {
					value = Round(baseValue * 0.015D, 2) + Round(baseValue * 0.005D, 2);
				} else if (tempCalcItem.getName().equals("生育保险")) {
					value = Round(baseValue * 0.005D, 2);
				} else if (tempCalcItem.getName().equals("工伤保险")) {
					value = Round(baseValue * 0.004D, 2);
				} else if (tempCalcItem.getName().equals("大病医疗补充保险")) {
					value = Round(baseValue * 0D, 2);
				}
			}
			// Replaces the placeholder text that InitSIItems2 wrote from item.getValue().
			itemValue.setText(numFormat.format(value));

			total += value;
		}

		total2.setText(numFormat.format(total));

		return total;
	}

	/**
	 * Builds the six employee rows from inline JSON, each with its own base range and formula
	 * template. The checker icon is hidden, and only the value container reacts to clicks, by
	 * opening the formula dialog.
	 */
	private void InitSIItems2() {
		SICalcItem[] items = JSONHelper.parseArray("[" + "{Name:\"基本养老保险\",BaseMin:1791,BaseMax:13431,ValueDesc:\"基数范围：{基数范围}\r\n基数({基数})*单位{单位比例}+基数({基数})*个人{个人比例}\"}," + "{Name:\"基本医疗保险\",BaseMin:2584,BaseMax:12921,ValueDesc:\"基数范围：{基数范围}\r\n基数({基数})*单位{单位比例}+基数({基数})*个人{个人比例}\"}," + "{Name:\"失业保险\",BaseMin:2584,BaseMax:12921,ValueDesc:\"基数范围：{基数范围}\r\n基数({基数})*单位{单位比例}+基数({基数})*个人{个人比例}\"},"
				+ "{Name:\"生育保险\",BaseMin:2584,BaseMax:12921,ValueDesc:\"基数范围：{基数范围}\r\n基数({基数})*单位{单位比例}\"}," + "{Name:\"工伤保险\",BaseMin:2584,BaseMax:12921,ValueDesc:\"基数范围：{基数范围}\r\n基数({基数})*单位{单位比例}\"}," + "{Name:\"大病医疗补充保险\",BaseMin:2584,BaseMax:12921,ValueDesc:\"基数范围：{基数范围}\r\n基数({基数})*单位{单位比例}\"}" + "]", SICalcItem.class);
		LayoutInflater inflater = LayoutInflater.from(getBaseContext());

		int n = 0;
		this.SIItems2.removeAllViews();
		for (SICalcItem item : items) {
			n++;
			if (n > 1) {
				View lineView = new ImageView(getBaseContext());
				LinearLayout.LayoutParams lineViewLayout = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				lineViewLayout.height = ConvertUtils.dp2px(getBaseContext(), 1);
				lineView.setBackgroundColor(Color.parseColor("#ECECFB"));
				lineView.setLayoutParams(lineViewLayout);
				this.SIItems2.addView(lineView);
			}

			LinearLayout itemView = (LinearLayout) inflater.inflate(R.layout.sicalc_item, null);
			// The tag is set before checkCalcItem2 runs, because CalcTotal2 reads it from every
			// selected row.
			itemView.setTag(item);

			AllCalcItems2.add(itemView);

			TextView itemName = (TextView) itemView.findViewById(R.id.itemName);
			TextView itemValue = (TextView) itemView.findViewById(R.id.itemValue);
			ImageView itemChecker = (ImageView) itemView.findViewById(R.id.itemChecker);
			itemChecker.setVisibility(View.GONE);

			itemName.setText(item.getName());
			itemName.setPadding(ConvertUtils.dp2px(getBaseContext(), 10), 0, 0, 0);
			itemValue.setText(Double.toString(item.getValue()));

			LinearLayout itemValueContainer = (LinearLayout) itemView.findViewById(R.id.itemValueContainer);
			itemValueContainer.setClickable(true);
			itemValueContainer.setFocusable(true);
			itemValueContainer.setOnClickListener(itemValueContainerClick2);

			this.SIItems2.addView(itemView);

			// Every employee item is always selected
			LinearLayout itemCheckerContainer = (LinearLayout) itemView.findViewById(R.id.itemCheckerContainer);
			// The checker container is passed because checkCalcItem2 takes v.getParent() as the
			// row.
			this.checkCalcItem2(itemCheckerContainer);
		}
	}
}
