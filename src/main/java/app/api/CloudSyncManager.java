/*
 * Bridges the app's UI, a local DatabaseHelper and an HTTP server. Each request is a Hashtable
 * that fillCommonParams stamps and signs, then hands to DatabaseHelper.executeRequest or
 * HttpClient.post. Replies come back by command id through onDBQueryCompleted, onSuccess, onFailed
 * and onDBQueryError, which pass them to handle* methods that notify a SyncListener. After vkHola
 * these handlers chain the initial sync: children, teeth and followers are uploaded and pulled in
 * turn, then events and pictures run in blocking executor steps. The chain ends in
 * sendInitialSync, which loads the local children and starts the GUI once. Other vk* methods query
 * the database or post synchronously inside a Runnable and answer a callback.
 */
package app.api;

import android.content.Context;
import android.net.Uri;
import android.util.Base64OutputStream;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import app.util.AppLogger;
import app.util.AppUtils;
import app.managers.PicturesManager;
import app.managers.UIManager;
import app.managers.VoiceNotesManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import net.soltarel.littlefairy.R;
import net.soltarel.littlefairy.core.data.Child;
import net.soltarel.littlefairy.core.data.ChildrenList;
import net.soltarel.littlefairy.core.data.Dentist;
import net.soltarel.littlefairy.core.data.DentistsList;
import net.soltarel.littlefairy.core.data.Event;
import net.soltarel.littlefairy.core.data.EventsList;
import net.soltarel.littlefairy.core.data.Health;
import net.soltarel.littlefairy.core.data.HealthList;
import net.soltarel.littlefairy.core.data.Picture;
import net.soltarel.littlefairy.core.data.PicturesList;
import net.soltarel.littlefairy.core.data.PurchaseItem;
import net.soltarel.littlefairy.core.data.PurchaseList;
import net.soltarel.littlefairy.core.data.Result;
import net.soltarel.littlefairy.core.data.StoreItem;
import net.soltarel.littlefairy.core.data.TeethList;
import net.soltarel.littlefairy.core.data.Tooth;
import net.soltarel.littlefairy.core.data.User;
import net.soltarel.littlefairy.core.data.UsersList;
import net.soltarel.littlefairy.core.data.Visit;
import net.soltarel.littlefairy.core.data.VoiceNotesSettings;

/**
 * Implements the three callback interfaces itself, so one instance receives HTTP results
 * (onSuccess, onFailed, onStarted) and local database results (onDBQueryCompleted,
 * onDBQueryError), and also serves sendPushToken, onUserLoaded, fetchMonthsSince and onListLoaded.
 * Its fields are read and written from the caller's thread, from background threads and from
 * executor threads with no locking; only startGui and getInstance are synchronized.
 */
public class CloudSyncManager implements ApiListener, StatusListener, ServerCallback
{
	/**
	 * Created lazily by getInstance. The constructor is public, so an instance built directly does
	 * not share this one's state.
	 */
	private static CloudSyncManager instance = null;
	/**
	 * Store items that the server has not yet confirmed. runPurchasesSyncOut removes each entry
	 * whose id equals a skuID in the server's answer. The constructor leaves it null, and while it
	 * is null that pruning is skipped.
	 */
	private List storeItems;
	/**
	 * Receives every UI notification and error code. Many handlers return early when it is null.
	 */
	private SyncListener uiListener;
	private Context context;
	private HttpClient httpClient;
	private Hashtable requestHeaders;
	/**
	 * Created in vkHola with this object as its callback and null until then. Every direct call on
	 * it, outside the executeRequest paths guarded by useLocalDb, requires vkHola to have run.
	 */
	private DatabaseHelper localDb;
	/**
	 * Set true only by vkHola. Every executeRequest path checks it, so requests issued before
	 * vkHola are dropped and get no reply.
	 */
	private boolean useLocalDb;
	private String deviceUniqueId;
	/**
	 * Copied from RequestOptions in setConfig. internetAvailable chooses between the server start
	 * and the local start in vkHola and gates sendPushToken. cloudAvailable decides whether
	 * pending local changes are uploaded or the sync skips straight to the server pull.
	 */
	private boolean internetAvailable;
	private boolean cloudAvailable;
	private String userEmail;
	/**
	 * Replaced by each successful HOLA, account update or validation response. Many requests send
	 * its id as userid and use an empty string when it is null. runEventsSyncIn,
	 * runPicturesSyncIn, vkBookVisit, onUserLoaded and onListLoaded read its fields directly, so
	 * they require it to be set.
	 */
	private User currentUser;
	/**
	 * Becomes true once startGui has notified the listener. While it is false, the sync handlers
	 * keep chaining to the next server pull. Once it is true, they stop after their own step and
	 * sendInitialSync does nothing. vkHola and handleAccountUpdate reset it to false.
	 */
	private boolean guiStarted;
	private RequestOptions appConfig;
	/**
	 * Set by vkChildDelete and cleared when the children list reaches the UI, in
	 * handleChildDeleted or handleChildrenList. While it is true, the list is delivered through
	 * onChildrenLoaded instead of onChildrenSynced, and an empty upload list reloads the local
	 * children instead of pulling from the server.
	 */
	private boolean childDeletePending;
	
	/**
	 * Only the HttpClient and the header table are created here, with this object as the client's
	 * listener. The context, listener and config arrive later through init, and the database is
	 * created in vkHola.
	 */
	public CloudSyncManager()
	{
		this.uiListener = null;
		this.context = null;
		this.httpClient = new HttpClient(this);
		this.requestHeaders = new Hashtable();
		this.localDb = null;
		this.useLocalDb = false;
		this.deviceUniqueId = null;
		this.internetAvailable = false;
		this.cloudAvailable = false;
		this.userEmail = "";
		this.currentUser = null;
		this.guiStarted = false;
		this.appConfig = null;
		this.childDeletePending = false;
	}
	
	/**
	 * Turns a failed local query into a numbered UI error for the interactive commands. For the
	 * sync-chain commands it logs and calls logSyncEnd instead, which falls back to the local
	 * start so the UI still opens. Other ids are ignored. The error branches call the listener
	 * directly, so it must be set before those commands are issued.
	 */
	@Override
	public void onDBQueryError(int urlId)
	{
		AppLogger.debug("LittleFairy", "onDBQueryError (type = " + urlId + ") (" + UrlConstants.urlName(urlId) + ")");
		
		switch (urlId) {
			case UrlConstants.URL_CHILD_UPDATE:
				this.uiListener.onError(4, null);
				break;
				
			case UrlConstants.URL_HOLA:
				this.uiListener.onError(2, "");
				break;
				
			case UrlConstants.URL_GET_TOOTH:
				this.uiListener.onError(5, null);
				break;
				
			case UrlConstants.URL_GET_TEETH_IDS:
				this.uiListener.onError(3, null);
				break;
				
			case UrlConstants.URL_GET_LOSS_TEETH:
				this.uiListener.onError(8, null);
				break;
				
			case UrlConstants.URL_GET_TOTAL_MONEY:
				this.uiListener.onError(9, null);
				break;
				
			case UrlConstants.URL_DELETE_CHILD:
				this.uiListener.onError(10, null);
				break;
				
			case UrlConstants.URL_GET_ERUPT_TEETH:
				this.uiListener.onError(11, null);
				break;
				
			case UrlConstants.URL_FOLLOWERS_GET_L:
				this.uiListener.onError(15, null);
				break;
				
			case UrlConstants.URL_FOLLOWER_ADD:
				this.uiListener.onError(16, null);
				break;
				
			case UrlConstants.URL_FOLLOWER_DELETE:
				this.uiListener.onError(17, null);
				break;
				
			case UrlConstants.URL_PICTURES_GET_L:
				this.uiListener.onError(18, null);
				break;
				
			// A failure anywhere in the sync chain ends the chain here. logSyncEnd runs
			// sendInitialSync, which loads the local children and starts the GUI unless the GUI
			// has already started.
			case UrlConstants.URL_CHILD_SYNC_IN:
			case UrlConstants.URL_TOOTH_SYNC_IN:
			case UrlConstants.URL_FOLLOWERS_SYNC_OUT:
			case UrlConstants.URL_FOLLOWER_SYNC_IN:
			case UrlConstants.URL_TEETH_SYNC_OUT:
			case UrlConstants.URL_CHILDREN_SYNC_OUT:
			case UrlConstants.URL_CHILDREN_GET_SERVER_SYNC:
			case UrlConstants.URL_FOLLOWERS_GET_SERVER_SYNC:
			case UrlConstants.URL_CHILDREN_GET_SERVER_SYNC_IN:
			case UrlConstants.URL_TEETH_GET_SERVER_SYNC_IN:
			case UrlConstants.URL_FOLLOWERS_GET_SERVER_SYNC_IN:
				AppLogger.warn("LittleFairy", "unable to complete db request " + UrlConstants.urlName(urlId));
				logSyncEnd(UrlConstants.urlName(urlId));
				break;
				
			default:
				
				break;
		}
	}
	
	/**
	 * A null input becomes an empty string, and the value is then URL-encoded as UTF-8: an @
	 * becomes %40, a space becomes + and a + becomes %2B. Every Java platform supports UTF-8, so
	 * the catch never runs and the value is always encoded. vkBookVisit also uses this method for
	 * a phone number.
	 */
	private String encodeEmail(final String email)
	{
		String encodedEmail = this.nonNull(email);
		
		try
		{
			encodedEmail = URLEncoder.encode(encodedEmail, StandardCharsets.UTF_8.toString());
		}
		catch (UnsupportedEncodingException e)
		{
			// should not happen
		}
		
		return encodedEmail;
	}
	
	/**
	 * Dispatches the server's answers to posts made through HttpClient.post. Each sync case parses
	 * the body and moves the chain one step on. Commands not listed here, such as the dentist-add
	 * and password-reset posts, fall into the default branch and are only logged.
	 */
	@Override
	public void onSuccess(final int urlId, final String responce)
	{
		AppLogger.info("LittleFairy", "onHttpCompleted (type = " + urlId + ") (" + UrlConstants.urlName(urlId) + ")");
		AppLogger.info("LittleFairy", "onHttpCompleted (data = " + responce + ")");
		
		switch (urlId) {
			case UrlConstants.URL_HOLA:
				this.handleHolaUser(responce);
				break;
				
			case UrlConstants.URL_FOLLOWERS_SYNC_OUT:
				this.handleFollowerSyncOutHttp(responce);
				break;
				
			case UrlConstants.URL_ACCOUNT_UPDATE:
				this.handleAccountUpdate(responce);
				break;
				
			case UrlConstants.URL_GET_MARKERS:
				this.handleDentistsList(responce);
				break;
				
			case UrlConstants.URL_TOKENPUSH_UPDATE:
				// push token update needs no follow-up
				break;
				
			case UrlConstants.URL_TEETH_SYNC_OUT:
				this.handleTeethSyncOutHttp(responce);
				break;
				
			case UrlConstants.URL_CHILDREN_SYNC_OUT:
				this.handleChildrenSyncOutHttp(responce);
				break;
				
			case UrlConstants.URL_CHILDREN_GET_SERVER_SYNC:
				this.handleChildrenServerSync(responce);
				break;
				
			case UrlConstants.URL_TEETH_GET_SERVER_SYNC:
				this.handleTeethServerSync(responce);
				break;
				
			case UrlConstants.URL_FOLLOWERS_GET_SERVER_SYNC:
				this.handleFollowersServerSync(responce);
				break;
				
			default:
				AppLogger.error("LittleFairy", "unknown url (type = " + urlId + ")");
				break;
		}
	}
	
	/**
	 * Sync commands end the chain through logSyncEnd, as in onDBQueryError, and the account-update
	 * and marker requests map to error codes 14 and 19. For every other id errorCode stays 0,
	 * which means nothing is reported to the UI.
	 */
	@Override
	public void onFailed(final int urlId)
	{
		AppLogger.error("LittleFairy", "onHttpError (type = " + urlId + ")");
		
		int errorCode = 0;
		
		switch (urlId) {
			case UrlConstants.URL_HOLA:
			case UrlConstants.URL_FOLLOWERS_SYNC_OUT:
			case UrlConstants.URL_TEETH_SYNC_OUT:
			case UrlConstants.URL_CHILDREN_SYNC_OUT:
			case UrlConstants.URL_CHILDREN_GET_SERVER_SYNC:
			case UrlConstants.URL_TEETH_GET_SERVER_SYNC:
			case UrlConstants.URL_FOLLOWERS_GET_SERVER_SYNC:
				AppLogger.warn("LittleFairy", "unable to complete http request " + UrlConstants.urlName(urlId));
				logSyncEnd(UrlConstants.urlName(urlId));
				break;
				
			case UrlConstants.URL_ACCOUNT_UPDATE:
				errorCode = 14;
				break;
				
			case UrlConstants.URL_GET_MARKERS:
				errorCode = 19;
				break;
				
			default:
				
				break;
		}
		
		if ((this.uiListener != null) && (errorCode != 0))
		{
			this.uiListener.onError(errorCode, null);
		}
	}
	
	/**
	 * Routes local database results by command id. Several ids also appear in onSuccess with
	 * a different meaning, so a new command needs entries in both switches when it goes through
	 * both paths.
	 */
	@Override
	public void onDBQueryCompleted(final int urlId, final String data)
	{
		AppLogger.debug("LittleFairy", "onDBQueryCompleted (type = " + urlId + ") (" + UrlConstants.urlName(urlId) + ") (data = " + data + ")");
		
		switch (urlId) {
			case UrlConstants.URL_CHILD_UPDATE:
				this.handleChildUpdated(data);
				break;
				
			case UrlConstants.URL_HOLA:
				this.handleHolaDb(data);
				break;
				
			case UrlConstants.URL_GET_TOOTH:
				this.handleTooth(data);
				break;
				
			case UrlConstants.URL_GET_TEETH_IDS:
				this.handleTeethIds(data);
				break;
				
			case UrlConstants.URL_GET_LOSS_TEETH:
				this.handleLossTeeth(data);
				break;
				
			case UrlConstants.URL_GET_TOTAL_MONEY:
				this.handleTotalMoney(data);
				break;
				
			case UrlConstants.URL_DELETE_CHILD:
				this.handleChildDeleted(data);
				break;
				
			case UrlConstants.URL_GET_ERUPT_TEETH:
				this.handleEruptTeeth(data);
				break;
				
			case UrlConstants.URL_CHILD_SYNC_IN:
				this.handleChildSyncIn(data);
				break;
				
			case UrlConstants.URL_TOOTH_SYNC_IN:
				this.handleToothSyncIn(data);
				break;
				
			case UrlConstants.URL_FOLLOWERS_GET_L:
				this.handleFollowersList(data);
				break;
				
			case UrlConstants.URL_FOLLOWER_ADD:
				this.handleFollowerAdded(data);
				break;
				
			case UrlConstants.URL_FOLLOWER_DELETE:
				this.handleFollowerDeleted(data);
				break;
				
			case UrlConstants.URL_FOLLOWERS_SYNC_OUT:
				this.handleFollowersSyncOutDb(data);
				break;
				
			case UrlConstants.URL_FOLLOWER_SYNC_IN:
				this.handleNoop(data);
				break;
				
			case UrlConstants.URL_GET_CHILDREN:
				this.handleChildrenList(data);
				break;
				
			case UrlConstants.URL_TEETH_SYNC_OUT:
				this.handleToothSyncOut(data);
				break;
				
			case UrlConstants.URL_CHILDREN_SYNC_OUT:
				this.handleChildrenSyncOutDb(data);
				break;
				
			case UrlConstants.URL_CHILDREN_GET_SERVER_SYNC:
				this.handleChildrenServerSyncDb(data);
				break;
				
			case UrlConstants.URL_FOLLOWERS_GET_SERVER_SYNC:
				this.handleFollowersGetServerSyncDb(data);
				break;
				
			// These three completions link the stages of the initial sync. Children done starts
			// the teeth upload, teeth done starts the followers upload, and followers done starts
			// the events and pictures stages.
			case UrlConstants.URL_CHILDREN_GET_SERVER_SYNC_IN:
				this.handleChildrenSyncInDone(data);
				break;
				
			case UrlConstants.URL_TEETH_GET_SERVER_SYNC_IN:
				this.handleTeethSyncInDone(data);
				break;
				
			case UrlConstants.URL_FOLLOWERS_GET_SERVER_SYNC_IN:
				this.handleFollowersSyncInDone(data);
				break;
				
			case UrlConstants.URL_PICTURE_ADD:
				this.handlePicturesAdded(data);
				break;
				
			case UrlConstants.URL_PICTURE_DEL:
				this.handlePictureDeleted(data);
				break;
				
			case UrlConstants.URL_PICTURES_GET_L:
				this.handlePicturesList(data);
				break;
				
			// Commands 42 and 63 are dispatched by number. vkPictureProfile, vkUnsubscribe and
			// handleHolaUser issue them with the same literals, so the values must stay in step.
			case 42:
				this.handlePictureProfileChanged(data);
				break;
				
			case 63:
				this.handleUnsubscribedUser(data);
				break;
				
			default:
				
				break;
		}
	}
	
	@Override
	public void onStarted(final int urlId)
	{
		AppLogger.debug("LittleFairy", "onHttpInProgress (type = " + urlId + ") (" + UrlConstants.urlName(urlId) + ")");
	}
	
	/**
	 * Being synchronized, two threads calling at once cannot both see null and build separate
	 * instances.
	 */
	public synchronized static CloudSyncManager getInstance()
	{
		if (CloudSyncManager.instance == null)
		{
			CloudSyncManager.instance = new CloudSyncManager();
		}
		
		return CloudSyncManager.instance;
	}
	
	/**
	 * These package-level accessors let other classes in app.api post through the same HttpClient,
	 * whose listener is this manager, and use the same header table.
	 */
	static HttpClient httpClientOf(CloudSyncManager manager)
	{
		return manager.httpClient;
	}
	
	static Hashtable requestHeadersOf(CloudSyncManager manager)
	{
		return manager.requestHeaders;
	}
	
	public void setContext(Context context)
	{
		this.context = context;
	}
	
	public void setListener(SyncListener listener)
	{
		this.uiListener = listener;
	}
	
	/**
	 * config must be non-null. Its values are copied once, so later changes to the RequestOptions
	 * object are not picked up here. appConfig keeps the reference, though, and fillCommonParams
	 * reads its version on every request.
	 */
	public void setConfig(RequestOptions config)
	{
		this.internetAvailable = config.internetAvailable;
		this.deviceUniqueId = config.uniqueId;
		this.cloudAvailable = config.cloudAvailable;
		this.userEmail = config.email;
		this.appConfig = config;
	}
	
	/**
	 * All three values must be set before isInitialized returns true. The database is not opened
	 * here; vkHola opens it.
	 */
	public void init(Context context, SyncListener listener, RequestOptions config)
	{
		this.setContext(context);
		this.setListener(listener);
		this.setConfig(config);
	}
	
	public boolean isInitialized()
	{
		return (this.uiListener != null) && (this.context != null) && (this.appConfig != null);
	}
	
	/**
	 * Because the method is synchronized together with the guiStarted check, concurrent callers
	 * notify the listener only once. A null listener returns before guiStarted is set, so a later
	 * call made with a listener can still start the GUI.
	 */
	private synchronized void startGui()
	{
		AppLogger.debug("LittleFairy", "startGUI");
		
		if (this.uiListener == null)
		{
			return;
		}
		
		if (this.guiStarted)
		{
			return;
		}
		
		this.guiStarted = true;
		
		this.uiListener.onStarted();
	}
	
	/**
	 * The end point of every sync path. Once the GUI has started it does nothing. Otherwise it
	 * issues a local HOLA, whose completion handleHolaDb turns into the children list and a
	 * startGui call. Without a database it reports error 1 instead.
	 */
	private void sendInitialSync()
	{
		if (this.guiStarted)
		{
			AppLogger.debug("LittleFairy", "holaDB INIT SENT  GIA INVIATO");
			return;
		}
		
		if (this.useLocalDb)
		{
			Hashtable request = new Hashtable();
			fillCommonParams(UrlConstants.URL_HOLA, request);
			
			this.localDb.executeRequest(request);
		}
		else
		{
			if (this.uiListener != null)
			{
				this.uiListener.onError(1, null);
			}
		}
	}
	
	/**
	 * Thread.run() executes the lambda on the calling thread. These three helpers therefore block
	 * their caller until the whole step has finished, including its network posts and any stages
	 * that follow it.
	 */
	private void startEventsSyncOutThread(final long initialChildID)
	{
		new Thread(() -> runEventsSyncOut(initialChildID)).run();
	}
	
	private void startPicturesSyncOutThread(final long initialChildID)
	{
		new Thread(() -> runPicturesSyncOut(initialChildID)).run();
	}
	
	private void startPurchasesSyncOutThread()
	{
		new Thread(() ->
		{
			runPurchasesSyncOut();
		}).run();
	}
	
	/**
	 * Sends the server-side HOLA with the device id and the encoded user email. Its answer goes to
	 * handleHolaUser, and a failure goes to logSyncEnd through onFailed.
	 */
	private void sendUserSync()
	{
		Hashtable request = new Hashtable();
		
		this.fillCommonParams(UrlConstants.URL_HOLA, request);
		
		request.put("uniqueid", this.deviceUniqueId);
		request.put("email", this.encodeEmail(this.userEmail));
		
		this.httpClient.post(request, this.requestHeaders, true);
	}
	
	/**
	 * Returns PayloadHasher's digest of a single string. A new hasher is created on each call, so
	 * no state carries over between requests.
	 */
	private String hashPayload(final String payload)
	{
		PayloadHasher hasher = new PayloadHasher();
		
		hasher.initialize();
		hasher.update(payload);
		
		return hasher.digest();
	}
	
	/**
	 * Adds the fields that every request carries, whether it goes to the database or to the
	 * server. The signature c is a hash of the version, the millisecond time, the command id and
	 * UrlConstants.HASH_SALT, joined with no separator. For example, version "3", time 12345 and
	 * command 7 give the string "3123457" followed by the salt. uk carries the same time, and the
	 * command id is stored twice, as cmd and as URL.
	 */
	private void fillCommonParams(final int urlId, final Hashtable hashTable)
	{
		StringBuilder stringBuilder = new StringBuilder();
		StringBuilder sb = new StringBuilder();
		
		stringBuilder.append(new Date().getTime());
		
		String version;
		
		// A missing config or version signs with an empty version instead of failing.
		if ((this.appConfig == null) || (this.appConfig.version == null))
		{
			version = "";
		}
		else
		{
			version = this.appConfig.version;
		}
		
		// request signature: version, timestamp, command and salt
		sb.append(version);
		sb.append(stringBuilder);
		sb.append(urlId);
		sb.append(UrlConstants.HASH_SALT);
		
		hashTable.put("version", version);
		hashTable.put("uk", stringBuilder.toString());
		hashTable.put("cmd", String.valueOf(urlId));
		hashTable.put("c", this.hashPayload(sb.toString()));
		hashTable.put("URL", String.valueOf(urlId));
		
		// Language and country are read from the default locale at call time, so a locale change
		// shows up in the next request.
		Locale locale = Locale.getDefault();
		
		hashTable.put("language", locale.getLanguage());
		hashTable.put("country", locale.getCountry());
	}
	
	/**
	 * Asks the database for the local followers, and handleFollowersGetServerSyncDb forwards them
	 * to the server. Children take the same two-step path, while teeth go straight to the server
	 * in sendTeethGetServerSync.
	 */
	private void sendFollowersGetServerSync()
	{
		Hashtable request = new Hashtable();
		
		this.fillCommonParams(UrlConstants.URL_FOLLOWERS_GET_SERVER_SYNC, request);
		
		if (this.useLocalDb)
		{
			this.localDb.executeRequest(request);
		}
	}
	
	/**
	 * Writes one child returned by the server into the local database as a CHILD_SYNC_IN command.
	 * handleChildSyncIn shows it only if the database's reply has _remoteUpd set. Null strings
	 * become empty strings, because Hashtable rejects null values.
	 */
	private void sendChildToDb(final Child child)
	{
		Hashtable request = new Hashtable();
		
		request.put("childID", String.valueOf(child.id));
		request.put("name", this.nonNull(child.name));
		request.put("email", this.nonNull(child.email));
		request.put("gender", String.valueOf(child.gender));
		request.put("birthdate", this.nonNull(child.birthDate));
		request.put("uniqueid", this.nonNull(child.uniqueID));
		request.put("status", String.valueOf(child.pendingStatus));
		request.put("showerupted", String.valueOf(child.showErupted));
		request.put("datemod", this.nonNull(child.dateMod));
		request.put("remoteupd", String.valueOf(child._remoteUpd));
		
		this.fillCommonParams(UrlConstants.URL_CHILD_SYNC_IN, request);
		
		if (this.useLocalDb)
		{
			this.localDb.executeRequest(request);
		}
	}
	
	/**
	 * Follows the same pattern as sendChildToDb, for a tooth from the server's teeth answer. The
	 * database's reply is only logged, by handleToothSyncIn.
	 */
	private void sendToothToDb(final Tooth tooth)
	{
		Hashtable request = new Hashtable();
		
		request.put("id", String.valueOf(tooth.id));
		request.put("lost", this.nonNull(tooth.lostDate));
		request.put("erupted", this.nonNull(tooth.eruptedDate));
		request.put("losttxt", this.nonNull(tooth.lostComment));
		request.put("eruptedtxt", this.nonNull(tooth.eruptedComment));
		request.put("money", String.valueOf(tooth.money));
		request.put("status", String.valueOf(tooth.pendingStatus));
		request.put("datemod", this.nonNull(tooth.dateMod));
		request.put("remoteupd", String.valueOf(tooth._remoteUpd));
		
		this.fillCommonParams(UrlConstants.URL_TOOTH_SYNC_IN, request);
		
		if (this.useLocalDb)
		{
			this.localDb.executeRequest(request);
		}
	}
	
	/**
	 * Stores only the id and pending status of a follower the server returned. handleNoop ignores
	 * the completion.
	 */
	private void sendFollowerToDb(final User follower)
	{
		Hashtable request = new Hashtable();
		
		request.put("id", String.valueOf(follower.id));
		request.put("status", String.valueOf(follower.pendingStatus));
		
		this.fillCommonParams(UrlConstants.URL_FOLLOWER_SYNC_IN, request);
		
		if (this.useLocalDb)
		{
			this.localDb.executeRequest(request);
		}
	}
	
	/**
	 * Asks the database for the local children, and handleChildrenServerSyncDb forwards them to
	 * the server pull.
	 */
	private void sendChildrenGetServerSync()
	{
		Hashtable request = new Hashtable();
		
		this.fillCommonParams(UrlConstants.URL_CHILDREN_GET_SERVER_SYNC, request);
		
		if (this.useLocalDb)
		{
			this.localDb.executeRequest(request);
		}
	}
	
	/**
	 * Empty uniqueid and email values are what the full sync after the teeth stage passes.
	 * handleFollowerAdded and handleFollowerDeleted pass a single child and email through
	 * sendFollowerSync. In both cases the completion goes to handleFollowersSyncOutDb.
	 */
	private void sendFollowersSyncOut()
	{
		this.sendFollowersSyncOutForChild("");
	}
	
	private void sendFollowersSyncOutForChild(final String uniqueId)
	{
		this.sendFollowerSync(uniqueId, "");
	}
	
	private void sendFollowerSync(final String uniqueId, final String email)
	{
		Hashtable request = new Hashtable();
		
		this.fillCommonParams(UrlConstants.URL_FOLLOWERS_SYNC_OUT, request);
		
		request.put("uniqueid", uniqueId);
		request.put("email", email);
		
		if (this.useLocalDb)
		{
			this.localDb.executeRequest(request);
		}
	}
	
	/**
	 * Unlike the children and followers pulls, this sends no local list. It asks the server for
	 * every tooth of currentUser, with an empty userid when there is no user, and the answer goes
	 * to handleTeethServerSync.
	 */
	private void sendTeethGetServerSync()
	{
		Hashtable request = new Hashtable();
		
		this.fillCommonParams(UrlConstants.URL_TEETH_GET_SERVER_SYNC, request);
		
		request.put("userid", this.currentUser == null ? "" : String.valueOf(this.currentUser.id));
		
		this.httpClient.post(request, this.requestHeaders, true);
	}
	
	/**
	 * childID 0 and toothID 0 are the values used for the whole-account teeth upload.
	 * vkUpdateTooth passes a single child's id instead.
	 */
	private void sendTeethSyncOut()
	{
		this.sendTeethSyncOutForChild(0L);
	}
	
	private void sendTeethSyncOutForChild(final long childID)
	{
		this.sendToothSync(childID, 0L);
	}
	
	private void sendToothSync(final long childID, final long toothID)
	{
		Hashtable request = new Hashtable();
		
		this.fillCommonParams(UrlConstants.URL_TEETH_SYNC_OUT, request);
		
		request.put("childID", String.valueOf(childID));
		request.put("toothID", String.valueOf(toothID));
		
		if (this.useLocalDb)
		{
			this.localDb.executeRequest(request);
		}
	}
	
	/**
	 * Asks the database for the children with pending changes. handleChildrenSyncOutDb then
	 * chooses between uploading them, pulling from the server, or reloading the local list.
	 */
	private void sendChildrenSyncOut()
	{
		AppLogger.debug("LittleFairy", "LF.childrenSyncOut");
		
		Hashtable request = new Hashtable();
		
		this.fillCommonParams(UrlConstants.URL_CHILDREN_SYNC_OUT, request);
		
		if (this.useLocalDb)
		{
			this.localDb.executeRequest(request);
		}
	}
	
	/**
	 * Deletes on a new thread and answers the callback before any network work, then runs the
	 * events upload for this child on the same background thread. A null child gives false and
	 * leaves the database unchanged.
	 */
	public void vkDeleteChildEvent(final Child child, final Event event, final StatusCallback callback)
	{
		Runnable runnable = () ->
		{
			if (child == null)
			{
				if (callback != null)
				{
					callback.onStatus(false);
				}
				
				AppLogger.warn("LittleFairy", "null child in vkDeleteChildEvent");
				
				return;
			}
			
			localDb.deleteEvent(child.id, event);
			
			if (callback != null)
			{
				callback.onStatus(true);
			}
			
			startEventsSyncOutThread(child.id);
		};
		
		new Thread(runnable).start();
	}
	
	/**
	 * Follows the same flow as vkDeleteChildEvent, using updateChildEvent. The callback reports
	 * only the local write, not whether the later upload succeeded.
	 */
	public void vkUpdateChildEvent(final Child child, final Event event, final StatusCallback callback)
	{
		Runnable runnable = () ->
		{
			if (child == null)
			{
				if (callback != null)
				{
					callback.onStatus(false);
				}
				
				AppLogger.warn("LittleFairy", "null child in vkUpdateChildEvent");
				
				return;
			}
			
			localDb.updateChildEvent(child.id, event);
			
			if (callback != null)
			{
				callback.onStatus(true);
			}
			
			startEventsSyncOutThread(child.id);
		};
		
		new Thread(runnable).start();
	}
	
	/**
	 * A fire-and-forget post. The server's answer reaches onSuccess's default branch and a failure
	 * reaches onFailed's default branch, and neither tells the UI. dentist must be non-null.
	 */
	public void vkDentistAdd(Dentist dentist)
	{
		AppLogger.debug("LittleFairy", "LF.vkDentistAdd");
		
		Hashtable request = new Hashtable();
		
		this.fillCommonParams(UrlConstants.URL_DENTIST_ADD, request);
		
		request.put("name", this.nonNull(dentist.name));
		request.put("phone", this.nonNull(dentist.phone));
		request.put("email", this.encodeEmail(dentist.email));
		request.put("address", this.nonNull(dentist.address));
		
		this.httpClient.post(request, this.requestHeaders, true);
	}
	
	/**
	 * Sends the toggled like state: a dentist with like 1 sends 0, and any other value sends 1.
	 * The post runs synchronously on a one-thread executor while this background thread waits on
	 * the Future.
	 */
	public void vkDentistLike(Dentist dentist, CountCallback callback)
	{
		Runnable runnable = () ->
		{
			Hashtable request = new Hashtable();
			
			this.fillCommonParams(UrlConstants.URL_DENTIST_LIKE, request);
			
			request.put("userid", this.currentUser == null ? "" : String.valueOf(this.currentUser.id));
			request.put("id", String.valueOf(dentist.id));
			request.put("like", String.valueOf(dentist.like == 1 ? 0 : 1));
			
			// Result.getInstance() supplies the answer given to the callback when the post, the
			// empty-body check or the JSON parse fails. Each of those errors is caught and only
			// logged.
			Result result = Result.getInstance();
			ExecutorService executor = null;
			
			try
			{
				executor = Executors.newSingleThreadExecutor();
				
				Future future = executor.submit(() ->
				{
					return this.httpClient.postSynchronously(request, this.requestHeaders);
				});
				
				String responce = (String)future.get();
				
				logHttpStep("onHttpCompleted", UrlConstants.URL_DENTIST_LIKE, responce);
				
				if ((responce == null) || responce.equals(""))
				{
					throw new Exception("bad http data");
				}
				
				result = new Gson().fromJson(responce, Result.class);
			}
			catch (Exception ex)
			{
				AppLogger.debug("LittleFairy", "vkDentistLike fail: " + ex.getMessage());
			}
			finally
			{
				if (executor != null)
				{
					executor.shutdown();
				}
			}
			
			if (callback != null)
			{
				callback.onCountResult(result.success, result.error);
			}
		};
		
		new Thread(runnable).start();
	}
	
	/**
	 * Does nothing before vkHola. After closing, localDb stays assigned and useLocalDb stays true.
	 */
	public void vkCloseDatabase()
	{
		if (this.useLocalDb && (this.localDb != null))
		{
			this.localDb.closeDatabase();
		}
	}
	
	/**
	 * Runs on the caller's thread, because of run(). It merges the child's local timeline page
	 * with the server's health records, sorts them and adds month headers. If the health request
	 * or its parse fails, the local events are still returned. Only a bad local timeline reaches
	 * the outer catch, which gives false and UI error 20.
	 */
	public void vkFetchEventsList(final Child child, final int page, final int limit, final ListCallback callback)
	{
		Runnable runnable = () ->
		{
			if (child == null)
			{
				if (callback != null)
				{
					callback.onListResult(false, null);
				}
				
				AppLogger.warn("LittleFairy", "null child in vkFetchEventsList");
				
				return;
			}
			
			String response = null;
			
			try
			{
				response = localDb.getChildTimeline(child.id, page, limit);
				
				AppLogger.debug("LittleFairy", response);
				
				EventsList eventsList = new Gson().fromJson(response, EventsList.class);
				List<Event> mixedList = new ArrayList<>(Arrays.asList(eventsList.events));
				
				// Health records are fetched from the server on every page load. page and limit
				// apply only to the local timeline.
				Hashtable searchRequest = new Hashtable();
				
				fillCommonParams(UrlConstants.URL_HEALTH_GET_SERVER_SYNC, searchRequest);
				
				searchRequest.put("userid", currentUser == null ? "" : String.valueOf(currentUser.id));
				searchRequest.put("childuid", nonNull(child.uniqueID));
				
				ExecutorService executor = null;
				
				try
				{
					executor = Executors.newSingleThreadExecutor();
					
					Future future = executor.submit(() ->
					{
						return httpClient.postSynchronously(searchRequest, requestHeaders);
					});
					
					String healthResponse = (String)future.get();
					
					logHttpStep("onHttpCompleted", UrlConstants.URL_HEALTH_GET_SERVER_SYNC, healthResponse);
					
					HealthList healthList = new Gson().fromJson(healthResponse, HealthList.class);
					
					for (Health health : healthList.health)
					{
						// Each health record becomes an event of its type: extra1 becomes the
						// visit, extra3 is appended to the visit's name after a space, and extra2
						// becomes the professional. Any exception during the conversion, including
						// a null _visit when extra3 is set, lands in the inner catch. The records
						// already added are kept and the rest are skipped.
						Event healthEvent = Event.getInstance(health.type);
						
						healthEvent.date = health.date;
						healthEvent.text = health.text;
						healthEvent._visit = health.extra1;
						
						if ((health.extra3 != null) && !health.extra3.isEmpty())
						{
							healthEvent._visit.name += " " + health.extra3;
						}
						
						healthEvent._professional = health.extra2;
						
						mixedList.add(healthEvent);
					}
				}
				catch (Exception ex)
				{
					AppLogger.debug("LittleFairy", "vkFetchEventsList fail: " + ex.getMessage());
				}
				finally
				{
					executor.shutdown();
				}
				
				if (callback != null)
				{
					Collections.sort(mixedList, Event.EventComparator);
					
					List<Event> eventsWithHeaders = new ArrayList<Event>();
					
					// Worked example: sorted events at ages of 5, 5 and 3 months give header,
					// event, event, header, event. lastMonth starts at -1, so the first event
					// always gets a header.
					int lastMonth = -1;
					int currentMonth;
					
					// a header entry is inserted each time the child's age in months changes
					for (Event event : mixedList)
					{
						currentMonth = AppUtils.monthsBetween(child.birthDate, event.date);
						
						if (currentMonth != lastMonth)
						{
							Event fakeEvent = new Event(1);
							
							fakeEvent.date = event.date;
							
							eventsWithHeaders.add(fakeEvent);
							
							lastMonth = currentMonth;
						}
						
						eventsWithHeaders.add(event);
					}
					
					// After the loop, two more entries dated at the birth date close the list, a
					// type 1 header and a type 2 entry. They are added even when there are no
					// events at all.
					Event fakeEvent = new Event(1);
					
					fakeEvent.date = child.birthDate;
					
					eventsWithHeaders.add(fakeEvent);
					
					fakeEvent = new Event(2);
					
					fakeEvent.date = child.birthDate;
					
					eventsWithHeaders.add(fakeEvent);
					
					callback.onListResult(true, eventsWithHeaders);
				}
			}
			catch (JsonSyntaxException ex)
			{
				AppLogger.error("LittleFairy", "vkFetchEventsList failed (responce = " + response + ")");
				
				if (callback != null)
				{
					callback.onListResult(false, null);
				}
				
				if (uiListener != null)
				{
					uiListener.onError(20, null);
				}
			}
		};
		
		new Thread(runnable).run();
	}
	
	/**
	 * Runs on the caller's thread. erupted chooses the erupted-teeth page or the lost-teeth page
	 * from the database, and offset and limit are passed straight through. A parse error gives
	 * false and UI error 21.
	 */
	public void vkFetchTeethList(final Child child, final boolean erupted, final int offset, final int limit, final ItemsCallback callback)
	{
		Runnable runnable = () ->
		{
			if (child == null)
			{
				if (callback != null)
				{
					callback.onItemsResult(false, null);
				}
				
				AppLogger.warn("LittleFairy", "null child in vkFetchTeethList");
				
				return;
			}
			
			String response = null;
			
			try
			{
				if (erupted)
				{
					response = this.localDb.getEruptedTeethPage(child.id, offset, limit);
				}
				else
				{
					response = this.localDb.getLostTeethPage(child.id, offset, limit);
				}
				
				AppLogger.debug("LittleFairy", response);
				
				TeethList teethList = new Gson().fromJson(response, TeethList.class);
				
				if (callback != null)
				{
					callback.onItemsResult(true, Arrays.asList(teethList.teeth));
				}
			}
			catch (JsonSyntaxException ex)
			{
				AppLogger.error("LittleFairy", "vkFetchTeethList failed (responce = " + response + ")");
				
				if (callback != null)
				{
					callback.onItemsResult(false, null);
				}
				
				if (this.uiListener != null)
				{
					this.uiListener.onError(21, null);
				}
			}
		};
		
		new Thread(runnable).run();
	}
	
	/**
	 * Runs on a new thread. Success is reported as teethLists != null, so a database answer that
	 * Gson parses to null, such as an empty string, reaches the callback as false with null.
	 */
	public void vkGetTeethGroups(final Child child, final boolean erupted, final int offset, final TeethListsCallback callback)
	{
		Runnable runnable = () ->
		{
			String response = null;
			
			try
			{
				response = this.localDb.getTeethGroups(child, erupted, offset);
				
				TeethList[] teethLists = new Gson().fromJson(response, TeethList[].class);
				
				if (callback != null)
				{
					callback.onTeethListsResult(teethLists != null, teethLists);
				}
			}
			catch (JsonSyntaxException ex)
			{
				AppLogger.error("LittleFairy", "vkGetTeethGroups failed (responce = " + response + ")");
				
				if (callback != null)
				{
					callback.onTeethListsResult(false, null);
				}
			}
		};
		
		new Thread(runnable).start();
	}
	
	/**
	 * The follower is stored locally first. handleFollowerAdded then tells the UI and, with the
	 * cloud on, uploads that child's followers. Hashtable rejects null values, so childUniqueId
	 * and user.email must be non-null, and the deeplink key is simply left out when deepLink is
	 * null.
	 */
	public void vkFollowerAdd(String childUniqueId, User user, Uri deepLink)
	{
		AppLogger.debug("LittleFairy", "LF.vkFollowerAdd");
		
		Hashtable request = new Hashtable();
		
		this.fillCommonParams(UrlConstants.URL_FOLLOWER_ADD, request);
		
		request.put("uniqueid", childUniqueId);
		request.put("email", user.email);
		
		if (deepLink != null)
		{
			request.put("deeplink", deepLink.toString());
		}
		
		if (this.useLocalDb)
		{
			this.localDb.executeRequest(request);
		}
	}
	
	/**
	 * The same null rule applies to childUniqueId and otherUserEmail. The completion goes to
	 * handleFollowerDeleted, which refreshes the UI and, with the cloud on, uploads that child's
	 * followers.
	 */
	public void vkFollowerDelete(String childUniqueId, String otherUserEmail)
	{
		AppLogger.debug("LittleFairy", "LF.vkFollowerDelete");
		
		Hashtable request = new Hashtable();
		
		this.fillCommonParams(UrlConstants.URL_FOLLOWER_DELETE, request);
		
		request.put("uniqueid", childUniqueId);
		request.put("email", otherUserEmail);
		
		if (this.useLocalDb)
		{
			this.localDb.executeRequest(request);
		}
	}
	
	/**
	 * start and numrows page through the local followers. handleFollowersList passes the users,
	 * with startPos and totalRows, to the UI.
	 */
	public void vkFollowersGetList(String childUniqueId, int start, int numrows)
	{
		AppLogger.debug("LittleFairy", "LF.vkFollowersGetList");
		
		Hashtable request = new Hashtable();
		
		this.fillCommonParams(UrlConstants.URL_FOLLOWERS_GET_L, request);
		
		request.put("uniqueid", childUniqueId);
		request.put("start", String.valueOf(start));
		request.put("numrows", String.valueOf(numrows));
		
		if (this.useLocalDb)
		{
			this.localDb.executeRequest(request);
		}
	}
	
	/**
	 * Posts synchronously on a background thread and calls back with the parsed Result's success
	 * and error, or with Result.getInstance()'s values when anything fails. deviceUniqueId must be
	 * set, because Hashtable rejects null.
	 */
	public void vkGenerateVerificationCode(String email, RowCallback callback)
	{
		AppLogger.debug("LittleFairy", "LF.vkGenerateVerificationCode (email = " + email + ")");
		
		Runnable runnable = () ->
		{
			Hashtable request = new Hashtable();
			
			this.fillCommonParams(UrlConstants.URL_VERIFICATION_GETCODE, request);
			
			request.put("email", this.encodeEmail(email));
			request.put("uniqueid", this.deviceUniqueId);
			
			Result result = Result.getInstance();
			ExecutorService executor = null;
			
			try
			{
				executor = Executors.newSingleThreadExecutor();
				
				Future future = executor.submit(() ->
				{
					return this.httpClient.postSynchronously(request, this.requestHeaders);
				});
				
				String responce = (String)future.get();
				
				logHttpStep("onHttpCompleted", UrlConstants.URL_VERIFICATION_GETCODE, responce);
				
				if ((responce == null) || responce.equals(""))
				{
					throw new Exception("bad http data");
				}
				
				result = new Gson().fromJson(responce, Result.class);
			}
			catch (InterruptedException | ExecutionException | JsonSyntaxException ex)
			{
				AppLogger.debug("LittleFairy", "vkGenerateVerificationCode fail: " + ex.getMessage());
			}
			catch (Exception ex)
			{
				AppLogger.debug("LittleFairy", "vkGenerateVerificationCode fail: " + ex.getMessage());
			}
			finally
			{
				executor.shutdown();
			}
			
			if (callback != null)
			{
				callback.onRowResult(result.success, result.error);
			}
		};
		
		new Thread(runnable).start();
	}
	
	/**
	 * eventID 0 means a new event. It gets the current date-time from
	 * AppUtils.formatDateTime(null) and, for type 7, a duration taken from the user's voice-note
	 * settings, or 10 when those are missing. Any other id loads that event from the database and
	 * returns the first match, or false when nothing is found.
	 */
	public void vkGetChildEvent(final Child child, final long eventID, final int eventType, final EventCallback callback)
	{
		Runnable runnable;
		
		if (eventID == 0L)
		{
			runnable = () ->
			{
				if (child == null)
				{
					if (callback != null)
					{
						callback.onEventResult(false, null);
					}
					
					AppLogger.warn("LittleFairy", "null child in vkGetChildEvent.1");
					
					return;
				}
				
				Event event = new Event(eventType);
				
				event.date = AppUtils.formatDateTime(null);
				
				if (eventType == 7)
				{
					int duration = 10;
					
					if ((currentUser != null) && (currentUser.voiceNotesSettings != null))
					{
						duration = currentUser.voiceNotesSettings.duration;
					}
					
					event._duration = duration;
				}
				
				if (callback != null)
				{
					callback.onEventResult(true, event);
				}
			};
		}
		else
		{
			runnable = () ->
			{
				if (child == null)
				{
					if (callback != null)
					{
						callback.onEventResult(false, null);
					}
					
					AppLogger.warn("LittleFairy", "null child in vkGetChildEvent.2");
					
					return;
				}
				
				List<Event> list = localDb.getEvents(child.id, eventID);
				
				if (callback != null)
				{
					if ((list != null) && (list.size() > 0))
					{
						callback.onEventResult(true, list.get(0));
						
						return;
					}
					
					callback.onEventResult(false, null);
				}
			};
		}
		
		new Thread(runnable).start();
	}
	
	/**
	 * The callback always gets true right after the post is issued. The server's answer goes to
	 * onSuccess's default branch and is only logged, so the caller learns nothing about the
	 * outcome.
	 */
	public void vkAccountSendCode(final String email, final DoneCallback callback)
	{
		Runnable runnable = () ->
		{
			Hashtable request = new Hashtable();
			
			this.fillCommonParams(UrlConstants.URL_RESET_PASSWORD, request);
			
			request.put("email", this.encodeEmail(email));
			
			this.httpClient.post(request, this.requestHeaders, true);
			
			if (callback != null)
			{
				callback.onDone(true);
			}
		};
		
		new Thread(runnable).start();
	}
	
	/**
	 * Posts command 63 synchronously and calls back with success from the parsed Result, or with
	 * Result.getInstance()'s value on any failure. The same command id reaches the local database
	 * from handleHolaUser for an unsubscribed user.
	 */
	public void vkUnsubscribe(FinishCallback callback)
	{
		Runnable runnable = () ->
		{
			Hashtable request = new Hashtable();
			
			this.fillCommonParams(63, request);
			
			request.put("userid", this.currentUser == null ? "" : String.valueOf(this.currentUser.id));
			request.put("email", this.currentUser == null ? "" : this.encodeEmail(this.currentUser.email));
			
			Result result = Result.getInstance();
			ExecutorService executor = null;
			
			try
			{
				executor = Executors.newSingleThreadExecutor();
				
				Future future = executor.submit(() ->
				{
					return this.httpClient.postSynchronously(request, this.requestHeaders);
				});
				
				String responce = (String)future.get();
				
				logHttpStep("onHttpCompleted", UrlConstants.URL_DENTIST_LIKE, responce);
				
				if ((responce == null) || responce.equals(""))
				{
					throw new Exception("bad http data");
				}
				
				result = new Gson().fromJson(responce, Result.class);
			}
			catch (Exception ex)
			{
				AppLogger.debug("LittleFairy", "vkUnsubscribe fail: " + ex.getMessage());
			}
			finally
			{
				if (executor != null)
				{
					executor.shutdown();
				}
			}
			
			if (callback != null)
			{
				callback.onFinish(result.success);
			}
		};
		
		new Thread(runnable).start();
	}
	
	/**
	 * Runs on the caller's thread and reports through onChildDetails instead of a callback. child
	 * must be non-null, since its id is logged first. The erupted-teeth lists stay empty unless
	 * the child shows erupted teeth and is younger than 39 months, while the lost-teeth lists are
	 * always read. A parse error is only logged.
	 */
	public void vkGetChildTeethTips(final Child child)
	{
		AppLogger.debug("LittleFairy", "vkGetChildTeethTips (child = " + child.id + ")");
		
		if (this.uiListener == null)
		{
			return;
		}
		
		Runnable runnable = () ->
		{
			String response = "";
			
			int currentAge;
			boolean showErupted;
			
			Tooth[] nextEruptedTeeth = new Tooth[0];
			Tooth[] emptyEruptedTeeth = new Tooth[0];
			Tooth[] availableEruptedTeeth = new Tooth[0];
			
			Tooth[] nextLostTeeth;
			Tooth[] emptyLostTeeth;
			Tooth[] availableLostTeeth;
			
			try
			{
				response = this.localDb.getChildAgeMonths(child.id);
				
				currentAge = new Gson().fromJson(response, int.class);
				
				showErupted = child.isTeethEruptedToShow() && (currentAge < 39);
				
				if (showErupted)
				{
					response = this.localDb.getNextTeeth(child.id, true);
					nextEruptedTeeth = new Gson().fromJson(response, Tooth[].class);
					
					response = this.localDb.getAvailableTeeth(child.id, true, false);
					emptyEruptedTeeth = new Gson().fromJson(response, Tooth[].class);
					
					response = this.localDb.getAvailableTeeth(child.id, true, true);
					availableEruptedTeeth = new Gson().fromJson(response, Tooth[].class);
					
					// drop from the empty list every tooth already present in the available list
					for (Tooth erupted : availableEruptedTeeth)
					{
						List<Tooth> emptyList = new ArrayList<Tooth>();
						
						for (Tooth loss : emptyEruptedTeeth)
						{
							if (loss.id != erupted.id)
							{
								emptyList.add(loss);
							}
						}
						
						emptyEruptedTeeth = emptyList.toArray(new Tooth[0]);
					}
				}
				
				response = this.localDb.getNextTeeth(child.id, false);
				nextLostTeeth = new Gson().fromJson(response, Tooth[].class);
				
				response = this.localDb.getAvailableTeeth(child.id, false, false);
				emptyLostTeeth = new Gson().fromJson(response, Tooth[].class);
				
				response = this.localDb.getAvailableTeeth(child.id, false, true);
				availableLostTeeth = new Gson().fromJson(response, Tooth[].class);
				
				// Applies the same filtering to the lost-teeth lists.
				for (Tooth loss : availableLostTeeth)
				{
					List<Tooth> emptyList = new ArrayList<Tooth>();
					
					for (Tooth eruption : emptyLostTeeth)
					{
						if (eruption.id != loss.id)
						{
							emptyList.add(eruption);
						}
					}
					
					emptyLostTeeth = emptyList.toArray(new Tooth[0]);
				}
				
				// The listener is checked again because it may have been cleared while the queries
				// ran.
				if (this.uiListener == null)
				{
					return;
				}
				
				this.uiListener.onChildDetails(child, currentAge, nextEruptedTeeth, nextLostTeeth, emptyEruptedTeeth, emptyLostTeeth, availableEruptedTeeth, availableLostTeeth);
			}
			catch (JsonSyntaxException ex)
			{
				AppLogger.error("LittleFairy", "vkGetChildTeethTips (responce = " + response + ")");
			}
		};
		
		new Thread(runnable).run();
	}
	
	/**
	 * The event id travels under the key toothid. The answer goes to handlePicturesList, and a
	 * database error gives UI error 18.
	 */
	public void vkPicturesGetList(long childID, long eventID, int eventType)
	{
		AppLogger.debug("LittleFairy", "LF.vkPicturesGetList");
		
		Hashtable request = new Hashtable();
		
		this.fillCommonParams(UrlConstants.URL_PICTURES_GET_L, request);
		
		request.put("childid", String.valueOf(childID));
		request.put("toothid", String.valueOf(eventID));
		request.put("type", String.valueOf(eventType));
		
		if (this.useLocalDb)
		{
			this.localDb.executeRequest(request);
		}
	}
	
	/**
	 * The completion goes to handleTeethIds, which hands the ids to onIdsLoaded. setToothDate
	 * calls this method to refresh the map after a change.
	 */
	public void vkGetTeethIds(long childID)
	{
		AppLogger.debug("LittleFairy", "LF.vkGetTeethIDs (child = " + childID + ")");
		
		Hashtable request = new Hashtable();
		
		this.fillCommonParams(UrlConstants.URL_GET_TEETH_IDS, request);
		
		request.put("cID", String.valueOf(childID));
		
		if (this.useLocalDb)
		{
			this.localDb.executeRequest(request);
		}
	}
	
	/**
	 * The queued variant, answered through onToothLoaded. vkGetToothCallback reads the same tooth
	 * directly and answers a callback instead.
	 */
	public void vkGetTooth(Child child, long toothID)
	{
		if (child == null)
		{
			AppLogger.warn("LittleFairy", "null child in vkGetTooth");
			
			return;
		}
		
		AppLogger.debug("LittleFairy", "LF.vkGetTooth");
		
		Hashtable request = new Hashtable();
		
		this.fillCommonParams(UrlConstants.URL_GET_TOOTH, request);
		
		request.put("childID", String.valueOf(child.id));
		request.put("toothID", String.valueOf(toothID));
		
		if (this.useLocalDb)
		{
			this.localDb.executeRequest(request);
		}
	}
	
	/**
	 * The ids are cast to int for getToothForChild, so values beyond the int range wrap. A parse
	 * error gives false and UI error 5, the same code onDBQueryError uses for URL_GET_TOOTH.
	 */
	public void vkGetToothCallback(final Child child, final long toothID, final ToothCallback callback)
	{
		Runnable runnable = () ->
		{
			if (child == null)
			{
				if (callback != null)
				{
					callback.onToothResult(false, null);
				}
				
				AppLogger.warn("LittleFairy", "null child in vkGetTooth");
				
				return;
			}
			
			String response = null;
			
			try
			{
				response = this.localDb.getToothForChild((int)child.id, (int)toothID);
				
				AppLogger.debug("LittleFairy", response);
				
				Tooth tooth = new Gson().fromJson(response, Tooth.class);
				
				if (callback != null)
				{
					callback.onToothResult(true, tooth);
				}
			}
			catch (JsonSyntaxException ex)
			{
				AppLogger.error("LittleFairy", "vkGetTooth failed (responce = " + response + ")");
				
				if (callback != null)
				{
					callback.onToothResult(false, null);
				}
				
				if (this.uiListener != null)
				{
					this.uiListener.onError(5, null);
				}
			}
		};
		
		new Thread(runnable).start();
	}
	
	/**
	 * Saves the tooth's dates, comments and money, answers with the stored tooth, then queues a
	 * teeth upload for this child only, which goes on through handleToothSyncOut. A parse error
	 * gives false and UI error 6, and no upload is queued.
	 */
	public void vkUpdateTooth(final Child child, final Tooth tooth, final ToothUpdateCallback callback)
	{
		Runnable runnable = () ->
		{
			if (child == null)
			{
				if (callback != null)
				{
					callback.onToothUpdate(false, null);
				}
				
				AppLogger.warn("LittleFairy", "null child in vkUpdateTooth");
				
				return;
			}
			
			String response = null;
			
			try
			{
				response = this.localDb.saveToothUpdate((int)child.id, (int)tooth.id, tooth.eruptedDate, tooth.lostDate, tooth.eruptedComment, tooth.lostComment, tooth.money);
				
				AppLogger.debug("LittleFairy", response);
				
				Tooth updatedTooth = new Gson().fromJson(response, Tooth.class);
				
				if (callback != null)
				{
					callback.onToothUpdate(true, updatedTooth);
				}
				
				this.sendTeethSyncOutForChild(child.id);
			}
			catch (JsonSyntaxException ex)
			{
				AppLogger.error("LittleFairy", "vkUpdateTooth failed (responce = " + response + ")");
				
				if (callback != null)
				{
					callback.onToothUpdate(false, null);
				}
				
				if (this.uiListener != null)
				{
					this.uiListener.onError(6, null);
				}
			}
		};
		
		new Thread(runnable).start();
	}
	
	/**
	 * The tooth date dialog's choices. id numbers the tooth the way the teeth map does (see
	 * DatabaseHelper.getToothIdsWithDates): -n is the eruption date of tooth n, n its loss date.
	 * The date is in R.string.date_format; the tooth of the current child is saved and synced as
	 * vkUpdateTooth does, then the teeth map is reloaded.
	 */
	public void setToothDateToday(long id)
	{
		this.setToothDate(id, new SimpleDateFormat(this.context.getString(R.string.date_format), Locale.getDefault()).format(new Date()));
	}
	
	public void clearToothDate(long id)
	{
		this.setToothDate(id, "");
	}
	
	/**
	 * The current child is captured on the calling thread before the background work starts, so
	 * switching child afterwards does not change which child is edited. vkUpdateTooth then runs on
	 * its own thread, and its callback reloads the teeth ids whatever the outcome.
	 */
	public void setToothDate(final long id, final String date)
	{
		final Child child = UIManager.getInstance().getCurrentChild();
		
		Runnable runnable = () ->
		{
			if (child == null)
			{
				AppLogger.warn("LittleFairy", "null child in setToothDate");
				
				return;
			}
			
			Tooth tooth = new Gson().fromJson(this.localDb.getToothForChild((int)child.id, (int)Math.abs(id)), Tooth.class);
			String storedDate = AppUtils.reformatDate(date, this.context.getString(R.string.date_format));
			
			if (id < 0)
			{
				tooth.eruptedDate = storedDate;
			}
			else
			{
				tooth.lostDate = storedDate;
			}
			
			this.vkUpdateTooth(child, tooth, (success, updatedTooth) -> this.vkGetTeethIds(child.id));
		};
		
		new Thread(runnable).start();
	}
	
	/**
	 * The answer is parsed as a JSON string in handleTotalMoney and passed to onTotalMoney
	 * unchanged. A database error gives UI error 9.
	 */
	public void vkGetTotalMoney(Child child)
	{
		if (child == null)
		{
			AppLogger.warn("LittleFairy", "null child in vkGetTotalMoney");
			
			return;
		}
		
		AppLogger.debug("LittleFairy", "LF.vkGetTotalMoney");
		
		Hashtable request = new Hashtable();
		
		this.fillCommonParams(UrlConstants.URL_GET_TOTAL_MONEY, request);
		
		request.put("childID", String.valueOf(child.id));
		
		if (this.useLocalDb)
		{
			this.localDb.executeRequest(request);
		}
	}
	
	/**
	 * The entry point for a start or restart, and it needs the context to be set. A new
	 * DatabaseHelper replaces any earlier one, and guiStarted is reset so startGui can fire again.
	 * With internet, the server HOLA starts the full sync chain; without it, only the local
	 * children are loaded and the GUI starts.
	 */
	public void vkHola()
	{
		AppLogger.debug("LittleFairy", "LF.vkHola");
		
		this.guiStarted = false;
		
		this.localDb = new DatabaseHelper(this.context, this);
		this.useLocalDb = true;
		
		AppLogger.debug("LittleFairy", "use DB = " + this.useLocalDb);
		
		if (this.internetAvailable)
		{
			this.sendUserSync();
		}
		else
		{
			this.sendInitialSync();
		}
	}
	
	/**
	 * Needs a user with a non-empty markersMaxDistance. Otherwise it reports error 19, logs which
	 * part was missing and sends nothing. The distance is sent as the stored string, rel is always
	 * 1, and the answer goes to handleDentistsList.
	 */
	public void vkGetMarkers(double latitude, double longitude, int offset, int limit)
	{
		AppLogger.debug("LittleFairy", "LF.vkGetMarkers");
		
		if ((this.currentUser == null) || (this.currentUser.settings == null) || (this.currentUser.settings.markersMaxDistance == null) || this.currentUser.settings.markersMaxDistance.equals(""))
		{
			if (this.uiListener != null)
			{
				this.uiListener.onError(19, null);
			}
			
			if (this.currentUser == null)
			{
				AppLogger.warn("LittleFairy", "user null");
			}
			else if (this.currentUser.settings == null)
			{
				AppLogger.warn("LittleFairy", "user.settings null");
			}
			else
			{
				AppLogger.warn("LittleFairy", "user.settings.markersMaxDistance = " + this.currentUser.settings.markersMaxDistance);
			}
			
			return;
		}
		
		Hashtable request = new Hashtable();
		
		this.fillCommonParams(UrlConstants.URL_GET_MARKERS, request);
		
		request.put("userid", String.valueOf(this.currentUser.id));
		request.put("email", this.encodeEmail(this.currentUser.email));
		request.put("latitude", String.valueOf(latitude));
		request.put("longitude", String.valueOf(longitude));
		request.put("distance", this.currentUser.settings.markersMaxDistance);
		request.put("offset", String.valueOf(offset));
		request.put("numRows", String.valueOf(limit));
		request.put("rel", String.valueOf(1));
		
		this.httpClient.post(request, this.requestHeaders, true);
	}
	
	/**
	 * fileDate is written as yyyy-MM-dd HH:mm:ss in the default locale, and profilePicture as true
	 * or false. fileName and uploadedPath must be non-null for the Hashtable. The completion,
	 * handlePicturesAdded, starts the pictures upload for the child the database returns.
	 */
	public void vkPictureAdd(long childID, long eventID, int eventType, String fileName, Date fileDate, String uploadedPath, boolean profilePicture)
	{
		AppLogger.debug("LittleFairy", "LF.vkPictureAdd (name = " + fileName + ")");
		
		Hashtable request = new Hashtable();
		
		this.fillCommonParams(UrlConstants.URL_PICTURE_ADD, request);
		
		request.put("childid", String.valueOf(childID));
		request.put("toothid", String.valueOf(eventID));
		request.put("type", String.valueOf(eventType));
		request.put("name", fileName);
		request.put("date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(fileDate));
		request.put("path", uploadedPath);
		request.put("profile", String.valueOf(profilePicture));
		
		if (this.useLocalDb)
		{
			this.localDb.executeRequest(request);
		}
	}
	
	/**
	 * Runs on the caller's thread. touchPicture answers with the owning child, whose id is used to
	 * reload the pictures list with event 0 and type 1 and then to run the pictures upload on this
	 * same thread. The call therefore returns only after that upload and, while the GUI has not
	 * started, after the pictures pull as well.
	 */
	public void vkPictureEditDate(long pictureID, String newDate)
	{
		Runnable runnable = () ->
		{
			String response = "";
			
			try
			{
				response = this.localDb.touchPicture(pictureID, newDate);
				
				Child child = new Gson().fromJson(response, Child.class);
				
				this.vkPicturesGetList(child.id, 0L, 1);
				this.startPicturesSyncOutThread(child.id);
			}
			catch (JsonSyntaxException ex)
			{
				AppLogger.error("LittleFairy", "vkPictureEditDate (responce = " + response + ")");
			}
		};
		
		new Thread(runnable).run();
	}
	
	/**
	 * The completion goes to handlePictureDeleted, which tells the UI and uploads the owning
	 * child's pictures.
	 */
	public void vkPictureDel(long pictureID)
	{
		AppLogger.debug("LittleFairy", "LF.vkPictureDel (id = " + pictureID + ")");
		
		Hashtable request = new Hashtable();
		
		this.fillCommonParams(UrlConstants.URL_PICTURE_DEL, request);
		
		request.put("picid", String.valueOf(pictureID));
		
		if (this.useLocalDb)
		{
			this.localDb.executeRequest(request);
		}
	}
	
	/**
	 * Uses command 42, which is dispatched to handlePictureProfileChanged; that method tells the
	 * UI and uploads the child's pictures.
	 */
	public void vkPictureProfile(long pictureID)
	{
		AppLogger.debug("LittleFairy", "LF.vkPictureProfile (id = " + pictureID + ")");
		
		Hashtable request = new Hashtable();
		
		this.fillCommonParams(42, request);
		
		request.put("picid", String.valueOf(pictureID));
		
		if (this.useLocalDb)
		{
			this.localDb.executeRequest(request);
		}
	}
	
	/**
	 * Uses the same synchronous-post pattern as vkDentistLike. The callback gets the parsed
	 * Result's success and error, or Result.getInstance()'s values on any failure. currentUser is
	 * not updated from the answer.
	 */
	public void vkAccountUpdateName(final String email, final String name, final CountCallback callback)
	{
		Runnable runnable = () ->
		{
			Hashtable request = new Hashtable();
			
			this.fillCommonParams(UrlConstants.URL_ACCOUNT_UPDATENAME, request);
			
			request.put("email", this.encodeEmail(email));
			request.put("name", this.nonNull(name));
			request.put("uniqueid", this.deviceUniqueId);
			
			Result result = Result.getInstance();
			ExecutorService executor = null;
			
			try
			{
				executor = Executors.newSingleThreadExecutor();
				
				Future future = executor.submit(() ->
				{
					return this.httpClient.postSynchronously(request, this.requestHeaders);
				});
				
				String responce = (String)future.get();
				
				logHttpStep("onHttpCompleted", UrlConstants.URL_ACCOUNT_UPDATENAME, responce);
				
				if ((responce == null) || responce.equals(""))
				{
					throw new Exception("bad http data");
				}
				
				result = new Gson().fromJson(responce, Result.class);
			}
			catch (Exception ex)
			{
				AppLogger.debug("LittleFairy", "vkAccountUpdateName fail: " + ex.getMessage());
			}
			finally
			{
				if (executor != null)
				{
					executor.shutdown();
				}
			}
			
			if (callback != null)
			{
				callback.onCountResult(result.success, result.error);
			}
		};
		
		new Thread(runnable).start();
	}
	
	/**
	 * When the answer parses, currentUser is replaced and validated is true. On any failure
	 * currentUser keeps its old value, which is still passed to the callback along with false. A
	 * body of JSON null sets currentUser to null with validated true.
	 */
	public void vkAccountValidateCode(final String email, final String code, final UserCallback callback)
	{
		AppLogger.debug("LittleFairy", "LF.vkAccountValidateCode (email = " + email + ")");
		
		Runnable runnable = () ->
		{
			Hashtable request = new Hashtable();
			
			this.fillCommonParams(UrlConstants.URL_ACCOUNT_VALIDATECODE, request);
			
			request.put("uniqueid", this.deviceUniqueId);
			request.put("email", this.encodeEmail(email));
			request.put("code", this.nonNull(code));
			
			ExecutorService executor = null;
			boolean validated;
			
			try
			{
				executor = Executors.newSingleThreadExecutor();
				
				Future future = executor.submit(() ->
				{
					return this.httpClient.postSynchronously(request, this.requestHeaders);
				});
				
				String responce = (String)future.get();
				
				logHttpStep("onHttpCompleted", UrlConstants.URL_ACCOUNT_VALIDATECODE, responce);
				
				if ((responce == null) || responce.equals(""))
				{
					throw new Exception("bad http data");
				}
				
				this.currentUser = new Gson().fromJson(responce, User.class);
				
				validated = true;
			}
			catch (InterruptedException | ExecutionException | JsonSyntaxException ex)
			{
				AppLogger.debug("LittleFairy", "vkAccountValidateCode fail: " + ex.getMessage());
				
				validated = false;
			}
			catch (Exception ex)
			{
				AppLogger.debug("LittleFairy", "vkAccountValidateCode fail: " + ex.getMessage());
				
				validated = false;
			}
			finally
			{
				executor.shutdown();
			}
			
			if (callback != null)
			{
				callback.onUserResult(validated, this.currentUser);
			}
		};
		
		new Thread(runnable).start();
	}
	
	/**
	 * Follows the same flow as vkAccountValidateCode. The password is sent as given, not
	 * URL-encoded, alongside the encoded email.
	 */
	public void vkAccountValidateCredentials(final String email, final String password, final UserCallback callback)
	{
		AppLogger.debug("LittleFairy", "LF.vkAccountValidateCredentials (email = " + email + ")");
		
		Runnable runnable = () ->
		{
			Hashtable request = new Hashtable();
			
			this.fillCommonParams(UrlConstants.URL_ACCOUNT_VALIDATECRED, request);
			
			request.put("uniqueid", this.deviceUniqueId);
			request.put("email", this.encodeEmail(email));
			request.put("password", password);
			
			ExecutorService executor = null;
			boolean validated;
			
			try
			{
				executor = Executors.newSingleThreadExecutor();
				
				Future future = executor.submit(() ->
				{
					return this.httpClient.postSynchronously(request, this.requestHeaders);
				});
				
				String responce = (String)future.get();
				
				logHttpStep("onHttpCompleted", UrlConstants.URL_ACCOUNT_VALIDATECRED, responce);
				
				if ((responce == null) || responce.equals(""))
				{
					throw new Exception("bad http data");
				}
				
				this.currentUser = new Gson().fromJson(responce, User.class);
				
				validated = true;
			}
			catch (InterruptedException | ExecutionException | JsonSyntaxException ex)
			{
				AppLogger.debug("LittleFairy", "vkAccountValidateCredentials fail: " + ex.getMessage());
				
				validated = false;
			}
			catch (Exception ex)
			{
				AppLogger.debug("LittleFairy", "vkAccountValidateCredentials fail: " + ex.getMessage());
				
				validated = false;
			}
			finally
			{
				executor.shutdown();
			}
			
			if (callback != null)
			{
				callback.onUserResult(validated, this.currentUser);
			}
		};
		
		new Thread(runnable).start();
	}
	
	/**
	 * Runs on the caller's thread and blocks until the post finishes. One booking is sent, with
	 * count 1 and array-style keys, and child, visit, dentist and currentUser must all be
	 * non-null. The phone goes through encodeEmail, so it is URL-encoded and a leading + is sent
	 * as %2B.
	 */
	public void vkBookVisit(final Child child, final Visit visit, final Dentist dentist, final String phone, final String childAge, final SuccessCallback callback)
	{
		Runnable runnable = () ->
		{
			Hashtable request = new Hashtable();
			
			this.fillCommonParams(UrlConstants.URL_CALLME_SYNC_OUT, request);
			
			request.put("userid", String.valueOf(this.currentUser.id));
			request.put("count", String.valueOf(1));
			request.put("phone[]", this.encodeEmail(phone));
			request.put("childage[]", this.nonNull(childAge));
			request.put("childuid[]", this.nonNull(child.uniqueID));
			request.put("childgender[]", String.valueOf(child.getGenderType()));
			request.put("id[]", String.valueOf(visit.id));
			request.put("uid[]", this.nonNull(visit.uid));
			request.put("name[]", this.nonNull(visit.name));
			request.put("descri[]", this.nonNull(visit.descri));
			request.put("prof_id[]", String.valueOf(dentist.id));
			
			ExecutorService executor = null;
			String response = null;
			
			try
			{
				executor = Executors.newSingleThreadExecutor();
				
				Future future = executor.submit(() ->
				{
					return this.httpClient.postSynchronously(request, this.requestHeaders);
				});
				
				response = (String)future.get();
				
				logHttpStep("onHttpCompleted", UrlConstants.URL_CALLME_SYNC_OUT, response);
			}
			catch (Exception ex)
			{
				AppLogger.debug("LittleFairy", "vkFetchEventsList fail: " + ex.getMessage());
			}
			finally
			{
				executor.shutdown();
			}
			
			// A request that failed or got no answer is reported as not sent.
			if (callback != null)
			{
				callback.onSuccess(response != null);
			}
		};
		
		new Thread(runnable).run();
	}
	
	/**
	 * Runs isFollowerMissing for that child id and email on a new thread and passes its boolean to
	 * the callback.
	 */
	public void checkFollowerMissing(final String childUniqueId, final String email, final ToggleCallback callback)
	{
		Runnable runnable = () ->
		{
			boolean missing = this.localDb.isFollowerMissing(childUniqueId, email);
			
			if (callback != null)
			{
				callback.onChecked(missing);
			}
		};
		
		new Thread(runnable).start();
	}
	
	/**
	 * Sets childDeletePending before the request so that the resulting children list reaches
	 * onChildrenLoaded. handleChildDeleted then uploads pending changes first when both internet
	 * and cloud are available, or otherwise parses the remaining children and clears the flag
	 * itself.
	 */
	public void vkChildDelete(Child child)
	{
		if (child == null)
		{
			AppLogger.warn("LittleFairy", "null child in vkChildDelete");
			
			return;
		}
		
		AppLogger.debug("LittleFairy", "LF.vkChildDelete");
		
		this.childDeletePending = true;
		
		Hashtable request = new Hashtable();
		
		this.fillCommonParams(UrlConstants.URL_DELETE_CHILD, request);
		
		request.put("childID", String.valueOf(child.id));
		
		if (this.useLocalDb)
		{
			this.localDb.executeRequest(request);
		}
	}
	
	/**
	 * Runs on the caller's thread, and child must be non-null. A parse error calls back with false
	 * and -1.
	 */
	public void vkChildGetMonths(final Child child, final IndexCallback callback)
	{
		Runnable runnable = () ->
		{
			String response = null;
			
			try
			{
				response = this.localDb.getChildAgeMonths(child.id);
				
				AppLogger.debug("LittleFairy", response);
				
				int months = new Gson().fromJson(response, int.class);
				
				if (callback != null)
				{
					callback.onMonths(true, months);
				}
			}
			catch (JsonSyntaxException ex)
			{
				AppLogger.error("LittleFairy", "vkChildGetMonths failed (responce = " + response + ")");
				
				if (callback != null)
				{
					callback.onMonths(false, -1);
				}
			}
		};
		
		new Thread(runnable).run();
	}
	
	/**
	 * Queued through the database as URL_CHILD_UPDATE. handleChildUpdated shows the resulting
	 * children and, with the cloud on, uploads the pending children. A database error gives UI
	 * error 4.
	 */
	public void vkChildUpdate(Child child)
	{
		AppLogger.debug("LittleFairy", "LF.vkChildUpdate");
		
		Hashtable request = new Hashtable();
		
		this.fillCommonParams(UrlConstants.URL_CHILD_UPDATE, request);
		
		request.put("id", String.valueOf(child.id));
		request.put("name", this.nonNull(child.name));
		request.put("email", this.nonNull(child.email));
		request.put("gender", String.valueOf(child.gender));
		request.put("birthdate", this.nonNull(child.birthDate));
		request.put("birthtime", this.nonNull(child.birthTime));
		request.put("weight", String.valueOf(child.weight));
		request.put("height", String.valueOf(child.height));
		request.put("showerupted", String.valueOf(child.showErupted));
		
		if (this.useLocalDb)
		{
			this.localDb.executeRequest(request);
		}
	}
	
	/**
	 * Runs on the caller's thread. updateChildFromObject answers with the full children list. The
	 * callback gets the entry with the same id, or the last one if several match, and gets false
	 * with null when none matches.
	 */
	public void vkChildUpdateLocal(final Child child, final ChildCallback callback)
	{
		Runnable runnable = () ->
		{
			if (child == null)
			{
				if (callback != null)
				{
					callback.onChildResult(false, null);
				}
				
				AppLogger.warn("LittleFairy", "null child in vkChildUpdate");
				
				return;
			}
			
			String response = null;
			
			try
			{
				response = this.localDb.updateChildFromObject(child);
				
				AppLogger.debug("LittleFairy", response);
				
				Child[] children = new Gson().fromJson(response, Child[].class);
				
				if (callback != null)
				{
					Child updatedChild = null;
					
					for (Child candidate : children)
					{
						if (candidate.id == child.id)
						{
							updatedChild = candidate;
						}
					}
					
					callback.onChildResult(updatedChild != null, updatedChild);
				}
			}
			catch (JsonSyntaxException ex)
			{
				AppLogger.error("LittleFairy", "vkChildUpdate failed (responce = " + response + ")");
				
				if (callback != null)
				{
					callback.onChildResult(false, null);
				}
			}
		};
		
		new Thread(runnable).run();
	}
	
	/**
	 * Counts the stored children on a new thread and returns the number through onCode.
	 */
	public void vkFetchTotal(final CodeCallback callback)
	{
		Runnable runnable = () ->
		{
			int total = this.localDb.countChildren();
			
			if (callback != null)
			{
				callback.onCode(total);
			}
		};
		
		new Thread(runnable).start();
	}
	
	/**
	 * A null or empty token, or no internet, sends nothing. The device field is always a, and the
	 * email comes from the config, not from currentUser.
	 */
	@Override
	public void sendPushToken(String token)
	{
		if ((token != null) && !token.equals(""))
		{
			if (!this.internetAvailable)
			{
				AppLogger.info("LittleFairy", "no internet connection available, token push not updated");
				
				return;
			}
			
			Hashtable request = new Hashtable();
			
			this.fillCommonParams(UrlConstants.URL_TOKENPUSH_UPDATE, request);
			
			request.put("device", "a");
			request.put("uniqueid", this.deviceUniqueId);
			request.put("email", this.encodeEmail(this.userEmail));
			request.put("token", token);
			
			this.httpClient.post(request, this.requestHeaders, true);
		}
	}
	
	/**
	 * Returns the remaining voice notes: free plus rewarded plus purchased, minus the notes stored
	 * locally. Worked example: 3 free, 2 rewarded, 1 purchased and 4 stored give 2. Missing
	 * settings count as 0, so the result is then the negative of the stored count. currentUser
	 * must be set.
	 */
	@Override
	public void onUserLoaded(final CodeCallback callback)
	{
		Runnable runnable = () ->
		{
			if (callback != null)
			{
				VoiceNotesSettings voiceNotesSettings = this.currentUser.voiceNotesSettings;
				
				int available = voiceNotesSettings != null ? voiceNotesSettings.free + voiceNotesSettings.rewarded + voiceNotesSettings.purchased : 0;
				
				callback.onCode(available - this.localDb.countVoiceNotes());
			}
		};
		
		new Thread(runnable).start();
	}
	
	/**
	 * Computes the months since date in the database on a new thread and returns them through
	 * onId.
	 */
	@Override
	public void fetchMonthsSince(final String date, final IdCallback callback)
	{
		Runnable runnable = () ->
		{
			int months = this.localDb.monthsSince(date);
			
			if (callback != null)
			{
				callback.onId(months);
			}
		};
		
		new Thread(runnable).start();
	}
	
	/**
	 * A server user with a positive id is never treated as unsubscribed. A user still marked as
	 * unsubscribed sends local command 63, whose completion calls onUnsubscribed, and the sync
	 * stops there. Otherwise the listener gets the user and the children upload starts the chain.
	 * A null user or bad JSON falls back to the local start through logSyncEnd, and with no
	 * listener the chain stops silently.
	 */
	private void handleHolaUser(final String responce)
	{
		try
		{
			this.currentUser = new Gson().fromJson(responce, User.class);
			
			if (this.currentUser == null)
			{
				this.logSyncEnd("on http HOLA null user");
				
				return;
			}
			
			if (this.currentUser.unsubscribed && (this.currentUser.id > 0))
			{
				this.currentUser.unsubscribed = false;
			}
			
			if (this.currentUser.unsubscribed)
			{
				Hashtable childrenRequest = new Hashtable();
				
				this.fillCommonParams(63, childrenRequest);
				
				this.localDb.executeRequest(childrenRequest);
				
				return;
			}
			
			if (this.uiListener == null)
			{
				return;
			}
			
			this.uiListener.onUserFetched(this.currentUser);
			
			this.sendChildrenSyncOut();
		}
		catch (JsonSyntaxException ex)
		{
			this.logSyncEnd("on http HOLA bad responce");
		}
	}
	
	/**
	 * The children upload runs only when a listener is attached and the cloud is available.
	 */
	private void handleChildUpdated(final String response)
	{
		try
		{
			Child[] children = new Gson().fromJson(response, Child[].class);
			
			if (this.uiListener != null)
			{
				this.uiListener.onChildrenSynced(children);
				
				if (this.cloudAvailable)
				{
					this.sendChildrenSyncOut();
				}
			}
		}
		catch (JsonSyntaxException ex)
		{
			AppLogger.error("LittleFairy", "onChildUpdateCompleted (responce = " + response + ")");
		}
	}
	
	/**
	 * With internet and cloud, the flag stays set. Whichever path then reloads the local children,
	 * handleChildrenSyncOutDb on an empty list or handleChildrenSyncOutHttp, delivers them through
	 * onChildrenLoaded. Offline, an empty list is passed to the UI as null.
	 */
	private void handleChildDeleted(final String response)
	{
		AppLogger.debug("LittleFairy", "onChildDeleteCompleted (internetAvail = " + this.internetAvailable + ") (cloudAvail = " + this.cloudAvailable + ")");
		
		if (this.internetAvailable && this.cloudAvailable)
		{
			this.sendChildrenSyncOut();
			
			return;
		}
		
		try
		{
			Child[] children = new Gson().fromJson(response, Child[].class);
			
			this.childDeletePending = false;
			
			this.uiListener.onChildrenLoaded((children != null) && (children.length == 0) ? null : children);
		}
		catch (JsonSyntaxException ex)
		{
			AppLogger.error("LittleFairy", "onChildDeleteCompleted (responce = " + response + ")");
		}
	}
	
	/**
	 * The checks run in this order. An empty list reloads the local children after a delete and
	 * otherwise asks for the server pull. A non-empty list with the cloud off also goes to the
	 * pull. Otherwise every pending child is uploaded.
	 */
	private void handleChildrenSyncOutDb(final String response)
	{
		try
		{
			Child[] remoteChildren = new Gson().fromJson(response, Child[].class);
			
			AppLogger.debug("LittleFairy", "onChildrenSyncOutCompleted SIZE = " + remoteChildren.length);
			
			if (remoteChildren.length == 0)
			{
				if (this.childDeletePending)
				{
					Hashtable childrenRequest = new Hashtable();
					
					this.fillCommonParams(UrlConstants.URL_GET_CHILDREN, childrenRequest);
					
					this.localDb.executeRequest(childrenRequest);
				}
				else
				{
					this.sendChildrenGetServerSync();
				}
				
				return;
			}
			
			if (!this.cloudAvailable)
			{
				this.sendChildrenGetServerSync();
				
				return;
			}
			
			Hashtable childrenRequest = new Hashtable();
			
			this.fillCommonParams(UrlConstants.URL_CHILDREN_SYNC_OUT, childrenRequest);
			
			childrenRequest.put("userid", this.currentUser == null ? "" : String.valueOf(this.currentUser.id));
			
			// Each child is sent as keys suffixed with its position, and count gives the total.
			// For example, two children give id[0], id[1], name[0], name[1] and so on, with count
			// 2. The other list uploads in this class use the same layout.
			childrenRequest.put("count", String.valueOf(remoteChildren.length));
			
			int counter = 0;
			
			for (Child child : remoteChildren)
			{
				childrenRequest.put("id[" + counter + "]", String.valueOf(child.id));
				childrenRequest.put("name[" + counter + "]", this.nonNull(child.name));
				childrenRequest.put("email[" + counter + "]", this.nonNull(child.email));
				childrenRequest.put("gender[" + counter + "]", String.valueOf(child.gender));
				childrenRequest.put("type[" + counter + "]", String.valueOf(child.type));
				childrenRequest.put("birthdate[" + counter + "]", this.nonNull(child.birthDate));
				childrenRequest.put("birthtime[" + counter + "]", this.nonNull(child.birthTime));
				childrenRequest.put("weight[" + counter + "]", String.valueOf(child.weight));
				childrenRequest.put("height[" + counter + "]", String.valueOf(child.height));
				childrenRequest.put("uniqueid[" + counter + "]", this.nonNull(child.uniqueID));
				childrenRequest.put("status[" + counter + "]", String.valueOf(child.pendingStatus));
				childrenRequest.put("datemod[" + counter + "]", this.nonNull(child.dateMod));
				childrenRequest.put("showerupted[" + counter + "]", String.valueOf(child.showErupted));
				
				counter += 1;
			}
			
			this.httpClient.post(childrenRequest, this.requestHeaders, true);
		}
		catch (JsonSyntaxException ex)
		{
			AppLogger.error("LittleFairy", "onChildrenSyncOutCompleted (responce = " + response + ")");
		}
	}
	
	/**
	 * A null or unparsable list reports error 19. Otherwise the dentists go to the UI with the
	 * paging start, the total rows and the distance taken from the answer.
	 */
	private void handleDentistsList(final String response)
	{
		if (this.uiListener == null)
		{
			AppLogger.error("LittleFairy", "no listener attached");
			
			return;
		}
		
		try
		{
			DentistsList dentistsList = new Gson().fromJson(response, DentistsList.class);
			
			if (dentistsList == null)
			{
				this.uiListener.onError(19, "");
				
				return;
			}
			
			this.uiListener.onDentistsLoaded(dentistsList.dentists, dentistsList.startPos, dentistsList.totalRows, dentistsList.distance);
		}
		catch (JsonSyntaxException ex)
		{
			AppLogger.errorWithException("LittleFairy", "onPicturesGetListCompleted (responce = " + response + ")", ex);
			
			this.uiListener.onError(19, "");
		}
	}
	
	/**
	 * A user with an id and an email restarts the server pull. guiStarted is reset so the chain
	 * runs to its end again and finishes in a fresh GUI start through sendInitialSync.
	 */
	private void handleAccountUpdate(final String response)
	{
		try
		{
			this.currentUser = new Gson().fromJson(response, User.class);
			
			if (this.currentUser == null)
			{
				this.uiListener.onError(14, "user null");
				
				return;
			}
			
			if (this.uiListener != null)
			{
				this.uiListener.onUserSynced(this.currentUser);
				
				if ((this.currentUser != null) && (this.currentUser.id != 0) && (this.currentUser.email != null) && !this.currentUser.email.equals(""))
				{
					this.guiStarted = false;
					
					this.sendChildrenGetServerSync();
				}
			}
		}
		catch (JsonSyntaxException ex)
		{
			AppLogger.error("LittleFairy", "onHttpAccountUpdateCompleted exception (responce = " + response + ")");
			
			this.uiListener.onError(14, "");
		}
	}
	
	private void handleTooth(final String response)
	{
		try
		{
			Tooth tooth = new Gson().fromJson(response, Tooth.class);
			
			if (this.uiListener == null)
			{
				return;
			}
			
			this.uiListener.onToothLoaded(tooth);
		}
		catch (JsonSyntaxException ex)
		{
			AppLogger.error("LittleFairy", "onGetToothCompleted (responce = " + response + ")");
		}
	}
	
	private void handleTotalMoney(final String response)
	{
		try
		{
			String message = new Gson().fromJson(response, String.class);
			
			if (this.uiListener == null)
			{
				return;
			}
			
			this.uiListener.onTotalMoney(message);
		}
		catch (JsonSyntaxException ex)
		{
			AppLogger.error("LittleFairy", "onGetTotalMoneyCompleted (responce = " + response + ")");
		}
	}
	
	private void handleLossTeeth(final String response)
	{
		try
		{
			TeethList teethList = new Gson().fromJson(response, TeethList.class);
			
			if (this.uiListener == null)
			{
				return;
			}
			
			this.uiListener.onLostTeethLoaded(teethList.teeth, teethList.startPos, teethList.totalRows);
		}
		catch (JsonSyntaxException ex)
		{
			AppLogger.error("LittleFairy", "onGetLossTeethCompleted (responce = " + response + ")");
		}
	}
	
	private void handleEruptTeeth(final String response)
	{
		try
		{
			TeethList teethList = new Gson().fromJson(response, TeethList.class);
			
			if (this.uiListener == null)
			{
				return;
			}
			
			this.uiListener.onEruptedTeethLoaded(teethList.teeth, teethList.startPos, teethList.totalRows);
		}
		catch (JsonSyntaxException ex)
		{
			AppLogger.error("LittleFairy", "onGetEruptTeethCompleted (responce = " + response + ")");
		}
	}
	
	/**
	 * Converts Gson's Integer array into the int[] that onIdsLoaded takes.
	 */
	private void handleTeethIds(final String response)
	{
		try
		{
			Integer[] ids = new Gson().fromJson(response, Integer[].class);
			
			int[] toothIDS = new int[ids.length];
			
			for (int i = 0; i < ids.length; i++)
			{
				toothIDS[i] = ids[i];
			}
			
			if (this.uiListener == null)
			{
				return;
			}
			
			this.uiListener.onIdsLoaded(toothIDS);
		}
		catch (JsonSyntaxException ex)
		{
			AppLogger.error("LittleFairy", "onGetTeethIDsCompleted (responce = " + response + ")");
		}
	}
	
	/**
	 * _remoteUpd in the database's answer decides whether the UI hears of this child at all.
	 */
	private void handleChildSyncIn(final String response)
	{
		AppLogger.debug("LittleFairy", "onChildrenSyncInCompleted: " + response);
		
		try
		{
			Child child = new Gson().fromJson(response, Child.class);
			
			if ((this.uiListener != null) && child._remoteUpd)
			{
				this.uiListener.onChildSaved(child);
			}
		}
		catch (JsonSyntaxException ex)
		{
			AppLogger.error("LittleFairy", "onChildSyncInCompleted (responce = " + response + ")");
		}
	}
	
	/**
	 * Sends the server the id, unique id, status, change date and type of every local child, or
	 * only userid when there are none. The answer goes to handleChildrenServerSync.
	 */
	private void handleChildrenServerSyncDb(final String response)
	{
		try
		{
			Child[] children = new Gson().fromJson(response, Child[].class);
			
			Hashtable childrenRequest = new Hashtable();
			
			this.fillCommonParams(UrlConstants.URL_CHILDREN_GET_SERVER_SYNC, childrenRequest);
			
			childrenRequest.put("userid", this.currentUser == null ? "" : String.valueOf(this.currentUser.id));
			
			if ((children != null) && (children.length > 0))
			{
				childrenRequest.put("count", String.valueOf(children.length));
				
				int counter = 0;
				
				for (Child child : children)
				{
					childrenRequest.put("id[" + counter + "]", String.valueOf(child.id));
					childrenRequest.put("uniqueid[" + counter + "]", this.nonNull(child.uniqueID));
					childrenRequest.put("status[" + counter + "]", String.valueOf(child.pendingStatus));
					childrenRequest.put("datemod[" + counter + "]", this.nonNull(child.dateMod));
					childrenRequest.put("type[" + counter + "]", String.valueOf(child.type));
					
					counter += 1;
				}
			}
			
			this.httpClient.post(childrenRequest, this.requestHeaders, true);
		}
		catch (JsonSyntaxException ex)
		{
			this.logSyncEnd("onChildrenGetServerSyncCompleted exception");
		}
	}
	
	/**
	 * Works like the children variant. Follower emails go through String.valueOf instead of
	 * encodeEmail, so a null email is sent as the text null.
	 */
	private void handleFollowersGetServerSyncDb(final String response)
	{
		try
		{
			User[] followers = new Gson().fromJson(response, User[].class);
			
			Hashtable followersRequest = new Hashtable();
			
			this.fillCommonParams(UrlConstants.URL_FOLLOWERS_GET_SERVER_SYNC, followersRequest);
			
			followersRequest.put("userid", this.currentUser == null ? "" : String.valueOf(this.currentUser.id));
			
			if ((followers != null) && (followers.length > 0))
			{
				followersRequest.put("count", String.valueOf(followers.length));
				
				int counter = 0;
				
				for (User follower : followers)
				{
					followersRequest.put("id[" + counter + "]", String.valueOf(follower.id));
					followersRequest.put("email[" + counter + "]", String.valueOf(follower.email));
					followersRequest.put("uniqueid[" + counter + "]", this.nonNull(follower._childUniqueID));
					
					counter += 1;
				}
			}
			
			this.httpClient.post(followersRequest, this.requestHeaders, true);
		}
		catch (JsonSyntaxException ex)
		{
			this.logSyncEnd("onFollowersGetServerSyncCompleted exception");
		}
	}
	
	/**
	 * No pending followers, or the cloud being off, both move on to the followers pull. Otherwise
	 * each follower is sent with the current user id repeated on every row, an encoded email and
	 * the default locale as lang.
	 */
	private void handleFollowersSyncOutDb(final String response)
	{
		try
		{
			User[] followers = new Gson().fromJson(response, User[].class);
			
			AppLogger.debug("LittleFairy", "onFollowerSyncOutCompleted SIZE = " + followers.length);
			
			if (followers.length == 0)
			{
				this.sendFollowersGetServerSync();
				
				return;
			}
			
			if (!this.cloudAvailable)
			{
				this.sendFollowersGetServerSync();
				
				return;
			}
			
			Hashtable followersRequest = new Hashtable();
			
			this.fillCommonParams(UrlConstants.URL_FOLLOWERS_SYNC_OUT, followersRequest);
			
			followersRequest.put("count", String.valueOf(followers.length));
			
			int counter = 0;
			
			for (User follower : followers)
			{
				followersRequest.put("id[" + counter + "]", String.valueOf(follower.id));
				followersRequest.put("userid[" + counter + "]", this.currentUser == null ? "" : String.valueOf(this.currentUser.id));
				followersRequest.put("uniqueid[" + counter + "]", this.nonNull(follower._childUniqueID));
				followersRequest.put("email[" + counter + "]", this.encodeEmail(follower.email));
				followersRequest.put("deeplink[" + counter + "]", this.nonNull(follower._deepLink));
				followersRequest.put("status[" + counter + "]", String.valueOf(follower.pendingStatus));
				followersRequest.put("datemod[" + counter + "]", this.nonNull(follower.dateMod));
				followersRequest.put("lang[" + counter + "]", Locale.getDefault().toString());
				
				counter += 1;
			}
			
			this.httpClient.post(followersRequest, this.requestHeaders, true);
		}
		catch (JsonSyntaxException ex)
		{
			AppLogger.error("LittleFairy", "onFollowerSyncOutCompleted (responce = " + response + ")");
		}
	}
	
	private void handleToothSyncIn(final String response)
	{
		AppLogger.debug("LittleFairy", "onToothSyncInCompleted: NB: il json \u00e8 di un tooth obj .. ok");
	}
	
	/**
	 * Order matters. With no local teeth and a known user, the server pull starts. With the cloud
	 * off, the upload is skipped for the pull. The later check for an empty list only catches
	 * the case of no teeth and no user.
	 */
	private void handleToothSyncOut(final String response)
	{
		try
		{
			Tooth[] teeth = new Gson().fromJson(response, Tooth[].class);
			
			AppLogger.debug("LittleFairy", "onToothSyncOutCompleted SIZE = " + teeth.length);
			
			if ((teeth.length == 0) && (this.currentUser != null))
			{
				this.sendTeethGetServerSync();
				
				return;
			}
			
			if (!this.cloudAvailable)
			{
				this.sendTeethGetServerSync();
				
				return;
			}
			
			// Reached only when there are no teeth and no user. Nothing is uploaded, and the chain
			// stops here without calling logSyncEnd.
			if (teeth.length == 0)
			{
				return;
			}
			
			Hashtable toothRequest = new Hashtable();
			
			this.fillCommonParams(UrlConstants.URL_TEETH_SYNC_OUT, toothRequest);
			
			toothRequest.put("count", String.valueOf(teeth.length));
			
			int counter = 0;
			
			for (Tooth tooth : teeth)
			{
				toothRequest.put("id[" + counter + "]", String.valueOf(tooth.id));
				toothRequest.put("toothid[" + counter + "]", String.valueOf(tooth.toothID));
				toothRequest.put("lost[" + counter + "]", this.nonNull(tooth.lostDate));
				toothRequest.put("erupted[" + counter + "]", this.nonNull(tooth.eruptedDate));
				toothRequest.put("losttxt[" + counter + "]", this.nonNull(tooth.lostComment));
				toothRequest.put("eruptedtxt[" + counter + "]", this.nonNull(tooth.eruptedComment));
				toothRequest.put("money[" + counter + "]", String.valueOf(tooth.money));
				toothRequest.put("uniqueid[" + counter + "]", this.nonNull(tooth._childUniqueID));
				toothRequest.put("status[" + counter + "]", String.valueOf(tooth.pendingStatus));
				toothRequest.put("datemod[" + counter + "]", this.nonNull(tooth.dateMod));
				
				counter += 1;
			}
			
			this.httpClient.post(toothRequest, this.requestHeaders, true);
		}
		catch (JsonSyntaxException ex)
		{
			AppLogger.error("LittleFairy", "onToothSyncOutCompleted (responce = " + response + ")");
		}
	}
	
	/**
	 * The local HOLA answers with the children, so it is handled as a children list before the GUI
	 * is started.
	 */
	private void handleHolaDb(final String response)
	{
		this.handleChildrenList(response);
		
		this.startGui();
	}
	
	/**
	 * Shared by URL_GET_CHILDREN and the local HOLA. When a delete is pending, the flag is cleared
	 * and onChildrenLoaded is used; otherwise the list goes to onChildrenSynced.
	 */
	private void handleChildrenList(final String response)
	{
		try
		{
			Child[] children = new Gson().fromJson(response, Child[].class);
			
			AppLogger.debug("LittleFairy", "onGetChildrenCompleted SIZE = " + children.length);
			
			if (this.uiListener == null)
			{
				return;
			}
			
			if (this.childDeletePending)
			{
				this.childDeletePending = false;
				
				this.uiListener.onChildrenLoaded(children);
			}
			else
			{
				this.uiListener.onChildrenSynced(children);
			}
		}
		catch (JsonSyntaxException ex)
		{
			AppLogger.error("LittleFairy", "onGetChildrenCompleted (responce = " + response + ")");
		}
	}
	
	/**
	 * Runs the events upload for all children (id 0) on the thread that delivered this completion.
	 * Before the GUI has started, that also runs the events pull, the pictures upload, the
	 * pictures pull and the local start.
	 */
	private void handleFollowersSyncInDone(final String responce)
	{
		this.startEventsSyncOutThread(0L);
	}
	
	private void handleChildrenSyncInDone(final String response)
	{
		this.sendTeethSyncOut();
	}
	
	private void handleNoop(final String response)
	{
	}
	
	/**
	 * Stores each tooth the server returns, then pulls the server's teeth only while the GUI has
	 * not started. After an edit made from the GUI, the chain stops here.
	 */
	private void handleTeethSyncOutHttp(final String response)
	{
		try
		{
			TeethList teethList = new Gson().fromJson(response, TeethList.class);
			
			if (teethList == null)
			{
				this.logSyncEnd("something fail on onHttpTeethSyncOutCompleted");
				
				return;
			}
			
			for (Tooth tooth : teethList.teeth)
			{
				this.sendToothToDb(tooth);
			}
			
			if (!this.guiStarted)
			{
				this.sendTeethGetServerSync();
			}
		}
		catch (JsonSyntaxException ex)
		{
			this.logSyncEnd("onHttpTeethSyncOutCompleted exception");
		}
	}
	
	/**
	 * Stores each follower the server returns, then pulls the server's followers only while the
	 * GUI has not started.
	 */
	private void handleFollowerSyncOutHttp(final String response)
	{
		try
		{
			UsersList usersList = new Gson().fromJson(response, UsersList.class);
			
			if (usersList == null)
			{
				this.logSyncEnd("something fail on onHttpFollowerSyncOutCompleted");
				
				return;
			}
			
			for (User user : usersList.users)
			{
				this.sendFollowerToDb(user);
			}
			
			if (!this.guiStarted)
			{
				this.sendFollowersGetServerSync();
			}
		}
		catch (JsonSyntaxException ex)
		{
			this.logSyncEnd("onHttpFollowerSyncOutCompleted exception");
		}
	}
	
	/**
	 * Sends the followers sync with an empty uniqueid and email.
	 */
	private void handleTeethSyncInDone(final String response)
	{
		this.sendFollowersSyncOut();
	}
	
	/**
	 * Only a listener-attached add with the cloud on uploads, and the upload is limited to this
	 * follower's child and email.
	 */
	private void handleFollowerAdded(final String response)
	{
		try
		{
			User follower = new Gson().fromJson(response, User.class);
			
			if (this.uiListener != null)
			{
				this.uiListener.onFollowersChanged();
				
				if (this.cloudAvailable)
				{
					this.sendFollowerSync(follower._childUniqueID, follower.email);
				}
			}
		}
		catch (JsonSyntaxException ex)
		{
			AppLogger.error("LittleFairy", "onFollowerAddCompleted (responce = " + response + ")");
		}
	}
	
	private void handleFollowersList(final String response)
	{
		try
		{
			UsersList usersList = new Gson().fromJson(response, UsersList.class);
			
			if (this.uiListener == null)
			{
				return;
			}
			
			this.uiListener.onUsersLoaded(usersList.users, usersList.startPos, usersList.totalRows);
		}
		catch (JsonSyntaxException ex)
		{
			AppLogger.error("LittleFairy", "onFollowersGetListCompleted (responce = " + response + ")");
		}
	}
	
	private void handleUnsubscribedUser(final String response)
	{
		if (this.uiListener == null)
		{
			return;
		}
		
		this.uiListener.onUnsubscribed();
	}
	
	private void handleFollowerDeleted(final String response)
	{
		AppLogger.debug("LittleFairy", response);
		
		try
		{
			User follower = new Gson().fromJson(response, User.class);
			
			if (this.uiListener != null)
			{
				this.uiListener.onFollowersChanged();
				
				if (this.cloudAvailable)
				{
					this.sendFollowerSync(follower._childUniqueID, follower.email);
				}
			}
		}
		catch (JsonSyntaxException ex)
		{
			AppLogger.error("LittleFairy", "onFollowerDeleteCompleted (responce = " + response + ")");
		}
	}
	
	/**
	 * The UI is told before the answer is parsed, so it hears of the addition even when the answer
	 * is not valid JSON. The child in the answer decides whose pictures are uploaded.
	 */
	private void handlePicturesAdded(final String response)
	{
		try
		{
			if (this.uiListener != null)
			{
				this.uiListener.onPictureAddCompleted();
			}
			
			Child child = new Gson().fromJson(response, Child.class);
			
			if (child != null)
			{
				this.startPicturesSyncOutThread(child.id);
			}
		}
		catch (JsonSyntaxException ex)
		{
			AppLogger.error("LittleFairy", "onPicturesAddCompleted (responce = " + response + ")");
		}
	}
	
	private void handlePicturesList(final String response)
	{
		if (this.uiListener == null)
		{
			AppLogger.error("LittleFairy", "no listener attached");
			
			return;
		}
		
		try
		{
			PicturesList picturesList = new Gson().fromJson(response, PicturesList.class);
			
			this.uiListener.onPicturesLoaded(picturesList.pictures);
		}
		catch (JsonSyntaxException ex)
		{
			AppLogger.errorWithException("LittleFairy", "onPicturesGetListCompleted (responce = " + response + ")", ex);
			
			this.uiListener.onError(18, "");
		}
	}
	
	private void handlePictureDeleted(final String response)
	{
		if (this.uiListener == null)
		{
			AppLogger.error("LittleFairy", "no listener attached");
			
			return;
		}
		
		try
		{
			Picture picture = new Gson().fromJson(response, Picture.class);
			
			this.uiListener.onPictureDeleted(picture);
			
			this.startPicturesSyncOutThread(picture._childID);
		}
		catch (JsonSyntaxException ex)
		{
			AppLogger.errorWithException("LittleFairy", "onPictureDeleteCompleted (responce = " + response + ")", ex);
		}
	}
	
	private void handlePictureProfileChanged(final String response)
	{
		if (this.uiListener == null)
		{
			AppLogger.error("LittleFairy", "no listener attached");
			
			return;
		}
		
		try
		{
			Picture picture = new Gson().fromJson(response, Picture.class);
			
			this.uiListener.onPictureProfileChanged(picture);
			
			this.startPicturesSyncOutThread(picture._childID);
		}
		catch (JsonSyntaxException ex)
		{
			AppLogger.errorWithException("LittleFairy", "vkOnPictureProfileChanged (responce = " + response + ")", ex);
		}
	}
	
	/**
	 * The listener is told before syncChildrenList writes the list, and without a listener nothing
	 * is written. A URL_CHILDREN_GET_SERVER_SYNC_IN completion from the database then starts the
	 * teeth stage.
	 */
	private void handleChildrenServerSync(final String response)
	{
		try
		{
			ChildrenList childrenList = new Gson().fromJson(response, ChildrenList.class);
			
			if (this.uiListener == null)
			{
				return;
			}
			
			this.uiListener.onChildrenServerSynced();
			
			this.localDb.syncChildrenList(childrenList);
		}
		catch (JsonSyntaxException ex)
		{
			this.logSyncEnd("onHttpChildrenGetServerSyncCompleted exception");
		}
	}
	
	/**
	 * Works like handleChildrenServerSync. A URL_FOLLOWERS_GET_SERVER_SYNC_IN completion then
	 * starts the events stage.
	 */
	private void handleFollowersServerSync(final String response)
	{
		try
		{
			UsersList usersList = new Gson().fromJson(response, UsersList.class);
			
			if (this.uiListener == null)
			{
				return;
			}
			
			this.uiListener.onFollowersServerSynced();
			
			this.localDb.syncFollowersList(usersList);
		}
		catch (JsonSyntaxException ex)
		{
			this.logSyncEnd("onHttpFollowersGetServerSyncCompleted exception");
		}
	}
	
	/**
	 * Works like handleChildrenServerSync. A URL_TEETH_GET_SERVER_SYNC_IN completion then starts
	 * the followers upload.
	 */
	private void handleTeethServerSync(final String response)
	{
		try
		{
			TeethList teethList = new Gson().fromJson(response, TeethList.class);
			
			if (this.uiListener == null)
			{
				return;
			}
			
			this.uiListener.onTeethServerSynced();
			
			this.localDb.syncTeeth(teethList);
		}
		catch (JsonSyntaxException ex)
		{
			this.logSyncEnd("onHttpTeethGetServerSyncCompleted exception");
		}
	}
	
	/**
	 * Each child the server returns is written back and the local list is reloaded for the UI. The
	 * server pull follows only before the GUI has started and only with the cloud on.
	 */
	private void handleChildrenSyncOutHttp(final String response)
	{
		try
		{
			ChildrenList childrenList = new Gson().fromJson(response, ChildrenList.class);
			
			if (childrenList == null)
			{
				this.logSyncEnd("something fail on onHttpChildrenSyncOutCompleted");
				
				return;
			}
			
			for (Child child : childrenList.children)
			{
				this.sendChildToDb(child);
			}
			
			if (this.useLocalDb)
			{
				Hashtable request = new Hashtable();
				
				this.fillCommonParams(UrlConstants.URL_GET_CHILDREN, request);
				
				this.localDb.executeRequest(request);
			}
			
			if (!this.guiStarted && this.cloudAvailable)
			{
				this.sendChildrenGetServerSync();
			}
		}
		catch (JsonSyntaxException ex)
		{
			this.logSyncEnd("onHttpChildSyncOutCompleted exception");
		}
	}
	
	/**
	 * Besides logging, this ends a sync path by calling sendInitialSync.
	 */
	private void logSyncEnd(final String from)
	{
		AppLogger.debug("LittleFairy", "onRemoteSyncEnd " + from);
		
		this.sendInitialSync();
	}
	
	private void logHttpStep(final String step, final int urlId, final String data)
	{
		AppLogger.info("LittleFairy", step + " (type = " + urlId + ") (" + UrlConstants.urlName(urlId) + ") (data = " + data + ")");
	}
	
	private String nonNull(String s)
	{
		return s == null ? "" : s;
	}
	
	/**
	 * A blocking events upload. Reading the events, posting them and applying the answer all go
	 * through one executor while this thread waits. Having nothing to send, or the cloud being
	 * off, throws into the catch, so runEventsSyncIn still runs when the GUI has not started.
	 * After an upload made while the GUI is running, the listener gets onSyncDone.
	 */
	private void runEventsSyncOut(final long initialChildID)
	{
		ExecutorService executor = null;
		
		try
		{
			executor = Executors.newSingleThreadExecutor();
			
			Future future = executor.submit(() ->
			{
				return localDb.getEventsForSync(initialChildID);
			});
			
			String responce = (String)future.get();
			
			this.logHttpStep("onDBQueryCompleted", UrlConstants.URL_EVENTS_SYNC_OUT, responce);
			
			Event[] events = new Gson().fromJson(responce, Event[].class);
			
			if ((events == null) || (events.length == 0) || !this.cloudAvailable)
			{
				throw new Exception("no local events to update or not cloud avail");
			}
			
			AppLogger.debug("LittleFairy", "onEventsSyncOutCompleted (size = " + events.length + ")");
			
			final Hashtable eventsRequest = new Hashtable();
			
			this.fillCommonParams(UrlConstants.URL_EVENTS_SYNC_OUT, eventsRequest);
			
			eventsRequest.put("count", String.valueOf(events.length));
			
			int counter = 0;
			
			for (Event event : events)
			{
				// Only the file name of an existing file is sent as path; a missing file sends an
				// empty path.
				String filePath = "";
				
				if (event.path != null)
				{
					File file = new File(event.path);
					
					if (file.exists())
					{
						filePath = file.getName();
					}
				}
				
				eventsRequest.put("id[" + counter + "]", String.valueOf(event.id));
				eventsRequest.put("eventuid[" + counter + "]", String.valueOf(event.uniqueId));
				eventsRequest.put("type[" + counter + "]", String.valueOf(event.type));
				eventsRequest.put("date[" + counter + "]", this.nonNull(event.date));
				eventsRequest.put("descri[" + counter + "]", this.nonNull(event.text));
				eventsRequest.put("extra1[" + counter + "]", this.nonNull(event.extra1));
				eventsRequest.put("path[" + counter + "]", filePath);
				eventsRequest.put("status[" + counter + "]", String.valueOf(event.pendingStatus));
				eventsRequest.put("datemod[" + counter + "]", this.nonNull(event.dateMod));
				eventsRequest.put("uniqueid[" + counter + "]", this.nonNull(event._childUniqueID));
				
				// new local events carry their attached file as base64
				if ((event.pendingStatus == 0) && event.uniqueId.isEmpty())
				{
					// A new event with no path gets no base64 key at all, while events that are
					// not new get an empty one. out.close() writes the final base64 block, so
					// output is read only after it.
					if ((event.path != null) && !event.path.isEmpty())
					{
						File file = new File(event.path);
						
						FileInputStream fis = new FileInputStream(file);
						
						byte[] buffer = new byte[1024];
						
						ByteArrayOutputStream output = new ByteArrayOutputStream();
						
						Base64OutputStream out = new Base64OutputStream(output, android.util.Base64.DEFAULT);
						
						int read = 0;
						
						while ((read = fis.read(buffer)) != -1)
						{
							out.write(buffer, 0, read);
						}
						
						fis.close();
						
						out.close();
						
						String base64 = output.toString();
						
						eventsRequest.put("base64[" + counter + "]", base64);
					}
				}
				else
				{
					eventsRequest.put("base64[" + counter + "]", "");
				}
				
				counter += 1;
			}
			
			future = executor.submit(() ->
			{
				return this.httpClient.postSynchronously(eventsRequest, this.requestHeaders);
			});
			
			responce = (String)future.get();
			
			this.logHttpStep("onHttpCompleted", UrlConstants.URL_EVENTS_SYNC_OUT, responce);
			
			if ((responce == null) || responce.equals(""))
			{
				throw new Exception("bad http data");
			}
			
			EventsList eventsList = new Gson().fromJson(responce, EventsList.class);
			
			if (eventsList == null)
			{
				throw new Exception("bad json data");
			}
			
			// Each changed event is written back to the database. A voice note (type 7) is also
			// registered with VoiceNotesManager using its local and remote paths.
			for (Event changedEvent : eventsList.events)
			{
				responce = this.localDb.syncEventIn(changedEvent);
				
				AppLogger.debug("LittleFairy", "eventSyncInCompleted (response = " + responce + ")");
				
				changedEvent = new Gson().fromJson(responce, Event.class);
				
				if ((changedEvent != null) && (changedEvent.type == 7))
				{
					VoiceNotesManager.getInstance().addVoiceNote(changedEvent.uniqueId, changedEvent.path, changedEvent._remotePath);
				}
			}
			
			this.logHttpStep("onDBQueryCompleted", UrlConstants.URL_EVENTS_SYNC_IN, "");
			
			if (this.guiStarted)
			{
				if (this.uiListener != null)
				{
					this.uiListener.onSyncDone();
				}
			}
		}
		catch (final InterruptedException | ExecutionException | JsonSyntaxException e)
		{
			AppLogger.warn("LittleFairy", "eventsSyncOut fail (1): " + e.getMessage());
		}
		catch (Exception e)
		{
			AppLogger.warn("LittleFairy", "eventsSyncOut fail (2): " + e.getMessage());
		}
		finally
		{
			executor.shutdown();
		}
		
		// Reached after success and failure alike.
		if (!this.guiStarted)
		{
			this.runEventsSyncIn();
		}
	}
	
	/**
	 * Pulls the server events for currentUser and applies them locally on the executor thread.
	 * Whatever the outcome, a listener gets onEventsServerSynced and the pictures stage starts.
	 */
	private void runEventsSyncIn()
	{
		ExecutorService executor = Executors.newSingleThreadExecutor();
		final Hashtable eventsRequest = new Hashtable();
		
		// currentUser.id is read before the try, so this stage needs a user.
		eventsRequest.put("userid", String.valueOf(this.currentUser.id));
		
		this.fillCommonParams(UrlConstants.URL_EVENTS_GET_SERVER_SYNC, eventsRequest);
		
		Future future = executor.submit(() ->
		{
			return this.httpClient.postSynchronously(eventsRequest, this.requestHeaders);
		});
		
		try
		{
			String responce = (String)future.get();
			
			this.logHttpStep("onHttpCompleted", UrlConstants.URL_EVENTS_GET_SERVER_SYNC, responce);
			
			if ((responce == null) || responce.equals(""))
			{
				throw new Exception("bad http data");
			}
			
			final EventsList eventsList = new Gson().fromJson(responce, EventsList.class);
			
			if (eventsList == null)
			{
				throw new Exception("bad json data");
			}
			
			// The database write runs on the same single executor thread and get() waits for it,
			// so onEventsServerSynced below comes after the write.
			executor.submit(() ->
			{
				localDb.syncEvents(eventsList);
			}).get();
			
			this.logHttpStep("onDBQueryCompleted", UrlConstants.URL_EVENTS_GET_SERVER_SYNC_IN, "");
		}
		catch (final InterruptedException | ExecutionException | JsonSyntaxException e)
		{
			AppLogger.debug("LittleFairy", "eventsGetServerSync fail: " + e.getMessage());
		}
		catch (Exception e)
		{
			AppLogger.debug("LittleFairy", "eventsGetServerSync fail: " + e.getMessage());
		}
		finally
		{
			executor.shutdown();
		}
		
		if (this.uiListener != null)
		{
			this.uiListener.onEventsServerSynced();
			
			this.startPicturesSyncOutThread(0L);
		}
	}
	
	/**
	 * Built like runEventsSyncOut, for pictures. Here a new picture is one with pendingStatus 1
	 * and an empty uniqueId, and its image is read by name from PicturesManager's pictures
	 * directory. A missing file sends no base64 key.
	 */
	private void runPicturesSyncOut(final long initialChildID)
	{
		ExecutorService executor = null;
		
		try
		{
			executor = Executors.newSingleThreadExecutor();
			
			Future future = executor.submit(() ->
			{
				return localDb.getPicturesForSync(initialChildID);
			});
			
			String responce = (String)future.get();
			
			this.logHttpStep("onDBQueryCompleted", UrlConstants.URL_PICTURES_SYNC_OUT, responce);
			
			Picture[] pictures = new Gson().fromJson(responce, Picture[].class);
			
			if ((pictures == null) || (pictures.length == 0) || !this.cloudAvailable)
			{
				throw new Exception("no local pictures to update or not cloud avail");
			}
			
			AppLogger.debug("LittleFairy", "onPicturesSyncOutCompleted (size = " + pictures.length + ")");
			
			final Hashtable picturesRequest = new Hashtable();
			
			this.fillCommonParams(UrlConstants.URL_PICTURES_SYNC_OUT, picturesRequest);
			
			picturesRequest.put("count", String.valueOf(pictures.length));
			
			int counter = 0;
			
			for (Picture picture : pictures)
			{
				picturesRequest.put("id[" + counter + "]", String.valueOf(picture.id));
				picturesRequest.put("picuid[" + counter + "]", String.valueOf(picture.uniqueId));
				picturesRequest.put("type[" + counter + "]", String.valueOf(picture.type));
				picturesRequest.put("main[" + counter + "]", picture.main ? "1" : "0");
				picturesRequest.put("path[" + counter + "]", this.nonNull(picture.name));
				picturesRequest.put("status[" + counter + "]", String.valueOf(picture.pendingStatus));
				picturesRequest.put("date[" + counter + "]", this.nonNull(picture.date));
				picturesRequest.put("datemod[" + counter + "]", this.nonNull(picture.dateMod));
				picturesRequest.put("uniqueid[" + counter + "]", this.nonNull(picture._childUniqueID));
				
				// new local pictures carry the image file as base64
				if ((picture.pendingStatus == 1) && picture.uniqueId.isEmpty())
				{
					String imagePath = PicturesManager.getPicturesDirectory() + File.separator + picture.name;
					
					AppLogger.debug("LittleFairy", "IMG = " + imagePath);
					
					File file = new File(imagePath);
					
					if (file.exists())
					{
						FileInputStream fis = new FileInputStream(file);
						
						byte[] buffer = new byte[1024];
						
						ByteArrayOutputStream output = new ByteArrayOutputStream();
						
						Base64OutputStream out = new Base64OutputStream(output, android.util.Base64.DEFAULT);
						
						int read = 0;
						
						while ((read = fis.read(buffer)) != -1)
						{
							out.write(buffer, 0, read);
						}
						
						fis.close();
						
						out.close();
						
						String base64 = output.toString();
						
						picturesRequest.put("base64[" + counter + "]", base64);
					}
				}
				else
				{
					picturesRequest.put("base64[" + counter + "]", "");
				}
				
				counter += 1;
			}
			
			future = executor.submit(() ->
			{
				return this.httpClient.postSynchronously(picturesRequest, this.requestHeaders);
			});
			
			responce = (String)future.get();
			
			this.logHttpStep("onHttpCompleted", UrlConstants.URL_PICTURES_SYNC_OUT, responce);
			
			if ((responce == null) || responce.equals(""))
			{
				throw new Exception("bad http data");
			}
			
			PicturesList picturesList = new Gson().fromJson(responce, PicturesList.class);
			
			if (picturesList == null)
			{
				throw new Exception("bad json data");
			}
			
			// Pictures with a remote path are registered with PicturesManager. A status of -1
			// removes the local file named with the uniqueId plus .jpg.
			for (Picture changedPicture : picturesList.pictures)
			{
				responce = this.localDb.syncPictureIn(changedPicture);
				
				AppLogger.debug("LittleFairy", "pictureSyncInCompleted (response = " + responce + ")");
				
				changedPicture = new Gson().fromJson(responce, Picture.class);
				
				if (changedPicture != null)
				{
					if (changedPicture._remotePath != null)
					{
						PicturesManager.getInstance().addPicture(changedPicture.uniqueId, changedPicture.path, changedPicture._remotePath);
					}
					
					if (changedPicture.pendingStatus == -1)
					{
						PicturesManager.getInstance().removePicture(changedPicture.uniqueId + ".jpg");
					}
				}
			}
			
			this.logHttpStep("onDBQueryCompleted", UrlConstants.URL_PICTURES_SYNC_IN, "");
		}
		catch (final InterruptedException | ExecutionException | JsonSyntaxException e)
		{
			AppLogger.warn("LittleFairy", "picturesSyncOut fail (1): " + e.getMessage());
		}
		catch (Exception e)
		{
			AppLogger.warn("LittleFairy", "picturesSyncOut fail (2): " + e.getMessage());
		}
		finally
		{
			executor.shutdown();
		}
		
		if (!this.guiStarted)
		{
			this.runPicturesSyncIn();
		}
	}
	
	/**
	 * The last network stage of the initial sync, built like runEventsSyncIn. With a listener it
	 * reports onPicturesSyncDone and calls logSyncEnd, whose local HOLA starts the GUI; without a
	 * listener the chain ends here.
	 */
	private void runPicturesSyncIn()
	{
		ExecutorService executor = Executors.newSingleThreadExecutor();
		final Hashtable picturesRequest = new Hashtable();
		
		picturesRequest.put("userid", String.valueOf(this.currentUser.id));
		
		this.fillCommonParams(UrlConstants.URL_PICTURES_GET_SERVER_SYNC, picturesRequest);
		
		Future future = executor.submit(() ->
		{
			return this.httpClient.postSynchronously(picturesRequest, this.requestHeaders);
		});
		
		try
		{
			String responce = (String)future.get();
			
			this.logHttpStep("onHttpCompleted", UrlConstants.URL_PICTURES_GET_SERVER_SYNC, responce);
			
			if ((responce == null) || responce.equals(""))
			{
				throw new Exception("bad http data");
			}
			
			final PicturesList picturesList = new Gson().fromJson(responce, PicturesList.class);
			
			if (picturesList == null)
			{
				throw new Exception("bad json data");
			}
			
			executor.submit(() ->
			{
				localDb.syncPictures(picturesList);
			}).get();
			
			this.logHttpStep("onDBQueryCompleted", UrlConstants.URL_PICTURES_GET_SERVER_SYNC_IN, "");
		}
		catch (final InterruptedException | ExecutionException | JsonSyntaxException e)
		{
			AppLogger.debug("LittleFairy", "eventsGetServerSync fail: " + e.getMessage());
		}
		catch (Exception e)
		{
			AppLogger.debug("LittleFairy", "eventsGetServerSync fail: " + e.getMessage());
		}
		finally
		{
			executor.shutdown();
		}
		
		if (this.uiListener != null)
		{
			this.uiListener.onPicturesSyncDone();
			
			this.logSyncEnd("onPicturesGetServerSyncInCompleted");
		}
	}
	
	/**
	 * A blocking purchases upload under command 52, sending the user, the device id and every
	 * pending purchase. The answer is written back one purchase at a time. Having nothing to send,
	 * the cloud being off, or any error is only logged, and no further stage starts.
	 */
	private void runPurchasesSyncOut()
	{
		ExecutorService executor = null;
		
		try
		{
			executor = Executors.newSingleThreadExecutor();
			
			Future future = executor.submit(() ->
			{
				return localDb.getPurchasesForSync();
			});
			
			String responce = (String)future.get();
			
			this.logHttpStep("onDBQueryCompleted", 52, responce);
			
			PurchaseItem[] purshases = new Gson().fromJson(responce, PurchaseItem[].class);
			
			if ((purshases == null) || (purshases.length == 0) || !this.cloudAvailable)
			{
				throw new Exception("no local purchases to update or not cloud avail");
			}
			
			AppLogger.debug("LittleFairy", "onPurchasesSyncOutCompleted (size = " + purshases.length + ")");
			
			int counter = 0;
			final Hashtable purchasesRequest = new Hashtable();
			
			this.fillCommonParams(52, purchasesRequest);
			
			purchasesRequest.put("count", String.valueOf(purshases.length));
			
			if (this.currentUser != null)
			{
				purchasesRequest.put("userid", String.valueOf(this.currentUser.id));
				purchasesRequest.put("email", this.encodeEmail(this.currentUser.email));
			}
			
			purchasesRequest.put("uniqueid", String.valueOf(this.deviceUniqueId));
			
			for (PurchaseItem purshase : purshases)
			{
				purchasesRequest.put("id[" + counter + "]", String.valueOf(purshase.id));
				purchasesRequest.put("purchaseuid[" + counter + "]", String.valueOf(purshase.uniqueId));
				purchasesRequest.put("orderid[" + counter + "]", String.valueOf(purshase.orderID));
				purchasesRequest.put("productid[" + counter + "]", this.nonNull(purshase.skuID));
				purchasesRequest.put("token[" + counter + "]", this.nonNull(purshase.purchaseToken));
				purchasesRequest.put("status[" + counter + "]", String.valueOf(purshase.pendingStatus));
				purchasesRequest.put("datemod[" + counter + "]", this.nonNull(purshase.dateMod));
				
				counter += 1;
			}
			
			future = executor.submit(() ->
			{
				return this.httpClient.postSynchronously(purchasesRequest, this.requestHeaders);
			});
			
			responce = (String)future.get();
			
			this.logHttpStep("onHttpCompleted", 52, responce);
			
			if ((responce == null) || responce.equals(""))
			{
				throw new Exception("bad http data");
			}
			
			PurchaseList purchasesList = new Gson().fromJson(responce, PurchaseList.class);
			
			if (purchasesList == null)
			{
				throw new Exception("bad json data");
			}
			
			for (PurchaseItem changedPurchase : purchasesList.purchases)
			{
				this.localDb.syncPurchaseIn(changedPurchase);
				
				AppLogger.debug("LittleFairy", "REMOTE ID = " + changedPurchase.skuID);
				
				if (this.storeItems != null)
				{
					// drop local store items confirmed by the server
					for (Iterator<StoreItem> iterator = this.storeItems.iterator(); iterator.hasNext(); )
					{
						StoreItem storeItem = iterator.next();
						
						AppLogger.debug("LittleFairy", "LOCAL ID = " + storeItem.id);
						
						if (storeItem.id.equals(changedPurchase.skuID))
						{
							AppLogger.debug("LittleFairy", "REMOVE LOCAL ID = " + storeItem.id);
							
							iterator.remove();
						}
					}
				}
			}
			
			this.logHttpStep("onDBQueryCompleted", 53, "");
		}
		catch (final InterruptedException | ExecutionException | JsonSyntaxException e)
		{
			AppLogger.debug("LittleFairy", "purchasesSyncOut fail: " + e.getMessage());
		}
		catch (Exception e)
		{
			AppLogger.debug("LittleFairy", "purchasesSyncOut fail: " + e.getMessage());
		}
		finally
		{
			executor.shutdown();
		}
	}
	
	/**
	 * Runs on a new thread. It saves the purchases, adds their count to the user's rewarded voice
	 * notes, answers the callback, then runs the purchases upload on this same thread. currentUser
	 * must be set. Worked example: rewarded 2 and a list of 3 leave 5.
	 */
	@Override
	public void onListLoaded(List list, Completion callback)
	{
		Runnable runnable = () ->
		{
			this.localDb.savePurchases(list);
			
			if (this.currentUser.voiceNotesSettings != null)
			{
				this.currentUser.voiceNotesSettings.rewarded += list.size();
			}
			
			if (callback != null)
			{
				callback.onComplete();
			}
			
			startPurchasesSyncOutThread();
		};
		
		new Thread(runnable).start();
	}
}
