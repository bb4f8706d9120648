// Stand-in for the outside base64 encoder that JViewsEncodeString uses; no registry serves it.
package ilog.views.util.base64;

import java.util.Base64;

public class Base64Encoder
{
	public String encodeBuffer(byte[] buffer)
	{
		return Base64.getMimeEncoder().encodeToString(buffer);
	}
}
