/*
 * Exposes the node and attribute tables of DatabaseSupport for reading through content URIs under
 * one authority. query matches the URI against sURIMatcher and picks one table, the joined pair,
 * or a list of aliased copies of both tables. It then runs the caller's projection, selection and
 * sort order on the readable database. rawQuery is a plain method, reachable only through a
 * reference to the provider, that takes the FROM clause from its caller for free_query URIs.
 * insert, update, delete and getType change nothing and return null or 0, and each returned cursor
 * is registered for change notification on its request URI.
 */
package nl.weldeno.slappshot.support.database;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import java.util.List;

public class ContentProviderSupport extends ContentProvider {

    private DatabaseSupport mDB;

    // used for the UriMatcher
    public static final int NODE = 100;
    public static final int NODES = 105;
    public static final int ATTR = 110;
    public static final int ATTRS = 115;
    public static final int ATTR_FROM_NODE = 120;
    public static final int FREE_QUERY = 130;

    private static final String AUTHORITY = "nl.weldeno.slappshot.support.database.ContentProviderSupport";

    private static final String NODE_BASE_PATH = "node";
    private static final String ATTR_BASE_PATH = "attribute";
    private static final String ATTR_FROM_NODE_BASE_PATH = "attr_from_node";
    private static final String FREE_QUERY_PATH = "free_query";

    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + ATTR_FROM_NODE_BASE_PATH);
    public static final Uri CONTENT_URI_NODE = Uri.parse("content://" + AUTHORITY + "/" + NODE_BASE_PATH);
    public static final Uri CONTENT_URI_ATTRIBUTE = Uri.parse("content://" + AUTHORITY + "/" + ATTR_BASE_PATH);
    public static final Uri CONTENT_URI_FREE_QUERY = Uri.parse("content://" + AUTHORITY + "/" + FREE_QUERY_PATH);

    /**
     * Unmatched URIs map to NO_MATCH and end in the default branch of query and rawQuery. The "#"
     * wildcard matches only digits, so every numeric segment that reaches parseInt is made of
     * digits, though a very long one can still overflow int.
     */
    private static final UriMatcher sURIMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        sURIMatcher.addURI(AUTHORITY, NODE_BASE_PATH, NODES);
        sURIMatcher.addURI(AUTHORITY, NODE_BASE_PATH + "/#", NODE);
        sURIMatcher.addURI(AUTHORITY, ATTR_BASE_PATH, ATTRS);
        sURIMatcher.addURI(AUTHORITY, ATTR_BASE_PATH + "/#", ATTR);
        sURIMatcher.addURI(AUTHORITY, ATTR_FROM_NODE_BASE_PATH, ATTR_FROM_NODE);
        // With or without an id, this path maps to ATTR_FROM_NODE. As with node/# and attribute/#,
        // the id only selects the case and adds no filter, so narrowing the rows is left to the
        // caller's selection.
        sURIMatcher.addURI(AUTHORITY, ATTR_FROM_NODE_BASE_PATH + "/#", ATTR_FROM_NODE);
        sURIMatcher.addURI(AUTHORITY, FREE_QUERY_PATH, FREE_QUERY);
        sURIMatcher.addURI(AUTHORITY, FREE_QUERY_PATH + "/node/#/attribute/#", FREE_QUERY);
        sURIMatcher.addURI(AUTHORITY, FREE_QUERY_PATH + "/attribute/#", FREE_QUERY);
        sURIMatcher.addURI(AUTHORITY, FREE_QUERY_PATH + "/node/#", FREE_QUERY);
    }

    @Override
    public boolean onCreate() {
        mDB = new DatabaseSupport(getContext());
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

        int uriType = sURIMatcher.match(uri);
        switch (uriType) {
            case NODES:
                queryBuilder.setTables(DatabaseSupport.TABLE_NODE);
                break;
            case NODE:
                queryBuilder.setTables(DatabaseSupport.TABLE_NODE);
                break;
            case ATTRS:
                queryBuilder.setTables(DatabaseSupport.TABLE_ATTRIBUTE);
                break;
            case ATTR:
                queryBuilder.setTables(DatabaseSupport.TABLE_ATTRIBUTE);
                break;
            case ATTR_FROM_NODE:
                queryBuilder.setTables(DatabaseSupport.TABLE_NODE + ", " + DatabaseSupport.TABLE_ATTRIBUTE);
                // Joins each node row to its attribute rows on node._id = attribute.node_id; the
                // builder ANDs the caller's selection onto this condition.
                queryBuilder.appendWhere(DatabaseSupport.TABLE_NODE + "." + DatabaseSupport.KEY_NODE_ROWID +
                        "=" + DatabaseSupport.TABLE_ATTRIBUTE + "." + DatabaseSupport.KEY_ATTRIBUTE_NODEID);
                break;
            case FREE_QUERY:
                try {
                    // For free_query/node/2/attribute/3 the segments are [free_query, node, 2,
                    // attribute, 3]. Segments 1 and 3 are compared with the table names "node" and
                    // "attribute", and segments 2 and 4 give the counts.
                    List<String> pathSegments = uri.getPathSegments();
                    int numNode = 0;
                    int numAttr = 0;
                    if (DatabaseSupport.TABLE_NODE.equals(pathSegments.get(1))) {
                        numNode = Integer.parseInt(pathSegments.get(2));
                    }
                    if (DatabaseSupport.TABLE_ATTRIBUTE.equals(pathSegments.get(3))) {
                        numAttr = Integer.parseInt(pathSegments.get(4));
                    }
                    String tablesNames = "";
                    // Builds one alias per copy: counts 2 and 3 give ", node n1, node n2,
                    // attribute a1, attribute a2, attribute a3", and substring(2) drops the
                    // leading comma and space. With both counts at 0 the string is empty and
                    // substring(2) throws, which the catch below takes.
                    for (int i = 0; i < numNode; i++) {
                        tablesNames = tablesNames + ", " + DatabaseSupport.TABLE_NODE + " n" + (i + 1);
                    }
                    for (int i = 0; i < numAttr; i++) {
                        tablesNames = tablesNames + ", " + DatabaseSupport.TABLE_ATTRIBUTE + " a" + (i + 1);
                    }
                    queryBuilder.setTables(tablesNames.substring(2));
                } catch (Exception e) {
                    // Ignore exceptions
                }
                break;
            default:
                throw new IllegalArgumentException("Unknown URI");
        }

        // Grouping and having are not used; the caller's selectionArgs bind the "?" placeholders
        // in selection.
        Cursor cursor = queryBuilder.query(mDB.getReadableDatabase(),
                projection, selection, selectionArgs, null, null, sortOrder);
        // make sure that potential listeners are getting notified
        cursor.setNotificationUri(getContext().getContentResolver(), uri);

        return cursor;
    }

    /**
     * The query argument is placed as the FROM clause unchanged, so it can name tables and aliases
     * such as "node n1, attribute a1" for the caller's where clause to refer to. Any URI other
     * than the free_query forms throws IllegalArgumentException.
     */
    public Cursor rawQuery(Uri uri, String query, String[] projection, String where, String[] whereArgs, String sortOrder) {
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

        int uriType = sURIMatcher.match(uri);
        switch (uriType) {
            case FREE_QUERY:
                queryBuilder.setTables(query);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI");
        }

        Cursor cursor = queryBuilder.query(mDB.getReadableDatabase(),
                projection, where, whereArgs, null, null, sortOrder);
        // make sure that potential listeners are getting notified
        cursor.setNotificationUri(getContext().getContentResolver(), uri);

        return cursor;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Always returns 0, because nothing is deleted through the provider; DatabaseAdapter
        // writes to the same tables directly.
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
