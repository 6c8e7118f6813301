package com.galsaza.action.feedback;

import com.galsaza.action.log.api.LogApi;
import com.galsaza.utils.okhttp.EmptyCallback;

/**
 * Sends a feedback ticket ({"ticket":{...}} JSON) to the log server.
 */
public class FeedbackApi {
	public static void send(String ticketJson, EmptyCallback callback) {
		LogApi.postJson("/feedback/ticket", ticketJson, callback);
	}
}
