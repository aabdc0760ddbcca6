/*
 * Keeps three long values at fixed offsets in one file under the storage directory, each framed by
 * a guard int before and after. Every read or write reopens the file, so no handle is held between
 * calls, and the shared instance is created lazily on first use.
 */
package com.baidu.location;

import java.io.File;
import java.io.RandomAccessFile;

/*
 * 将记录值持久化到存储目录下的文件中
*/
class RecordStore {

	static RecordStore instance;
	
	/*
	 * 用于存储记录数据的文件名
	*/
	String fileName = "firll.dat";
	
	/*
	 * 写在记录值前后，用于校验写入是否正常的数据因子
	*/
	int magic = 0xc5c;
	
	/*
	 * 读取记录，校验失败或出错时返回 -1
	*/
	private long readRecord(int pos){
	 	String path = StorageUtil.getStoragePath();
	 	if( path != null ){
	 		path += File.separator + fileName;
	 		// A record is 16 bytes (4 + 8 + 4), so slots 20 bytes apart, at 0, 20 and 40, never
	 		// overlap.
	 		RandomAccessFile file = null;
	 		long ret = -1;
	 		try {
	 			file = new RandomAccessFile(path, "rw");
	 			file.seek( pos );
	 			int d = file.readInt();
				long l = file.readLong();
				int e = file.readInt();
				file.close();
				// A null path, an exception such as end-of-file on a short file, or unequal guards
				// all give -1, so a stored -1 looks the same as a failed read.
				if( d == e ){
					ret = l;
				}
	 		} catch (Exception e) {
			}
	 		return ret;
	 	}
	 	return -1;
	}
	
	/*
	 * 记录写入
	*/
	private void writeRecord( int pos, long value ){
	 	String path = StorageUtil.getStoragePath();
	 	if( path != null ){
	 		path += File.separator + fileName;
	 		RandomAccessFile file = null;
	 		try {
	 			file = new RandomAccessFile(path, "rw");
	 			file.seek( pos );
	 			file.writeInt( magic );
	 			file.writeLong(value);
				file.writeInt(magic);
				file.close();
	 		} catch (Exception e) {
			}
	 	}
	}
	
	public static RecordStore getInstance(){
		if( instance == null ){
			instance = new RecordStore();
		}
		return instance;
	}
	
	/*
	 * 第一条记录在文件中的偏移
	*/
	int firstSlot = 0;
	/*
	 * 第二条记录在文件中的偏移
	*/
	int secondSlot = 0x14;
	/*
	 * 第三条记录在文件中的偏移
	*/
	int thirdSlot = 0x28;
	
	public long getSecondSlot(){
		return readRecord(secondSlot);
	}
	
	public void setThirdSlot( long t ){
		writeRecord(thirdSlot, t);
	}
	
	public long getFirstSlot(){
		return readRecord( firstSlot );
	}
	
	public void setFirstSlot( long t ){
		writeRecord(firstSlot, t);
	}
	
	public long getThirdSlot(){
		return readRecord( thirdSlot );
	}
	
	public void setSecondSlot( long t ){
		writeRecord(secondSlot, t);
	}
}
