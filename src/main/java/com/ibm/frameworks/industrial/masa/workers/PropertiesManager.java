/*
 * Gives each instance path mapped for an adapter the default value of its column. It finds the
 * column's position in the connector's measurement column names and takes the default at that same
 * position. Mapping and the web service call must have been done first.
 */
package com.ibm.frameworks.industrial.masa.workers;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

//Bulk load of an adapter's mapped properties
public class PropertiesManager
{
	//each mapped instance path with the default value of its column
	public static HashMap<String, String> bulkLoad(String adapterID)
	{
		String connectorName = AdapterInstanceManager.getAdapterInstanceSettings(adapterID).get("connectorName");
		HashMap<String, Object> connector = ConnectorInstanceManager.getConnectorInstance(connectorName);
		List<String> columns = Arrays.asList((String[]) connector.get("measurementColumnNames"));
		String[] defaultValues = (String[]) connector.get("defaultValues");
		HashMap<String, String> properties = new HashMap<>();
		for (Map.Entry<String, String> pair : ModelMappingsManager.viewModelPair(adapterID).entrySet())
		{
			int index = columns.indexOf(pair.getValue());
			// Defaults are matched by position and may be fewer than the columns: with columns
			// temperature,pressure,flow and defaults 20,1.5, flow has index 2, past the end, so
			// its path would get null.
			properties.put(pair.getKey(), index < defaultValues.length ? defaultValues[index] : null);
		}
		return properties;
	}
}
