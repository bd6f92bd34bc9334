/*
 * Calls the service's endpoints over HTTP. ws1000 validates one instance, several instances, or
 * instances with the Table spec and policies; ws2000 lists and purges cached DTS entries; ws3000
 * queues a validation and is then polled by request id. One server and one input zip, built in
 * startService, are shared by all tests. The ws3000 tests depend on the service's ThreadProcessor
 * pool sharing the test's class loader.
 */
package com.valrotra.bushchat.api;

import static com.valrotra.bushchat.api.ServiceFixture.form;
import static com.valrotra.bushchat.api.ServiceFixture.instance;
import static com.valrotra.bushchat.api.ServiceFixture.post;
import static com.valrotra.bushchat.api.ServiceFixture.unzip;
import static com.valrotra.bushchat.api.ServiceFixture.zip;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.multipart.FormDataMultiPart;
import com.valrotra.bushchat.api.utils.Config;
import com.valrotra.bushchat.api.utils.ThreadProcessor;

import java.util.Map;
import java.util.concurrent.CountDownLatch;

import javax.ws.rs.core.MediaType;

import org.eclipse.jetty.server.Server;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class WebServiceTest {

	private static Server server;
	private static byte[] input;

	@BeforeClass
	public static void startService() throws Exception {
		server = ServiceFixture.start();
		// The entries sit under the folder c/ to match relativeSource values such as "c/a.xml".
		// a.xml has 2 facts and b.xml has 3, which is where the "facts: 2" and "facts: 3"
		// expectations come from; bad.xml has unbalanced tags so that parsing fails.
		input = zip("c/a.xml", instance("http://example.com/a.xsd", 2), "c/b.xml", instance("http://example.com/b.xsd", 3),
				"c/bad.xml", "<a><b></a>");
	}

	@AfterClass
	public static void stopServiceAndPool() throws Exception {
		server.stop();
		// This runs after server.stop() because the web app's listener shuts the pool down only
		// when the context is destroyed.
		assertTrue("ContextListner shuts the pool down", ThreadProcessor.es.isShutdown());
	}

	/**
	 * Status and type are asserted before unzipping, so an error answer fails here with its code
	 * rather than as an unreadable zip.
	 */
	private static Map<String, String> zipOf(ClientResponse response) throws Exception {
		assertEquals(200, response.getStatus());
		assertEquals("application/zip", response.getType().toString());
		return unzip(response.getEntityInputStream());
	}

	@Test
	public void ws1001ValidatesOneInstance() throws Exception {
		// The single report is named after the source's file name; unzip has already stripped the
		// answer's top folder.
		Map<String, String> files = zipOf(post("ws1000/ws1001", form(input, "c/a.xml", "-sp XBRL -x")));

		assertEquals(files.keySet().toString(), 1, files.size());
		String report = files.get("a.xml.report.txt");
		assertTrue(report, report.contains("DTS: http://example.com/a.xsd") && report.contains("facts: 2"));
	}

	@Test
	public void ws1002ValidatesEachInstanceAndReportsOneThatIsNotWellFormed() throws Exception {
		// Several sources go as a bracketed list separated by commas and spaces. bad.xml still
		// gets its own report instead of failing the whole request.
		Map<String, String> files = zipOf(post("ws1000/ws1002", form(input, "[c/a.xml, c/b.xml, c/bad.xml]", "-sp XBRL,Formula -x")));

		assertTrue(files.get("a.xml.report.txt").contains("facts: 2"));
		assertTrue(files.get("b.xml.report.txt").contains("facts: 3"));
		assertTrue(files.get("bad.xml.report.txt").contains("not well-formed: line 1"));
	}

	@Test
	public void ws1003WithPoliciesAndTableSpecAnswersTheTableOutput() throws Exception {
		FormDataMultiPart form = form(input, "[c/a.xml, c/b.xml]", "-sp Table -xT");
		form.field("parameterpolicy", "p".getBytes("UTF-8"), MediaType.APPLICATION_OCTET_STREAM_TYPE);
		form.field("formulalabelpolicysource", "f".getBytes("UTF-8"), MediaType.APPLICATION_OCTET_STREAM_TYPE);

		Map<String, String> files = zipOf(post("ws1000/ws1003", form));

		String report = files.get("a.xml.report.txt");
		// The reports expect these fixed file names although the uploaded parts hold only "p" and
		// "f", so the service stores each policy upload under its own fixed name.
		assertTrue(report, report.contains("parameter label policy: ParameterLabelPolicy.txt"));
		assertTrue(report, report.contains("formula label policy: FormulaLabelPolicy.txt"));
		// b.xml's third fact ex:Fact2 holds 2 in context c1 and unit u1, exactly as instance()
		// builds it.
		assertTrue(files.get("Table/Html/b.xml.html").contains("<td>ex:Fact2</td><td>c1</td><td>u1</td><td>2</td>"));
		String index = files.get("Table/abstract.html");
		assertTrue(index, index.contains("href=\"Html/a.xml.html") && index.contains("href=\"Html/b.xml.html"));
	}

	@Test
	public void ws2000ListsAndPurgesTheCachedDTS() throws Exception {
		// A schema URL used by no other test makes the cached entry unique to this test, with a
		// count of exactly one validation.
		byte[] package2000 = zip("x.xml", instance("http://example.com/ws2000.xsd", 1));
		assertEquals(200, post("ws1000/ws1001", form(package2000, "x.xml", "-sp XBRL -x")).getStatus());
		Client client = Client.create();

		String cached = client.resource(ServiceFixture.BASE + "ws2000/ws2001").post(String.class);
		assertTrue(cached, cached.contains("{\"identifier\":\"http://example.com/ws2000.xsd\",\"validations\":1}"));
		// The first purge answers "true" and the second "false", because by then the entry is
		// gone.
		for (String purged : new String[] { "true", "false" }) {
			assertEquals(purged, client.resource(ServiceFixture.BASE + "ws2000/ws2002")
					.queryParam("identifier", "http://example.com/ws2000.xsd").post(String.class));
		}
		assertFalse(client.resource(ServiceFixture.BASE + "ws2000/ws2001").post(String.class).contains("ws2000.xsd"));
	}

	/**
	 * The ws3000 status and result calls take only the requestId field, not a full validation
	 * form.
	 */
	private static ClientResponse byRequestId(String path, String requestId) {
		return post(path, new FormDataMultiPart().field("requestId", requestId));
	}

	@Test
	public void ws3000RunsTheValidationInTheBackground() throws Exception {
		final CountDownLatch release = new CountDownLatch(1);
		// One blocking task per configured thread occupies every worker, so the validation posted
		// next waits in the queue and stays INPROGRESS until the latch is released.
		for (int i = 0; i < Config.getNoOfThreads(); i++) {
			ThreadProcessor.es.execute(() -> {
				try {
					release.await();
				} catch (InterruptedException e) {
					// The interrupt flag is set again so that a pool shutdown can still see it.
					Thread.currentThread().interrupt();
				}
			});
		}
		String requestId = post("ws3000/ws3001", form(input, "c/a.xml", "-sp XBRL -x")).getEntity(String.class);

		assertEquals("INPROGRESS", byRequestId("ws3000/ws3002", requestId).getEntity(String.class));
		assertEquals(201, byRequestId("ws3000/ws3004", requestId).getStatus());
		release.countDown();
		// Polls at most 100 times at 100 ms, about ten seconds. The assertion below then reports
		// whatever status was reached.
		for (int i = 0; i < 100 && !"OK".equals(byRequestId("ws3000/ws3002", requestId).getEntity(String.class)); i++) {
			Thread.sleep(100);
		}
		assertEquals("OK", byRequestId("ws3000/ws3002", requestId).getEntity(String.class));
		assertTrue(zipOf(byRequestId("ws3000/ws3003", requestId)).get("a.xml.report.txt").contains("facts: 2"));
		assertTrue(zipOf(byRequestId("ws3000/ws3004", requestId)).containsKey("a.xml.report.txt"));
	}

	@Test
	public void ws3000ReportsAValidationThatFailed() throws Exception {
		// The input bytes are not a zip, so the background job ends FAILED and asking for its
		// result gives 500.
		String requestId = post("ws3000/ws3001", form("not a zip".getBytes("UTF-8"), "c/a.xml", "-sp XBRL -x"))
				.getEntity(String.class);
		// This loop waits while the status is INPROGRESS, not until it is OK, because the expected
		// end state here is FAILED.
		for (int i = 0; i < 100 && "INPROGRESS".equals(byRequestId("ws3000/ws3002", requestId).getEntity(String.class)); i++) {
			Thread.sleep(100);
		}
		assertEquals("FAILED", byRequestId("ws3000/ws3002", requestId).getEntity(String.class));
		assertEquals(500, byRequestId("ws3000/ws3004", requestId).getStatus());
	}

	@Test
	public void refusesSourcesOutsideThePackageAndBadArguments() {
		// In order, the service must refuse: an absolute Windows path, a parent escape, an escape
		// inside one list element, -o given by the caller at either position, the Table spec
		// without -xT, and a source missing from the zip. Each answers 500.
		assertEquals(500, post("ws1000/ws1001", form(input, "C:\\c\\a.xml", "-sp XBRL -x")).getStatus());
		assertEquals(500, post("ws1000/ws1001", form(input, "../c/a.xml", "-sp XBRL -x")).getStatus());
		assertEquals(500, post("ws1000/ws1002", form(input, "[c/a.xml, c/../../b.xml]", "-sp XBRL -x")).getStatus());
		assertEquals(500, post("ws1000/ws1001", form(input, "c/a.xml", "-sp XBRL -o out -x")).getStatus());
		assertEquals(500, post("ws1000/ws1001", form(input, "c/a.xml", "-o out -sp XBRL -x")).getStatus());
		assertEquals(500, post("ws1000/ws1003", form(input, "[c/a.xml]", "-sp Table")).getStatus());
		assertEquals(500, post("ws1000/ws1001", form(input, "c/missing.xml", "-sp XBRL -x")).getStatus());
	}
}
