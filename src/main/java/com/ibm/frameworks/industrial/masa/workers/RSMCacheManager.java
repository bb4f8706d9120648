package com.ibm.frameworks.industrial.masa.workers;

import java.util.HashMap;
import java.util.Map;

//The cache that a running adapter reads: for each adapterID, the instance path that each measurement column feeds
public class RSMCacheManager
{
	private static final HashMap<String, HashMap<String, String>> cache = new HashMap<>();

	public static synchronized HashMap<String, String> reInitializeCache(String adapterID)
	{
		HashMap<String, String> entry = new HashMap<>();
		HashMap<String, String> pairs = ModelMappingsManager.viewModelPair(adapterID);
		// An adapter without mappings still gets an empty entry.
		if (pairs != null)
		{
			for (Map.Entry<String, String> pair : pairs.entrySet())
			{
				// This inverts path→column. If two paths map to one column, only one of them is
				// kept, in HashMap order.
				entry.put(pair.getValue(), pair.getKey());
			}
		}
		cache.put(adapterID, entry);
		return entry;
	}

	public static synchronized void reloadCache()
	{
		cache.clear();
		for (HashMap<String, String> adapter : AdapterInstanceManager.listServerAdapters())
		{
			reInitializeCache(adapter.get("adapterID"));
		}
	}
}
