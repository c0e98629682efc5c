package com.galvario.saimogroup.mobile;

import android.graphics.Bitmap;
import java.io.ByteArrayOutputStream;

// SKELETON: replaced by the real helper.
public class PictureUtils {
	public static Bitmap getSmallBitmap(String path) { return null; }
	public static ByteArrayOutputStream compress(Bitmap bitmap) { return new ByteArrayOutputStream(); }
}
