/*
 * Helps with cached home images. A single, lazily created instance reads and writes bitmaps in the
 * current user's recommend folder. Static methods report the mounted external storage root and
 * whether the cache was marked for today.
 */
package com.renlalio.cloudlib.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.renlalio.common.YFConfig;

import java.io.File;
import java.io.FileOutputStream;

public class HomeImageConfig
{
    private static HomeImageConfig config;
    
    /**
     * The instance is created on the first call, and the same object is returned afterwards.
     */
    public static HomeImageConfig getInstance()
    {
        if (config == null)
        {
            config = new HomeImageConfig();
        }
        return config;
    }
    
    /**
     * Returns null whenever external storage is not in the mounted state.
     */
    public static String getSDRoot()
    {
        String result = android.os.Environment.getExternalStorageState();
        if (result.equals(android.os.Environment.MEDIA_MOUNTED))
        {
            return android.os.Environment.getExternalStorageDirectory().toString();
        }
        return null;
    }
    
    /**
     * The key joins the stored userBrand (default sp) with date_focus_image_cache, so userBrand yf
     * gives yfdate_focus_image_cache. The method returns true only when the saved value equals
     * Util.getCurrentDate().
     */
    public static boolean isCachedImage()
    {
        YFConfig config = YFConfig.instance();
        String key = config.getString("userBrand", "sp") + "date_focus_image_cache";
        String value = config.getString(key, "");
        if (value.equals(Util.getCurrentDate()))
        {
            return true;
        }
        else
        {
            return false;
        }
    }
    
    /**
     * 从sd卡中获取图片
     * 
     * @param path
     * @return
     */
    public Bitmap getImageFromSDCard(String path)
    {
        // path is a name relative to the user's recommend folder; a missing file returns null
        // instead of throwing.
        path = FileUtil.getCuurentUserRemmendPath() + "/" + path;
        File f = new File(path);
        if (f.exists())
        {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPurgeable = true;
            options.inInputShareable = true;
            return BitmapFactory.decodeFile(path, options);
        }
        else
        {
            return null;
        }
    }
    
    /**
     * Creates the folder first, then writes the bitmap as PNG at quality 100 under name,
     * overwriting any file of that name. Null bitmaps and write errors are ignored.
     */
    public void saveImage(Bitmap bm, String name)
    {
        if (bm == null)
        {
            return;
        }
        
        String path = FileUtil.getCuurentUserRemmendPath();
        File dir = new File(path);
        if (!dir.exists())
        {
            dir.mkdirs();
        }
        if (path != null)
        {
            File f = new File(path, name);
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
    
    private HomeImageConfig()
    {
        
    }
    
}
