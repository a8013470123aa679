/*
 * Runs VlcEngine against a local fake live stream. serve answers each connection with a chunked
 * response holding one 4096-byte chunk, then goes silent, and queues the socket so the test can
 * see every connection. The test checks that createPlayer connects and forwards player events as
 * what 1 messages carrying the code in obj. It also checks that restartPlayer returns while the
 * stream is stalled and opens a new connection. Finally, ending the stream must forward 265 and
 * clear getVLC, and a later restart must still connect before release.
 */
package org.videolan.libvlc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.SurfaceView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class VlcEngineTest {

	/** A chunked live stream on loopback: each client gets a header and one chunk, then it pauses. */
	private static LinkedBlockingQueue<Socket> serve(final ServerSocket server) {
		final LinkedBlockingQueue<Socket> clients = new LinkedBlockingQueue<Socket>();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					while (true) {
						Socket s = server.accept();
						InputStream in = s.getInputStream();
						// a, b and c hold the last three bytes read. Reading stops at end of
						// stream or when they and d spell "\r\n\r\n", the blank line that ends the
						// request headers.
						int a = 0, b = 0, c = 0, d;
						while ((d = in.read()) >= 0 && !(a == '\r' && b == '\n' && c == '\r' && d == '\n')) {
							a = b; b = c; c = d;
						}
						OutputStream out = s.getOutputStream();
						// The chunk size 1000 is hexadecimal, so 4096 bytes, matching the array
						// written next. No final zero-size chunk is ever sent, so the client keeps
						// waiting for more.
						out.write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n1000\r\n".getBytes());
						out.write(new byte[4096]);
						out.write("\r\n".getBytes());
						out.flush();
						// Open sockets go to the test. The loop ends only when server.close makes
						// accept throw.
						clients.add(s);
					}
				} catch (Exception ignored) {
				}
			}
		}).start();
		return clients;
	}

	/**
	 * Idles the main looper so posted messages reach the handler, for up to 500 rounds of 10 ms of
	 * real sleep.
	 */
	private static void await(List<Integer> got, int what) throws InterruptedException {
		for (int i = 0; i < 500 && !got.contains(what); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue("forwarded " + what, got.contains(what));
	}

	@Test
	public void createsRestartsAndReleasesAPlayerAndForwardsItsEvents() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final List<Integer> forwarded = new ArrayList<Integer>();
		Handler videoHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				assertEquals(1, msg.what);
				forwarded.add((Integer) msg.obj);
			}
		};
		ServerSocket server = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
		LinkedBlockingQueue<Socket> clients = serve(server);
		try {
			VlcEngine engine = new VlcEngine(activity);
			VlcEngine.createPlayer("http://127.0.0.1:" + server.getLocalPort() + "/live", new SurfaceView(activity).getHolder(), false, videoHandler);
			Socket first = clients.poll(5, TimeUnit.SECONDS);
			assertNotNull(first);
			await(forwarded, 268);
			assertNotNull(engine.getVLC());

			// The restart runs on its own thread with a 5 s join, so a restart that blocks fails
			// the assertion instead of hanging the test.
			Thread restart = new Thread(VlcEngine::restartPlayer);
			restart.start();
			restart.join(5000);
			assertFalse("restart returns while the stream is paused", restart.isAlive());
			Socket second = clients.poll(5, TimeUnit.SECONDS);
			assertNotNull(second);
			// read returning -1 means the player closed the first connection. The timeout turns a
			// missing close into a failure instead of a hang.
			first.setSoTimeout(5000);
			assertEquals(-1, first.getInputStream().read());

			// Closing the second connection ends the stream, which must lead to event 265 and a
			// null getVLC.
			second.close();
			await(forwarded, 265);
			assertNull(engine.getVLC());

			VlcEngine.restartPlayer();
			assertNotNull("restarts after the end released it", clients.poll(5, TimeUnit.SECONDS));
			VlcEngine.releasePlayer();
		} finally {
			server.close();
		}
	}
}
