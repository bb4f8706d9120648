/*
 * Converts strings to and from Base64 text with the JViews base64 classes, printing the exception
 * and returning null when a conversion fails; main runs one round trip as a demonstration.
 */
package com.ibm.frameworks.industrial.masa.services;

import ilog.views.util.base64.Base64DecodeStream;
import ilog.views.util.base64.Base64Encoder;

import java.io.ByteArrayInputStream;

public class JViewsEncodeString
{
	public static final String DEFAULT_ENCODING="UTF-8";
    /**
     * Single encoder shared through a static field; encodeString is synchronized so only one
     * thread uses it at a time.
     */
    static Base64Encoder encoder = new Base64Encoder();
	
    //base64 encode the bytes of the given string using the JViews encoder
    public synchronized static String encodeString(String text)
	{
		String rslt = null;
		try
		{
			// A null text throws NullPointerException here, which the catch turns into a null
			// result.
			rslt = encoder.encodeBuffer(text.getBytes());
		}
		catch(Exception e1)
		{
            System.out.println("Exception on encodeString. Exception: "+e1.toString());
		}
		return rslt;
	}
	
	
	public static String decodeString(String text)
	{
		String rslt = null;
		try
		{
			ByteArrayInputStream bais = new ByteArrayInputStream(text.getBytes());
			Base64DecodeStream decoder = new Base64DecodeStream(bais);
			// The encoded length bounds the decoded size, since every four Base64 characters
			// decode to at most three bytes, e.g. 60 characters give at most 45 bytes.
			byte[] data = new byte[text.getBytes().length];
			int count = decoder.read(data);
			// A read that returns -1 at end of stream yields an empty string instead of an
			// exception from a negative length.
			rslt = new String(data, 0, Math.max(count, 0));
		}
		catch(Exception e1)
		{
            System.out.println("Exception on decodeString. Exception: "+e1.toString());
		}
		return rslt;
	}
	
    public static void main(String[] args)
    {
    	String str = "The rain in Spain lies mainly on the plain.";
        String encoded = JViewsEncodeString.encodeString(str);
        System.out.println(" is encoded to: "+encoded);
        String decoded = decodeString(encoded);
        System.out.println(" and that is decoding to: "+decoded);
    }

}
