/*
 * Draws overlays onto a Canvas: green L-shaped corner marks around a frame rectangle, a
 * translucent dark mask over everything outside it, and tip text turned a quarter turn. Sizes
 * scale with display density. drawTipText builds its own Paint and then calls drawText, which
 * rotates the canvas around the text origin and rotates it back so later drawing is not affected.
 */
package com.renlalio.common.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

public class CanvasDrawUtil {
	public static void drawAngle(Context context , Canvas canvas , Rect frame , Paint paint){
		paint.setColor(Color.GREEN);
		float density = context.getResources().getDisplayMetrics().density;
		// Each corner is two bars, 20dp long and 4dp thick; at density 3 that is 60 by 12 pixels,
		// laid once across and once down to form an L.
		int height = (int) (density * 20f);
		int width = (int) (density * 4f);
		
		//左上角
		canvas.drawRect(frame.left, frame.top, frame.left + height, frame.top + width, paint);
		canvas.drawRect(frame.left, frame.top, frame.left + width, frame.top + height, paint);
		
		//右上角
		canvas.drawRect(frame.right - height, frame.top, frame.right, frame.top + width, paint);
		canvas.drawRect(frame.right - width, frame.top, frame.right, frame.top + height, paint);
		
		//左下角
		canvas.drawRect(frame.left, frame.bottom - width, frame.left + height, frame.bottom, paint);
		canvas.drawRect(frame.left, frame.bottom - height, frame.left + width, frame.bottom, paint);
		
		//右下角
		canvas.drawRect(frame.right - height, frame.bottom - width, frame.right, frame.bottom, paint);
		canvas.drawRect(frame.right - width, frame.bottom - height, frame.right, frame.bottom, paint);
	}
	public static void drawAroundShadow(Canvas canvas , Rect frame , Paint paint){
		int width = canvas.getWidth();
		int height = canvas.getHeight();

		// Four bands of semi-transparent black cover the area above the frame, to its left and
		// right, and below it; the +1 offsets leave the frame plus its right and bottom edge
		// pixels unshaded.
		paint.setColor(0x60000000);
		canvas.drawRect(0, 0, width, frame.top, paint);
		canvas.drawRect(0, frame.top, frame.left, frame.bottom + 1, paint);
		canvas.drawRect(frame.right + 1, frame.top, width, frame.bottom + 1, paint);
		canvas.drawRect(0, frame.bottom + 1, width, height, paint);
	}
	public static void drawText(Canvas canvas ,String text , float x , float y , Paint paint , float degrees){
		if(degrees != 0){
			canvas.rotate(degrees, x, y);	
		}
		canvas.drawText(text, x, y, paint);
		if(degrees != 0){
			canvas.rotate(-degrees, x, y);
		}
	}
	public static void drawTipText(String tip , Canvas canvas , float density){
		 int width = canvas.getWidth();
		 int height = canvas.getHeight();

		 //绘制描述文字
		 Paint paint = new Paint();
		 paint.setColor(Color.WHITE);
		 paint.setTextSize(15 * density);
		 // setAlpha has to come after setColor because setColor also replaces the alpha with the
		 // colour's own.
		 paint.setAlpha(0xc8);
		 
		 Rect r = new Rect();
		 paint.getTextBounds(tip, 0, tip.length(), r);
		 // The text is drawn turned 90 degrees, so its width runs down the screen; using (height -
		 // textWidth) / 2 as the y origin centres it vertically, at one eighth of the width
		 // across.
		 int startX = (int) ((height - r.width()) / 2);
		 drawText(canvas , tip , width / 8, startX , paint ,90);
	}
}
