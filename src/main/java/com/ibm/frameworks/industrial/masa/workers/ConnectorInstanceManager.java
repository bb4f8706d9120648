/*
 * Holds connector records in memory as maps keyed by connectorName, in insertion order, and calls
 * a connector's web service over HTTP. Records are created, listed by type, read, pointed at a new
 * endpoint and deleted under the class lock. callCreateConnectorWebservice reads a stored record,
 * posts its arguments as a URL-encoded form to that record's endpointURL, and only after the reply
 * has arrived stores the measurement column names and default values on the record. Those arrays
 * are what model mapping and bulk loading later read, so the web service call must come first.
 */
package com.ibm.frameworks.industrial.masa.workers;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

//Connector instances, keyed by connectorName
public class ConnectorInstanceManager
{
	/**
	 * Values are Object because a record holds strings and, after the web service call, String
	 * arrays.
	 */
	private static final LinkedHashMap<String, HashMap<String, Object>> connectors = new LinkedHashMap<>();

	public static synchronized Boolean createConnectorInstance(String connectorName, String connectorDescription,
		String connectorType, String endpointURL, String datasourceType, String timeZone, String timeFormat)
	{
		HashMap<String, Object> connector = new HashMap<>();
		connector.put("connectorName", connectorName);
		connector.put("connectorDescription", connectorDescription);
		connector.put("connectorType", connectorType);
		connector.put("endpointURL", endpointURL);
		connector.put("datasourceType", datasourceType);
		connector.put("timeZone", timeZone);
		connector.put("timeFormat", timeFormat);
		// Creating a connector under an existing name replaces the earlier record, which keeps its
		// place in iteration order.
		connectors.put(connectorName, connector);
		return Boolean.TRUE;
	}

	public static synchronized Boolean updateConnectorEndpoint(String connectorName, String serviceEndpointURL)
	{
		HashMap<String, Object> connector = connectors.get(connectorName);
		if (connector == null)
		{
			return Boolean.FALSE;
		}
		connector.put("endpointURL", serviceEndpointURL);
		return Boolean.TRUE;
	}

	public static synchronized ArrayList<HashMap<String, Object>> listAllConnectors(String connectorType)
	{
		ArrayList<HashMap<String, Object>> list = new ArrayList<>();
		for (HashMap<String, Object> connector : connectors.values())
		{
			// A null type lists every connector; otherwise the match is exact and case-sensitive.
			if (connectorType == null || connectorType.equals(connector.get("connectorType")))
			{
				list.add(connector);
			}
		}
		return list;
	}

	public static synchronized HashMap<String, Object> getConnectorInstance(String connectorName)
	{
		return connectors.get(connectorName);
	}

	public static synchronized Boolean deleteConnectorInstance(String connectorName)
	{
		return Boolean.valueOf(connectors.remove(connectorName) != null);
	}

	//posts the arguments as a form to the connector's web service, which creates the database connector
	public static String callCreateConnectorWebservice(String connectorName, String connectorDescription,
		String connectorType, String databaseType, String jndiName, String poiQuery, String whereCls,
		String tagColumn, String timestampColumn, String timestampFormat, String timeZone, String quality,
		String username, String password, String[] measurementColumnNames, String[] defaultValues)
		throws Exception
	{
		HashMap<String, Object> connector = getConnectorInstance(connectorName);
		// names and values are parallel arrays, so a new form field must be added to both at the
		// same index.
		String[] names = {"connectorName", "connectorDescription", "connectorType", "databaseType", "jndiName",
			"poiQuery", "whereCls", "tagColumn", "timestampColumn", "timestampFormat", "timeZone", "quality",
			"username", "password", "measurementColumnNames", "defaultValues"};
		// The arrays are sent as comma-joined strings: {"temperature","pressure","flow"} becomes
		// temperature,pressure,flow, and the comma is then encoded as %2C.
		String[] values = {connectorName, connectorDescription, connectorType, databaseType, jndiName,
			poiQuery, whereCls, tagColumn, timestampColumn, timestampFormat, timeZone, quality,
			username, password, String.join(",", measurementColumnNames), String.join(",", defaultValues)};
		StringBuilder form = new StringBuilder();
		for (int i = 0; i < names.length; i++)
		{
			// A null value is sent as an empty field, and URL-encoding as UTF-8 keeps an & or =
			// inside a value from splitting the form.
			form.append(i > 0 ? "&" : "").append(names[i]).append('=')
				.append(URLEncoder.encode(values[i] == null ? "" : values[i], "UTF-8"));
		}
		HttpURLConnection connection = (HttpURLConnection) new URL((String) connector.get("endpointURL")).openConnection();
		// With doOutput set, writing the body makes HttpURLConnection send a POST.
		connection.setDoOutput(true);
		connection.getOutputStream().write(form.toString().getBytes("UTF-8"));
		// Reading the input stream sends the request and waits for the reply; an HTTP error status
		// makes it throw, so the arrays below are stored only after a successful call.
		String reply = new String(connection.getInputStream().readAllBytes(), "UTF-8");
		// The network call runs outside the lock, but the record is a plain HashMap shared with
		// the synchronized methods, so the update takes the same class lock.
		synchronized (ConnectorInstanceManager.class)
		{
			// The arrays are stored rather than the joined strings, so readers cast them back to
			// String[].
			connector.put("measurementColumnNames", measurementColumnNames);
			connector.put("defaultValues", defaultValues);
		}
		return reply;
	}
}
