// A plain stand-in for the camera device (its HTTP server): serves a folder of JPEG files on
// loopback and answers the "?custom=1&cmd=N" commands the album uses: 3001 mode, 3015 file list,
// 3016 ping, 4001 thumbnail of a file, 4003 delete a file. Camera paths "A:\X\Y.JPG" are the
// folder's files X/Y.JPG.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public class CameraStandIn {
	private final File folder;
	private final int port;
	private HttpServer server;

	/** port 0 takes a free port. */
	public CameraStandIn(File folder, int port) {
		this.folder = folder;
		this.port = port;
	}

	public void start() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	private void handle(HttpExchange ex) throws IOException {
		Map<String, String> q = new HashMap<>();
		String query = ex.getRequestURI().getQuery();
		if (query != null) {
			for (String kv : query.split("&")) {
				int i = kv.indexOf('=');
				q.put(i < 0 ? kv : kv.substring(0, i), i < 0 ? "" : kv.substring(i + 1));
			}
		}
		String path = ex.getRequestURI().getPath();
		String cmd = q.get("cmd");
		if (cmd == null) {
			File f = new File(folder, path);
			if (f.isFile()) {
				reply(ex, 200, "image/jpeg", Files.readAllBytes(f.toPath()));
			} else {
				reply(ex, 404, "text/plain", new byte[0]);
			}
		} else if (cmd.equals("4001")) {
			File f = new File(folder, path);
			BufferedImage src = f.isFile() ? ImageIO.read(f) : null;
			if (src == null) {
				reply(ex, 404, "text/plain", new byte[0]);
				return;
			}
			int w = Math.min(160, src.getWidth());
			int h = Math.max(1, src.getHeight() * w / src.getWidth());
			BufferedImage thumb = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = thumb.createGraphics();
			g.drawImage(src, 0, 0, w, h, null);
			g.dispose();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(thumb, "jpg", out);
			reply(ex, 200, "image/jpeg", out.toByteArray());
		} else if (cmd.equals("3015")) {
			StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n<LIST>\n<ALLFile>\n");
			SimpleDateFormat fmt = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
			List<String> names = new ArrayList<>();
			list(folder, "", names);
			Collections.sort(names);
			for (String name : names) {
				File f = new File(folder, name);
				sb.append("<File>\n<NAME>").append(f.getName()).append("</NAME>\n<FPATH>A:\\")
						.append(name.replace('/', '\\')).append("</FPATH>\n<SIZE>").append(f.length())
						.append("</SIZE>\n<TIMECODE>").append(f.lastModified() / 1000)
						.append("</TIMECODE>\n<TIME>").append(fmt.format(new Date(f.lastModified())))
						.append("</TIME>\n<ATTR>32</ATTR></File>\n");
			}
			replyXml(ex, sb.append("</ALLFile>\n</LIST>\n").toString());
		} else {
			String status = "-256";
			if (cmd.equals("3001") || cmd.equals("3016")) {
				status = "0";
			} else if (cmd.equals("4003")) {
				String str = q.get("str");
				boolean deleted = str != null && str.startsWith("A:\\")
						&& new File(folder, str.substring(3).replace('\\', '/')).delete();
				status = deleted ? "0" : "-1";
			}
			replyXml(ex, "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n<Function>\n<Cmd>" + cmd
					+ "</Cmd>\n<Status>" + status + "</Status>\n</Function>\n");
		}
	}

	private static void list(File dir, String prefix, List<String> names) {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			if (f.isDirectory()) {
				list(f, prefix + f.getName() + "/", names);
			} else if (f.getName().toLowerCase().endsWith(".jpg")) {
				names.add(prefix + f.getName());
			}
		}
	}

	private static void replyXml(HttpExchange ex, String xml) throws IOException {
		reply(ex, 200, "text/xml", xml.getBytes("UTF-8"));
	}

	private static void reply(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		OutputStream os = ex.getResponseBody();
		os.write(body);
		os.close();
	}

	/** Usage: CameraStandIn FOLDER [PORT]; serves until the process ends. */
	public static void main(String[] args) throws IOException {
		CameraStandIn camera = new CameraStandIn(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 0);
		camera.start();
		System.out.println("camera stand-in on 127.0.0.1:" + camera.getPort());
	}
}
