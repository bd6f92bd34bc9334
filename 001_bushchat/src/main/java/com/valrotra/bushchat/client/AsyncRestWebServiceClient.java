/*
 * Submits three processing jobs to a local web service through the Jersey client and saves each
 * job's zip result to disk. sendRequest posts a multipart form holding the whole archive as bytes,
 * a path inside that archive and an argument string, and the plain-text reply is the request id.
 * main sends all three jobs before polling any of them. It then takes each id in turn and calls
 * getStatus until the reply lets getInputStreamForDownload fetch the result. Each helper builds
 * its own Client, so no state is shared between calls beyond the ids that main passes along.
 */
package com.valrotra.bushchat.client;

import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.client.WebResource;
import com.sun.jersey.multipart.FormDataMultiPart;
import com.valrotra.bushchat.api.utils.FileUtils;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.ws.rs.core.MediaType;

public class AsyncRestWebServiceClient {

	/**
	 * Any exception, including the IllegalStateException thrown for an unexpected status, lands in
	 * the catch at the end, so a failure of one job stops the polling and saving of every later
	 * job.
	 */
	public static void main(String[] args) {
		try {

			String arguments = "-sp USGAAP -x";
			String relativeSource = "c/c20150630.xml";
			File input = new File("C:/Users/alice/Desktop/c.zip");
			// The three ids are kept so that all jobs are already running on the server before the
			// first poll.
			String requestId1 = sendRequest(arguments, relativeSource, input);

			arguments = "-sp XBRL,Formula -x";
			relativeSource = "IRS/Test_Data_True.xml";
			input = new File("C:/Users/alice/Desktop/RBI_IRS.zip");
			String requestId2 = sendRequest(arguments, relativeSource, input);

			arguments = "-sp XBRL,Formula -x";
			relativeSource = "ALO/TestCase_True.xml";
			input = new File("C:/Users/alice/Desktop/ALO.zip");
			String requestId3 = sendRequest(arguments, relativeSource, input);

			// Poll each request until it is done, then download its result
			boolean flag = true;
			while (flag) {
				String requestStatus = getStatus(requestId1);
				// The exact body "OK" ends the loop and "INPROGRESS" repeats the poll. Any other
				// status text, such as "FAILED", ends the program.
				if (requestStatus.equals("OK")) {
					flag = false;
					InputStream is = getInputStreamForDownload(requestId1);
					// Files.copy without copy options refuses to overwrite and throws
					// FileAlreadyExistsException, so an old result from an earlier run is removed
					// first.
					Files.deleteIfExists(Paths.get("D:\\Web_Validation\\output\\test1.zip"));
					// Files.copy returns the number of bytes written, and that count is what gets
					// printed.
					System.out.println(Files.copy(is, new File("D:\\Web_Validation\\output\\test1.zip").toPath()));
					is.close();
				} else if (!requestStatus.equals("INPROGRESS")) {
					throw new IllegalStateException("Request " + requestId1 + ": " + requestStatus);
				}
			}

			flag = true;
			while (flag) {
				String requestStatus = getStatus(requestId2);
				if (requestStatus.equals("OK")) {
					flag = false;
					InputStream is = getInputStreamForDownload(requestId2);
					Files.deleteIfExists(Paths.get("D:\\Web_Validation\\output\\test2.zip"));
					System.out.println(Files.copy(is, new File("D:\\Web_Validation\\output\\test2.zip").toPath()));
					is.close();
				} else if (!requestStatus.equals("INPROGRESS")) {
					throw new IllegalStateException("Request " + requestId2 + ": " + requestStatus);
				}
			}
			
			flag = true;
			while (flag) {
				String requestStatus = getStatus(requestId3);
				if (requestStatus.equals("OK")) {
					flag = false;
					InputStream is = getInputStreamForDownload(requestId3);
					Files.deleteIfExists(Paths.get("D:\\Web_Validation\\output\\test3.zip"));
					System.out.println(Files.copy(is, new File("D:\\Web_Validation\\output\\test3.zip").toPath()));
					is.close();
				} else if (!requestStatus.equals("INPROGRESS")) {
					throw new IllegalStateException("Request " + requestId3 + ": " + requestStatus);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static InputStream getInputStreamForDownload(String requestId) {
		Client client = Client.create();
		WebResource webResource = client.resource("http://localhost:8080/bushchat-api/ws3000/ws3003");

		FormDataMultiPart formDataMultiPart = new FormDataMultiPart();

		formDataMultiPart.field("requestId", requestId);

		// The id travels as a form field rather than in the path; the returned entity stream stays
		// open until the caller closes it after copying.
		ClientResponse response = webResource.type("multipart/form-data").accept("application/zip")
				.post(ClientResponse.class, formDataMultiPart);
		return response.getEntityInputStream();
	}

	private static String getStatus(String requestId) {
		Client client = Client.create();
		WebResource webResource = client.resource("http://localhost:8080/bushchat-api/ws3000/ws3002");

		FormDataMultiPart formDataMultiPart = new FormDataMultiPart();

		formDataMultiPart.field("requestId", requestId);

		ClientResponse response = webResource.type("multipart/form-data").accept("text/plain")
				.post(ClientResponse.class, formDataMultiPart);

		// The whole reply body becomes the status string, and main compares it with equals, so a
		// reply of "OK" followed by a newline would not count as done.
		return FileUtils.getStringFromInputStream(response.getEntityInputStream());
	}

	private static String sendRequest(String arguments, String relativeSource, File input) {
		Client client = Client.create();
		WebResource webResource = client.resource("http://localhost:8080/bushchat-api/ws3000/ws3001");

		// The archive is read fully into memory before sending, so its size is bounded by the
		// heap.
		byte[] inputByte = FileUtils.convertFileToBytes(input);

		FormDataMultiPart formDataMultiPart = new FormDataMultiPart();

		formDataMultiPart.field("input", inputByte, MediaType.APPLICATION_OCTET_STREAM_TYPE);

		formDataMultiPart.field("relativeSource", relativeSource);
		formDataMultiPart.field("arguments", arguments);

		ClientResponse response = webResource.type("multipart/form-data").accept("text/plain")
				.post(ClientResponse.class, formDataMultiPart);

		// The reply text is the id that getStatus and getInputStreamForDownload later send back in
		// their requestId field.
		return FileUtils.getStringFromInputStream(response.getEntityInputStream());
	}
}
