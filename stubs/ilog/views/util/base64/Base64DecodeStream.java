// Stand-in for the outside base64 decoding stream that JViewsEncodeString uses; no registry serves it.
package ilog.views.util.base64;

import java.io.ByteArrayInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Base64;

public class Base64DecodeStream extends FilterInputStream
{
	//decodes all at once, so that a single read(byte[]) returns every decoded byte
	public Base64DecodeStream(InputStream in) throws IOException
	{
		super(new ByteArrayInputStream(Base64.getMimeDecoder().decode(in.readAllBytes())));
	}
}
