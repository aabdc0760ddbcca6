/*
 * Runs in the background and does one of two jobs: it uploads a local image file as a multipart
 * POST, or it asks a server for a head image address and downloads that image. doInBackground
 * chooses the job from onlyDownload, so setOnlyDownload and setHeadIv must be called before
 * execute. The download reads an XML reply, takes the image URL from mobileapi.interface, stores
 * the decoded bitmap and hands it to onProgressUpdate for display. The upload reports its outcome
 * through the handler, which shows one of three toasts.
 */
package com.renlalio.cloudlib.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.Toast;

import com.renlalio.cloudlib.R;
import com.renlalio.cloudlib.Utils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONObject;

public class HeadTask extends AsyncTask<String, Bitmap, String>
{
    Activity mContext;
    
    ImageView headIv;
    
    private String head_file = "head.jpg";
    
    /**
     * Bound to the Looper of the thread that constructs the task, so the toasts appear there and
     * not on the worker thread; what 0 means upload success, 1 a reply whose retcode is not
     * SUCCESS, and 2 any exception during upload.
     */
    Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            
            if (msg.what == 0)
            {
                Toast.makeText(mContext, mContext.getString(R.string.HeadTask_0), Toast.LENGTH_SHORT).show();
            }
            else if (msg.what == 1)
            {
                Toast.makeText(mContext, mContext.getString(R.string.HeadTask_1), Toast.LENGTH_SHORT).show();
            }
            else if (msg.what == 2)
            {
                Toast.makeText(mContext, mContext.getString(R.string.HeadTask_2), Toast.LENGTH_SHORT).show();
            }
        }
    };
    
    /**
     * True runs reqHead on params[0]; false runs uploadFile with params[0] as the URL and
     * params[1] as the file path.
     */
    boolean onlyDownload = false;
    
    public HeadTask(Activity context)
    {
        super();
        this.mContext = context;
    }
    
    /**
     * The image is saved before anything else, and save2Local only decides whether it is also
     * shown; it never controls saving. A null headIv skips display, which lets onProgressUpdate
     * use headIv without a null test. Failures are printed and swallowed, so the caller sees no
     * error.
     */
    private void downloadHead(String url, boolean save2Local)
    {
        try
        {
            HttpURLConnection connecttion = (HttpURLConnection)new URL(url).openConnection();
            connecttion.setDoInput(true);
            connecttion.connect();
            InputStream is = connecttion.getInputStream();
            Bitmap bm = BitmapFactory.decodeStream(is);
            saveBitmap(bm);
            if (save2Local)
            {
                if (headIv != null)
                {
                    publishProgress(bm);
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        
    }
    
    /**
     * Reads the whole reply as UTF-8 text, joining lines with a newline, and parses it as XML with
     * a mobileapi element. Only a retcode of SUCCESS leads to the download; any other reply, a
     * timeout after 7000 ms or any exception ends silently.
     */
    private void reqHead(String req)
    {
        try
        {
            URL url = new URL(req);
            URLConnection urlConnection = url.openConnection();
            // 不使用缓存
            urlConnection.setUseCaches(false);
            urlConnection.setReadTimeout(7000);
            InputStream is = urlConnection.getInputStream();
            StringBuilder sb = new StringBuilder("");
            BufferedReader br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            String line = "";
            
            while ((line = br.readLine()) != null)
            {
                sb.append(line).append("\n");
            }
            
            System.out.println("头像下载地址:" + sb.toString());
            
            if (!TextUtils.isEmpty(sb.toString()))
            {
                JSONObject jo = Utils.xml2JSON(sb.toString());
                jo = jo.getJSONObject("mobileapi");
                if ("SUCCESS".equals(jo.get("retcode")))
                {
                    String interface_ = jo.getString("interface");
                    
                    downloadHead(interface_, true);
                }
                
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * A null bitmap, which BitmapFactory returns when the stream cannot be decoded, is skipped.
     * Otherwise the image is PNG-encoded at quality 100 and written as head.jpg, replacing any
     * earlier file.
     */
    private void saveBitmap(Bitmap bm)
    {
        if (bm == null)
        {
            return;
        }
        
        String path = FileUtil.getCurentUserPath();
        File dir = new File(path);
        if (!dir.exists())
        {
            dir.mkdirs();
        }
        if (path != null)
        {
            File f = new File(path, head_file);
            try
            {
                FileOutputStream fos = new FileOutputStream(f);
                if (fos != null)
                {
                    bm.compress(Bitmap.CompressFormat.PNG, 100, fos);
                    fos.flush();
                    fos.close();
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        
    }
    
    @Override
    protected String doInBackground(String... params)
    {
        if (onlyDownload)
        {
            reqHead(params[0]);
        }
        else
        {
            uploadFile(params[0], params[1]);
        }
        return null;
    }
    
    @Override
    protected void onPostExecute(String result)
    {
        super.onPostExecute(result);
    }
    
    @Override
    protected void onProgressUpdate(Bitmap... bm)
    {
        super.onProgressUpdate(bm);
        headIv.setImageBitmap(bm[0]);
        
    }
    
    public void setHeadIv(ImageView headIv)
    {
        this.headIv = headIv;
    }
    
    public void setOnlyDownload(boolean onlyDownload)
    {
        this.onlyDownload = onlyDownload;
    }
    
    /**
     * Writes a body with one part: the opening boundary line, a Content-Disposition line naming
     * field uploadedfile and the file name, a blank line, the raw file bytes, and the closing
     * boundary with trailing dashes. The reply is parsed like reqHead's and mapped to handler
     * messages 0, 1 or 2.
     */
    public void uploadFile(String actionUrl, String uploadFile)
    {
        String BOUNDARY = "******"; // 边界标识
        String CONTENT_TYPE = "multipart/form-data"; // 内容类型
        String LINE_END = "\r\n";
        String PREFIX = "--";
        try
        {
            URL url = new URL(actionUrl);
            HttpURLConnection conn = (HttpURLConnection)url.openConnection();
            // 设置传输的数据
            
            conn.setChunkedStreamingMode(128 * 1024);// 128K
            
            // 允许输入输出流
            conn.setDoInput(true);
            // Chunked streaming, set above, sends the body in 128 KB chunks without buffering it,
            // so no Content-Length is needed.
            conn.setDoOutput(true);
            // 不使用缓存
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("Charset", "UTF-8");
            
            conn.setRequestProperty("Content-Type", CONTENT_TYPE + ";" + "boundary=" + BOUNDARY);
            
            // On API levels above 13, the Keep-Alive value set above is replaced with close.
            if (Build.VERSION.SDK != null && Build.VERSION.SDK_INT > 13)
            {
                conn.setRequestProperty("Connection", "close");
            }
            
            // 请求体
            DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
            // 第一个字段的内容
            String s = PREFIX + BOUNDARY + LINE_END;
            dos.writeBytes(s);
            // 第一个字段名称相关的参数
            StringBuilder sb = new StringBuilder();
            sb.append("Content-Disposition: form-data;");
            sb.append(" name=\"uploadedfile\"; filename=\"");
            
            // Keeps the text after the last slash, so /sdcard/u/head.jpg gives head.jpg. With no
            // slash, lastIndexOf returns -1 and the whole path is kept.
            String name = uploadFile.substring(uploadFile.lastIndexOf("/") + 1);
            
            sb.append(name);
            sb.append("\"");
            sb.append(LINE_END);
            dos.writeBytes(sb.toString());
            
            // 头
            
            dos.writeBytes(LINE_END);
            
            FileInputStream fis = new FileInputStream(uploadFile);
            // Copies the file in 8 KB blocks; count is the number of bytes read, so the last
            // partial block is written exactly.
            byte[] buffer = new byte[8192]; // 8k
            int count = 0;
            // 读取文件
            while ((count = fis.read(buffer)) != -1)
            {
                dos.write(buffer, 0, count);
            }
            fis.close();
            dos.writeBytes(LINE_END); // 结束标识
            
            dos.writeBytes(String.valueOf(PREFIX + BOUNDARY + PREFIX + LINE_END));
            dos.flush();
            
            InputStream is = conn.getInputStream();
            String result = FileUtil.getStringFromStream(is);
            
            JSONObject jo = Utils.xml2JSON(result);
            System.out.println("result jo : " + jo.toString());
            jo = jo.getJSONObject("mobileapi");
            if ("SUCCESS".equals(jo.get("retcode")))
            {
                System.out.println("上传成功");
                handler.sendEmptyMessage(0);
                
            }
            else
            {
                System.out.println("上传失败");
                handler.sendEmptyMessage(1);
                
            }
            
            dos.close();
            is.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // Any failure, from connecting through parsing the reply, ends here and shows the
            // third toast.
            handler.sendEmptyMessage(2);
        }
    }

}
