/*
 * Builds two content requests with different ids in one Robolectric application, reads each one's
 * private HTTP client by reflection, and expects both clients to hold the same cache.
 */
package me.polar.mediavoice;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import com.squareup.okhttp.Cache;
import com.squareup.okhttp.OkHttpClient;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The creative requests of the inline native ads: each new request uses the one HTTP cache already open on its directory. */
@RunWith(RobolectricTestRunner.class)
public class NativeAdContentRequestTest {

	@Test
	public void requestsShareOneOpenCache() throws Exception {
		NativeAdContentRequest first = new NativeAdContentRequest(RuntimeEnvironment.getApplication(), "abc", "ads.example", null, new Log(false));
		NativeAdContentRequest second = new NativeAdContentRequest(RuntimeEnvironment.getApplication(), "def", "ads.example", null, new Log(false));
		assertNotNull(cacheOf(first));
		// assertSame compares references, so two separate caches opened on the same directory
		// would fail this check.
		assertSame(cacheOf(first), cacheOf(second));
	}

	private static Cache cacheOf(NativeAdContentRequest request) throws Exception {
		// getDeclaredField looks only at fields declared on NativeAdContentRequest itself, so
		// mHttpClient must stay declared there.
		Field client = NativeAdContentRequest.class.getDeclaredField("mHttpClient");
		client.setAccessible(true);
		return ((OkHttpClient) client.get(request)).getCache();
	}
}
