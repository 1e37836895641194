/*
 * Hosts the registration and login pages in a two-page ViewPager, with a header of two text tabs
 * and a thin indicator bar. Tapping a tab, a page selection and the first pre-draw all go through
 * MoveIndicator. It recolors the tabs, resizes and slides the indicator, and switches the pager
 * page. Swiping drives MoveIndicatorTo, which slides the bar in proportion to the drag. The
 * fragments are created in onCreate in the same order as the header children, so tab, fragment and
 * page indices agree.
 */
package info.mivirel.kcdhrss.login;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import info.mivirel.kcdhrss.R;
import info.mivirel.kcdhrss.utils.ConvertUtils;

import java.util.ArrayList;
import java.util.List;

public class LoginActivity extends FragmentActivity {

    /**
     * Set to "Login" or "Reg" by the fragments, together with mobile, just before a
     * code-verification or registration request.
     */
    public static String loginType;
    public static String mobile;

    private ImageButton btnBack;
    private ViewPager mViewPager;
    private LinearLayout header;
    private ImageView mTabIndicator;
    /**
     * Lets the pre-draw listener run the initial move only once, after the header has widths to
     * measure.
     */
    private boolean mTabIndicatorHasMeasured = false;
    public TextView[] mTabs;
    /**
     * Tab currently highlighted; MoveIndicator uses it to restore the previous tab's color.
     */
    private int curTabIndex = 0;
    /**
     * Start x of the next indicator animation; only MoveIndicatorTo updates it.
     */
    private int lastIndicatorLeft = 0;

    private View.OnClickListener mTabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Matches the tapped view against the tabs by identity.
            for (int i = 0; i < mTabs.length; i++) {
                if (v == mTabs[i]) {
                    MoveIndicator(i);
                    break;
                }
            }
        }
    };

    private ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {
        /*
        * position - Position index of the first page currently being displayed.
        * Page position+1 will be visible if positionOffset is nonzero.
        * */
        @Override
        public void onPageScrolled(int position, float positionOffset,int positionOffsetPixels) {
            WindowManager wm = (WindowManager) getBaseContext().getSystemService(Context.WINDOW_SERVICE);
            int sw=wm.getDefaultDisplay().getWidth() ;

            // Scales the pixel drag from screen width to indicator width. With a 300 px bar, a
            // 1080 px screen and a 540 px drag, the offset is 300*540/1080 = 150, halfway to the
            // next tab. Multiplying before dividing keeps integer math from truncating to zero.
            int offset = (mTabIndicator.getMeasuredWidth() * positionOffsetPixels / sw);
            MoveIndicatorTo(position, offset);
        }
        /*position – The page position that is now selected.          */
        @Override
        public void onPageSelected(int position) {
            MoveIndicator(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) { }
    };

    private List<Fragment> fragments=new ArrayList<Fragment>();
    private Class[] fragmentArray = {FragmentRegister.class,FragmentLogin.class};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        btnBack=(ImageButton)findViewById(R.id.btnBack) ;
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginActivity.this.finish();
            }
        });
        header = (LinearLayout)findViewById(R.id.header);
        mTabIndicator = (ImageView) findViewById(R.id.indicator);
        Matrix matrix = new Matrix();
        matrix.postTranslate(0, 0);
        mTabIndicator.setImageMatrix(matrix);
        mTabs = new TextView[2];
        // Order sets the page indices: registration is page 0 and login is page 1, matching header
        // children 0 and 1.
        initReg();
        initLogin();
        mViewPager = (ViewPager) findViewById(R.id.list);
        mViewPager.addOnPageChangeListener(mPageChangeListener);
        mViewPager.setAdapter(new LoginPagesAdapter(getSupportFragmentManager()));
        ViewTreeObserver vto = mTabIndicator.getViewTreeObserver();
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Views have no measured width before layout, so the first placement waits for
                // pre-draw. It selects tab 1, so the activity opens on the login page; returning
                // true lets the draw proceed.
                if (!mTabIndicatorHasMeasured) {
                    MoveIndicator(1);
                    mTabIndicatorHasMeasured = true;
                }
                return true;
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    //region 初始化菜单及control界面
    private void initReg() {
        mTabs[0] = (TextView)header.getChildAt(0);
        mTabs[0].setOnClickListener(mTabClickListener);
        FragmentRegister page = new FragmentRegister();
        fragments.add(page);
    }

    private void initLogin() {
        mTabs[1] = (TextView)header.getChildAt(1);
        mTabs[1].setOnClickListener(mTabClickListener);
        FragmentLogin page = new FragmentLogin();
        fragments.add(page);
    }
    //endregion

    //region 自定义的指示条
    private void MoveIndicator(int newIndex) {
        TextView pv = (TextView) header.getChildAt(curTabIndex);
        // The tab being left goes back to #898989 before the new tab turns #0092FF.
        pv.setTextColor(Color.parseColor("#898989"));
        View v = header.getChildAt(newIndex);
        // The bar takes the new tab's measured width, which is zero until layout has run.
        int width = v.getMeasuredWidth();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width,
                ConvertUtils.dp2px(getBaseContext(), 1));
        mTabIndicator.setLayoutParams(params);
        // Animates from lastIndicatorLeft, which this method leaves unchanged. Fill-after keeps
        // the bar at the target once the 300 ms run ends.
        int fromX = lastIndicatorLeft;
        int toX = v.getLeft();
        Animation animation = new TranslateAnimation(fromX, toX, 0, 0);
        animation.setFillAfter(true);
        animation.setDuration(300);
        mTabIndicator.startAnimation(animation);
        mViewPager.setCurrentItem(newIndex);
        mTabs[newIndex].setTextColor(Color.parseColor("#0092FF"));
        curTabIndex = newIndex;
    }

    private void MoveIndicatorTo(int oldIndex, int offset) {
        TextView pv = (TextView) header.getChildAt(oldIndex);
        int fromX = lastIndicatorLeft;
        // The target is the tab's left edge plus the scaled drag. It becomes the start point of
        // the next animation.
        int toX = pv.getLeft() + offset;
        Animation animation = new TranslateAnimation(fromX, toX, 0, 0);
        animation.setFillAfter(true);
        animation.setDuration(300);
        mTabIndicator.startAnimation(animation);
        lastIndicatorLeft = toX;
    }
    //endregion

    //region  PagesAdapter
    class LoginPagesAdapter extends FragmentPagerAdapter {

        public LoginPagesAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the instances built in onCreate rather than creating new fragments.
            return fragments.get(position);
        }
        @Override
        public int getCount() {
            return fragments.size();
        }
    }
    //endregion

}
