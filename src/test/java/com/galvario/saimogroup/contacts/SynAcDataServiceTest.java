/*
 * Runs SynAcDataService to load area codes into the AreaCode table and checks that the load
 * happens only once. After a row is deleted, a second run leaves the table as it is. The install
 * helper waits for the service's progress broadcast to report completion, then checks that the
 * service stopped itself.
 */
package com.galvario.saimogroup.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SynAcDataServiceTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void assetsLoadOnceThenSkipped() throws Exception {
		install();
		// Twelve rows is the full set; the two lookups show that both a short city code and a
		// seven-digit mobile prefix were mapped.
		assertEquals(12, rows("select * from AreaCode"));
		assertEquals(1, rows("select * from AreaCode where ACCode='0512' and ACName='苏州'"));
		assertEquals(1, rows("select * from AreaCode where ACCode='1390000' and ACName='北京'"));
		// 已安装(1300000 与 1899999 都在): 不再重装, 删掉的行不会回来
		AppDbTable t = new AppDbTable(app);
		t.Update("delete from AreaCode where ACCode='010'");
		t.close();
		install();
		assertEquals(11, rows("select * from AreaCode"));
	}

	/**
	 * Polls up to 200 times with 50 ms sleeps (about 10 s), idling the main looper, until a
	 * broadcast carries s=1 and v=100 as its completion marker.
	 */
	private void install() throws InterruptedException {
		// Clear earlier broadcasts so the first install's completion message cannot satisfy the
		// second wait.
		shadowOf(app).clearBroadcastIntents();
		Robolectric.buildService(SynAcDataService.class).create();
		boolean done = false;
		for (int i = 0; i < 200 && !done; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			for (Intent b : shadowOf(app).getBroadcastIntents())
				done |= b.getIntExtra("s", 0) == 1 && b.getIntExtra("v", 0) == 100;
			Thread.sleep(50);
		}
		assertTrue(done);
		assertEquals(SynAcDataService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}

	/**
	 * Opens a fresh AppDbTable for each query and closes both the cursor and the table, so no
	 * handle stays open between the two installs.
	 */
	private int rows(String sql) {
		AppDbTable t = new AppDbTable(app);
		Cursor c = t.Query(sql);
		int n = c.getCount();
		c.close();
		t.close();
		return n;
	}
}
