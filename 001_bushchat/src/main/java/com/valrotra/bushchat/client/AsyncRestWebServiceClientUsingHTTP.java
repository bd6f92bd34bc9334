/*
 * Sends three jobs to the service by writing multipart/form-data bodies straight onto
 * HttpURLConnection streams, then polls for each result and saves it as a zip. Every helper
 * follows one pattern: open a connection, pick a boundary from the clock, write the parts through
 * a PrintWriter over the raw output stream, close both to finish the body, and only then read the
 * reply. sendRequest returns the request id from the reply text. main passes each id to
 * getResponse repeatedly and reads the response code to decide whether to stop, poll again or give
 * up.
 */
package com.valrotra.bushchat.client;

import com.valrotra.bushchat.api.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Same three-request flow as the Jersey client, but the multipart bodies are written by hand. main
 * uses only sendRequest and getResponse; getResponse's endpoint returns the result itself once
 * ready.
 */
public class AsyncRestWebServiceClientUsingHTTP {

	/**
	 * Base address of the service for ws3001 and ws3004; the system property bushchat.api.url
	 * replaces it.
	 */
	private static final String BASE_URL = System.getProperty("bushchat.api.url",
			"http://172.18.2.142:8090/bushchat-api-async");

	public static void main(String[] args) throws Exception {
		// Declared once and replaced on every poll, since getResponse opens a new connection each
		// time.
		HttpURLConnection connection = null;
		String arguments = "-sp USGAAP -x";
		String relativeSource = "c/c20150630.xml";
		File input = new File("C:/Users/alice/Desktop/c.zip");
		// All three jobs are submitted before any polling starts, so they can run on the server at
		// the same time.
		String requestId1 = sendRequest(arguments, relativeSource, input);

		arguments = "-sp XBRL,Formula -x";
		relativeSource = "IRS/Test_Data_True.xml";
		input = new File("C:/Users/alice/Desktop/RBI_IRS.zip");
		String requestId2 = sendRequest(arguments, relativeSource, input);

		arguments = "-sp XBRL,Formula -x";
		relativeSource = "ALO/TestCase_True.xml";
		input = new File("C:/Users/alice/Desktop/ALO.zip");
		String requestId3 = sendRequest(arguments, relativeSource, input);

		// Poll each request until the server answers 200, then save the result
		boolean flag = true;
		while (flag) {
			connection = getResponse(requestId1);
			// getResponse only writes the body, and getResponseCode sends it and reads the status.
			// 200 means the result is ready to read and 201 repeats the poll; any other code, such
			// as 500 for a failed validation, ends the program.
			if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				flag = false;
				// For a 200 reply the body of this same connection is the result zip, so no
				// separate download call is needed.
				InputStream is = connection.getInputStream();
				// Files.copy without options throws if the target exists, so the old output is
				// deleted first; the value printed below is the count of bytes copied.
				Files.deleteIfExists(Paths.get("D:\\Web_Validation\\output\\test1.zip"));
				System.out.println(Files.copy(is, new File("D:\\Web_Validation\\output\\test1.zip").toPath()));
				is.close();
			} else if (connection.getResponseCode() != HttpURLConnection.HTTP_CREATED) {
				throw new IOException("Request " + requestId1 + " answered " + connection.getResponseCode());
			}
			// getResponseCode caches the status, so the repeated calls above do not resend the
			// request; disconnect then drops this connection before the next poll opens another.
			connection.disconnect();
		}

		flag = true;
		while (flag) {
			connection = getResponse(requestId2);
			if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				flag = false;
				InputStream is = connection.getInputStream();
				Files.deleteIfExists(Paths.get("D:\\Web_Validation\\output\\test2.zip"));
				System.out.println(Files.copy(is, new File("D:\\Web_Validation\\output\\test2.zip").toPath()));
				is.close();
			} else if (connection.getResponseCode() != HttpURLConnection.HTTP_CREATED) {
				throw new IOException("Request " + requestId2 + " answered " + connection.getResponseCode());
			}
			connection.disconnect();
		}

		flag = true;
		while (flag) {
			connection = getResponse(requestId3);
			if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				flag = false;
				InputStream is = connection.getInputStream();
				Files.deleteIfExists(Paths.get("D:\\Web_Validation\\output\\test3.zip"));
				System.out.println(Files.copy(is, new File("D:\\Web_Validation\\output\\test3.zip").toPath()));
				is.close();
			} else if (connection.getResponseCode() != HttpURLConnection.HTTP_CREATED) {
				throw new IOException("Request " + requestId3 + " answered " + connection.getResponseCode());
			}
			connection.disconnect();
		}
	}

	private static HttpURLConnection getResponse(String requestId) throws IOException {
		final String url = BASE_URL + "/ws3000/ws3004";
		final HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		// The boundary is the current time in milliseconds written as hex, so 1000 ms would give
		// "3e8"; the same string must appear in the Content-Type header and in every delimiter
		// below.
		final String boundary = Long.toHexString(System.currentTimeMillis());
		final String CRLF = "\r\n";
		// Asking for output makes HttpURLConnection send the request as a POST.
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

		// PrintWriter's autoflush acts only on println, printf and format, not on append, so each
		// block is flushed by hand; closing the resources at the end of the try completes the
		// request body.
		try (OutputStream output = connection.getOutputStream();
				PrintWriter writer = new PrintWriter(new OutputStreamWriter(output), true)) {

			writer.append("--" + boundary).append(CRLF);
			writer.append("Content-Disposition: form-data; name=\"requestId\"").append(CRLF);
			writer.append("Content-Type: text/plain").append(CRLF);
			writer.append(CRLF).append(requestId).append(CRLF).flush();

			// The trailing "--" after the boundary marks the last part; the CRLF written after it
			// lands in the epilogue, which multipart parsers skip.
			writer.append("--" + boundary + "--").append(CRLF).flush();
			output.flush();

			writer.append(CRLF).flush();
		}
		// The connection is returned before its response is read, leaving the caller to trigger
		// the exchange with getResponseCode.
		return connection;
	}

	/**
	 * Writes the same body as getResponse but sends it to a fixed local address rather than
	 * BASE_URL; the returned stream keeps the connection open until the caller closes it.
	 */
	private static InputStream getInputStreamForDownload(String requestId) throws IOException {
		final String url = "http://localhost:8080/bushchat-api/ws3000/ws3003";
		final HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		final String boundary = Long.toHexString(System.currentTimeMillis());
		final String CRLF = "\r\n";
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

		try (OutputStream output = connection.getOutputStream();
				PrintWriter writer = new PrintWriter(new OutputStreamWriter(output), true);) {

			writer.append("--" + boundary).append(CRLF);
			writer.append("Content-Disposition: form-data; name=\"requestId\"").append(CRLF);
			writer.append("Content-Type: text/plain").append(CRLF);
			writer.append(CRLF).append(requestId).append(CRLF).flush();

			writer.append("--" + boundary + "--").append(CRLF).flush();
			output.flush();

			writer.append(CRLF).flush();
		}
		return connection.getInputStream();
	}

	/**
	 * Posts the id to the status endpoint at a fixed local address and returns the whole reply
	 * body as text; getInputStream throws an IOException when the server answers with a code of
	 * 400 or above.
	 */
	private static String getStatus(String requestId) throws MalformedURLException, IOException {
		final String url = "http://localhost:8080/bushchat-api/ws3000/ws3002";
		final HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		final String boundary = Long.toHexString(System.currentTimeMillis());
		final String CRLF = "\r\n";
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

		try (OutputStream output = connection.getOutputStream();
				PrintWriter writer = new PrintWriter(new OutputStreamWriter(output), true);) {

			writer.append("--" + boundary).append(CRLF);
			writer.append("Content-Disposition: form-data; name=\"requestId\"").append(CRLF);
			writer.append("Content-Type: text/plain").append(CRLF);
			writer.append(CRLF).append(requestId).append(CRLF).flush();

			writer.append("--" + boundary + "--").append(CRLF).flush();
			output.flush();

			writer.append(CRLF).flush();
		}
		return FileUtils.getStringFromInputStream(connection.getInputStream());
	}

	private static String sendRequest(String arguments, String relativeSource, File input) throws MalformedURLException, IOException {

		final String url = BASE_URL + "/ws3000/ws3001";
		final HttpURLConnection connection =  (HttpURLConnection) new URL(url).openConnection();
		final String boundary =  Long.toHexString(System.currentTimeMillis());
		final String CRLF = "\r\n";
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

		try (OutputStream output = connection.getOutputStream();
				PrintWriter writer = new PrintWriter(new OutputStreamWriter(output), true)) {

			writer.append("--" + boundary).append(CRLF);
			// The part carries the file's own name as its filename, for example "c.zip".
			writer.append("Content-Disposition: form-data; name=\"input\"; filename=\"" + input.getName() + "\"").append(CRLF);
			writer.append("Content-Type: text/plain").append(CRLF);
			// The writer must be flushed before Files.copy so the part headers reach the stream
			// ahead of the file bytes, which go to output directly and bypass the writer's buffer.
			writer.append(CRLF).flush();
			Files.copy(input.toPath(), output);
			output.flush();
			// This CRLF ends the file part so that the next delimiter starts on its own line.
			writer.append(CRLF).flush();

			writer.append("--" + boundary).append(CRLF);
			writer.append("Content-Disposition: form-data; name=\"relativeSource\"").append(CRLF);
			writer.append("Content-Type: text/plain").append(CRLF);
			writer.append(CRLF).append(relativeSource).append(CRLF).flush();

			writer.append("--" + boundary).append(CRLF);
			writer.append("Content-Disposition: form-data; name=\"arguments\"").append(CRLF);
			writer.append("Content-Type: text/plain").append(CRLF);
			writer.append(CRLF).append(arguments).append(CRLF).flush();
			writer.append("--" + boundary + "--").append(CRLF).flush();
			output.flush();

			writer.append(CRLF).flush();
		}
		// The reply text is the request id that main later passes to getResponse.
		return FileUtils.getStringFromInputStream(connection.getInputStream());
	}
}
