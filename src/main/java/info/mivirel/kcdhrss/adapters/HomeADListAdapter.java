/*
 * Pager adapter for home-screen ads. Each HomeADInfo keeps its own ImageView once one is built,
 * and bitmaps are cached in App.current.HomeADCache by ad id. instantiateItem maps the position
 * onto the list with modulo and either reuses the ad's stored view, refilling its bitmap from the
 * cache, or builds a new one. A new view loads its picture through asyncBitmapLoader when the
 * cache has none. destroyItem detaches the view and clears its bitmap, which is why a reused view
 * must be refilled.
 */
package info.mivirel.kcdhrss.adapters;

import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import info.mivirel.kcdhrss.App;
import info.mivirel.kcdhrss.models.HomeADInfo;
import info.mivirel.kcdhrss.utils.AsyncBitmapLoader;

import java.util.LinkedList;

public class HomeADListAdapter extends PagerAdapter {
	private LinkedList<HomeADInfo> adInfoList;

	public HomeADListAdapter(LinkedList<HomeADInfo> adInfoList) {
		this.adInfoList = adInfoList;
	}

	@Override
	public int getCount() {
		return adInfoList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Returning early on an empty list avoids a division by zero in the modulo below.
		if (adInfoList.size() == 0)
			return;
		// With 3 ads, position 5 maps to index 2. Java's remainder keeps the sign of the position,
		// so -1 would give -1, which the check below skips.
		int n =  position % adInfoList.size();
		if (n>=0) {
			ImageView view = adInfoList.get(n).getImageView();
			if (view!=null) {
				container.removeView(view);
				view.setImageBitmap(null);
			}
		}
			
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// With no ads there is no page to build, and null is returned.
		if (adInfoList.size() == 0)
			return null;
		ImageView imageView = null;
		int n =  position % adInfoList.size();
		if (n>=0) {
			HomeADInfo adInfo = adInfoList.get(n);
			imageView = adInfo.getImageView();
			if (imageView!=null) {
				// 该view已在缓存中，直接取出使用
				// destroyItem emptied it, so the ad's cached bitmap is put back.
				imageView.setImageBitmap(App.current.HomeADCache.get(adInfo.getId()));
				container.addView(imageView);
			}
			else {
				// 创造并设定图片
				imageView = new ImageView(container.getContext());
				// The tag stores the list index, so the load callback can find its ad without
				// capturing the loop state.
				imageView.setTag(n);
				imageView.setClickable(true);
				imageView.setFocusable(true);
				
				Bitmap bitmap = App.current.HomeADCache.get(adInfo.getId());
				if (bitmap!=null) {
					imageView.setImageBitmap(bitmap);
				}
				else {
					String imageUrl = adInfo.getPicUrl();
					if (!TextUtils.isEmpty(imageUrl)) {
						Log.d("ADList", "Prepare Get: " + imageUrl);
						bitmap = App.current.asyncBitmapLoader.loadBitmap(imageView, imageUrl, new AsyncBitmapLoader.ImageCallBack() {
							@Override
							public void imageLoad(View view, Bitmap bitmap) {
								// Results from the later load go into the cache as well, so the
								// next instantiateItem can refill from HomeADCache.
								HomeADInfo adInfo = adInfoList.get((Integer) view.getTag());
								if (bitmap != null) {
									App.current.HomeADCache.put(adInfo.getId(), bitmap);
									
									Log.d("ADList", "Get Success: " + adInfo.getData());
									((ImageView) view).setImageBitmap(bitmap);
								}
							}
						});
						// A bitmap returned at once is cached and shown right away, just as in the
						// callback.
						if (bitmap != null) {
							App.current.HomeADCache.put(adInfo.getId(), bitmap);
							Log.d("ADList", "Get Local: " + imageUrl);
							imageView.setImageBitmap(bitmap);
						}
					}
				}
				
				imageView.setOnClickListener(adInfo.getOnClickListener());
				// Storing the view on the ad is what sends later calls for this index down the
				// reuse branch.
				adInfo.setImageView(imageView);
				container.addView(imageView);
			}
		}
		
		return imageView;
	}
}
