/*
 * Servlet that gives remote clients one endpoint for calling the adapter, connector, trimmed path,
 * model mapping, properties and cache workers. GET and POST both go through handleRequest.
 * handleRequest reads the rqstType parameter and lets handleObjectRequest choose the matching
 * worker call, feeding it the other request parameters. It then writes the worker's result back as
 * a single Java-serialized object. Failures during dispatch are logged and become a serialized
 * null rather than an HTTP error. init reloads the cache once when the container starts the
 * servlet.
 */
package com.ibm.frameworks.industrial.masa.services;

import com.ibm.frameworks.industrial.masa.workers.AdapterInstanceManager;
import com.ibm.frameworks.industrial.masa.workers.ConnectorInstanceManager;
import com.ibm.frameworks.industrial.masa.workers.GlobalSettingsManager;
import com.ibm.frameworks.industrial.masa.workers.ModelMappingsManager;
import com.ibm.frameworks.industrial.masa.workers.PropertiesManager;
import com.ibm.frameworks.industrial.masa.workers.RSMCacheManager;
import com.ibm.frameworks.industrial.masa.workers.TrimmedModelInstanceManager;
import com.ibm.frameworks.industrial.masa.workers.TrimmedPathManager;
import com.ibm.util.EncodeString;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.logging.Logger;

import javax.servlet.Servlet;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class MAServerAdapterManager extends HttpServlet  
	implements Servlet  
{

	/**
	 * Fixed notice text, exposed only through getCopyWriteStmt.
	 */
	private final static String copyWriteStmt = "/** \n\t * (C)Copyright Example Corp. 2004, 2003 \n\t * ALL RIGHTS RESERVED \n\t */";

	/**
	 * Named after the runtime class, so a subclass logs under its own name.
	 */
	protected Logger m_log = Logger.getLogger(getClass().getName());

	private static final long serialVersionUID = 1L;

	public void init(ServletConfig config)
		throws ServletException
	{
		super.init(config);
		//reload the cache 
		try
		{
			RSMCacheManager.reloadCache();
		}
		catch (Exception e)
		{
			// Swallowing the exception lets init finish, so the servlet still takes requests when
			// the cache failed to load.
			m_log.severe("Failed to reload cache " + e);
		}

	}

	/**
	 * @see javax.servlet.http.HttpServlet#doGet(HttpServletRequest, 
	 * HttpServletResponse)
	 */
	protected void doGet(HttpServletRequest request,
		HttpServletResponse response)
		throws ServletException, IOException
	{
		//Handle post and gets in a single fashion		
		handleRequest(request, response);
	}

	/**
	 * @see javax.servlet.http.HttpServlet#doPost(HttpServletRequest,
	 *  HttpServletResponse)
	 */
	protected void doPost(HttpServletRequest request,
		HttpServletResponse response)
		throws ServletException, IOException
	{
		//Handle post and gets in a single fashion		
		handleRequest(request, response);
	}

	/** handle the request
	* @param request
	* @param response
	 */
	protected void handleRequest(HttpServletRequest request,
		HttpServletResponse response)
		throws ServletException, IOException
	{
		// Get the rqstType parameter
		String requestType = request.getParameter("rqstType");
		// Dispatch problems never throw out of this call: an unknown, missing or failing request
		// type all yield null.
		Object obj = handleObjectRequest(requestType, request);

		//Serialize the object into a byte stream
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// The object stream writes a header first, so even a null result gives a body the client
		// can read with ObjectInputStream; a result that is not Serializable makes writeObject
		// throw, and that IOException leaves the servlet.
		ObjectOutputStream oos = new ObjectOutputStream(baos);
		oos.writeObject(obj);
		oos.flush();
		// Closing flushes the remaining serialized bytes into baos before toByteArray reads them.
		oos.close();
		baos.close();

		//send the object serialized over the resposne
		ServletOutputStream sos = response.getOutputStream();
		// The whole reply is built in memory first, so nothing reaches the client if serialization
		// fails.
		sos.write(baos.toByteArray());
		sos.flush();
	}//end handleRequest

	/**
	 * Dispatches the request to the matching worker and returns its result,
	 * or null if the request type is unknown or the call fails.
	 * @param requestType
	 * @param request - HttpServletRequest
	 */
	protected Object handleObjectRequest(String requestType,
		HttpServletRequest request)
		throws ServletException, IOException
	{
		// Stays null for an unrecognised request type, since no branch matches and there is no
		// final else.
		Object obj = null;

		try
		{

			// Matching is case-insensitive, so listserveradapters also matches; a missing rqstType
			// leaves requestType null, this call throws NullPointerException, and the catch below
			// logs it and null is returned.
			if (requestType.equalsIgnoreCase("listServerAdapters"))
			{
				obj = AdapterInstanceManager.listServerAdapters();
			}
			else
				if (requestType
					.equalsIgnoreCase("getAdapterInstanceSettings"))
				{
					// Passed on as a string without parsing, unlike the branches that call
					// Integer.parseInt.
					String adapterID = request.getParameter("adapterID");
					obj =
						AdapterInstanceManager.getAdapterInstanceSettings(
							adapterID);
				}
				else if (requestType
				.equalsIgnoreCase("getAdapterInstance"))
				{
					String guid = request.getParameter("guid");
					obj =
						AdapterInstanceManager.getAdapterInstance(guid);
				}
				else
					if (
					requestType.equalsIgnoreCase(
						"getDefaultAdapterInstanceSettings"))
				{
					String adapterType = request.getParameter("adapterType");
					obj =
						AdapterInstanceManager.getDefaultAdapterInstanceSettings(
							adapterType);
				}
				else if (requestType.equalsIgnoreCase("createServerAdapterInstance"))
				{
					// A missing parameter arrives as null and is handed to the worker unchecked.
					String adapterName = request.getParameter("adapterName");
					String adapterDescription =
						request.getParameter("adapterDescription");
					String adapterType = request.getParameter("adapterType");
					String queueName = request.getParameter("queueName");
					String connectorName = request.getParameter("connectorName");

					obj =
						AdapterInstanceManager.createServerAdapterInstance(
						    adapterName,
							adapterDescription,
							adapterType,
							queueName,
							connectorName);
				}
				else
					if (
					requestType.equalsIgnoreCase(
						"updateTrimmedPathOfServerAdapterInstance"))
				{
					// Integer.parseInt throws NumberFormatException for a missing or non-numeric
					// adapterID such as "12a"; the catch logs it and the client gets null.
					int adapterID =
						Integer.parseInt(request.getParameter("adapterID"));
					String trimmedPathName =
						request.getParameter("trimmedPathName");
					obj =
						AdapterInstanceManager.updateTrimmedPathOfServerAdapterInstance(
							adapterID,
							trimmedPathName);
				}
				else
					if (requestType.equalsIgnoreCase("associateConnector"))
				{
					int adapterID =
						Integer.parseInt(request.getParameter("adapterID"));
					String oldConnectorName =
						request.getParameter("oldConnectorName");
					String newConnectorName =
						request.getParameter("newConnectorName");
					obj =
						AdapterInstanceManager.associateConnector(
							adapterID,
							oldConnectorName,
							newConnectorName);
				}
				else
					if (requestType.equalsIgnoreCase("getAdapterSettings"))
				{
					// Takes no request parameters.
					obj = GlobalSettingsManager.getAdapterSettings();
				}
				else
					if (requestType.equalsIgnoreCase("updateAdapterSettings"))
				{
					String queueName = request.getParameter("queueName");
					String conFactory = request.getParameter("conFactory");
					String jndiInitialContextFactory =
						request.getParameter("jndiInitialContextFactory");
					String jndiProviderURL =
						request.getParameter("jndiProviderURL");
					String userName = request.getParameter("userName");
					String password = request.getParameter("password");
					
					// Only a non-blank password is converted; null, empty and whitespace-only
					// values reach the worker unchanged.
					if (password != null){
						if (password.trim().length()>0){
							//Decode the base64 password and re-encode it for storage
                            password = JViewsEncodeString.decodeString(password);
                            // The order matters: EncodeString must receive the decoded text, so
                            // updateAdapterSettings gets the EncodeString form rather than the
                            // client's Base64 text.
                            password = EncodeString.encodeString(password);
						}
					}
						
					obj =
						GlobalSettingsManager.updateAdapterSettings(
							queueName,
							conFactory,
							jndiInitialContextFactory,
							jndiProviderURL,
							userName,
							password);
				} 
				else
					if (requestType.equalsIgnoreCase("importTrimmedModelFromFile"))
				{
					int adapterID =
						Integer.parseInt(request.getParameter("adapterID"));
					String trimmedPathName =
						request.getParameter("trimmedPathName");
					String trimmedPathDescription =
						request.getParameter("trimmedPathDescription");
					String trimmedPathXMLDocument =
						request.getParameter("trimmedPathXMLDocument");

					// The XML arrives as the text of a request parameter and is passed on as a
					// string.
					obj =
						TrimmedPathManager.importTrimmedModelFromFile(
							adapterID,
							trimmedPathName,
							trimmedPathDescription,
							trimmedPathXMLDocument);
				}
				else
					if (requestType.equalsIgnoreCase("listTrimmedPaths"))
				{
					// Takes no request parameters.
					obj = TrimmedPathManager.listTrimmedPaths();
				}
				else
					if (requestType.equalsIgnoreCase("importModelInstances"))
				{
					String adapterID = request.getParameter("adapterID");
					obj =
						TrimmedModelInstanceManager.importModelInstances(
							adapterID);
				}
				else
					if (requestType.equalsIgnoreCase("viewModelInstances"))
				{
					String adapterID = request.getParameter("adapterID");
					obj =
						TrimmedModelInstanceManager.viewModelInstances(
							adapterID);
				}
				else
					if (requestType.equalsIgnoreCase("autoMapModels"))
				{
					String adapterID = request.getParameter("adapterID");
					obj = ModelMappingsManager.autoMapModels(adapterID);
				}
				else
					if (requestType.equalsIgnoreCase("viewModelPair"))
				{
					String adapterID = request.getParameter("adapterID");
					obj = ModelMappingsManager.viewModelPair(adapterID);
				}
				else
					if (requestType.equalsIgnoreCase("bulkLoad"))
				{
					String adapterID = request.getParameter("adapterID");
					// adapterID stays a string here, as in the other model and properties
					// branches.
					obj = PropertiesManager.bulkLoad(adapterID);
				}
				else if (requestType.equalsIgnoreCase("callCreateConnectorWebservice"))
				{
					// Parameters may be read in any order but must be passed in the worker's
					// order, where databaseType comes fourth, after connectorType.
					String databaseType = request.getParameter("databaseType");				
					String connectorName = request.getParameter("connectorName");
					String connectorDescription = request.getParameter("connectorDescription");
					String connectorType = request.getParameter("connectorType");
					String jndiName = request.getParameter("jndiName");
					String poiQuery = request.getParameter("poiQuery");
					String whereCls = request.getParameter("whereCls");
					String tagColumn = request.getParameter("tagColumn");
					String timestampColumn = request.getParameter("timestampColumn");
					String timestampFormat = request.getParameter("timestampFormat");
					String timeZone = request.getParameter("timeZone");
					String quality = request.getParameter("quality");

					String username = request.getParameter("username");
					String password = request.getParameter("password");	
									
					// Same decode-then-encode conversion as for updateAdapterSettings, and
					// likewise skipped for a null or blank password.
					if (password != null){
						if (password.trim().length()>0){
							//Decode the base64 password and re-encode it for storage
                            password = JViewsEncodeString.decodeString(password);
                            password = EncodeString.encodeString(password);
						}
					}


					String measurementColumns = request.getParameter("measurementColumnNames");
					// A missing parameter makes split throw NullPointerException, caught below;
					// "temp,pressure," gives {"temp","pressure"} because split drops trailing
					// empty strings, while "a,,b" keeps an empty middle entry.
					String[] measurementColumnNames = measurementColumns.split(",");
					String defaultValuesString = request.getParameter("defaultValues");
					// Split by the same rules as the column names and passed as its own array.
					String[] defaultValues = defaultValuesString.split(",");
					obj = ConnectorInstanceManager.callCreateConnectorWebservice(
							connectorName, connectorDescription, connectorType, databaseType,
							jndiName, poiQuery, whereCls, tagColumn, timestampColumn, timestampFormat,
							timeZone, quality, username, password, measurementColumnNames,defaultValues);
					
				}
				else if (requestType.equalsIgnoreCase("createConnectorInstance"))
				{
					String connectorName = request.getParameter("connectorName");
					String connectorDescription = request.getParameter("connectorDescription");
					String connectorType = request.getParameter("connectorType");
					String endpointURL = request.getParameter("endpointURL");
					String datasourceType = request.getParameter("datasourceType");
					String timeZone = request.getParameter("timeZone");
					String timeFormat = request.getParameter("timeFormat");
					
					// Unlike callCreateConnectorWebservice, this branch takes an endpoint URL and
					// no credentials or column lists.
					obj = ConnectorInstanceManager.createConnectorInstance(
								connectorName, connectorDescription, connectorType, endpointURL, datasourceType, timeZone,
								timeFormat);
					
				}
				else if (requestType.equalsIgnoreCase("updateConnectorEndpoint"))
				{
					String connectorName = request.getParameter("connectorName");
					String serviceEndpointURL = request.getParameter("serviceEndpointURL");
					// Only the connector name and the new endpoint URL are read.
					obj = ConnectorInstanceManager.updateConnectorEndpoint(connectorName,serviceEndpointURL);
				}
				else if (requestType.equalsIgnoreCase("listAllConnectors"))
				{
					String connectorType = request.getParameter("connectorType");
					// A missing connectorType is passed as null.
					obj = ConnectorInstanceManager.listAllConnectors(connectorType);
				}
				else if (requestType.equalsIgnoreCase("getConnectorInstance"))
				{
					String connectorName = request.getParameter("connectorName");
					obj = ConnectorInstanceManager.getConnectorInstance(connectorName);
				}
				else if (requestType.equalsIgnoreCase("reInitializeCache"))
				{
					String adapterID = request.getParameter("adapterID");
					// Unlike init, which calls reloadCache with no arguments, this works from the
					// client's adapterID string.
					obj = RSMCacheManager.reInitializeCache(adapterID);
				}
				else if (requestType.equalsIgnoreCase("deleteAdapterInstance"))
				{
					int adapterID =
						Integer.parseInt(request.getParameter("adapterID"));
					// Parsed to int, so a missing or malformed adapterID fails before the worker
					// is called.
					obj = AdapterInstanceManager.deleteAdapterInstance(adapterID);
				
				}
				else if (requestType.equalsIgnoreCase("deleteConnectorInstance"))
				{
					String connectorName = request.getParameter("connectorName");
					obj = ConnectorInstanceManager.deleteConnectorInstance(connectorName);				
				}
		}
		catch (Exception e)
		{
			// Parse errors and worker exceptions all end here; obj is still null because each
			// branch assigns it only after its worker call returns, and only the exception's
			// toString is logged, without a stack trace.
			m_log.severe(
				"Exception handling " + requestType + " request: "
					+ requestType
					+ " Exception==>"
					+ e.toString());
		}
		// Either the worker's result or null, never an exception.
		return obj;
	}

	/**
	 * Static, so callers need no servlet instance.
	 */
	public static String getCopyWriteStmt()
	{
		return copyWriteStmt;
	}

}//end class
