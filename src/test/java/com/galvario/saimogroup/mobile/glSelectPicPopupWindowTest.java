/*
 * Robolectric tests drive the picture-picker activity one button at a time. Each test builds the
 * activity and clicks through click(). It then takes the intent the activity started and feeds a
 * result back with receiveResult. Finally, path() checks that the activity finished with RESULT_OK
 * and reads its "path" extra. The camera, gallery, file-browser and cancel buttons get one test
 * each, and external storage is marked mounted before every test.
 */
package com.galvario.saimogroup.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.galvario.saimogroup.filebrowser.FileBrowser;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class glSelectPicPopupWindowTest {
	@Before
	public void mount() {
		// Runs before each test, so the shadowed Environment reports external storage as mounted
		// whatever state an earlier test left.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/**
	 * setup() takes the activity through create, start and resume, so its layout exists before the
	 * click. The activity is returned so a test can read what it started and what result it set.
	 */
	private static glSelectPicPopupWindow click(int button) {
		glSelectPicPopupWindow a = Robolectric.buildActivity(glSelectPicPopupWindow.class).setup().get();
		a.findViewById(button).performClick();
		return a;
	}

	/**
	 * Result code and finishing are asserted before the extra is read. A missing "path" extra
	 * therefore gives null, and the caller's assertions then fail.
	 */
	private static String path(Activity a) {
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertTrue(a.isFinishing());
		return shadowOf(a).getResultIntent().getStringExtra("path");
	}

	@Test
	public void cameraPhotoIsShrunkIntoOadir() throws Exception {
		glSelectPicPopupWindow a = click(R.id.btn_take_photo);
		// The first intent the camera button started should be an image-capture request, and its
		// EXTRA_OUTPUT Uri names the file the activity expects the camera to fill.
		Intent cam = shadowOf(a).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, cam.getAction());
		File shot = new File(((Uri) cam.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		try (FileOutputStream out = new FileOutputStream(shot)) {
			// Writes a 2592x1944 JPEG where the camera would have saved its picture.
			Bitmap.createBitmap(2592, 1944, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// Sends the captured intent back, so the result arrives with the request code the activity
		// used.
		shadowOf(a).receiveResult(cam, Activity.RESULT_OK, new Intent());

		String path = path(a);
		assertTrue(path, path.startsWith(glSysProperty.OADIR) && path.endsWith(".jpg"));
		BitmapFactory.Options o = new BitmapFactory.Options();
		// With inJustDecodeBounds set, decodeFile fills only outWidth and outHeight and decodes no
		// pixels.
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, o);
		byte[] jpeg = Files.readAllBytes(new File(path).toPath());
		// Joins the first two bytes big-endian, e.g. 0xFF and 0xD8 give 0xFFD8, the JPEG
		// start-of-image marker.
		assertEquals(0xFFD8, (jpeg[0] & 0xFF) << 8 | jpeg[1] & 0xFF);
		// 648x486 is each side of the 2592x1944 shot divided by 4.
		assertEquals(648, o.outWidth);
		assertEquals(486, o.outHeight);
		// The camera's own file must be gone once its shrunk copy is written under OADIR.
		assertFalse(shot.exists());
	}

	@Test
	public void galleryPickReturnsTheImagePath() {
		glSelectPicPopupWindow a = click(R.id.btn_pick_photo);
		Intent chooser = shadowOf(a).getNextStartedActivity();
		// The started intent is a chooser, and the pick request sits inside it under EXTRA_INTENT.
		assertEquals(Intent.ACTION_PICK, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
		ContentValues v = new ContentValues();
		v.put(MediaStore.Images.Media.DISPLAY_NAME, "7.jpg");
		v.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		// Inserts a row into Robolectric's media provider, and the query then reads back the _data
		// path that row was given.
		Uri uri = a.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
		Cursor c = a.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		c.moveToFirst();
		String file = c.getString(0);
		shadowOf(a).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(uri));
		assertTrue(file, file.endsWith(".jpg"));
		assertEquals(file, path(a));

		// 另一图库的 Uri: 路径取自 _data 列, 不论其位置
		Robolectric.setupContentProvider(Gallery.class, "gallery.example");
		glSelectPicPopupWindow b = click(R.id.btn_pick_photo);
		shadowOf(b).receiveResult(shadowOf(b).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://gallery.example/images/7")));
		assertEquals("/sdcard/DCIM/7.jpg", path(b));
	}

	/**
	 * Answers every query with the same single row, ignoring the Uri, projection and selection.
	 * Insert returns null and delete and update return 0, so nothing is stored.
	 */
	public static class Gallery extends ContentProvider {
		public boolean onCreate() { return true; }
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			MatrixCursor c = new MatrixCursor(new String[] { "_id", "_display_name", MediaStore.Images.Media.DATA });
			c.addRow(new Object[] { 7, "7.jpg", "/sdcard/DCIM/7.jpg" });
			return c;
		}
		public String getType(Uri u) { return "image/jpeg"; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	@Test
	public void otherFileComesFromFileBrowser() {
		glSelectPicPopupWindow a = click(R.id.Btnother);
		Intent browse = shadowOf(a).getNextStartedActivity();
		// The "other" button opens the FileBrowser activity by class name.
		assertEquals(FileBrowser.class.getName(), browse.getComponent().getClassName());
		// The browser's FILE_PATH extra is expected back unchanged as the "path" extra.
		shadowOf(a).receiveResult(browse, Activity.RESULT_OK, new Intent().putExtra("FILE_PATH", "/sdcard/a.doc"));
		assertEquals("/sdcard/a.doc", path(a));
	}

	@Test
	public void cancelFinishes() {
		// Cancel only has to finish the activity, and no result code is checked.
		assertTrue(click(R.id.btn_cancel).isFinishing());
	}
}
