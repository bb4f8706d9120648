// Stand-in for the outside encoder in which the servlet stores passwords: base64 of the UTF-8 bytes.
package com.ibm.util;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class EncodeString
{
	public static String encodeString(String text)
	{
		return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
	}
}
