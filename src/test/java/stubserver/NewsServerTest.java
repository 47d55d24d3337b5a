package stubserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.BeforeClass;
import org.junit.Test;

/** Rules of the stub server that no screen of the app shows: uid per device, version check, past issues by year. */
public class NewsServerTest {
	static final String DBMS = "http://dbms.newsapp.example/api/dbms2.php?action=";

	@BeforeClass
	public static void start() {
		NewsServer.startForTests();
	}

	static String call(String url, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		if (form != null) {
			c.setDoOutput(true);
			c.getOutputStream().write(form.getBytes("UTF-8"));
		}
		return new String(c.getInputStream().readAllBytes(), "UTF-8");
	}

	@Test
	public void registrationGivesEachDeviceItsOwnUid() throws Exception {
		String dev = "pid=1&platform=a&device_id=dev" + System.nanoTime();
		String a = call(DBMS + "dbms.getuid", dev + "a");
		assertTrue(a, a.matches("\\{\"code\":\"1\",\"uid\":\"\\d+\"}"));
		assertEquals(a, call(DBMS + "dbms.getuid", dev + "a"));
		assertNotEquals(a, call(DBMS + "dbms.getuid", dev + "b"));
		assertTrue(call(DBMS + "dbms.getuid", "pid=1").startsWith("{\"code\":\"0\""));
	}

	@Test
	public void versionCheckOffersNewerAndForcesBelowTheMinimum() throws Exception {
		// example.txt: latest 1.0.0, minimum 1.0.0; force "0" means a forced update
		String same = call(DBMS + "dbms.checkversion", "ver=1.0&pid=1");
		assertTrue(same, same.contains("\"available\":\"0\"") && same.contains("\"force\":\"1\""));
		String old = call(DBMS + "dbms.checkversion", "ver=0.9.5&pid=1");
		assertTrue(old, old.contains("\"available\":\"1\"") && old.contains("\"force\":\"0\""));
	}

	@Test
	public void pastIssuesComeByYearNewestFirstFromAOneBasedOffset() throws Exception {
		String wq = "http://cms.example/api_v2.php?action=wqlist&id=news";
		String all = call(wq + "&offset=01&count=1000", null).replaceAll("\"(title|qs|cbsj|des|icon)\":\"[^\"]*\",?", "");
		assertEquals("{\"list\":[{\"cbnf\":\"2013\",\"list\":[{\"id\":\"q201310\"},{\"id\":\"q201309\"}]},"
				+ "{\"cbnf\":\"2012\",\"list\":[{\"id\":\"q201224\"}]}]}", all);
		String second = call(wq + "&offset=2&count=1", null);
		assertTrue(second, second.startsWith("{\"list\":[{\"cbnf\":\"2013\",\"list\":[{\"id\":\"q201309\""));
	}
}
