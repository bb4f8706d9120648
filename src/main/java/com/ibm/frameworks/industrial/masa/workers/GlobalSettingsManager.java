/*
 * Keeps the single set of settings shared by all adapters and hands out copies, so callers can
 * change theirs without changing the shared values.
 */
package com.ibm.frameworks.industrial.masa.workers;

import java.util.HashMap;

//The global JMS settings that every server adapter uses
public class GlobalSettingsManager
{
	private static final HashMap<String, String> settings = new HashMap<>();

	public static synchronized HashMap<String, String> getAdapterSettings()
	{
		return new HashMap<>(settings);
	}

	public static synchronized Boolean updateAdapterSettings(String queueName, String conFactory,
		String jndiInitialContextFactory, String jndiProviderURL, String userName, String password)
	{
		// All six keys are overwritten, with null when an argument is null, so an update must pass
		// every value.
		settings.put("queueName", queueName);
		settings.put("conFactory", conFactory);
		settings.put("jndiInitialContextFactory", jndiInitialContextFactory);
		settings.put("jndiProviderURL", jndiProviderURL);
		settings.put("userName", userName);
		settings.put("password", password);
		return Boolean.TRUE;
	}
}
