package com.renlalio.common.async;

import android.os.Environment;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

import org.apache.http.HttpEntity;

/**
 * A response handler that saves the response to a file on the local file
 * system and reports the download progress.
 */
public class FileDownloadMessageHandler extends ProgressMessageHandler {

	public static final String TMP_FOLDER = "MSMTemp";
	/**
	 * Stays null until a download starts without a destination, then holds the temp-folder file
	 * and is reused by later downloads on this handler.
	 */
	private File mDstFilePath;
	String filename;
	/**
	 * We'll use a 10K buffer
	 */
	public static final int BUFFER_SIZE = 1024 * 10;

	/**
	 * Leaves both destination and filename null, so handleSuccessMessage needs a destination set
	 * some other way.
	 */
	public FileDownloadMessageHandler() {
	}
	
	/**
	 * @param filename
	 *            Name of the file in the SD card's temp folder, used when
	 *            no destination file is given
	 * @param dstFile
	 *            Specifies the location of the downloaded file
	 */
	public FileDownloadMessageHandler(String filename, File dstFile) {
		this.mDstFilePath = dstFile;
		this.filename = filename;
	}

	@Override
	protected void handleSuccessMessage(HttpEntity entity) {
		InputStream is = null;
		FileOutputStream fos = null;
		try {
			is = entity.getContent();
			// May be negative when the server sends no length, and progress messages then carry
			// that value as the total.
			long totalSize = entity.getContentLength();

			long currentLength = 0;
			final byte data[] = new byte[BUFFER_SIZE];
			int l;
			if (mDstFilePath == null) {

				String sdState = android.os.Environment.getExternalStorageState();
				// Only a mounted external storage is written to; otherwise the download fails
				// before any byte is read.
				if (!sdState.equals(android.os.Environment.MEDIA_MOUNTED)) {
					sendFailureMessage(new Exception("SD卡状态不正常"), "SD卡状态不正常");
					return;
				}
				File sdDir = new File(android.os.Environment.getExternalStorageDirectory(), TMP_FOLDER);
				if (!sdDir.exists()){
					sdDir.mkdirs();
				}
				
				Random r = new Random();  
				SimpleDateFormat date = new SimpleDateFormat("yyyy-MM-dd_hh-mm-ss_" + r.nextInt()%100);
				String fileTime = date.format(new Date()); 
				
				// The file name comes only from filename, so a second download with the same name
				// overwrites the first.
				mDstFilePath = new File(sdDir,filename);

			}
			fos = new FileOutputStream(mDstFilePath);
			while ((l = is.read(data)) > 0) {
				// Cancelling returns without a success or failure message, and the partial file is
				// left on disk.
				if (isCanced()) return;
				fos.write(data, 0, l);
				currentLength += l;
				// 6: progress update message
				super.sendMessage(obtainMessage(6, new ProgressValue(
						currentLength, totalSize)));
			}

			fos.flush();
			sendSuccessOKMessage(mDstFilePath.getAbsolutePath());
		} catch (Exception e) {
			e.printStackTrace();
			sendFailureMessage(e, e.getMessage());
		} finally {
			try {
				if (is != null) {
					is.close();
				}
				if (fos != null) {
					// Close failures are swallowed so they never replace the success or failure
					// message already sent.
					fos.flush();
					fos.close();
				}
			} catch (Exception e) {
			}
		}
	}
	
	@Override
	protected void handleMessage(Message msg) {
		if (msg.what == SUCCESS_OK) {
			onSuccess((String) msg.obj);
		} else {
			super.handleMessage(msg);
		}
	}

	@Override
	public void onSuccess(String key) {
		
	}
}
