/*
 * Drives the servlet through handleObjectRequest with fake requests, and once through doPost,
 * checking what each request type returns. Requests are dynamic proxies that answer each call with
 * the parameter named by its first argument, and returned records are read as maps. Before any
 * test a local connector web service is started on a free port, and connectors are pointed at its
 * URL. The tests use their own names and compare counts before and after, rather than relying on
 * what other tests leave behind.
 */
package com.ibm.frameworks.industrial.masa.services;

import static org.junit.Assert.*;

import connector.ConnectorWebservice;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.BeforeClass;
import org.junit.Test;

public class MAServerAdapterManagerTest
{
	/**
	 * A single servlet instance serves every test.
	 */
	private static final MAServerAdapterManager servlet = new MAServerAdapterManager();

	/**
	 * Nested plant model: name attributes become path segments, and Status has none, so its tag
	 * name is used instead.
	 */
	private static final String MODEL = "<Site name=\"Plant1\"><Area name=\"Packing\"><Equipment name=\"Filler\">"
		+ "<Property name=\"Temperature\"/><Property name=\"Pressure\"/></Equipment><Status/></Area></Site>";

	private static String endpointURL;

	@BeforeClass
	public static void startConnectorWebservice() throws Exception
	{
		int port;
		// Port 0 makes the system pick a free port, which is read and then released for the web
		// service to bind.
		try (ServerSocket socket = new ServerSocket(0))
		{
			port = socket.getLocalPort();
		}
		// Starts the service's HTTP server and returns, while the server keeps answering on its
		// own thread.
		ConnectorWebservice.main(new String[] {String.valueOf(port)});
		endpointURL = "http://127.0.0.1:" + port + "/";
	}

	//a request that holds the given name/value pairs as its parameters
	static HttpServletRequest request(String... pairs)
	{
		HashMap<String, String> parameters = new HashMap<String, String>();
		// pairs alternate name and value; an odd count throws ArrayIndexOutOfBoundsException on
		// the last name.
		for (int i = 0; i < pairs.length; i += 2)
		{
			parameters.put(pairs[i], pairs[i + 1]);
		}
		// Every method of the proxy returns the parameter named by its first argument, which
		// serves getParameter; a parameter not given comes back as null, and a call with no
		// arguments fails because args is then null.
		return (HttpServletRequest) Proxy.newProxyInstance(HttpServletRequest.class.getClassLoader(),
			new Class[] {HttpServletRequest.class}, (proxy, method, args) -> parameters.get(args[0]));
	}

	static Object call(String rqstType, String... pairs) throws Exception
	{
		// The request type is passed to the servlet's dispatcher separately, and the returned
		// object is checked as is.
		return servlet.handleObjectRequest(rqstType, request(pairs));
	}

	static String get(Object record, String name)
	{
		// The cast throws ClassCastException if the result is not a map.
		return (String) ((HashMap<?, ?>) record).get(name);
	}

	@Test
	public void decodeStringGivesTheEncodedTextBack()
	{
		String text = "The rain in Spain lies mainly on the plain. The rain in Spain lies mainly on the plain.";
		// A round trip through encodeString and decodeString must give the text back unchanged.
		assertEquals(text, JViewsEncodeString.decodeString(JViewsEncodeString.encodeString(text)));
	}

	@Test
	public void doPostAnswersTheSerializedResult() throws Exception
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// Collects every written byte in bytes; isReady and setWriteListener matter only for
		// non-blocking output.
		ServletOutputStream out = new ServletOutputStream()
		{
			public boolean isReady()
			{
				return true;
			}

			public void setWriteListener(WriteListener listener)
			{
			}

			public void write(int b)
			{
				bytes.write(b);
			}
		};
		// The response proxy returns the collecting stream from every method, which serves
		// getOutputStream; the bytes written are then read back with Java deserialization.
		servlet.doPost(request("rqstType", "getDefaultAdapterInstanceSettings", "adapterType", "OPC"),
			(HttpServletResponse) Proxy.newProxyInstance(HttpServletResponse.class.getClassLoader(),
				new Class[] {HttpServletResponse.class}, (proxy, method, args) -> out));
		assertEquals("OPC", get(new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject(), "adapterType"));
	}

	@Test
	public void adapterSettingsAndInstances() throws Exception
	{
		// An empty password must come back as empty.
		call("updateAdapterSettings", "password", "");
		assertEquals("", get(call("getAdapterSettings"), "password"));
		// Settings not named here are absent from the request and so reach the servlet as null.
		call("updateAdapterSettings", "queueName", "globalQueue", "conFactory", "factory",
			"password", JViewsEncodeString.encodeString("secret"));
		assertEquals("c2VjcmV0", get(call("getAdapterSettings"), "password"));

		// The first adapter has its own queue and connector; the second is created with no
		// parameters, so all its own fields are null.
		Object first = call("createServerAdapterInstance", "queueName", "firstQueue", "connectorName", "c1");
		String id = get(first, "adapterID"), secondID = get(call("createServerAdapterInstance"), "adapterID");
		// The size is taken here so that the deletion check is relative to whatever adapters
		// already exist.
		int count = ((ArrayList<?>) call("listServerAdapters")).size();
		assertEquals(first, call("getAdapterInstance", "guid", get(first, "guid")));
		// The adapter's own queueName overrides the global one, conFactory, which the adapter
		// leaves unset, comes from the global settings, and the second adapter falls back to
		// globalQueue.
		Object settings = call("getAdapterInstanceSettings", "adapterID", id);
		assertEquals("firstQueue", get(settings, "queueName"));
		assertEquals("factory", get(settings, "conFactory"));
		assertEquals("globalQueue", get(call("getAdapterInstanceSettings", "adapterID", secondID), "queueName"));

		// The switch happens only when the old name matches: c1 to c2 succeeds, and after that c1
		// no longer matches, so the second call answers false.
		assertEquals(true, call("associateConnector", "adapterID", id, "oldConnectorName", "c1", "newConnectorName", "c2"));
		assertEquals(false, call("associateConnector", "adapterID", id, "oldConnectorName", "c1", "newConnectorName", "c3"));
		assertEquals(true, call("deleteAdapterInstance", "adapterID", secondID));
		assertEquals(count - 1, ((ArrayList<?>) call("listServerAdapters")).size());
		// After deletion, the settings lookup for that ID is expected to answer null.
		assertNull(call("getAdapterInstanceSettings", "adapterID", secondID));
	}

	@Test
	public void connectorsAndTheirWebservice() throws Exception
	{
		// historian has type OPC and plantDB type DB, so listing OPC gives only historian.
		call("createConnectorInstance", "connectorName", "historian", "connectorType", "OPC");
		call("createConnectorInstance", "connectorName", "plantDB", "connectorType", "DB");
		ArrayList<?> connectors = (ArrayList<?>) call("listAllConnectors", "connectorType", "OPC");
		assertEquals(1, connectors.size());
		assertEquals("historian", get(connectors.get(0), "connectorName"));
		assertEquals(true, call("updateConnectorEndpoint", "connectorName", "historian", "serviceEndpointURL", endpointURL));

		// The local service counts the comma-separated column names, so three names give "3
		// measurement columns"; the two defaults are stored as given, fewer than the columns.
		assertEquals("created connector historian with 3 measurement columns", call("callCreateConnectorWebservice",
			"connectorName", "historian", "measurementColumnNames", "temperature,pressure,flow", "defaultValues", "20,1.5"));
		// After a successful call the record holds the split arrays, not the joined strings.
		HashMap<?, ?> historian = (HashMap<?, ?>) call("getConnectorInstance", "connectorName", "historian");
		assertArrayEquals(new String[] {"temperature", "pressure", "flow"}, (String[]) historian.get("measurementColumnNames"));
		assertArrayEquals(new String[] {"20", "1.5"}, (String[]) historian.get("defaultValues"));
		// A connector name that has no record is expected to make the servlet answer null.
		assertNull(call("callCreateConnectorWebservice", "connectorName", "unknown", "measurementColumnNames", "a", "defaultValues", "1"));

		assertEquals(true, call("deleteConnectorInstance", "connectorName", "plantDB"));
		assertNull(call("getConnectorInstance", "connectorName", "plantDB"));
	}

	@Test
	public void trimmedPathsAndModelInstances() throws Exception
	{
		// Created with no parameters, so this adapter's connector and queue are null.
		Object adapter = call("createServerAdapterInstance");
		String id = get(adapter, "adapterID");
		assertEquals(true, call("importTrimmedModelFromFile", "adapterID", id, "trimmedPathName", "packing", "trimmedPathXMLDocument", MODEL));
		// Importing records the path name on the adapter, which is seen here through the guid
		// lookup.
		assertEquals("packing", get(call("getAdapterInstance", "guid", get(adapter, "guid")), "trimmedPathName"));
		assertTrue(((ArrayList<?>) call("listTrimmedPaths")).stream().anyMatch(path -> MODEL.equals(get(path, "trimmedPathXMLDocument"))));

		// Paths come in document order, each segment a name attribute or else the tag name, so
		// Status follows the properties of Filler.
		assertEquals(Arrays.asList("/Plant1", "/Plant1/Packing", "/Plant1/Packing/Filler", "/Plant1/Packing/Filler/Temperature",
			"/Plant1/Packing/Filler/Pressure", "/Plant1/Packing/Status"), call("importModelInstances", "adapterID", id));
		assertEquals(6, ((ArrayList<?>) call("viewModelInstances", "adapterID", id)).size());
		// "<Site>" is not well-formed XML: the import stores it and repoints the adapter, but
		// parsing then fails and the servlet is expected to answer null.
		call("importTrimmedModelFromFile", "adapterID", id, "trimmedPathName", "broken", "trimmedPathXMLDocument", "<Site>");
		assertNull(call("importModelInstances", "adapterID", id));
	}

	@Test
	public void mappingsBulkLoadAndCache() throws Exception
	{
		// The endpoint is set at creation, so the web service call below can store column names
		// and defaults on this connector.
		call("createConnectorInstance", "connectorName", "filler", "endpointURL", endpointURL);
		call("callCreateConnectorWebservice", "connectorName", "filler",
			"measurementColumnNames", "temperature,pressure,flow", "defaultValues", "20,1.5");
		String id = get(call("createServerAdapterInstance", "connectorName", "filler"), "adapterID");
		// Before any model instances are imported, auto-mapping is expected to answer null.
		assertNull(call("autoMapModels", "adapterID", id));
		call("importTrimmedModelFromFile", "adapterID", id, "trimmedPathName", "filler", "trimmedPathXMLDocument", MODEL);
		call("importModelInstances", "adapterID", id);

		// Only the last path segment is compared, ignoring case: Temperature and Pressure match,
		// flow has no instance, and no other path matches a column, so two pairs result.
		String temperature = "/Plant1/Packing/Filler/Temperature", pressure = "/Plant1/Packing/Filler/Pressure";
		HashMap<String, String> pairs = new HashMap<String, String>();
		pairs.put(temperature, "temperature");
		pairs.put(pressure, "pressure");
		assertEquals(pairs, call("autoMapModels", "adapterID", id));
		assertEquals(pairs, call("viewModelPair", "adapterID", id));
		// Defaults follow column position: temperature at index 0 gets 20 and pressure at index 1
		// gets 1.5.
		Object properties = call("bulkLoad", "adapterID", id);
		assertEquals("20", get(properties, temperature));
		assertEquals("1.5", get(properties, pressure));
		// The cache inverts the pairs, so each column name leads to its instance path.
		Object cache = call("reInitializeCache", "adapterID", id);
		assertEquals(temperature, get(cache, "temperature"));
		assertEquals(pressure, get(cache, "pressure"));
	}
}
