// Stand-in for the logging server behind WebClient.BASE_URL: an HTTP server on 127.0.0.1 that takes posts under BASE_URL's path, logs each record (a form-encoded post; its last path part becomes the record's "endpoint") and answers each with the ads it was started with, as java.util.Properties lines in UTF-8: dialogtext, dialoglink, housead, each left out when absent.
package loggingserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class LoggingServer
{
	public static final String PATH = "/spals/post/";
	private HttpServer m_server;
	private Properties m_answer = new Properties();
	private List<Map<String, String>> m_records = Collections.synchronizedList(new ArrayList<Map<String, String>>());
	private volatile String m_authorization;

	/** Starts on port (0: a free one); null ads are left out of the answer. */
	public static LoggingServer start(int port, String dialogText, String dialogLink, String houseAd) throws IOException
	{
		LoggingServer server = new LoggingServer();
		if (dialogText != null && dialogLink != null)
		{
			server.m_answer.setProperty("dialogtext", dialogText);
			server.m_answer.setProperty("dialoglink", dialogLink);
		}
		if (houseAd != null)
			server.m_answer.setProperty("housead", houseAd);
		server.m_server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.m_server.createContext(PATH, exchange -> server.handle(exchange));
		server.m_server.start();
		return server;
	}

	private void handle(HttpExchange exchange) throws IOException
	{
		m_authorization = exchange.getRequestHeaders().getFirst("Authorization");
		Map<String, String> record = new LinkedHashMap<String, String>();
		record.put("endpoint", exchange.getRequestURI().getPath().substring(PATH.length()));
		String body = new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
		for (String pair : body.split("&"))
		{
			int eq = pair.indexOf('=');
			if (eq > 0)
				record.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		m_records.add(record);
		System.out.println("LoggingServer: " + exchange.getRequestMethod() + " " + record);
		ByteArrayOutputStream answer = new ByteArrayOutputStream();
		OutputStreamWriter writer = new OutputStreamWriter(answer, "UTF-8");
		m_answer.store(writer, null);
		writer.flush();
		exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
		exchange.sendResponseHeaders(200, answer.size());
		OutputStream out = exchange.getResponseBody();
		out.write(answer.toByteArray());
		out.close();
	}

	/** The base URL to set as the system property loggingsystem.baseurl. */
	public String getUrl()
	{
		return "http://127.0.0.1:" + m_server.getAddress().getPort() + PATH;
	}

	/** The records received so far, oldest first; each a copy of the posted fields plus "endpoint". */
	public List<Map<String, String>> getRecords()
	{
		synchronized (m_records)
		{
			return new ArrayList<Map<String, String>>(m_records);
		}
	}

	/** The Authorization header of the last post, or null. */
	public String getAuthorization()
	{
		return m_authorization;
	}

	public void stop()
	{
		m_server.stop(0);
	}

	/** java loggingserver.LoggingServer [port [dialogtext dialoglink [housead]]] */
	public static void main(String[] args) throws IOException
	{
		LoggingServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0, args.length > 2 ? args[1] : null,
				args.length > 2 ? args[2] : null, args.length > 3 ? args[3] : null);
		System.out.println("LoggingServer: listening at " + server.getUrl());
	}
}
