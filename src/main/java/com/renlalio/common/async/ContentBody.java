/*
 * A body part that streams its content and may carry a filename.
 */
package com.renlalio.common.async;

import java.io.IOException;
import java.io.OutputStream;

public interface ContentBody  extends ContentDescriptor {
	
	void writeTo(OutputStream out) throws IOException;

	String getFilename();
}
