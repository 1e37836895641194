/*
 * Shows four fixed drawable images in a swipeable pager, with a row of dot indicators that marks
 * the page on screen. onCreate builds one dot per image, then an adapter that creates each page's
 * ImageControl on first request and keeps it in imageViews. Later requests for that position get
 * the kept view back. A page-change listener uses currentPage to reset the old dot before it
 * highlights the new one, so currentPage must always name the dot drawn as current.
 */
package info.mivirel.kcdhrss.activities;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;

import info.mivirel.kcdhrss.R;
import info.mivirel.kcdhrss.controls.ImageControl;

public class ViewImageActivity extends Activity {
	private ViewPager viewPager;
	private int[] images;
	private ImageView[] tips;
	private ImageControl[] imageViews;
	/**
	 * Starts at 0 to match tip 0, the only dot given dot_now in the loop below.
	 */
	private int currentPage = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_view_image);

		viewPager = (ViewPager) findViewById(R.id.viewpager1);
		LinearLayout tipsBox = (LinearLayout) findViewById(R.id.tipsBox);
		images = new int[] { R.drawable.ic_launcher, R.drawable.guide_2, R.drawable.guide_3, R.drawable.guide_4 };
		imageViews = new ImageControl[images.length];
		for (int i = 0; i < imageViews.length; i++) {
			imageViews[i] = null;
		}

		// One dot per image: onPageSelected indexes tips by page position.
		tips = new ImageView[images.length];
		for (int i = 0; i < tips.length; i++) {
			ImageView img = new ImageView(this);
			img.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			tips[i] = img;
			if (i == 0) {
				img.setBackgroundResource(R.drawable.dot_now);
			} else {
				img.setBackgroundResource(R.drawable.dot_other);
			}

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			// These margins are raw pixels, not dp, so the gap between dots varies with screen
			// density.
			params.leftMargin = 5;
			params.rightMargin = 5;

			tipsBox.addView(img, params);
		}

		PagerAdapter adapter = new PagerAdapter() {

			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				return arg0 == arg1;
			}

			@Override
			public int getCount() {
				return images.length;
			}

			// Nothing is removed here, so every created page stays attached to the pager.
			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageControl im;

				// Builds a page only the first time its position is asked for. Because destroyItem
				// leaves views attached, the cached branch returns the view without adding it to
				// the container again.
				if (imageViews.length <= position || imageViews[position] == null) {
					im = new ImageControl(ViewImageActivity.this);
					im.setImageResource(images[position]);
					// Passes each touch straight to the control's own onTouchEvent and returns
					// true, so the touch is consumed here and the listener handles the whole
					// gesture.
					im.setOnTouchListener(new OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							((ImageControl) v).onTouchEvent(event);
							return true;
						}
					});
					// CENTER draws the image at its own size in the middle of the page, with no
					// scaling.
					im.setScaleType(ScaleType.CENTER);

					container.addView(im);
					imageViews[position] = im;
				} else {
					im = imageViews[position];
				}

				return im;
			}
		};
		viewPager.setAdapter(adapter);

		viewPager.addOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageSelected(int pos) {
				Log.e("rf", String.valueOf(pos));
				// The old dot has to be cleared before currentPage is overwritten, since this line
				// is the only place that still knows which dot to clear.
				tips[currentPage].setBackgroundResource(R.drawable.dot_other);
				currentPage = pos;
				tips[pos].setBackgroundResource(R.drawable.dot_now);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

	}
}
