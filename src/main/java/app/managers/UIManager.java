/*
 * Keeps app-wide UI state in one lazily created instance and turns callbacks from the cloud sync
 * client into updates on whichever screen is visible. setVisibleActivity records that activity and
 * its layout id. Callbacks that touch the UI return early unless an activity is set, and most also
 * check the layout. They then post work to the UI thread and cast the activity to MainActivity or
 * SetupActivity. The instance also holds the loaded children and the selected index, the current
 * tooth id list, a queue of pending tasks and settings copied from the fetched user. Picture files
 * live in subfolders of the external cache directory, and a child's profile image is stored under
 * the child id plus .jpg.
 */
package app.managers;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.preference.PreferenceManager;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.firebase.messaging.FirebaseMessaging;

import app.util.AppLogger;
import app.util.ImageCache;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Vector;

import app.api.CloudSyncManager;
import app.api.RequestOptions;
import app.api.SyncListener;

import net.soltarel.littlefairy.LFApplication;
import net.soltarel.littlefairy.R;
import net.soltarel.littlefairy.core.data.Child;
import net.soltarel.littlefairy.core.data.Dentist;
import net.soltarel.littlefairy.core.data.Picture;
import net.soltarel.littlefairy.core.data.StoreSettings;
import net.soltarel.littlefairy.core.data.Tooth;
import net.soltarel.littlefairy.core.data.User;
import net.soltarel.littlefairy.ui.MainActivity;
import net.soltarel.littlefairy.ui.DialogUtils;
import net.soltarel.littlefairy.ui.onboarding.OnboardingActivity;
import net.soltarel.littlefairy.ui.setup.SetupActivity;

import app.comics.PendingTask;
import app.comics.Session;

public class UIManager implements SyncListener {

    /**
     * Shared instance, built by getInstance and dropped by reset so that the next getInstance
     * builds a fresh one.
     */
    private static UIManager instance = null;

    /**
     * Activity that callbacks report to. Callbacks that update the UI return early while it is
     * null.
     */
    private Activity activity       = null;
    /**
     * Layout resource id passed in with the activity. Callbacks compare it with activity_main or
     * activity_setup to decide whether the cast to MainActivity or SetupActivity applies.
     */
    private int activityLayout      = 0;

    private ImageCache imageCache   = null;
    /**
     * Fragment name stack; isTopFragment compares its top name.
     */
    private StackManager stack        = new StackManager();

    /**
     * Children from the last load or sync. When this is null or empty no child is selected, and
     * getCurrentChild returns null.
     */
    private Child[] children        = null;
    /**
     * Index into children of the selected child. setCurrentChildIndex stores any value, and the
     * indexed getters such as isMaleAt compare it with the array length.
     */
    private int childIndex          = 0;

    private Uri photoUri            = null;
    private Uri captureUri          = null;
    private Bitmap cachedBitmap     = null;

    private String privatePath      = null;
    /**
     * Path of the file written by the last successful saveChildPhoto, read through
     * getLastPicturePath.
     */
    private String lastPicturePath  = null;
    /**
     * Tooth ids of the current child as last delivered by onIdsLoaded. countPositiveTeeth and
     * countNegativeTeeth count the positive and negative ids separately, and clearTeeth sets this
     * back to null.
     */
    private int[] teethIds;
    private Tooth selectedTooth     = null;
    
    private ArrayList packageNames  = new ArrayList(10);

    /**
     * Resolved activities for a plain-text send intent. Filled in onUserFetched and null until a
     * user has been fetched.
     */
    private Vector shareTargets     = null;

    /**
     * These three values go into each RequestOptions: enabled becomes cloudAvailable, connected
     * becomes internetAvailable and userEmail becomes email.
     */
    private boolean enabled         = true;
    private String userEmail        = "";
    private boolean connected       = false;

    private String androidId            = null;

    public long lastChildId             = 0;
    public long lastEventId             = 0;
    public boolean hasPendingSync       = false;
    public Child currentChild           = null;

    /**
     * File name chosen by the last saveChildPhoto call. It is set before the write, so it changes
     * even when writing then fails.
     */
    public String lastImageName         = null;

    /**
     * Middle part of generated photo names, which take the form uniqueID_counter_index.jpg in
     * saveChildPhoto.
     */
    public int pictureCounter           = 0;

    /**
     * Set through setLocation. The coordinate getters report 0 while it is null.
     */
    private Location location           = null;
    /**
     * Copied from the fetched user. isReadyForLocation needs both this flag and the syncing flag.
     */
    private boolean locationAvailable   = false;

    private boolean syncing             = false;

    /**
     * This and the following settings are copied from the fetched user in onUserFetched.
     */
    private String shareDeepLink        = null;
    private String website              = null;
    /**
     * Kept as text and converted by getMarkersMaxDistance.
     */
    private String markersMaxDistance   = null;
    private boolean tester              = false;
    private boolean advertise           = true;
    private boolean voiceNotesEnabled   = false;

    private boolean capturing           = false;
    /**
     * Side length in pixels of the square images saved by saveChildPhoto. It is 192 until
     * onUserFetched replaces it with the user's picture size.
     */
    private int pictureSize             = 192;

    /**
     * Number of store products in the fetched user's store settings, or zero when the list is
     * null.
     */
    private int productCount            = 0;

    private String tmpName                      = null;

    /**
     * Queue of PendingTask objects, looked up and removed by page id and emptied by clearTeeth.
     */
    private Vector pendingTasks                 = new Vector();

    /**
     * The image cache is pointed at the pictures folder, and that folder is created. mkdirs
     * returns false when the folder already exists, and that result is ignored.
     */
    public UIManager() {

        imageCache = new ImageCache();
        imageCache.setCacheDirectory(getPicturesPath());
        getPicturesFolder().mkdirs();

        packageNames.add("com.whatsapp");
        packageNames.add("com.facebook.katana");
        packageNames.add("com.twitter.android");
        packageNames.add("com.google.android.gm");
    }

    /**
     * Builds a drawable name from the tooth id and a state suffix, then resolves it by name at run
     * time. Ids 1 to 20 cover the upper sx, upper dx, lower sx and lower dx sides, five teeth
     * each, in that order.
     */
    public static int toothDrawableId(Tooth tooth, boolean forTimeline, boolean forDialog) {

        String resName                              = "";

        switch ((int)tooth.id) {
            case 1:
                resName = "upper_sx_central_incisor";
                break;
            case 2:
                resName = "upper_sx_lateral_incisor";
                break;
            case 3:
                resName = "upper_sx_canine";
                break;
            case 4:
                resName = "upper_sx_1mol";
                break;
            case 5:
                resName = "upper_sx_2mol";
                break;
            case 6:
                resName = "upper_dx_central_incisor";
                break;
            case 7:
                resName = "upper_dx_lateral_incisor";
                break;
            case 8:
                resName = "upper_dx_canine";
                break;
            case 9:
                resName = "upper_dx_1mol";
                break;
            case 10:
                resName = "upper_dx_2mol";
                break;
            case 11:
                resName = "lower_sx_central_incisor";
                break;
            case 12:
                resName = "lower_sx_lateral_incisor";
                break;
            case 13:
                resName = "lower_sx_canine";
                break;
            case 14:
                resName = "lower_sx_1mol";
                break;
            case 15:
                resName = "lower_sx_2mol";
                break;
            case 16:
                resName = "lower_dx_central_incisor";
                break;
            case 17:
                resName = "lower_dx_lateral_incisor";
                break;
            case 18:
                resName = "lower_dx_canine";
                break;
            case 19:
                resName = "lower_dx_1mol";
                break;
            case 20:
                resName = "lower_dx_2mol";
                break;
        }

        // Timeline mode shows only eruption, so a tooth not yet erupted gets _none. Dialog mode
        // shows only loss and adds _lost. The default mode checks lost before erupted. Example:
        // tooth 3, erupted and lost, in default mode resolves upper_sx_canine_lost.
        if (forTimeline) {
            if (!tooth.isErupted()) resName += "_none";
        }
        else if (forDialog) {
            if (tooth.isLost()) resName += "_lost";
        }
        else {
            if (tooth.isLost()) resName += "_lost";
            else
            if (!tooth.isErupted()) resName += "_none";
        }

        // The context comes from the shared instance, so it is the visible activity when one is
        // set, otherwise the application context.
        Context ctx                                 = getInstance().getContext();

        // -1 survives only if getIdentifier throws. A name with no matching resource makes
        // getIdentifier return 0.
        int id                                      = -1;

        try {
            id                                      = ctx.getResources().getIdentifier(resName, "drawable", ctx.getPackageName());
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return id;
    }

    /**
     * Maps ids to drawables in the same way as toothDrawableId, but uses compile-time R constants
     * and adds no state suffix. The long is cast to int, and any order outside 1 to 20 returns 0.
     */
    public static int toothDrawableResId(long order) {

        switch ((int)order) {
            case 1:
                return R.drawable.upper_sx_central_incisor;
            case 2:
                return R.drawable.upper_sx_lateral_incisor;
            case 3:
                return R.drawable.upper_sx_canine;
            case 4:
                return R.drawable.upper_sx_1mol;
            case 5:
                return R.drawable.upper_sx_2mol;
            case 6:
                return R.drawable.upper_dx_central_incisor;
            case 7:
                return R.drawable.upper_dx_lateral_incisor;
            case 8:
                return R.drawable.upper_dx_canine;
            case 9:
                return R.drawable.upper_dx_1mol;
            case 10:
                return R.drawable.upper_dx_2mol;
            case 11:
                return R.drawable.lower_sx_central_incisor;
            case 12:
                return R.drawable.lower_sx_lateral_incisor;
            case 13:
                return R.drawable.lower_sx_canine;
            case 14:
                return R.drawable.lower_sx_1mol;
            case 15:
                return R.drawable.lower_sx_2mol;
            case 16:
                return R.drawable.lower_dx_central_incisor;
            case 17:
                return R.drawable.lower_dx_lateral_incisor;
            case 18:
                return R.drawable.lower_dx_canine;
            case 19:
                return R.drawable.lower_dx_1mol;
            case 20:
                return R.drawable.lower_dx_2mol;
        }

        return 0;
    }

    /**
     * Opens the file for writing through the FileProvider authority, so the file must lie under a
     * path the provider exposes; otherwise getUriForFile throws and null is returned. The caller
     * owns the returned descriptor and closes it once done with it.
     */
    public static ParcelFileDescriptor fileDescriptorFor(File file) {

        ContentResolver cr                          = LFApplication.getAppContext().getContentResolver();

        Context context                             = LFApplication.getAppContext();

        Uri uri                                     = null;

        try {
            uri                                     = FileProvider.getUriForFile(context, context.getString(R.string.fileprovider_authoriry), file);
        }
        catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        if (uri == null) return null;

        ParcelFileDescriptor parcelFd               = null;

        try {
            // Mode w opens the file for writing. A FileNotFoundException from the resolver is
            // logged and ends in the null return below.
            parcelFd                                = cr.openFileDescriptor(uri, "w");

            return parcelFd;
        }
        catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Decodes path/name into a bitmap. A null or empty name or path, a missing file or an
     * IOException gives null, and decodeStream itself returns null for data it cannot decode.
     */
    private Bitmap loadBitmap(String path, String name) {

        if (name == null || name.equals("")) return null;
        if (path == null || path.equals("")) return null;

        File file                                   = new File(path, name);
        if (!file.exists()) return null;

        try (InputStream inputStream               = new FileInputStream(file)) {

            return BitmapFactory.decodeStream(inputStream);
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Deletes path/name if it exists. Null or empty arguments are ignored, and the result of
     * delete is not checked.
     */
    private void deleteFile(String path, String name) {

        if (name == null || name.equals("")) return;
        if (path == null || path.equals("")) return;

        File file                                   = new File(path, name);
        if (file.exists()) file.delete();
    }

    /**
     * Returns true only when external storage is mounted read-write. A read-only mount sets
     * sdAvailable but not sdWriteable, so the method returns false.
     */
    public static boolean isStorageAvailable() {

        boolean sdAvailable                         = false;
        boolean sdWriteable                         = false;

        String state                                = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(state)) {

            sdAvailable                             = true;
            sdWriteable                             = true;
        }
        else
        if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            sdAvailable                             = true;
        }

        return sdAvailable && sdWriteable;
    }

    /**
     * No active network gives false. A network that is still connecting counts as available.
     */
    public static boolean isNetworkAvailable(Context context) {

        ConnectivityManager connMngr                = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo ni                              = connMngr.getActiveNetworkInfo();

        return (ni != null) && ni.isConnectedOrConnecting();
    }

    /**
     * Streams src into dst in 1024-byte chunks, replacing any existing dst. Errors are printed,
     * and the caller gets no result back.
     */
    private void copyFile(File src, File dst) {

        try {
            InputStream in                          = new FileInputStream(src);
            OutputStream out                        = new FileOutputStream(dst);

            AppLogger.debug("UIManager", "copying " + src.getAbsolutePath() + " to " + dst.getAbsolutePath() + " ...");

            byte[] buf                              = new byte[1024];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            in.close();
            out.close();
        }
        catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Example: "mARIO" becomes "Mario". A null or empty name becomes the localized son or daughter
     * word when generic is true, otherwise it stays empty.
     */
    private String formatChildName(String name, int gender, boolean generic) {

        // LowerCase, poi primo carattere e tutto il resto

        Resources res                               = activity.getResources();

        String fmtName                              = name;
        if (fmtName == null || fmtName.equals("")) {
            if (generic)
                fmtName                             = res.getString(isFemale(gender) ? R.string.daughter : R.string.son);
            else
                fmtName                             = "";
        }

        // Empty text must return here, because substring(0, 1) throws on an empty string.
        if (fmtName.equals("")) return fmtName;

        return fmtName.substring(0, 1).toUpperCase() + fmtName.substring(1).toLowerCase();
    }

    /**
     * Forwards a setup progress step to the setup screen, and only while activity_setup is the
     * visible layout. The instanceof check inside the runnable reads the activity field at run
     * time, when a different activity may have been set.
     */
    private void notifySetupStep(int step) {

        if (activity == null) return;
        if (activityLayout != R.layout.activity_setup) return;

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!(activity instanceof SetupActivity)) return;

                ((SetupActivity)activity).selectSetupStep(step);
            }
        });
    }

    /**
     * Removes a profile image, named after the child id plus .jpg, from the pictures folder.
     */
    private void removeChildPicture(String name) {

        final String appFolder                      = getPicturesPath();

        deleteFile(appFolder, name);
    }

    /**
     * Removes a picture file from the pictures folder by name.
     */
    private void removePicture(String name) {

        final String appFolder                      = getPicturesPath();

        deleteFile(appFolder, name);
    }

    /**
     * Drops the instance together with its children, tooth ids and pending tasks. The next
     * getInstance builds a new one and reads the device id and connectivity again.
     */
    public static void reset() {

        instance                                    = null;
    }

    /**
     * Context.getExternalCacheDir may return null when shared storage is not available. The path
     * builders below call toString on this result.
     */
    private File externalCacheDir() {

        return LFApplication.getAppContext().getExternalCacheDir();
    }

    /**
     * Synchronized so that concurrent first calls build only one instance. The new instance gets
     * the device id and current connectivity before any caller sees it.
     */
    public static synchronized UIManager getInstance() {

        if (instance == null) {
            AppLogger.debug("UIManager", "creating UIManager");
            instance                                = new UIManager();

            instance.setAndroidId(LFApplication.getAndroidId());

            instance.setConnected(UIManager.isNetworkAvailable(LFApplication.getAppContext()));

        }
        return instance;
    }

    /************************************************************************************
    *
    *   Callbacks
    *
    *************************************************************************************/

    @Override
    public void onUnsubscribed() {

        // Content is refreshed only when the main screen is visible. Any other layout ignores the
        // event.
        if (activity == null) return;
        if (activityLayout != R.layout.activity_main) return;

        activity.runOnUiThread(()->{
            ((MainActivity)activity).refreshContent();
        });
    }

    /**
     * Events are setup step 4. The steps come from separate callbacks: children 1, teeth 2,
     * followers 3, events 4, pictures 5.
     */
    @Override
    public void onEventsServerSynced() {

        AppLogger.info("UIManager", "vkStepEventsSync");
        notifySetupStep(4);
    }

    /**
     * When the whole sync finishes while the setup screen is visible, that screen retries its
     * current fragment.
     */
    @Override
    public void onSyncDone() {

        if (activity == null) return;
        if (activityLayout != R.layout.activity_setup) return;

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (activity instanceof SetupActivity)
                    ((SetupActivity)activity).retrySetupFragment();
            }
        });
    }

    @Override
    public void onFollowersServerSynced() {

        AppLogger.info("UIManager", "vkStepFollowersSync");
        notifySetupStep(3);
    }

    /**
     * The start of a sync moves the setup screen to its next fragment. Other layouts ignore it.
     */
    @Override
    public void onStarted() {

        if (activity == null) return;
        if (activityLayout != R.layout.activity_setup) return;

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (activity instanceof SetupActivity)
                    ((SetupActivity)activity).advanceSetupFragment();
            }
        });
    }

    /**
     * Shows the balance dialog on the UI thread, whatever layout is visible. A balance of "" or
     * "0" uses the zero-money text, filled with the child name and the app name. Any other balance
     * uses the total text, filled with the balance, the currency string and the name, e.g. "12",
     * the currency string, " N" for a child named N.
     */
    @Override
    public void onTotalMoney(String totBalance) {

        if (activity == null) return;

        activity.runOnUiThread(()->{
            Resources res                       = activity.getResources();

            MaterialAlertDialogBuilder builder          = new MaterialAlertDialogBuilder(activity);

            boolean noMoney                             = totBalance.isEmpty() || totBalance.equals("0");

            builder.setTitle(res.getString(R.string.alert_total_money_title));

            String name                                 = getCurrentChildNameRaw();
            // A non-empty name is trimmed and gets one leading space, so an empty name adds no
            // stray space to the message.
            if (!name.isEmpty()) name                   = " " + name.trim();

            String formatString                         = res.getString(noMoney ? R.string.alert_zero_money : R.string.alert_total_money);

            String strAlert                             = "";

            if (noMoney) {
                strAlert                                = String.format(formatString, name, res.getString(R.string.app_name));
            }
            else {
                strAlert                                = String.format(formatString, totBalance, res.getString(R.string.currency), name);
            }

            builder.setMessage(strAlert);

            // The OK button has no action of its own; pressing it just closes the dialog.
            builder.setPositiveButton(android.R.string.ok, (dialog, whichButton) -> {

            });

            final AlertDialog alert                     = builder.create();

            // Tinting runs from the show listener, after the dialog has been shown.
            alert.setOnShowListener(dialogInterface -> DialogUtils.tintDialog(alert));

            alert.show();
        });
    }

    /**
     * Stores the synced user's email and first name under Login and Firstname, then shows the user
     * info on the main screen. A null user skips the storing but is still passed to showUserInfo.
     */
    @Override
    public void onUserSynced(User user) {

        if (activity == null) return;
        if (activityLayout != R.layout.activity_main) return;

        if (user != null) {

            SharedPreferences.Editor editor     = PreferenceManager.getDefaultSharedPreferences(activity).edit();

            editor.putString("Login", user.email);
            editor.putString("Firstname", user.firstname);

            // commit writes synchronously on the calling thread, so the values are on disk before
            // the UI update is posted.
            editor.commit();
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((MainActivity)activity).showUserInfo(user);

            }
        });
    }

    /**
     * Copies the fetched user's settings into this manager and registers the push token. It needs
     * an activity only for preferences and the package manager, so it also runs outside the main
     * layout.
     */
    @Override
    public void onUserFetched(User user) {

        if (activity == null) return;

        if (1 == 1) {
            AppLogger.info("UIManager", "vkStepHola");
        }

        SharedPreferences prefs             = PreferenceManager.getDefaultSharedPreferences(activity);
        SharedPreferences.Editor editor     = prefs.edit();

        String userName                     = user.firstname;
        // Firstname is replaced only by a non-empty value, so a blank name from the server keeps
        // the stored one.
        if (userName != null && !userName.isEmpty()) {
            editor.putString("Firstname", user.firstname);
        }

        String localLogin                   = "";

        // When the user has no email, the stored Login is used in its place. Login is written only
        // when that value equals the session login, so an empty value or one that differs from the
        // session leaves the key as it is.
        if (user.isEmailEmpty())
            localLogin                      = prefs.getString("Login", "");
        else
            localLogin                      = user.email;

        String sessionLogin                 = Session.getInstance().getLogin();

        if (!localLogin.isEmpty() && localLogin.equals(sessionLogin)) {
            editor.putString("Login", localLogin);
        }

        editor.commit();

        this.locationAvailable              = user.isLocationAvailable();
        this.shareDeepLink                  = user.settings.shareDeepLink;
        // the device's share targets for text, which the tooth detail's share item lists
        this.shareTargets                   = new Vector(activity.getPackageManager().queryIntentActivities(
                new Intent(Intent.ACTION_SEND).setType("text/plain"), 0));
        this.website                        = user.settings.website;
        this.markersMaxDistance             = user.settings.markersMaxDistance;
        this.tester                         = user.settings.tester;

        // Null store settings leave advertise and productCount unchanged, which on a fresh
        // instance means true and 0.
        StoreSettings storeSettings         = user.storeSettings;
        if (storeSettings != null) {
            this.advertise                  = storeSettings.advertise;

            String[] products               = storeSettings.products;
            productCount                    = products == null ? 0 : products.length;
        }

        // Voice notes count as enabled whenever the user carries a voice notes settings object,
        // whatever it contains.
        this.voiceNotesEnabled              = user.voiceNotesSettings != null;

        this.pictureSize                    = user.getPictureSize();

        // The token arrives asynchronously. The listener runs later and hands it to the sync
        // client, while a failed task is logged and sends nothing.
        FirebaseMessaging.getInstance().getToken()
            .addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(Task<String> task) {

                if (!task.isSuccessful()) {
                    AppLogger.warnWithException("UIManager", "Fetching FCM registration token failed", task.getException());

                    return;
                }

                String token                = task.getResult();

                AppLogger.debug("UIManager", "Token received");

                CloudSyncManager.getInstance().sendPushToken(token);
            }
        });
    }

    /**
     * Passes a page of dentists, with its offset, total and distance, on to the main screen.
     */
    @Override
    public void onDentistsLoaded(Dentist[] dentists, int offset, int total, int distance) {

        if (activity == null) return;
        if (activityLayout != R.layout.activity_main) return;

        activity.runOnUiThread(()->{
            ((MainActivity)activity).onCoreDentistsList(dentists, offset, total, distance);
        });
    }

    /**
     * Does nothing: this manager does not forward erupted teeth lists.
     */
    @Override
    public void onEruptedTeethLoaded(final Tooth[] teeth, int offset, int total) {
    }

    /**
     * Does nothing: this manager does not forward lost teeth lists.
     */
    @Override
    public void onLostTeethLoaded(Tooth[] teeth, int offset, int total) {
    }

    @Override
    public void onPicturesLoaded(Picture[] pictures) {

        if (activity == null) return;
        if (activityLayout != R.layout.activity_main) return;

        activity.runOnUiThread(()->{

            ((MainActivity)activity).onCorePictures(pictures);
        });
    }

    /**
     * When the changed picture belongs to the selected child, it is copied over the child's
     * profile file so that getChildBitmap shows it. Example: picture p.jpg of child 7 is copied to
     * 7.jpg. The copy is made before the activity checks, so it happens even with no visible
     * screen.
     */
    @Override
    public void onPictureProfileChanged(Picture picture) {

        Child child                         = getCurrentChild();
        if (child == null) return;

        if (child.id != picture._childID) return;

        File fromFile                       = new File(getPicturesPath(), picture.name);
        File toFile                         = new File(getPicturesPath(), picture._childID + ".jpg");

        copyFile(fromFile, toFile);

        if (activity == null) return;
        if (activityLayout != R.layout.activity_main) return;

        activity.runOnUiThread(()->{
            ((MainActivity)activity).refreshChildPictures(child.id, picture._toothID, picture.type);
        });
    }

    /**
     * The file and its cache entry are removed whichever child the picture belongs to, and a main
     * picture also removes childId.jpg. The UI is refreshed only afterwards, and only for the
     * selected child on the main screen.
     */
    @Override
    public void onPictureDeleted(Picture picture) {

        removePicture(picture.name);
        if (picture.main) removeChildPicture(picture._childID + ".jpg");

        getInstance().getImageCache().remove(picture.name);

        Child child                         = getCurrentChild();
        if (child == null) return;

        if (child.id != picture._childID) return;

        if (activity == null) return;
        if (activityLayout != R.layout.activity_main) return;

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                 ((MainActivity)activity).refreshChildPictures(child.id, picture._toothID, picture.type);
            }
        });
    }

    @Override
    public void onChildrenServerSynced() {

        AppLogger.info("UIManager", "vkStepChildrenSync");
        notifySetupStep(1);
    }

    @Override
    public void onTeethServerSynced() {

        AppLogger.info("UIManager", "vkStepTeethSync");
        notifySetupStep(2);
    }

    /**
     * Passes a page of users, with its offset and total, on to the main screen.
     */
    @Override
    public void onUsersLoaded(final User[] users, final int offset, final int total) {

        if (activity == null) return;
        if (activityLayout != R.layout.activity_main) return;

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((MainActivity)activity).onCoreUsersList(users, offset, total);
            }
        });
    }

    /**
     * After a picture is added, the main screen rebuilds its timeline.
     */
    @Override
    public void onPictureAddCompleted() {

        if (activity == null) return;
        if (activityLayout != R.layout.activity_main) return;

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((MainActivity)activity).refreshTimeline();
            }
        });
    }

    /**
     * Replaces the child list, selects the first child and clears the tooth ids and pending tasks
     * before any screen check. With no children on the main screen, it starts onboarding with the
     * child-only extra and finishes the current activity.
     */
    @Override
    public void onChildrenLoaded(Child[] newChildren) {

        AppLogger.info("UIManager", "vkChildren");

        children                            = newChildren;

        // Resetting the index here is harmless even for a null list, because setCurrentChildIndex
        // only logs the name when the index is valid.
        setCurrentChildIndex(0);

        clearTeeth(true);

        if (activity == null) return;
        if (activityLayout != R.layout.activity_main) return;

        if (children == null || children.length == 0) {
            Session.getInstance().setWelcomeComplete(false);

            Intent intent = new Intent(activity, OnboardingActivity.class);
            // CLEAR_TOP removes the activities above an existing onboarding instance instead of
            // stacking a new one.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("Onboarding_child_only", true);
            activity.startActivity(intent);

            activity.finish();
        }

        // The main fragment reload is posted to the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((MainActivity)activity).reloadMainFragment();
            }
        });
    }

    /**
     * Takes in a synced child list, tries to keep the current selection, and tells the main screen
     * whether the selected child changed enough to need a reload.
     */
    @Override
    public void onChildrenSynced(Child[] newChildren) {

        AppLogger.info("UIManager", "vkChildrenInit (current = " + childIndex + ")");

        // An empty sync clears the list, and the main screen gets onCoreChildren(true).
        if (newChildren.length == 0) {
            AppLogger.info("UIManager", "vkChildrenInit no children");

            children                        = null;

            if (activity == null) return;
            if (activityLayout != R.layout.activity_main) return;

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((MainActivity)activity).onCoreChildren(true);
                }
            });

            return;
        }

        AppLogger.info("UIManager", "vkChildrenInit (n. children = " + newChildren.length + ")");

        boolean noPrevious                  = children == null || children.length == 0;

        // Values of the child selected before the update
        int prevGender                      = noPrevious ? 0 : children[childIndex].gender;
        long prevId                         = noPrevious ? 0 : children[childIndex].id;
        // With no earlier list, showErupted is compared against 1 while gender and id are compared
        // against 0.
        int prevShowErupted                 = noPrevious ? 1 : children[childIndex].showErupted;

        // Example: an earlier list of 2 with index 1 and a new list of 3 whose entry 1 has the
        // same id keeps index 1. A new list of equal length keeps index 1 without any check. A
        // shorter list goes back to 0.
        if (noPrevious) {
            setCurrentChildIndex(0);
        }
        else if (newChildren.length != children.length) {
            // Keep the selection only when children were added and it still points to the same child
            if (newChildren.length > children.length && newChildren[childIndex].id == prevId)
                setCurrentChildIndex(childIndex);
            else
                setCurrentChildIndex(0);
        }

        // changed stays true when there was no earlier list. Otherwise it turns false only if
        // gender, id and showErupted of the selected child all match the values saved above.
        boolean changed                     = true;

        if (children != null) {
            Child child                     = newChildren[childIndex];

            if (prevGender == child.gender && prevId == child.id && prevShowErupted == child.showErupted)
                changed                     = false;
        }

        // The list is replaced only after the comparison, because the saved values were read from
        // the old array.
        children                            = newChildren;

        if (activity == null) return;
        if (activityLayout != R.layout.activity_main) return;

        final boolean reload                = changed;

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((MainActivity)activity).onCoreChildren(reload);
            }
        });
    }

    /**
     * Looks for entries with the same uniqueID and copies only name, birth date and gender into
     * them. The drawer is refreshed for each match while the main screen is visible.
     */
    @Override
    public void onChildSaved(Child currChild) {

        if (children == null) return;

        for (Child child_x : children) {
            if (child_x.uniqueID.equals(currChild.uniqueID)) {
                AppLogger.debug("UIManager", "updating " + currChild.uniqueID);

                child_x.name                        = currChild.name;
                child_x.birthDate                   = currChild.birthDate;
                child_x.gender                      = currChild.gender;

                if (activity == null) return;
                if (activityLayout != R.layout.activity_main) return;

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((MainActivity)activity).refreshChildDrawer(currChild);
                    }
                });
            }
        }
    }

    @Override
    public void onIdsLoaded(int[] arrayIds) {

        ArrayList toothPos                          = new ArrayList();
        ArrayList toothNeg                          = new ArrayList();

        for (int w=0; w<arrayIds.length; ++w) {
            if (arrayIds[w] < 0)
                toothNeg.add(arrayIds[w]);
            else
                toothPos.add(arrayIds[w]);
        }

        // newToothId is the first id present now that was not in the old list, and it is looked
        // for only when the list grew. Example: old [1, 2] and new [1, 2, -5] give -5. A first
        // load, while teethIds is null, or a list of the same or smaller size leaves 0.
        int newToothId                              = 0;
        int oldCount                                = teethIds == null ? 0 : teethIds.length;

        if (teethIds != null && arrayIds.length > oldCount) {

            ArrayList oldArray                          = new ArrayList(oldCount);
            for (int id : teethIds)                     oldArray.add(id);

            ArrayList newArray                          = new ArrayList(arrayIds.length);
            for (int id : arrayIds)                     newArray.add(id);

            newArray.removeAll(oldArray);

            if (newArray.size() > 0)                    newToothId = (Integer)newArray.get(0);
        }

        // Stored before the screen checks, so hasTooth and the counters see the new list even when
        // no main screen is visible.
        teethIds                                    = arrayIds;

        if (activity == null) return;
        if (activityLayout != R.layout.activity_main) return;

        AppLogger.info("UIManager", "vkTeethIDs (new tooth = " + newToothId + ")");

        final int tooth = newToothId;

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((MainActivity)activity).onCoreTeethIDs(arrayIds, tooth);
            }
        });

    }

    /**
     * Passes a single loaded tooth on to the main screen.
     */
    @Override
    public void onToothLoaded(Tooth tooth) {

        if (activity == null) return;
        if (activityLayout != R.layout.activity_main) return;

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((MainActivity)activity).onCoreTooth(tooth);
            }
        });
    }

    /**
     * Passes the child's age in months and the tooth lists for the tips on to the main screen,
     * unchanged.
     */
    @Override
    public void onChildDetails(Child child, int ageMonths, Tooth[] nextErupted, Tooth[] nextLost,
                                        Tooth[] emptyErupted, Tooth[] emptyLost, Tooth[] availableErupted, Tooth[] availableLost) {

        AppLogger.info("UIManager", "vkChildTeethTips");

        if (activity == null) return;
        if (activityLayout != R.layout.activity_main) return;

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((MainActivity)activity).onCoreChildTeethTips(child, ageMonths, nextErupted, nextLost, emptyErupted, emptyLost, availableErupted, availableLost);
            }
        });
    }

    /**
     * Logs every error and then routes the code on the UI thread. Codes 1, 2 and 12 go to the
     * setup screen when that is the current activity, the listed group goes to the main screen's
     * handler, 13 only logs a warning, and any other code does nothing further.
     */
    @Override
    public void onError(final int err, final String errMsg) {

        if (activity == null) return;

        AppLogger.error("UIManager",   "(err = " + err + ") (errMsg = " + errMsg + ")");

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                switch (err) {

                    case 1:
                    case 2:
                    case 12:
                        if (activity instanceof SetupActivity)
                            ((SetupActivity) activity).showSetupError(err);
                        break;

                    // These codes cast the activity to MainActivity without checking the layout,
                    // so they expect the main screen to be the current activity.
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 8:
                    case 10:
                    case 11:
                    case 14:
                    case 15:
                    case 16:
                    case 17:
                    case 18:
                    case 19:
                    case 20:
                    case 21:
                        ((MainActivity) activity).handleErrorCode(err);
                        return;

                    case 13:
                        AppLogger.warn("UIManager", "ERR_ON_GETTEETH");
                        return;

                    default:
                        break;
                }
            }
        });
    }

    @Override
    public void onPicturesSyncDone() {

        AppLogger.info("UIManager", "vkStepPicturesSync");
        notifySetupStep(5);
    }

    /**
     * The main screen reloads its followers when they change.
     */
    @Override
    public void onFollowersChanged() {

        if (activity == null) return;
        if (activityLayout != R.layout.activity_main) return;

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((MainActivity)activity).reloadFollowers();
            }
        });
    }

    /************************************************************************************
    *
    *   Helpers
    *
    *************************************************************************************/

    public boolean isFemale(int gender) {

        // Compares the raw gender value with the enum's value. Any value that is neither the
        // female nor the male value counts as neither.
        return gender == Child.GenderType.FEMALE.getValue();
    }

    public boolean isMale(int gender) {

        return gender == Child.GenderType.MALE.getValue();
    }

    /**
     * Expects teethIds to have been set by onIdsLoaded. Only ids above zero count, so an id of 0
     * is neither positive nor negative.
     */
    public int countPositiveTeeth() {

        int count                                   = 0;

        for (int g=0; g<teethIds.length; ++g) {

            if (teethIds[g] > 0) ++count;
        }

        return count;
    }

    public int countNegativeTeeth() {

        int count                                   = 0;

        for (int g=0; g<teethIds.length; ++g) {

            if (teethIds[g] < 0) ++count;
        }

        return count;
    }

    /**
     * True when exactly 20 positive ids are present, the same count as the positions mapped in
     * toothDrawableId.
     */
    public boolean hasFullTeeth() {

        return countPositiveTeeth() == 20;
    }

    /**
     * Linear search that stops at the first match. A null list means no tooth is present.
     */
    public synchronized boolean hasTooth(int toothId) {

        if (teethIds == null) return false;

        boolean found                               = false;

        for (int g=0; !found && g<teethIds.length; ++g) {

            if (teethIds[g] == toothId) found = true;
        }

        return found;
    }

    /************************************************************************************
    *
    *   Getters
    *
    *************************************************************************************/


    public Location getLocation() {
        return location;
    }

    public int getPictureSize() {
        return pictureSize;
    }

    public double getLatitude() {
        return location == null ? 0 : location.getLatitude();
    }

    public double getLongitude() {
        return location == null ? 0 : location.getLongitude();
    }

    /**
     * Null, "" or "0" give 0. Other text goes through parseInt, which throws NumberFormatException
     * for text that is not a number.
     */
    public int getMarkersMaxDistance() {

        if (markersMaxDistance == null || markersMaxDistance.equals("") || markersMaxDistance.equals("0"))
            return 0;

        return Integer.parseInt(markersMaxDistance);
    }

    /**
     * Needs both the user's location flag and an active sync flag.
     */
    public boolean isReadyForLocation() {

        return this.locationAvailable && isSyncing();
    }

    public int getCurrentChildGender() {

        Child currentChild                          = getCurrentChild();

        return currentChild == null ? 0 : currentChild.gender;
    }

    public boolean isTester() {

        return tester;
    }

    public boolean isSyncing() {

        return syncing;
    }

    public boolean isVoiceNotesEnabled() {

        return voiceNotesEnabled;
    }

    public boolean isAdvertising() {

        return advertise;
    }

    public boolean isCurrentChildMale() {

        return isMaleAt(childIndex);
    }

    public boolean isCurrentChildFemale() {

        return isFemaleAt(childIndex);
    }

    /**
     * An index at or past the end of the list, or a missing list, gives false.
     */
    public boolean isChildMine(int index) {

        if (children == null) return false;
        if (children.length == 0) return false;
        if (index >= children.length) return false;

        return children[index].isMine();
    }

    public boolean isMaleAt(int index) {

        if (children == null) return false;
        if (children.length == 0) return false;
        if (index >= children.length) return false;

        return isMale(children[index].gender);
    }

    public boolean isFemaleAt(int index) {

        if (children == null) return false;
        if (children.length == 0) return false;
        if (index >= children.length) return false;

        return isFemale(children[index].gender);
    }

    /**
     * Formats without the generic fallback, so a child without a name, or no child at all, gives
     * an empty string.
     */
    public String getCurrentChildNameRaw() {

        Child currentChild                          = getCurrentChild();

        return formatChildNameOf(currentChild, false);
    }

    public int getChildCount() {

        return children == null ? 0 : children.length;
    }

    public String getShareDeepLink() {

        return shareDeepLink;
    }

    /**
     * Returns the stored vector itself; callers see and share the same object.
     */
    public Vector getShareTargets() {

        return shareTargets;
    }

    /**
     * The tooth last shown in the tooth detail, or null before any.
     */
    public Tooth getSelectedTooth() {

        return selectedTooth;
    }

    /**
     * Readies the sync client for the saved login, which goes with each request as the user's
     * email; the connection is checked first and this manager hears the results.
     */
    public void initSync() {

        // Email and connection state must be set first, because getRequestOptions reads them at
        // the moment init is called.
        setUserEmail(Session.getInstance().getLogin());
        checkConnection();
        CloudSyncManager.getInstance().init(LFApplication.getAppContext(), this, getRequestOptions());
    }

    /**
     * Builds a new snapshot on each call, so later changes to connected, enabled or the email do
     * not reach options already built.
     */
    public RequestOptions getRequestOptions() {

        RequestOptions options                      = new RequestOptions();

        options.uniqueId                            = androidId;
        options.internetAvailable                   = connected;
        options.cloudAvailable                      = enabled;
        options.email                               = userEmail;
        options.version                             = "9.3.4";

        return options;
    }

    /************************************************************************************
    *
    *   Setters
    *
    *************************************************************************************/

    public void setUserEmail(String email) {

        this.userEmail = email;
    }

    /**
     * tmpName only needs to be non-empty; the file name comes from the selected child's uniqueID,
     * pictureCounter and the first unused index. The bitmap is scaled to a square of pictureSize
     * pixels and written as a JPEG.
     */
    public boolean saveChildPhoto(Bitmap bitmap, String tmpName, String outputPath) {

        if (tmpName == null) return false;
        if (tmpName.equals("")) return false;

        File picturesFolder                         = new File(outputPath);
        // mkdirs creates any missing parent folders of the output path as well.
        if (!picturesFolder.exists()) picturesFolder.mkdirs();

        String uniqueID                             = getCurrentChildUniqueId();
        // With no selected child the uniqueID is empty, so nothing is written.
        if (uniqueID.isEmpty()) {
            AppLogger.warn("UIManager", "no uniqueID available");

            return false;
        }
        // Example: uniqueID u1 and counter 0 try u1_0_0.jpg first; if that exists the loop below
        // moves on to u1_0_1.jpg, and so on.
        String toName                               = uniqueID + "_" + pictureCounter;

        lastImageName                               = "";
        int index                                   = 0;

        // First free name in the output folder
        do {
            lastImageName                           = toName + "_" + index + ".jpg";
            ++index;

            File file                               = new File(outputPath, lastImageName);
            if (!file.exists()) break;
        }
        while (1 == 1);

        int currentSize                             = UIManager.getInstance().getPictureSize();

        // Both sides become pictureSize, e.g. 192 by 192 by default, whatever the source
        // proportions. Filtering is off.
        bitmap                                      = Bitmap.createScaledBitmap(bitmap, currentSize, currentSize, false);

        File file                                   = new File(outputPath, lastImageName);

        try {
            FileOutputStream out                    = new FileOutputStream(file);
            // Quality 100 is the highest JPEG setting.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
            
            // Set only after the file is closed without error, unlike lastImageName.
            lastPicturePath                         = file.getPath();

            return true;
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }
    
    public void setSelectedTooth(Tooth tooth) {
        
        selectedTooth                               = tooth;
    }

    public void addPendingTask(PendingTask task) {

        pendingTasks.add(task);
    }

    /**
     * firstElement throws NoSuchElementException on an empty vector, and that is turned into null.
     */
    public PendingTask getFirstPendingTask() {

        try {
            return (PendingTask)pendingTasks.firstElement();
        }
        catch (NoSuchElementException e) {
            return null;
        }
    }

    /**
     * Returns the first task whose page id equals the tooth id, or null.
     */
    public PendingTask findPendingTask(int toothID) {

        for (PendingTask task : (Vector<PendingTask>)pendingTasks) {
            
            if (task.getPageId() == toothID) return task;
        }

        return null;
    }

    /**
     * Removes every task with that page id. It removes through the iterator because the vector is
     * changed while it is being walked.
     */
    public void removePendingTask(int toothID) {

        for (Iterator<PendingTask> iterator = pendingTasks.iterator(); iterator.hasNext(); ) {
            
            if (iterator.next().getPageId() == toothID) iterator.remove();
        }
    }

    public void setPrivatePath(String pathName) {

        AppLogger.info("UIManager", "PRIVATE PATH = " + pathName);

        this.privatePath                            = pathName;
    }

    public void setConnected(boolean connected) {

        this.connected                              = connected;
    }

    /**
     * Connectivity is checked again only while disconnected; once true, connected stays true until
     * setConnected(false) is called.
     */
    public void checkConnection() {

        if (!connected) setConnected(isNetworkAvailable(LFApplication.getAppContext()));
    }

    /**
     * The id-based name is passed only as tmpName, which just has to be non-empty. The written
     * file is named by saveChildPhoto's own scheme.
     */
    public boolean saveCurrentChildPhoto(Bitmap bitmap) {

        if (this.children == null) return false;
        if (this.children.length == 0) return false;

        return saveChildPhoto(bitmap, children[this.childIndex].id + ".jpg", getPicturesPath());
    }

    public void setAndroidId(String androidId) {

        AppLogger.debug("UIManager", "setAndroidID = " + androidId);

        this.androidId                              = androidId;
    }

    /**
     * Replaces the entry at the selected index, so it expects a list long enough for that index.
     */
    public void setCurrentChild(Child child) {

        children[childIndex]                = child;
    }

    public void setPhotoUri(Uri uri) {

        this.photoUri                               = uri;
    }

    public void setCaptureUri(Uri uri) {

        this.captureUri                             = uri;
    }

    public void setCapturing(boolean capturing) {

        this.capturing                              = capturing;
    }

    public void setLocation(Location loc) {

        this.location                       = loc;
    }

    /**
     * Each screen calls this to become the target of callbacks. The image cache gets the same
     * activity.
     */
    public void setVisibleActivity(Activity activity, int activityLayout) {

        AppLogger.debug("UIManager", "setVisibleActivity " + activity.toString());

        this.activity                               = activity;
        this.activityLayout                         = activityLayout;

        if (imageCache != null)
            imageCache.setActivity(activity);
    }

    public void setTmpName(String name) {

        this.tmpName                                = name;
    }

    /**
     * Stores the index even when it is out of range, and logs the child's name only when the index
     * is valid.
     */
    public void setCurrentChildIndex(int cindex) {

        childIndex                          = cindex;

        AppLogger.debug("UIManager", "setCurrentChildIndex " + childIndex);

        if (children == null || children.length <= childIndex) return;

        AppLogger.debug("UIManager", "switching to: " + children[childIndex].name);
    }

    public void setSyncing(boolean syncing) {

        this.syncing                        = syncing;
    }

    /**
     * Empties the image cache through clearCaches.
     */
    public void clearImageCache(String imagesFolder) {

        imageCache.clearCaches();
    }

    /**
     * Pending tasks are keyed by tooth page id, so they are dropped together with the tooth list.
     */
    public void clearTeeth(boolean full) {

        teethIds                            = null;

        pendingTasks.clear();
    }

    /************************************************************************************
    *
    *   POJO Getters
    *
    *************************************************************************************/

    public Context getContext() {

        // The visible activity is preferred, and the application context is used when none is set.
        if (activity != null) return activity;

        return LFApplication.getAppContext();
    }

    public File getVoiceNotesFolder() {

        return new File(getVoiceNotesPath());
    }

    /**
     * Voice notes go in a named subfolder of the external cache directory.
     */
    public String getVoiceNotesPath() {

        String cacheDir                             = externalCacheDir().toString();

        return cacheDir + File.separator + LFApplication.getAppContext().getString(R.string.voicenote_subfolder);
    }

    public Uri getCaptureUri() {

        return captureUri;
    }

    public boolean isCapturing() {

        return capturing;
    }

    /**
     * Captures go in a separate named subfolder of the external cache directory.
     */
    public String getCapturePath() {

        String cacheDir                             = externalCacheDir().toString();

        return cacheDir + File.separator + LFApplication.getAppContext().getString(R.string.capture_subfolder);
    }

    public int getChildIndex() {

        return childIndex;
    }

    public Uri getPhotoUri() {

        return photoUri;
    }

    /**
     * Built from getPicturesPath; the constructor creates this folder.
     */
    public File getPicturesFolder() {

        String outputPath                           = getPicturesPath();
        if (outputPath == null) return null;

        return new File(outputPath);
    }

    public String getPicturesPath() {

        return externalCacheDir().toString() + File.separator + LFApplication.getAppContext().getString(R.string.picture_subfolder);
    }

    /**
     * True only when a child is selected and its id equals childID. Each other case is logged and
     * returns false.
     */
    public boolean isCurrentChild(final long childID) {

        Child child                         = getInstance().getCurrentChild();
        if (child == null) {
            AppLogger.debug("UIManager", "no child currently selected");

            return false;
        }

        if (child.id != childID) {
            AppLogger.debug("UIManager", "current child differ from origin (current = " + child.id + ") (origin = " + childID + ")");

            return false;
        }

        return true;
    }

    public StackManager getStack() {

        return stack;
    }

    public String getLastPicturePath() {

        return lastPicturePath;
    }

    public ImageCache getImageCache() {

        return imageCache;
    }

    /**
     * Compares the fragment name with the name on top of the stack.
     */
    public boolean isTopFragment(String fragmentName) {

        if (stack == null) return false;

        return stack.getTopName().equals(fragmentName);
    }

    /**
     * Needs a visible activity to reach the package manager, and returns false without one.
     */
    public boolean hasTelephony() {

        if (activity == null) return false;

        if (!activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {

            AppLogger.warn("UIManager", "phone calls not available");

            return false;
        }

        return true;
    }

    /**
     * Returns false or throws; there is no path that returns true.
     */
    public boolean dispatchPendingItem() {

        if (!hasShareTargets()) return false;

        Iterator iterator                   = shareTargets.iterator();

        if (iterator.hasNext()) {

            // The first share target fails this check and aborts with an exception
            throw new IllegalStateException("unknown share target " + iterator.next());
        }

        return false;
    }

    /**
     * Returns null or throws; there is no path that returns a component.
     */
    public ComponentName getComponentFor(String action) {

        if (!hasShareTargets()) return null;

        Iterator iterator                   = shareTargets.iterator();

        if (iterator.hasNext()) {

            // The first share target fails this check and aborts with an exception
            throw new IllegalStateException("unknown share target " + iterator.next());
        }

        return null;
    }

    /**
     * Share targets exist only when the vector has been set and is non-empty.
     */
    public boolean hasShareTargets() {

        return shareTargets != null && shareTargets.size() > 0;
    }

    /**
     * Unlike formatChildName, this keeps the name's case and falls back to the boy or girl string.
     * With no child it uses the male value, so it gives the boy string.
     */
    public String getCurrentChildDisplayName() {

        Child currentChild                          = getCurrentChild();

        return childDisplayName(currentChild == null ? null : currentChild.name, currentChild == null ? Child.GenderType.MALE.getValue() : currentChild.gender);
    }

    /**
     * A null child is formatted as a male child with no name.
     */
    public String formatChildNameOf(Child child, boolean emptyToGeneric) {

        return formatChildName(child == null ? null : child.name, child == null ? Child.GenderType.MALE.getValue() : child.gender, emptyToGeneric);
    }

    public String childDisplayName(String name, int gender) {

        Resources res                               = activity.getResources();

        String fmtName                              = name;
        if (fmtName == null || fmtName.equals("")) {
            fmtName                                 = res.getString(isFemale(gender) ? R.string.girl : R.string.boy);
        }

        return fmtName;
    }

    /**
     * Empty when no child is selected, which saveChildPhoto checks before writing.
     */
    public String getCurrentChildUniqueId() {

        Child currentChild                          = getCurrentChild();
        if (currentChild == null) return "";

        return currentChild.uniqueID;
    }

    public String getCurrentChildName() {

        Child currentChild                          = getCurrentChild();

        return formatChildNameOf(currentChild, true);
    }

    public String getTmpName() {

        return this.tmpName;
    }

    public String getTmpPath() {

        String tmpPath                              = externalCacheDir().toString() + File.separator + LFApplication.getAppContext().getString(R.string.tmp_subfolder);

        return tmpPath;
    }

    /**
     * Reads children at the stored index, so it relies on the index being within the list.
     */
    public Child getCurrentChild() {

        if (children == null) return null;
        if (children.length == 0) return null;

        return children[childIndex];
    }

    public long getCurrentChildId() {

        Child currentChild                          = getCurrentChild();

        return currentChild == null ? 0 : currentChild.id;
    }

    /**
     * Counts the children for which isMine is true, or 0 for a missing list.
     */
    public int countMine() {

        if (children == null) return 0;

        int tot                             = 0;

        for (Child child : children) {

            if (child.isMine()) ++tot;
        }

        return tot;
    }

    /**
     * Formats each name with the generic fallback, so a child without a name shows as son or
     * daughter.
     */
    public List getChildNames() {

        List names                          = new ArrayList();

        if (children != null) {

            for (Child child : children) {

                names.add(formatChildName(child.name, child.gender, true));
            }
        }

        return names;
    }

    public Bitmap getCurrentChildBitmap() {

        return getChildBitmap(childIndex);
    }

    /**
     * Loads childId.jpg from the pictures folder, the file onPictureProfileChanged writes. A
     * missing list or an index past the end gives null.
     */
    public Bitmap getChildBitmap(int index) {

        if (children == null)                   return null;
        if (index >= children.length)           return null;
        if (children.length == 0)               return null;

        return loadPicture(children[index].id + ".jpg");
    }

    public Bitmap loadPicture(String name) {

        return loadBitmap(getPicturesPath(), name);
    }

}
