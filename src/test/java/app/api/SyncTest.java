/*
 * Runs the app's sync against a local server that StubServerRule starts for each test, and
 * compares the app's SQLite tables (read with query) with the server's state.json rows (read with
 * fields). Each test begins with hola, which logs Anna in, starts the sync and waits for
 * CloudSyncManager's guiStarted flag. Pushes run on other threads, so assertions wait in await
 * until PendingStatus or the server's rows settle. A restart of the app is played by
 * emptySingletons or UIManager.reset followed by another hola, which runs a new pull.
 */
package app.api;

import static net.soltarel.littlefairy.StubServerRule.get;
import static net.soltarel.littlefairy.StubServerRule.post;
import static net.soltarel.littlefairy.StubServerRule.await;
import static net.soltarel.littlefairy.StubServerRule.query;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.sun.net.httpserver.HttpServer;

import net.soltarel.littlefairy.StubServerRule;
import net.soltarel.littlefairy.core.data.Child;
import net.soltarel.littlefairy.core.data.ChildrenList;
import net.soltarel.littlefairy.core.data.Event;
import net.soltarel.littlefairy.core.data.PurchaseItem;
import net.soltarel.littlefairy.core.data.TeethList;
import net.soltarel.littlefairy.core.data.Tooth;
import net.soltarel.littlefairy.core.data.User;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Date;

import app.comics.Session;
import app.managers.PicturesManager;
import app.managers.UIManager;

/** The sync (issue 3): CloudSyncManager, DatabaseHelper and HttpClient against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {

    /**
     * The picture file's bytes; the test only checks that the server later serves them back
     * unchanged.
     */
    private static final byte[] JPEG = {(byte) 0xff, (byte) 0xd8, (byte) 0xff, (byte) 0xe0, 1, 2, 3, (byte) 0xff, (byte) 0xd9};
    /**
     * The voice note file's bytes, compared byte for byte with what the server serves after the
     * pull.
     */
    private static final byte[] VOICE = "#!AMR\n voice".getBytes(StandardCharsets.UTF_8);

    /**
     * Before each test the rule empties the app's singletons, starts the server on a free loopback
     * port and sets littlefairy.server; after it, the rule stops the server and clears the
     * property.
     */
    @Rule
    public final StubServerRule rule = new StubServerRule();

    /**
     * The database "LittleFairy" sits under this application's database path, which query opens.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void editsArePushedAndAFreshInstallPullsThemBack() throws Exception {
        // A first install signs in and records one of each; every edit is pushed as it is made.
        CloudSyncManager csm = hola();
        // addChild returns only once the server's uid is stored, so the edits below can refer to
        // mia.uniqueID.
        Child mia = addChild(csm, "Mia");
        // Both the erupted and lost fields are set so that every column assertStoresAgree compares
        // for teeth holds a value.
        Tooth tooth = new Tooth();
        tooth.id = 3;
        tooth.eruptedDate = "2021-01-10";
        tooth.eruptedComment = "first";
        tooth.lostDate = "2026-06-01";
        tooth.lostComment = "apple";
        tooth.money = "2";
        csm.vkUpdateTooth(mia, tooth, null);
        User grandma = new User();
        grandma.email = "nonna@example.com";
        // Adding a follower makes the server write a mail to its outbox; its subject is checked
        // below.
        csm.vkFollowerAdd(mia.uniqueID, grandma, Uri.parse("littlefairy://link/follow"));
        // The type passed here is compared with the server's type field in assertStoresAgree.
        Event note = new Event(7);
        note.date = "2021-02-01 10:00:00";
        note.text = "Says mama";
        note.extra1 = "at breakfast";
        // The note's file is written to the voice notes folder first, so there is a file for the
        // push to upload.
        note.path = write(new File(UIManager.getInstance().getVoiceNotesPath(), "note.3gp"), VOICE);
        csm.vkUpdateChildEvent(mia, note, null);
        // The picture goes into the pictures directory under a name that begins with the child's
        // uid.
        String photo = write(new File(PicturesManager.getPicturesDirectory(), mia.uniqueID + "_0_0.jpg"), JPEG);
        csm.vkPictureAdd(mia.id, 0, 1, new File(photo).getName(), new Date(), photo, true);
        PurchaseItem reward = new PurchaseItem();
        reward.skuID = PurchaseItem.RewardedAudioNote;
        // Handing the list over as loaded records the rewarded item as a purchase, which is pushed
        // like the other rows.
        csm.onListLoaded(Collections.singletonList(reward), null);
        // The one tooth, link, event, picture and purchase each add 1 once they carry a server
        // date or uid and PendingStatus 0, so the sum reaches 5 only when all five pushes have
        // been answered.
        await(() -> query("SELECT (SELECT count(*) FROM teeth_childrens WHERE DateModRemote IS NOT NULL AND PendingStatus=0)"
                + " + (SELECT count(*) FROM users_children WHERE PendingStatus=0)"
                + " + (SELECT count(*) FROM events WHERE EventUniqueID IS NOT NULL AND PendingStatus=0)"
                + " + (SELECT count(*) FROM galleries WHERE PictureUniqueID IS NOT NULL AND PendingStatus=0)"
                + " + (SELECT count(*) FROM purchases WHERE UniqueID IS NOT NULL AND PendingStatus=0)").equals("5"));
        assertStoresAgree();
        // purchases has no owner column; the literal 1 stands in its place so that the row string
        // can match the server's three fields.
        assertEquals(fields("purchases", "purchaseuid", "productid", "owner"), query("SELECT UniqueID, ProductID, 1 FROM purchases"));
        // The outbox's third line (index 2) is the mail's Subject header; the substring strips
        // "Subject: ".
        assertEquals("Follow Mia's teeth diary", rule.outbox().split("\n")[2].substring("Subject: ".length()));

        // A fresh install of the same user pulls it all; the uploaded files are served back.
        csm.vkCloseDatabase();
        // The database is closed before its file is deleted; with the singletons emptied as well,
        // the next hola starts as a fresh install.
        app.deleteDatabase("LittleFairy");
        StubServerRule.emptySingletons();
        hola();
        // Every row now comes from the pull, so agreement proves the server returned what was
        // pushed.
        assertStoresAgree();
        // After the pull, Path holds the URL the server serves the uploaded file at, which get
        // fetches.
        assertArrayEquals(VOICE, get(query("SELECT Path FROM events")));
        assertArrayEquals(JPEG, get(query("SELECT Path FROM galleries")));

        // A later edit of what was pulled goes back.
        mia.name = "Mia Rose";
        // The pulled child has a new local _id, so mia.id is read again; the update would
        // otherwise name a row that no longer exists.
        mia.id = Long.parseLong(query("SELECT _id FROM childrens"));
        // getInstance is called again because csm belongs to the install that was torn down.
        CloudSyncManager.getInstance().vkChildUpdate(mia);
        await(() -> fields("children", "name").equals("Mia Rose") && query("SELECT PendingStatus FROM childrens").equals("0"));
    }

    @Test
    public void aPushReplyClearsThePendingFlagOnlyForTheEchoedStatusAndMinusOneDeletes() throws Exception {
        CloudSyncManager csm = hola();
        Child mia = addChild(csm, "Mia");
        // A second helper on the same database; calls made through it are not pushed, so the reply
        // below is fed in by hand.
        DatabaseHelper db = new DatabaseHelper(app, csm);
        Event note = new Event(6);
        note.date = "2021-02-01 10:00:00";
        db.updateChildEvent(mia.id, note);
        db.updateChildEvent(mia.id, note);
        db.updateChildEvent(mia.id, note);
        // Two edits are pending; the reply to a push that carried only the first leaves them so.
        Event reply = new Event(6);
        // reply.id names the local row that the reply answers.
        reply.id = note.id;
        reply.uniqueId = "e1";
        reply.dateMod = "2021-02-02 00:00:00";
        reply.pendingStatus = 1;
        db.syncEventIn(reply);
        assertEquals("e1|2|null", query("SELECT EventUniqueID, PendingStatus, DateModRemote FROM events"));
        reply.pendingStatus = 2;
        // Echoing the row's current status 2 clears the flag to 0 and stores the reply's dateMod
        // as DateModRemote.
        db.syncEventIn(reply);
        assertEquals("e1|0|2021-02-02 00:00:00", query("SELECT EventUniqueID, PendingStatus, DateModRemote FROM events"));

        // A deleted child goes to the server, whose -1 removes it here with its teeth.
        Tooth tooth = new Tooth();
        tooth.id = 5;
        tooth.lostDate = "2026-01-01";
        csm.vkUpdateTooth(mia, tooth, null);
        // The tooth's push is confirmed first, so a synced tooth row exists when its child is
        // deleted.
        await(() -> !query("SELECT _id FROM teeth_childrens WHERE PendingStatus=0 AND DateModRemote IS NOT NULL").isEmpty());
        csm.vkChildDelete(mia);
        await(() -> query("SELECT count(*) FROM childrens").equals("0"));
        assertEquals("0", query("SELECT count(*) FROM teeth_childrens"));
        // The server's children array is empty, so the delete reached it as well.
        assertEquals(0, rule.state().getAsJsonArray("children").size());
    }

    @Test
    public void remoteUpdTakesTheServersFieldsAndFollowedChildrenAreOverwrittenOnPull() throws Exception {
        // Leo's parent, on another device, shares Leo with Anna.
        String parent = post("cmd", "56", "email", "leo%40example.com", "password", "secret123").get("id").getAsString();
        // The server returns the new child's uid, which Anna's pull must store.
        String leo = post("cmd", "28", "userid", parent, "count", "1", "id[0]", "1", "name[0]", "Leo", "birthdate[0]", "2019-05-05",
                "gender[0]", "1").getAsJsonArray("rows").get(0).getAsJsonObject().get("uniqueid").getAsString();
        post("cmd", "20", "count", "1", "id[0]", "1", "uniqueid[0]", leo, "email[0]", "anna%40example.com", "status[0]", "1");
        CloudSyncManager csm = hola();
        addChild(csm, "Mia");
        // The shared child arrives with the server's uid and ChildType 1, apart from Anna's own
        // child.
        assertEquals(leo + "|Leo", query("SELECT UniqueID, Name FROM childrens WHERE ChildType=1"));

        // Anna's edit of a child she only follows: the server keeps its copy and says so.
        Child followed = new Child();
        followed.id = Long.parseLong(query("SELECT _id FROM childrens WHERE ChildType=1"));
        followed.name = "Leonardo";
        followed.birthDate = "2019-05-05";
        // A local save only: the row takes the edit and is marked pending (PendingStatus 1)
        // without a push.
        csm.vkChildUpdateLocal(followed, null);
        assertEquals("Leonardo|1", query("SELECT Name, PendingStatus FROM childrens WHERE ChildType=1"));
        csm.vkChildUpdate(followed);
        // The push's answer carries the server's copy, which replaces the local name and clears
        // the flag.
        await(() -> query("SELECT Name, PendingStatus FROM childrens WHERE ChildType=1").equals("Leo|0"));

        // Local copies that claim to be newer than the server's: a followed child is overwritten
        // on the next pull all the same, an own child is kept.
        query("UPDATE childrens SET Name='stale', DateModRemote='2999-01-01 00:00:00'");
        UIManager.reset();
        hola();
        // Sorted by ChildType: the followed child (1) is back to Leo, while Anna's own child (2)
        // keeps the local 'stale'.
        assertEquals("Leo|1\nstale|2", query("SELECT Name, ChildType FROM childrens ORDER BY ChildType"));
    }

    @Test
    public void aServerThatIsDownOrAReplyThatDoesNotParseLeavesTheLocalStart() throws Exception {
        // A first start with the server up puts Mia on it, so that later starts have a local and a
        // remote copy.
        addChild(hola(), "Mia");
        // The server's URL is saved so that it can be restored for the last start.
        String server = System.getProperty("littlefairy.server");
        // A loopback port where no server runs, the same address the rule uses offline, so every
        // request fails.
        System.setProperty("littlefairy.server", "http://127.0.0.1:9");
        UIManager.reset();
        CloudSyncManager csm = hola();
        // With the server unreachable, the current child still comes from the local database.
        Child mia = UIManager.getInstance().getCurrentChild();
        assertEquals("Mia", mia.name);
        // An edit made meanwhile waits on the device.
        mia.name = "Mia Rose";
        csm.vkChildUpdateLocal(mia, null);

        // Port 0 lets the system choose a free port; every path answers 200 with an HTML page,
        // which the sync cannot read as JSON.
        HttpServer garbage = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        garbage.createContext("/", exchange -> {
            byte[] page = "<html>Service unavailable</html>".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        garbage.start();
        System.setProperty("littlefairy.server", "http://127.0.0.1:" + garbage.getAddress().getPort());
        UIManager.reset();
        hola();
        garbage.stop(0);
        assertEquals("Mia Rose", UIManager.getInstance().getCurrentChild().name);
        // The server still has the old name: neither failed start sent the pending edit.
        assertEquals("Mia", fields("children", "name"));

        // With the server back the next start sends it.
        System.setProperty("littlefairy.server", server);
        // No reset here: this start runs against the same instances and sends the edit that was
        // still pending.
        hola();
        assertEquals("Mia Rose", fields("children", "name"));
    }

    @Test
    public void aDatabaseOfVersion3IsUpgradedAndItsChildAndToothAreSent() throws Exception {
        // The tables as version 3 had them, the steps after it add the rest.
        File file = app.getDatabasePath("LittleFairy");
        file.getParentFile().mkdirs();
        try (SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null)) {
            old.execSQL("CREATE TABLE childrens (_id INTEGER PRIMARY KEY AUTOINCREMENT, Name TEXT(64), Email TEXT(64),"
                    + " Gender INTEGER(1) NOT NULL, BirthDate TEXT, DateIns TEXT, DateMod TEXT)");
            old.execSQL("CREATE TABLE teeth (_id INTEGER PRIMARY KEY, Name TEXT(32) NOT NULL, Eruption TEXT(32) NOT NULL,"
                    + " Loss TEXT(32) NOT NULL, Description TEXT)");
            old.execSQL("CREATE TABLE teeth_childrens (_id INTEGER PRIMARY KEY AUTOINCREMENT, IDChildren INTEGER NOT NULL,"
                    + " IDTooth INTEGER NOT NULL, EruptionDate TEXT, LossDate TEXT, EruptionComment TEXT, LossComment TEXT, Money TEXT)");
            // Version 3 has no UniqueID or pending columns; the upgrade adds them, and the rows
            // must still be pushed afterwards.
            old.execSQL("INSERT INTO childrens (Name, Gender, BirthDate) VALUES ('Mia', 2, '2020-03-01')");
            old.execSQL("INSERT INTO teeth_childrens (IDChildren, IDTooth, EruptionDate, Money) VALUES (1, 3, '2021-01-10', '')");
            // Setting version 3 makes the app's open run each upgrade step after it.
            old.setVersion(3);
        }
        hola();
        // The tooth reaches the server only after its child has, so this wait covers both pushes.
        await(() -> fields("teeth", "erupted").equals("2021-01-10"));
        assertEquals("Mia", fields("children", "name"));
    }

    @Test
    public void aPullKeepsAToothEditTheServerHasNotSeenAndRowsThatHaveNoServerDateYet() throws Exception {
        CloudSyncManager csm = hola();
        Child mia = addChild(csm, "Mia");
        Tooth tooth = new Tooth();
        tooth.id = 3;
        tooth.eruptedDate = "2021-01-10";
        csm.vkUpdateTooth(mia, tooth, null);
        // The tooth is confirmed before the test edits it, so that the server's copy and the local
        // copy start out equal.
        await(() -> query("SELECT PendingStatus FROM teeth_childrens WHERE DateModRemote IS NOT NULL").equals("0"));
        // A listener that ignores every result, so that the calls below change only the database.
        DatabaseHelper db = new DatabaseHelper(app, new StatusListener() {
            public void onDBQueryError(int requestCode) {}
            public void onDBQueryCompleted(int requestCode, String result) {}
        });
        Gson gson = new Gson();
        // The server's teeth list as a pull receives it, parsed into the same type the sync uses.
        TeethList teeth = gson.fromJson(post("cmd", "30", "userid", "1").toString(), TeethList.class);
        // An edit made here while the server's copy stays as it was waits to be sent.
        db.saveToothUpdate((int) mia.id, 3, "2021-01-12", "", "", "", "");
        db.syncTeeth(teeth);
        // The pull did not overwrite the unsent date, and the row is still pending.
        assertEquals("2021-01-12|1", query("SELECT EruptionDate, PendingStatus FROM teeth_childrens"));
        // Rows edited again while their push was answered have no server date yet.
        query("UPDATE childrens SET DateModRemote=NULL");
        query("UPDATE teeth_childrens SET DateModRemote=NULL");
        db.syncChildrenList(gson.fromJson(post("cmd", "29", "userid", "1").toString(), ChildrenList.class));
        db.syncTeeth(teeth);
        // Both pulls leave such rows as they were: the child's name, and the tooth's date and its
        // pending flag.
        assertEquals("Mia|2021-01-12|1", query("SELECT Name, EruptionDate, t.PendingStatus FROM childrens, teeth_childrens t"));
    }

    /** With Anna logged in, starts the sync as the onboarding and setup screens do, and waits for its end. */
    private CloudSyncManager hola() {
        Session.getInstance().setLogin("anna@example.com");
        UIManager.getInstance().initSync();
        CloudSyncManager csm = CloudSyncManager.getInstance();
        csm.vkHola();
        // Reads CloudSyncManager's guiStarted flag, which the startup sync sets once it has
        // reached the start of the GUI.
        await(StubServerRule::syncStarted);
        return csm;
    }

    private Child addChild(CloudSyncManager csm, String name) {
        Child child = new Child();
        child.name = name;
        child.birthDate = "2020-03-01";
        child.birthTime = "08:30";
        child.gender = 2;
        child.weight = 3200;
        child.height = 50;
        child.showErupted = 1;
        csm.vkChildUpdate(child);
        // UniqueID is filled in only by the server's reply, so this waits for the push to finish;
        // the _id and uid are then read back into child.
        await(() -> !query("SELECT _id FROM childrens WHERE UniqueID IS NOT NULL AND Name='" + name + "'").isEmpty());
        child.id = Long.parseLong(query("SELECT _id FROM childrens WHERE Name='" + name + "'"));
        child.uniqueID = query("SELECT UniqueID FROM childrens WHERE Name='" + name + "'");
        return child;
    }

    /**
     * Each assertion lists the server's keys in the same order as the local columns, and both
     * sides join rows the same way.
     */
    private void assertStoresAgree() throws Exception {
        assertEquals(fields("children", "uid", "name", "birthdate", "birthtime", "gender", "weight", "height", "showerupted"),
                query("SELECT UniqueID, Name, BirthDate, BirthTime, Gender, Weight, Height, ShowErupted FROM childrens"));
        assertEquals(fields("teeth", "child", "toothid", "erupted", "lost", "eruptedtxt", "losttxt", "money"), query("SELECT c.UniqueID,"
                + " IDTooth, EruptionDate, LossDate, EruptionComment, LossComment, Money FROM teeth_childrens t JOIN childrens c ON c._id=t.IDChildren"));
        assertEquals(fields("links", "child", "email"), query("SELECT ChildUniqueID, Email FROM users_children uc JOIN users u ON u._id=uc.IDUser"));
        assertEquals(fields("events", "uid", "type", "date", "text", "extra1"), query("SELECT EventUniqueID, Type, Date, Description, DescriEx1 FROM events"));
        // Main is stored as an integer; the CASE turns it into the text the server's field holds.
        assertEquals(fields("pictures", "uid", "type", "main", "name", "date"),
                query("SELECT PictureUniqueID, Type, CASE Main WHEN 1 THEN 'true' ELSE 'false' END, Name, DateMod FROM galleries"));
    }

    /** The server's rows of one kind, as query gives the app's. */
    private String fields(String kind, String... keys) {
        StringBuilder rows = new StringBuilder();
        for (JsonElement row : rule.state().getAsJsonArray(kind)) {
            // Columns are joined by | and rows by new lines, as query does; a newline comes before
            // the first column of every row after the first.
            for (int i = 0; i < keys.length; i++) rows.append(i == 0 ? (rows.length() > 0 ? "\n" : "") : "|").append(row.getAsJsonObject().get(keys[i]).getAsString());
        }
        return rows.toString();
    }

    /**
     * Creates the parent folders, writes the bytes and returns the path for the app to store.
     */
    private static String write(File file, byte[] data) throws Exception {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), data);
        return file.getPath();
    }

}
