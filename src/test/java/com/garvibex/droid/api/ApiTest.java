package com.garvibex.droid.api;

import static org.junit.Assert.assertEquals;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.garvibex.droid.AppTest;
import com.garvibex.droid.api.init.ApiInitSplash;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

import shou65.server.Backend;
import shou65.server.Reply;

/** The error codes every screen's handler reads: a failed HTTP status, an unreadable reply. */
public class ApiTest extends AppTest {
	@Test
	public void failedRepliesReachTheHandlerAsTheirCodes() {
		final List<Integer> codes = new ArrayList<Integer>();
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				codes.add(msg.arg1);
			}
		};
		// The replaced endpoint is kept so the finally block can put it back for the tests that
		// share the backend.
		Backend.Endpoint startup = backend.on("/init/startup", request -> {
			throw new IllegalStateException("the server fails");
		});
		try {
			ApiInitSplash.api(handler);
			// Each call is awaited before the next, so the codes list holds one entry per call, in
			// call order.
			waitFor(() -> codes.size() == 1);
			backend.on("/init/startup", request -> Reply.ok(new JSONObject())); // ret 0 without the data read
			ApiInitSplash.api(handler);
			waitFor(() -> codes.size() == 2);
		} finally {
			backend.on("/init/startup", startup);
		}
		// The thrown server error must reach the handler as 500, and the reply it cannot read as
		// 600, in that order.
		assertEquals(Arrays.asList(500, 600), codes);
	}
}
