/*
 * Drives FileBrowser over mounted external storage holding a folder photos with p.jpg and a root
 * file a.txt. It checks that folders are listed before files, with folder and doc icons. Opening a
 * folder and pressing back update the path label, back stops at the root, and home returns to the
 * root listing. Clicking a file returns its path as FILE_PATH with RESULT_OK and finishes the
 * activity.
 */
package com.galvario.saimogroup.filebrowser;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;

import com.galvario.saimogroup.mobile.R;

import java.io.File;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FileBrowserTest {
	@Test
	public void foldersFirstBrowseAndPickAFile() throws Exception {
		// Mark storage as mounted before the browser is built, so it can list the external storage
		// directory.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File root = Environment.getExternalStorageDirectory();
		File dcim = new File(root, "photos");
		dcim.mkdirs();
		new File(root, "a.txt").createNewFile();
		File photo = new File(dcim, "p.jpg");
		photo.createNewFile();

		FileBrowser b = Robolectric.buildActivity(FileBrowser.class).setup().get();
		TextView path = b.findViewById(R.id.file_path);
		// photos comes first even though a.txt sorts before it by name, which shows that folders
		// are listed ahead of files.
		assertEquals("[photos, a.txt]", names(b));
		assertEquals(R.drawable.folder, ((Map<?, ?>) b.getListAdapter().getItem(0)).get("icon"));
		assertEquals(R.drawable.doc, ((Map<?, ?>) b.getListAdapter().getItem(1)).get("icon"));

		click(b, 0);
		assertEquals(dcim.getPath(), path.getText().toString());
		assertEquals("[p.jpg]", names(b));
		b.findViewById(R.id.butDirBack).performClick();
		assertEquals(root.getPath(), path.getText().toString());
		// A second back at the root leaves the path unchanged.
		b.findViewById(R.id.butDirBack).performClick();
		assertEquals(root.getPath(), path.getText().toString());
		click(b, 0);
		b.findViewById(R.id.butHome).performClick();
		assertEquals("[photos, a.txt]", names(b));

		// The first click opens photos, and the second picks p.jpg, its only entry.
		click(b, 0);
		click(b, 0);
		assertEquals(Activity.RESULT_OK, shadowOf(b).getResultCode());
		assertEquals(photo.getPath(), shadowOf(b).getResultIntent().getStringExtra("FILE_PATH"));
		assertEquals(true, b.isFinishing());
	}

	/**
	 * Joins the adapter's name entries in list order into the same form List.toString gives, e.g.
	 * [photos, a.txt].
	 */
	private static String names(FileBrowser b) {
		StringBuilder s = new StringBuilder("[");
		for (int i = 0; i < b.getListAdapter().getCount(); i++)
			s.append(i > 0 ? ", " : "").append(((Map<?, ?>) b.getListAdapter().getItem(i)).get("name"));
		return s.append("]").toString();
	}

	/**
	 * A null view is passed, so only the position reaches the item-click handler.
	 */
	private static void click(FileBrowser b, int pos) {
		ListView l = b.getListView();
		l.performItemClick(null, pos, pos);
	}
}
