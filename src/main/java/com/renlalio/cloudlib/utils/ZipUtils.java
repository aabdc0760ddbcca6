/*
 * Reads the entries of a zip archive, extracts all or selected entries into a target directory,
 * and packs files and directories into a new archive. Extraction walks the entries and builds each
 * destination path from the target path plus the entry name. It re-decodes that path from
 * ISO-8859-1 bytes as GB2312, checks that the path stays inside the target directory, creates
 * parent folders, and copies the data in BUFF_SIZE chunks. Packing opens one ZipOutputStream in
 * zipFiles and recurses through zipFile. zipFile names each entry relative to a root path and
 * replaces a leading room id with that room's name.
 */
package com.renlalio.cloudlib.utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public class ZipUtils {
	/**
	 * Size of every copy buffer and of both buffered streams (1,048,576 bytes); each copy
	 * allocates a new array of this size.
	 */
	private static final int BUFF_SIZE = 1024 * 1024; // 1M Byte

	/**
	 * 获取压缩文件中的文件路径
	 */
	@SuppressWarnings("rawtypes")
	public static Enumeration<?> getEntriesEnumeration(File file)throws ZipException, IOException{
		ZipFile zipFile = new ZipFile(file);
		Enumeration<?> enumeration = zipFile.entries();
		return enumeration;
	}

	/*
	 *获取压缩文件中的文件名字
	 */
	@SuppressWarnings("rawtypes")
	public static ArrayList<String> getEntriesNames(File file)throws ZipException, IOException {
		ArrayList<String> entryNames = new ArrayList<String>();
		Enumeration<?> entries = getEntriesEnumeration(file);
		while (entries.hasMoreElements()) {
			ZipEntry entry = ((ZipEntry) entries.nextElement());
			// getEntryName already re-encodes the name, so it is added as returned.
			entryNames.add(getEntryName(entry));
		}
		return entryNames;
	}

	/**
	 * 获取压缩文件中的文件的注释信息
	 */
	public static String getEntryComment(ZipEntry entry)
			throws UnsupportedEncodingException {
		String comment = entry.getComment();
		// A missing comment stays null instead of failing; otherwise the text's GB2312 bytes are
		// read back as ISO-8859-1, one char per byte.
		return comment == null ? null : new String(comment.getBytes("GB2312"), "8859_1");
	}

	/**
	 * 获取压缩文件中的文件名字
	 */
	public static String getEntryName(ZipEntry entry)
			throws UnsupportedEncodingException {
		// Same re-encoding as the comment; a plain ASCII name such as "a/b.txt" comes back
		// unchanged because both charsets encode ASCII identically.
		return new String(entry.getName().getBytes("GB2312"), "8859_1");
	}

	/**
	 * Throws ZipException when the canonical destination does not lie under the canonical target
	 * directory, so names containing ".." or absolute parts are refused before anything is
	 * written.
	 */
	private static void checkEntryTarget(File desDir, File desFile) throws IOException {
		String base = desDir.getCanonicalPath();
		// The trailing separator stops a sibling such as "/data/out2" from passing as inside base
		// "/data/out".
		if (!base.endsWith(File.separator)) {
			base = base + File.separator;
		}
		if (!desFile.getCanonicalPath().startsWith(base)) {
			throw new ZipException("Entry is outside of the target dir: " + desFile.getPath());
		}
	}

	/**
	 * 解压压缩文件对应的文件
	 */
	@SuppressWarnings("rawtypes")
	public static void upZipFile(File zipfile,String targetPath)throws ZipException, IOException {
		File desDir = new File(targetPath);
        if (!desDir.exists()) {  
        	desDir.mkdirs();  
        }
		ZipFile zf = new ZipFile(zipfile);
		try {
		for (Enumeration<?> entries = zf.entries(); entries.hasMoreElements();) {
			ZipEntry entry = ((ZipEntry) entries.nextElement());
			InputStream in = zf.getInputStream(entry);
			//这里解决压缩文件中文乱码的问题。
			String str = targetPath + File.separator + entry.getName();
			// ZipFile has already decoded the name, so the whole path is turned back into
			// ISO-8859-1 bytes and decoded as GB2312 before it is used as a file name.
			str = new String(str.getBytes("8859_1"), "GB2312");
			File desFile = new File(str);
			try {
				// The check runs before any folder or file is created; on failure the entry stream
				// is closed and the exception ends extraction, with the archive closed by the
				// outer finally.
				checkEntryTarget(desDir, desFile);
			} catch (IOException e) {
				in.close();
				throw e;
			}
			// Parents are made for nested entries; an existing file is simply overwritten by the
			// stream opened below.
			if (!desFile.exists()) {
				File fileParentDir = desFile.getParentFile();
				if (!fileParentDir.exists()) {
					fileParentDir.mkdirs();
				}
				desFile.createNewFile();
			}
			OutputStream out = new FileOutputStream(desFile);
			try {
			byte buffer[] = new byte[BUFF_SIZE];
			int realLength;
			// Copies until read returns a non-positive count.
			while ((realLength = in.read(buffer)) > 0) {
				out.write(buffer, 0, realLength);
			}
			} finally {
				in.close();
				out.close();
			}
		}
		} finally {
			// Runs even when an entry fails; files already extracted remain on disk.
			zf.close();
		}
	}
	
	/**
	 * 解压特定文件
	 */
	@SuppressWarnings("rawtypes")
	public static ArrayList<File> upZipSelectedFile(File zipfile,String targetPath,String selected)throws ZipException, IOException {
		ArrayList<File> zipFiles=new ArrayList<File>();
		File desDir = new File(targetPath);
        if(!desDir.exists()) {  
        	// Creates only the final directory; parent folders of each entry are created later
        	// with mkdirs.
        	desDir.mkdir();  
        }
		ZipFile zf = new ZipFile(zipfile);
		try {
		for (Enumeration<?> entries = zf.entries(); entries.hasMoreElements();) {
			ZipEntry entry = ((ZipEntry) entries.nextElement());
			// Selection is a substring test on the raw entry name, so "img" picks both "img/a.png"
			// and "old_img.txt".
			if(!entry.getName().contains(selected)){
				continue;
			}
			InputStream in = zf.getInputStream(entry);
			//这里解决压缩文件中文乱码的问题。
			String str = targetPath + File.separator + entry.getName();
			str = new String(str.getBytes("8859_1"), "GB2312");
			File desFile = new File(str);
			try {
				checkEntryTarget(desDir, desFile);
			} catch (IOException e) {
				in.close();
				throw e;
			}
			if (!desFile.exists()) {
				File fileParentDir = desFile.getParentFile();
				if (!fileParentDir.exists()) {
					fileParentDir.mkdirs();
				}
				desFile.createNewFile();
			}
			OutputStream out = new FileOutputStream(desFile);
			byte buffer[] = new byte[BUFF_SIZE];
			int realLength;
			while ((realLength = in.read(buffer)) > 0) {
				out.write(buffer, 0, realLength);
			}
			in.close();
			out.close();
			// Returned files follow the archive's entry order.
			zipFiles.add(desFile);
		}
		} finally {
			zf.close();
		}
		
		return zipFiles;
	}

    /**
     * 将文件集合压缩成一个压缩包
     */
	public static void zipFiles(Collection<File> resFileList, File zipFile, String base_path, RoomController.Rooms r) throws IOException {
		// One stream is shared by every recursive zipFile call; closing it finishes the archive.
		ZipOutputStream zipout = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipFile), BUFF_SIZE));
		for (File resFile : resFileList) {
			zipFile(resFile, zipout, base_path, r);
		}
		zipout.close();
	}

	public static void zipFile(File resFile, ZipOutputStream zipout, String rootpath, RoomController.Rooms r)
			throws FileNotFoundException, IOException {
		// If the absolute path contains rootpath, the first rootpath.length() characters are
		// dropped, e.g. root "/sdcard/lib/" and file "/sdcard/lib/12/a.png" give "12/a.png";
		// otherwise rootpath itself becomes the name.
		String entryName = resFile.getAbsolutePath().contains(rootpath) ? resFile.getAbsolutePath().substring(
				rootpath.length()) : rootpath;
		// 将以房间ID命名的首级目录替换为房间名
		if(!entryName.contains("roomlist.xml")){
			for(RoomController.Rooms.NRoom m:r.nRooms){
				// Takes the text before the first "/" as the room id; a name with no "/" is
				// taken whole.
				int slash = entryName.indexOf("/");
				// For "12/a.png" the id is "12"; with room 12 named "Kitchen" the result is
				// "Kitchen/a.png". replace changes every occurrence, so "12/a12.png" becomes
				// "Kitchen/aKitchen.png".
				String roomId =  slash < 0 ? entryName : entryName.substring(0, slash);
				if(m.room_id.equals(roomId)){
					entryName = entryName.replace(roomId, m.room_name);
					break;
				}
			}
		}
		// Directories get no entry of their own, only their files do, so an empty folder leaves
		// nothing in the archive.
		if (resFile.isDirectory()) {
			File[] fileList = resFile.listFiles();
			for (File file : fileList){
				zipFile(file, zipout, rootpath, r);
			}
		} else {
			byte buffer[] = new byte[BUFF_SIZE];
			BufferedInputStream in = new BufferedInputStream(new FileInputStream(resFile), BUFF_SIZE);
			zipout.putNextEntry(new ZipEntry(entryName));
			int realLength;
			while ((realLength = in.read(buffer)) != -1) {
				zipout.write(buffer, 0, realLength);
			}
			in.close();
			// The entry is closed before the next putNextEntry, which a ZipOutputStream requires.
			zipout.flush();
			zipout.closeEntry();
		}
	}
}
