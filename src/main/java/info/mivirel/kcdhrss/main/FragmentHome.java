/*
 * Builds the home screen shown inside MainActivity: an ad carousel fetched from the server, a grid
 * of service tiles and a short list of recent questions. onCreateView inflates the layout only
 * once, keeps the looked-up views in a Controls holder stored as the root view's tag, wires the
 * tile clicks, then starts two network loads whose Handler callbacks fill the carousel and the
 * question list. Several tiles treat a user as logged in only when App.current.CurrentUser is set
 * with a non-zero id, and otherwise open the login screen. The carousel pads its data with a copy
 * at each end so paging wraps around, and a self-posting Runnable on adHandler advances it until
 * onDestroy removes it.
 */
package info.mivirel.kcdhrss.main;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import info.mivirel.kcdhrss.App;
import info.mivirel.kcdhrss.R;
import info.mivirel.kcdhrss.activities.ExpertsActivity;
import info.mivirel.kcdhrss.activities.HFCalcActivity;
import info.mivirel.kcdhrss.activities.MessagesActivity;
import info.mivirel.kcdhrss.activities.PersonsActivity;
import info.mivirel.kcdhrss.activities.QuestionInfoActivity;
import info.mivirel.kcdhrss.activities.QuestionsActivity;
import info.mivirel.kcdhrss.activities.SICalcActivity;
import info.mivirel.kcdhrss.activities.ServiceItemsActivity;
import info.mivirel.kcdhrss.activities.ViewPageActivity;
import info.mivirel.kcdhrss.adapters.HomeADListAdapter;
import info.mivirel.kcdhrss.controls.CircleImageView;
import info.mivirel.kcdhrss.dialogs.LoadingDialog;
import info.mivirel.kcdhrss.helpers.JSONHelper;
import info.mivirel.kcdhrss.helpers.NetHelper;
import info.mivirel.kcdhrss.login.LoginActivity;
import info.mivirel.kcdhrss.models.HomeADInfo;
import info.mivirel.kcdhrss.models.KF5PostInfo;
import info.mivirel.kcdhrss.models.QuestionInfo;
import info.mivirel.kcdhrss.net.GetHomeADsResponseInfo;
import info.mivirel.kcdhrss.net.GetKF5PostsResponseInfo;
import info.mivirel.kcdhrss.utils.AsyncBitmapLoader;
import info.mivirel.kcdhrss.utils.ConvertUtils;

import java.util.LinkedList;

public class FragmentHome extends Fragment {
    public static String LoadDataKey = "FragmentHome";

    private View rootView;
    /**
     * Holder of the looked-up child views; created in onCreate and, once the layout exists,
     * replaced from rootView's tag so it always matches the views of the reused rootView.
     */
    private Controls controls;
    /**
     * Index among the indicator dots, not among pager pages, of the dot last drawn as selected;
     * its start value 0 matches the first real page, which is page 1.
     */
    private int previousSelectPosition = 0;
    private MainActivity mainActivity;
    private LoadingDialog loadingDialog;
    /**
     * Carousel data as returned by the server plus the two wrap-around copies, so the real ads sit
     * at indices 1 to size-2.
     */
    private LinkedList<HomeADInfo> adListData;
    private HomeADListAdapter adListAdapter;
    /**
     * Milliseconds before the next automatic carousel advance, used both by the runnable and when
     * a page selection restarts the timer.
     */
    private int adDelay = 5000;

    /**
     * Creates the Controls holder here so that onCreateView has an object to fill on the first
     * inflation.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        controls = new Controls();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);

        // The cast requires the host to be MainActivity; the listeners below use this reference to
        // start screens and switch tabs.
        mainActivity = (MainActivity) getActivity();
        //只在首次创建时加载布局，之后复用rootView
        if (rootView == null) {
            // Inflated without a parent because the fragment manager attaches the returned view
            // itself; later onCreateView calls reuse this same tree instead of inflating again.
            rootView = inflater.inflate(R.layout.fragment_home, null);

            controls.scrollView = (ScrollView) rootView.findViewById(R.id.scrollView);
            controls.avatar = (CircleImageView) rootView.findViewById(R.id.avatar);
            controls.btnMessage = (ImageButton) rootView.findViewById(R.id.btnMessage);
            controls.listView = (LinearLayout) rootView.findViewById(R.id.listView);
            controls.tileDial = (LinearLayout) rootView.findViewById(R.id.tileDial);
            controls.tileSIBuy = (LinearLayout) rootView.findViewById(R.id.tileSIBuy);
            controls.tileSIQuery = (LinearLayout) rootView.findViewById(R.id.tileSIQuery);
            controls.tileSICalc = (LinearLayout) rootView.findViewById(R.id.tileSICalc);
            controls.tileHFBuy = (LinearLayout) rootView.findViewById(R.id.tileHFBuy);
            controls.tileHFQuery = (LinearLayout) rootView.findViewById(R.id.tileHFQuery);
            controls.tileHFCalc = (LinearLayout) rootView.findViewById(R.id.tileHFCalc);
            controls.tileServices = (LinearLayout) rootView.findViewById(R.id.tileServices);
            controls.tileSalarys = (LinearLayout) rootView.findViewById(R.id.tileSalarys);
            controls.tileConsults = (LinearLayout) rootView.findViewById(R.id.tileConsults);
            controls.tileHelps = (LinearLayout) rootView.findViewById(R.id.tileHelps);
            controls.showMoreQuestions1 = (TextView) rootView.findViewById(R.id.showMoreQuestions1);
            controls.showMoreQuestions2 = (TextView) rootView.findViewById(R.id.showMoreQuestions2);
            controls.adViewPager = (ViewPager) rootView.findViewById(R.id.homeADList);
            controls.adPoints = (LinearLayout) rootView.findViewById(R.id.adPoints);

            // Storing the holder as the tag is what lets the else branch recover the same view
            // references when rootView is reused.
            rootView.setTag(controls);
        } else {
            controls = (Controls) rootView.getTag();
        }

        // A reused rootView can still be attached to the container it was returned to before, and
        // a view may have only one parent, so it is detached before being returned again.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }

        // A user without an avatar (null or empty) gets the bundled icon.
        if (App.current.CurrentUser != null && App.current.CurrentUser.getAvatar() != null && !"".equals(App.current.CurrentUser.getAvatar())) {
            //获取位图，异步加载完成后通过回调填充
            Bitmap bitmap = App.current.asyncBitmapLoader.loadBitmap(controls.avatar, App.current.CurrentUser.getAvatar(), new AsyncBitmapLoader.ImageCallBack() {
                // Runs when the asynchronous load finishes; the view handed back is the avatar
                // passed in, so the cast holds, and a null bitmap leaves the current image.
                @Override
                public void imageLoad(View view, Bitmap bitmap) {
                    if (bitmap != null) {
                        ((CircleImageView) view).setImageBitmap(bitmap);
                    }
                }
            });

            // A null return leaves the avatar unchanged until the callback supplies an image.
            if (bitmap != null) {
                //已有位图时直接显示
                controls.avatar.setImageBitmap(bitmap);
            }
        } else {
            // Also reached for a logged-out user, so the bundled icon replaces an avatar that a
            // reused view may still show.
            controls.avatar.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_avatar));
        }

        controls.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Logged-in test shared with the message, buy, query and salary tiles: a
                // CurrentUser must exist and its id must not be 0.
                if (App.current.CurrentUser != null && App.current.CurrentUser.getId() != 0) {
                    // Switches MainActivity to tab index 3 rather than opening a new screen.
                    mainActivity.SetCurrentTab(3);
                    return;
                }
                OpenLogin();
            }
        });

        controls.btnMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (App.current.CurrentUser != null && App.current.CurrentUser.getId() != 0) {
                    Intent intent = new Intent(mainActivity, MessagesActivity.class);
                    mainActivity.startActivity(intent);
                    return;
                }
                OpenLogin();
            }
        });

        //广告
        initADPagerView();

        //拨号
        controls.tileDial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ACTION_DIAL only opens the dialer with the number filled in and leaves the call
                // to the user, so no call permission is needed.
                Uri uri = Uri.parse("tel:" + "02800000000");
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_DIAL);
                intent.setData(uri);
                mainActivity.startActivity(intent);
            }
        });

        //社会保险购买
        controls.tileSIBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (App.current.CurrentUser != null && App.current.CurrentUser.getId() != 0) {
                    Intent intent = new Intent(getContext(), SICalcActivity.class);
                    mainActivity.startActivity(intent);
                    return;
                }
                OpenLogin();
            }
        });

        //社会保险记录
        controls.tileSIQuery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (App.current.CurrentUser != null && App.current.CurrentUser.getId() != 0) {
                    Intent intent = new Intent(mainActivity, PersonsActivity.class);
                    // PersonsActivity serves the SIQuery, HFQuery and Salary tiles, which differ
                    // only in this ActionType extra.
                    intent.putExtra("ActionType", PersonsActivity.ActionType_SIQuery);
                    mainActivity.startActivity(intent);
                    return;
                }
                OpenLogin();
            }
        });

        //社会保险计算器
        controls.tileSICalc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mainActivity, ViewPageActivity.class);
                // The calculators and help are web pages under App.PortalUrl, shown by
                // ViewPageActivity from the url extra, and need no login.
                intent.putExtra("url", App.PortalUrl + "/SICalcs.html");
                startActivity(intent);
            }
        });

        //公积金购买
        controls.tileHFBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (App.current.CurrentUser != null && App.current.CurrentUser.getId() != 0) {
                    Intent intent = new Intent(mainActivity, HFCalcActivity.class);
                    mainActivity.startActivity(intent);
                    return;
                }
                OpenLogin();
            }
        });

        //公积金记录
        controls.tileHFQuery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (App.current.CurrentUser != null && App.current.CurrentUser.getId() != 0) {
                    Intent intent = new Intent(mainActivity, PersonsActivity.class);
                    intent.putExtra("ActionType", PersonsActivity.ActionType_HFQuery);
                    mainActivity.startActivity(intent);
                    return;
                }
                OpenLogin();
            }
        });

        //公积金计算器
        controls.tileHFCalc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mainActivity, ViewPageActivity.class);
                intent.putExtra("url", App.PortalUrl + "/HFCalcs.html");
                startActivity(intent);
            }
        });

        //服务指南
        controls.tileServices.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mainActivity, ServiceItemsActivity.class);
                // Started for result on the activity with request code 2, so the result goes to
                // MainActivity's onActivityResult, not to this fragment.
                mainActivity.startActivityForResult(intent, 2);
            }
        });

        //已办工资
        controls.tileSalarys.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (App.current.CurrentUser != null && App.current.CurrentUser.getId() != 0) {
                    Intent intent = new Intent(mainActivity, PersonsActivity.class);
                    intent.putExtra("ActionType", PersonsActivity.ActionType_Salary);
                    mainActivity.startActivity(intent);
                    return;
                }
                OpenLogin();
            }
        });

        //线上咨询
        controls.tileConsults.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mainActivity, ExpertsActivity.class);
                mainActivity.startActivity(intent);
            }
        });

        //帮助
        controls.tileHelps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mainActivity, ViewPageActivity.class);
                intent.putExtra("url", App.PortalUrl + "/help.html");
                startActivity(intent);
            }
        });

        // The question list loads independently of the carousel, so the two responses may arrive
        // in either order.
        initQuestionsList();

        //显示更多问题
        controls.showMoreQuestions1.setOnClickListener(showMoreQuestions);
        // Both links share one listener object defined further down.
        controls.showMoreQuestions2.setOnClickListener(showMoreQuestions);

        return rootView;
    }

    /**
     * 初始化AD滚动组件
     */
    private void initADPagerView() {
        // Requests page 1 with up to 10 ads; the Handler is created on the main thread running
        // onCreateView, so handleMessage may touch the views.
        NetHelper.GetHomeADList(1, 10, new Handler() {
            @Override
            public void handleMessage(Message message) {
                // message.obj carries the raw JSON text; a parse that yields null is handled below
                // as a network failure that closes the activity.
                String jsonStr = (String) message.obj;
                GetHomeADsResponseInfo responseInfo = JSONHelper.parseObject(jsonStr, GetHomeADsResponseInfo.class);
                if (responseInfo != null) {
                    adListData = responseInfo.getData();

                    //首尾补充副本，实现无限滚动
                    if (adListData.size() > 0) {
                        // Example: ads A, B, C become C, A, B, C, A. Both clones are taken before
                        // either insertion, so index 0 and size-1 still mean the real first and
                        // last ads when cloned.
                        try {
                            HomeADInfo newFirst = (HomeADInfo) adListData.get(0).clone();
                            HomeADInfo newLast = (HomeADInfo) adListData.get(adListData.size() - 1).clone();
                            adListData.add(newFirst);
                            adListData.add(0, newLast);
                        } catch (CloneNotSupportedException e) {
                            e.printStackTrace();
                        }
                    }

                    // Every item gets its listener here, the two copies included, so a copy is
                    // handled the same way as the ad it duplicates.
                    for (int n = 0; n < adListData.size(); n++) {
                        HomeADInfo item = adListData.get(n);
                        // Comparing with the constant on the left lets an item with a null tag
                        // simply match nothing.
                        if ("Call".equals(item.getTag())) {
                            //点击拨打电话
                            item.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Expects the clicked view's tag to be an Integer index into
                                    // adListData; the number dialed is that item's data value.
                                    HomeADInfo item = adListData.get((Integer) view.getTag());

                                    Uri uri = Uri.parse("tel:" + item.getData());
                                    Intent intent = new Intent();
                                    intent.setAction(Intent.ACTION_DIAL);
                                    intent.setData(uri);
                                    mainActivity.startActivity(intent);
                                }
                            });
                        } else if ("Reg".equals(item.getTag()) && App.current.CurrentUser == null) {
                            //点击打开登录页
                            item.setOnClickListener(new View.OnClickListener() {
                                // Attached only when no user existed at load time; items with tags
                                // other than Call and Reg get no listener here.
                                @Override
                                public void onClick(View view) {
                                    OpenLogin();
                                }
                            });
                        }
                    }

                    // Dots are rebuilt on each load, one per real ad: the loop skips index 0 and
                    // size-1, the copies, so C, A, B, C, A gives three dots.
                    controls.adPoints.removeAllViews();
                    for (int n = 1; n < adListData.size() - 1; n++) {
                        //创建指示点
                        View point = new View(mainActivity);
                        point.setBackgroundResource(R.drawable.point_background_2);
                        // The 5 by 5 size given here is replaced by the 6dp width and height set
                        // just below.
                        LinearLayout.LayoutParams View_Params = new LinearLayout.LayoutParams(5, 5);
                        View_Params.leftMargin = 10;
                        View_Params.width = ConvertUtils.dp2px(mainActivity, 6);
                        View_Params.height = ConvertUtils.dp2px(mainActivity, 6);
                        point.setLayoutParams(View_Params);
                        // Every dot starts disabled; after the first page is set, only the dot at
                        // previousSelectPosition is enabled.
                        point.setEnabled(false);
                        controls.adPoints.addView(point);
                    }

                    adListAdapter = new HomeADListAdapter(adListData);
                    controls.adViewPager.setOffscreenPageLimit(adListData.size()); //预加载所有图片
                    controls.adViewPager.setAdapter(adListAdapter);

                    // The listener of an earlier load on this reused pager is replaced, not added to.
                    controls.adViewPager.clearOnPageChangeListeners();
                    controls.adViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                        @Override
                        public void onPageScrolled(int i, float v, int i1) {
                        }

                        @Override
                        public void onPageSelected(int position) {
                            // Returns early for an empty list so the size-2 divisor below is never
                            // used on an empty list.
                            if (adListData.size() == 0) {
                                return;
                            }

                            // Example with five padded entries: selecting page 0 jumps to 3, the
                            // real C, and selecting page 4 jumps to 1, the real A; pages 1 to 3
                            // stay as they are.
                            int resultPosition = position;
                            //如果滑到补充的副本，跳到对应的实际数据
                            if (position == 0) {
                                resultPosition = adListData.size() - 2;
                            } else if (position == adListData.size() - 1) {
                                resultPosition = 1;
                            }

                            //如果页号发生变化，跳转后直接返回
                            if (position != resultPosition) {
                                // Jumping without animation hides the wrap; the jump itself fires
                                // onPageSelected again with the real position, which then updates
                                // the dots and timer, hence the early return.
                                controls.adViewPager.setCurrentItem(resultPosition, false);
                                return;
                            }

                            //还原默认选中的背景
                            View point = controls.adPoints.getChildAt(previousSelectPosition);
                            if (point != null) {
                                point.setBackgroundResource(R.drawable.point_background_2);
                            }

                            // Maps a real page to its dot: with five entries, page 1 gives (0 % 3)
                            // = 0, page 2 gives 1 and page 3 gives 2.
                            previousSelectPosition = (position - 1) % (adListData.size() - 2);
                            // Resizes the pager to the height of its child at this index so that
                            // pages of different height fit.
                            View view = controls.adViewPager.getChildAt(position);
                            if (view != null) {
                                int height = view.getHeight();
                                ViewGroup.LayoutParams params = controls.adViewPager.getLayoutParams();
                                params.height = height;
                                controls.adViewPager.setLayoutParams(params);
                            }

                            //设置选中效果
                            point = controls.adPoints.getChildAt((position - 1) % (adListData.size() - 2));
                            if (point != null) {
                                point.setBackgroundResource(R.drawable.point_background);
                            }

                            // Removing pending posts before posting again means a manual swipe
                            // pushes the next automatic advance a full adDelay away.
                            adHandler.removeCallbacks(adRunnable);
                            adHandler.postDelayed(adRunnable, adDelay);
                        }

                        @Override
                        public void onPageScrollStateChanged(int i) {
                        }
                    });

                    //设置初始页
                    controls.adViewPager.setCurrentItem(1);

                    // Page 1 is the first real ad and previousSelectPosition is 0 on the first
                    // load, so the first dot is enabled; the setCurrentItem(1) call from the
                    // adapter's start page 0 goes through onPageSelected, which starts the
                    // auto-advance timer.
                    View point = controls.adPoints.getChildAt(previousSelectPosition);
                    if (point != null) {
                        point.setEnabled(true);
                    }
                    super.handleMessage(message);
                } else {
                    // Any unparsable response shows a toast asking the user to check the network
                    // and then closes the whole main activity.
                    Toast.makeText(mainActivity, "网络异常，请确认网络连接！", Toast.LENGTH_SHORT).show();
                    mainActivity.finish();
                }
            }
        }, 1);
    }

    /**
     * Started on the activity with request code 1, so MainActivity receives the login result;
     * TabId 0 is passed along as an extra.
     */
    private void OpenLogin() {
        Intent intent = new Intent(mainActivity, LoginActivity.class);
        intent.putExtra("TabId", 0);
        mainActivity.startActivityForResult(intent, 1);
    }

    /**
     * Created with the fragment, bound to the looper of the thread constructing it, which is where
     * adRunnable runs.
     */
    private Handler adHandler = new Handler();
    /**
     * Advances the carousel one page and posts itself again after adDelay; stepping past the last
     * real page lands on the trailing copy, which onPageSelected turns into page 1.
     */
    private Runnable adRunnable = new Runnable() {
        @Override
        public void run() {
            if (controls.adViewPager != null) {
                controls.adViewPager.setCurrentItem(controls.adViewPager.getCurrentItem() + 1);
            }
            adHandler.postDelayed(this, adDelay);
        }
    };

    QuestionInfo[] questionInfos;

    /**
     * 初始问题列表数据
     */
    private void initQuestionsList() {
        // Requests page 1 with up to 30 posts, of which at most 11 are shown.
        NetHelper.KF5PostsGet(1, 30, new Handler() {
            @Override
            public void handleMessage(Message message) {
                String jsonStr = (String) message.obj;
                GetKF5PostsResponseInfo response = JSONHelper.parseObject(jsonStr, GetKF5PostsResponseInfo.class);
                if (response != null) {
                    LinkedList<KF5PostInfo> questionInfos = response.getPosts();

                    if (questionInfos != null) {
                        // Clears earlier rows so a reload replaces the list instead of appending
                        // to it.
                        controls.listView.removeAllViews();
                        int n = 0;
                        for (KF5PostInfo item : questionInfos) {
                            // n is tested before it is incremented: the items reaching n = 1
                            // through 11 are shown, and the twelfth stops the loop when the test
                            // sees 11.
                            if (n++ > 10) {
                                break;
                            }
                            // n has already been incremented, so n > 1 puts a 1dp divider before
                            // every item except the first.
                            if (n > 1) {
                                View lineView = new ImageView(mainActivity);
                                LinearLayout.LayoutParams lineViewLayout = new LinearLayout.LayoutParams(
                                        LinearLayout.LayoutParams.MATCH_PARENT,
                                        LinearLayout.LayoutParams.WRAP_CONTENT);
                                lineViewLayout.height = ConvertUtils.dp2px(mainActivity, 1);
                                lineView.setBackgroundColor(Color.parseColor("#F1F1F1"));
                                lineView.setLayoutParams(lineViewLayout);
                                controls.listView.addView(lineView);
                            }

                            LayoutInflater inflater = LayoutInflater.from(mainActivity);
                            View itemView = inflater.inflate(R.layout.home_listview_question_item, null);
                            itemView.setClickable(true);
                            itemView.setFocusable(true);
                            // The post itself is the tag, read back by the click listener to get
                            // its id.
                            itemView.setTag(item);

                            TextView title = (TextView) itemView.findViewById(R.id.title);
                            LinearLayout tagsView = (LinearLayout) itemView.findViewById(R.id.tags);

                            title.setText(item.getTitle());

                            tagsView.removeAllViews();
                            if (item.getTags() != null) {
                                String[] tags = item.getTags();
                                for (int j = 0; j < tags.length; j++) {
                                    TextView tagView = new TextView(mainActivity);
                                    tagView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                                    tagView.setBackgroundResource(R.drawable.listview_question_item_tag_border);
                                    tagView.setTextColor(Color.parseColor("#0092FF"));
                                    tagView.setText(tags[j]);
                                    tagView.setPadding(
                                            ConvertUtils.dp2px(mainActivity, 3),
                                            0,
                                            ConvertUtils.dp2px(mainActivity, 3),
                                            0);
                                    tagsView.addView(tagView);
                                    LinearLayout.LayoutParams tagViewLayout = new LinearLayout.LayoutParams(
                                            LinearLayout.LayoutParams.WRAP_CONTENT,
                                            LinearLayout.LayoutParams.WRAP_CONTENT);
                                    tagViewLayout.setMargins(0, 0, ConvertUtils.dp2px(mainActivity, 5), 0);
                                    // Applying the params after addView still takes effect,
                                    // because setLayoutParams updates the already-added tag view.
                                    tagView.setLayoutParams(tagViewLayout);
                                }
                            }

                            itemView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    KF5PostInfo item = (KF5PostInfo) view.getTag();
                                    Intent intent = new Intent(mainActivity, QuestionInfoActivity.class);
                                    intent.putExtra("Id", item.getId());
                                    mainActivity.startActivity(intent);
                                }
                            });

                            controls.listView.addView(itemView);
                        }
                    }
                    // Reached only when the response parsed; unlike the ad load, a failed question
                    // load shows nothing and leaves any earlier rows in place.
                    super.handleMessage(message);
                }
            }
        }, 1);
    }

    //显示更多问题
    View.OnClickListener showMoreQuestions = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            mainActivity.startActivity(new Intent(mainActivity, QuestionsActivity.class));
        }
    };


    @Override
    public void onDestroy() {
        // Removes every pending post of adRunnable, which otherwise keeps posting itself and
        // moving the pager after the fragment is destroyed.
        adHandler.removeCallbacks(adRunnable);
        super.onDestroy();
    }

    /**
     * Passing null selects LoadingDialog's constructor without a message.
     */
    public void showLoadingDialog() {
        showLoadingDialog(null);
    }

    public void showLoadingDialog(String message) {
        // The dialog is created once and reused, so a message passed on a later call is ignored.
        if (loadingDialog == null) {
            if (message == null) {
                loadingDialog = new LoadingDialog(mainActivity);
            } else {
                loadingDialog = new LoadingDialog(mainActivity, message);
            }
            loadingDialog.setCancelable(true);
        }

        // The isShowing check lets repeated calls leave an already visible dialog alone.
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    /**
     * Does nothing when no dialog was ever created or it is already hidden; the dialog object is
     * kept for the next show.
     */
    public void closeLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Plain holder of view references, filled once per inflation and kept as rootView's tag; being
     * static, it holds no reference to the fragment.
     */
    static class Controls {
        ImageButton btnMessage;
        ScrollView scrollView;
        CircleImageView avatar;
        LinearLayout listView;
        ViewPager adViewPager;
        LinearLayout adPoints;
        LinearLayout tileDial;
        LinearLayout tileSIBuy;
        LinearLayout tileSIQuery;
        LinearLayout tileSICalc;
        LinearLayout tileHFBuy;
        LinearLayout tileHFQuery;
        LinearLayout tileHFCalc;
        LinearLayout tileServices;
        LinearLayout tileSalarys;
        LinearLayout tileConsults;
        LinearLayout tileHelps;
        TextView showMoreQuestions1;
        TextView showMoreQuestions2;
    }

}
