package stubhost;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaStore;

/**
 * Stand-in for Android's media scanner, the host's part that Robolectric has no provider for.
 * Android passes a file:// camera output through MediaStore.scanFile; here the file stays the
 * output. Registered for every run in src/test/resources/robolectric.properties; the rest of
 * MediaStore keeps Robolectric's own shadow.
 */
@Implements(MediaStore.class)
public class ShadowMediaScan extends ShadowMediaStore {
	@Implementation
	protected static Uri scanFile(ContentResolver resolver, File file) {
		return Uri.fromFile(file);
	}
}
