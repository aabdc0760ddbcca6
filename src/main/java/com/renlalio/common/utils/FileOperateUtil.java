/*
 * Copies, deletes, creates and names files on disk, and copies packaged assets out to storage.
 * Each operation reports success as a boolean and prints a message when it fails. The recursive
 * operations walk directories depth-first and stop at the first child that fails. The shorter
 * copyFile overloads, moveFile and transcoding all go through the five-argument copyFile, and
 * stream copying is handed to IOstreamUtil.
 */
package com.renlalio.common.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class FileOperateUtil {
	public static boolean clearFolder(String fol) {
		boolean success = true;
		File dirFile = new File(fol);
		// A missing path or a plain file counts as already cleared and returns true; only the
		// folder's children are deleted, and the folder itself stays.
		if(dirFile.exists() == false || dirFile.isDirectory() == false)
			return success;
		for(File f : dirFile.listFiles()) {
			success = deleteDirOrFile(f.getAbsolutePath());
			if(!success) break;
		}
		return success;
	}

	public static boolean copyAssets(Context context,String assetsPath,String dirPath){
		File destFile = new File(dirPath);
		if(destFile.exists() || destFile.mkdirs()){
			try {
				String[] assetsFiles = context.getAssets().list(assetsPath);

				// AssetManager lists an asset file as having no children, so an empty listing is
				// copied as a file, while a non-empty one is recursed into.
				if(assetsFiles.length > 0){
					for (String assetsFile : assetsFiles) {
						if(copyAssets(context, assetsPath + File.separator + assetsFile, dirPath)) continue;
						else return false;
					}
				}else{//文件
					try {
						InputStream inputStream = context.getAssets().open(assetsPath);
						// The asset's relative path is kept under dirPath, so assetsPath
						// "web/js/a.js" lands at dirPath/web/js/a.js.
						File destFile2 = new File(destFile + File.separator + assetsPath);
						if(destFile2.getParentFile().exists() || destFile2.getParentFile().mkdirs()){
							IOstreamUtil.writeBinaryDataIntoOutput(inputStream, new FileOutputStream(destFile + File.separator + assetsPath));
						}else{
							System.out.println("创建目标文件夹失败!");
							return false;
						}
					} catch (IOException e) {
						e.printStackTrace();
						return false;
					}
				}
			} catch (IOException e) {
				return true;
			}
			return true;
		}else{
			System.out.println("创建目标文件夹失败!");
			return false;
		}
	}
	public static boolean copyAssets(Context context,String assetsPath,String dirPath,String initDir,String newName){
		String[] assetsFiles = null;
		try {
			assetsFiles = context.getAssets().list(assetsPath);
		} catch (IOException e) {
			return false;
		}
		if(assetsFiles.length > 0){
			for (String assetsFile : assetsFiles) {
				if(copyAssets(context, assetsPath + File.separator + assetsFile, dirPath , initDir , newName)) continue;
				else return false;
			}
		}else{
			InputStream is = null;
			FileOutputStream fos = null ;
			try{
				is = context.getAssets().open(assetsPath);

				// initDir stays the same through the recursion and names the top asset; in the
				// output path it is replaced by newName when given, otherwise by its own last path
				// segment.
				String initFodName = initDir.split("/")[initDir.split("/").length - 1];
				String outputFileName = null ;
				//第一个文件
				if(assetsPath.equals(initDir)){
					if(newName != null){
						outputFileName = newName;
					}else{
						outputFileName = initFodName;
					}
				}else{
					// Example: initDir "data/maps", newName "m" and asset "data/maps/x/y.bin" give
					// suffix "/x/y.bin" and output dirPath/m/x/y.bin; with a null newName the
					// output is dirPath/maps/x/y.bin.
					String suffixPath = assetsPath.substring(initDir.length());
					if(newName != null){
						outputFileName = newName + suffixPath;
					}else{
						outputFileName = initFodName + suffixPath;
					}
				}
				File outputFile = new File(dirPath + File.separator + outputFileName);
				if(outputFile.getParentFile().exists() || outputFile.getParentFile().mkdirs()){
					fos = new FileOutputStream(outputFile);
				}else{
					System.out.println("创建目标文件夹失败!");
					return false;
				}

				byte[] buffer = new byte[1024];
				int len = -1;
				// read returns -1 at end of stream, which ends the loop; the finally block closes
				// both streams whether or not the copy succeeded.
				while((len = is.read(buffer, 0, buffer.length)) >= 0){
					fos.write(buffer, 0, len);
				}
				return true;
			}catch (FileNotFoundException e) {
				e.printStackTrace();
				return false;
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}finally{
				if(fos != null){
					try {
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if(is != null){
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return true;
	}

	public static boolean copyFile(String from, String to){
		return copyFile(from, to, false, null, null);
	}
	public static boolean copyFile(String from,String to,boolean transcoding){
		if(transcoding)
			return copyFile(from, to);
		else
			return false;
	}
	/**
	 * `to` is a destination directory, not a file name: a file goes to to/<name>, and a directory
	 * is recreated as to/<dirName> with its children copied into it, so /a/d holding x.txt copied
	 * to /b gives /b/d/x.txt.
	 */
	public static boolean copyFile(String from, String to, boolean transcoding, String encodingFrom, String encodingTo) {
		File fromFile = new File(from);
		if(fromFile.exists()){
			File toFile = new File(to);
			if(toFile.exists() || toFile.mkdirs()){
				if(fromFile.isFile()){
					try {
						FileInputStream inputStream = new FileInputStream(fromFile);
						FileOutputStream outputStream = new FileOutputStream(toFile + File.separator + fromFile.getName());
						if(transcoding){
							IOstreamUtil.writeDataIntoOutputWithTranscoding(inputStream, outputStream,encodingFrom,encodingTo);
						}else{
							IOstreamUtil.writeBinaryDataIntoOutput(inputStream, outputStream);
						}
					} catch (Exception e) {
						// Stream errors are printed and the copy reports false.
						e.printStackTrace();
						return false;
					}
					return true;
				}else{
					for(File f : fromFile.listFiles()){
						if(copyFile(f.getPath(), to + File.separator + fromFile.getName() , transcoding, encodingFrom, encodingTo)) continue;
						else return false;
					}
					return true;
				}
			}else{
				System.out.println("创建目标文件夹失败!");
				return false;
			}
		}else{
			System.out.println("复制文件失败，源文件" + fromFile.getAbsolutePath() + "不存在!");
			return false;
		}
	}
	/**
	 * Unlike copyFile, `to` here is the full destination file path, and no directories are
	 * created.
	 */
	public static boolean copyFileContent2DestFile(String from ,String to) throws FileNotFoundException, IOException{
		if(!new File(from).exists()){
			System.out.println("复制文件失败，源文件" + from + "不存在!");
			return false;
		}else{
			return IOstreamUtil.writeBinaryDataIntoOutput(new FileInputStream(from), new FileOutputStream(to));
		}
	}
	public static boolean createFile(String path){
		File file = new File(path);
		// An existing path, or one ending in the separator, returns false before anything is
		// created.
		if(file.exists() || path.endsWith(File.separator)){  
			return false;  
		}  
		if(file.getParentFile() != null){
			//如果文件的目录不存在  
			if(!file.getParentFile().exists()){  
				//创建文件的目录  
				if(!file.getParentFile().mkdirs()){ 
					System.out.println("创建文件所在的目录失败!");
					return false;  
				}  
			}  
		}
		try{
			if(file.createNewFile()) return true;  
			else{
				System.out.println(path + "文件创建失败!");
				return false;  
			}
		}catch(Exception e){  
			e.printStackTrace();  
			System.out.println(path + "文件创建失败!");  
			return false;
		}  
	}
	public static boolean deleteDirOrFile(String path){
		// A null path counts as nothing to delete and succeeds, while a path that does not exist
		// returns false.
		if(path == null) return true;
		File file = new File(path);
		if(file.exists()){
			if(file.isFile()){
				return file.delete();
			}else if(file.isDirectory()){
				File[] fileArr = file.listFiles();
				// Children are removed first because File.delete fails on a non-empty directory;
				// the first child that cannot be deleted ends the call with false and leaves the
				// rest in place.
				for (File f : fileArr) {
					if(deleteDirOrFile(f.getAbsolutePath())) continue;
					else return false;
				}
				if(file.delete()){
					return true;
				}else{ 
					System.out.println("删除目录" + file.getName() + "失败!");
					return false;
				}
			}
		}else{
			System.out.println("删除文件失败" + path + "不存在!");
			return false;
		}
		return true;
	}
	public static String getFileName(final String path,final boolean withSuffix) {
		// The whole path must be one or more characters, a dot and word characters, so
		// "/sfsf/sfsf/wefs" (as in main) yields null; without the suffix, the name is cut at its
		// last dot.
		if (path == null || path.matches(".+\\.\\w+") == false)
			return null;
		String r = new File(path).getName();
		if (withSuffix)
			return r;
		else return r.substring(0, r.lastIndexOf("."));
	}
	public static Map<String,File> getTxtFiles(String path){
		File file = new File(path);
		File[] files = file.listFiles();
		if(files == null || files.length == 0)
			return null;
		Map<String,File> filesMap = new HashMap<String,File>();
		for(File f : files){
			if(f.getName().endsWith(".txt"))
				filesMap.put(FileOperateUtil.getFileName(f.getName(), false), f);
		}
		return filesMap;
	}
	public static void main(String[] args) {
		System.out.println(getFileName("/sfsf/sfsf/wefs", true));
	}
	/**
	 * The source is deleted only if the copy succeeds.
	 */
	public static void moveFile(String from,String to){
		if(copyFile(from, to))
			deleteDirOrFile(from);
	}
	public static boolean notEmptyAndEndWithFileSeparate(String path){
		// Returns true for null, an empty string, or a path ending in the platform separator or a
		// forward slash.
		if(path == null || "".equals(path) || path.endsWith(File.separator) || path.endsWith("/")){
			return true;
		}
		return false;
	}
	public static void transcoding(String from,String to,String encodingFrom,String encodingTo){
		copyFile(from, to, true, encodingFrom, encodingTo);
	}
}
