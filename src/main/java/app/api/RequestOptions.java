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
	// What CloudSyncManager needs to know about the device, the user and the app version.
	public String uniqueId = null;
	public boolean internetAvailable = false;
	public boolean cloudAvailable = false;
	public String email = null;
	public String version = null;

}
