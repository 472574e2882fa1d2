/*
 * Stores each object as one row in the node table plus any number of attribute rows that point
 * back to it through node_id. createObject and createAttribute insert rows and return the new row
 * id as a string, which callers pass back as nodeId or id. Deletion by type or by name looks up
 * the matching node ids and removes each object through deleteObjectByNodeId. A failed insert
 * comes back as "-1", since SQLiteDatabase.insert returns -1 on error.
 */
package nl.weldeno.slappshot.support.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

/**
 * Writes to the node and attribute tables. open() must be called before the other methods. Each
 * instance has its own database, which close() closes with its helper.
 */
public class DatabaseAdapter {

    private final Context mCtx;
    private DatabaseSupport mDbHelper;
    private SQLiteDatabase mDb;

    public DatabaseAdapter(Context ctx) {
        this.mCtx = ctx;
    }

    /**
     * A failure in getWritableDatabase is thrown to the caller.
     */
    public DatabaseAdapter open() throws SQLException {
        mDbHelper = new DatabaseSupport(mCtx);
        mDb = mDbHelper.getWritableDatabase();
        return this;
    }

    /**
     * Only the helper is closed, which also closes the database it opened. mDb keeps its
     * reference, so after close deleteObjectByNodeId sees a closed database and returns false.
     */
    public void close() {
        if (mDbHelper != null) {
            mDbHelper.close();
        }
    }

    public boolean deleteObjectByNodeId(String nodeId) {

        if (mDb == null || !mDb.isOpen()) return false;

        // Deletes the node first, then its attributes, as two separate statements with no
        // transaction. The result is true only if both statements removed something, so a node
        // that had no attributes is deleted but reports false.
        boolean deletedNode = mDb.delete(DatabaseSupport.TABLE_NODE,
                DatabaseSupport.KEY_NODE_ROWID + " = ? ", new String[]{nodeId}) > 0;
        boolean deletedAttribute = mDb.delete(DatabaseSupport.TABLE_ATTRIBUTE,
                DatabaseSupport.KEY_ATTRIBUTE_NODEID + " = ? ", new String[]{nodeId}) > 0;

        return deletedNode && deletedAttribute;
    }

    public boolean deleteObjectByNodeType(String nodeType) {
        Cursor mCursor = mDb.query(DatabaseSupport.TABLE_NODE,
                new String[]{DatabaseSupport.KEY_NODE_ROWID}, DatabaseSupport.KEY_NODE_TYPE + " = ? ",
                new String[]{nodeType}, null, null, null);

        boolean deleted = false;
        // deleted is overwritten on each pass, so the result reflects only the last node. With two
        // matches, where the first deletes fully and the second has no attributes, the method
        // returns false; with no match it also returns false.
        while (mCursor.moveToNext()) {
            int id_index = mCursor.getColumnIndex(DatabaseSupport.KEY_NODE_ROWID);
            // A missing _id column yields an empty id, which matches no row.
            String id = id_index >= 0 ? mCursor.getString(id_index) : "";
            deleted = deleteObjectByNodeId(id);
        }

        mCursor.close();
        return deleted;
    }

    public boolean deleteObjectByNodeName(String nodeName) {
        Cursor mCursor = mDb.query(DatabaseSupport.TABLE_NODE,
                new String[]{DatabaseSupport.KEY_NODE_ROWID}, DatabaseSupport.KEY_NODE_NAAM + " = ? ",
                new String[]{nodeName}, null, null, null);

        boolean deleted = false;
        while (mCursor.moveToNext()) {
            int id_index = mCursor.getColumnIndex(DatabaseSupport.KEY_NODE_ROWID);
            String id = id_index >= 0 ? mCursor.getString(id_index) : "";
            deleted = deleteObjectByNodeId(id);
        }

        mCursor.close();
        return deleted;
    }

    public String createObject(String type, String name) {
        ContentValues initialValues = new ContentValues(2);
        initialValues.put(DatabaseSupport.KEY_NODE_TYPE, type);
        initialValues.put(DatabaseSupport.KEY_NODE_NAAM, name);
        long id = mDb.insert(DatabaseSupport.TABLE_NODE, null, initialValues);
        return String.valueOf(id);
    }

    public String createAttribute(String nodeId, String key, String value) {
        ContentValues initialValues = new ContentValues(3);
        initialValues.put(DatabaseSupport.KEY_ATTRIBUTE_NODEID, nodeId);
        initialValues.put(DatabaseSupport.KEY_ATTRIBUTE_KEY, key);
        initialValues.put(DatabaseSupport.KEY_ATTRIBUTE_VALUE, value);
        long id = mDb.insert(DatabaseSupport.TABLE_ATTRIBUTE, null, initialValues);
        return String.valueOf(id);
    }

    public String updateAttribute(String id, String value) {
        ContentValues initialValues = new ContentValues(2);
        initialValues.put(DatabaseSupport.KEY_ATTRIBUTE_VALUE, value);
        // Returns the number of rows changed as a string: "1" when the attribute id exists, "0"
        // when it does not.
        long numberOfRows = mDb.update(DatabaseSupport.TABLE_ATTRIBUTE, initialValues,
                DatabaseSupport.KEY_ATTRIBUTE_ROWID + " = ? ", new String[]{id});
        return String.valueOf(numberOfRows);
    }
}
