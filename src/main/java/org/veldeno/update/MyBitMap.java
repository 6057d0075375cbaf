/*
 * Holds one bitmap and a simple flight path; setMyBitMap starts a flight and each draw call
 * advances it by one frame and paints it.
 */
package org.veldeno.update;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public class MyBitMap {

	public int xV0;
	public int yV0;

	public int xV;
	public int yV;
	public int horiV;
	public int vertV;

	public int horiW;
	public int vertH;

	Rect r = new Rect();

	public Bitmap bitMap;

	public MyBitMap(Bitmap bitT) {
		bitMap = bitT;
	}

	/**
	 * Example after setMyBitMap(0,30,0,-4,1,1): the first call gives yV 26 and vertH 26, so the
	 * bitmap is painted at y+14; the next call gives yV 22 and vertH 48; painting stops once vertH
	 * turns negative.
	 */
	public void draw(Canvas canvas, int x, int y) {
		if (vertH >= 0) {
			horiW += xV;
			yV += vertV;
			vertH += yV;
			
			int _x = x + horiW;
			int _y = y + 40 - vertH;
			canvas.drawBitmap(bitMap, _x, _y, new Paint());
		}
	}

	public void setMyBitMap(int xSpeed, int ySpeed, int xAccel, int yAccel, float scaleX, float scaleY) {
		xV = xV0 = (int) (xSpeed * scaleX);
		yV = yV0 = (int) (ySpeed * scaleY);
		horiV = (int) (xAccel * scaleX);
		vertV = (int) (yAccel * scaleY);
		horiW = 0;
		vertH = 0;
	}
}
