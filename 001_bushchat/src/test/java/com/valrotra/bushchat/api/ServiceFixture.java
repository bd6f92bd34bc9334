/*
 * Starts the web app under /bushchat-api on an embedded Jetty server and gives the tests the
 * pieces of a request and its answer. instance() builds a small XBRL instance and zip() packs it
 * into an in-memory zip. form() wraps those bytes with the relativeSource and arguments fields,
 * and post() sends the form to BASE plus an endpoint path. unzip() then reads the returned zip
 * into a map of texts. start() must run before any post(), and the caller owns the returned Server
 * and must stop it.
 */
package com.valrotra.bushchat.api;

import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.multipart.FormDataMultiPart;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.ws.rs.core.MediaType;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * Runs the web application from src/main/webapp on the two ports that the client programs call,
 * and builds and reads the zips that go to and come from it.
 */
public class ServiceFixture {

	/**
	 * post() always goes through this port-8080 address; nothing in this class uses the 8090
	 * connector.
	 */
	public static final String BASE = "http://localhost:8080/bushchat-api/";

	public static Server start() throws Exception {
		Server server = new Server();
		for (int port : new int[] { 8080, 8090 }) {
			ServerConnector connector = new ServerConnector(server);
			connector.setPort(port);
			server.addConnector(connector);
		}
		// With no basedir system property the parent is null, so the folder resolves against the
		// working directory instead.
		WebAppContext webapp = new WebAppContext(new File(System.getProperty("basedir"), "src/main/webapp").getPath(),
				"/bushchat-api");
		// The web app loads classes from the test's class path first, so the tests and the service
		// share the same static state, such as the ThreadProcessor pool that WebServiceTest fills
		// and inspects.
		webapp.setParentLoaderPriority(true);
		// A web app that fails to deploy makes server.start() throw, so the @BeforeClass fails
		// instead of every later request getting an error status.
		webapp.setThrowUnavailableOnStartupException(true);
		server.setHandler(webapp);
		server.start();
		return server;
	}

	/**
	 * Declares one empty context c1 and one empty unit u1 and then facts ex:Fact0 to
	 * ex:Fact(facts-1), each holding its own index; for example, facts = 2 gives Fact0 with value
	 * 0 and Fact1 with value 1. The schema is spliced into the href unescaped, so it must not
	 * contain quotes or ampersands.
	 */
	public static String instance(String schema, int facts) {
		StringBuilder sb = new StringBuilder("<xbrli:xbrl xmlns:xbrli=\"http://www.xbrl.org/2003/instance\""
				+ " xmlns:link=\"http://www.xbrl.org/2003/linkbase\" xmlns:xlink=\"http://www.w3.org/1999/xlink\""
				+ " xmlns:ex=\"http://example.com/ex\"><link:schemaRef xlink:type=\"simple\" xlink:href=\"" + schema
				+ "\"/><xbrli:context id=\"c1\"/><xbrli:unit id=\"u1\"/>");
		for (int i = 0; i < facts; i++) {
			sb.append("<ex:Fact").append(i).append(" contextRef=\"c1\" unitRef=\"u1\">").append(i).append("</ex:Fact")
					.append(i).append('>');
		}
		return sb.append("</xbrli:xbrl>").toString();
	}

	/**
	 * A zip of the given entry names and texts.
	 */
	public static byte[] zip(String... namesAndTexts) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			// Arguments alternate entry name and text. An odd count opens the last entry and then
			// fails with ArrayIndexOutOfBoundsException, and no arguments gives an empty zip.
			for (int i = 0; i < namesAndTexts.length; i += 2) {
				zip.putNextEntry(new ZipEntry(namesAndTexts[i]));
				zip.write(namesAndTexts[i + 1].getBytes(StandardCharsets.UTF_8));
			}
		}
		// The bytes are read only after try-with-resources has closed the ZipOutputStream, because
		// closing writes the central directory; without it the zip would be truncated.
		return bytes.toByteArray();
	}

	/**
	 * The files of a zip, by their path below its top folder, with their texts.
	 */
	public static Map<String, String> unzip(InputStream in) throws IOException {
		// The answer is first copied to a temp file because ZipFile needs random access to read
		// each entry's size from the central directory.
		File file = File.createTempFile("answer", ".zip");
		Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
		Map<String, String> files = new TreeMap<String, String>();
		try (ZipFile zip = new ZipFile(file)) {
			for (ZipEntry entry : Collections.list(zip.entries())) {
				if (!entry.isDirectory()) {
					String name = entry.getName().replace('\\', '/');
					// The int cast limits an entry to 2 GB, and readFully fails if the stream
					// holds fewer bytes than the recorded size.
					byte[] text = new byte[(int) entry.getSize()];
					new DataInputStream(zip.getInputStream(entry)).readFully(text);
					// Everything up to and including the first slash is dropped, so
					// "out/Table/abstract.html" becomes "Table/abstract.html", while a name with
					// no slash is kept whole. Entries with the same rest under different top
					// folders overwrite each other. The TreeMap keeps keys sorted, so key lists
					// printed in assertion messages are stable.
					files.put(name.substring(name.indexOf('/') + 1), new String(text, StandardCharsets.UTF_8));
				}
			}
		} finally {
			// The temp file is deleted even when reading the zip fails.
			file.delete();
		}
		return files;
	}

	public static FormDataMultiPart form(byte[] input, String relativeSource, String arguments) {
		FormDataMultiPart form = new FormDataMultiPart();
		form.field("input", input, MediaType.APPLICATION_OCTET_STREAM_TYPE);
		form.field("relativeSource", relativeSource);
		form.field("arguments", arguments);
		return form;
	}

	/**
	 * Each call makes a new Client. Because ClientResponse.class is requested, an error status
	 * comes back in the response instead of being thrown, so the tests can assert on codes such as
	 * 500 or 201.
	 */
	public static ClientResponse post(String path, FormDataMultiPart form) {
		return Client.create().resource(BASE + path).type(MediaType.MULTIPART_FORM_DATA_TYPE)
				.post(ClientResponse.class, form);
	}
}
