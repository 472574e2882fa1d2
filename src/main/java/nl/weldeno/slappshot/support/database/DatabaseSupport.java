package nl.weldeno.slappshot.support.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * Opens the "data" database. Data is stored generically, as nodes (type, naam) with key/value
 * attribute rows linked by node_id.
 */
public class DatabaseSupport extends SQLiteOpenHelper {

    private static final String DEBUG_TAG = "DatabaseSupport";

    // Name and version of the Database
    private static final String DB_NAME = "data";		    // Database name
    /**
     * Raising this value runs onUpgrade on existing installs. onUpgrade only handles the step from
     * 3 or lower to 4.
     */
    private static final int DB_VERSION = 4;			    // Database version

    // Name of the table in the database
    public static final String TABLE_NODE = "node";	        // Name of the Node tabel
    public static final String TABLE_ATTRIBUTE = "attribute";	// Name of the Attribute tabel
    /**
     * The user table is read only during the upgrade to 4 and is dropped afterwards.
     */
    public static final String TABLE_USER = "user";	        // Name of the User tabel, only used for upgrading

    // Fields of the node table
    public static final String KEY_NODE_ROWID = "_id";
    public static final String KEY_NODE_TYPE = "type";
    public static final String KEY_NODE_NAAM = "naam";

    // Fields of the attribute table
    public static final String KEY_ATTRIBUTE_ROWID = "_id";
    public static final String KEY_ATTRIBUTE_NODEID = "node_id";
    public static final String KEY_ATTRIBUTE_KEY = "key";
    public static final String KEY_ATTRIBUTE_VALUE = "value";

    // legacy user fields
    public static final String KEY_USER_ROWID = "_id";
    public static final String KEY_USER_PERSOONID = "persoon_id";
    public static final String KEY_USER_TEAMID = "team_id";
    public static final String KEY_USER_NAAM = "naam";
    public static final String KEY_USER_SOORT = "soort";
    public static final String KEY_USER_FAVORIET = "favoriet";

    // SQL Statement to create a new node table.
    private static final String CREATE_TABLE_NODE =
            "create table " + TABLE_NODE + " ("
                    + KEY_NODE_ROWID + " integer primary key autoincrement, "
                    + KEY_NODE_TYPE + " text, "
                    + KEY_NODE_NAAM + " text" +
                    ");";

    // SQL Statement to create a new attribute table.
    private static final String CREATE_TABLE_ATTRIBUTE =
            "create table " + TABLE_ATTRIBUTE + " ("
                    + KEY_ATTRIBUTE_ROWID + " integer primary key autoincrement, "
                    + KEY_ATTRIBUTE_NODEID + " integer, "
                    + KEY_ATTRIBUTE_KEY + " text, "
                    + KEY_ATTRIBUTE_VALUE + " text" +
                    ");";

    private static final String CREATE_TABLE_USER =
            "create table " + TABLE_USER + " ("
                    + KEY_USER_ROWID + " integer primary key autoincrement, "
                    + KEY_USER_PERSOONID + " text, "
                    + KEY_USER_TEAMID + " text, "
                    + KEY_USER_NAAM + " text not null, "
                    + KEY_USER_SOORT + " text, "
                    + KEY_USER_FAVORIET + " text" +
                    ");";

    Context mContext;

    public DatabaseSupport(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        mContext = context;
    }

    // This method creates the database
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Fresh install: creates both tables and a "Release" node with the installed "Version".
        // Exceptions are swallowed, so a failure here still lets the database open at DB_VERSION.
        try {
            db.execSQL(CREATE_TABLE_ATTRIBUTE); // Create table attribute
            db.execSQL(CREATE_TABLE_NODE); // Create table node

            ContentValues initialValuesNode = new ContentValues(1);
            initialValuesNode.put(DatabaseSupport.KEY_NODE_NAAM, "Release");
            long node_id = db.insert(DatabaseSupport.TABLE_NODE, null, initialValuesNode);

            final PackageInfo pInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            Integer releaseVersion = pInfo.versionCode;

            ContentValues initialValuesAttr = new ContentValues(3);
            initialValuesAttr.put(DatabaseSupport.KEY_ATTRIBUTE_NODEID, node_id);
            initialValuesAttr.put(DatabaseSupport.KEY_ATTRIBUTE_KEY, "Version");
            initialValuesAttr.put(DatabaseSupport.KEY_ATTRIBUTE_VALUE, "" + releaseVersion);
            db.insert(DatabaseSupport.TABLE_ATTRIBUTE, null, initialValuesAttr);

        } catch (Exception e) {
        }
    }

    // Migrates the legacy user table to the node and attribute tables.
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        Log.w(DEBUG_TAG, "Upgrading database. Existing contents will be lost. ["
                + oldVersion + "]->[" + newVersion + "]");

        // Only an upgrade from 3 or lower to 4 changes anything. Any other version pair leaves the
        // schema untouched.
        if (oldVersion <= 3 && newVersion == 4) {

            // read the favourite user from the legacy user table
            String name = "";
            String persoonId = "";
            Boolean noUserMigration = false;
            // Reads the first user with favoriet = 1. A missing table or no matching row throws
            // (getString after a failed moveToFirst), which sets noUserMigration, and then no User
            // node is created.
            Cursor mCursor = null;
            try {
                mCursor = db.query(TABLE_USER,
                        new String[]{KEY_USER_ROWID, KEY_USER_PERSOONID, KEY_USER_TEAMID,
                                KEY_USER_NAAM, KEY_USER_SOORT, KEY_USER_FAVORIET},
                        "favoriet= 1", null, null, null, null);

                mCursor.moveToFirst();
                int NaamIndex = mCursor.getColumnIndex(KEY_USER_NAAM);
                int PersoonIndex = mCursor.getColumnIndex(KEY_USER_PERSOONID);
                name = mCursor.getString(NaamIndex);
                persoonId = mCursor.getString(PersoonIndex);
            } catch (Exception e) {
                noUserMigration = true;
            } finally {
                if (mCursor != null) mCursor.close();
            }

            // The tables must exist before the inserts. The favourite user becomes a "User" node
            // with "Id" and "Name" attributes. A "Release" node gets "New Release" = "true". A
            // failure skips the rest of this block.
            try {
                db.execSQL(CREATE_TABLE_NODE);
                db.execSQL(CREATE_TABLE_ATTRIBUTE);
                if (!noUserMigration) {
                    ContentValues contentValuesNode = new ContentValues(1);
                    contentValuesNode.put(KEY_NODE_NAAM, "User");
                    long user_node_id = db.insert(TABLE_NODE, null, contentValuesNode);
                    ContentValues contentValuesId = new ContentValues(3);
                    contentValuesId.put(KEY_ATTRIBUTE_NODEID, user_node_id);
                    contentValuesId.put(KEY_ATTRIBUTE_KEY, "Id");
                    contentValuesId.put(KEY_ATTRIBUTE_VALUE, persoonId);
                    ContentValues contentValuesName = new ContentValues(3);
                    contentValuesName.put(KEY_ATTRIBUTE_NODEID, user_node_id);
                    contentValuesName.put(KEY_ATTRIBUTE_KEY, "Name");
                    contentValuesName.put(KEY_ATTRIBUTE_VALUE, name);
                    db.insert(TABLE_ATTRIBUTE, null, contentValuesId);
                    db.insert(TABLE_ATTRIBUTE, null, contentValuesName);
                }

                ContentValues initialValues = new ContentValues(1);
                initialValues.put(KEY_NODE_NAAM, "Release");
                long release_node_id = db.insert(TABLE_NODE, null, initialValues);
                ContentValues attrValues = new ContentValues(3);
                attrValues.put(KEY_ATTRIBUTE_NODEID, release_node_id);
                attrValues.put(KEY_ATTRIBUTE_KEY, "New Release");
                attrValues.put(KEY_ATTRIBUTE_VALUE, "true");
                db.insert(TABLE_ATTRIBUTE, null, attrValues);
            } catch (Exception e) {
                // Error creating new db table.
            }
            // The legacy table is dropped on every upgrade to 4, whether or not the user was
            // migrated above.
            try {
                String sql = "DROP TABLE IF EXISTS user";
                db.execSQL(sql);
            } catch (Exception e) {
                // Error removing user table.
            }
        }
    }
}
