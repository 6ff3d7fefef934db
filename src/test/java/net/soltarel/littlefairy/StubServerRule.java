package net.soltarel.littlefairy;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * Starts the stand-in server from stubs/ on a free loopback port and points the app at it
 * (system property littlefairy.server), with the app's singletons emptied first: Robolectric
 * keeps static fields from one test to the next, while each test gets a new Application.
 * With online false no server runs and the property names a closed port (the server is down).
 */
public class StubServerRule extends ExternalResource {

    private static final String[] SINGLETONS = {"app.api.CloudSyncManager", "app.managers.UIManager",
            "app.comics.Session", "app.util.PreferenceStore", "app.managers.PicturesManager",
            "app.managers.VoiceNotesManager", "app.managers.PermissionsManager", "app.util.SoundPlayer",
            "net.soltarel.littlefairy.ui.DialogUtils", "util.AnalyticsManager"};

    private final boolean online;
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
        for (String name : SINGLETONS) {
            Field field = Class.forName(name).getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
        folder.create();
        if (online) {
            server = new StubServer(0, folder.newFolder("server"));
            server.start();
            System.setProperty("littlefairy.server", "http://127.0.0.1:" + server.getPort());
        } else {
            System.setProperty("littlefairy.server", "http://127.0.0.1:9");
        }
    }

    @Override
    protected void after() {
        if (server != null) {
            server.stop();
        }
        System.clearProperty("littlefairy.server");
        folder.delete();
    }

    public StubServer server() {
        return server;
    }

    /** The mails the server would have sent, as written to its outbox. */
    public String outbox() throws IOException {
        File outbox = new File(folder.getRoot(), "server/outbox.txt");
        return outbox.exists() ? new String(Files.readAllBytes(outbox.toPath()), StandardCharsets.UTF_8) : "";
    }

    /** The data the server keeps (its state.json). */
    public String state() throws IOException {
        return new String(Files.readAllBytes(new File(folder.getRoot(), "server/state.json").toPath()), StandardCharsets.UTF_8);
    }

    /** Runs the main looper until the condition holds: the app's requests run on other threads. */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached in 15 s");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
