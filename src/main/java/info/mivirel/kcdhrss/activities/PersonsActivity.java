/*
 * Shows the signed-in user's list of persons, fetched 20 per page from the app's server, and
 * depending on the ActionType extra lets the user edit or delete them, or use a chosen person's
 * stored credentials to query the social insurance site, the housing fund site or salary records.
 * List data arrives on personsHandler as JSON, and its sensitive fields are decrypted before being
 * shown. Site queries are chains of background HTTP calls: each reply lands on tasksHandler under
 * a what code, and that case parses the page and starts the next request. The last step of a chain
 * opens a detail activity with the filled model. The selected person, the parsed site models and
 * the loading dialog are activity fields shared by every step of a chain.
 */
package info.mivirel.kcdhrss.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnticipateInterpolator;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import info.mivirel.kcdhrss.App;
import info.mivirel.kcdhrss.R;
import info.mivirel.kcdhrss.adapters.PersonListViewAdapter;
import info.mivirel.kcdhrss.controls.ExListView;
import info.mivirel.kcdhrss.controls.SwipeMenu;
import info.mivirel.kcdhrss.controls.SwipeMenuCreator;
import info.mivirel.kcdhrss.controls.SwipeMenuItem;
import info.mivirel.kcdhrss.controls.SwipeMenuLayout;
import info.mivirel.kcdhrss.dialogs.LoadingDialog;
import info.mivirel.kcdhrss.dialogs.SetHFUserInfoDialog;
import info.mivirel.kcdhrss.dialogs.SetSAUserInfoDialog;
import info.mivirel.kcdhrss.dialogs.SetSIUserInfoDialog;
import info.mivirel.kcdhrss.helpers.JSONHelper;
import info.mivirel.kcdhrss.helpers.NetHelper;
import info.mivirel.kcdhrss.helpers.RSAHelper;
import info.mivirel.kcdhrss.helpers.ReHelper;
import info.mivirel.kcdhrss.models.HFPersonInfo;
import info.mivirel.kcdhrss.models.PersonInfo;
import info.mivirel.kcdhrss.models.SIPersonInfo;
import info.mivirel.kcdhrss.models.SIPersonInfoItem;
import info.mivirel.kcdhrss.net.GetUserPersonsResponseInfo;
import info.mivirel.kcdhrss.utils.ConvertUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.concurrent.CountDownLatch;
import java.util.regex.Pattern;

public class PersonsActivity extends BaseActivity {

	/**
	 * The social-insurance and housing-fund web sites (settings).
	 */
	public static String SISiteUrl = "http://insurance.cdhrss.gov.cn";
	/**
	 * Every request URL is built by appending a path to one of these at call time, so changing
	 * them affects every later request.
	 */
	public static String HFSiteUrl = "http://www.cdzfgjj.gov.cn";

	/**
	 * Values of the ActionType intent extra. onCreate registers row handling only for Manage,
	 * SIQuery, HFQuery and Salary, so for SIBuy and HFBuy the rows only list persons.
	 */
	public static final int ActionType_Manage=1;//管理
	public static final int ActionType_SIBuy=2;//社保缴费
	public static final int ActionType_SIQuery=3;//社保查询
	public static final int ActionType_HFBuy=4;//公积金缴费
	public static final int ActionType_HFQuery=5;//公积金查询
	public static final int ActionType_Salary=6;//工资查询
	/**
	 * Read once in onCreate. It is 0 when the launching intent has no ActionType extra, which
	 * leaves the rows without any action.
	 */
	private int actionType=0;//0=未定义

	private ExListView listView;
	private LoadingDialog loadingDialog;
	private ImageButton btnBack;
	private ImageButton btnAdd;

	private PersonListViewAdapter personsAdapter;
	/**
	 * Static, so the search text and current page carry over between instances of this activity.
	 * Nothing in this class assigns keyword, so every request sends its initial value.
	 */
	private static String keyword = "";
	private static int pageIndex = 1;
	/**
	 * Request codes for PersonInfoActivity; onActivityResult matches them to decide which result
	 * extra to read.
	 */
	private final int WhatAddPerson = 1;
	private final int WhatEditPerson = 2;
	private int loadCount = 0;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A reload happens only when the result is RESULT_OK and the matching extra is OK. It
		// restarts at page 1 with WhatRefreshData, so the list is replaced rather than appended.
		// Any other result just goes on to the base class.
		if (RESULT_OK == resultCode) {
			switch (requestCode) {
				case WhatAddPerson: {
					String AddResult = data.getExtras().getString("AddResult");
					if ("OK".equals(AddResult)) {
						pageIndex = 1;
						NetHelper.GetUserPersons(App.current.CurrentUser.getId(), keyword, pageIndex, 20, personsHandler, WhatRefreshData);
					}
				}
				break;

				case WhatEditPerson: {
					String EditResult = data.getExtras().getString("EditResult");
					if ("OK".equals(EditResult)) {
						pageIndex = 1;
						NetHelper.GetUserPersons(App.current.CurrentUser.getId(), keyword, pageIndex, 20, personsHandler, WhatRefreshData);
					}
				}
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_persons);

		Intent intent= this.getIntent();
		if (intent!=null){
			// Missing extra falls back to 0.
			actionType=intent.getIntExtra("ActionType",0);
		}

		btnBack = (ImageButton) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish(); // back button
			}
		});

		btnAdd = (ImageButton) findViewById(R.id.btnAdd);
		btnAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Opens PersonInfoActivity in add mode; the outcome comes back through
				// onActivityResult under WhatAddPerson.
				Intent personInfoIntent = new Intent(getBaseContext(), PersonInfoActivity.class);
				personInfoIntent.putExtra("CurMode", PersonInfoActivity.AddMode);//新增
				startActivityForResult(personInfoIntent, WhatAddPerson);
			}
		});
		listView = (ExListView) findViewById(R.id.listView);

		listView.setDivider(new ColorDrawable(Color.parseColor("#F1F1F1")));
		// The 1 dp divider is converted to pixels for the current screen density.
		listView.setDividerHeight(ConvertUtils.dp2px(getBaseContext(), 1));

		//刷新，加载
		listView.setOnRefreshListener(new ExListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Pull to refresh restarts at page 1 and uses WhatRefreshData, which replaces the
				// current list contents.
				pageIndex = 1;
				NetHelper.GetUserPersons(App.current.CurrentUser.getId(), keyword, pageIndex, 20, personsHandler, WhatRefreshData);
			}
		});
		listView.setOnLoadListener(new ExListView.OnLoadListener() {
			@Override
			public void onLoad() {
				// Each load asks for the next page of 20 and uses WhatLoadData, which appends.
				// pageIndex is advanced before the request, so it already names the page being
				// fetched.
				pageIndex++;
				NetHelper.GetUserPersons(App.current.CurrentUser.getId(), keyword, pageIndex, 20, personsHandler, WhatLoadData);
			}
		});

		//管理
		if (actionType==ActionType_Manage){
			// The order of the addMenuItem calls fixes the index passed to onMenuItemClick: edit
			// is 0 and delete is 1.
			SwipeMenuCreator creator = new SwipeMenuCreator() {
				@Override
				public void create(SwipeMenu menu) {
					// create "edit" item
					SwipeMenuItem editItem = new SwipeMenuItem(getApplicationContext());
					editItem.setBackground(new ColorDrawable(Color.parseColor("#179D04")));
					editItem.setWidth(ConvertUtils.dp2px(getBaseContext(), 90));
					editItem.setTitle("修改");
					editItem.setTitleColor(Color.WHITE);
					editItem.setTitleSize(18);
					menu.addMenuItem(editItem);
					// create "delete" item
					SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
					deleteItem.setBackground(new ColorDrawable(Color.parseColor("#C21D05")));
					deleteItem.setWidth(ConvertUtils.dp2px(getBaseContext(), 90));
					deleteItem.setTitle("删除");
					deleteItem.setTitleColor(Color.WHITE);
					deleteItem.setTitleSize(18);
					menu.addMenuItem(deleteItem);
				}
			};
			listView.setMenuCreator(creator);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
					// A tap opens the row's swipe menu instead of acting on the row; a long press
					// does the same.
					listView.openSwipMenu(position);
				}
			});
			listView.setOnMenuItemClickListener(new ExListView.OnMenuItemClickListener() {
				@Override
				public void onMenuItemClick(final int position, SwipeMenu menu, int index) {
					// Looks up the row in personInfos by position; the adapter is built over that
					// same list.
					final PersonInfo personInfo = personInfos.get(position);
					switch (index) {
						case 0: {
							Intent personInfoIntent = new Intent(getBaseContext(), PersonInfoActivity.class);
							personInfoIntent.putExtra("CurMode", PersonInfoActivity.EditMode);//修改
							// The person is sent as JSON text, so the edit screen receives the
							// already decrypted field values.
							personInfoIntent.putExtra("PersonInfo", JSONHelper.toJSON(personInfo));
							startActivityForResult(personInfoIntent, WhatEditPerson);
						}
						break;
						case 1:
							AlertDialog.Builder builder = new AlertDialog.Builder(PersonsActivity.this);
							builder.setMessage("确认删除此用户“" + personInfo.getFullName() + "”");
							builder.setTitle("系统提示");
							builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(final DialogInterface dialog, int which) {
									// The delete reply is not inspected. Whatever message arrives,
									// the confirmation is dismissed and the list reloads from page
									// 1.
									NetHelper.DeletePerson(App.current.CurrentUser.getId(), personInfo.getId(), new Handler() {
										@Override
										public void handleMessage(Message msg) {
											dialog.dismiss();

											pageIndex = 1;
											NetHelper.GetUserPersons(App.current.CurrentUser.getId(), keyword, pageIndex, 20, personsHandler, WhatRefreshData);

											super.handleMessage(msg);
										}
									}, 1);
								}
							});
							builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.cancel();
								}
							});

							AlertDialog dialog = builder.create();
							// Back cannot cancel the dialog, and the key listener swallows the
							// search key, so the dialog closes only through its two buttons.
							dialog.setCancelable(false);
							dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
								@Override
								public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
									if (keyCode == KeyEvent.KEYCODE_SEARCH) {
										return true;
									}
									return false;
								}
							});
							dialog.show();
							break;
					}
				}
			});
			listView.setOnSwipeListener(new ExListView.OnSwipeListener() {
				@Override
				public void onSwipeStart(int position) {
				}

				@Override
				public void onSwipeEnd(int position) {
				}
			});
			listView.setCloseInterpolator(new AnticipateInterpolator());
			listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long l) {
					listView.openSwipMenu(position);
					return true;
				}
			});
		}
		//社保查询
		if (actionType==ActionType_SIQuery){
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
					// Relies on each row view being a SwipeMenuLayout whose content view carries
					// the PersonInfo as its tag, rather than indexing personInfos by position.
					SwipeMenuLayout swipeMenuLayout=(SwipeMenuLayout)view;
					View contentView=swipeMenuLayout.getContentView();
					selectedPersonInfo=(PersonInfo)contentView.getTag();

					// The loading dialog stays up until the captcha image reply reaches
					// tasksHandler.
					showLoadingDialog();
					DoGetSICheckCode();
				}
			});
		}
		//公积金查询
		if (actionType==ActionType_HFQuery){
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
					SwipeMenuLayout swipeMenuLayout=(SwipeMenuLayout)view;
					View contentView=swipeMenuLayout.getContentView();
					selectedPersonInfo=(PersonInfo)contentView.getTag();

					showLoadingDialog();
					// Same pattern as the social insurance query, but starts the housing fund
					// captcha fetch.
					DoGetHFCheckCode();
				}
			});
		}
		//工资查询
		if (actionType==ActionType_Salary){
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
					SwipeMenuLayout swipeMenuLayout=(SwipeMenuLayout)view;
					View contentView=swipeMenuLayout.getContentView();
					selectedPersonInfo=(PersonInfo)contentView.getTag();

					// A salary lookup needs only a card number. It is prefilled from the person
					// and can be edited in the dialog.
					SetSAUserInfoDialog.DialogInfo dialogInfo=new SetSAUserInfoDialog.DialogInfo("工资查询：",selectedPersonInfo.getCardId());
					SetSAUserInfoDialog.OnDialogListener dialogListener=new SetSAUserInfoDialog.OnDialogListener(){
						@Override
						public void back(String cardId){
							// A changed card number is stored on the person and saved to the
							// server before the salary screen opens. A null or unchanged value
							// keeps the stored number.
							if (cardId!=null&&!cardId.equals(selectedPersonInfo.getCardId())){
								selectedPersonInfo.setCardId(cardId);
								NetHelper.SavePersonSAUserInfo(App.current.CurrentUser.getId(),selectedPersonInfo.getId(),selectedPersonInfo.getCardId(),null,1);
							}

							OpenSalaryInfo(selectedPersonInfo.getCardId());
						}
					};
					SetSAUserInfoDialog dialog=new SetSAUserInfoDialog(PersonsActivity.this,dialogInfo,dialogListener);
					dialog.setCanceledOnTouchOutside(false);
					dialog.show();
				}
			});
		}
		init();
	}

	/**
	 * Passes the card number to SalaryActivity under the key cardId.
	 */
	private void OpenSalaryInfo(String cardId){
		Intent intent=new Intent(getBaseContext(), SalaryActivity.class);
		Bundle mBundle = new Bundle();
		mBundle.putString("cardId", cardId);
		intent.putExtras(mBundle);
		startActivity(intent);
	}

	/**
	 * The housing fund chain uses what codes in the twenties, apart from the social insurance
	 * codes 1 to 5 and the detail codes built from them.
	 */
	final int WhatGetHFCheckCodeImage=21;
	private void DoGetHFCheckCode(){
		// The captcha arrives as a Bitmap on tasksHandler, or as null on failure.
		App.current.httpHelper.getBitmapByThread(HFSiteUrl + "/api.php?op=checkcode&code_len=4&font_size=20&width=130&height=50",tasksHandler,WhatGetHFCheckCodeImage);
	}

	final int WhatHFLogin=22;
	/**
	 * Posts the card number, password and captcha text as a form-encoded body. Success is judged
	 * later from the page content.
	 */
	private void DoHFLogin(String userName,String password,String ranCode){
		App.current.httpHelper.getHtmlByThread(HFSiteUrl + "/index.php?m=content&c=gjj&a=login",
				"cardNo="+encodeFormValue(userName)+"&password="+encodeFormValue(password)+"&verifyCode="+encodeFormValue(ranCode),true,false,"utf-8",tasksHandler,WhatHFLogin);
	}

	/**
	 * URL-encodes one form field as UTF-8. String.valueOf turns null into the text null instead of
	 * throwing; for example a b&c becomes a+b%26c. UTF-8 is always supported, so the catch only
	 * wraps the checked exception.
	 */
	private static String encodeFormValue(String value) {
		try {
			return URLEncoder.encode(String.valueOf(value), "utf-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	final int WhatGetHFSummary=23;
	/**
	 * Sent with an empty body after a successful login, so it is expected to reuse the logged-in
	 * session.
	 */
	private void DoGetHFSummary(){
		App.current.httpHelper.getHtmlByThread(HFSiteUrl + "/index.php?m=content&c=gjj&a=account","",true,false,"utf-8",tasksHandler, WhatGetHFSummary);
	}

	final int WhatGetSICheckCodeImage=1;
	private void DoGetSICheckCode(){
		App.current.httpHelper.getBitmapByThread(SISiteUrl + "/images/image.jsp",tasksHandler,WhatGetSICheckCodeImage);
	}

	final int WhatSILogin=2;
	/**
	 * Same as the housing fund login but with the social insurance site's field names.
	 */
	private void DoSILogin(String userName,String password,String ranCode){
		App.current.httpHelper.getHtmlByThread(SISiteUrl + "/LoginSIAction.do",
				"siusername="+encodeFormValue(userName)+"&sipassword="+encodeFormValue(password)+"&randCode="+encodeFormValue(ranCode),true,false,"utf-8",tasksHandler,WhatSILogin);
	}

	/**
	 * The detail code is never sent alone: DoGetSIEndMonth sends WhatGetSIPersonItemDetail*1000+n,
	 * so the default branch of tasksHandler can recover the item index n.
	 */
	final int WhatGetSIPersonBasicInfo=3;
	final int WhatGetSIPersonItems=4;
	final int WhatGetSIPersonItemDetail=5;
	/**
	 * 自开线程获取社保详细信息
	 */
	private void DoGetSIEndMonth()  {
		// Runs on its own thread because it blocks. It starts one detail request per item, and
		// each reply counts the latch down. Only after all replies does it close the loading
		// dialog and open SIPersonActivity. With no items the latch starts at zero and await
		// returns at once.
		new Thread() {
			@Override
			public void run() {
				final ArrayList<SIPersonInfoItem> Items=siPersonInfo.getItems();
				// The latch must exist before any request starts, since the replies count it down
				// on the main thread.
				tasksLatch=new CountDownLatch(Items.size());
				for (int n=0;n<Items.size();n++){
					SIPersonInfoItem item=Items.get(n);
					String detailUrl=item.getDetailUrl();
					// Example: the item at index 2 is tagged 5002, and 5002 % 1000 gives back 2.
					// Item indices must stay below 1000 for this to work.
					App.current.httpHelper.getHtmlByThread(detailUrl,tasksHandler,WhatGetSIPersonItemDetail*1000+n);
				}
				try {
					tasksLatch.await();
					closeLoadingDialog();
					OpenSIPersonInfo();
				} catch (InterruptedException e) {
					// If the thread is interrupted, the loading dialog stays open and no detail
					// screen opens.
					e.printStackTrace();
				}
			}
		}.start();
	}
	/**
	 * Handler subclass that carries a latch and the SIPersonInfoItem it belongs to; it adds no
	 * message handling of its own.
	 */
	class LatchHandler extends Handler{
		public CountDownLatch latch;
		public SIPersonInfoItem item;

		public LatchHandler(CountDownLatch latch,SIPersonInfoItem item){
			this.item=item;
			this.latch=latch;
		}
	}
	/**
	 * Recreated for each social insurance query by DoGetSIEndMonth and counted down once per
	 * detail reply in the default branch.
	 */
	CountDownLatch tasksLatch;
	/**
	 * Every site reply arrives here by what code. Each case either starts the next request in its
	 * chain, or ends the chain with the loading dialog closed and a toast. Any code without its
	 * own case is treated as a social insurance detail reply.
	 */
	final Handler tasksHandler=new Handler(){
		@Override
		public void handleMessage(Message msg){
			switch (msg.what){
				case WhatGetSICheckCodeImage: {
					// The spinner is closed so the credentials dialog can be filled in; it is
					// shown again when the user submits.
					closeLoadingDialog();
					Bitmap bmp=(Bitmap)msg.obj;
					if (bmp!=null){
						// Prefills the dialog with the person's stored site user name and
						// password, next to the captcha image.
						SetSIUserInfoDialog.DialogInfo dialogInfo=new SetSIUserInfoDialog.DialogInfo("社保查询：",selectedPersonInfo.getSIUserName(),selectedPersonInfo.getSIPassword(),bmp);
						SetSIUserInfoDialog.OnDialogListener dialogListener=new SetSIUserInfoDialog.OnDialogListener(){
							@Override
							public void back(String siusername,String sipassword,String checkcode){
								showLoadingDialog();
								selectedPersonInfo.setSIUserName(siusername);
								selectedPersonInfo.setSIPassword(sipassword);
								// Every submission sets this flag, so each successful login
								// afterwards saves the entered credentials once and then clears
								// it.
								selectedPersonInfoUpdated=true;
								DoSILogin(selectedPersonInfo.getSIUserName(),selectedPersonInfo.getSIPassword(),checkcode);
							}
						};
						SetSIUserInfoDialog dialog=new SetSIUserInfoDialog(PersonsActivity.this,dialogInfo,dialogListener);
						dialog.setCanceledOnTouchOutside(false);
						dialog.show();

					} else{
						Toast.makeText(listView.getContext(), "从社保网站获取验证码图片失败！", Toast.LENGTH_SHORT).show();
					}
					break;
				}
				case WhatSILogin: {
					String html=(String)msg.obj;
					// Login is judged by a marker text in the returned page; a null page or one
					// without the marker counts as failure.
					if (html != null && html.contains("密码修改")){
						if (selectedPersonInfoUpdated==true){
							NetHelper.SavePersonSIUserInfo(App.current.CurrentUser.getId(),selectedPersonInfo.getId(),
									selectedPersonInfo.getSIUserName(),selectedPersonInfo.getSIPassword(),null,1);
							selectedPersonInfoUpdated=false;
						}

						//获取员工基本信息
						App.current.httpHelper.getHtmlByThread(SISiteUrl + "/QueryInsuranceInfo.do?flag=1",
								tasksHandler,WhatGetSIPersonBasicInfo);
					}
					else {
						closeLoadingDialog();
						Toast.makeText(listView.getContext(), "登录社保网站失败！", Toast.LENGTH_SHORT).show();
					}
					break;
				}
				//员工社保基本信息
				case WhatGetSIPersonBasicInfo: {
					String html=(String)msg.obj;
					if (html !=null&& !html.equals("")){
						siPersonInfo=new SIPersonInfo();

						// In these patterns [\s|\S] is a character class that matches any
						// character, line breaks included. The lazy run therefore skips from the
						// label's th cell to the next td, and group 1 takes that cell's text.
						siPersonInfo.setSIUserName(ReHelper.Match(html,"个人编码:</th>[\\s|\\S]*?<td[\\s|\\S]*?>(.*?)</td>",1));
						siPersonInfo.setName(ReHelper.Match(html,"姓名:</th>[\\s|\\S]*?<td[\\s|\\S]*?>(.*?)</td>",1));
						siPersonInfo.setCardId(ReHelper.Match(html,"身份证号码:</th>[\\s|\\S]*?<td[\\s|\\S]*?>(.*?)</td>",1));
						siPersonInfo.setGender(ReHelper.Match(html,"性别:</th>[\\s|\\S]*?<td[\\s|\\S]*?>(.*?)</td>",1));
						siPersonInfo.setBirthday(ReHelper.Match(html,"出生日期:</th>[\\s|\\S]*?<td[\\s|\\S]*?>(.*?)</td>",1));
						siPersonInfo.setWorkDate(ReHelper.Match(html,"参工时间:</th>[\\s|\\S]*?<td[\\s|\\S]*?>(.*?)</td>",1));
						siPersonInfo.setWorkState(ReHelper.Match(html,"人员状态:</th>[\\s|\\S]*?<td[\\s|\\S]*?>(.*?)</td>",1));
						siPersonInfo.setWorkType(ReHelper.Match(html,"个人身份:</th>[\\s|\\S]*?<td[\\s|\\S]*?>(.*?)</td>",1));
						siPersonInfo.setJiGou(ReHelper.Match(html,"经办机构:</th>[\\s|\\S]*?<td[\\s|\\S]*?>(.*?)</td>",1));
						siPersonInfo.setBankName(ReHelper.Match(html,"开户银行:</th>[\\s|\\S]*?<td[\\s|\\S]*?>(.*?)</td>",1));
						siPersonInfo.setBankAccount(ReHelper.Match(html,"银行账户:</th>[\\s|\\S]*?<td[\\s|\\S]*?>(.*?)</td>",1));
						siPersonInfo.setMobile(ReHelper.Match(html,"移动电话:</th>[\\s|\\S]*?<td[\\s|\\S]*?>(.*?)</td>",1));

						// Basic info parsed; the chain continues with the insurance item table.
						App.current.httpHelper.getHtmlByThread(SISiteUrl + "/QueryInsuranceInfo.do?flag=2",
								tasksHandler,WhatGetSIPersonItems);
					}
					else {
						closeLoadingDialog();
						Toast.makeText(listView.getContext(), "从社保网站获取用户基本信息失败！", Toast.LENGTH_SHORT).show();
					}
					break;
				}
				//员工社保项目信息
				case WhatGetSIPersonItems: {
					String html=(String)msg.obj;
					if (html !=null&& !html.equals("")){
						// Each match is one table row. The first is a header row and is skipped.
						ArrayList<String> rows=ReHelper.Matches(html,"<tr>[\\s|\\S]*?<t[\\s|\\S]*?</tr>");
						boolean first=true;
						ArrayList<SIPersonInfoItem> Items=new ArrayList<SIPersonInfoItem>();
						for (String row:rows){
							if (first){
								//跳过第一行
								first=false;
								continue;
							}
							SIPersonInfoItem item=new SIPersonInfoItem();
							item.setItemNo(Integer.parseInt(ReHelper.Match(row,"width=\"3%\">(\\d+)</td>",1)));
							item.setItemName(ReHelper.Match(row,"width=\"11%\">(.*?)</td>",1));
							// Two columns share the 6% width: digits only are read here as the
							// company number, and a run without digits further down as the JoGou
							// value.
							item.setCompanyNo(Integer.parseInt(ReHelper.Match(row,"width=\"6%\">(\\d+)</td>",1)));
							item.setCompanyName(ReHelper.Match(row,"width=\"27%\">(.*?)</td>",1));
							item.setState(ReHelper.Match(row,"width=\"8%\">(.*?)</td>",1));
							item.setFromDate(ReHelper.Match(row,"width=\"10%\">(.*?)</td>",1));
							item.setItemType(ReHelper.Match(row,"width=\"16%\">(.*?)</td>",1));
							item.setJoGou(ReHelper.Match(row,"width=\"6%\">([^\\d]*?)</td>",1));
							// The detail link is relative, so the site root is prefixed.
							String detailUrl=SISiteUrl+ReHelper.Match(row,"href=\"(.*?)\" target=\"iframepage\">查看明细</a>",1);
							item.setDetailUrl(detailUrl);

							Items.add(item);
						}
						siPersonInfo.setItems(Items);
						// Item parsing ends here; start and end months are filled in by the detail
						// requests.
						DoGetSIEndMonth();
					}
					else {
						closeLoadingDialog();
						Toast.makeText(listView.getContext(), "从社保网站获取用户参保信息失败！", Toast.LENGTH_SHORT).show();
					}
					break;
				}
				//公积金任务
				case WhatGetHFCheckCodeImage: {
					closeLoadingDialog();
					Bitmap bmp=(Bitmap)msg.obj;
					if (bmp!=null){
						SetHFUserInfoDialog.DialogInfo dialogInfo=new SetHFUserInfoDialog.DialogInfo("公积金查询：",selectedPersonInfo.getHFUserName(),selectedPersonInfo.getHFPassword(),bmp);
						SetHFUserInfoDialog.OnDialogListener dialogListener=new SetHFUserInfoDialog.OnDialogListener(){
							@Override
							public void back(String hfusername,String hfpassword,String checkcode){
								showLoadingDialog();
								selectedPersonInfo.setHFUserName(hfusername);
								selectedPersonInfo.setHFPassword(hfpassword);
								selectedPersonInfoUpdated=true;
								DoHFLogin(selectedPersonInfo.getHFUserName(),selectedPersonInfo.getHFPassword(),checkcode);
							}
						};
						SetHFUserInfoDialog dialog=new SetHFUserInfoDialog(PersonsActivity.this,dialogInfo,dialogListener);
						dialog.setCanceledOnTouchOutside(false);
						dialog.show();
					}
					else {
						Toast.makeText(listView.getContext(),"从公积金网站获取验证码图片失败！", Toast.LENGTH_SHORT).show();
					}
					break;
				}
				case WhatHFLogin:{
					String html=(String)msg.obj;
					// As with the social insurance login, success is judged by a marker text in
					// the page.
					if (html != null && html.contains("个人账户信息")){
						if (selectedPersonInfoUpdated==true){
							NetHelper.SavePersonHFUserInfo(App.current.CurrentUser.getId(), selectedPersonInfo.getId(),
									selectedPersonInfo.getHFUserName(), selectedPersonInfo.getHFPassword(), null, 1);
							selectedPersonInfoUpdated = false;
						}

						// Only the content div is searched, so matching labels elsewhere on the
						// page cannot match.
						String content=ReHelper.Match(html,"<div class=\"content\">([\\s|\\S]*?)</div>[\\s]*?</div>",1);

						// A fresh model is started on each successful login and completed by the
						// summary reply.
						hfPersonInfo=new HFPersonInfo();
						hfPersonInfo.setHFID(ReHelper.Match(content,"个人客户号</td>[\\s|\\S]*?>(.*?)</td>",1));
						hfPersonInfo.setName(ReHelper.Match(content,"姓名</td>[\\s|\\S]*?>(.*?)</td>",1));
						hfPersonInfo.setCardId(ReHelper.Match(content,"证件号码</td>[\\s|\\S]*?>(.*?)</td>",1));
						hfPersonInfo.setEmail(ReHelper.Match(content,"电子邮件</td>[\\s|\\S]*?>(.*?)</td>",1));
						hfPersonInfo.setMobile(ReHelper.Match(content,"电话号码</td>[\\s|\\S]*?>(.*?)</td>",1));

						DoGetHFSummary();
					}
					else {
						closeLoadingDialog();
						Toast.makeText(listView.getContext(),"登录公积金网站失败！", Toast.LENGTH_SHORT).show();
					}
					break;
				}
				case WhatGetHFSummary:{
					String html=(String)msg.obj;
					// The summary page must carry its own marker text; otherwise the chain ends
					// with a toast.
					if (html != null && html.contains("个人缴存信息")){
						String content=ReHelper.Match(html,"<div class=\"content\">([\\s|\\S]*?)</div>[\\s]*?</div>",1);

						hfPersonInfo.setCompanyNo(ReHelper.Match(content,"单位客户号</td>[\\s|\\S]*?>(.*?)</td>",1));
						hfPersonInfo.setCompanyName(ReHelper.Match(content,"单位客户名称</td>[\\s|\\S]*?>(.*?)</td>",1));
						hfPersonInfo.setEndMonth(ReHelper.Match(content,"缴至年月</td>[\\s|\\S]*?>(.*?)</td>",1));
						// Amounts are parsed from the cell text as doubles.
						hfPersonInfo.setBaseNum(Double.parseDouble(ReHelper.Match(content,"缴存基数</td>[\\s|\\S]*?>(.*?)</td>",1)));
						hfPersonInfo.setCompanyNum(Double.parseDouble(ReHelper.Match(content,"单位月缴存额</td>[\\s|\\S]*?>(.*?)</td>",1)));
						hfPersonInfo.setPersonalNum(Double.parseDouble(ReHelper.Match(content,"个人月缴存额</td>[\\s|\\S]*?>(.*?)</td>",1)));
						hfPersonInfo.setAmount(Double.parseDouble(ReHelper.Match(content,"当前余额</td>[\\s|\\S]*?>(.*?)</td>",1)));
						hfPersonInfo.setState(ReHelper.Match(content,"账户状态</td>[\\s|\\S]*?>(.*?)</td>",1));

						closeLoadingDialog();
						// The chain ends here; the filled model goes to the detail screen.
						OpenHFPersonInfo();
					}
					else {
						closeLoadingDialog();
						Toast.makeText(listView.getContext(),"从公积金网站获取用户缴存信息失败！", Toast.LENGTH_SHORT).show();
					}
					break;
				}
				//社保明细结果，msg.what 的后三位为项目序号
				default: {
					// Recovers the item index from the code built in DoGetSIEndMonth; for example
					// 5003 % 1000 = 3.
					int n=msg.what%1000;
					SIPersonInfoItem item=siPersonInfo.getItems().get(n);
					String html=(String)msg.obj;
					if (html != null && !html.equals("")) {
						// Matches table rows whose first cell is a six-digit value followed by a
						// cell holding the item's company name. Pattern.quote keeps characters in
						// the name from acting as regex syntax.
						String re="<tr>[\\s|\\S]*?<td[ |\\S]*?>(\\d{6})</td>[\\s]*?<td[ |\\S]*?>"+Pattern.quote(item.getCompanyName())+"</td>[\\s|\\S]*?</tr>";
						ArrayList<String> rows = ReHelper.Matches(html,re);
						if (rows.size()>0) {
							// The first matching row gives the end month and the last gives the
							// start month, so rows are read as newest first: for matches A, B, C
							// the item runs from C to A. With no match both months stay unset.
							String endMonth = ReHelper.Match(rows.get(0), re, 1);
							item.setEndMonth(endMonth);
							String startMonth = ReHelper.Match(rows.get(rows.size()-1), re, 1);
							item.setStartMonth(startMonth);
						}
					}
					else{
						// An empty or failed page marks both months with a placeholder rather than
						// leaving them unset.
						item.setStartMonth("-_-");
						item.setEndMonth("-_-");
					}
					// Counted down on every path, so the waiting thread is released once every
					// item has replied.
					tasksLatch.countDown();
					break;
				}
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Hands the parsed housing fund model to HFPersonActivity as a Serializable extra.
	 */
	private void OpenHFPersonInfo(){
		Intent intent=new Intent(getBaseContext(),HFPersonActivity.class);
		Bundle mBundle = new Bundle();
		mBundle.putSerializable("HFPersonInfo",hfPersonInfo);
		intent.putExtras(mBundle);
		startActivity(intent);
	}

	/**
	 * Called from the DoGetSIEndMonth thread once every detail reply is in.
	 */
	private void OpenSIPersonInfo(){
		Intent intent=new Intent(getBaseContext(),SIPersonActivity.class);
		Bundle mBundle = new Bundle();
		mBundle.putSerializable("SIPersonInfo",siPersonInfo);
		intent.putExtras(mBundle);
		startActivity(intent);
	}

	/**
	 * Shared state of one site query: the tapped person, whether its credentials were just
	 * submitted, and the models that tasksHandler fills step by step.
	 */
	private PersonInfo selectedPersonInfo=null;
	private boolean selectedPersonInfoUpdated=false;
	private SIPersonInfo siPersonInfo=null;
	private HFPersonInfo hfPersonInfo=null;

	/**
	 * Created by the WhatInitData reply and then reused: refresh clears and refills it and load
	 * appends to it, so the adapter built on it stays in step.
	 */
	LinkedList<PersonInfo> personInfos;
	/**
	 * what codes for personsHandler. The init reply must come first, since refresh and load use
	 * the list and adapter it creates.
	 */
	private final int WhatInitData = 1;
	private final int WhatRefreshData = 2;
	private final int WhatLoadData = 3;
	private Handler personsHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String json = (String) msg.obj;
			// Every case decrypts the same encrypted fields of each person with cPubDecrypt before
			// they reach the adapter.
			final RSAHelper rsaHelper = new RSAHelper();
			GetUserPersonsResponseInfo responseInfo = JSONHelper.parseObject(json, GetUserPersonsResponseInfo.class);
			// A reply that does not parse is treated as an empty page.
			if (responseInfo == null) responseInfo = new GetUserPersonsResponseInfo();
			switch (msg.what) {
				case WhatInitData: {
					personInfos = responseInfo.getData();
					if (personInfos == null) {
						personInfos = new LinkedList<>();
					}
					for (PersonInfo personInfo : personInfos) {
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

					}
					// Only this case creates the adapter; the later cases just notify it.
					personsAdapter = new PersonListViewAdapter(listView.getContext(), personInfos);
					listView.setAdapter(personsAdapter);

					// After the first page, the list is told how many rows came back and that
					// loading is finished.
					listView.setResultSize(personInfos.size());
					listView.onLoadComplete();

					closeLoadingDialog();
				}
				break;

				case WhatRefreshData: {
					// Refresh empties the existing list in place instead of replacing it, so the
					// adapter's reference stays valid.
					personInfos.clear();
					if (responseInfo.getData() != null) {
						personInfos.addAll(responseInfo.getData());
					}
					if (personInfos == null) {
						personInfos = new LinkedList<>();
					}
					for (PersonInfo personInfo : personInfos) {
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

					}
					personsAdapter.notifyDataSetChanged();

					// Ends the pull-to-refresh state before reporting the new row count.
					listView.onRefreshComplete();

					listView.setResultSize(personInfos.size());
					listView.onLoadComplete();
				}
				break;

				case WhatLoadData: {
					// The new page is decrypted on its own before being appended.
					LinkedList<PersonInfo> tempList = responseInfo.getData();
					if (tempList == null) {
						tempList = new LinkedList<>();
					}
					for (PersonInfo personInfo : tempList) {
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
					}
					personInfos.addAll(tempList);
					personsAdapter.notifyDataSetChanged();

					// Unlike the other cases, this passes the size of the new page alone, not the
					// total.
					listView.setResultSize(tempList.size());
					listView.onLoadComplete();
				}
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Shows the spinner and asks for page 1. With no signed-in user no request is made, and the
	 * spinner stays until the user cancels it.
	 */
	private void init() {
		showLoadingDialog();
		if (App.current.CurrentUser != null) {
			pageIndex = 1;
			NetHelper.GetUserPersons(App.current.CurrentUser.getId(), keyword, pageIndex, 20, personsHandler, WhatInitData);
		}
	}

	public void showLoadingDialog() {
		showLoadingDialog(null);
	}

	/**
	 * The dialog is built once. text is used only on that first call, and later calls reuse the
	 * same dialog whatever text they pass. A dialog that is already visible is not shown again.
	 */
	public void showLoadingDialog(String text) {
		if (loadingDialog == null) {
			if (text == null) {
				loadingDialog = new LoadingDialog(this);
			} else {
				loadingDialog = new LoadingDialog(this, text);
			}
			loadingDialog.setCancelable(true); // 点击按钮能否取消显示
		}
		if (!loadingDialog.isShowing()) {
			loadingDialog.show();
		}
	}

	/**
	 * Does nothing if the dialog was never created or is already hidden, so every failure path can
	 * call it.
	 */
	public void closeLoadingDialog() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}
}
