/*
 * Calls glHttp's static GET and POST helpers directly, without Robolectric, against a local
 * OfficeServer that is started and stopped around each test. The tests check returned bodies, the
 * marker strings the helpers return for non-200 answers and unreachable hosts, and that multipart
 * posts deliver text fields and file bytes intact.
 */
package com.galvario.saimogroup.mobile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.galvario.saimogroup.contacts.Encry;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import stubserver.OfficeServer;

public class glHttpTest {
	private static final String API = "http://api.example:8081/mclientapi/mclientapi.php";
	private static final String REPORT = "http://oa-server.example:8081/mobile/lphone1.1/apis/api.interface.report.php";
	private OfficeServer server;

	@Before
	public void setUp() throws Exception {
		server = OfficeServer.start(new File("stubs/data/directory.json"), new File("stubs/www"));
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void getWithParamsReachesServer() throws Exception {
		String devid = "@460001234567890";
		// The key is the MD5 of GL, then devid characters 3 to 8 (here 001234), then TECH.
		String key = Encry.MD5("GL" + devid.substring(3, 9) + "TECH");
		Map<String, String> params = new HashMap<String, String>();
		params.put("callback", "share.user");
		// params is sent as URL-encoded text in a loose JSON form that uses single quotes.
		params.put("params", URLEncoder.encode("{devid:'" + devid + "',flag:'2',key:'" + key + "'}", "UTF-8"));
		JSONObject answer = new JSONObject(glHttp.doGet(API, params));
		assertEquals(0, answer.getInt("errCode"));
		// The first info entry comes from stubs/data/directory.json.
		assertEquals(900, answer.getJSONArray("info").getJSONObject(0).getInt("uid"));
		assertEquals("公共服务", answer.getJSONArray("info").getJSONObject(0).getString("name"));
	}

	@Test
	public void non200GivesHttpErrAndResponseErr() {
		// GET and POST name a non-200 answer differently: HTTPERR and RESPONSEERR.
		assertEquals("HTTPERR", glHttp.doGet("http://api.example:8081/status/500", null));
		Map<String, String> params = new HashMap<String, String>();
		params.put("wtype", "string");
		assertEquals("RESPONSEERR", glHttp.doPost("http://api.example:8081/status/500/report", params, null, null));
	}

	@Test
	public void unreachableServerGivesHttpExc() {
		// With the server stopped the connection fails, and both helpers return HTTPEXC.
		server.stop();
		assertEquals("HTTPEXC", glHttp.doGet(API, null));
		assertEquals("HTTPEXC", glHttp.doPost(REPORT, new HashMap<String, String>(), null, null));
	}

	@Test
	public void multipartPostCarriesTextAndFile() throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		params.put("wtype", "string");
		params.put("imsi", "@460001234567890");
		params.put("data", "{\"title\":\"周报\"}");
		// A string post returns the srvid under which the server stored the report.
		String srvid = new JSONObject(glHttp.doPost(REPORT, params, null, null)).getString("srvid");
		assertEquals("{\"title\":\"周报\"}", server.report(srvid).get("data"));

		File f = File.createTempFile("rec", ".amr");
		// The bytes include CR LF, two dashes and 0xff, which resemble multipart boundary text and
		// binary data, so the file must arrive unchanged.
		Files.write(f.toPath(), new byte[] { 0, 1, 2, (byte) 0xff, '\r', '\n', '-', '-' });
		Map<String, File> files = new HashMap<String, File>();
		files.put("upfile", f);
		params.put("wtype", "media");
		params.put("srvid", srvid);
		params.put("filename", "1001.amr");
		assertEquals(0, new JSONObject(glHttp.doPost(REPORT, params, files, "1001.amr")).getInt("errCode"));
		assertArrayEquals(Files.readAllBytes(f.toPath()), server.reportFile(srvid, "1001.amr"));

		String upload = "http://server.example:8081/upload";
		Map<String, String> has = new HashMap<String, String>();
		has.put("taskid", "7");
		has.put("filename", "a.jpg");
		// The upload GET answers 0 while task 7 has no a.jpg and 1 once the file is there.
		assertEquals("0", glHttp.doGet(upload, has));
		assertEquals(0, new JSONObject(glHttp.doPostToUpload(upload, "7", files, null, "a.jpg")).getInt("errCode"));
		assertEquals("1", glHttp.doGet(upload, has));
	}
}
