package net.soltarel.littlefairy;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import net.soltarel.littlefairy.ui.MainActivity;

import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import app.api.CloudSyncManager;
import app.comics.Session;
import app.managers.UIManager;

import stubserver.StubServer;

/**
 * Starts the stand-in server from stubs/ on a free loopback port and points the app at it
 * (system property littlefairy.server), with the app's singletons emptied first: Robolectric
 * keeps static fields from one test to the next, while each test gets a new Application.
 * With online false no server runs and the property names a closed port (the server is down).
 */
public class StubServerRule extends ExternalResource {

    /**
     * Each class needs a static field named instance; emptySingletons clears it by reflection and
     * throws if it is missing.
     */
    private static final String[] SINGLETONS = {"app.api.CloudSyncManager", "app.managers.UIManager",
            "app.comics.Session", "app.util.PreferenceStore", "app.managers.PicturesManager",
            "app.managers.VoiceNotesManager", "app.managers.PermissionsManager", "app.util.SoundPlayer",
            "net.soltarel.littlefairy.ui.DialogUtils", "util.AnalyticsManager", "ads.RewardedAds"};

    private final boolean online;
    /**
     * A new folder per test holds the server's state and outbox.
     */
    private final TemporaryFolder folder = new TemporaryFolder();
    private StubServer server;

    public StubServerRule() {
        this(true);
    }

    public StubServerRule(boolean online) {
        this.online = online;
    }

    @Override
    protected void before() throws Throwable {
        // First, so the managers are made again against this test's Application.
        emptySingletons();
        // The device lets the app notify, as before Android 13 or once the user allowed it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        folder.create();
        if (online) {
            // Port 0 lets the server pick a free port, read back just below.
            server = new StubServer(0, folder.newFolder("server"));
            server.start();
            System.setProperty("littlefairy.server", "http://127.0.0.1:" + server.getPort());
        } else {
            // Nothing listens there, so every request fails to connect.
            System.setProperty("littlefairy.server", "http://127.0.0.1:9");
        }
    }

    @Override
    protected void after() {
        if (server != null) {
            server.stop();
        }
        // Cleared so nothing later points at this test's stopped server.
        System.clearProperty("littlefairy.server");
        folder.delete();
    }

    /** As at a process start: the app's singletons are made again when next asked for. */
    public static void emptySingletons() throws ReflectiveOperationException {
        for (String name : SINGLETONS) {
            Field field = Class.forName(name).getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
        // FileProvider keeps each authority's folders statically, and each test has other folders.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    public StubServer server() {
        return server;
    }

    /** Makes the device's account a tester as the README says: the server stopped, its state.json edited, started again. */
    public void makeTester() throws IOException {
        // Same port, so the app, already pointed at it, finds the server after the restart.
        int port = server.getPort();
        // Stopped first so the server does not rewrite state.json while it is edited.
        server.stop();
        JsonObject state = state();
        for (JsonElement account : state.getAsJsonArray("accounts")) {
            // Only accounts registered with this device's Android id are marked.
            if (account.getAsJsonObject().get("device").getAsString().equals(LFApplication.getAndroidId())) {
                account.getAsJsonObject().addProperty("tester", true);
            }
        }
        File dir = new File(folder.getRoot(), "server");
        Files.write(new File(dir, "state.json").toPath(), state.toString().getBytes(StandardCharsets.UTF_8));
        server = new StubServer(port, dir);
        server.start();
    }

    /** The mails the server would have sent, as written to its outbox. */
    public String outbox() {
        File outbox = new File(folder.getRoot(), "server/outbox.txt");
        try {
            // Empty while no mail was sent.
            return outbox.exists() ? new String(Files.readAllBytes(outbox.toPath()), StandardCharsets.UTF_8) : "";
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * What the server keeps (its state.json), as JSON: empty before its first request, and read
     * again while the server is rewriting it.
     */
    public JsonObject state() {
        File state = new File(folder.getRoot(), "server/state.json");
        while (true) {
            try {
                if (!state.exists()) return new JsonObject();
                return JsonParser.parseString(new String(Files.readAllBytes(state.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
            } catch (JsonParseException | IllegalStateException halfWritten) {
                Thread.yield();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }

    /** The device's account on the server with one child of its own, as an earlier install left them: the child's uid. */
    public static String deviceChild(String name, int gender, String birthDate) {
        // With an empty email the account is known only by the device's id.
        String user = post("cmd", "2", "uniqueid", LFApplication.getAndroidId(), "email", "").get("id").getAsString();
        return post("cmd", "28", "userid", user, "count", "1", "id[0]", "1", "name[0]", name, "gender[0]", String.valueOf(gender),
                "birthdate[0]", birthDate, "status[0]", "1", "showerupted[0]", "1")
                .getAsJsonArray("rows").get(0).getAsJsonObject().get("uniqueid").getAsString();
    }

    /** Posts a request (its form fields) as another device would, and returns the server's JSON reply. */
    public static JsonObject post(String... keysAndValues) {
        try {
            StringBuilder form = new StringBuilder();
            // Arguments alternate key and value; each is form-encoded as UTF-8 and the pairs are
            // joined with &.
            for (int i = 0; i < keysAndValues.length; i += 2) {
                form.append(i == 0 ? "" : "&").append(URLEncoder.encode(keysAndValues[i], "UTF-8"))
                        .append('=').append(URLEncoder.encode(keysAndValues[i + 1], "UTF-8"));
            }
            // Read on each call, so requests follow a changed property or a restarted server.
            HttpURLConnection http = (HttpURLConnection) new URL(System.getProperty("littlefairy.server") + "/fairy.php").openConnection();
            http.setDoOutput(true);
            try (OutputStream out = http.getOutputStream()) {
                out.write(form.toString().getBytes(StandardCharsets.UTF_8));
            }
            // An error status fails in getInputStream; a reply that is not a JSON object throws
            // while parsing.
            return JsonParser.parseString(new String(http.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** What the server serves at a URL (a file it keeps). */
    public static byte[] get(String url) throws IOException {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    /** Whether the startup sync has reached the start of the GUI (CloudSyncManager's own flag). */
    public static boolean syncStarted() {
        try {
            // A private field; renaming it turns every wait on it into an AssertionError.
            Field field = CloudSyncManager.class.getDeclaredField("guiStarted");
            field.setAccessible(true);
            return field.getBoolean(CloudSyncManager.getInstance());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * A user who has been through the setup starts the app: the main screen, once the startup
     * sync has reached its start with the children loaded.
     */
    public static MainActivity startMain() {
        Session.getInstance().setWelcomeComplete(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        await(() -> syncStarted() && UIManager.getInstance().getChildCount() > 0);
        return main;
    }

    /** An item of the action bar's menu, as the activity and the fragment in front last prepared it. */
    public static MenuItem menuItem(AppCompatActivity activity, int id) {
        // 100 ms of looper time lets invalidated menus be prepared again before the item is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return ((Toolbar) activity.findViewById(androidx.appcompat.R.id.action_bar)).getMenu().findItem(id);
    }

    /** Picks an item the action bar shows, as the user does. */
    public static void pickMenuItem(AppCompatActivity activity, int id) {
        MenuItem item = menuItem(activity, id);
        // A hidden item fails the test rather than being picked, as the user could not tap it.
        if (!item.isVisible()) throw new AssertionError(item.getTitle() + " is not shown");
        activity.onOptionsItemSelected(item);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** The rows of a statement on the app's database, columns joined by | and rows by new lines. */
    public static String query(String sql) {
        StringBuilder rows = new StringBuilder();
        // Opened anew for each statement and read-write, so tests also run UPDATEs, which give "";
        // a NULL column reads as "null", e.g. "e1|2|null".
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication().getDatabasePath("LittleFairy").getPath(),
                null, SQLiteDatabase.OPEN_READWRITE); Cursor cursor = db.rawQuery(sql, null)) {
            while (cursor.moveToNext()) {
                for (int i = 0; i < cursor.getColumnCount(); i++) rows.append(i == 0 ? (rows.length() > 0 ? "\n" : "") : "|").append(cursor.getString(i));
            }
        }
        return rows.toString();
    }

    /** The message of the dialog last shown. */
    public static String dialogMessage() {
        // Idled first so a dialog posted to the looper is shown before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Runs the main looper until the condition holds: the app's requests run on other threads.
     * The limit only ends a test that would otherwise hang; a slow machine stays well within it.
     */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached in 60 s");
            }
            // Each round runs the callbacks the request threads posted, which can make the
            // condition true.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // On interrupt the flag is restored and the wait ends without the condition being
                // checked again.
                Thread.currentThread().interrupt();
                return;
            }
        }
        // One more idle runs what the last callback posted before the caller checks.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
