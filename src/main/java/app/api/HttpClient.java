package app.api;

import android.os.AsyncTask;

import app.util.AppLogger;

import ga.a0_2;
import ga.c0_2;
import ga.d0_2;
import ga.e0_2;
import ga.s_2;
import ga.z_2;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Posts form or JSON requests and reports results by URL id to a ServerCallback.
 */
public class HttpClient {
	private final a0_2 client= new a0_2();
	private ServerCallback callback;

	public HttpClient(ServerCallback callback) {
		this.callback= callback;

	}

	private static final z_2 JSON_TYPE = z_2.f("application/json; charset=utf-8");

	/**
	 * With a "json" param the "URL" value is used as given; otherwise it must parse as an id.
	 * Removes "URL" so it is never sent as a form field.
	 */
	private String resolveUrl(Hashtable params) {
		String json = (String)params.get("json");
		String nextUrl = null;
		if (json != null) {
			nextUrl = (String)params.get("URL");
		} else {
			try {
				int nextUrlId = Integer.valueOf((String)params.get("URL"));
				nextUrl = buildUrl(nextUrlId);
			} catch (NumberFormatException ignored) {}
		}
		params.remove("URL");
		return nextUrl;
	}

	/**
	 * Every id maps to the same endpoint; urlId does not change the URL.
	 */
	private String buildUrl(int urlId) {
		String url = "https://server.example" + "/fairy.php";
		return url;
	}

	/**
	 * Must run after resolveUrl has removed "URL"; all remaining params become form fields.
	 */
	private d0_2 buildBody(Hashtable params) {
		String json = (String)params.get("json");
		if (json != null) {
			// Removed so a later reuse of params cannot send the JSON twice.
			params.remove("json");
			return d0_2.c(JSON_TYPE, json);
		}

		s_2.a_2 builder = new s_2.a_2();
		Enumeration headers = params.keys();
		String nextKey ;
		while (headers.hasMoreElements()) {
			nextKey = (String)headers.nextElement();
			builder.a(nextKey, (String)params.get(nextKey));
		}
		return builder.b();
	}

	/**
	 * With multiThread the request runs on the thread pool and results arrive off the calling
	 * thread.
	 */
	public void post(final Hashtable params, final Hashtable headers, boolean multiThread) {
		if (multiThread) {
			new PostTask(params, headers).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			postRequest(params, headers);
		}
	}

	/**
	 * Blocks the calling thread; returns the body on success, null on any failure.
	 */
	public String postSynchronously(Hashtable params, Hashtable headers) {
		String nextUrl = resolveUrl(params);
		if (nextUrl == null) {
			return null;
		}

		c0_2 request = new c0_2.a_2().j(ga.w_2.e(headers)).o(nextUrl).l(buildBody(params)).a();
		try {
			e0_2 response = client.s(request).a();
			if (response.p0()) {
				AppLogger.a("HttpRequest", response.K().toString());
				return response.e().l();
			}
			AppLogger.h("HttpRequest", "bad response code: " + response.l(), new HttpErrorException (nextUrl));
			return null;
		} catch (IOException e) {
			AppLogger.c("HttpRequest", "exception in doPost ", e);
			return null;
		}
	}

	private void postRequest(Hashtable params, Hashtable headers) {
		String url = (String) params.get("json");
		d0_2 body = null;
		String nextUrl = null;
		// Stays 0 for JSON requests, so callbacks for them report id 0.
		int urlId = 0;
		if (url != null) {
			params.remove("json");
			nextUrl = (String)params.get("URL");
			body = d0_2.c(JSON_TYPE, url);
		} else  {
			try {
				urlId = Integer.valueOf((String)params.get("URL")).intValue();
				nextUrl = buildUrl(urlId);

				s_2.a_2 builder= new s_2.a_2();
				Enumeration headers2 = params.keys();
				String nextKey = null;

				while (headers2.hasMoreElements()) {
					nextKey = (String)headers2.nextElement();
					builder.a(nextKey, (String)params.get(nextKey));
				}

				body = builder.b();
			} catch (NumberFormatException e) {
				AppLogger.c("HttpRequest", "exception in doPost (" + urlId + ")", e);
			}
		}

		params.remove("URL");
		c0_2 request = new c0_2.a_2().j(ga.w_2.e(headers)).o(nextUrl).l(body).a();

		// onStarted always fires before the network call, even when the URL could not be built.
		callback.onStarted(urlId);
		try {
			e0_2 response = client.s(request).a();
			if (response.p0()) {
				AppLogger.a("HttpRequest", response.K().toString());
				callback.onSuccess(urlId, response.e().l());
			}
			else {
				AppLogger.h("HttpRequest", "bad response code: " + response.l(), new HttpErrorException (nextUrl));
				callback.onFailed(urlId);
			}
		} catch(IOException ee) {
			AppLogger.c("HttpRequest", "exception in doPost " , ee);
			callback.onFailed(urlId);
		}
	}

	/**
	 * Runs postRequest off the main thread; callbacks fire on the pool thread.
	 */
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
