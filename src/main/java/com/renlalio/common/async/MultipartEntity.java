/*
 * Builds a multipart/form-data HTTP body from named parts appended in order by addPart. writeTo
 * emits, for each part, a boundary line, a Content-Disposition header (plus a Content-Type header
 * unless in BROWSER_COMPATIBLE mode), a blank line, the body bytes and a CRLF, then the closing
 * boundary. getContentLength rebuilds the same header bytes to add up the total, so the two
 * methods must produce identical framing. getContent buffers the whole writeTo output in memory.
 */
package com.renlalio.common.async;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.http.entity.AbstractHttpEntity;

/**
 * multipart/form-data 实体，各部分由 {@link ContentBody} 给出
 */
public class MultipartEntity extends AbstractHttpEntity {
	/**
	 * Line ending that separates header lines and follows each part body.
	 */
	private static final String CRLF = "\r\n";

	private final HttpMultipartMode mode;
	private final String boundary;
	private final Charset charset;
	/**
	 * names and bodies are parallel lists, where index i of each describes one part; addPart is
	 * the only place that appends, so both lists stay the same length.
	 */
	private final List<String> names = new ArrayList<String>();
	private final List<ContentBody> bodies = new ArrayList<ContentBody>();

	public MultipartEntity() {
		this(HttpMultipartMode.STRICT, null, null);
	}

	public MultipartEntity(HttpMultipartMode mode) {
		this(mode, null, null);
	}

	/** 未给出的 boundary 随机生成，charset 缺省 UTF-8；BROWSER_COMPATIBLE 的各部分只写 Content-Disposition */
	public MultipartEntity(HttpMultipartMode mode, String boundary, Charset charset) {
		this.mode = mode;
		// The same boundary goes into the Content-Type header below, and that is how a reader
		// finds where each part starts.
		this.boundary = boundary != null ? boundary : UUID.randomUUID().toString();
		this.charset = charset != null ? charset : Charset.forName("UTF-8");
		setContentType("multipart/form-data; boundary=" + this.boundary);
	}

	public void addPart(String name, ContentBody body) {
		names.add(name);
		bodies.add(body);
	}

	/**
	 * The header is encoded with the entity charset, so non-ASCII field names are counted by their
	 * encoded byte length in getContentLength. Example: boundary "b", name "f", no filename,
	 * browser mode gives "--b" CRLF, a 40-char disposition line, then CRLF CRLF, for 49 bytes.
	 */
	private byte[] partHeader(int i) throws IOException {
		ContentBody body = bodies.get(i);
		StringBuilder sb = new StringBuilder("--").append(boundary).append(CRLF);
		sb.append("Content-Disposition: form-data; name=\"").append(names.get(i)).append('"');
		// The filename attribute is added only for bodies that report one.
		if (body.getFilename() != null) {
			sb.append("; filename=\"").append(body.getFilename()).append('"');
		}
		if (mode != HttpMultipartMode.BROWSER_COMPATIBLE) {
			sb.append(CRLF).append("Content-Type: ").append(body.getMimeType());
			if (body.getCharset() != null) {
				sb.append("; charset=").append(body.getCharset());
			}
		}
		// The first CRLF ends the last header line; the second is the blank line that separates
		// the headers from the body.
		return sb.append(CRLF).append(CRLF).toString().getBytes(charset);
	}

	private byte[] closing() throws IOException {
		return ("--" + boundary + "--" + CRLF).getBytes(charset);
	}

	@Override
	public void writeTo(OutputStream outstream) throws IOException {
		for (int i = 0; i < bodies.size(); i++) {
			outstream.write(partHeader(i));
			bodies.get(i).writeTo(outstream);
			// This CRLF puts the next boundary on a line of its own.
			outstream.write(CRLF.getBytes(charset));
		}
		outstream.write(closing());
		outstream.flush();
	}

	@Override
	public long getContentLength() {
		try {
			long len = closing().length;
			for (int i = 0; i < bodies.size(); i++) {
				long bodyLen = bodies.get(i).getContentLength();
				// If any part's length is unknown, the whole entity reports -1.
				if (bodyLen < 0) {
					return -1;
				}
				// This must match writeTo exactly. Continuing the example, a 3-byte body gives 49
				// + 3 + 2 per part, plus the 7-byte closing "--b--" CRLF, for 61 in total.
				len += partHeader(i).length + bodyLen + CRLF.length();
			}
			return len;
		} catch (IOException e) {
			return -1;
		}
	}

	@Override
	public InputStream getContent() throws IOException {
		// The whole body is built in memory on each call.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		writeTo(out);
		return new ByteArrayInputStream(out.toByteArray());
	}

	@Override
	public boolean isRepeatable() {
		return true;
	}

	@Override
	public boolean isStreaming() {
		return false;
	}
}
