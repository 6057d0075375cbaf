/*
 * Decodes images and scales them by targetDensity / sourceDensity, where sourceDensity defaults to
 * 240. The scaled bitmap can be wrapped in a BitmapDrawable. Every path returns null when the
 * input stream is null or does not decode. None of the methods close the stream; the caller owns
 * it.
 */
package com.veldeno.version.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;

import java.io.InputStream;

public class ImageUtils {

	public static int DEFAULT_MAX_DENSITY = 240;

	public static Bitmap getBitmap(Bitmap bitmap, int targetDensity) {
		return getBitmap(bitmap, targetDensity, DEFAULT_MAX_DENSITY);
	}

	public static Bitmap getBitmap(Bitmap bitmap, int targetDensity,
			int sourceDensity) {
		Matrix matrix = getMatrix(targetDensity, sourceDensity);

		// With filtering on, the result is smoothed. When the scale is 1 on an immutable source,
		// Android may return the same bitmap object rather than a copy.
		Bitmap bmpDest = Bitmap.createBitmap(bitmap, 0, 0,
				bitmap.getWidth(), bitmap.getHeight(), matrix, true);

		if (bmpDest != null) {
			return bmpDest;
		}
		return null;
	}

	public static Bitmap getBitmap(InputStream is, int targetDensity) {
		return getBitmap(is, targetDensity, DEFAULT_MAX_DENSITY);
	}

	public static Bitmap getBitmap(InputStream is, int targetDensity,
			int sourceDensity) {
		if (is != null) {
			// decodeStream returns null for data it cannot decode, which makes this method return
			// null.
			Bitmap bitmap = BitmapFactory.decodeStream(is);

			if (bitmap != null) {
				Bitmap destBmp = getBitmap(bitmap, targetDensity, sourceDensity);
				if (destBmp != null) {
					return destBmp;
				}
			}
		}
		return null;
	}

	public static BitmapDrawable getBitmapDrawable(Bitmap bitmap) {
		if (bitmap != null) {
			BitmapDrawable bitmapDrawable = new BitmapDrawable(bitmap);
			if (bitmapDrawable != null) {
				return bitmapDrawable;
			}
		}

		return null;
	}

	public static BitmapDrawable getBitmapDrawable(InputStream is,
			int targetDensity) {
		return getBitmapDrawable(is, targetDensity, DEFAULT_MAX_DENSITY);
	}

	public static BitmapDrawable getBitmapDrawable(InputStream is,
			int targetDensity, int sourceDensity) {
		if (is != null) {
			Bitmap destBmp = getBitmap(is, targetDensity, sourceDensity);

			if (destBmp != null) {
				BitmapDrawable bitmapDrawable = getBitmapDrawable(destBmp);
				// This sets the density the drawable scales to when it reports its intrinsic size.
				bitmapDrawable.setTargetDensity(targetDensity);

				if (bitmapDrawable != null) {
					return bitmapDrawable;
				}
			}
		}

		return null;
	}

	private static Matrix getMatrix(int targetDensity, int sourceDensity) {
		// The scale is uniform. For example, target 160 over source 240 gives about 0.667, so a
		// 300-pixel-wide image becomes 200 pixels wide.
		float y = ((float) targetDensity) / sourceDensity;
		float x = ((float) targetDensity) / sourceDensity;
		Matrix matrix = new Matrix();
		matrix.postScale(x, y);

		return matrix;
	}
}
