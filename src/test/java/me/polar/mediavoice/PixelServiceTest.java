package me.polar.mediavoice;

import static com.ixdeto.ottawacitizen.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The tracking pixels: once the last one is answered the service stops itself, naming its latest start so that a newer start keeps it running. */
@RunWith(RobolectricTestRunner.class)
public class PixelServiceTest {

	@Test
	public void stopsForItsLatestStartOnceAllPixelsAreAnswered() throws Exception {
		// The tracker holds its answers until both starts are in.
		CountDownLatch answer = new CountDownLatch(1);
		// Port 0 lets the system choose a free port, which is read back below.
		HttpServer tracker = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		tracker.createContext("/", exchange -> {
			try {
				answer.await();
			} catch (InterruptedException e) {
			}
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		tracker.start();
		// Android's runtime always sets the agent; the JVM does not.
		System.setProperty("http.agent", "Dalvik/2.1.0");
		try {
			PixelService service = Robolectric.buildService(PixelService.class).create().get();
			Uri[] pixel = { Uri.parse("http://127.0.0.1:" + tracker.getAddress().getPort() + "/pixel") };
			service.onStartCommand(new Intent().putExtra(PixelService.URI_ARRAY_EXTRA, pixel), 0, 1);
			// stopSelf with start ID 1 would not stop a service that was started again, hence the
			// check for 2.
			service.onStartCommand(new Intent().putExtra(PixelService.URI_ARRAY_EXTRA, pixel), 0, 2);
			answer.countDown();
			// onStartCommand returns before the reply is released, so the pixel is fetched on
			// another thread and the test polls.
			waitUntil(() -> shadowOf(service).isStoppedBySelf());
			assertEquals(2, shadowOf(service).getStopSelfId());
		} finally {
			System.clearProperty("http.agent");
			tracker.stop(0);
		}
	}
}
