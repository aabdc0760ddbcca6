/*
 * A multipart entity that reports upload progress. writeTo routes the parent's output through a
 * counting stream. Each write adds to a running total and sends the entity's content length along
 * with the bytes written so far. Once the handler's cancel flag is set, later writes are silently
 * dropped.
 */
package com.renlalio.common.async;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

public class CommonMultiPartEntity extends MultipartEntity {
	private final ProgressMessageHandler responseHandler;

	public CommonMultiPartEntity(ProgressMessageHandler responseHandler) {
		super();
		this.responseHandler = responseHandler;
	}

	public CommonMultiPartEntity(HttpMultipartMode mode, String boundary,
			Charset charset, ProgressMessageHandler responseHandler) {
		super(mode, boundary, charset);
		this.responseHandler = responseHandler;
	}

	public CommonMultiPartEntity(HttpMultipartMode mode,
			ProgressMessageHandler responseHandler) {
		super(mode);
		this.responseHandler = responseHandler;
	}

	@Override
	public void writeTo(OutputStream outstream) throws IOException {
		super.writeTo(new CountingOutputStream(this, outstream, responseHandler));
	}

	/**
	 * transferred belongs to each stream instance, so it restarts at zero on every writeTo call.
	 */
	public static class CountingOutputStream extends FilterOutputStream {

		private final ProgressMessageHandler listener;
		private final MultipartEntity multiPartentity;
		private long transferred;

		public CountingOutputStream(MultipartEntity multiPartentity, final OutputStream out,
				final ProgressMessageHandler listener) {
			super(out);
			this.listener = listener;
			this.transferred = 0;
			this.multiPartentity = multiPartentity;
		}

		public void write(byte[] b, int off, int len) throws IOException {
			if(listener.isCanced)
				return;
			out.write(b, off, len);
			this.transferred += len;
			// For example, a 10000-byte entity written in 4096-byte chunks reports 4096, 8192,
			// then 10000.
			this.listener.sendProgressMessage(multiPartentity.getContentLength(), this.transferred);
		}

		public void write(int b) throws IOException {
			if(listener.isCanced)
				return;
			out.write(b);
			this.transferred++;
			this.listener.sendProgressMessage(multiPartentity.getContentLength(), this.transferred);
		}
	}
}
