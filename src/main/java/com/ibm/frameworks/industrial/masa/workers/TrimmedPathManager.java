/*
 * Stores trimmed paths in memory under their names, in insertion order. Each record holds its XML
 * document, its description and the adapterID it was imported for, and importing also records the
 * path name on that adapter.
 */
package com.ibm.frameworks.industrial.masa.workers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

//Trimmed paths, the XML documents of the part of the plant model an adapter works with
public class TrimmedPathManager
{
	private static final LinkedHashMap<String, HashMap<String, String>> trimmedPaths = new LinkedHashMap<>();

	public static synchronized Boolean importTrimmedModelFromFile(int adapterID, String trimmedPathName,
		String trimmedPathDescription, String trimmedPathXMLDocument)
	{
		HashMap<String, String> trimmedPath = new HashMap<>();
		trimmedPath.put("adapterID", String.valueOf(adapterID));
		trimmedPath.put("trimmedPathName", trimmedPathName);
		trimmedPath.put("trimmedPathDescription", trimmedPathDescription);
		trimmedPath.put("trimmedPathXMLDocument", trimmedPathXMLDocument);
		// A trimmed path with an existing name replaces the earlier record.
		trimmedPaths.put(trimmedPathName, trimmedPath);
		// The path stays stored even when no adapter has this ID; the result is FALSE in that
		// case.
		return AdapterInstanceManager.updateTrimmedPathOfServerAdapterInstance(adapterID, trimmedPathName);
	}

	public static synchronized ArrayList<HashMap<String, String>> listTrimmedPaths()
	{
		return new ArrayList<>(trimmedPaths.values());
	}

	/**
	 * Package-private, so only classes of this package read trimmed path documents through it.
	 */
	static synchronized HashMap<String, String> getTrimmedPath(String trimmedPathName)
	{
		return trimmedPaths.get(trimmedPathName);
	}
}
