package com.ibm.frameworks.industrial.masa.workers;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

//Model instances of an adapter's trimmed path, each named by its path from the root, keyed by adapterID
public class TrimmedModelInstanceManager
{
	private static final HashMap<String, ArrayList<String>> modelInstances = new HashMap<>();

	public static synchronized ArrayList<String> importModelInstances(String adapterID) throws Exception
	{
		String trimmedPathName = AdapterInstanceManager.getAdapterInstanceSettings(adapterID).get("trimmedPathName");
		// An adapter without a trimmed path, or with an unknown name, gives null here, and the
		// next line throws.
		String document = TrimmedPathManager.getTrimmedPath(trimmedPathName).get("trimmedPathXMLDocument");
		ArrayList<String> paths = new ArrayList<>();
		// A malformed document throws here, before the put, so the earlier paths stay stored.
		addPaths(DocumentBuilderFactory.newInstance().newDocumentBuilder()
			.parse(new InputSource(new StringReader(document))).getDocumentElement(), "", paths);
		modelInstances.put(adapterID, paths);
		return paths;
	}

	public static synchronized ArrayList<String> viewModelInstances(String adapterID)
	{
		return modelInstances.get(adapterID);
	}

	//adds the path of the element, then those of the elements within it, in document order
	private static void addPaths(Element element, String parentPath, ArrayList<String> paths)
	{
		// The root starts from "", so every path begins with "/". An element without a name
		// attribute uses its tag: <Status/> gives "/Plant1/Packing/Status".
		String path = parentPath + "/" + (element.hasAttribute("name") ? element.getAttribute("name") : element.getTagName());
		paths.add(path);
		for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling())
		{
			// Text and comment nodes are skipped.
			if (child instanceof Element)
			{
				addPaths((Element) child, path, paths);
			}
		}
	}
}
