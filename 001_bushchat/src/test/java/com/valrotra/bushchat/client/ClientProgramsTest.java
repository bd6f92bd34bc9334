/*
 * Starts the fixture server and points the clients at it through the bushchat.api.url property. It
 * writes input zips at the exact paths the client programs read, then runs each program's main()
 * and unzips the result files they save. Earlier results are deleted before each test, so a
 * passing assertion always reads a file written by that test's own run.
 */
package com.valrotra.bushchat.client;

import static com.valrotra.bushchat.api.ServiceFixture.instance;
import static com.valrotra.bushchat.api.ServiceFixture.unzip;
import static com.valrotra.bushchat.api.ServiceFixture.zip;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.valrotra.bushchat.api.ServiceFixture;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Map;

import org.eclipse.jetty.server.Server;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Runs each client program as written, in the working folder where its Windows paths are relative
 * file names, against the service on this machine.
 */
public class ClientProgramsTest {

	private static Server server;

	@BeforeClass
	public static void startServiceAndWriteInputs() throws Exception {
		server = ServiceFixture.start();
		// This base address has no trailing slash, unlike ServiceFixture.BASE.
		System.setProperty("bushchat.api.url", "http://localhost:8080/bushchat-api");
		write("D:/Bob_Backup/WebService/WebService Upload File/input/FullTaxonomy.2.5.0.1.zip", zip(
				"FullTaxonomy.2.5.0.1/www.eba.europa.eu/eu/fr/xbrl/crr/fws/finrep/its-2013-02/2013-12-01/mod/FINREP_1057_31-Mar-2016_15613490320235_Instance.xml",
				instance("http://example.com/finrep.xsd", 2)));
		// c.zip gets its own writer because the failure test overwrites it and must restore it
		// afterwards.
		writeC();
		write("C:/Users/alice/Desktop/RBI_IRS.zip", zip("IRS/Test_Data_True.xml", instance("http://example.com/irs.xsd", 2)));
		write("C:/Users/alice/Desktop/ALO.zip", zip("ALO/TestCase_True.xml", instance("http://example.com/alo.xsd", 3)));
	}

	@AfterClass
	public static void stopService() throws Exception {
		server.stop();
	}

	@Before
	public void deleteEarlierResults() {
		for (String result : new String[] { "C:\\Users\\bob\\Desktop\\test.zip", "D:\\Web_Validation\\output\\test1.zip",
				"D:\\Web_Validation\\output\\test2.zip", "D:\\Web_Validation\\output\\test3.zip" }) {
			// A missing file just makes delete() return false, which is ignored.
			new File(result).delete();
		}
	}

	private static void writeC() throws Exception {
		write("C:/Users/alice/Desktop/c.zip", zip("c/c20150630.xml", instance("http://example.com/c.xsd", 1)));
	}

	private static void write(String path, byte[] bytes) throws Exception {
		File file = new File(path);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), bytes);
	}

	private static Map<String, String> result(String path) throws Exception {
		try (InputStream in = new FileInputStream(path)) {
			return unzip(in);
		}
	}

	private static void assertAsyncResults() throws Exception {
		// The expected counts follow the instance() sizes written at start-up: c.zip 1 fact,
		// RBI_IRS.zip 2 and ALO.zip 3, saved as test1, test2 and test3.
		assertTrue(result("D:\\Web_Validation\\output\\test1.zip").get("c20150630.xml.report.txt").contains("facts: 1"));
		assertTrue(result("D:\\Web_Validation\\output\\test2.zip").get("Test_Data_True.xml.report.txt").contains("facts: 2"));
		assertTrue(result("D:\\Web_Validation\\output\\test3.zip").get("TestCase_True.xml.report.txt").contains("facts: 3"));
	}

	@Test(timeout = 60000)
	public void restWebServiceClientSavesTheTableOutputOfWs1003() throws Exception {
		RestWebServiceClient.main(new String[0]);

		Map<String, String> files = result("C:\\Users\\bob\\Desktop\\test.zip");
		assertTrue(files.keySet().toString(), files.containsKey("Table/abstract.html"));
		assertTrue(files.containsKey("Table/Html/FINREP_1057_31-Mar-2016_15613490320235_Instance.xml.html"));
	}

	@Test(timeout = 60000)
	public void asyncRestWebServiceClientSavesTheThreeResults() throws Exception {
		AsyncRestWebServiceClient.main(new String[0]);
		assertAsyncResults();
	}

	@Test(timeout = 60000)
	public void asyncRestWebServiceClientUsingHTTPSavesTheThreeResults() throws Exception {
		AsyncRestWebServiceClientUsingHTTP.main(new String[0]);
		assertAsyncResults();
	}

	@Test(timeout = 60000)
	public void asyncClientsStopWhenAValidationFails() throws Exception {
		write("C:/Users/alice/Desktop/c.zip", "not a zip".getBytes("UTF-8"));
		try {
			// With a broken c.zip this client must return without throwing; only the HTTP variant
			// below is expected to throw.
			AsyncRestWebServiceClient.main(new String[0]);
			try {
				AsyncRestWebServiceClientUsingHTTP.main(new String[0]);
				fail("a failed validation must end the program");
			} catch (IOException e) {
				assertTrue(e.getMessage(), e.getMessage().endsWith("answered 500"));
			}
		} finally {
			// c.zip is restored in finally so that other tests, in whatever order they run, get a
			// valid zip.
			writeC();
		}
	}
}
