/*
 * Builds a FragmentTabHost with one tab per entry of the three parallel arrays, and lets fragments
 * switch tabs through getTabHost or SetCurrentTab. It also reacts to the results of the activities
 * started with request codes 1 and 2.
 */
package info.mivirel.kcdhrss.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import info.mivirel.kcdhrss.R;

/**
 * The main screen: tabs Home 0, News 1, Order 2 and Mine 3.
 */
public class MainActivity extends FragmentActivity {

    private FragmentTabHost tabHost;

    /**
     * The three arrays are read by the same index, so they must stay equal in length and order. A
     * tab's position here is the index that SetCurrentTab and setCurrentTab use, for example 2 for
     * the Order tab.
     */
    private final Class[] tabFragments = {FragmentHome.class, FragmentNews.class, FragmentOrder.class, FragmentMine.class};
    private final int[] tabImages = {R.drawable.tab_button_home, R.drawable.tab_button_news, R.drawable.tab_button_order, R.drawable.tab_button_mine};
    private final String[] tabTexts = {"首页", "资讯", "订单", "我的"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        tabHost = (FragmentTabHost) findViewById(R.id.tabPages);
        tabHost.setup(this, getSupportFragmentManager(), R.id.tabBody);
        for (int i = 0; i < tabFragments.length; i++) {
            View tabView = LayoutInflater.from(this).inflate(R.layout.tab_item_view, null);
            ((ImageView) tabView.findViewById(R.id.tabImage)).setImageResource(tabImages[i]);
            ((TextView) tabView.findViewById(R.id.tabText)).setText(tabTexts[i]);
            // The tab text also serves as the tab's tag.
            tabHost.addTab(tabHost.newTabSpec(tabTexts[i]).setIndicator(tabView), tabFragments[i], null);
        }
    }

    public FragmentTabHost getTabHost() {
        return tabHost;
    }

    /**
     * index must be between 0 and 3.
     */
    public void SetCurrentTab(int index) {
        tabHost.setCurrentTab(index);
    }

    /**
     * Request 1 is login: on "LoginResult" "OK" every tab is rebuilt, on the tab that was showing.
     * Request 2 is the service guide: an order made there shows the Order tab.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled result, or one without an Intent, changes nothing.
        if (resultCode != Activity.RESULT_OK || data == null)
            return;
        // On request 2, a missing or zero OrderId leaves the current tab unchanged.
        if (requestCode == 1 && "OK".equals(data.getStringExtra("LoginResult"))) {
            recreate();
        } else if (requestCode == 2 && data.getIntExtra("OrderId", 0) != 0) {
            SetCurrentTab(2);
        }
    }
}
