// Stand-in for the quote servers the app names, which are gone. The app reaches it as its HTTP
// proxy (http.proxyHost=127.0.0.1, http.proxyPort=<port>), so every request line holds the absolute
// URL; it answers the config, CSV list, G feed, quote and chart URLs from the indices file.
// Run: java -cp target/classes quoteserver.QuoteServer <port> [mode|isNA, default Y|N]
package quoteserver;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

public class QuoteServer extends Thread {
	public static final String DATA_FILE = "stubs/quoteserver/indices.txt";

	/** The config answer, "mode|isNA". */
	public volatile String mode;
	private final ServerSocket socket;
	/** Each symbol, in every style, to its line: symbols|name|price|change|open|day range|year range|date|time. */
	private final Map<String, String[]> indices = new HashMap<>();

	public QuoteServer(int port, String mode) throws IOException {
		for (String line : Files.readAllLines(Paths.get(DATA_FILE))) {
			String[] f = line.split("\\|");
			for (String symbol : f[0].split(" "))
				indices.put(symbol, f);
		}
		this.mode = mode;
		socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		setDaemon(true);
	}

	public static void main(String[] args) throws IOException {
		new QuoteServer(Integer.parseInt(args[0]), args.length > 1 ? args[1] : "Y|N").run();
	}

	public int getPort() {
		return socket.getLocalPort();
	}

	/** Stops listening and waits for the accept loop to end, so that no later connection is answered. */
	public void close() throws IOException, InterruptedException {
		socket.close();
		join();
	}

	@Override
	public void run() {
		while (!socket.isClosed()) {
			try (Socket s = socket.accept()) {
				answer(s);
			} catch (IOException | RuntimeException e) {
			}
		}
	}

	private void answer(Socket s) throws IOException {
		BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
		String[] url = in.readLine().split(" ")[1].replaceFirst("^http://[^/]*", "").split("\\?", 2);
		for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
		}
		Map<String, String> params = new HashMap<>();
		for (String param : url.length > 1 ? url[1].split("&") : new String[0]) {
			String[] kv = param.split("=", 2);
			params.put(kv[0], kv.length > 1 ? kv[1] : "");
		}
		byte[] body;
		switch (url[0]) {
		case "/market_new.jsp":
			body = mode.getBytes(StandardCharsets.UTF_8);
			break;
		case "/d":
			body = csv(params.get("s").split("\\+"));
			break;
		case "/finance/info":
			body = gFeed(params.get("q").split(","));
			break;
		case "/v1/public/yql":
			body = quotes(URLDecoder.decode(params.get("q"), "UTF-8"));
			break;
		case "/z":
			body = chart(indices.get(params.get("s")));
			break;
		default:
			body = null;
		}
		OutputStream out = s.getOutputStream();
		out.write(("HTTP/1.1 " + (body == null ? "404 Not Found" : "200 OK") + "\r\nContent-Length: "
				+ (body == null ? 0 : body.length) + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
		if (body != null)
			out.write(body);
		out.flush();
	}

	/** Lines of symbol, name, price and "change - percent%", as in "INDU","Dow Jones",43449.90,"-267.58 - -0.61%". */
	private byte[] csv(String[] symbols) {
		StringBuilder sb = new StringBuilder();
		for (String symbol : symbols) {
			String[] f = indices.get(symbol);
			if (f == null)
				sb.append('"').append(symbol).append("\",\"N/A\",N/A,\"N/A\"\n");
			else
				sb.append('"').append(symbol).append("\",\"").append(f[1]).append("\",").append(f[2])
						.append(",\"").append(signed(f[3])).append(" - ").append(percent(f)).append("%\"\n");
		}
		return sb.toString().getBytes(StandardCharsets.UTF_8);
	}

	/** "// " and a JSON array in request order, of the codes that are known. */
	private byte[] gFeed(String[] codes) {
		List<String> items = new ArrayList<>();
		for (String code : codes) {
			String[] f = indices.get(code);
			if (f != null) {
				String[] et = code.split(":", 2);
				items.add(json("t", et[1], "e", et[0], "l", String.format("%,.2f", Double.parseDouble(f[2])),
						"c", signed(f[3]), "cp", percent(f), "ccol", f[3].startsWith("-") ? "chr" : "chg", "lt", f[7] + " " + f[8]));
			}
		}
		return ("// [" + String.join(",", items) + "]").getBytes(StandardCharsets.UTF_8);
	}

	/** The quotes of the symbols quoted in the query, or null results when none is known. */
	private byte[] quotes(String query) {
		List<String> items = new ArrayList<>();
		Matcher m = Pattern.compile("'([^']*)'").matcher(query);
		while (m.find()) {
			String[] f = indices.get(m.group(1));
			if (f != null)
				items.add(json("Name", f[1], "LastTradePriceOnly", f[2], "Change", signed(f[3]), "PreviousClose", previousClose(f),
						"Open", f[4], "DaysRange", f[5], "YearRange", f[6], "LastTradeDate", f[7], "LastTradeTime", f[8]));
		}
		String results = items.isEmpty() ? "null" : "{\"quote\":[" + String.join(",", items) + "]}";
		return ("{\"query\":{\"count\":" + items.size() + ",\"results\":" + results + "}}").getBytes(StandardCharsets.UTF_8);
	}

	/** A plain PNG, green for a rise and red for a fall; null for an unknown symbol. */
	private byte[] chart(String[] f) throws IOException {
		if (f == null)
			return null;
		BufferedImage image = new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB);
		Graphics g = image.getGraphics();
		g.setColor(f[3].startsWith("-") ? Color.RED : Color.GREEN);
		g.fillRect(0, 0, 200, 100);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		return png.toByteArray();
	}

	private static String signed(String change) {
		return change.startsWith("-") ? change : "+" + change;
	}

	private static String previousClose(String[] f) {
		return String.format("%.2f", Double.parseDouble(f[2]) - Double.parseDouble(f[3]));
	}

	private static String percent(String[] f) {
		return String.format("%+.2f", Double.parseDouble(f[3]) * 100 / Double.parseDouble(previousClose(f)));
	}

	private static String json(String... keyValues) {
		StringBuilder sb = new StringBuilder("{");
		for (int i = 0; i < keyValues.length; i += 2)
			sb.append(i == 0 ? "" : ",").append('"').append(keyValues[i]).append("\":\"").append(keyValues[i + 1]).append('"');
		return sb.append('}').toString();
	}
}
