/*
 * Opens BMapViewMember with a param naming a JSON path on the OfficeServer and checks how the
 * returned positions land on the Baidu map. Each position gives a marker plus a text label, so
 * three people make six overlays, with labels at odd indexes. Tapping a marker opens a popup with
 * the name and details and swaps the marker icon; tapping the map closes it. The refresh menu item
 * reloads the points. Answers without a usable position, and failed requests, show a message
 * dialog whose close button finishes the activity. Each test starts its own server, and tearDown
 * stops it.
 */
package com.galvario.saimogroup.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.Text;
import com.baidu.mapapi.model.LatLng;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.OfficeServer;

@RunWith(RobolectricTestRunner.class)
public class BMapViewMemberTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private OfficeServer server;

	@After
	public void tearDown() {
		server.stop();
	}

	private BMapViewMember open(String param) {
		// The param extra tells the activity which server path to request.
		return Robolectric.buildActivity(BMapViewMember.class, new Intent().putExtra("param", param)).setup().get();
	}

	/**
	 * Polls up to 200 times at 50 ms, idling the main looper so posted results reach the views. It
	 * idles once more after the loop to flush work queued after the condition turned true, then
	 * asserts.
	 */
	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(done.getAsBoolean());
	}

	private static String text(android.view.View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	@Test
	public void positionsBecomeMarkersTapsShowPopupAndMenuWorks() throws Exception {
		server = OfficeServer.start(new File("stubs/data/directory.json"), new File("stubs/www"));
		BMapViewMember a = open("member/positions.json");
		BaiduMap map = ((MapView) a.findViewById(R.id.bmapView)).getMap();
		// Three people give six overlays, and each name label is padded with one space on both
		// sides.
		waitFor(() -> map.getOverlays().size() == 6);
		assertFalse(ShadowDialog.getLatestDialog().isShowing()); // progress closed
		List<Overlay> o = map.getOverlays();
		assertEquals(" 张伟 ", ((Text) o.get(1)).getText());
		assertEquals(" 李强 ", ((Text) o.get(3)).getText());
		assertEquals(" 刘洋 ", ((Text) o.get(5)).getText());
		assertEquals(23.1275, o.get(2).getPosition().latitude, 1e-9);

		// Index 2 is the marker for the second person, whose label sits at index 3.
		Marker m = (Marker) o.get(2);
		for (int round = 0; round < 2; round++) { // then tapped twice: the popup is shown again
			for (int t = 0; t <= round; t++)
				assertTrue(map.tapMarker(m));
			PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			assertTrue(p.isShowing());
			// The popup's second line joins the department, time and place with single spaces.
			assertEquals("李强", text(p.getContentView(), R.id.carNum));
			assertEquals("技术部 10:28 体育西路", text(p.getContentView(), R.id.date));
			// While the popup is open the marker shows popb; a map tap restores pop and hides the
			// popup.
			assertEquals(R.drawable.popb, m.getIcon().getResourceId());
			map.tapMap(new LatLng(23.0, 113.0));
			assertFalse(p.isShowing());
			assertEquals(R.drawable.pop, m.getIcon().getResourceId());
		}

		// Item 0 refreshes. The wait also requires a new object at index 0, because a count of six
		// was already true before the reload.
		assertTrue(a.onOptionsItemSelected(new RoboMenuItem(0)));
		waitFor(() -> map.getOverlays().size() == 6 && map.getOverlays().get(0) != m);
		assertNotSame(m, map.getOverlays().get(0));
		assertEquals(3, a.livePoints.size()); // 刷新替换原有的点
		assertEquals(" 张伟 ", ((Text) map.getOverlays().get(1)).getText());

		// Item 1 opens BMapOffline, and item 3 finishes the activity.
		a.onOptionsItemSelected(new RoboMenuItem(1));
		assertEquals(BMapOffline.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		a.onOptionsItemSelected(new RoboMenuItem(3));
		assertTrue(a.isFinishing());
	}

	@Test
	public void answerWithoutDataOrAnErrorShowsMessage() throws Exception {
		// Serve from a temporary www root: none.json has a center but no data, zero.json has one
		// point with latitude 0, and missing.json is never written, so its request fails.
		File root = tmp.newFolder("www");
		new File(root, "member").mkdir();
		Files.write(new File(root, "member/none.json").toPath(), "{\"center\":{\"lat\":23.1,\"lng\":113.2}}".getBytes());
		Files.write(new File(root, "member/zero.json").toPath(),
				"{center:{lat:23.1,lng:113.2},data:[{lat:0,lng:113.2,title:'张伟',info:''}]}".getBytes("UTF-8"));
		server = OfficeServer.start(new File("stubs/data/directory.json"), root);
		// Both answers without a usable point share one message, while the failed request gets a
		// different one.
		String[][] cases = { { "member/none.json", "很抱歉,暂不确定人员所在位置!" }, { "member/zero.json", "很抱歉,暂不确定人员所在位置!" },
				{ "member/missing.json", "服务响应定位数据异常,请联系服务商!" } };
		for (String[] c : cases) {
			BMapViewMember a = open(c[0]);
			// Wait until the latest dialog is the message dialog rather than the progress one,
			// detected by its dtext view.
			waitFor(() -> ShadowDialog.getLatestDialog() != null
					&& ShadowDialog.getLatestDialog().findViewById(R.id.dtext) != null);
			Dialog d = ShadowDialog.getLatestDialog();
			assertEquals(c[1], text(d.getWindow().getDecorView(), R.id.dtext));
			d.findViewById(R.id.butClose).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertFalse(d.isShowing());
			assertTrue(a.isFinishing());
			// Reset so the next case does not see this dialog as the latest.
			ShadowDialog.reset();
		}
	}
}
