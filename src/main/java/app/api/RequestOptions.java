package app.api;

/**
 * Display options for a request; message and errorMessage start null, title empty.
 */
public class RequestOptions {
	public String message = null;
	public boolean showDialog = false;
	public boolean cancelable = false;
	public String title = "";
	public String errorMessage = null;

}
