package com.ixdeto.ottawacitizen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.Socket;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

import contentserver.ContentServer;

/**
 * Starts the app the way its host does: the manifest's launcher activity, run in Robolectric
 * against the content server's stand-in (started here unless one already answers); follows each
 * activity the app starts, prints each screen and saves a picture of the last one as
 * target/last-screen.png. Not part of the test run:
 * mvn -q test -Dtest=Launcher -Dsurefire.failIfNoSpecifiedTests=false
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher extends AppTestSupport {

	@Override
	public void startServer() throws Exception {
		ShadowChoreographer.setPaused(true);
		// If something already accepts connections on this port, it is used as it is; only a
		// refused connection starts ContentServer.
		try (Socket socket = new Socket("127.0.0.1", 8737)) {
			return;
		} catch (Exception e) {
			ContentServer.start();
		}
	}

	@Test
	public void launch() throws Exception {
		Activity activity = start(SplashActivity.class, null);
		while (true) {
			final Activity current = activity;
			final Intent[] next = new Intent[1];
			try {
				// waitUntil throws AssertionError when its wait runs out; here that means the app
				// started nothing more.
				waitUntil(() -> (next[0] = shadowOf(current).getNextStartedActivity()) != null);
			} catch (AssertionError noMore) {
				// the app started nothing more
			}
			System.out.println("== " + activity.getClass().getSimpleName() + "\n" + shownText(activity.getWindow().getDecorView()));
			// An intent without a component cannot be started by class name, so the walk stops
			// there.
			if (next[0] == null || next[0].getComponent() == null) {
				break;
			}
			activity = start(Class.forName(next[0].getComponent().getClassName()).asSubclass(Activity.class), next[0]);
		}
		View root = activity.getWindow().getDecorView();
		// createBitmap throws on a zero width or height, so the last screen must be laid out by
		// now.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		new File("target").mkdirs();
		try (OutputStream out = new FileOutputStream("target/last-screen.png")) {
			// PNG is lossless; the quality of 100 has no effect on it.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
