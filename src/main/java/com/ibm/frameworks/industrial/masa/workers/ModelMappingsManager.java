package com.ibm.frameworks.industrial.masa.workers;

import java.util.HashMap;

//Pairs of an adapter's model instances and its connector's measurement columns, keyed by adapterID
public class ModelMappingsManager
{
	private static final HashMap<String, HashMap<String, String>> modelPairs = new HashMap<>();

	//pairs each instance whose last path segment is a measurement column name, ignoring case
	public static synchronized HashMap<String, String> autoMapModels(String adapterID)
	{
		String connectorName = AdapterInstanceManager.getAdapterInstanceSettings(adapterID).get("connectorName");
		String[] columns = (String[]) ConnectorInstanceManager.getConnectorInstance(connectorName).get("measurementColumnNames");
		HashMap<String, String> pairs = new HashMap<>();
		// This is null until importModelInstances has run for this adapter, and then the loop
		// throws.
		for (String path : TrimmedModelInstanceManager.viewModelInstances(adapterID))
		{
			for (String column : columns)
			{
				// "/Plant1/Packing/Filler/Temperature" gives "Temperature", which matches the
				// column "temperature".
				if (path.substring(path.lastIndexOf('/') + 1).equalsIgnoreCase(column))
				{
					pairs.put(path, column);
				}
			}
		}
		// This replaces any pairs from an earlier call.
		modelPairs.put(adapterID, pairs);
		return pairs;
	}

	public static synchronized HashMap<String, String> viewModelPair(String adapterID)
	{
		return modelPairs.get(adapterID);
	}
}
