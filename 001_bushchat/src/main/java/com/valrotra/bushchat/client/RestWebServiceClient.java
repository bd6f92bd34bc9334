/*
 * Posts one archive to the ws1003 endpoint in a single blocking call and writes the zip that comes
 * back to disk, with no request id and no polling. The form carries the file as bytes, a bracketed
 * path to an instance document inside the archive, and an argument string.
 */
package com.valrotra.bushchat.client;

import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.client.WebResource;
import com.sun.jersey.multipart.FormDataMultiPart;
import com.valrotra.bushchat.api.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.ws.rs.core.MediaType;

public class RestWebServiceClient {

	public static void main(String[] args) {
		try {
			Client client = Client.create();
			WebResource webResource = client.resource("http://localhost:8090/bushchat-api/ws1000/ws1003");

			File f = new File("D:/Bob_Backup/WebService/WebService Upload File/input/FullTaxonomy.2.5.0.1.zip");

			byte[] inputByte = FileUtils.convertFileToBytes(f);

			FormDataMultiPart formDataMultiPart = new FormDataMultiPart();

			formDataMultiPart.field("input", inputByte, MediaType.APPLICATION_OCTET_STREAM_TYPE);

			formDataMultiPart.field("relativeSource", "[FullTaxonomy.2.5.0.1/www.eba.europa.eu/eu/fr/xbrl/crr/fws/finrep/its-2013-02/2013-12-01/mod/FINREP_1057_31-Mar-2016_15613490320235_Instance.xml]");
			formDataMultiPart.field("arguments", "-sp Table -xT");

			ClientResponse response = webResource.type("multipart/form-data").accept("application/zip").post(ClientResponse.class,
					formDataMultiPart);

			// Any status other than 200 throws, and the catch below only prints the trace, so no
			// output file is written.
			if (response.getStatus() != ClientResponse.Status.OK.getStatusCode()) {
				throw new IOException("ws1003 answered " + response.getStatus());
			}
			InputStream is = response.getEntityInputStream();

			// The old file is removed first because Files.copy without options fails when the
			// target already exists; the number printed is the count of bytes copied.
			Files.deleteIfExists(Paths.get("C:\\Users\\bob\\Desktop\\test.zip"));
			System.out.println(Files.copy(is, new File("C:\\Users\\bob\\Desktop\\test.zip").toPath()));
			is.close();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
