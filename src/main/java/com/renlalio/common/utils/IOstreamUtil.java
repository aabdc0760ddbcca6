package com.renlalio.common.utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.sql.Blob;
import java.sql.SQLException;

/**
 * 输入输出流工具类，因为涉及到流的读写操作，所以方法都采用了 try- catch- finally 语主动关闭流的形式，流采用Buffered形式，提高读写效率
 */
public class IOstreamUtil
{
	/**
	 * Blob转换成字节流
	 * 
	 * @param blob
	 * @return 字节流
	 * @throws IOException
	 * @throws SQLException
	 */
	public static byte[] blobToByteArray(Blob blob) throws IOException, SQLException
	{
		BufferedInputStream input = null;
		try
		{
			input = new BufferedInputStream(blob.getBinaryStream());
			// The array is sized from blob.length() cast to int, and read() is repeated until it is
			// full. The stream must be open before this line, because the finally block closes it.
			byte[] ret = new byte[(int) blob.length()];
			int off = 0;
			int n;
			while (off < ret.length && (n = input.read(ret, off, ret.length - off)) != -1)
			{
				off += n;
			}
			return ret;
		}
		finally
		{
			closeInputStream(input);
		}
	}

	/**
	 * 主动关闭输入流
	 * 
	 * @param stream
	 *            关闭的数组
	 */
	public static boolean closeInputStream(Object... stream)
	{
		// This returns false if any close failed, but it still tries every remaining element. Null
		// entries and objects that are neither streams nor readers are skipped.
		boolean ret = true;
		// Passing a null array instead of null elements throws NullPointerException here.
		for (Object object : stream)
		{
			if (object != null)
			{
				try
				{
					if (object instanceof InputStream)
					{
						((InputStream) object).close();
					}
					if (object instanceof Reader)
					{
						((Reader) object).close();
					}
				}
				catch (IOException e)
				{
					e.printStackTrace();
					ret = false;
				}
			}
		}
		return ret;
	}

	/**
	 * 主动关闭输出流
	 * 
	 * @param stream
	 *            流数组
	 */
	public static boolean closeOutputStream(Object... stream)
	{
		// Each stream or writer is flushed before it is closed, so buffered bytes reach the
		// underlying stream. One failure sets the result to false but does not stop the loop.
		boolean ret = true;

		for (Object object : stream)
		{
			if (object != null)
			{
				try
				{
					if (object instanceof OutputStream)
					{
						((OutputStream) object).flush();
						((OutputStream) object).close();
					}
					if (object instanceof Writer)
					{
						((Writer) object).flush();
						((Writer) object).close();
					}
				}
				catch (IOException e)
				{
					e.printStackTrace();
					ret = false;
				}
			}
		}
		return ret;
	}

	public static void main(String[] args) throws FileNotFoundException, IOException
	{
	}

	/**
	 * 从输入流中读取字节
	 * 
	 * @param input
	 *            输入流
	 * @throws IOException
	 *             输入输出异常时抛出
	 * @return 读取的字节数组数据，未读取到则长度为0
	 */
	public static byte[] readBytesFromInput(InputStream input) throws IOException
	{
		InputStream in = null;
		try
		{
			// The stream is read until end of stream, so the result does not depend on
			// available(), which is only an estimate.
			in = new BufferedInputStream(input);
			return readBytesFromInputByteArrayOutputStream(in);
		}
		finally
		{
			closeInputStream(in);
		}
	}

	/**
	 * 从输入流中读取字节 <br>
	 * 采用了 ByteArrayOutputStream 此类实现了一个输出流，其中的数据被写入一个 byte 数组。缓冲区会随着数据的不断写入而自动增长。可使用
	 * toByteArray() 和 toString() 获取数据。缓冲区和提高读取效率和数组的来回复制
	 * 
	 * @param input
	 *            输入流
	 * @throws IOException
	 *             输入输出异常时抛出
	 * @return 读取的字节数组数据，未读取到则长度为0
	 */
	public static byte[] readBytesFromInputByteArrayOutputStream(InputStream input) throws IOException
	{
		// The buffer size defaults to 1024 bytes. Any length works, because the loop keeps reading
		// until end of stream.
		return readBytesFromInputByteArrayOutputStream(input, 1024);
	}

	/**
	 * 从输入流中读取字节 <br>
	 * 采用了 ByteArrayOutputStream 此类实现了一个输出流，其中的数据被写入一个 byte 数组。缓冲区会随着数据的不断写入而自动增长。可使用
	 * toByteArray() 和 toString() 获取数据。缓冲区提高读取效率和数组的来回复制
	 * 
	 * @param input
	 *            输入流
	 * @param bufferLength
	 *            设置输入流读取的缓冲区大小
	 * @throws IOException
	 *             输入输出异常时抛出
	 * @return 读取的字节数组数据，未读取到则长度为0
	 */
	public static byte[] readBytesFromInputByteArrayOutputStream(InputStream input, int bufferLength) throws IOException
	{
		BufferedInputStream in = null;
		ByteArrayOutputStream out = null;

		try
		{
			in = new BufferedInputStream(input);

			int len = -1;
			byte[] buffer = new byte[bufferLength];
			out = new ByteArrayOutputStream();
			// read() returns -1 only at end of stream. Only the first len bytes of each chunk are
			// copied, so the last partial chunk is not padded.
			while ((len = in.read(buffer)) != -1)
			{
				out.write(buffer, 0, len);
			}
			byte[] data = out.toByteArray();
			return data;
		}
		finally
		{
			// The output is closed first, then the input. Both run even when the read throws.
			// Closing the buffered input also closes the caller's stream.
			closeOutputStream(out);
			closeInputStream(in);
		}
	}

	/**
	 * 从输入流中按指定编码读取文本
	 * 
	 * @param input
	 *            输入流
	 * @param encoding
	 *            编码
	 * @throws IOException
	 *             输入输出异常时抛出
	 * @return 读取的字符串数据
	 */
	public static String readTextFromInput(InputStream input, String encoding) throws IOException
	{
		BufferedReader reader = null;
		try
		{
			StringBuffer text = new StringBuffer();
			reader = new BufferedReader(new InputStreamReader(input, encoding));
			String line = null;
			while ((line = reader.readLine()) != null)
			{
				// readLine() drops the original line endings, and every line, including the last,
				// gets "\r\n" appended. For example, "a\nb" becomes "a\r\nb\r\n". An empty stream
				// gives "".
				text.append(line).append("\r\n");
			}
			return text.toString();
		}
		finally
		{
			closeInputStream(reader);
		}
	}

	/**
	 * 从输入流中读取字节,并采用 ByteArrayOutputStream 此类实现了一个输出流，其中的数据被写入一个
	 * byte 数组。缓冲区会随着数据的不断写入而自动增长。可使用 toByteArray() 和 toString() 获取数据。
	 * 
	 * @param input
	 *            输入流
	 * @throws IOException
	 *             输入输出异常时抛出
	 * @return 读取的字符串数据
	 */
	public static String readTextFromInputByteArrayOutputStream(InputStream input, String encoding) throws IOException
	{
		byte[] bytes = readBytesFromInputByteArrayOutputStream(input);
		String value = FunctionLibrary.bytes2String(bytes, encoding);
		return value;
	}

	/**
	 * 保存数据流到文件中,采用缓冲方式写，效率较高
	 * 
	 * @param input
	 *            输入数据流
	 * @param dir
	 *            目录
	 * @return 文件名
	 * @throws FileNotFoundException
	 *             文件未找到
	 * @throws IOException
	 *             IO异常时抛出
	 */
	public static String saveFileFromInputStreamByBuffer(InputStream input, String dir) throws FileNotFoundException,
			IOException
	{
		// The file name is a fresh UUID with a ".zip" suffix in dir. dir must already exist, or
		// FileOutputStream throws FileNotFoundException.
		StringBuilder pathname = new StringBuilder(dir + File.separator + FunctionLibrary.getUUID() + ".zip");
		try
		{
			FileOutputStream out = new FileOutputStream(pathname.toString());
			// This overload closes both streams itself. The finally block only makes sure the
			// input is closed when opening the file fails.
			writeBinaryDataIntoOutput(input, out);
		}
		finally
		{
			closeInputStream(input);
		}
		return pathname.toString();
	}

	/**
	 * 从流中解压数据到文件中
	 * 
	 * @param zipInput
	 *            压缩数据流对象
	 * @param name
	 *            保存的目录
	 * @return 解压出来的数据
	 * @throws FileNotFoundException
	 *             文件未找到
	 * @throws IOException
	 *             IO异常时抛出
	 */
	public static String unzipFromInputStream(InputStream zipInput, String name, String encoding)
			throws FileNotFoundException, IOException
	{
		// Each call unzips into a new UUID-named subdirectory under name, so repeated calls never
		// share a target.
		return ZipUtil.unZip(zipInput, name + File.separator + FunctionLibrary.getUUID(), encoding);
	}

	/**
	 * 把字节流写入另一个字节流，的缓冲区长度（byte数组）是1024
	 * 
	 * @param input
	 *            输入字节流
	 * @param output
	 *            输出字节流
	 * @return 写入成功返回true
	 * @throws IOException
	 *             IO异常时抛出
	 */
	public static boolean writeBinaryDataIntoOutput(InputStream input, OutputStream output) throws IOException
	{
		return writeBinaryDataIntoOutput(input, output, 1024, true, true);
	}

	/**
	 * 把输入字节流写入另一个输出字节流
	 * 
	 * @param input
	 *            输入字节流
	 * @param output
	 *            输出字节流
	 * @param bufferLen
	 *            设置输入流读取的缓冲区大小,和输出流写的缓冲区大小
	 * @param closeIn
	 *            是否关闭输入流
	 * @param closeOut
	 *            是否关闭输出流
	 * @return 写入成功返回true
	 * @throws IOException
	 *             IO异常时抛出
	 */
	public static boolean writeBinaryDataIntoOutput(InputStream input, OutputStream output, int bufferLen,
			boolean closeIn, boolean closeOut) throws IOException
	{
		BufferedInputStream inputStream = null;
		BufferedOutputStream outputStream = null;
		try
		{
			inputStream = new BufferedInputStream(input);
			outputStream = new BufferedOutputStream(output);
			byte[] buffer = new byte[bufferLen];
			int temp = -1;
			// Each chunk is flushed right after it is written, so data reaches output even when
			// closeOut is false.
			while ((temp = inputStream.read(buffer)) != -1)
			{
				outputStream.write(buffer, 0, temp);
				outputStream.flush();
			}
			return true;
		}
		finally
		{
			// With the flags false, the caller keeps ownership of the streams and must close them.
			if (closeIn)
			{
				closeInputStream(inputStream);
			}
			if (closeOut)
			{
				closeOutputStream(outputStream);
			}
		}

	}

	/**
	 * 字符流输入字节流-再转换为字符输出流
	 * 
	 * @param input
	 *            输入字节流
	 * @param output
	 *            输出字节流
	 * @param encoding1
	 *            输入字节流编码名字
	 * @param encoding2
	 *            输出字节流编码名字
	 * @return 写入成功返回true
	 * @throws IOException
	 *             IO异常时抛出
	 */
	public static boolean writeDataIntoOutputWithTranscoding(InputStream input, OutputStream output, String encoding1,
			String encoding2) throws IOException
	{
		BufferedReader reader = null;
		BufferedWriter writer = null;
		try
		{
			reader = new BufferedReader(new InputStreamReader(input, encoding1));
			writer = new BufferedWriter(new OutputStreamWriter(output, encoding2));
			String line = null;
			// Lines are re-encoded from encoding1 to encoding2, and every line ending becomes
			// "\r\n".
			while ((line = reader.readLine()) != null)
			{
				writer.write(line);
				writer.write("\r\n");
			}
			return true;
		}
		finally
		{
			closeInputStream(reader);
			// The reader is closed before the writer. Closing the writer flushes it, and that
			// flush is what writes the buffered text out.
			closeOutputStream(writer);
		}
	}

	/**
	 * 把字符串写入字节流
	 * 
	 * @param text
	 *            要写得字符串
	 * @param output
	 *            输出流
	 * @param encoding
	 *            编码
	 * @return true写入成功，异常则抛出
	 * @throws IOException
	 *             IO异常时抛出
	 */
	public static boolean writeTextIntoOutput(String text, OutputStream output, String encoding) throws IOException
	{
		BufferedWriter writer = null;

		try
		{
			writer = new BufferedWriter(new OutputStreamWriter(output, encoding));
			writer.write(text);
			return true;
		}
		finally
		{
			// The write is buffered, so nothing reaches output until this flush-and-close, which
			// also closes output.
			closeOutputStream(writer);
		}
	}
}
