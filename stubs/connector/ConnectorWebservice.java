// Stand-in for the connector server's web service that creates a database connector, another program
// that this project doesn't hold. Start: java stubs/connector/ConnectorWebservice.java PORT
package connector;

import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;

public class ConnectorWebservice
{
	public static void main(String[] args) throws Exception
	{
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
		server.createContext("/", exchange ->
		{
			HashMap<String, String> form = new HashMap<>();
			for (String pair : new String(exchange.getRequestBody().readAllBytes(), "UTF-8").split("&"))
			{
				String[] nameValue = pair.split("=", 2);
				form.put(URLDecoder.decode(nameValue[0], "UTF-8"), URLDecoder.decode(nameValue.length > 1 ? nameValue[1] : "", "UTF-8"));
			}
			String columns = form.getOrDefault("measurementColumnNames", "");
			byte[] reply = ("created connector " + form.get("connectorName") + " with "
				+ (columns.isEmpty() ? 0 : columns.split(",").length) + " measurement columns").getBytes("UTF-8");
			exchange.sendResponseHeaders(200, reply.length);
			exchange.getResponseBody().write(reply);
			exchange.close();
		});
		server.start();
	}
}
