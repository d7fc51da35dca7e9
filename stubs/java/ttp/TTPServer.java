package ttp;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Random;

/**
 * Stand-in for the payment and coupon service, a server that no machine here has. The screens of
 * com.ralbetor.ttp.view reach it at the string resource ttp_server_url. Each action is a GET of
 * /pay, /data, /add, /use or /code; the answer is a code, "100" for success, on the first line and
 * a message after it. It keeps the coupons that were added and used, refuses to add one while
 * another waits to be used or to use one when none waits, and answers every payment as not paid
 * unless setPaying(true) was called. Alone: java stubs/java/ttp/TTPServer.java [port]
 */
public class TTPServer
{
	public static final int PORT = 8731;

	private final HttpServer server;
	private final ArrayList<String> waiting = new ArrayList<String>();
	private final ArrayList<String> used = new ArrayList<String>();
	private final Random random = new Random();
	private boolean paying = false;

	public TTPServer(int port) throws IOException
	{
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	/** For a test's own call only. */
	public synchronized void setPaying(boolean pay)
	{
		paying = pay;
	}

	public void stop()
	{
		server.stop(0);
	}

	private synchronized String answer(String action, String query)
	{
		switch (action)
		{
		case "/pay":
			return paying ? "100\nPaid: " + query : "200\nNot paid: " + query;
		case "/data":
			return "100\nCoupons to use: " + waiting + "\nCoupons used: " + used;
		case "/add":
			if (!waiting.isEmpty()) return "300\nA coupon is already waiting to be used.";
			String code = String.format("%012d", (long) (random.nextDouble() * 1e12));
			waiting.add(code);
			return "100\nCoupon " + code + " added.";
		case "/use":
			if (waiting.isEmpty()) return "301\nThere is no coupon to use.";
			used.add(waiting.remove(0));
			return "100\nCoupon used.";
		case "/code":
			if (used.isEmpty()) return "302\nNo coupon was used.";
			return "100\n" + used.get(used.size() - 1);
		}
		return "404\nNo such action: " + action;
	}

	private void handle(HttpExchange exchange) throws IOException
	{
		byte[] body = answer(exchange.getRequestURI().getPath(), exchange.getRequestURI().getQuery()).getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody())
		{
			out.write(body);
		}
	}

	public static void main(String[] args) throws IOException
	{
		int port = args.length > 0 ? Integer.parseInt(args[0]) : PORT;
		new TTPServer(port);
		System.out.println("Payment and coupon stand-in listening on port " + port);
	}
}
