package app.api;

/**
 * Logged with a request that got a non-2xx response; the message is the request's URL.
 */
public class HttpErrorException extends Exception {
	/**
	 * Carries no status code or body; only the URL is kept.
	 */
	public HttpErrorException(String url) {
		super(url);
	}
}
