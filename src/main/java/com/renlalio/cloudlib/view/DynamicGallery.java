/*
 * A Gallery whose adapter shows either resource images or a bitmap array, with one dot view per
 * image. start fills the array and dots, loads each bitmap through Universal Image Loader, and
 * posts switcher, which advances the selection every switchTime ms. Remote images are saved under
 * the day's file names; once every slot is filled, cacheDone records the date in config. The
 * selection listener keeps the dots in step with the shown image, and detaching stops the timer.
 */
package com.renlalio.cloudlib.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.renlalio.cloudlib.utils.FileUtil;
import com.renlalio.cloudlib.utils.HomeImageConfig;
import com.renlalio.cloudlib.utils.Util;
import com.renlalio.common.YFConfig;

import java.io.File;
import java.util.List;

/**
 * 首页轮播图：按地址载入图片(当天的图片缓存在推荐目录下，名为 日期_序号.png)，定时切换，下方圆点标出当前一张
 */
public class DynamicGallery extends Gallery {

	public interface YFGalleryOnItemClickListener {
		void onItemClick(int position);
	}

	/**
	 * Empty until start, so the adapter reports no items before then.
	 */
	private Bitmap[] images = new Bitmap[0];
	private int[] imageIds;
	private int switchTime;
	private LinearLayout ovalLayout;
	private int focusedId, normalId;
	private YFGalleryOnItemClickListener yfListener;
	private final Handler handler = new Handler();
	private final Runnable switcher = new Runnable() {
		public void run() {
			// After the last image the selection jumps back to 0; otherwise a right d-pad key is
			// simulated so the Gallery scrolls to the next one.
			if (getSelectedItemPosition() >= getImageSize() - 1) {
				setSelection(0);
			} else {
				onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
			}
			// The runnable reposts itself, so it keeps running until removed in start or
			// onDetachedFromWindow.
			handler.postDelayed(this, switchTime);
		}
	};
	private final BaseAdapter adapter = new BaseAdapter() {
		public int getCount() {
			return getImageSize();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled view is reused when the Gallery passes one in.
			ImageView iv = convertView != null ? (ImageView) convertView : new ImageView(getContext());
			iv.setLayoutParams(new Gallery.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			iv.setScaleType(ImageView.ScaleType.FIT_XY);
			if (imageIds != null) {
				iv.setImageResource(imageIds[position]);
			} else {
				// A slot shows null until its bitmap has loaded.
				iv.setImageBitmap(images[position]);
			}
			return iv;
		}
	};

	public DynamicGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		setAdapter(adapter);
		setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (yfListener != null) {
					yfListener.onItemClick(position);
				}
			}
		});
		setOnItemSelectedListener(new OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Dot i is highlighted when it matches the selected position.
				for (int i = 0; ovalLayout != null && i < ovalLayout.getChildCount(); i++) {
					((ImageView) ovalLayout.getChildAt(i)).setImageResource(i == position ? focusedId : normalId);
				}
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	public void setYFOnItemClickListener(YFGalleryOnItemClickListener listener) {
		yfListener = listener;
	}

	public int getImageSize() {
		return imageIds != null ? imageIds.length : images.length;
	}

	/**
	 * @param imageUrls 图片地址；不是 http 地址时取当天缓存的第几张
	 * @param imageIds 不为 null 时显示这些资源图片而不载入 imageUrls
	 * @param count 显示的张数
	 */
	public void start(Context context, List<String> imageUrls, int[] imageIds, int count, int switchTime,
			LinearLayout ovalLayout, int focusedId, int normalId) {
		this.imageIds = imageIds;
		this.switchTime = switchTime;
		this.ovalLayout = ovalLayout;
		this.focusedId = focusedId;
		this.normalId = normalId;
		// Example: count 5 with 3 urls gives 3 slots; when imageIds is set, no bitmaps are loaded.
		// imageUrls is only read when imageIds is null.
		images = new Bitmap[imageIds != null ? 0 : Math.min(count, imageUrls == null ? 0 : imageUrls.size())];
		// ovalLayout must be non-null.
		ovalLayout.removeAllViews();
		for (int i = 0; i < getImageSize(); i++) {
			ImageView dot = new ImageView(context);
			dot.setImageResource(i == 0 ? focusedId : normalId);
			dot.setPadding(4, 0, 4, 0);
			ovalLayout.addView(dot);
		}
		final String date = Util.getCurrentDate();
		// Keeps the array of this call, so loads finishing after a later start see a different
		// array and are dropped at the check below.
		final Bitmap[] current = images;
		for (int i = 0; i < images.length; i++) {
			final int index = i;
			final String name = date + "_" + i + ".png";
			// A non-http entry is not loaded itself: slot i is read from the cached date_i.png in
			// the recommend directory.
			final boolean remote = imageUrls.get(i).startsWith("http");
			String uri = remote ? imageUrls.get(i) : "file://" + new File(FileUtil.getCuurentUserRemmendPath(), name).getPath();
			ImageLoader.getInstance().loadImage(uri, new SimpleImageLoadingListener() {
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
					if (images != current) {
						return;
					}
					images[index] = bitmap;
					adapter.notifyDataSetChanged();
					// Only remote images are saved, since local ones were read from that cache.
					if (remote) {
						HomeImageConfig.getInstance().saveImage(bitmap, name);
						cacheDone(date);
					}
				}
			});
		}
		adapter.notifyDataSetChanged();
		// The old timer is removed first, so repeated start calls do not stack switchers.
		handler.removeCallbacks(switcher);
		// With one image or none, nothing switches.
		if (getImageSize() > 1) {
			handler.postDelayed(switcher, switchTime);
		}
	}

	/** 当天的图片全部存好后记下日期，首页下次就从本地读 */
	private void cacheDone(String date) {
		// Returns while any slot is empty, so only the load that fills the last slot records the
		// date.
		for (int i = 0; i < images.length; i++) {
			if (images[i] == null) {
				return;
			}
		}
		YFConfig config = YFConfig.instance();
		// The key is prefixed with the config value userBrand, defaulting to "sp".
		config.putString(config.getString("userBrand", "sp") + "date_focus_image_cache", date);
	}

	@Override
	protected void onDetachedFromWindow() {
		// Stops the self-posting switcher once the view leaves the window.
		handler.removeCallbacks(switcher);
		super.onDetachedFromWindow();
	}
}
