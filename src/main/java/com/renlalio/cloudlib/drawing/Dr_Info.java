/*
 * An activity that lets the user attach one item of info (typed text, a photo, a video or an .amr
 * audio file) and hands its path or text back to the caller as the result. onCreate reads the
 * SavePath, Info and BeCalled extras. The three capture buttons start camera, video or
 * audio-picker activities, and onActivityResult settles the resulting file in fileName. retResult
 * packs fileName into the result intent and finishes; it is reached from media results, the OK and
 * Cancel buttons and the back key. fileName is static and is saved and restored across recreation.
 */
package com.renlalio.cloudlib.drawing;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Media;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.renlalio.cloudlib.R;

import java.io.File;
import java.io.IOException;

public class Dr_Info extends Activity implements android.view.View.OnClickListener
{
	/**
	 * These request codes also serve as the InfoType that is returned, with 0 used for typed text.
	 */
	private static final int RESULT_CAPTURE_IMAGE = 1;
	private static final int REQUEST_CODE_TAKE_VIDEO = 2;
	private static final int RESULT_CAPTURE_RECORDER_SOUND = 3;

	static String fileName = null;
	Button button1;
	Button button2;
	Button button3;
	Button buttonOk, buttonCancel;
	EditText 	mInput = null; // 输入的文字
	/**
	 * Copied from the BeCalled extra; only the value 1 is echoed back in the result.
	 */
	int m_bCalled = 0;
	/**
	 * Folder for captured files, taken from the SavePath extra and created on demand.
	 */
	String m_sPath = null;

	/**
	 * Reserves an empty dr_info*.jpg file in m_sPath and asks the camera to write there; if the
	 * temp file cannot be created, no camera is launched.
	 */
	private void cameraMethod()
	{
		File file = new File(m_sPath);
		if (!file.exists())
			file.mkdirs();
		File tempFile = null;
		try {
			tempFile = File.createTempFile("dr_info", ".jpg", file);
			fileName = new String(tempFile.getPath()); // 文件名
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		Uri uri = Uri.fromFile(tempFile);
		intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		startActivityForResult(intent, RESULT_CAPTURE_IMAGE);
	}

	/**
	 * Moves the file at fileName to a new temp name under m_sPath, with .3gp for video and .amr
	 * otherwise, and points fileName at it. If the temp file cannot be made or the move fails,
	 * fileName stays at the old path.
	 */
	private void movePath(int nType) {
		String sOldfile = fileName;
		File file = new File(m_sPath);
		if (!file.exists())
			file.mkdirs();
		File tempFile = null;
		if (nType == REQUEST_CODE_TAKE_VIDEO) {
			try {
				tempFile = File.createTempFile("dr_info", ".3gp", file);
			} catch (IOException e) {
				e.printStackTrace();
				return;
			}
		} else {
			try {
				tempFile = File.createTempFile("dr_info", ".amr", file);
			} catch (IOException e) {
				e.printStackTrace();
				return;
			}
		}
		fileName = new String(tempFile.getPath()); // 文件名
		File oldFile = new File(sOldfile);
		File newFile = new File(fileName);
		// If the move fails, the empty temp file is removed and fileName stays at the old path.
		if (!oldFile.renameTo(newFile)) {
			newFile.delete();
			fileName = sOldfile;
		}
	}

	/**
	 * The picker result comes back as a content URI, which onActivityResult resolves to a file
	 * path.
	 */
	private void soundRecorderMethod()
	{
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("audio/amr");// 设置类型，这里只过滤amr格式的声音文件
		startActivityForResult(intent, RESULT_CAPTURE_RECORDER_SOUND);
	}

	/**
	 * No output file is given, so the recorder chooses its own location and returns a URI to it.
	 */
	private void videoMethod()
	{
		Intent intent = new Intent(
				MediaStore.ACTION_VIDEO_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
		startActivityForResult(intent, REQUEST_CODE_TAKE_VIDEO);
	}

	/**
	 * Sorting by _ID descending makes the first row the most recently added image. Column 1 is
	 * DATA from the projection, the file path. Returns null when the query gives no rows.
	 */
	protected String getLatestImage()
	{
		String fileName = null;
		/*
		 * 查询媒体数据库
		 * 
		 * 步骤1. 需要媒体数据库的地址：URI
		 * 
		 * 步骤2. 需要查询的字段：projection
		 * 
		 * 步骤3. 查询条件：selection
		 * 
		 * 步骤4. 排序方式：sortOrder
		 */
		String[] projection = new String[] { Media._ID, Media.DATA };
		Cursor cursor = managedQuery(Media.EXTERNAL_CONTENT_URI, projection,
		                                null, null, Media._ID + " desc");
		if ( (cursor != null) && (cursor.getCount() > 0) )
		{
			cursor.moveToFirst();
			cursor.moveToFirst();
			// 游标移动到结果集的第一行
			if( !cursor.isAfterLast() )
			{
				fileName = cursor.getString(1);
			}
		}
		return fileName;
	}

	@Override
	protected void onActivityResult(int requestCode, //
		int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode)
		{
			case RESULT_CAPTURE_IMAGE: // 拍照结果返回
				if (resultCode == RESULT_OK)
				{
					File cameraFile = new File(fileName);
					// File.length is 0 both for an empty file and for a missing one. In that case
					// the newest gallery image is moved onto the reserved path, and if the move
					// fails, fileName points at that image instead.
					if (cameraFile.length() == 0)// 指定文件为空时，用最新照片代替
					{
						cameraFile = new File(getLatestImage());// 返回最新照片所在的文件名称（绝对路径）
						File toCameraFile = new File(fileName);
						toCameraFile.delete();
						if (!cameraFile.renameTo(toCameraFile))
							fileName = cameraFile.getPath();
					}
					retResult(RESULT_CAPTURE_IMAGE );
				} else
				{
					// A cancelled capture clears fileName but leaves this activity open.
					fileName = null;
				}
				break;
			case REQUEST_CODE_TAKE_VIDEO:
				if (resultCode == RESULT_OK)
				{
					Uri uri = data.getData();
					ContentResolver cr = this.getContentResolver();
					  /** 游标查询*/
					 Cursor cursor = cr.query(uri, //
						null, null, null, null);

					 // Only the first row is used: its DATA path is moved into m_sPath under a
					 // .3gp name and returned at once. With no rows the loop does nothing and the
					 // activity stays open.
					 while(cursor.moveToNext())
					  {
					   /** 获取视频的路径*/
					   String sVedioPath = cursor.getString(
					     cursor.getColumnIndex(MediaStore.Video.Media.DATA));
					   fileName = sVedioPath;
					   movePath(REQUEST_CODE_TAKE_VIDEO);
					   retResult(REQUEST_CODE_TAKE_VIDEO );
					   return;
					  }
				} else
				{
					fileName = null;
				}
				break;
			case  RESULT_CAPTURE_RECORDER_SOUND :
				if (resultCode == RESULT_OK)
				{
					Uri uri = data.getData();
					ContentResolver cr = this.getContentResolver();
					  /** 游标查询*/
					 Cursor cursor = cr.query(uri, //
						null, null, null, null);

					 // Works as in the video case, but the file gets an .amr name.
					 while(cursor.moveToNext())
					  {
					   /** 获取录音的路径*/
					   String sVedioPath = cursor.getString(
					     cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
					   fileName = sVedioPath;
					   movePath(RESULT_CAPTURE_RECORDER_SOUND);
					   retResult(RESULT_CAPTURE_RECORDER_SOUND );
					   return;
					  }
				} else
				{
					fileName = null;
				}
				break; 
		}
	}

	@Override
	public void onClick(View arg0)
	{
		if( arg0 == button1 )
		{
			cameraMethod();
		}else if( arg0 == button2 )
		{
			videoMethod();
		} else if( arg0 == button3 )
		{
			soundRecorderMethod();
		} else if( arg0 == buttonOk )
		{
			// OK returns the typed text in the InfoFile extra with type 0; empty text ends as
			// RESULT_CANCELED.
			fileName = mInput.getText().toString();
			retResult( 0 );
		}else if( arg0 == buttonCancel )
		{
			// Clearing fileName makes retResult report RESULT_CANCELED.
			fileName = null;
			retResult( 0 );
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// Kept so the path reserved by cameraMethod survives if the activity is recreated while
		// the camera runs.
		outState.putString("fileName", fileName);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null)
			fileName = savedInstanceState.getString("fileName");
		setTitle( getString(R.string.Dr_Info_0) );
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN
			, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.dr_info);
		m_bCalled = getIntent().getIntExtra("BeCalled", 0);	// 1: 能够被调用
		m_sPath = getIntent().getStringExtra("SavePath");
		String sInfo = getIntent().getStringExtra("Info");
		button1 = (Button) findViewById(R.id.button1);
		button2 = (Button) findViewById(R.id.button2);
		button3 = (Button) findViewById(R.id.button3);
		buttonOk = (Button) findViewById(R.id.btnOK);
		buttonCancel = (Button) findViewById(R.id.btnCancel);
		mInput = (EditText) findViewById(R.id.editText1);
		buttonOk.setOnClickListener(this);
		buttonCancel.setOnClickListener(this);
		// With preset info the capture buttons are hidden and disabled and never get listeners, so
		// only text editing, OK and Cancel stay active.
		if( !DrawUtil.stringIsEmpty( sInfo ) )
		{
			button1.setVisibility(View.INVISIBLE);
			button1.setEnabled( false );
			button2.setVisibility(View.INVISIBLE);
			button2.setEnabled( false );
			button3.setVisibility(View.INVISIBLE);
			button3.setEnabled( false );
			mInput.setText(sInfo);
			return;
		}
		button1.setOnClickListener(this);
		button2.setOnClickListener(this);
		button3.setOnClickListener(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back acts like OK and returns the current text rather than cancelling.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			fileName = mInput.getText().toString();
			retResult( 0 );
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * nType becomes the InfoType extra. A non-empty fileName gives RESULT_OK with InfoType,
	 * InfoFile and, when m_bCalled is 1, BeCalled=1. Otherwise the result is RESULT_CANCELED with
	 * no extras. The activity finishes in both cases.
	 */
	public void retResult( int nType )
	{
		Intent intent = new Intent();
		if (!DrawUtil.stringIsEmpty(fileName))
		{
			intent.putExtra("InfoType",nType);
			intent.putExtra("InfoFile",new String(fileName));
			if( m_bCalled == 1 )	// 能够被调用
			{
				intent.putExtra("BeCalled", (int)1);
			}
			setResult(RESULT_OK, intent);
		} else
		{
			setResult(RESULT_CANCELED, intent);
		}
		finish();
	}
}
