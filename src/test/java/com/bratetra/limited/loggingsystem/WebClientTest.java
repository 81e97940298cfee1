/*
 * post() sends a form through WebClient.sendPost to a LoggingServer and stores the callback's
 * outcome in answer, prefixed with whether it ran on the main looper's thread. Because the request
 * runs off the main thread, post() sleeps and idles the main looper until answer is set. The
 * @After method stops each test's server; the second test stops its server before posting, so the
 * connection is refused.
 */
package com.bratetra.limited.loggingsystem;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.Arrays;

import loggingserver.LoggingServer;

import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebClientTest {
	private LoggingServer server;
	private String answer;

	private void post() throws Exception {
		System.setProperty("loggingsystem.baseurl", server.getUrl());
		// The value "x y" is form-encoded as UTF-8; the server records it decoded, as app=x y.
		WebClient.sendPost("login", new UrlEncodedFormEntity(Arrays.asList(new BasicNameValuePair("app", "x y")), "UTF-8"), new ResponseListener() {
			public void onResponseReceived(HttpResponse response) {
				try {
					answer = onMain() + response.getStatusLine().getStatusCode() + " " + EntityUtils.toString(response.getEntity());
				} catch (Exception e) {
					answer = e.toString();
				}
			}

			public void onError(String error) {
				answer = onMain() + "error " + error;
			}
		});
		// Polls for at most 500 × 10 ms = 5 s; the sleep gives the request time and idle runs
		// callbacks posted to the main looper.
		for (int i = 0; i < 500 && answer == null; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private static String onMain() {
		// "main " means the callback ran on the main looper's thread.
		return Looper.myLooper() == Looper.getMainLooper() ? "main " : "other ";
	}

	@After
	public void stop() {
		server.stop();
	}

	@Test
	public void postsWithoutCredentialsOverHttpAndAnswersOnCallersThread() throws Exception {
		server = LoggingServer.start(0, null, null, "http://ads.example/house");
		post();
		// A 200 response whose body carries housead=, exactly one recorded login, and no
		// Authorization header.
		assertTrue(answer, answer.startsWith("main 200 ") && answer.contains("housead=http"));
		assertEquals("[{endpoint=login, app=x y}]", server.getRecords().toString());
		assertNull(server.getAuthorization());
	}

	@Test
	public void refusedConnectionReportsError() throws Exception {
		server = LoggingServer.start(0, null, null, null);
		// A stopped server's port refuses connections, which reaches onError on the main thread.
		server.stop();
		post();
		assertTrue(answer, answer.startsWith("main error ") && answer.contains("refused"));
	}
}
