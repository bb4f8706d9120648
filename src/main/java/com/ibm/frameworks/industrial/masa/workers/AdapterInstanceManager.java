/*
 * Keeps server adapter records in memory as string maps under their adapterID, in creation order.
 * Creating a record numbers it from a counter and gives it a random guid. Later calls find it by
 * ID or by guid, record its trimmed path, switch its connector or delete it. Effective settings
 * start from a copy of the global settings tagged with the adapter type, which the record's own
 * fields then override. Every public method except getDefaultAdapterInstanceSettings locks the
 * class.
 */
package com.ibm.frameworks.industrial.masa.workers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

//Server adapter instances, keyed by adapterID
public class AdapterInstanceManager
{
	/**
	 * LinkedHashMap keeps insertion order, so listServerAdapters returns adapters in the order
	 * they were created.
	 */
	private static final LinkedHashMap<String, HashMap<String, String>> adapters = new LinkedHashMap<>();

	/**
	 * Only ever grows, so the IDs of deleted adapters are not given out again while the class
	 * stays loaded.
	 */
	private static int lastAdapterID = 0;

	public static synchronized HashMap<String, String> createServerAdapterInstance(String adapterName,
		String adapterDescription, String adapterType, String queueName, String connectorName)
	{
		HashMap<String, String> adapter = new HashMap<>();
		// Pre-increment: the first adapter gets "1", the next "2", and the string form is also the
		// map key.
		adapter.put("adapterID", String.valueOf(++lastAdapterID));
		adapter.put("guid", UUID.randomUUID().toString());
		adapter.put("adapterName", adapterName);
		adapter.put("adapterDescription", adapterDescription);
		adapter.put("adapterType", adapterType);
		adapter.put("queueName", queueName);
		adapter.put("connectorName", connectorName);
		adapters.put(adapter.get("adapterID"), adapter);
		return adapter;
	}

	public static synchronized ArrayList<HashMap<String, String>> listServerAdapters()
	{
		// The list is new, but it holds the stored maps themselves, so a caller that changes an
		// entry changes the stored adapter.
		return new ArrayList<>(adapters.values());
	}

	public static synchronized HashMap<String, String> getAdapterInstance(String guid)
	{
		for (HashMap<String, String> adapter : adapters.values())
		{
			// Linear scan over all adapters; the first one whose guid matches is returned, and an
			// unknown guid gives null.
			if (adapter.get("guid").equals(guid))
			{
				return adapter;
			}
		}
		return null;
	}

	public static HashMap<String, String> getDefaultAdapterInstanceSettings(String adapterType)
	{
		// The global settings hand out a copy, so this put does not change them for other
		// adapters.
		HashMap<String, String> settings = GlobalSettingsManager.getAdapterSettings();
		settings.put("adapterType", adapterType);
		return settings;
	}

	//the defaults of the adapter's type, overlaid with the adapter's own values that are set
	public static synchronized HashMap<String, String> getAdapterInstanceSettings(String adapterID)
	{
		HashMap<String, String> adapter = adapters.get(adapterID);
		HashMap<String, String> settings = getDefaultAdapterInstanceSettings(adapter.get("adapterType"));
		for (Map.Entry<String, String> value : adapter.entrySet())
		{
			// Null and empty values are skipped, so a blank field keeps the global value:
			// queueName "" keeps the global queue, while "firstQueue" replaces it.
			if (value.getValue() != null && value.getValue().length() > 0)
			{
				settings.put(value.getKey(), value.getValue());
			}
		}
		return settings;
	}

	public static synchronized Boolean updateTrimmedPathOfServerAdapterInstance(int adapterID, String trimmedPathName)
	{
		HashMap<String, String> adapter = adapters.get(String.valueOf(adapterID));
		if (adapter == null)
		{
			return Boolean.FALSE;
		}
		adapter.put("trimmedPathName", trimmedPathName);
		return Boolean.TRUE;
	}

	public static synchronized Boolean associateConnector(int adapterID, String oldConnectorName, String newConnectorName)
	{
		HashMap<String, String> adapter = adapters.get(String.valueOf(adapterID));
		// Compare-and-set: the switch happens only while the adapter still has oldConnectorName,
		// and Objects.equals lets a null current name match a null old name.
		if (adapter == null || !Objects.equals(adapter.get("connectorName"), oldConnectorName))
		{
			return Boolean.FALSE;
		}
		adapter.put("connectorName", newConnectorName);
		return Boolean.TRUE;
	}

	public static synchronized Boolean deleteAdapterInstance(int adapterID)
	{
		// TRUE only when an adapter with that ID was present and has been removed.
		return Boolean.valueOf(adapters.remove(String.valueOf(adapterID)) != null);
	}
}
