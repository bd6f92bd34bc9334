/*
 * Runs the single-source validation of WS1000S asynchronously and lets clients poll for it. ws3001
 * records a new request id as INPROGRESS, queues a Task with ThreadProcessor.es and returns the id
 * at once. The Task later stores the result zip and status in ThreadProcessor's shared maps, which
 * ws3002, ws3003 and ws3004 read by id.
 */
package com.valrotra.bushchat.api.controller;

import com.valrotra.bushchat.api.model.WS1001;
import com.valrotra.bushchat.api.service.impl.WS1000S;
import com.valrotra.bushchat.api.utils.ThreadProcessor;
import com.valrotra.jCComponents.util.URLHandler;
import com.sun.jersey.multipart.FormDataParam;

import java.io.File;

import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

@Path("/ws3000")
public class WS3000 {

	private static final String INPROGRESS = "INPROGRESS";
	private static final String OK = "OK";
	private static final String FAILED = "FAILED";

	@POST
	@Path("/ws3001")
	@Produces("text/plain")
	@Consumes(MediaType.MULTIPART_FORM_DATA)
	public String ws3001(@FormDataParam("input") byte[] input, @FormDataParam("relativeSource") String relativeSource,
			@FormDataParam("arguments") String arguments) throws Exception {

		// The id is the current System.nanoTime value as a decimal string. Its INPROGRESS status
		// is stored before the Task is queued, so a poll right after the response never finds the
		// id unknown.
		String requestId = String.valueOf(System.nanoTime());

		ThreadProcessor.requestIdStatusMap.put(requestId, INPROGRESS);

		WS1001 ws1001 = new WS1001();

		ws1001.setInput(input);
		ws1001.setRelativeSource(URLHandler.uriHandler(relativeSource));
		ws1001.setArguments(arguments);

		ThreadProcessor.es.execute(new Task(requestId, ws1001));

		return requestId;
	}

	@POST
	@Path("/ws3002")
	@Produces("text/plain")
	@Consumes(MediaType.MULTIPART_FORM_DATA)
	public String ws3002(@FormDataParam("requestId") String requestId) throws Exception {
		return ThreadProcessor.requestIdStatusMap.get(requestId);
	}

	@POST
	@Path("/ws3003")
	@Produces("application/zip")
	@Consumes(MediaType.MULTIPART_FORM_DATA)
	public Response ws3003(@FormDataParam("requestId") String requestId) throws Exception {
		// Returns whatever requestIdOutputFile holds for the id, without checking its status.
		return Response.ok(ThreadProcessor.requestIdOutputFile.get(requestId), "application/zip").build();
	}

	@POST
	@Path("/ws3004")
	@Produces("application/zip")
	@Consumes(MediaType.MULTIPART_FORM_DATA)
	public Response ws3004(@FormDataParam("requestId") String requestId) throws Exception {

		// A null id skips the map lookup and, like an unknown id, ends in 404.
		String status = requestId == null ? null : ThreadProcessor.requestIdStatusMap.get(requestId);
		if (OK.equals(status)) {
			return Response.ok(ThreadProcessor.requestIdOutputFile.get(requestId), "application/zip").build();
		}
		// 201 while the validation runs, 500 when it failed, 404 for an unknown request id
		if (INPROGRESS.equals(status)) {
			return Response.status(Response.Status.CREATED).build();
		}
		return Response.status(status == null ? Response.Status.NOT_FOUND : Response.Status.INTERNAL_SERVER_ERROR).build();
	}

	private static class Task implements Runnable {

		String requestId;
		WS1001 ws1001;

		public Task(String requestId, WS1001 ws1001) {
			this.requestId = requestId;
			this.ws1001 = ws1001;
		}

		@Override
		public void run() {

			System.out.println("Reuest of ID = " + requestId + " Executing");

			com.valrotra.bushchat.api.service.WS1000 ws1000 = new WS1000S();
			File outputFile = null;
			try {
				outputFile = ws1000.validate(ws1001);
				// The output file is stored before the status turns OK, so a poller that sees OK
				// finds the file. On failure only FAILED is recorded and no file is stored.
				ThreadProcessor.requestIdOutputFile.put(requestId, outputFile);
				ThreadProcessor.requestIdStatusMap.put(requestId, OK);

			} catch (Exception e) {
				ThreadProcessor.requestIdStatusMap.put(requestId, FAILED);
				e.printStackTrace();
			}

			System.out.println("Reuest of ID = " + requestId + " Terminated");
		}

	}

}
