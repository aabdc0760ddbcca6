// Stand-in for the Baidu map SDK's GeoCoder. There is no geocoding server: an address is placed by
// a small table of places (bd09ll degrees), cities before their districts. The city and the address
// are read together and the last place of the table they name wins, so a district beats its city; no
// match answers RESULT_NOT_FOUND. The answer reaches the listener on the main thread.
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

public class GeoCoder {
	private static final Object[][] PLACES = {
		{ "北京市", 39.915, 116.404 },
		{ "上海市", 31.2360, 121.4800 },
		{ "朝阳区", 39.9219, 116.4435 },
		{ "海淀区", 39.9660, 116.3046 },
		{ "东城区", 39.9349, 116.4226 },
		{ "西城区", 39.9186, 116.3724 },
		{ "丰台区", 39.8649, 116.2930 },
	};

	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnGetGeoCoderResultListener listener;

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		this.listener = listener;
	}

	public boolean geocode(GeoCodeOption option) {
		final GeoCodeResult result = new GeoCodeResult();
		String text = (option.city == null ? "" : option.city) + (option.address == null ? "" : option.address);
		for (Object[] place : PLACES) {
			if (text.contains((String) place[0])) {
				result.location = new LatLng((Double) place[1], (Double) place[2]);
			}
		}
		if (result.location == null) {
			result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
		}
		if (listener == null) {
			return false;
		}
		return handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onGetGeoCodeResult(result);
			}
		});
	}

	public void destroy() {
		handler.removeCallbacksAndMessages(null);
		listener = null;
	}
}
