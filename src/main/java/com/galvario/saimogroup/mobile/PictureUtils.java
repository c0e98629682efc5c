package com.galvario.saimogroup.mobile;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

/**
 * 拍照图片缩小与压缩
 */
public class PictureUtils {
	//缩小到约屏幕大小
	private static final int PW = 640;
	private static final int PH = 480;

	public static Bitmap getSmallBitmap(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int big = Math.max(options.outWidth, options.outHeight);
		int small = Math.min(options.outWidth, options.outHeight);
		int sample = 1;
		while (big / (sample * 2) >= PW && small / (sample * 2) >= PH) {
			sample *= 2;
		}
		options.inSampleSize = sample;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	public static ByteArrayOutputStream compress(Bitmap bitmap) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, glSysProperty.COMPRESSION, bos);
		return bos;
	}
}
