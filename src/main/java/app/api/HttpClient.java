/*
 * Posts parameter tables to the server with OkHttp, either blocking for a String result or
 * reporting through a ServerCallback. The "URL" entry picks the target: with a "json" entry
 * present it is used as the URL itself and the JSON string becomes the body; otherwise it is
 * parsed as an integer id, mapped by buildUrl, and the remaining entries become form fields. Both
 * paths remove the keys they consume from the caller's table. The asynchronous path runs
 * postRequest on the AsyncTask thread pool, so its callbacks arrive on a background thread.
 */
package app.api;

import android.os.AsyncTask;

import app.util.AppLogger;

import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

public class HttpClient {
	/**
	 * One client is shared by every request from this instance, so OkHttp can reuse its connection
	 * pool.
	 */
	private final OkHttpClient client= new OkHttpClient();
	private ServerCallback callback;

	public HttpClient(ServerCallback callback) {
		this.callback= callback;

	}

	private static final MediaType JSON_TYPE = MediaType.get("application/json; charset=utf-8");

	private String resolveUrl(Hashtable params) {
		String json = (String)params.get("json");
		String nextUrl = null;
		if (json != null) {
			nextUrl = (String)params.get("URL");
		} else {
			try {
				// A missing or non-numeric entry such as "abc" makes Integer.valueOf throw
				// NumberFormatException, leaving nextUrl null.
				int nextUrlId = Integer.valueOf((String)params.get("URL"));
				nextUrl = buildUrl(nextUrlId);
			} catch (NumberFormatException ignored) {}
		}
		// Dropped here so the form body built afterwards does not carry it as a field.
		params.remove("URL");
		return nextUrl;
	}

	/**
	 * Every id maps to the same endpoint; urlId does not change the URL. The system property
	 * littlefairy.server points the app at another server (for instance the stand-in in stubs/).
	 */
	private String buildUrl(int urlId) {
		return System.getProperty("littlefairy.server", "https://server.example") + "/fairy.php";
	}

	private RequestBody buildBody(Hashtable params) {
		String json = (String)params.get("json");
		if (json != null) {
			params.remove("json");
			return RequestBody.create(JSON_TYPE, json);
		}

		FormBody.Builder builder = new FormBody.Builder();
		Enumeration keys = params.keys();
		String nextKey ;
		// A Hashtable holds no null keys or values, so every entry becomes a real field; a
		// non-String value fails the cast.
		while (keys.hasMoreElements()) {
			nextKey = (String)keys.nextElement();
			builder.add(nextKey, (String)params.get(nextKey));
		}
		return builder.build();
	}

	/**
	 * With multiThread true this returns at once and the callback fires from a pool thread; with
	 * false postRequest runs on the caller's thread and blocks until the callbacks have fired.
	 */
	public void post(final Hashtable params, final Hashtable headers, boolean multiThread) {
		if (multiThread) {
			new PostTask(params, headers).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			postRequest(params, headers);
		}
	}

	public String postSynchronously(Hashtable params, Hashtable headers) {
		// resolveUrl reads "json" to choose the URL mode, so it has to run before buildBody
		// removes that key.
		String nextUrl = resolveUrl(params);
		if (nextUrl == null) {
			return null;
		}

		Request request = new Request.Builder().headers(Headers.of(headers)).url(nextUrl).post(buildBody(params)).build();
		// Only a 2xx status returns the body; any other status, an I/O error or an unresolvable
		// URL all give null, so callers cannot tell these apart. The response is closed on exit,
		// after its body has been read.
		try (Response response = client.newCall(request).execute()) {
			if (response.isSuccessful()) {
				AppLogger.debug("HttpRequest", response.headers().toString());
				return response.body().string();
			}
			AppLogger.warnWithException("HttpRequest", "bad response code: " + response.code(), new HttpErrorException (nextUrl));
			return null;
		} catch (IOException e) {
			AppLogger.errorWithException("HttpRequest", "exception in doPost ", e);
			return null;
		}
	}

	private void postRequest(Hashtable params, Hashtable headers) {
		String json = (String) params.get("json");
		RequestBody body = null;
		String nextUrl = null;
		// Stays 0 in the JSON mode and when parsing fails, so those callbacks report id 0; a form
		// post with "23" reports 23.
		int urlId = 0;
		if (json != null) {
			params.remove("json");
			nextUrl = (String)params.get("URL");
			body = RequestBody.create(JSON_TYPE, json);
		} else  {
			try {
				urlId = Integer.valueOf((String)params.get("URL")).intValue();
				nextUrl = buildUrl(urlId);

				FormBody.Builder builder= new FormBody.Builder();
				Enumeration keys = params.keys();
				String nextKey = null;

				while (keys.hasMoreElements()) {
					nextKey = (String)keys.nextElement();
					builder.add(nextKey, (String)params.get(nextKey));
				}

				body = builder.build();
			} catch (NumberFormatException e) {
				AppLogger.errorWithException("HttpRequest", "exception in doPost (" + urlId + ")", e);
			}
		}

		params.remove("URL");

		// onStarted always fires before the network call, even when the URL could not be built;
		// then no request is made and onFailed follows.
		callback.onStarted(urlId);
		if (nextUrl == null) {
			callback.onFailed(urlId);
			return;
		}
		Request request = new Request.Builder().headers(Headers.of(headers)).url(nextUrl).post(body).build();
		try (Response response = client.newCall(request).execute()) {
			if (response.isSuccessful()) {
				AppLogger.debug("HttpRequest", response.headers().toString());
				callback.onSuccess(urlId, response.body().string());
			}
			else {
				AppLogger.warnWithException("HttpRequest", "bad response code: " + response.code(), new HttpErrorException (nextUrl));
				callback.onFailed(urlId);
			}
		} catch(IOException ee) {
			AppLogger.errorWithException("HttpRequest", "exception in doPost " , ee);
			callback.onFailed(urlId);
		}
	}

	private class PostTask extends AsyncTask<Void, Void, Void> {
		private Hashtable headers;
		private Hashtable params;
		
		public PostTask(Hashtable params, Hashtable headers) {
			this.params= params;
			this.headers= headers;
		}

		@Override
		protected Void doInBackground(Void... voids) {
			postRequest(params, headers);
			return null;
		}
	}
}
