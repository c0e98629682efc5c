/*
 * Drives MyContactsImageAndTextListAdapter inside a bare Robolectric activity. Each row must show
 * the contact's name and number with a fixed child icon. The call and message buttons must look up
 * the phone number by contact id through the content resolver before starting an intent. The
 * helpers queue a RoboCursor for each click and pop the next started activity.
 */
package com.galvario.saimogroup.contacts;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galvario.saimogroup.mobile.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboCursor;

@RunWith(RobolectricTestRunner.class)
public class MyContactsImageAndTextListAdapterTest {
	@Test
	public void rowsShowTextAndButtonsUseContactsNumber() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		ListView lv = new ListView(a);
		a.setContentView(lv);
		List<ContactsImageAndText> items = new ArrayList<ContactsImageAndText>();
		items.add(new ContactsImageAndText(null, "张三", "13800000001", "zs", 7));
		items.add(new ContactsImageAndText(null, "李四", "13800000002", "ls", 8));
		lv.setAdapter(new MyContactsImageAndTextListAdapter(a, items, lv));
		// Flush pending main-looper work so the rows exist before getChildAt is read.
		shadowOf(Looper.getMainLooper()).idle();
		View row = lv.getChildAt(0);
		assertEquals("张三", ((TextView) row.findViewById(R.id.textBbs)).getText().toString());
		assertEquals("13800000001", ((TextView) row.findViewById(R.id.text1Bbs)).getText().toString());
		assertEquals(R.drawable.ic_list_child,
				shadowOf(((ImageView) row.findViewById(R.id.imageBbs)).getDrawable()).getCreatedFromResId());

		// Each press runs a fresh query, so a cursor is registered before it. The recorded
		// selection shows that the row's last constructor argument, 7, is the id looked up. The
		// number dialled, 13900000007, comes from the cursor, not from the displayed 13800000001.
		RoboCursor c = phones(a, new Object[][] { { "13900000007" } });
		row.findViewById(R.id.btnCall).performClick();
		assertEquals(Phone.CONTACT_ID + " = 7", c.selection);
		assertStarted(a, Intent.ACTION_CALL, "tel:13900000007");
		// Register another cursor so the message lookup gets its own result set.
		phones(a, new Object[][] { { "13900000007" } });
		row.findViewById(R.id.btnMsg).performClick();
		assertStarted(a, Intent.ACTION_SENDTO, "smsto:13900000007");

		// With an empty result set the second row still queries by its id 8, and the call intent
		// carries a bare tel: URI instead of failing.
		c = phones(a, new Object[0][]);
		lv.getChildAt(1).findViewById(R.id.btnCall).performClick();
		assertEquals(Phone.CONTACT_ID + " = 8", c.selection);
		assertStarted(a, Intent.ACTION_CALL, "tel:");
	}

	/**
	 * Installs a one-column Phone.NUMBER cursor for Phone.CONTENT_URI on the activity's resolver
	 * and returns it, so the test can read the selection the adapter passed.
	 */
	private static RoboCursor phones(Activity a, Object[][] rows) {
		RoboCursor c = new RoboCursor();
		c.setColumnNames(Arrays.asList(Phone.NUMBER));
		c.setResults(rows);
		shadowOf(a.getContentResolver()).setCursor(Phone.CONTENT_URI, c);
		return c;
	}

	/**
	 * Pops the next started activity; if the adapter started nothing, i is null and the action
	 * check throws.
	 */
	private static void assertStarted(Activity a, String action, String uri) {
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(action, i.getAction());
		assertEquals(uri, i.getDataString());
	}
}
