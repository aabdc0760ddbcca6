/*
 * Extracts zip archives into a directory and builds zip archives from files or directory trees. It
 * uses the JDK zip classes, or Commons Compress when a name encoding must be chosen. Every
 * extraction path sends each entry name through entryFile, which rejects names whose canonical
 * path leaves the target directory, then creates a directory or copies the entry's bytes into a
 * file. Compression recurses through directories and names each file's entry as the parent prefix,
 * a separator and the file's own name. An optional ExcludeFileCallback is asked about each regular
 * file before it is written.
 */
package com.renlalio.common.utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.apache.commons.compress.archivers.ArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipArchiveInputStream;
import org.apache.commons.compress.archivers.zip.ZipArchiveOutputStream;

public class ZipUtil
{

	/**
	 * Sample run that compresses a local directory with GBK entry names through the Commons
	 * Compress path and prints the absolute path of the resulting zip.
	 */
	public static void main(String[] args) throws FileNotFoundException,
			IOException
	{
		String path = ZipUtil.zipFile(new File("解压测试"), "解压测试.zip", "","GBK");
		System.out.println(path);
	}

    /**
     * Copy buffer size passed to IOstreamUtil for stream extraction and for compression, 1024 *
     * 1024 = 1048576 bytes.
     */
    private static final int BUFF_SIZE = 1024 * 1024; // 1M Byte

	/**
	 * 
	 * @param in
	 * @param targetDir
	 * @param encoding
	 * @return 返回解压成功后的目录绝对路径
	 * @throws FileNotFoundException
	 * @throws IOException
	 */
	public static String unZip(InputStream in, String targetDir,
			String encoding) throws FileNotFoundException, IOException
	{
		// A null or blank target becomes empty, and the separator check below then decides whether
		// a separator is appended to it.
		if (targetDir == null || "".equals(targetDir.trim()))
		{
			targetDir = "";
		}

		// entryFile concatenates entry names directly onto targetDir, so it needs a trailing
		// separator: "out" becomes "out/" and entry "a/b.txt" maps to "out/a/b.txt".
		if (!FileOperateUtil.notEmptyAndEndWithFileSeparate(targetDir))
		{
			targetDir = targetDir + File.separator;
		}
		ZipArchiveInputStream zipInput = null;
		try
		{
			// The false flag turns off reading Unicode extra fields, so entry names are decoded
			// only with the given encoding.
			zipInput = new ZipArchiveInputStream(in, encoding, false);
			ArchiveEntry entry = null;
			// Entries are read in stream order, and zipInput itself supplies the current entry's
			// data until getNextEntry moves past it.
			while ((entry = zipInput.getNextEntry()) != null)
			{
				String name = entry.getName();
				// Throws IOException before anything is written for an escaping name, which aborts
				// the rest of the extraction and leaves earlier files in place.
				File entryFile = entryFile(targetDir, name);
				if (entry.isDirectory())
				{
					File dir = entryFile;
					if (!dir.exists())
					{
						// mkdirs also creates missing ancestors, so nested directory entries work
						// in any order.
						dir.mkdirs();
					}
				} else
				{
					File file = entryFile;
					if (!file.exists())
					{
						FileOperateUtil.createFile(file.getAbsolutePath());
					}
					// Copies only the current entry's bytes, because ZipArchiveInputStream reports
					// end of data at the entry boundary; an existing file is truncated by the new
					// FileOutputStream.
					IOstreamUtil.writeBinaryDataIntoOutput(zipInput,
							new FileOutputStream(file), BUFF_SIZE, false, true);
				}
			}
			// File drops the trailing separator, so "out/" yields the absolute path of out.
			return new File(targetDir).getAbsolutePath();
		} finally
		{
			// Closing the archive stream also closes the caller's InputStream, on success or
			// failure.
			IOstreamUtil.closeInputStream(zipInput);
		}
	}
    /**
     * 
     * @param zipFilePath
     * @param targetDir
     * @return 返回解压成功后的目录绝对路径
     * @throws IOException
     * @throws FileNotFoundException
     * @throws ZipException
     */
	public static String unZip(String zipFilePath, String targetDir)
			throws IOException, FileNotFoundException, ZipException
	{
		// Unlike the stream variant, a null target is derived from the zip path through
		// getFileName, while a blank target still means empty.
		if (targetDir == null)
		{
			targetDir = FileOperateUtil.getFileName(zipFilePath, false);
		} else if ("".equals(targetDir.trim()))
		{
			targetDir = "";
		}

		if (!FileOperateUtil.notEmptyAndEndWithFileSeparate(targetDir))
		{
			targetDir = targetDir + File.separator;
		}

		// ZipFile reads the central directory, so entries come in that order and each entry's data
		// can be opened on its own.
		ZipFile zipFile = new ZipFile(zipFilePath);
		try {
		Enumeration<? extends ZipEntry> entries = zipFile.entries();
		while (entries.hasMoreElements())
		{
			ZipEntry entry = entries.nextElement();
			String name = entry.getName();
			File entryFile = entryFile(targetDir, name);
			if (entry.isDirectory())
			{
				File dir = entryFile;
				if (!dir.exists())
				{
					dir.mkdirs();
				}
			} else
			{
				String filePath = entryFile.getPath();
				File f = entryFile;
				if (!f.exists())
				{
					FileOperateUtil.createFile(f.getAbsolutePath());
				}
				BufferedOutputStream fos = new BufferedOutputStream(
						new FileOutputStream(filePath));
				// Each entry gets its own input stream and a 1024-byte copy buffer, smaller than
				// the BUFF_SIZE used elsewhere.
				IOstreamUtil.writeBinaryDataIntoOutput(new BufferedInputStream(
						zipFile.getInputStream(entry)), fos, 1024, false, true);
			}
		}
		} finally {
			// Closing in finally releases the archive even when entryFile throws partway through.
			zipFile.close();
		}
		return new File(targetDir).getAbsolutePath();
	}

	/**
	 * Resolves an entry name against targetDir and checks containment on canonical paths, which
	 * collapse ".." segments. base is forced to end with a separator so a sibling such as "/out2"
	 * does not pass for "/out". With "/out/", the name "a/../b.txt" resolves to "/out/b.txt" and
	 * passes, while "../etc/x" resolves to "/etc/x" and throws. The second condition admits the
	 * target itself, for example an entry named "./".
	 */
	private static File entryFile(String targetDir, String name)
			throws IOException
	{
		File file = new File(targetDir + name);
		String base = new File(targetDir).getCanonicalPath();
		if (!base.endsWith(File.separator))
		{
			base = base + File.separator;
		}
		String path = file.getCanonicalPath();
		if (!path.startsWith(base) && !(path + File.separator).equals(base))
		{
			throw new IOException("Zip entry is outside of the target dir: "
					+ name);
		}
		return file;
	}

	/**
	 * 
	 * @param zipFilePath
	 * @param targetDir
	 * @param encoding
	 * @return 返回解压成功后的目录绝对路径
	 * @throws FileNotFoundException
	 * @throws IOException
	 */
	public static String unZip(String zipFilePath, String targetDir,
			String encoding) throws FileNotFoundException, IOException
	{
		// Applies the same target rules as the ZipFile variant, then goes through Commons Compress
		// so the caller's encoding decodes entry names; the stream variant closes the
		// FileInputStream opened here.
		if (targetDir == null)
		{
			targetDir = FileOperateUtil.getFileName(zipFilePath, false);
		} else if ("".equals(targetDir.trim()))
		{
			targetDir = "";
		}
		return unZip(new FileInputStream(zipFilePath), targetDir, encoding);
	}

	/**
	 * 
	 * @param srcFile
	 * @param destZipFile
	 * @param zipEntryParentName
	 * @return 返回压缩后的zip文件的绝对路径
	 * @throws FileNotFoundException
	 * @throws IOException
	 */
	public static String zipFile(File srcFile, String destZipFile,
			String zipEntryParentName) throws FileNotFoundException, IOException
	{
		// The cast picks the overload without an encoding, which writes through the JDK
		// ZipOutputStream, and a null callback keeps every file.
		return zipFileExcludeFile(srcFile, destZipFile, zipEntryParentName,
				(ExcludeFileCallback) null);
	}
	
	public static String zipFile(File srcFile, String destZipFile,
			String zipEntryParentName, String encoding) throws FileNotFoundException, IOException
	{
		return zipFileExcludeFile(srcFile, destZipFile, zipEntryParentName,encoding,
				(ExcludeFileCallback) null);
	}
	

	/**
	 * 
	 * @param srcFile
	 * @param out
	 * @param zipEntryParentName
	 * @throws FileNotFoundException
	 * @throws IOException
	 */
	public static void zipFile(File srcFile, ZipOutputStream out,
			String zipEntryParentName,String encoding) throws FileNotFoundException, IOException
	{
			zipFileExcludeFile(srcFile, out, zipEntryParentName, (ExcludeFileCallback)null);
	}
	

	/**
	 * 
	 * @param srcFile
	 * @param out
	 * @param zipEntryParentName
	 * @throws FileNotFoundException
	 * @throws IOException
	 */
	public static void zipFile(File srcFile, ZipArchiveOutputStream out,
			String zipEntryParentName,String encoding) throws FileNotFoundException, IOException
	{
			// out is left open so the caller can add more entries and then close it.
			zipFileExcludeFile(srcFile, out, zipEntryParentName,encoding, (ExcludeFileCallback)null);
			
	}
	
	/**
	 * 
	 * @param srcFile
	 * @param destZipFile
	 * @param zipEntryParentName
	 * @param callback
	 *            创建zip文件，排除文件 callback.excludeFile(relativeZipFilePath)
	 *            为true时此文件就不加入到zip包中
	 * @return 返回压缩后的zip文件的绝对路径
	 * @throws FileNotFoundException
	 * @throws IOException
	 */
	public static String zipFileExcludeFile(File srcFile, String destZipFile,
			String zipEntryParentName, ZipUtil.ExcludeFileCallback callback)
			throws FileNotFoundException, IOException
	{

		// Parent directories are created first because FileOutputStream fails when they are
		// missing.
		File f = new File(destZipFile);
		if (f.getParentFile() != null && !f.getParentFile().exists())
		{
			f.getParentFile().mkdirs();
		}
		ZipOutputStream out = new ZipOutputStream(
				new FileOutputStream(destZipFile));
		zipFileExcludeFile(srcFile, out, zipEntryParentName, callback);
		// close writes the central directory, and the zip is incomplete until it runs.
		out.close();
		return f.getAbsolutePath();
	}
	
	public static String zipFileExcludeFile(File srcFile, String destZipFile,
			String zipEntryParentName,String encoding, ZipUtil.ExcludeFileCallback callback)
			throws FileNotFoundException, IOException
	{

		File f = new File(destZipFile);
		if (f.getParentFile() != null && !f.getParentFile().exists())
		{
			f.getParentFile().mkdirs();
		}
		ZipArchiveOutputStream out = new ZipArchiveOutputStream(
				new File(destZipFile));
		zipFileExcludeFile(srcFile, out, zipEntryParentName, encoding, callback);
		out.close();
		return f.getAbsolutePath();
	}

	/**
	 * 
	 * @param file
	 * @param out
	 * @param parentZipFileName
	 * @param callback
	 *            文件夹递归时，排除文件 callback.excludeFile(relativeZipFilePath) 为true
	 *            此文件就不加入到zip包中
	 * @throws FileNotFoundException
	 * @throws IOException
	 */
	public static  void zipFileExcludeFile(File file, ZipOutputStream out,
			String parentZipFileName, ZipUtil.ExcludeFileCallback callback)
			throws FileNotFoundException, IOException
	{

		// parentZipFileName is the entry prefix built up by recursion; null or blank means the
		// file sits at the archive root.
		if (parentZipFileName == null || "".equals(parentZipFileName.trim()))
		{
			parentZipFileName = "";
		}
		if (!FileOperateUtil.notEmptyAndEndWithFileSeparate(parentZipFileName))
		{
			parentZipFileName = parentZipFileName + File.separator;
		}

		// A blank prefix stays empty, so a top-level "a.txt" is stored as "a.txt".
		String relativeZipFilePath = parentZipFileName + file.getName();
		// A directory with children gets no entry of its own, only its files do. Zipping directory
		// "docs" holding "a.txt" with prefix "p" stores "p" + separator + "docs" + separator +
		// "a.txt" when the separator check appends one.
		if (file.isDirectory())
		{
			File[] files = file.listFiles();
			if (files.length > 0)
			{
				for (File f : files)
				{
					zipFileExcludeFile(f, out, relativeZipFilePath, callback);
				}
			} else
			{
				// An empty directory only gets an entry of its own when it has a parent prefix.
				if (!"".equals(parentZipFileName))
				{
					out.putNextEntry(new ZipEntry(relativeZipFilePath
							+ File.separator));
					out.closeEntry();
				}
			}

		} else
		{
			// The callback sees only regular files, with the same path that becomes the entry
			// name; directories are always walked, so excluding a folder means matching each file
			// path under it.
			if (callback == null || !callback.excludeFile(relativeZipFilePath))
			{
				// putNextEntry must come before the copy, and closeEntry finishes the entry's size
				// and CRC before the next entry starts.
				out.putNextEntry(new ZipEntry(relativeZipFilePath));
				IOstreamUtil.writeBinaryDataIntoOutput(new FileInputStream(
						file), out, BUFF_SIZE, true, false);
				out.flush();
				out.closeEntry();
			}
		}

	}
	

	public static void zipFileExcludeFile(File file, ZipArchiveOutputStream out,
			String parentZipFileName, String encoding, ZipUtil.ExcludeFileCallback callback)
			throws FileNotFoundException, IOException
	{
		// The encoding is set before any putArchiveEntry so entry names are written in it; each
		// recursive call sets the same value again.
		out.setEncoding(encoding);
		if (parentZipFileName == null || "".equals(parentZipFileName.trim()))
		{
			parentZipFileName = "";
		}
		if (!FileOperateUtil.notEmptyAndEndWithFileSeparate(parentZipFileName))
		{
			parentZipFileName = parentZipFileName + File.separator;
		}

		String relativeZipFilePath = parentZipFileName + file.getName();
		if (file.isDirectory())
		{
			File[] files = file.listFiles();
			if (files.length > 0)
			{
				for (File f : files)
				{
					zipFileExcludeFile(f, out, relativeZipFilePath, encoding,
							callback);
				}
			} else
			{
				if (!"".equals(parentZipFileName))
				{
					out.putArchiveEntry(new ZipArchiveEntry(relativeZipFilePath
							+ File.separator));
					out.closeArchiveEntry();
				}
			}

		} else
		{
			if (callback == null || !callback.excludeFile(relativeZipFilePath))
			{
				out.putArchiveEntry(new ZipArchiveEntry(relativeZipFilePath));
				IOstreamUtil.writeBinaryDataIntoOutput(new FileInputStream(
						file), out, BUFF_SIZE, true, false);
				out.flush();
				out.closeArchiveEntry();
			}
		}

	}

	/**
	 * 创建多个文件加入到单一zip
	 * 
	 * @param files
	 * @param zip
	 * @return 返回压缩后的zip文件的绝对路径
	 * @throws IOException
	 */
	public static String zipFiles(Collection<File> files, File zip)
			throws IOException
	{
		return zipFilesExcludeFile(files, zip, (ExcludeFileCallback) null);
	}

	public static String zipFiles(Collection<File> files, File zip, String comment)
			throws IOException
	{
		return zipFilesExcludeFile(files, zip, comment, (ExcludeFileCallback) null);
	}
	
	/**
	 * 
	 * @param files
	 * @param zip
	 * @param callback
	 *            创建多个文件加入到单一zip，排除文件 callback.excludeFile(relativeZipFilePath)
	 *            为true时此文件就不加入到zip包中
	 * @return 返回压缩后的zip文件的绝对路径
	 * @throws IOException
	 */
	public static String zipFilesExcludeFile(Collection<File> files, File zip,
			ZipUtil.ExcludeFileCallback callback) throws IOException
	{
		if (zip.getParentFile() != null && !zip.getParentFile().exists())
		{
			zip.getParentFile().mkdirs();
		}
		// The zip stream is buffered with BUFF_SIZE here, while the single-source variant writes
		// to an unbuffered FileOutputStream.
		ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(
				new FileOutputStream(zip), BUFF_SIZE));

		for (File file : files)
		{
			// Each item starts with an empty prefix, so its own name heads its entry paths; two
			// items with the same name give duplicate entry names, which ZipOutputStream rejects
			// with ZipException.
			ZipUtil.zipFileExcludeFile(file, out, "", callback);
		}

		out.close();
		return zip.getAbsolutePath();
	}

	/**
	 * 
	 * @param files
	 * @param zip
	 * @param comment
	 * @param callback
	 *            创建多个文件加入到单一zip，排除文件 callback.excludeFile(relativeZipFilePath)
	 *            为true时此文件就不加入到zip包中
	 * @return 返回压缩后的zip文件的绝对路径
	 * @throws IOException
	 */
	public static String zipFilesExcludeFile(Collection<File> files, File zip,
			String comment, ZipUtil.ExcludeFileCallback callback)
			throws IOException
	{
		if (zip.getParentFile() != null && !zip.getParentFile().exists())
		{
			zip.getParentFile().mkdirs();
		}
		ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(
				new FileOutputStream(zip), BUFF_SIZE));
		for (File file : files)
		{
			ZipUtil.zipFileExcludeFile(file, out, "", callback);
		}
		// The comment must be set before close, because it is written into the
		// end-of-central-directory record when the stream finishes.
		out.setComment(comment);
		out.close();
		return zip.getAbsolutePath();
	}

	/**
	 * Implementations receive the path built from the prefix and file names, joined with the
	 * platform separator, so matches should use File.separator.
	 */
	public interface ExcludeFileCallback
	{
		/**
		 * 
		 * @param relativeZipFilePath
		 *            文件夹递归时，排除文件 excludeFile(relativeZipFilePath)
		 *            为true时此文件就不加入到zip包中
		 */
		public boolean excludeFile(String relativeZipFilePath);
	}

}
