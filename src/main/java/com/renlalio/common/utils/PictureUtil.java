/*
 * Converts, scales, rotates, stamps and frees Android bitmaps. Scaling decodes twice: a
 * bounds-only pass fills the options' width and height without allocating pixels, a sample size is
 * worked out from those sizes and the requested target, and a second pass decodes at that reduced
 * size. Methods that recycle bitmaps leave them unusable, so callers must drop their references
 * afterwards.
 */
package com.renlalio.common.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.text.format.Time;
import android.view.Display;
import android.widget.ImageView;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片流工具类
 */
public class PictureUtil
{
	/**
	 * 把bitmap转化为byte数组（JPEG格式）
	 * 
	 * @param bitmap
	 * @return
	 */
	public static byte[] bitmap2Bytes(Bitmap bitmap)
	{
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		// Quality 100 keeps the most detail, but the format is always JPEG, so any transparency is
		// lost.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
		try
		{
			byteArrayOutputStream.flush();
			byteArrayOutputStream.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		// ByteArrayOutputStream keeps its data after close, so the bytes are still returned here.
		return byteArrayOutputStream.toByteArray();
	}

	/**
	 * 把字节数组转换为Bitmap
	 * 
	 * @param reqWidth
	 *            目标宽度（px），为-1时不压缩
	 * @param reqHeight
	 *            目标高度（px），为-1时不压缩
	 */
	public static Bitmap bytes2Bitmap(byte[] bytes, int reqWidth, int reqHeight)
	{
		// 压缩
		if (reqWidth != -1 && reqHeight != -1)
		{
			BitmapFactory.Options options = new BitmapFactory.Options();
			// 使options指向null 防止内存溢出
			options.inJustDecodeBounds = true;
			// With bounds-only set, this call returns no bitmap and only fills outWidth and
			// outHeight. The flag must be cleared before the second decode, or that decode would
			// return no bitmap either.
			BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
			options.inJustDecodeBounds = false;
			options.inSampleSize = getSuggesttInSampleSize(options.outHeight, options.outWidth, reqWidth, reqHeight);
			// 重新开始解码
			return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
		}
		// If either size is -1, sampling is skipped and the image is decoded at full size.
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);

	}

	/**
	 * Halves the source sizes, then doubles the sample size while both halves divided by it stay
	 * above their targets, so the result is always a power of two. Example: 3000 high by 4000 wide
	 * with 1000 by 1000 targets gives halves of 1500 and 2000. At 1 both exceed 1000, so it
	 * becomes 2, and 750 no longer exceeds 1000, so 2 is returned. Sources no larger than the
	 * targets give 1.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight)
	{
		// 源图片的高度和宽度
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth)
		{

			// 取实际宽高的一半
			final int heightRatio = height / 2;
			final int widthRatio = width / 2;
			// 选择宽和高中最小的比率作为inSampleSize的值，这样可以保证最终图片的宽和高
			// 一定都会大于等于目标的宽和高。
			while (heightRatio / inSampleSize > reqHeight && widthRatio / inSampleSize > reqWidth)
			{
				inSampleSize *= 2;
			}

		}
		return inSampleSize;
	}

	/**
	 * 清除ImageView
	 * 
	 * @param v
	 *            视图
	 */
	public static void cleanImageView(ImageView v)
	{
		// Only a BitmapDrawable exposes a bitmap to recycle, so other drawables are left in place.
		if (!(v.getDrawable() instanceof BitmapDrawable))
		{
			return;
		}
		// 把bitmap先释放掉，然后再释放imageView
		BitmapDrawable bd = (BitmapDrawable) v.getDrawable();
		recycleBitMap(bd.getBitmap());
		// Clearing the drawable stops the view from drawing the recycled bitmap.
		v.setImageDrawable(null);
	}

	public static Bitmap decorateBitmap(Bitmap bitmap)
	{
		Time t = new Time();
		t.setToNow();

		// 当前时间
		String tmpDate = "巡: " + (t.month + 1) + "月" + t.monthDay + "日   " + t.hour + ":" + t.minute + ":" + t.second;
		// 获取位图的宽
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// 直接在原位图上绘制
		Canvas canvas = new Canvas(bitmap);
		Paint p = new Paint();
		String familyName = "宋体";
		Typeface font = Typeface.create(familyName, Typeface.BOLD);
		p.setColor(Color.RED);
		p.setTypeface(font);
		p.setTextSize(22);
		p.setAntiAlias(true);
		canvas.drawBitmap(bitmap, 0, 0, null);
		// The text starts at the horizontal middle, with its baseline 20 px above the bottom edge.
		canvas.drawText(tmpDate, width / 2, height - 20, p);
		canvas.save(Canvas.ALL_SAVE_FLAG);// 保存
		canvas.restore();
		return bitmap;

	}

	/**
	 * 从PATH中获取bitmap，压缩 和 旋转
	 */
	public static Bitmap getBitmapFromPath(String path, float width, float height, int degress)
	{
		// BitmapFactory的options还能确定解析到的Bitmap的宽高，而且不占用内存空间。
		BitmapFactory.Options options = new BitmapFactory.Options();
		// 把inJustDecodeBounds设置为true时，BitmapFactory的decode方法便会返回为空，但能获得图片信息。
		options.inJustDecodeBounds = true;
		// This pass only fills outWidth and outHeight; the real decode follows once the sample
		// size is known.
		BitmapFactory.decodeFile(path, options);
		// 获取图片的宽和高，单有不占用存空间
		float photoW = options.outWidth;
		float photoH = options.outHeight;
		// 取最合适的压缩率
		options.inSampleSize = getSuggesttInSampleSize(photoW, photoH, width, height);
		options.inJustDecodeBounds = false;
		// 重新解码获得bitmap
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		// rotate
		Matrix m = new Matrix();
		m.postRotate(degress);
		// A failed decode yields null rather than an exception. Otherwise the decoded bitmap is
		// copied with the rotation applied and filtering on.
		return bitmap == null ? null : Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
	}

	// 按照屏幕大小计算的缩放 drawable
	public static BitmapDrawable getScaledDrawable(Activity a, String path)
	{
		Display display = a.getWindowManager().getDefaultDisplay();
		// The screen size in pixels is the scaling target, and no rotation is applied.
		float destWidth = display.getWidth();
		float destHeight = display.getHeight();
		Bitmap bitmap = getBitmapFromPath(path, destWidth, destHeight, 0);
		return new BitmapDrawable(a.getResources(), bitmap);
	}

	/**
	 * 取最合适的压缩率
	 */
	public static int getSuggesttInSampleSize(float orgHeight, float orgWidth, float reqHeight, float reqWidth)
	{
		int inSampleSize = 1;
		// A source within both targets keeps a sample size of 1. Otherwise, when the first value
		// is not greater than the second, the first is divided by the third; if it is greater, the
		// second is divided by the fourth. The quotient is then rounded, so 3000 against 1000
		// gives 3 and 1400 against 1000 gives 1.
		if (orgHeight > reqHeight || orgWidth > reqWidth)
		{
			if (!(orgHeight > orgWidth))
			{
				inSampleSize = Math.round(orgHeight / reqHeight);
			}
			else
			{
				inSampleSize = Math.round(orgWidth / reqWidth);
			}
		}
		return inSampleSize;
	}

	/**
	 * 释放Bitmap
	 * 
	 * @param bitmap
	 */
	public static void recycleBitMap(Bitmap... bitmap)
	{

		// A null or empty argument list does nothing. Null entries and already recycled bitmaps
		// are skipped, so repeated calls are harmless.
		if (bitmap == null || bitmap.length <= 0)
		{
			return;
		}
		for (Bitmap temp : bitmap)
		{
			if (temp != null && !temp.isRecycled())
			{
				temp.recycle();
			}
		}

	}

	/**
	 * 将Bitmap 存在硬盘
	 * 
	 * @param bitmap
	 *            图片
	 * @param path
	 *            路径
	 * @param per
	 *            精度
	 * @param angle
	 *            旋转角度
	 * @throws IOException
	 */
	public static void writeBitmapByFilePath(Bitmap bitmap, String path, int per, int angle) throws IOException
	{
		int width = bitmap.getWidth(), height = bitmap.getHeight();
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		Bitmap bitmap2 = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, false);
		BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(path));
		// per is the JPEG quality, from 0 to 100. The stream is flushed and closed only when
		// compress reports success.
		if (bitmap2.compress(Bitmap.CompressFormat.JPEG, per, bos))
		{
			bos.flush();
			bos.close();
		}
		// Both the caller's bitmap and the rotated copy are recycled, so the caller must not use
		// its bitmap after this returns.
		recycleBitMap(bitmap, bitmap2);
	}
}
