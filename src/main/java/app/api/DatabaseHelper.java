/*
 * Keeps the app's local SQLite store of children, their per-tooth records, followers, pictures,
 * events and purchases, and returns query results to callers as Gson JSON strings. Work arrives
 * either as direct public calls or as a Hashtable given to executeRequest, which runs
 * handleRequest on a pool thread and reports each string result through the StatusListener passed
 * to the constructor. Local edits raise a PendingStatus counter on the row, and soft deletes set
 * it to -1. The methods that apply a server reply clear the counter only while it still equals the
 * value that was sent out. The sync* list methods merge server data by UniqueID, comparing
 * DateModRemote stamps. A fixed teeth table of twenty rows, seeded in onCreate, supplies the
 * eruption and loss ranges in months that the age-based queries test against.
 */
package app.api;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.AsyncTask;

import com.google.gson.Gson;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import app.util.AppLogger;
import net.soltarel.littlefairy.R;
import net.soltarel.littlefairy.core.data.Child;
import net.soltarel.littlefairy.core.data.ChildrenList;
import net.soltarel.littlefairy.core.data.Event;
import net.soltarel.littlefairy.core.data.EventsList;
import net.soltarel.littlefairy.core.data.Picture;
import net.soltarel.littlefairy.core.data.PicturesList;
import net.soltarel.littlefairy.core.data.PurchaseItem;
import net.soltarel.littlefairy.core.data.PurchaseList;
import net.soltarel.littlefairy.core.data.TeethList;
import net.soltarel.littlefairy.core.data.Tooth;
import net.soltarel.littlefairy.core.data.User;
import net.soltarel.littlefairy.core.data.UsersList;

/**
 * As a SQLiteOpenHelper subclass it gets onCreate for a new file and onUpgrade or onDowngrade when
 * the stored version differs from DATABASE_VERSION. The framework calls these the first time
 * getReadableDatabase or getWritableDatabase opens the file.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    /**
     * Raising this makes the next open call onUpgrade with the old value. Each new schema step
     * needs its own guarded block there, and its columns must also go into the matching create
     * method, so new installs and upgraded ones end with the same tables.
     */
    private static final int DATABASE_VERSION = 12;
    /**
     * Request codes this class passes to its own listener callbacks from syncChildrenList,
     * syncTeeth and syncFollowersList. They share the listener with the codes coming from
     * executeRequest, so a listener can tell them apart only if no request code uses the same
     * value.
     */
    private static final int STATUS_SYNC_CHILDRENS = 32;
    private static final int STATUS_SYNC_TEETH = 33;
    private static final int STATUS_SYNC_FOLLOWERS = 34;
    /**
     * Static, so the constructor can pass it to super, where instance fields are not yet usable.
     */
    private static String databaseName = "LittleFairy";
    /**
     * Absolute path of the database file. Each constructor call writes it, and because it is
     * static every instance sees the last value written.
     */
    private static String databasePath;
    /**
     * Source of the localised strings and plural resources used for tooth names and labels, and of
     * the database path.
     */
    private Context context;
    /**
     * Receives every result. handleRequest answers through sendResult, and the list-sync methods
     * call it directly, so callbacks arrive on whatever thread ran the work. It is called without
     * a null check, so it must be non-null.
     */
    private StatusListener responseSender;

    /**
     * Values stored in events.Type and used for the Event objects that getChildTimeline builds.
     */
    private static class EventType {
        public static final int PICTURE = 3;
        public static final int ERUPTION = 4;
        public static final int LOSS = 5;
        public static final int VOICE_NOTE = 7;
    }

    /**
     * Values for the dialogType argument of getTeethGroups. LOWER combined with loss data switches
     * to the fixed order of getTeethLayout.
     */
    private static class DialogType {
        public static final int UPPER = 1;
        public static final int LOWER = 2;
    }

    /**
     * galleries.Type value that getChildTimeline reads as profile pictures.
     */
    private static class PictureType {
        public static final int PROFILE = 1;
    }

    /**
     * Opening is lazy: super only records the name and version, and the file is created or
     * upgraded on the first getReadableDatabase or getWritableDatabase call.
     */
    public DatabaseHelper(Context context, StatusListener l) {
        super(context, databaseName, null, DATABASE_VERSION);
        this.context = context;
        this.responseSender = l;
        File database = context.getDatabasePath(databaseName);
        databasePath = database.getAbsolutePath();
    }

    /**
     * Current childrens schema, used by onCreate. Upgraded files reach the same columns through
     * the ALTER steps in onUpgrade, so a column added here needs a matching step there. UniqueID
     * stays NULL until the server assigns one, and that NULL is how getChildrenToSync finds
     * children that were never uploaded.
     */
    private void createChildrensTable(SQLiteDatabase db) {
        String createSql = "CREATE TABLE childrens ("
            + "  _id INTEGER PRIMARY KEY AUTOINCREMENT,"
            + "  UniqueID TEXT(16) DEFAULT NULL,"
            + "  Name TEXT(64),"
            + "  Email TEXT(64),"
            + "  Gender INTEGER(1) NOT NULL,"
            + "  BirthDate TEXT,"
            + "  BirthTime TEXT,"
            + "  Weight INTEGER(2),"
            + "  Height INTEGER(1),"
            + "  ChildType INTEGER(1) NOT NULL,"
            + "  ShowErupted INTEGER(1) NOT NULL DEFAULT 1,"
            + "  PendingStatus INTEGER(1) NOT NULL DEFAULT 0,"
            + "  DateIns TEXT,"
            + "  DateMod TEXT,"
            + "  DateModRemote TEXT)";

        db.execSQL(createSql);
    }

    /**
     * One row per child and tooth holding the recorded eruption and loss dates, the comments and
     * the money. IDTooth refers to teeth._id, 1 to 20. No unique constraint is declared on
     * (IDChildren, IDTooth), so syncTeeth removes every row it finds for a pair before
     * reinserting.
     */
    private void createTeethChildrensTable(SQLiteDatabase db) {
        String createSql = "CREATE TABLE teeth_childrens ("
            + "  _id INTEGER PRIMARY KEY AUTOINCREMENT,"
            + "  IDChildren INTEGER NOT NULL,"
            + "  IDTooth INTEGER NOT NULL,"
            + "  EruptionDate TEXT,"
            + "  LossDate TEXT,"
            + "  EruptionComment TEXT,"
            + "  LossComment TEXT,"
            + "  Money TEXT,"
            + "  PendingStatus INTEGER(1) NOT NULL DEFAULT 0,"
            + "  DateIns TEXT,"
            + "  DateMod TEXT,"
            + "  DateModRemote TEXT)";

        db.execSQL(createSql);
    }

    /**
     * Follower accounts, looked up by Email everywhere in this class. The link to a child lives in
     * users_children, so one user row can serve several children.
     */
    private void createUsersTable(SQLiteDatabase db) {
        String createSql = "CREATE TABLE users ("
            + "  _id INTEGER PRIMARY KEY AUTOINCREMENT,"
            + "  Email TEXT(64),"
            + "  DeepLink TEXT(256),"
            + "  DateIns TEXT,"
            + "  DateMod TEXT,"
            + "  DateModRemote TEXT)";

        db.execSQL(createSql);
    }

    /**
     * Links a user to a child by the child's server UniqueID, not by the local _id. PendingStatus
     * is 1 for an add not yet sent and -1 for a removal not yet sent. It becomes 0 once
     * updateFollowerStatus confirms the link or syncFollowersList inserts it from the server.
     */
    private void createUsersChildrenTable(SQLiteDatabase db) {
        String createSql = "CREATE TABLE users_children ("
            + "  _id INTEGER PRIMARY KEY AUTOINCREMENT,"
            + "  IDUser INTEGER NOT NULL, "
            + "ChildUniqueID TEXT(16) NOT NULL, "
            + " PendingStatus INTEGER(1) NOT NULL DEFAULT 0, "
            + " DateIns TEXT, "
            + " DateModRemote TEXT)";

        db.execSQL(createSql);
    }

    /**
     * Pictures per child, tooth and Type. Main marks the current picture of a (IDChild, IDTooth,
     * Type) group, and addPicture and setPictureMain clear the flag on the rest of the group
     * before setting it.
     */
    private void createGalleriesTable(SQLiteDatabase db) {
        String createSql = "CREATE TABLE galleries ("
            + "  _id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + " IDChild INTEGER NOT NULL, "
            + " IDTooth INTEGER NOT NULL, "
            + " PictureUniqueID TEXT(16) DEFAULT NULL, "
            + " Type INTEGER(1) NOT NULL, "
            + " Main INTEGER(1) NOT NULL DEFAULT 0, "
            + " Name TEXT(32) NOT NULL, "
            + " Path TEXT NOT NULL, "
            + " PendingStatus INTEGER(1) NOT NULL DEFAULT 0, "
            + " DateIns TEXT, "
            + " DateMod TEXT, "
            + " DateModRemote TEXT )";

        db.execSQL(createSql);
    }

    /**
     * Timeline entries whose Type takes the EventType values. DescriEx1 holds the Event.extra1
     * text and Path a file path, both as escaped free text.
     */
    private void createEventsTable(SQLiteDatabase db) {
        String createSql = "CREATE TABLE events ("
            + "  _id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + " IDChild INTEGER NOT NULL, "
            + " EventUniqueID TEXT(16) DEFAULT NULL, "
            + " Type INTEGER(1) NOT NULL, "
            + " Date TEXT, "
            + " Description TEXT, "
            + " DescriEx1 TEXT, "
            + " Path TEXT, "
            + " PendingStatus INTEGER(1) NOT NULL DEFAULT 0, "
            + " DateIns TEXT, "
            + " DateMod TEXT, "
            + " DateModRemote TEXT "
            +   ")";

        db.execSQL(createSql);
    }

    /**
     * Purchase records. UniqueID stays NULL until syncPurchaseIn stores the server's id, which
     * keeps a row in getPurchasesForSync until then.
     */
    private void createPurchasesTable(SQLiteDatabase db) {
        String createSql = "CREATE TABLE purchases ("
                + "  _id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + " UniqueID TEXT(16) DEFAULT NULL, "
                + " OrderID TEXT, "
                + " ProductID TEXT, "
                + " Token TEXT, "
                + " PendingStatus INTEGER(1) NOT NULL DEFAULT 0, "
                + " DateIns TEXT, "
                + " DateModRemote TEXT "
                + ")";

        db.execSQL(createSql);
    }

    /**
     * Reference table. _id is given explicitly, with no AUTOINCREMENT, so the seeded rows keep ids
     * 1 to 20, which the name and position switches depend on. Eruption and Loss are display
     * labels; the Min and Max columns are ages in months.
     */
    private void createTeethTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE teeth ("
            + "  _id INTEGER PRIMARY KEY,"
            + "  Name TEXT(32) NOT NULL,"
            + "  Eruption TEXT(32) NOT NULL,"
            + "  EruptionMin INTEGER(1) NOT NULL,"
            + "  EruptionMax INTEGER(1) NOT NULL,"
            + "  Loss TEXT(32) NOT NULL,"
            + "  LossMin INTEGER(1) NOT NULL,"
            + "  LossMax INTEGER(1) NOT NULL,"
            + "  Description TEXT)");
    }

    /**
     * Upgrade step for events tables made before DescriEx1 was part of createEventsTable. SQLite
     * rejects adding a column that already exists, which is why onUpgrade guards the call by
     * version.
     */
    private void addEventDescriptionColumn(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE events "
            + "ADD COLUMN DescriEx1 TEXT");
    }

    /**
     * Upgrade step adding the birth details that createChildrensTable already has for new
     * installs.
     */
    private void addChildBirthColumns(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE childrens "
            + "ADD COLUMN BirthTime TEXT");
        db.execSQL("ALTER TABLE childrens "
            + "ADD COLUMN Weight INTEGER(2)");
        db.execSQL("ALTER TABLE childrens "
            + "ADD COLUMN Height INTEGER(1)");
    }

    /**
     * Adds the month ranges to an older teeth table and fills them per id. The NOT NULL columns
     * need a DEFAULT because SQLite will not add a NOT NULL column without one to an existing
     * table. The values match the onCreate seed, so upgraded and new installs answer the age
     * queries alike. Loss ages are written as years times 12: for example, 6*12 is 72 months.
     */
    private void addToothRanges(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE teeth "
            + "ADD EruptionMin INTEGER(1) NOT NULL DEFAULT 0");
        db.execSQL("ALTER TABLE teeth "
            + "ADD EruptionMax INTEGER(1) NOT NULL DEFAULT 0");

        db.execSQL("ALTER TABLE teeth "
            + "ADD LossMin INTEGER(1) NOT NULL DEFAULT 0");
        db.execSQL("ALTER TABLE teeth "
            + "ADD LossMax INTEGER(1) NOT NULL DEFAULT 0");


        // Ids 1 to 5 are the upper left teeth, in getToothName order: central incisor, lateral
        // incisor, canine, first molar, second molar.
        db.execSQL("UPDATE teeth SET "
            + "EruptionMin=8,  EruptionMax=12, LossMin=6*12,  LossMax=7*12 "
            + " WHERE _id=1");
        db.execSQL("UPDATE teeth SET "
            + "EruptionMin=9,  EruptionMax=13, LossMin=7*12,  LossMax=8*12 "
            + " WHERE _id=2");
        db.execSQL("UPDATE teeth SET "
            + "EruptionMin=16, EruptionMax=22, LossMin=10*12, LossMax=12*12"
            + " WHERE _id=3");
        db.execSQL("UPDATE teeth SET "
            + "EruptionMin=13, EruptionMax=19, LossMin=9*12,  LossMax=11*12"
            + " WHERE _id=4");
        db.execSQL("UPDATE teeth SET "
            + "EruptionMin=25, EruptionMax=33, LossMin=10*12, LossMax=12*12"
            + " WHERE _id=5");

        // Ids 6 to 10, the upper right side, repeat the upper left ranges.
        db.execSQL("UPDATE teeth SET "
            + "EruptionMin=8,  EruptionMax=12, LossMin=6*12,  LossMax=7*12 "
            + " WHERE _id=6");
        db.execSQL("UPDATE teeth SET "
            + "EruptionMin=9,  EruptionMax=13, LossMin=7*12,  LossMax=8*12 "
            + " WHERE _id=7");
        db.execSQL("UPDATE teeth SET "
            + "EruptionMin=16, EruptionMax=22, LossMin=10*12, LossMax=12*12"
            + " WHERE _id=8");
        db.execSQL("UPDATE teeth SET "
            + "EruptionMin=13, EruptionMax=19, LossMin=9*12,  LossMax=11*12"
            + " WHERE _id=9");
        db.execSQL("UPDATE teeth SET "
            + "EruptionMin=25, EruptionMax=33, LossMin=10*12, LossMax=12*12"
            + " WHERE _id=10");

        // Ids 11 to 15, the lower left side, with ranges of their own.
        db.execSQL("UPDATE teeth SET "
            + "EruptionMin=6,  EruptionMax=10, LossMin=6*12,  LossMax=7*12 "
            + " WHERE _id=11");
        db.execSQL("UPDATE teeth SET "
            + "EruptionMin=10, EruptionMax=16, LossMin=7*12,  LossMax=8*12 "
            + " WHERE _id=12");
        db.execSQL("UPDATE teeth SET "
            + "EruptionMin=17, EruptionMax=23, LossMin=9*12,  LossMax=12*12"
            + " WHERE _id=13");
        db.execSQL("UPDATE teeth SET "
            + "EruptionMin=14, EruptionMax=18, LossMin=9*12,  LossMax=11*12"
            + " WHERE _id=14");
        db.execSQL("UPDATE teeth SET "
            + "EruptionMin=23, EruptionMax=31, LossMin=10*12, LossMax=12*12"
            + " WHERE _id=15");

        // Ids 16 to 20, the lower right side, mirror ids 11 to 15.
        db.execSQL("UPDATE teeth SET "
            + "EruptionMin=6,  EruptionMax=10, LossMin=6*12,  LossMax=7*12 "
            + " WHERE _id=16");
        db.execSQL("UPDATE teeth SET "
            + "EruptionMin=10, EruptionMax=16, LossMin=7*12,  LossMax=8*12 "
            + " WHERE _id=17");
        db.execSQL("UPDATE teeth SET "
            + "EruptionMin=17, EruptionMax=23, LossMin=9*12,  LossMax=12*12"
            + " WHERE _id=18");
        db.execSQL("UPDATE teeth SET "
            + "EruptionMin=14, EruptionMax=18, LossMin=9*12,  LossMax=11*12"
            + " WHERE _id=19");
        db.execSQL("UPDATE teeth SET "
            + "EruptionMin=23, EruptionMax=31, LossMin=10*12, LossMax=12*12"
            + " WHERE _id=20");
    }

    /**
     * Builds one seed row for teeth and derives the labels from the numbers: eruption in months,
     * loss in whole years by integer division. For example, (8, 12, 72, 84) gives 8-12 plus the
     * mos string and 6-7 plus the yrs string, and 108 to 144 gives 9-12. The labels are resolved
     * in the locale active when the row is created.
     */
    private ContentValues toothValues(int id, int nameId, int eruptionMin, int eruptionMax,
        int lossMin, int lossMax, String desc
    ) {
        String eruption = eruptionMin + "-" + eruptionMax + " " + getString(R.string.mos);
        String loss = (lossMin/12) + "-" + (lossMax/12) + " " + getString(R.string.yrs);

        ContentValues cv = new ContentValues();
        cv.put("_id", id);
        cv.put("Name", context.getString(nameId));
        cv.put("Eruption", eruption);
        cv.put("EruptionMin", eruptionMin);
        cv.put("EruptionMax", eruptionMax);
        cv.put("Loss", loss);
        cv.put("LossMin", lossMin);
        cv.put("LossMax", lossMax);
        cv.put("Description", desc);

        return cv;
    }

    /**
     * Chooses the upper or lower plural resource by id range. An id outside 1 to 20 leaves 0,
     * which names no resource.
     */
    private int getToothPluralRes(int toothID) {
        int resID = 0;

        if (toothID >= 1 && toothID <= 10) {
            resID = R.plurals.upper;
        }
        else if (toothID >= 11 && toothID <= 20) {
            resID = R.plurals.lower;
        }

        return resID;
    }

    /**
     * Jaw label, upper or lower, in the plural form chosen for quantity. getTeethGroups and
     * getTooth pass 2.
     */
    private String getToothDescription(int toothID, int quantity) {
        return getQuantityString(getToothPluralRes(toothID), quantity);
    }

    /**
     * Singular name followed by the side, joined by a space. For example, id 7 gives the lateral
     * incisor string and then the upper right string. Used as the text of timeline tooth events.
     */
    private String getToothFullName(int toothID) {
        return getToothName(toothID) + " " + getToothPosition(toothID);
    }

    /**
     * Builds a display Tooth from one teeth row for getTeethLayout. The id is stored negated in
     * toothID, as getTeethGroups does, and the name and description use plural forms for quantity
     * 2. Returns null when no row has that id or the query throws, and getTeethLayout places that
     * null into its group as it is.
     */
    private Tooth getTooth(int toothID) {
        SQLiteDatabase db = this.getReadableDatabase();

        try {
            String query = "SELECT Eruption, Loss FROM teeth WHERE _id=" + toothID;
            AppLogger.debug("DBRequest", query);

            Cursor cursor = db.rawQuery(query, null);
            Tooth tooth = null;
            if (cursor.moveToFirst()) {
                String eruption = cursor.getString(0);
                String loss = cursor.getString(1);

                tooth = new Tooth();
                tooth.toothID = -toothID;
                tooth.name = getToothNamePlural(toothID, 2);
                tooth.eruptionTime = eruption;
                tooth.lossTime = loss;
                tooth.description = getToothDescription(toothID, 2);
            }
            cursor.close();
            return tooth;
        }
        catch (SQLiteException e) {
            AppLogger.errorWithException("DBRequest", "exception on query", e);
            return null;
        }
    }

    /**
     * Maps an id to its kind of tooth. Within each block of five (1-5, 6-10, 11-15, 16-20) the
     * order is central incisor, lateral incisor, canine, first molar, second molar, so id 13 is a
     * canine. Any other id leaves the resource id at 0, so callers must pass 1 to 20.
     */
    private String getToothName(int toothID) {
        int toothStringId = 0;
        switch(toothID) {
            case 1:
            case 6:
            case 11:
            case 16:
                toothStringId = R.string.central_incisor;
                break;

            case 2:
            case 7:
            case 12:
            case 17:
                toothStringId = R.string.lateral_incisor;
                break;

            case 3:
            case 8:
            case 13:
            case 18:
                toothStringId = R.string.canine;
                break;

            case 4:
            case 9:
            case 14:
            case 19:
                toothStringId = R.string.first_molar;
                break;

            case 5:
            case 10:
            case 15:
            case 20:
                toothStringId = R.string.second_molar;
                break;
        }
        return getString(toothStringId);
    }

    /**
     * Uses the same id grouping as getToothName but returns the plural string for quantity. Every
     * caller here passes 2.
     */
    private String getToothNamePlural(int toothID, int quantity) {
        int toothPluralId = 0;
        switch(toothID) {
            case 1:
            case 6:
            case 11:
            case 16:
                toothPluralId = R.plurals.central_incisor;
                break;

            case 2:
            case 7:
            case 12:
            case 17:
                toothPluralId = R.plurals.lateral_incisor;
                break;

            case 3:
            case 8:
            case 13:
            case 18:
                toothPluralId = R.plurals.canine;
                break;

            case 4:
            case 9:
            case 14:
            case 19:
                toothPluralId = R.plurals.first_molar;
                break;

            case 5:
            case 10:
            case 15:
            case 20:
                toothPluralId = R.plurals.second_molar;
                break;
        }
        return getQuantityString(toothPluralId, quantity);
    }

    /**
     * Gives the side from the id block: 1-5 upper left, 6-10 upper right, 11-15 lower left, 16-20
     * lower right. Its result fills Tooth.description in the per-child tooth lookups.
     */
    private String getToothPosition(int toothID) {
        int areaTextId = 0;
        switch(toothID) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
                areaTextId = R.string.upper_left;
                break;

            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
                areaTextId = R.string.upper_right;
                break;

            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
                areaTextId = R.string.lower_left;
                break;

            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
                areaTextId = R.string.lower_right;
                break;
        }
        return getString(areaTextId);
    }

    /**
     * Static hop from SyncTask back into handleRequest on the helper passed in. It runs on the
     * task's worker thread.
     */
    static void dispatchRequest(DatabaseHelper dbHelper, int msg, Hashtable data) {
        dbHelper.handleRequest(msg, data);
    }

    /**
     * Runs one handleRequest call off the caller's thread. Nothing is published in onPostExecute,
     * so listener callbacks fire on the worker thread, and any UI work there must be handed to the
     * main thread by the listener.
     */
    private class SyncTask extends AsyncTask<Void, Void, Void> {
        private Hashtable params;
        private int requestCode;

        /**
         * Keeps the request code and the parameter table; executeRequest has already removed the
         * URL key from the table.
         */
        public SyncTask(int msg, Hashtable data) {
            this.requestCode = msg;
            params = data;
        }

        /**
         * Ignores its varargs; the request comes from the fields set in the constructor.
         */
        protected Void runRequest(Void... params) {
            DatabaseHelper.dispatchRequest(DatabaseHelper.this, requestCode, this.params);
            return null;
        }

        /**
         * Returns null, because the result reaches the caller through the listener rather than
         * through AsyncTask.
         */
        @Override
        protected Void doInBackground(Void... params) {
            return runRequest(params);
        }
    }

    /**
     * A non-null result goes to onDBQueryCompleted and null to onDBQueryError.
     */
    private void sendResult(int requestCode, String result) {
        // Every handleRequest case ends here. A method that returns null on an SQL error therefore
        // produces onDBQueryError with the same request code.
        if (result != null) {
            responseSender.onDBQueryCompleted(requestCode, result);
        } else {
            responseSender.onDBQueryError(requestCode);
        }
    }

    /**
     * Dispatches one background request by code. Each case reads its arguments from params, where
     * every value must be a String and numeric ones must parse; a missing or malformed entry
     * throws out of this method and no callback is sent. A code that matches no case also sends
     * nothing. Key spellings differ between cases (cID, childID, childid), so callers must use the
     * spelling each case reads.
     */
    private void handleRequest(int requestCode, Hashtable params) {
        String result = null;
        switch (requestCode) {
            // Child edit form. id 0 inserts a new child and any other id updates that child;
            // either way the reply is the full child list.
            case UrlConstants.URL_CHILD_UPDATE: {
                int id = Integer.parseInt((String) params.get("id"));
                String name = (String) params.get("name");
                String email = (String) params.get("email");
                int gender = Integer.parseInt((String) params.get("gender"));
                String birthDate = (String) params.get("birthdate");
                String birthTime = (String) params.get("birthtime");
                int weight = Integer.parseInt((String) params.get("weight"));
                int height = Integer.parseInt((String) params.get("height"));
                int showErupted = Integer.parseInt((String) params.get("showerupted"));
                result = updateChild(id, name, email, gender, birthDate, birthTime, weight, height,
                    showErupted);
                sendResult(requestCode, result);
                break;
            }
            // Replies with the whole child list, the same JSON as URL_GET_CHILDREN.
            case UrlConstants.URL_HOLA:
                result = getChildrenJson();
                sendResult(requestCode, result);
                break;

            // Replies with one Tooth carrying this child's recorded dates, comments and money for
            // it.
            case UrlConstants.URL_GET_TOOTH: {
                int childId = Integer.parseInt((String) params.get("childID"));
                int toothId = Integer.parseInt((String) params.get("toothID"));
                result = getToothForChild(childId, toothId);
                sendResult(requestCode, result);
                break;
            }
            // Saves or creates the child's record for one tooth and raises its PendingStatus, so
            // the next teeth upload includes it.
            case UrlConstants.URL_TOOTH_UPDATE: {
                int cId = Integer.parseInt((String) params.get("cID"));
                int tId = Integer.parseInt((String) params.get("tID"));
                String tErupt = (String) params.get("tErupt");
                String tLoss = (String) params.get("tLoss");
                String tEruptComment = (String) params.get("tEruptComment");
                String tLossComment = (String) params.get("tLossComment");
                String tMoney = (String) params.get("tMoney");
                result = saveToothUpdate(cId, tId, tErupt, tLoss, tEruptComment, tLossComment, tMoney);
                sendResult(requestCode, result);
                break;
            }
            // Replies with a JSON array of tooth ids, positive for lost teeth and negative for
            // erupted ones.
            case UrlConstants.URL_GET_TEETH_IDS: {
                int cId = Integer.parseInt((String) params.get("cID"));
                result = getToothIdsWithDates(cId);
                sendResult(requestCode, result);
                break;
            }
            // Paged list of lost teeth; numrows of 0 or less returns all of them.
            case UrlConstants.URL_GET_LOSS_TEETH: {
                int cid = Integer.parseInt((String) params.get("cID"));
                int start = Integer.parseInt((String) params.get("start"));
                int numrows = Integer.parseInt((String) params.get("numrows"));
                result = getLostTeethJson(cid, start, numrows);
                sendResult(requestCode, result);
                break;
            }
            // Replies with the summed Money of the child's lost teeth as a JSON string.
            case UrlConstants.URL_GET_TOTAL_MONEY: {
                int tcid = Integer.parseInt((String) params.get("childID"));
                result = getMoneySum(tcid);
                sendResult(requestCode, result);
                break;
            }
            // Soft delete: the child is marked -1 and drops out of the returned list, and the row
            // stays until a sync removes it.
            case UrlConstants.URL_DELETE_CHILD: {
                int childID = Integer.parseInt((String) params.get("childID"));
                result = deleteChild(childID);
                sendResult(requestCode, result);
                break;
            }
            // Paged list of erupted teeth, with the same paging rules as the lost-teeth case.
            case UrlConstants.URL_GET_ERUPT_TEETH: {
                int vkc = Integer.parseInt((String) params.get("cID"));
                int vkstart = Integer.parseInt((String) params.get("start"));
                int vknumrows = Integer.parseInt((String) params.get("numrows"));
                result = getEruptedTeethJson(vkc, vkstart, vknumrows);
                sendResult(requestCode, result);
                break;
            }
            // Applies the server's reply for one uploaded child. status is the PendingStatus the
            // child had when it was sent. remoteupd goes through Boolean.parseBoolean, so anything
            // other than true, in any case, counts as false.
            case UrlConstants.URL_CHILD_SYNC_IN: {
                int childId = Integer.parseInt((String) params.get("childID"));
                String name = (String) params.get("name");
                int gender = Integer.parseInt((String) params.get("gender"));
                String birthDate = (String) params.get("birthdate");
                String uniqueID = (String) params.get("uniqueid");
                int status = Integer.parseInt((String) params.get("status"));
                int showErupted = Integer.parseInt((String) params.get("showerupted"));
                String dateMod = (String) params.get("datemod");
                boolean remoteUpd = Boolean.parseBoolean((String) params.get("remoteupd"));
                result = syncChildIn(childId, uniqueID, name, gender, birthDate, status, showErupted,
                    dateMod, remoteUpd);
                sendResult(requestCode, result);
                break;
            }
            // Same reply handling for one teeth_childrens row, identified by its local _id.
            case UrlConstants.URL_TOOTH_SYNC_IN: {
                int id = Integer.parseInt((String) params.get("id"));
                String erupted = (String) params.get("erupted");
                String lost = (String) params.get("lost");
                String eruptedText = (String) params.get("eruptedtxt");
                String lostText = (String) params.get("losttxt");
                String money = (String) params.get("money");
                int status = Integer.parseInt((String) params.get("status"));
                String dateMod = (String) params.get("datemod");
                boolean remoteUpd = Boolean.parseBoolean((String) params.get("remoteupd"));
                result = updateToothFromServer(id, erupted, lost, eruptedText, lostText, money, status,
                    dateMod, remoteUpd);
                sendResult(requestCode, result);
                break;
            }
            // Followers of a child by server UniqueID, newest link first, paged like the teeth
            // lists.
            case UrlConstants.URL_FOLLOWERS_GET_L: {
                String vkChildID = (String) params.get("uniqueid");
                int start = Integer.parseInt((String) params.get("start"));
                int numrows = Integer.parseInt((String) params.get("numrows"));
                result = getFollowersJson(vkChildID, start, numrows);
                sendResult(requestCode, result);
                break;
            }
            // Finds or creates the user by email and links it to the child; an existing link is
            // left as it is.
            case UrlConstants.URL_FOLLOWER_ADD: {
                String vkChildID = (String) params.get("uniqueid");
                String vkFollowerEmail = (String) params.get("email");
                String deepLink = (String) params.get("deeplink");
                result = addFollower(vkChildID, vkFollowerEmail, deepLink);
                sendResult(requestCode, result);
                break;
            }
            // Marks the link -1 rather than deleting it, so the removal can still be uploaded.
            case UrlConstants.URL_FOLLOWER_DELETE: {
                String vkChildID = (String) params.get("uniqueid");
                String vkFollowerEmail = (String) params.get("email");
                result = removeFollower(vkChildID, vkFollowerEmail);
                sendResult(requestCode, result);
                break;
            }
            // Follower links waiting for upload. An empty uniqueid or email means no filter on
            // that field.
            case UrlConstants.URL_FOLLOWERS_SYNC_OUT: {
                String uniqueID = (String) params.get("uniqueid");
                String email = (String) params.get("email");
                result = getPendingUsers(uniqueID, email);
                sendResult(requestCode, result);
                break;
            }
            // Server answer for one follower link: status -1 deletes it, and any other status
            // clears it if it is unchanged.
            case UrlConstants.URL_FOLLOWER_SYNC_IN: {
                int id = Integer.parseInt((String) params.get("id"));
                int status = Integer.parseInt((String) params.get("status"));
                result = updateFollowerStatus(id, status);
                sendResult(requestCode, result);
                break;
            }
            case UrlConstants.URL_GET_CHILDREN:
                result = getChildrenJsonList(0);
                sendResult(requestCode, result);
                break;

            // Teeth records to upload; a childID or toothID of 0 means no restriction on that
            // field.
            case UrlConstants.URL_TEETH_SYNC_OUT: {
                long childId = Long.parseLong((String) params.get("childID"));
                long toothId = Long.parseLong((String) params.get("toothID"));
                result = getTeethForSync(childId, toothId);
                sendResult(requestCode, result);
                break;
            }
            // Children that are new or changed, for upload.
            case UrlConstants.URL_CHILDREN_SYNC_OUT:
                result = getChildrenToSync();
                sendResult(requestCode, result);
                break;

            // Every child with a server UniqueID, with the columns needed to compare against the
            // server list.
            case UrlConstants.URL_CHILDREN_GET_SERVER_SYNC:
                result = getChildrenForSync();
                sendResult(requestCode, result);
                break;

            // Every follower link with its email, pending or not.
            case UrlConstants.URL_FOLLOWERS_GET_SERVER_SYNC:
                result = getFollowers();
                sendResult(requestCode, result);
                break;

            // profile is parsed like remoteupd. When true, the new picture becomes the main one of
            // its child, tooth and type group.
            case UrlConstants.URL_PICTURE_ADD: {
                long childId = Long.parseLong((String) params.get("childid"));
                long toothId = Long.parseLong((String) params.get("toothid"));
                int type = Integer.parseInt((String) params.get("type"));
                boolean profile = Boolean.parseBoolean((String) params.get("profile"));
                String name = (String) params.get("name");
                String date = (String) params.get("date");
                String path = (String) params.get("path");
                result = addPicture(childId, toothId, type, name, date, path, profile);
                sendResult(requestCode, result);
                break;
            }
            // Soft delete of one picture. The reply describes the picture, or is 0 when the id is
            // unknown.
            case UrlConstants.URL_PICTURE_DEL: {
                long picId = Long.parseLong((String) params.get("picid"));
                result = markPictureDeleted(picId);
                sendResult(requestCode, result);
                break;
            }
            // Live pictures for one child, tooth and type, wrapped in a PicturesList.
            case UrlConstants.URL_PICTURES_GET_L: {
                long childId = Long.parseLong((String) params.get("childid"));
                long toothId = Long.parseLong((String) params.get("toothid"));
                int type = Integer.parseInt((String) params.get("type"));
                result = getPicturesJson(childId, toothId, type);
                sendResult(requestCode, result);
                break;
            }
            // Makes the given picture the main one of its group and marks it pending.
            case 42: {
                long picId = Long.parseLong((String) params.get("picid"));
                result = setPictureMain(picId);
                sendResult(requestCode, result);
                break;
            }
            // Clears all user data. The reply is an empty string even when a delete failed, so
            // this case always ends in onDBQueryCompleted.
            case 63:
                result = deleteAllData();
                sendResult(requestCode, result);
                break;
        }
    }

    /**
     * Doubles single quotes so the text can sit inside a '...' SQL literal; for example, O'Neil
     * becomes O''Neil, and null becomes an empty string. Text stored through ContentValues after
     * this call also keeps the doubled quotes, and unescapeText turns them back on read.
     */
    private static String escapeQuotes(String str) {
        String newStr = "";
        if (str != null) {
            newStr = str.replace("'", "''");
        }
        return newStr;
    }

    /**
     * Reverses the stored encoding. The two-character sequences backslash-r and backslash-n become
     * a real carriage return and newline, and two quotes become one, so it''s reads back as it's.
     * A null column gives an empty string, which is why optional text comes back as empty rather
     * than null.
     */
    private static String unescapeText(String str) {
        String newStr = "";
        if (str != null) {
            newStr = str.replace("\\r", "\r");
            newStr = newStr.replace("\\n", "\n");
            newStr = newStr.replace("''", "'");
        }
        return newStr;
    }

    // Renders a value as a quoted SQL string literal.
    private static String quoteSql(String value) {
        // sqlEscapeString wraps the value in single quotes and doubles the quotes inside. A null
        // argument becomes the text null through String.valueOf, not SQL NULL.
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    /**
     * Null becomes an empty string; any other string passes through unchanged.
     */
    private String nullToEmpty(String str) {
        if (str == null) {
            str = "";
        }
        return str;
    }

    private String getString(int strID) {
        return context.getString(strID);
    }

    /**
     * Resources picks the plural form for quantity according to the current locale's rules.
     */
    private String getQuantityString(int pluralResId, int quantity) {
        return context.getResources().getQuantityString(pluralResId, quantity);
    }

    /**
     * Public entry point for a Child object. Nulls become empty strings and the long id is cast to
     * int before updateChild, so id 0 still means insert.
     */
    public String updateChildFromObject(Child child) {
        return updateChild((int)child.id, nullToEmpty(child.name), nullToEmpty(child.email), child.gender,
        nullToEmpty(child.birthDate), nullToEmpty(child.birthTime), child.weight, child.height, child.showErupted);
    }

    /**
     * Inserts when id is 0; otherwise it rewrites every editable column and raises PendingStatus
     * by one. Returns the full child list JSON, or null on an SQL error. A new row keeps
     * PendingStatus 0 but has no UniqueID, and that is what makes getChildrenToSync pick it up.
     */
    private String updateChild(int id, String name, String email, int gender, String birthDate,
        String birthTime, int weight, int height, int showErupted
    ) {
        AppLogger.debug("DBRequest", "DB.vkChildUpdate (id = " + id + ") (name = " + name + ") (email = " + email + ") (gender = " + gender + ") (birthdate = " + birthDate + ") (birthtime = " +birthTime + ") (weight = " + weight + ") (height = " + height + ") (showErupted = " + showErupted +  ")");
        SQLiteDatabase db = this.getWritableDatabase();

        try {
            if (id == 0) {
                ContentValues values = new ContentValues();
                values.put("Name", escapeQuotes(name));
                values.put("Email", escapeQuotes(email));
                values.put("BirthDate", escapeQuotes(birthDate));
                values.put("BirthTime", escapeQuotes(birthTime));
                values.put("Weight", weight);
                values.put("Height", height);
                values.put("Gender", gender);
                // New local children get type 2; children that syncChildrenList creates take the
                // server's type instead.
                values.put("ChildType", String.valueOf(2));
                values.put("ShowErupted", showErupted);
                // Stamps use the yyyy-MM-dd HH:mm:ss form that the sync methods parse and compare.
                values.put("DateMod", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date()));
                values.put("DateIns", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date()));

                db.insert("childrens", null, values);
            } else {
                // PendingStatus=PendingStatus+1 rather than 1: an edit made after an upload was
                // sent leaves a value that no longer equals the status syncChildIn clears against.
                String query = "UPDATE childrens SET "
                    +" Name='" + escapeQuotes(name) + "',"
                    + " Email='" + escapeQuotes(email) + "',"
                    + " BirthDate='" + escapeQuotes(birthDate) + "', "
                    + " BirthTime='" + escapeQuotes(birthTime) + "', "
                    + " Weight=" + weight +","
                    + " Height=" + height +","
                    + " Gender=" + gender +","
                    + " ShowErupted=" + showErupted +","
                    + " DateMod='"+ new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + "',"
                    + " PendingStatus=PendingStatus+1"
                    + " WHERE _id=" + id;
                db.execSQL(query);
            }
        }
        catch (SQLiteException e) {
            AppLogger.errorWithException("DBRequest", "exception on query", e);
            return null;
        }

        // The reply is the list rather than the saved child, so the caller also sees a newly
        // inserted row with its generated _id.
        return getChildrenJsonList(0);
    }

    /**
     * Applies the server's answer for a child sent by getChildrenToSync. pendingStatus is the
     * value the child had when it was sent. -1 removes the child and its teeth rows for good.
     * Otherwise the server UniqueID is stored and PendingStatus cleared, but only while the row
     * still holds that same value. The reply echoes id, uniqueID and status, plus the server
     * fields when they were taken.
     */
    private String syncChildIn(int childId, String uniqueID, String name, int gender, String birthDate,
        int pendingStatus, int showErupted, String dateMod, boolean remoteUpd
    ) {
        AppLogger.debug("DBRequest", "DB.childSyncIn (childID = " + childId + ") (uniqueID = " + uniqueID + ") (status = " + pendingStatus + ") (showErupted = " + showErupted + ") (name = " + name + ") (gender = " + gender + ") (birthdate = " + birthDate + ") (datemod = " + dateMod + ") (remoteUpd = " + remoteUpd + ")");

        ContentValues values = new ContentValues();
        // Written unconditionally, so the child keeps its server identity even if it was edited
        // again while the upload was in flight.
        values.put("UniqueID", uniqueID);

        Child child = new Child();
        child.id = childId;
        child.uniqueID = uniqueID;
        child.pendingStatus = pendingStatus;

        SQLiteDatabase db = this.getWritableDatabase();

        try {
            // Local soft delete confirmed by the server. The child's teeth_childrens rows are
            // deleted together with the child row.
            if (pendingStatus == -1) {
                db.execSQL("DELETE FROM teeth_childrens WHERE IDChildren=" + childId);
                db.execSQL("DELETE FROM childrens WHERE _id=" + childId);
                return new Gson().toJson(child);
            }

            db.update("childrens", values, "_id=?", new String[]{String.valueOf(childId)});

            values.clear();
            values.put("PendingStatus", "0");

            // An empty dateMod skips both DateModRemote and the server fields; dateMod must not be
            // null.
            if (!dateMod.equals("")) {
                values.put("DateModRemote", dateMod);

                // Server values replace local ones only when the row had unsent changes (status
                // not 0) and remoteUpd is set.
                if (pendingStatus != 0 && remoteUpd) {
                    AppLogger.debug("DBRequest", "PRENDO BUONI I DATI SUL SERVER");
                    values.put("Name", escapeQuotes(name));
                    values.put("BirthDate", escapeQuotes(birthDate));
                    values.put("Gender", gender);
                    values.put("ShowErupted", showErupted);

                    child.name = name;
                    child.birthDate = birthDate;
                    child.gender = gender;
                    child.showErupted = showErupted;
                    child._remoteUpd = remoteUpd;
                }
            }

            // PendingStatus is matched too. For example, a child sent with status 2 and then
            // edited locally to 3 matches no row here, so it stays pending and the newer edit goes
            // out on the next pass.
            db.update("childrens", values, "_id=? AND PendingStatus=?",
                new String[]{String.valueOf(childId), String.valueOf(pendingStatus)});
            return new Gson().toJson(child);
        }
        catch (SQLiteException e) {
            AppLogger.errorWithException("DBRequest", "exception on query", e);
            return null;
        }
    }

    /**
     * Joins the reference tooth with this child's record. The LEFT JOIN keeps the tooth when the
     * child has no record, and IFNULL turns the missing dates into empty strings. If no teeth row
     * has toothID, the reply is a Tooth holding only id.
     */
    public String getToothForChild(int childId, int toothID) {
        Tooth tooth = new Tooth();
        tooth.id = toothID;

        // The child filter sits in the ON clause rather than WHERE, so other children's records
        // are excluded without dropping the tooth row.
        String query = "SELECT t.Eruption, t.Loss, "
            + " IFNULL(tc.EruptionDate, ''), IFNULL(tc.LossDate, ''), "
            + " tc.EruptionComment, tc.LossComment, tc.Money "
            + " FROM teeth AS t "
            + " LEFT JOIN teeth_childrens AS tc ON t._id=tc.IDTooth"
            + " \tAND tc.IDChildren=" + childId
            + " WHERE t._id=" + toothID;

        SQLiteDatabase db = this.getReadableDatabase();

        try {
            Cursor cursor = db.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                // If several records exist for the same child and tooth, each fills the same
                // fields in turn and the last one read wins.
                do {
                    tooth.eruptionTime = unescapeText(cursor.getString(0));
                    tooth.lossTime = unescapeText(cursor.getString(1));
                    tooth.eruptedDate = cursor.getString(2);
                    tooth.lostDate = cursor.getString(3);
                    tooth.eruptedComment = unescapeText(cursor.getString(4));
                    tooth.lostComment = unescapeText(cursor.getString(5));
                    tooth.money = unescapeText(cursor.getString(6));
                    tooth.name = getToothName(toothID);
                    tooth.description = getToothPosition(toothID);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        catch (SQLiteException e) {
            AppLogger.errorWithException("DBRequest", "exception on query", e);
            return null;
        }

        Gson gson = new Gson();
        return gson.toJson(tooth);
    }

    /**
     * Groups the twenty teeth for a chart. isErupt picks eruption or loss ranges, and rows are
     * read sorted so teeth with equal ranges are adjacent. A new group starts whenever the
     * grouping key changes, and the open group is flushed after the loop. LOWER with loss data
     * goes to the fixed order of getTeethLayout instead. The reply is a JSON array of TeethList.
     */
    public String getTeethGroups(Child child, boolean isErupt, int dialogType) {
        if (!isErupt && dialogType == DialogType.LOWER) {
            return getTeethLayout(child, isErupt, dialogType);
        }

        List groups = new ArrayList<TeethList>();

        SQLiteDatabase db = this.getReadableDatabase();

        try {
            String query;

            // Name is the localised label, so ties between equal ranges sort by the current
            // language.
            if (isErupt) {
                query = "SELECT _id, EruptionMin, EruptionMax, Eruption FROM teeth ORDER BY " +
                        "EruptionMin, Name";
            }
            else {
                query = "SELECT _id, LossMin, LossMax, Loss FROM teeth ORDER BY " +
                    "LossMin, LossMax, Name";
            }

            AppLogger.debug("DBRequest", query);

            Cursor cursor = db.rawQuery(query, null);

            if (cursor.moveToFirst()) {
                TeethList teethList = null;
                List teeth = new ArrayList<Tooth>();
                // These hold the key of the open group; in the loss branches they hold LossMin and
                // LossMax. Starting at 0 works because no seeded minimum is 0, so the first row
                // always opens a group.
                int lastEruptionMin = 0;
                int lastEruptionMax = 0;
                String lastName = "";

                do {
                    int minMonths = 0;
                    int maxMonths = 0;
                    String time = "";

                    int index = cursor.getInt(0);
                    minMonths = cursor.getInt(1);
                    maxMonths = cursor.getInt(2);
                    time = cursor.getString(3);

                    boolean addTooth = false;
                    String name = getToothNamePlural(index, 2);
                    String description = getToothDescription(index, 2);

                    // Eruption data: the key is EruptionMin alone. With the seeded rows, ids 11
                    // and 16 (minimum 6) form the first group, then 1 and 6 (minimum 8), then 2
                    // and 7 (minimum 9).
                    if (isErupt) {
                        if (lastEruptionMin != minMonths) {
                            addTooth = true;
                        }

                    } else if (dialogType == DialogType.UPPER) {
                        // Loss data for UPPER: the key is the (LossMin, LossMax) pair, so 72 to 84
                        // gathers ids 1, 6, 11 and 16 into one group of four.
                        addTooth = !(lastEruptionMin == minMonths && lastEruptionMax == maxMonths);
                    } else {
                        // Any other dialog type: the plural name joins the key, and the size cap
                        // below splits larger sets. At 120 to 144 the canines 3 and 8 form one
                        // group, and the four second molars come out as two pairs.
                        addTooth = !(lastEruptionMin == minMonths && lastEruptionMax == maxMonths
                            && lastName.equals(name));
                        if (!addTooth) {
                            // a group holds at most two teeth
                            addTooth = teeth.size() == 2;
                        }
                    }

                    // Closing the previous group copies the list into an array before clear(), so
                    // the stored group keeps its teeth.
                    if (addTooth) {
                        if (teethList != null) {
                            teethList.teeth = (Tooth[])teeth.toArray(new Tooth[teeth.size()]);
                            groups.add(teethList);
                            teeth.clear();
                        }

                        teethList = new TeethList();

                        lastEruptionMin = minMonths;
                        lastEruptionMax = maxMonths;
                        lastName = name;
                    }

                    Tooth tooth = new Tooth();
                    // toothID carries the negated table id, the same sign getTooth uses.
                    tooth.toothID = -index;
                    tooth.name = name;
                    if (isErupt) {
                        tooth.eruptionTime = time;
                    }
                    else {
                        tooth.lossTime = time;
                    }
                    tooth.description = description;
                    teeth.add(tooth);

                } while (cursor.moveToNext());

                // Flushes the final group, which the loop only closes when a later row starts a
                // new one.
                if (teethList != null) {
                    teethList.teeth = (Tooth[])teeth.toArray(new Tooth[teeth.size()]);
                    groups.add(teethList);
                }
            }
            cursor.close();
        }
        catch (SQLiteException e) {
            AppLogger.errorWithException("DBRequest", "exception on query", e);
            return null;
        }

        Gson gson = new Gson();
        return gson.toJson((TeethList[]) groups.toArray(new TeethList[groups.size()]));
    }

    /**
     * Fixed chart of ten groups in a hard-coded order, each pairing the left and right copy of one
     * tooth in the same jaw (11 with 16, 1 with 6, and so on). It is built with getTooth, so
     * entries carry negated ids and plural names. The child only decides which first-molar pair
     * comes first: isMale puts lower 14 and 19 before upper 4 and 9, and otherwise upper comes
     * first.
     */
    public String getTeethLayout(Child child, boolean isErupt, int dialogType) {
        List groups = new ArrayList<TeethList>();

        List teethId = new ArrayList<Tooth>();

        TeethList lEtc = new TeethList();
        // teethId is reused for every group. toArray copies it before clear(), so each group keeps
        // its own pair.
        teethId.add(getTooth(11));
        teethId.add(getTooth(16));
        lEtc.teeth = (Tooth[])teethId.toArray(new Tooth[teethId.size()]);
        groups.add(lEtc);
        teethId.clear();


        TeethList li = new TeethList();
        teethId.add(getTooth(1));
        teethId.add(getTooth(6));
        li.teeth = (Tooth[])teethId.toArray(new Tooth[teethId.size()]);
        groups.add(li);
        teethId.clear();


        TeethList ls = new TeethList();
        teethId.add(getTooth(2));
        teethId.add(getTooth(7));
        ls.teeth = (Tooth[])teethId.toArray(new Tooth[teethId.size()]);
        groups.add(ls);
        teethId.clear();


        TeethList lsEtc = new TeethList();
        teethId.add(getTooth(12));
        teethId.add(getTooth(17));
        lsEtc.teeth = (Tooth[])teethId.toArray(new Tooth[teethId.size()]);
        groups.add(lsEtc);
        teethId.clear();


        TeethList mol1 = new TeethList();
        TeethList mol2;
        // This is the only position that depends on the child; every other group sits in the same
        // place for all children.
        if (child.isMale()) {
            teethId.add(getTooth(14));
            teethId.add(getTooth(19));
            mol1.teeth = (Tooth[])teethId.toArray(new Tooth[teethId.size()]);
            groups.add(mol1);
            teethId.clear();

            mol2 = new TeethList();
            teethId.add(getTooth(4));
            teethId.add(getTooth(9));
            mol2.teeth = (Tooth[])teethId.toArray(new Tooth[teethId.size()]);
            groups.add(mol2);
            teethId.clear();

            mol1 = new TeethList();
        }
        else {
            teethId.add(getTooth(4));
            teethId.add(getTooth(9));
            mol1.teeth = (Tooth[])teethId.toArray(new Tooth[teethId.size()]);
            groups.add(mol1);
            teethId.clear();

            mol2 = new TeethList();
            teethId.add(getTooth(14));
            teethId.add(getTooth(19));
            mol2.teeth = (Tooth[])teethId.toArray(new Tooth[teethId.size()]);
            groups.add(mol2);
            teethId.clear();

            mol1 = new TeethList();
        }

        // mol1 was replaced with a fresh TeethList in both branches above, so this canine pair
        // becomes a new group instead of overwriting the first-molar one.
        teethId.add(getTooth(13));
        teethId.add(getTooth(18));
        mol1.teeth = (Tooth[])teethId.toArray(new Tooth[teethId.size()]);
        groups.add(mol1);
        teethId.clear();

        TeethList can = new TeethList();
        teethId.add(getTooth(3));
        teethId.add(getTooth(8));
        can.teeth = (Tooth[])teethId.toArray(new Tooth[teethId.size()]);
        groups.add(can);
        teethId.clear();


        TeethList wisdom2 = new TeethList();
        teethId.add(getTooth(15));
        teethId.add(getTooth(20));
        wisdom2.teeth = (Tooth[])teethId.toArray(new Tooth[teethId.size()]);
        groups.add(wisdom2);
        teethId.clear();


        TeethList wisdom1 = new TeethList();
        teethId.add(getTooth(5));
        teethId.add(getTooth(10));
        wisdom1.teeth = (Tooth[])teethId.toArray(new Tooth[teethId.size()]);
        groups.add(wisdom1);
        teethId.clear();


        TeethList empty = new TeethList();

        Gson gson = new Gson();
        return gson.toJson((TeethList[]) groups.toArray(new TeethList[groups.size()]));
    }

    /**
     * Upserts the child's record for one tooth. It updates by (IDChildren, IDTooth) first and
     * inserts when no row changed; then one statement raises PendingStatus and stamps DateMod on
     * the pair. A new row starts at the default 0 and so ends at 1, which getTeethForSync selects.
     * Dates are stored as given, while comments and money are quote-escaped.
     */
    public String saveToothUpdate(int childId, int toothId, String tErupt, String tLoss,
                                  String tEruptComment, String tLossComment, String tMoney) {
        String result = null;

        ContentValues values = new ContentValues();
        values.put("IDChildren", childId);
        values.put("IDTooth", toothId);
        values.put("EruptionDate", tErupt);
        values.put("LossDate", tLoss);
        values.put("EruptionComment", escapeQuotes(tEruptComment));
        values.put("LossComment", escapeQuotes(tLossComment));
        values.put("Money", escapeQuotes(tMoney));

        SQLiteDatabase db = this.getWritableDatabase();
        try {
            int updated = db.update("teeth_childrens", values, "IDChildren=? AND IDTooth=?",
                new String[]{String.valueOf(childId), String.valueOf(toothId)} );
            // DateIns is set only for a fresh row, so updates keep the original insert time.
            if (updated == 0) {
                values.put("DateIns", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
                db.insert("teeth_childrens", null, values);
            }
            // Runs on both paths, so every save marks the record as changed, even when the values
            // are the same as before.
            db.execSQL("UPDATE teeth_childrens SET "
                + " PendingStatus=PendingStatus+1, "
                + " DateMod='"+ new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + "'"
                + " WHERE IDChildren=" + childId
                + " AND IDTooth=" + toothId);

            Tooth tooth = new Tooth();
            tooth.id = toothId;
            tooth._childID = childId;
            Gson g = new Gson();
            result = g.toJson(tooth);

        } catch (SQLiteException e) {
            AppLogger.errorWithException("DBRequest", "exception on query", e);
            return null;
        }
        return result;
    }


    // CHILDREN

    private List listChildren(int childId) {
        List children = null;
        AppLogger.debug("DBRequest", "DB.vkGetChildList (childID = " + childId + ")");
        children = new ArrayList<Child>();

        SQLiteDatabase db = this.getReadableDatabase();

        // Soft-deleted children (PendingStatus -1) are hidden. childId 0 lists all the rest, and
        // any other value returns at most the row with that _id. The result is an empty list when
        // nothing matches and null on an SQL error.
        String query = "SELECT _id, UniqueID, Name, Email, Gender, BirthDate, BirthTime, Weight, Height, ChildType, ShowErupted "
            + " FROM childrens AS c "
            + " WHERE PendingStatus!=-1";

        if (childId != 0) {
            query = "SELECT _id, UniqueID, Name, Email, Gender, BirthDate, BirthTime, Weight, Height, ChildType, ShowErupted "
                + " FROM childrens AS c "
                + " WHERE PendingStatus!=-1 AND _id="+childId;
        }

        try {
            Cursor cursor = db.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                do {
                    Child child = new Child();
                    child.id = cursor.getInt(0);
                    child.uniqueID = unescapeText(cursor.getString(1));
                    child.name = unescapeText(cursor.getString(2));
                    child.email = cursor.getString(3);
                    child.gender = cursor.getInt(4);
                    child.birthDate = cursor.getString(5);
                    child.birthTime = cursor.getString(6);
                    child.weight = cursor.getInt(7);
                    child.height = cursor.getInt(8);
                    child.type = cursor.getInt(9);
                    child.showErupted = cursor.getInt(10);

                    children.add(child);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        catch (SQLiteException e) {
            AppLogger.errorWithException("DBRequest", "exception on query", e);
            return null;
        }
        return children;
    }

    /**
     * A null from listChildren is passed up, so sendResult reports an error instead of an empty
     * list.
     */
    private String getChildrenJsonList(int childId) {
        List children = listChildren(childId);
        if (children == null) {
            return null;
        } else {
            Gson gson = new Gson();
            return gson.toJson(children);
        }
    }

    private String getChildrenJson() {
        return getChildrenJsonList(0);
    }


    /**
     * Merges the server's child list. A child marked -1 is removed with its teeth rows. Others are
     * matched by UniqueID: inserted when absent, overwritten when type 1, and for other types
     * overwritten only when the server stamp is newer than the stored DateModRemote. No
     * transaction is used, so each statement commits on its own. An SQL error on one child sends
     * onDBQueryError and the loop continues.
     */
    public void syncChildrenList(ChildrenList list) {
        long startTime = System.currentTimeMillis();

        if (list == null) {
            responseSender.onDBQueryError(STATUS_SYNC_CHILDRENS);
            return;
        }

        SQLiteDatabase db = this.getWritableDatabase();

        // The loop runs to totalRows rather than children.length, so totalRows must not exceed the
        // array size.
        for (int i=0; i<list.totalRows; i++) {
            Child child = list.children[i];
            try {
                // Deletes by _id, using child.id as it arrives in the list.
                if (child.pendingStatus == -1) {
                    String query = "DELETE FROM teeth_childrens WHERE IDChildren=" + child.id;
                    db.execSQL(query);
                    query = "DELETE FROM childrens WHERE _id=" + child.id;
                    db.execSQL(query);
                } else {
                    ContentValues values = new ContentValues();

                    String query;

                    values.put("Name", child.name);

                    // The zero-date placeholder is stored as an empty string, the same as a null
                    // birth date.
                    if (child.birthDate == null || child.birthDate.equals("0000-00-00 00:00:00")) {
                        child.birthDate = "";
                    }
                    values.put("BirthDate", child.birthDate);
                    values.put("BirthTime", child.birthTime);
                    values.put("Weight", child.weight);
                    values.put("Height", child.height);
                    values.put("Gender", child.gender);
                    values.put("ChildType", String.valueOf(child.type));
                    values.put("ShowErupted", String.valueOf(child.showErupted));
                    // Stores the server's stamp, which the next merge compares against.
                    values.put("DateModRemote", child.dateMod);

                    query = "SELECT _id, DateModRemote FROM childrens WHERE UniqueID=" + quoteSql(child.uniqueID);

                    Cursor cursor = db.rawQuery(query, null);
                    // No local row has this UniqueID, so the child is inserted with its server id
                    // and fresh local stamps.
                    if (!cursor.moveToFirst()) {
                        values.put("UniqueID", child.uniqueID);
                        values.put("DateIns", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date()));
                        values.put("DateMod", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date()));

                        db.insert("childrens", null, values);
                        cursor.close();
                    } else {
                        // Type 1 children take the server values whatever the stamps say.
                        if (child.type == 1) {
                            db.update("childrens", values, "UniqueID=?", new String[]{child.uniqueID});
                            cursor.close();
                        } else {
                            boolean updateData = false;

                            String date = cursor.getString(1);

                            // A stored or server stamp that is null or fails to parse leaves
                            // updateData false, and the local row is kept.
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                            try {
                                Date storedDate = sdf.parse(date);

                                Date serverDate = sdf.parse(child.dateMod);

                                if (serverDate.after(storedDate)) {
                                    AppLogger.debug("DBRequest", "MODIFIHCE SERVER + RECENTI");
                                    updateData = true;
                                }
                            } catch (ParseException | NullPointerException e) {
                            }

                            if (updateData) {
                                db.update("childrens", values, "UniqueID=?", new String[]{child.uniqueID});
                            }
                            cursor.close();
                        }
                    }
                }
            } catch (SQLiteException e) {
                AppLogger.errorWithException("DBRequest", "exception on query", e);
                responseSender.onDBQueryError(STATUS_SYNC_CHILDRENS);
            }
        }

        AppLogger.info("DBRequest", "doUpdateChildrenList " + (System.currentTimeMillis()-startTime) + " ms");

        // Sent with an empty result even after per-child errors, so a listener can receive both an
        // error and a completion for STATUS_SYNC_CHILDRENS.
        responseSender.onDBQueryCompleted(STATUS_SYNC_CHILDRENS, "");
    }


    /**
     * Children the server must hear about: never uploaded (UniqueID NULL) or changed since
     * (PendingStatus not 0, which includes soft-deleted -1 rows). pendingStatus and dateMod travel
     * with each child, so syncChildIn can later clear against the same value.
     */
    private String getChildrenToSync() {
        List children = new ArrayList<Child>();

        SQLiteDatabase db = this.getReadableDatabase();

        String query = "SELECT c._id, c.Name, c.Email, c.Gender, c.BirthDate, c.BirthTime, c.Weight, c.Height, c.UniqueID, "
            + " c.PendingStatus, c.DateModRemote, c.ChildType, c.ShowErupted "
            + " FROM childrens AS c "
            + " WHERE c.UniqueID IS NULL OR c.PendingStatus!=0";

        try {
            Cursor cursor = db.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                do {
                    Child child = new Child();
                    child.id = cursor.getInt(0);
                    child.name = unescapeText(cursor.getString(1));
                    child.email = cursor.getString(2);
                    child.gender = cursor.getInt(3);
                    child.birthDate = cursor.getString(4);
                    child.birthTime = cursor.getString(5);
                    child.weight = cursor.getInt(6);
                    child.height = cursor.getInt(7);
                    child.uniqueID = unescapeText(cursor.getString(8));
                    child.pendingStatus = cursor.getInt(9);
                    child.dateMod = cursor.getString(10);
                    child.type = cursor.getInt(11);
                    child.showErupted = cursor.getInt(12);
                    children.add(child);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        catch (SQLiteException e) {
            AppLogger.errorWithException("DBRequest", "exception on query", e);
            return null;
        }
        Gson gson = new Gson();
        return gson.toJson(children);
    }

    /**
     * Every child with a server UniqueID, including pending and soft-deleted ones, with only the
     * columns needed for comparison against the server list.
     */
    private String getChildrenForSync() {
        List children = new ArrayList<Child>();

        SQLiteDatabase db = this.getReadableDatabase();

        String query = "SELECT c._id, c.UniqueID, c.PendingStatus, c.DateModRemote, c.ChildType, c.ShowErupted "
            + " FROM childrens AS c "
            + " WHERE c.UniqueID IS NOT NULL";


        try {
            Cursor cursor = db.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                do {
                    Child child = new Child();
                    child.id = cursor.getInt(0);
                    child.uniqueID = unescapeText(cursor.getString(1));
                    child.pendingStatus = cursor.getInt(2);
                    child.dateMod = cursor.getString(3);
                    child.type = cursor.getInt(4);
                    child.showErupted = cursor.getInt(5);

                    children.add(child);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        catch (SQLiteException e) {
            AppLogger.errorWithException("DBRequest", "exception on query", e);
            return null;
        }

        Gson gson = new Gson();
        return gson.toJson(children);
    }

    /**
     * Counts children that are not soft-deleted. On an SQL error it logs and returns 0.
     */
    public int countChildren() {
        int children = 0;
        AppLogger.debug("DBRequest", "DB.countChildren");
        SQLiteDatabase db = this.getReadableDatabase();

        String query = "SELECT COUNT(*) FROM childrens WHERE PendingStatus!=-1";
        try {
            Cursor cursor = db.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                children = cursor.getInt(0);
            }
            cursor.close();
        }
        catch (SQLiteException e) {
            AppLogger.errorWithException("DBRequest", "exception on query", e);
        }

        return children;
    }

    /**
     * Counts live voice-note events of type 2 children. The ChildType test in WHERE makes the LEFT
     * JOIN act as an inner join, so events with no matching child are not counted.
     */
    public int countVoiceNotes() {
        int voiceNotes = 0;
        AppLogger.debug("DBRequest", "DB.countVoiceNotes");
        SQLiteDatabase db = this.getReadableDatabase();

        String query = "SELECT COUNT(*) FROM events AS e "
                + " LEFT JOIN childrens AS c ON e.IDChild=c._id "
                + " WHERE e.Type = " + EventType.VOICE_NOTE
                + " AND e.PendingStatus != -1"
                + " AND c.ChildType = 2";
        try {
            Cursor cursor = db.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                voiceNotes = cursor.getInt(0);
            }
            cursor.close();
        }
        catch (SQLiteException e) {
            AppLogger.errorWithException("DBRequest", "exception on query", e);
        }

        return voiceNotes;
    }

    /**
     * Age in whole months: the julianday difference divided by 30.42 days, truncated by the int
     * cast. A child born 100 days ago gives 100 / 30.42 = 3.29, so 3. The reply is a bare JSON
     * number, 0 when no row matches, or null on an SQL error.
     */
    public String getChildAgeMonths(long childId) {
        int months = 0;
        SQLiteDatabase db = this.getReadableDatabase();

        String query = "SELECT cast(((julianday('now') - julianday(BirthDate)) / 30.42) as int) as Months"
                + " FROM childrens where _id="+childId;
        AppLogger.debug("DBRequest", query);
        try {
            Cursor cursor = db.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                months = cursor.getInt(0);
            }
            cursor.close();
        }
        catch (SQLiteException e) {
            AppLogger.errorWithException("DBRequest", "exception on query", e);
            return null;
        }

        Gson gson = new Gson();
        return gson.toJson(months);
    }

    /**
     * Teeth due by the child's age that have no date recorded yet. For a 400-day-old child the age
     * is 13 months. EruptionMin < 13 then admits seeded ids 11, 16, 1, 6, 2, 7, 12 and 17, while
     * with maxPassed, EruptionMax < 13 keeps only 11 and 16 (maximum 10) and 1 and 6 (maximum 12).
     * An unknown child gives an empty array.
     */
    public String getAvailableTeeth(long childId, boolean isErupted, boolean maxPassed) {
        List groups = new ArrayList<Tooth>();

        SQLiteDatabase db = this.getReadableDatabase();

        String query = "SELECT cast(((julianday('now') - julianday(BirthDate)) / 30.42) as int) as Months"
                + " FROM childrens where _id="+childId;

        AppLogger.debug("DBRequest", query);
        try {
            Cursor cursor = db.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                int months = cursor.getInt(0);

                // isErupted chooses eruption or loss ranges; maxPassed chooses how strict the age
                // test is: the maximum age has passed, or only the minimum.
                if (isErupted) {
                    query = "SELECT _id, EruptionMin, EruptionMax FROM teeth AS t WHERE ";
                    if (maxPassed) {
                        query += " EruptionMax < " + months;
                    }
                    else {
                        query += " EruptionMin < " + months;
                    }
                    // A tooth counts as done only when its date is non-null, non-empty and not the
                    // zero placeholder; a record with a blank date keeps the tooth in the list.
                    query += " AND _id NOT IN ("
                            + "\tSELECT IDTooth FROM teeth_childrens AS tc WHERE "
                            + "\tIDChildren=" + childId
                            + " AND (tc.EruptionDate IS NOT NULL AND tc.EruptionDate != '' AND tc.EruptionDate != '0000-00-00 00:00:00')"
                            + ") "
                            + "\tORDER BY EruptionMin";
                }
                else {
                    query = "SELECT _id, LossMin, LossMax FROM teeth AS t WHERE ";
                    if (maxPassed) {
                        query += " LossMax < " + months;
                    }
                    else {
                        query += " LossMin < " + months;
                    }
                    query += " AND _id NOT IN ("
                        + "\tSELECT IDTooth FROM teeth_childrens AS tc WHERE "
                        + "\tIDChildren=" + childId
                        + " AND (tc.LossDate IS NOT NULL AND tc.LossDate != '' AND tc.LossDate != '0000-00-00 00:00:00')"
                        + ") "
                        + "\tORDER BY LossMin, LossMax";
                }

                AppLogger.debug("DBRequest", query);
                Cursor cursor1 = db.rawQuery(query, null);
                if (cursor1.moveToFirst()) {
                    do {
                        Tooth tooth = new Tooth();
                        tooth.id = cursor1.getInt(0);
                        if (isErupted) {
                            tooth.eruptionMin = cursor1.getInt(1);
                            tooth.eruptionMax = cursor1.getInt(2);
                        }
                        else {
                            tooth.lossMin = cursor1.getInt(1);
                            tooth.lossMax = cursor1.getInt(2);
                        }
                        tooth.name = getToothName((int) tooth.id);
                        tooth.description = getToothPosition((int) tooth.id);

                        groups.add(tooth);
                    } while (cursor1.moveToNext());
                }
                cursor1.close();
            }
            cursor.close();
        }
        catch (SQLiteException e) {
            AppLogger.errorWithException("DBRequest", "exception on query", e);
            return null;
        }

        Gson g = new Gson();
        String result = g.toJson((Tooth[]) groups.toArray(new Tooth[groups.size()]));

        return result;
    }

    /**
     * Teeth whose range starts at or after the child's current age and have no date yet, ordered
     * by when they are due; it reads only the minimum of each range. For a 13-month-old the
     * eruption query yields 4 and 9 (minimum 13), then 14 and 19, then 3 and 8, and so on, minus
     * teeth already dated.
     */
    public String getNextTeeth(long childId, boolean isErupted) {
        List groups = new ArrayList<Tooth>();

        SQLiteDatabase db = this.getReadableDatabase();

        String query = "SELECT cast(((julianday('now') - julianday(BirthDate)) / 30.42) as int) as Months"
                + " FROM childrens where _id="+childId;

        int months = 0;
        AppLogger.debug("DBRequest", query);
        try {
            Cursor cursor = db.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                months = cursor.getInt(0);
                AppLogger.debug("DBRequest", "child (id = " + childId + ") (months = " + months + ")");

                if (isErupted) {
                    query = "SELECT _id, EruptionMin FROM teeth AS t WHERE ";
                    query += " EruptionMin>= " + months;
                    query += " AND _id NOT IN ("
                        + "\tSELECT IDTooth FROM teeth_childrens AS tc WHERE "
                        + "\tIDChildren=" + childId
                        + " AND (tc.EruptionDate IS NOT NULL AND tc.EruptionDate != '' AND tc.EruptionDate != '0000-00-00 00:00:00')"
                        + ") "
                        + "\tORDER BY EruptionMin";
                }
                else {
                    query = "SELECT _id, LossMin FROM teeth AS t WHERE ";
                    query += " LossMin>= " + months;
                    query += " AND _id NOT IN ("
                        + "\tSELECT IDTooth FROM teeth_childrens AS tc WHERE "
                        + "\tIDChildren=" + childId
                        + " AND (tc.LossDate IS NOT NULL AND tc.LossDate != '' AND tc.LossDate != '0000-00-00 00:00:00')"
                        + ") "
                        + "\tORDER BY LossMin, LossMax";
                }

                AppLogger.debug("DBRequest", query);
                Cursor cursor1 = db.rawQuery(query, null);

                if (cursor1.moveToFirst()) {
                    do {
                        Tooth tooth = new Tooth();
                        tooth.id = cursor1.getInt(0);
                        if (isErupted) {
                            tooth.eruptionMin = cursor1.getInt(1);
                        }
                        else {
                            tooth.lossMin = cursor1.getInt(1);
                        }
                        tooth.name = getToothName((int) tooth.id);
                        tooth.description = getToothPosition((int) tooth.id);

                        groups.add(tooth);
                    } while (cursor1.moveToNext());
                }
                else {
                    // nothing ahead: fall back to the teeth whose eruption range includes the current age
                    if (isErupted) {
                        query = "SELECT _id, EruptionMin, EruptionMax FROM teeth AS t WHERE ";
                        query += " EruptionMin<= " + months;
                        query += " AND EruptionMax>=" + months;
                        query += " AND _id NOT IN ("
                                + "\tSELECT IDTooth FROM teeth_childrens AS tc WHERE "
                                + "\tIDChildren=" + childId
                                + " AND (tc.EruptionDate IS NOT NULL AND tc.EruptionDate != '' AND tc.EruptionDate != '0000-00-00 00:00:00')"
                                + ") "
                                + "\tORDER BY EruptionMin";
                    }

                    Cursor cursor2 = db.rawQuery(query, null);
                    if (cursor2.moveToFirst()) {
                        do {
                            Tooth tooth = new Tooth();
                            tooth.id = cursor2.getInt(0);
                            if (isErupted) {
                                tooth.eruptionMin = cursor2.getInt(1);
                            } else {
                                tooth.lossMin = cursor2.getInt(1);
                            }
                            tooth.name = getToothName((int) tooth.id);
                            tooth.description = getToothPosition((int) tooth.id);

                            groups.add(tooth);
                        } while (cursor2.moveToNext());
                    }
                    cursor2.close();
                }

                cursor1.close();
            }
            cursor.close();
        }
        catch (SQLiteException e) {
            AppLogger.errorWithException("DBRequest", "exception on query", e);
            return null;
        }

        Gson g = new Gson();
        String result = g.toJson((Tooth[]) groups.toArray(new Tooth[groups.size()]));

        return result;
    }

    /**
     * Tooth ids with any recorded date for the child, as a JSON array of ints. A tooth that both
     * erupted and was lost appears twice, for example 7 and -7. The SQL prefilters on non-empty
     * dates, and Tooth.isValidDate then decides each date.
     */
    private String getToothIdsWithDates(int childId) {
        List ids = new ArrayList<Integer>();

        String query = "SELECT tc.IDTooth, tc.LossDate, tc.EruptionDate"
            + " FROM teeth_childrens AS tc "
            + " WHERE tc.IDChildren="+childId
            +" AND ("
            +"\t(tc.LossDate IS NOT NULL AND tc.LossDate != '' AND tc.LossDate != '0000-00-00 00:00:00')"
            +"\t\tOR "
            +"\t\t(tc.EruptionDate IS NOT NULL AND tc.EruptionDate != '' AND tc.EruptionDate != '0000-00-00 00:00:00')"
            +")";

        SQLiteDatabase db = this.getReadableDatabase();

        try {
            Cursor cursor = db.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                do {
                    int toothId = cursor.getInt(0);

                    String loss = cursor.getString(1);
                    String erupt = cursor.getString(2);

                    // lost teeth are reported with a positive id, erupted ones with a negative id
                    if (Tooth.isValidDate(loss)) {
                        ids.add(toothId);
                    }
                    if (Tooth.isValidDate(erupt)) {
                        ids.add(-toothId);
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        catch (SQLiteException e) {
            AppLogger.errorWithException("DBRequest", "exception on query", e);
            return null;
        }

        Gson gson = new Gson();
        return gson.toJson(ids);
    }

    /**
     * Erupted teeth of one child, newest date first. numrows above 0 adds LIMIT start, numrows
     * (offset, then count), so start 20 and numrows 10 return the 21st to 30th rows. numrows of 0
     * or less returns every row and ignores start. Returns null on an SQL error.
     */
    private List listEruptedTeeth(int childId, int start, int numrows) {
        List teeth = new ArrayList<Tooth>();

        String query = "SELECT tc.IDTooth, tc.EruptionDate "
            + " FROM teeth_childrens AS tc"
            + " LEFT JOIN teeth AS t ON tc.IDTooth=t._id "
            + " WHERE tc.IDChildren="+childId
            +  " AND (tc.EruptionDate IS NOT NULL AND tc.EruptionDate != '' AND tc.EruptionDate != '0000-00-00 00:00:00')";

        query += " ORDER BY tc.EruptionDate DESC ";


        if (numrows > 0) {
            query = query + " LIMIT " + start + ", " + numrows;
        }

        SQLiteDatabase db = this.getReadableDatabase();

        try {
            Cursor cursor = db.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                do {
                    Tooth tooth = new Tooth();
                    tooth.id = cursor.getInt(0);
                    tooth.eruptedDate = unescapeText(cursor.getString(1));

                    tooth.name = getToothName((int)tooth.id);
                    tooth.description = getToothPosition((int)tooth.id);

                    teeth.add(tooth);

                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        catch (SQLiteException e) {
            AppLogger.errorWithException("DBRequest", "exception on query", e);
            return null;
        }
        return teeth;
    }

    /**
     * totalRows is the size of this page, not of the whole set; startPos echoes the requested
     * offset.
     */
    private String getEruptedTeethJson(int childId, int start, int numrows) {
        List teeth = listEruptedTeeth(childId, start, numrows);
        if (teeth == null) {
            return null;
        } else {
            TeethList teethList = new TeethList();
            teethList.teeth = (Tooth[]) teeth.toArray(new Tooth[teeth.size()]);
            teethList.startPos = start;
            teethList.totalRows = teeth.size();

            Gson gson = new Gson();
            return gson.toJson(teethList);
        }
    }

    /**
     * Same paging as listEruptedTeeth, ordered by LossDate, and it also returns the money and the
     * eruption date.
     */
    private List listLostTeeth(int childId, int start, int numrows) {
        List teeth = new ArrayList<Tooth>();

        String query = "SELECT tc.IDTooth, tc.LossDate, tc.Money, tc.EruptionDate "
            + " FROM teeth_childrens AS tc"
            + " LEFT JOIN teeth AS t ON tc.IDTooth=t._id "
            + " WHERE tc.IDChildren="+childId
            +  " AND (tc.LossDate IS NOT NULL AND tc.LossDate != '' AND tc.LossDate != '0000-00-00 00:00:00')";

        query += " ORDER BY tc.LossDate DESC ";

        if (numrows > 0) {
            query = query + " LIMIT " + start + ", " + numrows;
        }
        AppLogger.debug("DBRequest", query);

        SQLiteDatabase db = this.getReadableDatabase();

        try {
            Cursor cursor = db.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                do {
                    Tooth tooth = new Tooth();
                    tooth.id = cursor.getInt(0);
                    tooth.lostDate = unescapeText(cursor.getString(1));
                    tooth.money = unescapeText(cursor.getString(2));
                    tooth.eruptedDate = unescapeText(cursor.getString(3));
                    tooth.name = getToothName((int)tooth.id);
                    tooth.description = getToothPosition((int)tooth.id);

                    teeth.add(tooth);

                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        catch (SQLiteException e) {
            AppLogger.errorWithException("DBRequest", "exception on query", e);
            return null;
        }
        return teeth;
    }

    /**
     * Wraps the page the same way getEruptedTeethJson does.
     */
    private String getLostTeethJson(int childId, int start, int numrows) {
        List teeth = listLostTeeth(childId, start, numrows);
        if (teeth == null) {
            return null;
        } else {
            TeethList teethList = new TeethList();
            teethList.teeth = (Tooth[]) teeth.toArray(new Tooth[teeth.size()]);
            teethList.startPos = start;
            teethList.totalRows = teeth.size();

            Gson gson = new Gson();
            return gson.toJson(teethList);
        }
    }

    /**
     * Adds Money over the child's lost teeth with SQL SUM, which reads numeric-looking text as
     * numbers, so 1.50 and 2 give 3.5. With no lost tooth, SUM returns NULL; unescapeText turns
     * that into an empty string, so the reply is an empty JSON string rather than 0.
     */
    private String getMoneySum(int childId) {
        String money = "";

        String query = "SELECT SUM(tc.Money)"
                + " FROM teeth_childrens AS tc"
                + " LEFT JOIN teeth AS t ON tc.IDTooth=t._id "
                + " WHERE tc.IDChildren="+childId
                +  " AND (tc.LossDate IS NOT NULL AND tc.LossDate != '' AND tc.LossDate != '0000-00-00 00:00:00')";

        AppLogger.debug("DBRequest", query);

        SQLiteDatabase db = this.getReadableDatabase();

        try {
            Cursor cursor = db.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                money = unescapeText(cursor.getString(0));
                AppLogger.debug("DBRequest", "SOMMA " + money);
            }
            cursor.close();
        }
        catch (SQLiteException e) {
            AppLogger.errorWithException("DBRequest", "exception on query", e);
            return null;
        }

        Gson gson = new Gson();

        return gson.toJson(money);
    }

    /**
     * Teeth records to upload: PendingStatus not 0 and belonging to a child that has a server
     * UniqueID, which is how the server identifies the child. A toothID or childID of 0 means no
     * filter. Here Tooth.id is the record's _id and toothID is the 1-to-20 tooth id, whereas the
     * read methods put the tooth id in id.
     */
    private String getTeethForSync(long childID, long toothID) {
        AppLogger.debug("DBRequest", "DB.teethSyncOut (childID = " + childID + ") (toothID = " + toothID + ")");

        List teeth = new ArrayList<Tooth>();

        String query = "SELECT tc._id, tc.IDtooth, tc.EruptionDate, tc.LossDate, tc.EruptionComment, tc.LossComment, "
            + " tc.Money, tc.PendingStatus, tc.DateModRemote, c.UniqueID "
            + " FROM teeth_childrens AS tc "
            + " LEFT JOIN childrens AS c ON tc.IDChildren=c._id"
            + " WHERE c.UniqueID IS NOT NULL "
            + " AND tc.PendingStatus!=0 ";

        if (toothID != 0) {
            query = "SELECT tc._id, tc.IDtooth, tc.EruptionDate, tc.LossDate, tc.EruptionComment, tc.LossComment, "
                + " tc.Money, tc.PendingStatus, tc.DateModRemote, c.UniqueID "
                + " FROM teeth_childrens AS tc "
                + " LEFT JOIN childrens AS c ON tc.IDChildren=c._id"
                + " WHERE c.UniqueID IS NOT NULL "
                + " AND tc.PendingStatus!=0 "
                +" AND tc.IDTooth="+toothID;
        }

        if (childID != 0) {
            query += " AND tc.IDChildren="+childID;
        }
        // Sorted by child UniqueID, so each child's records are adjacent.
        query += " ORDER BY UniqueID";

        SQLiteDatabase db = this.getReadableDatabase();

        try {
            Cursor cursor = db.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                do {
                    Tooth tooth = new Tooth();

                    tooth.id = cursor.getLong(0);
                    tooth.toothID = cursor.getLong(1);
                    tooth.eruptedDate = cursor.getString(2);
                    tooth.lostDate = cursor.getString(3);
                    tooth.eruptedComment = unescapeText(cursor.getString(4));
                    tooth.lostComment = unescapeText(cursor.getString(5));
                    tooth.money = unescapeText(cursor.getString(6));
                    tooth.pendingStatus = cursor.getInt(7);
                    tooth.dateMod = cursor.getString(8);
                    tooth._childUniqueID = unescapeText(cursor.getString(9));

                    teeth.add(tooth);

                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        catch (SQLiteException e) {
            AppLogger.errorWithException("DBRequest", "exception on query", e);
            return null;
        }

        Gson gson = new Gson();
        return gson.toJson(teeth);
    }

    /**
     * Applies the server answer for one record sent by getTeethForSync, located by its _id.
     * PendingStatus goes to 0 only while it still equals pendingStatus. Server values replace
     * local ones when the record had unsent changes and remoteUpd is set. There is no delete
     * branch; the reply is a Tooth in which only _remoteUpd may be set.
     */
    private String updateToothFromServer(int id,
        String eruptedDate, String lostDate,
        String eruptedComment, String lostComment, String money,
        int pendingStatus, String dateMod, boolean remoteUpd) {
        SQLiteDatabase db = this.getWritableDatabase();
        String result = null;

        try {
            Tooth tooth = new Tooth();

            ContentValues values = new ContentValues();
            values.put("PendingStatus", "0");

            if (! dateMod.equals("")) {
                values.put("DateModRemote", dateMod);

                if (pendingStatus != 0 && remoteUpd) {
                    AppLogger.debug("DBRequest", "PRENDO BUONI I DATI SUL SERVER");
                    values.put("EruptionDate", eruptedDate);
                    values.put("LossDate", lostDate);
                    values.put("EruptionComment", escapeQuotes(eruptedComment));
                    values.put("LossComment", escapeQuotes(lostComment));
                    values.put("Money", escapeQuotes(money));

                    tooth._remoteUpd = remoteUpd;
                }
            }

            db.update("teeth_childrens", values, "_id=? AND PendingStatus=?",
                new String[]{String.valueOf(id), String.valueOf(pendingStatus)});

            Gson g = new Gson();
            result = g.toJson(tooth);
        }
        catch (SQLiteException e) {
            AppLogger.errorWithException("DBRequest", "exception on query", e);
            return null;
        }
        return result;
    }

    /**
     * Merges the server's teeth records in one transaction. Each record is matched to a local
     * child by _childUniqueID, skipping unknown children, and to existing records by child and
     * tooth. On an SQLiteException setTransactionSuccessful is never reached, so endTransaction
     * rolls back the whole batch; onDBQueryError is sent and then onDBQueryCompleted as well.
     */
    public void syncTeeth(TeethList list) {
        long startTime = System.currentTimeMillis();

        if (list == null) {
            responseSender.onDBQueryError(STATUS_SYNC_TEETH);
            return;
        }

        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        try {
            AppLogger.info("DBRequest", "Total teeth " + list.totalRows);

            for (int i = 0; i < list.totalRows; i++) {

                Tooth tooth = list.teeth[i];

                // Server records name the child by UniqueID; the merge needs the local _id and the
                // ChildType.
                String query = "SELECT _id, ChildType FROM childrens WHERE UniqueID=" + quoteSql(tooth._childUniqueID);
                Cursor cursor = db.rawQuery(query, null);

                boolean exist = cursor.moveToFirst();
                if (!exist) {
                    AppLogger.warn("DBRequest", "user do not exist! (unique ID = "+tooth._childUniqueID+")");
                    cursor.close();
                    continue;
                }

                long idChild = cursor.getLong(0);

                int childType = cursor.getInt(1);
                cursor.close();

                ContentValues values = new ContentValues();
                // Reads every local record for this child and tooth; more than one can exist, and
                // the deletion below handles them all.
                query = "SELECT _id, DateModRemote FROM teeth_childrens WHERE IDChildren="+idChild+" AND IDTooth="+tooth.toothID;
                cursor = db.rawQuery(query, null);

                exist = cursor.moveToFirst();
                if (exist) {
                    boolean updateData = false;

                    int id = cursor.getInt(0);
                    String date = cursor.getString(1);

                    // A stamp that is null or fails to parse leaves updateData false.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    try {
                        Date storedDate = sdf.parse(date);

                        Date serverDate = sdf.parse(tooth.dateMod);

                        if (serverDate.after(storedDate)) {
                            AppLogger.debug("DBRequest", "MODIFICHE SERVER + RECENTI");
                            updateData = true;
                        }
                    } catch (ParseException | NullPointerException e) {
                    }


                    // For ChildType 2 the existing row is edited in place, but only when the
                    // server copy is newer, and is otherwise kept with its local edits; for any
                    // other type the code below deletes and re-inserts it.
                    if (childType == 2) {
                        if (updateData) {
                            AppLogger.debug("DBRequest", "Updating tooth: " + tooth.toothID);
                            values.put("EruptionDate", tooth.eruptedDate);
                            values.put("LossDate", tooth.lostDate);
                            values.put("EruptionComment", escapeQuotes(tooth.eruptedComment));
                            values.put("LossComment", escapeQuotes(tooth.lostComment));
                            values.put("Money", escapeQuotes(tooth.money));
                            values.put("DateModRemote", tooth.dateMod);

                            db.update("teeth_childrens", values, "_id=?", new String[]{String.valueOf(id)});
                        }
                        cursor.close();
                        continue;
                    }

                    // the local rows are replaced by the server data below
                    query = "DELETE FROM teeth_childrens WHERE _id=" + id;
                    db.execSQL(query);

                    // Any further rows for the same child and tooth are deleted as well, so
                    // exactly one record remains after the insert below.
                    while (cursor.moveToNext()) {
                        int id2 = cursor.getInt(0);
                        AppLogger.debug("DBRequest", "BUGFIX: deleting duplicated tooth: " + tooth.toothID + " _id = " + id2);
                        query = "DELETE FROM teeth_childrens WHERE _id=" + id2;
                        AppLogger.debug("DBRequest", query);
                        db.execSQL(query);
                    }
                }

                cursor.close();

                values.put("IDChildren", idChild);
                values.put("IDTooth", tooth.toothID);
                values.put("EruptionDate", tooth.eruptedDate);
                values.put("LossDate", tooth.lostDate);
                values.put("EruptionComment", escapeQuotes(tooth.eruptedComment));
                values.put("LossComment", escapeQuotes(tooth.lostComment));
                values.put("Money", escapeQuotes(tooth.money));
                // DateIns and DateMod are the local time of the merge; DateModRemote keeps the
                // server stamp for the next comparison.
                values.put("DateIns", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
                values.put("DateMod", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
                values.put("DateModRemote", tooth.dateMod);

                db.insert("teeth_childrens", null, values);
            }

            db.setTransactionSuccessful();
        } catch (SQLiteException e) {
            AppLogger.errorWithException("DBRequest", "exception on query", e);
            responseSender.onDBQueryError(STATUS_SYNC_TEETH);
        } finally {
            db.endTransaction();
        }

        AppLogger.info("DBRequest", "doUpdateTeethList " + (System.currentTimeMillis()-startTime) + " ms");

        responseSender.onDBQueryCompleted(STATUS_SYNC_TEETH, "");
    }

    /**
     * Soft delete: PendingStatus -1 hides the child from listChildren and makes getChildrenToSync
     * send it. The row and its teeth stay until syncChildIn or syncChildrenList deletes them. The
     * reply is the remaining child list.
     */
    private String deleteChild(int childID) {
        AppLogger.debug("DBRequest", "DB.vkChildDelete " + childID);

        SQLiteDatabase db = this.getWritableDatabase();

        try {
            ContentValues values = new ContentValues();
            values.put("PendingStatus", String.valueOf(-1));

            db.update("childrens", values, "_id=?", new String[]{String.valueOf(childID)});
        }
        catch (SQLiteException e) {
            AppLogger.errorWithException("DBRequest", "exception on query", e);
            return null;
        }

        return getChildrenJsonList(0);
    }

    /**
     * Emails following one child, excluding links marked -1, newest link first, paged as in
     * listEruptedTeeth. The users_children filter in WHERE limits the LEFT JOIN to users that have
     * a link to this child.
     */
    private String getFollowersJson(String childUIDID, int start, int numrows) {
        List vkFollowers = new ArrayList<User>();

        String query = "SELECT u.Email "
            + " FROM users AS u"
            + " LEFT JOIN users_children AS uc ON u._id=uc.IDUser "
            + " WHERE uc.ChildUniqueID=" + quoteSql(childUIDID)
            + " \tAND PendingStatus!=-1"
            + " ORDER BY uc.DateIns DESC ";
        if (numrows > 0) {
            query = query + " LIMIT " + start + ", " + numrows;
        }

        AppLogger.debug("DBRequest", query);

        SQLiteDatabase db = this.getReadableDatabase();

        try {
            Cursor cursor = db.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                do {
                    User vkUser = new User();

                    vkUser.email = unescapeText(cursor.getString(0));
                    vkFollowers.add(vkUser);
                } while (cursor.moveToNext());
            }
            cursor.close();

            UsersList followersList = new UsersList();
            followersList.users = (User[]) vkFollowers.toArray(new User[vkFollowers.size()]);
            followersList.startPos = start;
            followersList.totalRows = vkFollowers.size();

            Gson gson = new Gson();
            return gson.toJson(followersList);
        }
        catch (SQLiteException e) {
            AppLogger.errorWithException("DBRequest", "exception on query", e);
            return null;
        }
    }

    /**
     * True when no user has this email, or that user has no link row to the child; a link marked
     * -1 still counts as present. On an SQL error it logs and returns false.
     */
    public boolean isFollowerMissing(String childUIDID, String primaryEmail) {
        AppLogger.debug("DBRequest", "DB.followerCheck (child = " + childUIDID + ") (follower = " + primaryEmail + ")");

        boolean vkResult = false;

        SQLiteDatabase db = this.getReadableDatabase();
        String query = "SELECT _id FROM users WHERE Email=" + quoteSql(primaryEmail);

        AppLogger.debug("DBRequest", query);


        try {
            ContentValues values = new ContentValues();
            Cursor cursor = db.rawQuery(query, null);

            long vkUserID = 0;
            boolean exist = cursor.moveToFirst();
            if (exist) {
                vkUserID = cursor.getLong(0);
            }
            cursor.close();

            if (vkUserID != 0) {
                query = "SELECT _id FROM users_children WHERE IDUser=" + vkUserID + " AND ChildUniqueID=" + quoteSql(childUIDID);
                cursor = db.rawQuery(query, null);
                vkResult = !cursor.moveToFirst();
                cursor.close();
            } else {
                vkResult = true;
            }

        }
        catch (SQLiteException e) {
            AppLogger.errorWithException("DBRequest", "exception on query", e);
        }
        return vkResult;
    }

    /**
     * Follower links waiting for upload (PendingStatus not 0), optionally narrowed by child and
     * email. Both arguments must be non-null, and an empty string means no filter. User.id carries
     * the users_children _id that updateFollowerStatus later receives back.
     */
    private String getPendingUsers(String childUniqueId, String email) {
        List pendingUsers = new ArrayList<User>();

        String query = "SELECT u.email, u.DeepLink, u.DateMod, uc.ChildUniqueID, uc.PendingStatus, uc._id "
            + " FROM users_children AS uc "
            + " LEFT JOIN users AS u ON uc.IDUser=u._id"
            + " WHERE uc.PendingStatus!=0";

        if (! childUniqueId.equals("")) {
            query += " AND uc.ChildUniqueID=" + quoteSql(childUniqueId);
        }
        if (! email.equals("")) {
            query += " AND u.Email=" + quoteSql(email);
        }

        query += " ORDER BY uc.ChildUniqueID";

        SQLiteDatabase db = this.getReadableDatabase();


        try {
            Cursor cursor = db.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                do {
                    User vkUser = new User();

                    vkUser.email = unescapeText(cursor.getString(0));
                    vkUser._deepLink = unescapeText(cursor.getString(1));
                    vkUser.dateMod = cursor.getString(2);
                    vkUser._childUniqueID = unescapeText(cursor.getString(3));
                    vkUser.pendingStatus = cursor.getInt(4);
                    vkUser.id = cursor.getInt(5);

                    pendingUsers.add(vkUser);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        catch (SQLiteException e) {
            AppLogger.errorWithException("DBRequest", "exception on query", e);
            return null;
        }

        Gson gson = new Gson();
        return gson.toJson(pendingUsers);
    }

    /**
     * Entry point for background requests. values must hold the request code under URL as a
     * String; it is removed before the table reaches handleRequest. Tasks go to the shared thread
     * pool, so several requests can run at once and finish in any order.
     */
    public void executeRequest(Hashtable values) {
        int requestType = Integer.valueOf((String)values.get("URL"));
        values.remove("URL");

        SyncTask task = new SyncTask(requestType, values);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    /**
     * Finds or creates the user by email, then links it to the child with PendingStatus 1 unless a
     * link already exists; an existing link is left unchanged even if it is marked -1. An existing
     * user gets the new deep link and DateMod, and a new user is inserted with them. Returns User
     * JSON with the email and child, or null on an SQL error.
     */
    private String addFollower(String uid, String email, String deepLink) {
        AppLogger.debug("DBRequest", "DB.followerAdd (child = " + uid + ") (follower = " + email + ") (deepLink = " + deepLink + ")");

        SQLiteDatabase db = this.getWritableDatabase();
        String query = "SELECT _id FROM users WHERE Email=" + quoteSql(email);

        AppLogger.debug("DBRequest", query);

        String result = null;

        try {
            ContentValues values = new ContentValues();
            Cursor cursor = db.rawQuery(query, null);

            long vkUserID = 0;
            boolean exist = cursor.moveToFirst();
            if (!exist) {
                AppLogger.debug("DBRequest", "Adding: " + email);
                values.put("Email", email);
                values.put("DeepLink", deepLink);
                values.put("DateIns", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date()));
                values.put("DateMod", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date()));

                vkUserID = db.insert("users", null, values);
            }
            else {
                vkUserID = cursor.getLong(0);
                exist = true;
            }
            cursor.close();

            if (exist) {
                query = "UPDATE users SET  DeepLink=" + quoteSql(deepLink) + ", DateMod='"+new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date()) +"' WHERE _id=" + vkUserID;
                db.execSQL(query);
            }

            // Links are keyed by user and child server UniqueID, so a second add for the same pair
            // inserts nothing.
            query = "SELECT _id FROM users_children WHERE IDUser="+vkUserID + " AND ChildUniqueID=" + quoteSql(uid);
            cursor = db.rawQuery(query, null);
            if (! cursor.moveToFirst()) {
                values.clear();
                values.put("IDUser", vkUserID);
                values.put("ChildUniqueID", uid);
                values.put("PendingStatus", String.valueOf(1));
                values.put("DateIns", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));

                long id = db.insert("users_children", null, values);
                AppLogger.debug("DBRequest", "ADD users_children _id = " + id + " TYPE = R");
            }
            else {
                AppLogger.debug("DBRequest", "duplicated follower");
            }
            cursor.close();

            User vkUser = new User();
            vkUser.email = email;
            vkUser._childUniqueID = uid;

            Gson g = new Gson();
            result = g.toJson(vkUser);
        }
        catch (SQLiteException e) {
            AppLogger.errorWithException("DBRequest", "exception on query", e);

        }

        return result;
    }

    /**
     * Stores a new picture with PendingStatus 1, so getPicturesForSync sends it. For a profile
     * picture, the Main flags of its (child, tooth, type) group are cleared first. Name and path
     * are quote-escaped, and date fills both DateIns and DateMod. The reply is a Child JSON
     * holding only the id.
     */
    private String addPicture(long childId, long toothId, int type, String name, String date, String path, boolean isProfile) {

        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();

        String result = null;

        try {
            if (isProfile) {
                values.put("Main", "0");

                db.update("galleries", values, "IDChild=? AND IDTooth=? AND Type=?", new String[]
                    {String.valueOf(childId), String.valueOf(toothId), String.valueOf(type)});
            }

            values = new ContentValues();
            values.put("IDChild", childId);
            values.put("IDTooth", toothId);
            values.put("Type", type);
            values.put("Main", isProfile ? 1 : 0);
            values.put("Name", escapeQuotes(name));
            values.put("Path", escapeQuotes(path));

            values.put("PendingStatus", 1);
            values.put("DateIns", date);
            values.put("DateMod", date);

            db.insert("galleries", null, values);

            Child child = new Child();
            child.id = childId;
            Gson g = new Gson();
            result = g.toJson(child);
        }
        catch (SQLiteException e) {
            AppLogger.errorWithException("DBRequest", "exception on query", e);
            return null;
        }

        return result;
    }

    /**
     * Marks a picture as changed with the caller's date and replies with its child as JSON, or the
     * number 0 when no picture has that id.
     */
    public String touchPicture(long picID, String date) {
        String result = null;
        SQLiteDatabase db = this.getWritableDatabase();
        try {

            String query = "UPDATE galleries SET "
                + " DateMod='" + escapeQuotes(date) + "',"
                + " PendingStatus=PendingStatus+1"
                + " WHERE _id=" + picID;
            db.execSQL(query);

            query = "SELECT IDChild FROM galleries WHERE _id="+picID;

            Cursor cursor = db.rawQuery(query, null);

            if (cursor.moveToFirst()) {
                Child child = new Child();
                child.id = cursor.getLong(0);
                Gson g = new Gson();
                result  = g.toJson(child);
            }
            else {
                result = new Gson().toJson(0);
            }

            cursor.close();

        }
        catch (SQLiteException e) {
            AppLogger.errorWithException("DBRequest", "exception on query", e);
            return null;
        }

        return result;
    }

    /**
     * Marks the link -1 for later upload instead of deleting it. An unknown email changes nothing,
     * yet the reply is still the User JSON.
     */
    private String removeFollower(String uid, String email) {
        String result = null;
        SQLiteDatabase db = this.getWritableDatabase();
        long vkUserID = 0;

        String query = "SELECT _id FROM users WHERE Email=" + quoteSql(email);
        try {
            Cursor cursor = db.rawQuery(query, null);

            boolean exist = cursor.moveToFirst();
            if (exist) {
                vkUserID = cursor.getLong(0);

                ContentValues values = new ContentValues();
                values.put("PendingStatus", String.valueOf(-1));

                db.update("users_children", values, "IDUser=? AND ChildUniqueID=?",
                    new String[]{String.valueOf(vkUserID), uid});
            }
            cursor.close();

            User user = new User();
            user.email = email;
            user._childUniqueID = uid;
            Gson g = new Gson();
            result = g.toJson(user);
        }
        catch (SQLiteException e) {
            AppLogger.errorWithException("DBRequest", "exception on query", e);
            return null;
        }

        return result;
    }

    /**
     * Reads the picture before marking it -1, so the reply can describe it, including whether it
     * was the main one; an unknown id replies 0. getPictures hides the picture from then on, until
     * syncPictureIn deletes the row.
     */
    private String markPictureDeleted(long picId) {
        String result = null;
        SQLiteDatabase db = this.getWritableDatabase();

        String query = "SELECT IDChild, IDTooth, Type, Main, Name FROM galleries WHERE _id="+picId;
        AppLogger.debug("DBRequest", query);
        try {

            Cursor cursor = db.rawQuery(query, null);

            if (cursor.moveToFirst()) {
                Picture picture = new Picture();
                picture._childID = cursor.getLong(0);
                picture._toothID = cursor.getLong(1);
                picture.type = cursor.getInt(2);
                picture.main = cursor.getInt(3) == 1;
                picture.name = unescapeText(cursor.getString(4));
                cursor.close();

                ContentValues values = new ContentValues();
                values.put("PendingStatus", String.valueOf(-1));

                db.update("galleries", values, "_id=?", new String[]{String.valueOf(picId)});

                Gson g = new Gson();
                result = g.toJson(picture);
            }
            else {
                cursor.close();
                Gson g = new Gson();
                result = g.toJson(0);
            }
        }
        catch (SQLiteException e) {
            AppLogger.errorWithException("DBRequest", "exception on query", e);
            return null;
        }
        return result;
    }

    /**
     * Server answer for one link from getPendingUsers. Status -1 confirms a removal and the link
     * row is deleted. Any other status clears the link to 0, but only if it still holds the status
     * that was sent. The reply is the JSON number 0, or null on an SQL error.
     */
    private String updateFollowerStatus(int id, int status) {
        String result = null;
        SQLiteDatabase db = this.getWritableDatabase();

        try {
            if (status == -1) {
                String query = "SELECT IDUser FROM users_children WHERE _id="+id;

                Cursor cursor = db.rawQuery(query, null);

                if (cursor.moveToFirst()) {
                    int IDUser  = cursor.getInt(0);
                    // Counted before the link is deleted below, so a count of 1 means this link is
                    // the user's only one.
                    query = "SELECT COUNT(*) AS max FROM users_children WHERE IDUser=" + IDUser;

                    Cursor cursor1 = db.rawQuery(query, null);

                    // the user row goes when this is its last link
                    if (cursor1.moveToFirst() && cursor1.getInt(0) == 1) {
                        query = "DELETE FROM users WHERE _id=" + IDUser;
                        AppLogger.debug("DBRequest", query);
                        db.execSQL(query);
                    }
                    cursor1.close();
                }

                cursor.close();

                query = "DELETE FROM users_children WHERE _id="+id;
                AppLogger.debug("DBRequest", query);
                db.execSQL(query);

            }
            else {
                ContentValues values = new ContentValues();
                values.put("PendingStatus", "0");

                db.update("users_children", values, "_id=? AND PendingStatus=?", new String[]
                    {String.valueOf(id), String.valueOf(status)});
            }

            result = new Gson().toJson(0);
        }
        catch (SQLiteException e) {
            AppLogger.errorWithException("DBRequest", "exception on query", e);
            return null;
        }

        return result;
    }

    /**
     * Moves the Main flag within the picture's (child, tooth, type) group. The flag is cleared on
     * every picture there, then set on this one, whose PendingStatus is raised so the change
     * uploads. An unknown id replies 0.
     */
    private String setPictureMain(long picId) {
        String result = null;
        SQLiteDatabase db = this.getWritableDatabase();
        String query = "SELECT IDChild, IDTooth, Type, Name FROM galleries WHERE _id="+picId;
        AppLogger.debug("DBRequest", query);
        try {

            Cursor cursor = db.rawQuery(query, null);

            if (cursor.moveToFirst()) {
                Picture picture = new Picture();
                picture._childID = cursor.getLong(0);
                picture._toothID = cursor.getLong(1);
                picture.type = cursor.getInt(2);
                picture.name = unescapeText(cursor.getString(3));
                cursor.close();

                // remove old main picture
                ContentValues values = new ContentValues();
                values.put("Main", "0");
                db.update("galleries", values, "IDChild=? AND IDTooth=? AND Type=?", new String[]{String.valueOf(picture._childID), String.valueOf(picture._toothID), String.valueOf(picture.type)});


                query = "UPDATE galleries SET  Main=1, PendingStatus=PendingStatus+1 WHERE _id="+picId;
                db.execSQL(query);

                Gson g = new Gson();
                result = g.toJson(picture);
            }
            else {
                cursor.close();
                Gson g = new Gson();
                result = g.toJson(0);
            }
        }
        catch (SQLiteException e) {
            AppLogger.errorWithException("DBRequest", "exception on query", e);
            return null;
        }
        return result;
    }


    /**
     * Every link with its email, pending or not. The inner JOIN drops links whose user row is
     * gone, and user.id is the link _id.
     */
    private String getFollowers() {
        List followers= new ArrayList<User>();

        String query = "SELECT uc._id, uc.ChildUniqueID, u.email "
            + " FROM users AS u "
            + " JOIN users_children AS uc ON u._id=uc.IDUser";

        SQLiteDatabase db = this.getReadableDatabase();
        try {
            Cursor cursor = db.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                do {
                    User user = new User();
                    user.id = cursor.getInt(0);
                    user._childUniqueID = unescapeText(cursor.getString(1));
                    user.email = unescapeText(cursor.getString(2));

                    followers.add(user);

                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        catch (SQLiteException e) {
            AppLogger.errorWithException("DBRequest", "exception on query", e);
            return null;
        }

        Gson g = new Gson();
        return g.toJson(followers);
    }

    /**
     * Live pictures for one child, tooth and type, newest DateMod first; text order equals time
     * order for yyyy-MM-dd HH:mm:ss stamps. Returns null on an SQL error.
     */
    private List getPictures(long childId, long toothId, int type) {
        List pictures= new ArrayList<Picture>();

        String query = "SELECT _id, Type, Main, Name, Path, DateMod, PictureUniqueID "
                + "FROM galleries "
                + " WHERE IDChild="+childId
                + " AND IDTooth="+toothId
                + " AND Type="+type
                + " AND PendingStatus != -1"
                + " ORDER BY DateMod DESC ";

        AppLogger.debug("DBRequest", query);

        SQLiteDatabase db = this.getReadableDatabase();

        try {
            Cursor cursor = db.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                do {
                    Picture picture = new Picture();
                    picture.id = cursor.getInt(0);
                    picture.type = cursor.getInt(1);
                    picture.main = cursor.getInt(2) == 1;
                    picture.name = unescapeText(cursor.getString(3));
                    picture.path = unescapeText(cursor.getString(4));
                    picture.date = cursor.getString(5);
                    picture.uniqueId = cursor.getString(6);

                    pictures.add(picture);

                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        catch (SQLiteException e) {
            AppLogger.errorWithException("DBRequest", "exception on query", e);
            return null;
        }

        return pictures;
    }

    private String getPicturesJson(long childId, long toothId, int type) {
        List pictures = getPictures(childId, toothId, type);
        if (pictures == null) {
            return null;
        } else {
            PicturesList picturesList = new PicturesList();
            picturesList.pictures = (Picture[]) pictures.toArray(new Picture[pictures.size()]);

            Gson gson = new Gson();
            return gson.toJson(picturesList);
        }
    }

    /**
     * Merges server pictures in one transaction, following syncTeeth's rules. Pictures of unknown
     * children are skipped. Type 2 rows are updated in place only when the server stamp is newer,
     * and other types are deleted and reinserted. Matching is by PictureUniqueID within the child.
     * list must be non-null, and no listener callback is sent.
     */
    public void syncPictures(PicturesList list) {

        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        try {

            AppLogger.info("DBRequest", "Total pictures: " + list.totalRows);
            for (int i = 0; i < list.totalRows; i++) {
                String query;
                Picture pic = list.pictures[i];

                query = "SELECT _id, ChildType FROM childrens WHERE UniqueID=" + quoteSql(pic._childUniqueID);
                Cursor cursor = db.rawQuery(query, null);

                boolean exist = cursor.moveToFirst();
                if (!exist) {
                    AppLogger.warn("DBRequest", "user do not exist! (unique ID = "+pic._childUniqueID+")");
                    cursor.close();
                    continue;
                }

                long childId = cursor.getLong(0);
                int childType = cursor.getInt(1);
                cursor.close();

                ContentValues values = new ContentValues();

                query = "SELECT _id, DateModRemote FROM galleries WHERE IDChild="+childId+" AND PictureUniqueID=" + quoteSql(pic.uniqueId);

                AppLogger.debug("DBRequest", "SQL = " + query);
                cursor = db.rawQuery(query, null);

                exist = cursor.moveToFirst();
                if (exist) {
                    boolean updateData = false;

                    int picId = cursor.getInt(0);
                    String localDate = cursor.getString(1);

                    AppLogger.debug("DBRequest", "(local date remote = " + localDate + ") (date remote = " + pic.dateMod + ")");

                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                    try {
                        Date storedDate = sdf.parse(localDate);

                        Date serverDate = sdf.parse(pic.dateMod);

                        if (serverDate.after(storedDate)) {
                            AppLogger.debug("DBRequest", "MODIFICHE SERVER + RECENTI");
                            updateData = true;
                        }
                    } catch (ParseException | NullPointerException e) {
                    }

                    if (childType == 2) {
                        if (updateData) {
                            AppLogger.info("DBRequest", "Updating picture: " + pic.uniqueId + " --> child (id = " + childId + ") (type = " + childType + ")");
                            values.put("Type", pic.type);
                            values.put("Main", pic.main);
                            values.put("Path", escapeQuotes(pic._remotePath));
                            values.put("DateMod", escapeQuotes(pic.date));
                            values.put("DateModRemote", escapeQuotes(pic.dateMod));

                            db.update("galleries", values, "_id=?", new String[]{String.valueOf(picId)});
                        }
                        cursor.close();
                        continue;
                    }

                    // the local row is replaced by the server data below
                    query = "DELETE FROM galleries WHERE _id=" + picId;
                    db.execSQL(query);
                }

                cursor.close();

                AppLogger.info("DBRequest", "Adding picture: " + pic.uniqueId + " --> child (id = "+childId+") (type = "+childType+") (path = " + pic._remotePath + ") (main = "+pic.main+")");
                values.put("IDChild", childId);
                // Server pictures are stored under tooth 0, the tooth getChildTimeline reads
                // profile pictures from.
                values.put("IDTooth", 0);
                values.put("PictureUniqueID", pic.uniqueId);
                values.put("Type", pic.type);
                values.put("Main", pic.main);
                values.put("Name", escapeQuotes(pic.name));
                values.put("Path", escapeQuotes(pic._remotePath));
                values.put("DateIns", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date()));
                values.put("DateMod", escapeQuotes(pic.date));
                values.put("DateModRemote", escapeQuotes(pic.dateMod));

                db.insert("galleries", null, values);
            }

            db.setTransactionSuccessful();
        } catch (SQLiteException e) {
            AppLogger.errorWithException("DBRequest", "exception on query", e);
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Server answer for one event from getEventsForSync: -1 deletes the row. Otherwise
     * EventUniqueID is stored and PendingStatus cleared while it equals the value sent. Server
     * fields replace local ones when the event had unsent changes and _remoteUpd is set.
     * event.dateMod must be non-null.
     */
    public String syncEventIn(Event event) {
        AppLogger.debug("DBRequest", "DB.eventSyncIn " + "(uid = " + event._childUniqueID + ") (eventuid = " + event.uniqueId + ") (dateMod = " + event.dateMod + ") (remoteUpd = " + event._remoteUpd + ")");


        String vkResult = null;
        ContentValues values = new ContentValues();
        values.put("EventUniqueID", event.uniqueId);

        Event vkEvent = new Event();
        vkEvent.id = event.id;
        vkEvent.uniqueId = event.uniqueId;
        vkEvent.pendingStatus = event.pendingStatus;

        SQLiteDatabase db = this.getWritableDatabase();

        try {

            if (event.pendingStatus == -1) {
                String query = "DELETE FROM events WHERE _id=" + event.id;
                db.execSQL(query);

                Gson g = new Gson();
                vkResult = g.toJson(vkEvent);
            }
            else {

                db.update("events", values, "_id=?", new String[]{String.valueOf(event.id)});

                values.clear();
                values.put("PendingStatus", "0");

                if (!event.dateMod.equals("")) {
                    values.put("DateModRemote", event.dateMod);

                    if (event.pendingStatus != 0 && event._remoteUpd) {
                        AppLogger.debug("DBRequest", "PRENDO BUONI I DATI SUL SERVER");
                        values.put("Type", event.type);
                        values.put("Date", escapeQuotes(event.date));
                        values.put("Description", escapeQuotes(event.text));
                        values.put("DescriEx1", escapeQuotes(event.extra1));
                        values.put("Path", escapeQuotes(event.path));

                        vkEvent.type = event.type;
                        vkEvent.date = event.date;
                        vkEvent.text = event.text;
                        vkEvent.extra1 = event.extra1;
                        vkEvent._remoteUpd = event._remoteUpd;
                    }

                    // Can run after the block above; its remote path then replaces the Path
                    // written there, whatever the pending count.
                    if (event.type == EventType.VOICE_NOTE && event._remoteUpd) {
                        AppLogger.debug("DBRequest", "PRENDO BUONI I DATI SUL SERVER 2");
                        values.put("Type", event.type);
                        values.put("Path", escapeQuotes(event._remotePath));


                        vkEvent.type = event.type;
                        vkEvent.path = event.path;
                        vkEvent._remotePath = event._remotePath;
                        vkEvent._remoteUpd = event._remoteUpd;
                    }
                }

                db.update("events", values, "_id=? AND PendingStatus=?", new String[]
                    {String.valueOf(event.id), String.valueOf(event.pendingStatus)});
                Gson g = new Gson();
                vkResult = g.toJson(vkEvent);
            }
        } catch (SQLiteException e) {
            AppLogger.errorWithException("DBRequest", "exception on query", e);
            return null;
        }

        return vkResult;
    }

    /**
     * Events to upload from children that have a server UniqueID: never sent (no EventUniqueID) or
     * changed (PendingStatus not 0, including -1). childId 0 means all children. The added AND
     * binds outside the parenthesised OR, so the child filter applies to both cases.
     */
    public String getEventsForSync(long childId) {
        List events = new ArrayList<Event>();

        SQLiteDatabase db = this.getReadableDatabase();

        String query = "SELECT e._id, e.EventUniqueID, e.Type, e.Date, e.Description, e.DescriEx1, e.Path, e.PendingStatus, e.DateModRemote, c.UniqueID"
            + " FROM events AS e"
            + " LEFT JOIN childrens AS c ON e.IDChild = c._id "
            + " WHERE c.UniqueID IS NOT NULL AND (e.EventUniqueID IS NULL OR e.PendingStatus != 0)";

        if (childId != 0) {
            query += " AND IDChild=" + childId;
        }
        AppLogger.debug("DBRequest", query);
        try {
            Cursor cursor = db.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                do {
                    Event event = new Event();

                    event.id = cursor.getLong(0);
                    event.uniqueId = unescapeText(cursor.getString(1));
                    event.type = cursor.getInt(2);
                    event.date = unescapeText(cursor.getString(3));
                    event.text = unescapeText(cursor.getString(4));
                    event.extra1 = unescapeText(cursor.getString(5));
                    event.path = unescapeText(cursor.getString(6));
                    event.pendingStatus = cursor.getInt(7);
                    event.dateMod = cursor.getString(8);
                    event._childUniqueID = unescapeText(cursor.getString(9));

                    events.add(event);

                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        catch (SQLiteException e) {
            AppLogger.errorWithException("DBRequest", "exception on query", e);
            return null;
        }

        Gson gson = new Gson();
        return gson.toJson(events);
    }

    /**
     * Purchases not marked -1, in table order, as PurchaseItem objects; returns null on an SQL
     * error.
     */
    public List getPurchases() {
        AppLogger.debug("DBRequest", "DB.vkGetPurchases");

        List items= new ArrayList<PurchaseItem>();

        String query = "SELECT OrderID, ProductID, Token FROM purchases WHERE PendingStatus != -1";

        SQLiteDatabase db = this.getReadableDatabase();

        try {
            Cursor cursor = db.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                do {
                    cursor.getInt(1);
                    PurchaseItem item = new PurchaseItem();
                    item.orderID = unescapeText(cursor.getString(0));
                    item.skuID = unescapeText(cursor.getString(1));
                    item.purchaseToken = unescapeText(cursor.getString(2));

                    items.add(item);

                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        catch (SQLiteException e) {
            AppLogger.errorWithException("DBRequest", "exception on query", e);
            return null;
        }

        return items;
    }

    /**
     * Inserts purchases not already stored, matching them by ProductID, then returns the full
     * stored list as PurchaseList JSON, or null. Inserted rows have no UniqueID, so
     * getPurchasesForSync sends them.
     */
    public String savePurchases(List purchases) {
        AppLogger.debug("DBRequest", "DB.vkSavePurchaseItems (n.items = " + purchases.size() + ")");

        SQLiteDatabase db = this.getWritableDatabase();
        String result = null;

        try {
            String query = "";

            // One timestamp for the whole batch.
            String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
            Iterator iter = purchases.iterator();
            while (iter.hasNext()) {
                PurchaseItem item = (PurchaseItem)iter.next();
                boolean present = false;
                // items without a product id and rewarded notes are always stored
                if (item.skuID != null && !item.skuID.equals("RewardedAudioNote")) {
                    query = "SELECT _id FROM purchases WHERE ProductID=" + quoteSql(item.skuID);
                    Cursor cursor = db.rawQuery(query, null);
                    present = cursor.moveToFirst();
                    cursor.close();
                }
                if (present) {
                    AppLogger.debug("DBRequest", "DB.vkSavePurchaseItems prodotto " + item.skuID + " presente");
                } else {
                    AppLogger.debug("DBRequest", "DB.vkSavePurchaseItems INSERISCO prodotto " + item.skuID);
                    ContentValues values = new ContentValues();
                    values.put("OrderID", escapeQuotes(item.orderID));
                    values.put("ProductID", escapeQuotes(item.skuID));
                    values.put("Token", escapeQuotes(item.purchaseToken));
                    values.put("DateIns", date);

                    db.insert("purchases", null, values);
                }
            }

            List items = getPurchases();
            if (items == null) {
                result = null;
            } else {
                PurchaseList purchaseList = new PurchaseList();
                purchaseList.purchases = (PurchaseItem[]) items.toArray(new PurchaseItem[items.size()]);
                Gson gson = new Gson();
                result = gson.toJson(purchaseList);
            }
        }
        catch (SQLiteException e) {
            AppLogger.errorWithException("DBRequest", "exception on query", e);
            return null;
        }

        return result;
    }

    /**
     * Server answer for one purchase, with the same pattern as syncChildIn: -1 deletes the row.
     * Otherwise UniqueID is stored and PendingStatus cleared only while it is unchanged, and
     * server fields are taken when the row had unsent changes and _remoteUpd is set.
     */
    public String syncPurchaseIn(PurchaseItem item) {
        AppLogger.debug("DBRequest", "DB.purchaseSyncIn (purchaseuid = " + item.uniqueId + ") (dateMod = " + item.dateMod + ") (remoteUpd = " + item._remoteUpd + ")");

        ContentValues values = new ContentValues();
        values.put("UniqueID", item.uniqueId);

        PurchaseItem vkItem = new PurchaseItem();
        vkItem.id = item.id;
        vkItem.uniqueId = item.uniqueId;
        vkItem.pendingStatus = item.pendingStatus;

        SQLiteDatabase db = this.getWritableDatabase();

        try {
            if (item.pendingStatus == -1) {
                db.execSQL("DELETE FROM purchases WHERE _id=" + item.id);
                return new Gson().toJson(vkItem);
            }

            db.update("purchases", values, "_id=?", new String[]{String.valueOf(item.id)});

            values.clear();
            values.put("PendingStatus", "0");

            if (!item.dateMod.equals("")) {
                values.put("DateModRemote", item.dateMod);

                if (item.pendingStatus != 0 && item._remoteUpd) {
                    AppLogger.debug("DBRequest", "PRENDO BUONI I DATI SUL SERVER");
                    values.put("OrderID", escapeQuotes(item.orderID));
                    values.put("ProductID", escapeQuotes(item.skuID));
                    values.put("Token", escapeQuotes(item.purchaseToken));

                    vkItem.orderID = item.orderID;
                    vkItem.skuID = item.skuID;
                    vkItem.purchaseToken = item.purchaseToken;
                    vkItem._remoteUpd = item._remoteUpd;
                }
            }

            db.update("purchases", values, "_id=? AND PendingStatus=?",
                new String[]{String.valueOf(item.id), String.valueOf(item.pendingStatus)});
            return new Gson().toJson(vkItem);
        }
        catch (SQLiteException e) {
            AppLogger.errorWithException("DBRequest", "exception on query", e);
            return null;
        }
    }

    /**
     * Purchases without a server UniqueID or with PendingStatus not 0, with the columns the upload
     * needs.
     */
    public String getPurchasesForSync() {
        AppLogger.debug("DBRequest", "DB.purchasesSyncOut");
        List items = new ArrayList<PurchaseItem>();

        SQLiteDatabase db = this.getReadableDatabase();

        String query = "SELECT _id, UniqueID, OrderID, ProductID, Token, PendingStatus, DateModRemote "
            + " FROM purchases WHERE UniqueID IS NULL OR PendingStatus != 0";
        AppLogger.debug("DBRequest", query);

        try {
            Cursor cursor = db.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                do {
                    PurchaseItem item = new PurchaseItem();
                    item.id = cursor.getLong(0);
                    item.uniqueId = unescapeText(cursor.getString(1));
                    item.orderID = unescapeText(cursor.getString(2));
                    item.skuID = unescapeText(cursor.getString(3));
                    item.purchaseToken = unescapeText(cursor.getString(4));
                    item.pendingStatus = cursor.getInt(5);
                    item.dateMod = cursor.getString(6);

                    items.add(item);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        catch (SQLiteException e) {
            AppLogger.errorWithException("DBRequest", "exception on query", e);
            return null;
        }

        Gson gson = new Gson();
        return gson.toJson(items);
    }

    /**
     * Empties every user table; teeth keeps its reference rows. The statements run outside a
     * transaction, so after an error the tables emptied before it stay empty. The reply is an
     * empty string either way.
     */
    public String deleteAllData() {
        SQLiteDatabase db = this.getWritableDatabase();

        try {
            db.execSQL("DELETE FROM events");
            db.execSQL("DELETE FROM galleries");
            db.execSQL("DELETE FROM purchases");
            db.execSQL("DELETE FROM teeth_childrens");
            db.execSQL("DELETE FROM users_children");
            db.execSQL("DELETE FROM users");
            db.execSQL("DELETE FROM childrens");
        }
        catch (SQLiteException e) {
            AppLogger.errorWithException("DBRequest", "exception on query", e);
        }

        return "";
    }

    /**
     * Soft delete by event id alone; childId appears only in the log. Returns true when exactly
     * one row changed, and false for an unknown id or an SQL error.
     */
    public boolean deleteEvent(long childId, Event event) {
        AppLogger.debug("DBRequest", "DB.vkDeleteChildEvent (child = " + childId + ")(id = " + event.id + ") ");
        SQLiteDatabase db = this.getWritableDatabase();
        int rowsAffected = 0;


        try {
            ContentValues values = new ContentValues();
            values.put("PendingStatus", String.valueOf(-1));
            rowsAffected =  db.update("events", values, "_id=?",
                new String[]{String.valueOf(event.id)});
        } catch (SQLiteException e) {
            AppLogger.errorWithException("DBRequest", "exception on query", e);
            return false;
        }

        return (rowsAffected == 1);
    }

    /**
     * id 0 inserts a new event and writes the generated id back into event. Otherwise Date,
     * Description, DescriEx1 and DateMod are rewritten and PendingStatus is raised, while Type and
     * Path stay as they were. The reply is an EventsList holding just that event, read back
     * through getEvents, or null when the insert returns -1 or SQL throws.
     */
    public String updateChildEvent(long childId, Event event) {
        AppLogger.debug("DBRequest", "DB.vkUpdateChildEvent (child = " + childId + ")(id = " + event.id + ") ");
        SQLiteDatabase db = this.getWritableDatabase();

        try {
            String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());

            if (event.id == 0) {
                ContentValues values = new ContentValues();
                values.put("IDChild", childId);
                values.put("Type", event.type);
                values.put("Date", escapeQuotes(event.date));
                values.put("Description", escapeQuotes(event.text));
                values.put("DescriEx1", escapeQuotes(event.extra1));
                values.put("Path", escapeQuotes(event.path));
                values.put("DateMod", date);
                values.put("DateIns", date);

                long id = db.insert("events", null, values);
                if (id == -1) {
                    return null;
                }
                // The caller's Event now carries the new _id, and the read-back below uses it.
                event.id = id;
            } else {
                String query = "UPDATE events SET "
                    + " Date='" + escapeQuotes(event.date) + "',"
                    + " Description='" + escapeQuotes(event.text) + "',"
                    + " DescriEx1='" + escapeQuotes(event.extra1) + "',"
                    + " DateMod='" + date + "',"
                    + " PendingStatus=PendingStatus+1"
                    + " WHERE _id=" + event.id;
                db.execSQL(query);
            }

            List events = getEvents(childId, event.id);
            if (events == null) {
                return null;
            }

            EventsList eventsList = new EventsList();
            eventsList.events = (Event[]) events.toArray(new Event[events.size()]);

            Gson gson = new Gson();
            return gson.toJson(eventsList);
        }
        catch (SQLiteException e) {
            AppLogger.errorWithException("DBRequest", "exception on query", e);
            return null;
        }
    }

    /**
     * Pictures to upload, selected like getEventsForSync. picture.date is the local DateMod, and
     * dateMod the last server stamp.
     */
    public String getPicturesForSync(long childId) {
        List pictures = new ArrayList<Picture>();

        SQLiteDatabase db = this.getReadableDatabase();

        String query = "SELECT g._id, g.PictureUniqueID, g.Type, g.Main, g.Name, g.Path, g.PendingStatus, g.DateMod, g.DateModRemote, c.UniqueID"
                + " FROM galleries AS g"
                + " LEFT JOIN childrens AS c ON g.IDChild = c._id "
                + " WHERE c.UniqueID IS NOT NULL AND (g.PictureUniqueID IS NULL OR g.PendingStatus != 0)";
        if (childId != 0) {
            query += " AND IDChild=" + childId;
        }
        AppLogger.debug("DBRequest", query);
        try {
            Cursor cursor = db.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                do {
                    Picture picture = new Picture();

                    picture.id = cursor.getLong(0);
                    picture.uniqueId = unescapeText(cursor.getString(1));
                    picture.type = cursor.getInt(2);
                    picture.main = cursor.getInt(3) == 1;
                    picture.name = unescapeText(cursor.getString(4));
                    picture.path = unescapeText(cursor.getString(5));
                    picture.pendingStatus = cursor.getInt(6);
                    picture.date = cursor.getString(7);
                    picture.dateMod = cursor.getString(8);
                    picture._childUniqueID = unescapeText(cursor.getString(9));

                    pictures.add(picture);

                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        catch (SQLiteException e) {
            AppLogger.errorWithException("DBRequest", "exception on query", e);
            return null;
        }

        Gson gson = new Gson();
        return gson.toJson(pictures);
    }

    /**
     * Server answer for one picture: -1 deletes the row. Otherwise PictureUniqueID is stored and
     * PendingStatus cleared while unchanged. With _remoteUpd set, the server type, main flag and
     * remote path are taken whatever the pending count.
     */
    public String syncPictureIn(Picture picture) {
        AppLogger.debug("DBRequest", "DB.pictureSyncIn " + "(uid = "+picture._childUniqueID + ") (type = " + picture.type + ") (main = " + picture.main + ") (picuid = " +picture.uniqueId  + ") (dateMod = " + picture.dateMod + ") (remoteUpd = " + picture._remoteUpd  + ")");

        String result = null;
        ContentValues values = new ContentValues();
        values.put("PictureUniqueID", picture.uniqueId);

        Picture vkPicture = new Picture();
        vkPicture.id = picture.id;
        vkPicture.uniqueId = picture.uniqueId;
        vkPicture.pendingStatus = picture.pendingStatus;

        SQLiteDatabase db = this.getWritableDatabase();

        try {

            if (picture.pendingStatus == -1) {
                String query = "DELETE FROM galleries WHERE _id=" + picture.id;
                db.execSQL(query);

                Gson g = new Gson();
                result = g.toJson(vkPicture);
            }
            else {

                db.update("galleries", values, "_id=?", new String[]{String.valueOf(picture.id)});

                values.clear();
                values.put("PendingStatus", "0");

                if (! picture.dateMod.equals("")) {
                    values.put("DateModRemote", picture.dateMod);

                    if (picture._remoteUpd) {
                        AppLogger.debug("DBRequest", "PRENDO BUONI I DATI SUL SERVER");
                        values.put("Type", picture.type);
                        values.put("Main", picture.main);
                        values.put("Path", escapeQuotes(picture._remotePath));

                        vkPicture.type = picture.type;
                        vkPicture.main = picture.main;
                        vkPicture._remotePath = picture._remotePath;
                        vkPicture._remoteUpd = picture._remoteUpd;
                    }
                }

                db.update("galleries", values, "_id=? AND PendingStatus=?", new String[]{String.valueOf(picture.id), String.valueOf(picture.pendingStatus)});
                Gson g = new Gson();
                result = g.toJson(vkPicture);
            }
        }
        catch (SQLiteException e) {
            AppLogger.errorWithException("DBRequest", "exception on query", e);
            return null;
        }
        return result;
    }

    /**
     * Merges server events in one transaction, like syncPictures: the child is found by UniqueID
     * and the event by EventUniqueID within that child. Type 2 rows are updated only when the
     * server stamp is newer, and other types are deleted and reinserted. list must be non-null,
     * and no callback is sent.
     */
    public void syncEvents(EventsList list) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        try {
            AppLogger.info("DBRequest", "Total events: " + list.totalRows);

            for (int i = 0; i < list.totalRows; i++) {
                String query;
                Event event = list.events[i];

                query = "SELECT _id, ChildType FROM childrens WHERE UniqueID=" + quoteSql(event._childUniqueID);
                Cursor cursor = db.rawQuery(query, null);

                boolean exist = cursor.moveToFirst();
                if (!exist) {
                    AppLogger.warn("DBRequest", "user do not exist! (unique ID = " + event._childUniqueID + ")");
                    cursor.close();
                    continue;
                }

                long childId = cursor.getLong(0);
                int childType = cursor.getInt(1);
                cursor.close();

                ContentValues values = new ContentValues();

                query = "SELECT _id, DateModRemote FROM events WHERE IDChild=" + childId + " AND EventUniqueID=" + quoteSql(event.uniqueId);
                AppLogger.debug("DBRequest", "SQL = " + query);
                cursor = db.rawQuery(query, null);

                exist = cursor.moveToFirst();
                if (exist) {
                    boolean updateData = false;

                    int eventId = cursor.getInt(0);
                    String localDate = cursor.getString(1);

                    AppLogger.debug("DBRequest", "(local date remote = " + localDate + ") (date remote = " + event.dateMod + ")");

                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                    try {
                        Date storedDate = sdf.parse(localDate);

                        Date serverDate = sdf.parse(event.dateMod);

                        if (serverDate.after(storedDate)) {
                            AppLogger.debug("DBRequest", "MODIFICHE SERVER + RECENTI");
                            updateData = true;
                        }
                    } catch (ParseException | NullPointerException e) {
                    }

                    if (childType == 2) {
                        if (updateData) {
                            AppLogger.debug("DBRequest", "Updating event: " + event.uniqueId + " --> child (id = " + childId + ") (type = " + childType + ")");
                            values.put("Type", event.type);
                            values.put("Date", event.date);
                            values.put("Description", escapeQuotes(event.text));
                            values.put("DescriEx1", escapeQuotes(event.extra1));
                            values.put("Path", escapeQuotes(event.path));
                            values.put("DateModRemote", event.dateMod);

                            db.update("events", values, "_id=?", new String[]{String.valueOf(eventId)});
                        }
                        cursor.close();
                        continue;
                    }

                    // the local row is replaced by the server data below
                    query = "DELETE FROM events WHERE _id=" + eventId;
                    db.execSQL(query);
                }

                cursor.close();
                AppLogger.debug("DBRequest", "Adding event: " + event.uniqueId + " --> child (id = " + childId + ") (type = " + childType + ")");
                values.put("IDChild", childId);
                values.put("EventUniqueID", event.uniqueId);
                values.put("Type", event.type);
                values.put("Date", event.date);
                values.put("Description", escapeQuotes(event.text));
                values.put("DescriEx1", escapeQuotes(event.extra1));
                values.put("Path", escapeQuotes(event.path));
                values.put("DateIns", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date()));
                values.put("DateMod", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date()));
                values.put("DateModRemote", event.dateMod);

                db.insert("events", null, values);
            }

            db.setTransactionSuccessful();
        } catch (SQLiteException e) {
            AppLogger.errorWithException("DBRequest", "exception on query", e);
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Merges the server follower list without a transaction. -1 deletes the link whose _id equals
     * user.id. Otherwise the user is found or created by email and linked with PendingStatus 0,
     * since the server already has the link; existing links are left as they are. Errors are
     * reported per user, and completion is sent at the end.
     */
    public void syncFollowersList(UsersList list) {
        long startTime = System.currentTimeMillis();

        if (list == null) {
            responseSender.onDBQueryError(STATUS_SYNC_FOLLOWERS);
            return;
        }

        SQLiteDatabase db = this.getWritableDatabase();

        for (int i = 0; i < list.totalRows; i++) {
            User user = list.users[i];
            try {
                if (user.pendingStatus == -1) {
                    AppLogger.debug("DBRequest", "follower (" + user.email + ") removed on server from follower of (uniqueid = " + user._childUniqueID + ")");
                    db.execSQL("DELETE FROM users_children WHERE _id=" + user.id);
                } else {
                    String query = "SELECT _id FROM users WHERE Email=" + quoteSql(user.email);
                    ContentValues values = new ContentValues();
                    Cursor cursor = db.rawQuery(query, null);

                    long vkUserID;
                    if (!cursor.moveToFirst()) {
                        AppLogger.debug("DBRequest", "Adding: " + user.email);
                        values.put("Email", user.email);
                        values.put("DateIns", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
                        values.put("DateMod", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));

                        vkUserID = db.insert("users", null, values);
                    } else {
                        vkUserID = cursor.getLong(0);
                    }
                    cursor.close();

                    query = "SELECT _id FROM users_children WHERE IDUser=" + vkUserID + " AND ChildUniqueID=" + quoteSql(user._childUniqueID);
                    cursor = db.rawQuery(query, null);
                    if (!cursor.moveToFirst()) {
                        values.clear();
                        values.put("IDUser", vkUserID);
                        values.put("ChildUniqueID", user._childUniqueID);
                        values.put("PendingStatus", String.valueOf(0));
                        values.put("DateIns", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));

                        long id = db.insert("users_children", null, values);
                        AppLogger.debug("DBRequest", "ADD follower _id = " + id + " TYPE = R");
                    }
                    cursor.close();
                }
            } catch (SQLiteException e) {
                AppLogger.errorWithException("DBRequest", "exception on query", e);
                responseSender.onDBQueryError(STATUS_SYNC_FOLLOWERS);
            }
        }

        AppLogger.info("DBRequest", "doUpdateFollowersList " + (System.currentTimeMillis() - startTime) + " ms");

        responseSender.onDBQueryCompleted(STATUS_SYNC_FOLLOWERS, "");
    }

    /**
     * Live events of one child in table order. eventId 0 returns all, and any other value only
     * that event. Each Event is built with its stored type through the Event(int) constructor.
     */
    public List getEvents(long childId, long eventId) {
        AppLogger.debug("DBRequest", "DB.vkGetChildEvents (childID = " + childId + ")");
        List events = new ArrayList<Event>();

        SQLiteDatabase db = this.getReadableDatabase();

        String query = "SELECT _id, EventUniqueId, Type, Date, Description, DescriEx1, Path"
            + " FROM events "
            + " WHERE IDChild = " + childId
            + " AND PendingStatus != -1";

        if (eventId != 0) {
            query += " AND _id = " + eventId;
        }

        try {
            Cursor cursor = db.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                do {
                    int type = cursor.getInt(2);
                    Event event = new Event(type);
                    event.id = cursor.getLong(0);
                    event.uniqueId = cursor.getString(1);
                    event.date = unescapeText(cursor.getString(3));
                    event.text = unescapeText(cursor.getString(4));
                    event.extra1 = unescapeText(cursor.getString(5));
                    event.path = unescapeText(cursor.getString(6));

                    events.add(event);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        catch (SQLiteException e) {
            AppLogger.errorWithException("DBRequest", "exception on query", e);
            return null;
        }

        return events;
    }

    /**
     * Builds a child's timeline from four sources into one EventsList: profile pictures (tooth 0)
     * as PICTURE, up to 20 erupted teeth as ERUPTION, and up to 20 lost teeth as LOSS with the
     * money in extra1. All stored events follow. Items stay grouped by source in that order with
     * no overall date sort. start only fills startPos, and totalRows counts everything gathered.
     */
    public String getChildTimeline(long childId, int start, int numRows) {
        List timeline = new ArrayList<Event>();

        Child child = null;
        int cid = (int)childId;
        List children = listChildren(cid);
        if (children != null) {
            child = (Child)children.get(0);
        }

        List pictures = getPictures(cid, 0, PictureType.PROFILE);
        if (pictures != null) {
            Iterator it = pictures.iterator();

            while (it.hasNext()) {
                Picture pic = (Picture)it.next();

                Event event = new Event(EventType.PICTURE);
                event.id = pic.id;
                event.date = pic.date;
                event.path = pic.path;
                timeline.add(event);
            }
        }

        List teethErupt = listEruptedTeeth(cid, 0, 20);
        if (teethErupt != null) {
            Iterator it = teethErupt.iterator();

            while (it.hasNext()) {
                Tooth tooth = (Tooth)it.next();

                Event event = new Event(EventType.ERUPTION);
                event.id = tooth.id;
                event.date = tooth.eruptedDate;
                // Tooth.id is the 1-to-20 tooth id here, so 17, for example, gives the lateral
                // incisor and lower right strings.
                event.text = getToothFullName((int)event.id);
                timeline.add(event);
            }
        }

        List teethLoss = listLostTeeth(cid, 0, 20);
        if (teethLoss != null) {
            Iterator it = teethLoss.iterator();

            while (it.hasNext()) {
                Tooth tooth = (Tooth)it.next();

                Event event = new Event(EventType.LOSS);
                event.id = tooth.id;
                event.date = tooth.lostDate;
                event.text = getToothFullName((int)event.id);
                event.extra1 = tooth.money;
                timeline.add(event);
            }
        }

        List events = getEvents(childId, 0);
        if (events != null) {
            Iterator it = events.iterator();

            while (it.hasNext()) {
                Event event = (Event)it.next();

                timeline.add(event);
            }
        }


        EventsList eventsList = new EventsList();
        eventsList.events = (Event[]) timeline.toArray(new Event[timeline.size()]);
        eventsList.startPos = start;
        eventsList.totalRows = timeline.size();

        Gson gson = new Gson();
        return gson.toJson(eventsList);
    }

    /**
     * Whole months from date to now, using the same 30.42-day rule. date goes in through quoteSql,
     * so it needs a form julianday understands. Returns 0 on an SQL error or when no row comes
     * back.
     */
    public int monthsSince(String date) {
        SQLiteDatabase db = this.getReadableDatabase();

        String query = "SELECT cast(((julianday('now') - julianday(" + quoteSql(date) + ")) / 30.42) as int) as Months";
        AppLogger.debug("DBRequest", query);
        int months = 0;
        try {
            Cursor cursor = db.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                months = cursor.getInt(0);
            }
            cursor.close();
        }
        catch (SQLiteException e) {
            AppLogger.errorWithException("DBRequest", "exception on query", e);
            return months;
        }

        return months;
    }

    /**
     * Runs once for a new file. It creates childrens, fills teeth with twenty fixed rows, then
     * creates the other tables and the (IDChildren, IDTooth) index. SQLiteOpenHelper runs onCreate
     * inside a transaction, so a failure leaves no half-made schema.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        createChildrensTable(db);

        createTeethTable(db);
        // Loss ages are in months; for example, 72 and 84 mean 6 to 7 years. The Description
        // column gets the side label.
        db.insert("teeth", null, toothValues(1, R.string.central_incisor, 8, 12, 72, 84, getString(R.string.upper_left)));
        db.insert("teeth", null, toothValues(2, R.string.lateral_incisor, 9, 13, 84, 96,  getString(R.string.upper_left)));
        db.insert("teeth", null, toothValues(3, R.string.canine, 16, 22, 120, 144, getString(R.string.upper_left)));
        db.insert("teeth", null, toothValues(4, R.string.first_molar, 13, 19, 108, 132, getString(R.string.upper_left)));
        db.insert("teeth", null, toothValues(5, R.string.second_molar, 25, 33, 120, 144, getString(R.string.upper_left)));

        db.insert("teeth", null, toothValues(6, R.string.central_incisor, 8, 12, 72, 84, getString(R.string.upper_right)));
        db.insert("teeth", null, toothValues(7, R.string.lateral_incisor, 9, 13, 84, 96,  getString(R.string.upper_right)));
        db.insert("teeth", null, toothValues(8, R.string.canine, 16, 22, 120, 144, getString(R.string.upper_right)));
        db.insert("teeth", null, toothValues(9, R.string.first_molar, 13, 19, 108, 132, getString(R.string.upper_right)));
        db.insert("teeth", null, toothValues(10, R.string.second_molar, 25, 33, 120, 144, getString(R.string.upper_right)));

        db.insert("teeth", null, toothValues(11, R.string.central_incisor, 6, 10, 72, 84, getString(R.string.lower_left)));
        db.insert("teeth", null, toothValues(12, R.string.lateral_incisor, 10, 16, 84, 96,  getString(R.string.lower_left)));
        db.insert("teeth", null, toothValues(13, R.string.canine, 17, 23, 108, 144, getString(R.string.lower_left)));
        db.insert("teeth", null, toothValues(14, R.string.first_molar, 14, 18, 108, 132, getString(R.string.lower_left)));
        db.insert("teeth", null, toothValues(15, R.string.second_molar, 23, 31, 120, 144, getString(R.string.lower_left)));

        db.insert("teeth", null, toothValues(16, R.string.central_incisor, 6, 10, 72, 84, getString(R.string.lower_right)));
        db.insert("teeth", null, toothValues(17, R.string.lateral_incisor, 10, 16, 84, 96,  getString(R.string.lower_right)));
        db.insert("teeth", null, toothValues(18, R.string.canine, 17, 23, 108, 144, getString(R.string.lower_right)));
        db.insert("teeth", null, toothValues(19, R.string.first_molar, 14, 18, 108, 132, getString(R.string.lower_right)));
        db.insert("teeth", null, toothValues(20, R.string.second_molar, 23, 31, 120, 144, getString(R.string.lower_right)));

        createTeethChildrensTable(db);
        createUsersTable(db);
        createUsersChildrenTable(db);
        createGalleriesTable(db);
        createEventsTable(db);
        createPurchasesTable(db);

        // The same index that onUpgrade creates in its version 4 step, so new and upgraded files
        // both have it.
        db.execSQL("CREATE INDEX tc_index_1 ON teeth_childrens(IDChildren, IDTooth)");
    }

    /**
     * Version 9 step. ShowErupted is NOT NULL with DEFAULT 1, so existing children get 1.
     */
    private void addChildAndUserColumns(SQLiteDatabase db, int oldVersion) {
        db.execSQL("ALTER TABLE childrens "
            + "ADD ShowErupted INTEGER(1) NOT NULL DEFAULT 1");

        // A users table made by the step to version 4 of this upgrade has DeepLink already.
        if (oldVersion >= 4) {
            db.execSQL("ALTER TABLE users "
                + "ADD DeepLink TEXT(256)");
        }
    }

    /**
     * Version 10 step for galleries tables made before createGalleriesTable had these columns.
     * Existing pictures get a NULL PictureUniqueID, which getPicturesForSync treats as not yet
     * uploaded.
     */
    private void addGalleryUniqueId(SQLiteDatabase db) {
        // add picture unique ID to galleries table
        db.execSQL("ALTER TABLE galleries "
            + "ADD PictureUniqueID TEXT(16) DEFAULT NULL");
        db.execSQL("ALTER TABLE galleries "
                + "ADD DateModRemote TEXT");
    }

    /**
     * Overriding this replaces SQLiteOpenHelper's default, which throws on a downgrade. Here a
     * file with a newer version is opened as it is and the event is only logged.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        AppLogger.debug("DBRequest", "Downgrading database from version " + oldVersion + " to " + newVersion );
    }

    /**
     * Called on every open, after any create or upgrade; it only logs.
     */
    @Override
    public void onOpen(SQLiteDatabase db) {
        AppLogger.debug("DBRequest", "onOpen");
    }

    /**
     * SQLiteOpenHelper runs this inside a transaction and stores the new version only on success,
     * so a failing step rolls back the whole upgrade and the file keeps its old version.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        AppLogger.debug("DBRequest", "Upgrading database from version " + oldVersion + " to " + newVersion );
        // Each step runs for every version after oldVersion, in order, so a database at version 2
        // gets the steps in turn, each relying on the tables made by the steps before it; a table
        // is made with today's columns, so the later steps that add them skip it.
        if (oldVersion < 3) {
            AppLogger.debug("DBRequest", "Upgrading database logic from version 2 to 3");

            // Tooth records from before this step get NULL Money, which SUM in getMoneySum skips.
            db.execSQL("ALTER TABLE teeth_childrens "
                + "ADD Money TEXT");
        }
        if (oldVersion < 4) {
            AppLogger.debug("DBRequest", "Upgrading database logic from version 3 to 4");
            db.execSQL("ALTER TABLE childrens "
                + "ADD UniqueID TEXT(16) DEFAULT NULL");
            // Existing children become type 2, the type updateChild gives new local children.
            db.execSQL("ALTER TABLE childrens "
                + "ADD ChildType INTEGER(1) NOT NULL DEFAULT 2");
            db.execSQL("ALTER TABLE childrens "
                + "ADD PendingStatus INTEGER(1) NOT NULL DEFAULT 0");
            db.execSQL("ALTER TABLE childrens "
                + "ADD DateModRemote TEXT");

            db.execSQL("ALTER TABLE teeth_childrens "
                + "ADD PendingStatus INTEGER(1) NOT NULL DEFAULT 0");
            db.execSQL("ALTER TABLE teeth_childrens "
                + "ADD DateIns TEXT");
            db.execSQL("ALTER TABLE teeth_childrens "
                + "ADD DateMod TEXT");
            db.execSQL("ALTER TABLE teeth_childrens "
                + "ADD DateModRemote TEXT");
            // Every existing tooth record is marked pending, so the first teeth upload sends it.
            String query = "UPDATE teeth_childrens SET"
                + " PendingStatus=1";
            db.execSQL(query);

            createUsersTable(db);
            createUsersChildrenTable(db);

            db.execSQL("CREATE INDEX tc_index_1 ON teeth_childrens(IDChildren, IDTooth)");
        }
        if (oldVersion < 5) {
            AppLogger.debug("DBRequest", "Upgrading database logic from version 4 to 5");

            createGalleriesTable(db);

        }
        if (oldVersion < 6) {
            AppLogger.debug("DBRequest", "Upgrading database logic from version 5 to 6");

            addToothRanges(db);
        }

        if (oldVersion < 7) {
            AppLogger.debug("DBRequest", "Upgrading database logic from version 6 to 7");
            createEventsTable(db);
        }

        if (oldVersion < 8) {
            AppLogger.debug("DBRequest", "Upgrading database logic from version 7 to 8");
            createPurchasesTable(db);
        }

        if (oldVersion < 9) {
            AppLogger.debug("DBRequest", "Upgrading database logic from version 8 to 9");
            addChildAndUserColumns(db, oldVersion);
        }

        // A galleries table made by the step to version 5 has these columns already.
        if (oldVersion >= 5 && oldVersion < 10) {
            AppLogger.debug("DBRequest", "Upgrading database logic from version 9 to 10");
            addGalleryUniqueId(db);
        }

        if (oldVersion < 11) {
            AppLogger.debug("DBRequest", "Upgrading database logic from version 10 to 11");

            addChildBirthColumns(db);

        }

        // An events table made by the step to version 7 has DescriEx1 already.
        if (oldVersion >= 7 && oldVersion < 12) {
            AppLogger.debug("DBRequest", "Upgrading database logic from version 11 to 12");
            addEventDescriptionColumn(db);
        }

        AppLogger.debug("DBRequest", "Upgrading database completed");
    }

    /**
     * getReadableDatabase opens the file if it is not open yet, and the handle is then closed; a
     * later call on this helper reopens it.
     */
    public void closeDatabase() {
        SQLiteDatabase db = this.getReadableDatabase();
        if (db != null) {
            db.close();
        }
    }

    /**
     * Public paged wrapper; the long id is cast to int for the private method.
     */
    public String getEruptedTeethPage(long cid, int vkstart, int vknumrows) {
        return getEruptedTeethJson((int)cid, vkstart, vknumrows);
    }

    /**
     * Public paged wrapper for lost teeth, casting the id the same way.
     */
    public String getLostTeethPage(long cid, int vkstart, int vknumrows) {
        return getLostTeethJson((int)cid, vkstart, vknumrows);
    }

}
