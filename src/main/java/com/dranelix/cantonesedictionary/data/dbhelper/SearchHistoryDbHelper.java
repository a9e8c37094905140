/*
 * Stores past search queries in one SQLite table through OrmLite, behind a single shared helper
 * built from the application context. Writes go through setOne, which matches on the query string
 * so that repeating a search updates its row instead of adding another. Reads go through
 * getRecent, which takes the newest rows by search time and then filters them by substring. The
 * data-access object is created lazily and kept for the helper's lifetime. clearAll empties the
 * table and drops the shared helper, so the next getInstance builds a new one.
 */
package com.dranelix.cantonesedictionary.data.dbhelper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.dranelix.cantonesedictionary.data.model.SearchHistory;

import java.sql.SQLException;
import java.util.ArrayList;

public class SearchHistoryDbHelper extends OrmLiteSqliteOpenHelper {

    //single instance
    private static SearchHistoryDbHelper instance;
    private static final String DATABASE_NAME = "history.db";
    private static final int DATABASE_VERSION = 2;

    private final Context context;

    private Dao<SearchHistory, Integer> dao;

    public static SearchHistoryDbHelper getInstance(Context context) {
        if (instance == null) {
            // Using the application context keeps the helper from holding a reference to the
            // calling component's context.
            instance = new SearchHistoryDbHelper(context.getApplicationContext());
        }
        return instance;
    }

    private SearchHistoryDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            TableUtils.createTable(connectionSource, SearchHistory.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Any version change drops the history table and creates it empty; stored entries are not
     * carried over.
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        drop();
        onCreate(database, connectionSource);
    }

    public void drop() {
        try {
            // The third argument false means dropping a missing table raises an exception, which
            // is printed here rather than passed on.
            TableUtils.dropTable(connectionSource, SearchHistory.class, false);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public Dao<SearchHistory, Integer> getDao() throws SQLException {
        if (dao == null) {
            // Built once and then reused by setOne and getRecent.
            dao = getDao(SearchHistory.class);
        }
        return dao;
    }

    public void clearAll() throws SQLException {
        TableUtils.clearTable(getConnectionSource(), SearchHistory.class);
        // Forgets the shared helper, so the next getInstance constructs a fresh one with a new
        // cached data-access object.
        instance = null;
    }

    //reuse the id of an existing entry with the same query string so it is updated instead of duplicated
    public void setOne(SearchHistory item) throws SQLException {
        Dao<SearchHistory, Integer> dao = getDao();
        QueryBuilder<SearchHistory, Integer> qb = dao.queryBuilder();
        qb.where().eq("queryString", item.getQueryString());
        ArrayList<SearchHistory> list = (ArrayList<SearchHistory>) qb.query();
        // Only the first match's id is used. Example: if the row with id 5 holds "abc", saving a
        // new item with "abc" sets its id to 5, and createOrUpdate overwrites that row.
        if (list.size() > 0) item.setId(list.get(0).id);
        dao.createOrUpdate(item);
    }

    public ArrayList<SearchHistory> getRecent(int count, String queryString) throws SQLException {
        Dao<SearchHistory, Integer> dao = getDao();
        QueryBuilder<SearchHistory, Integer> qb = dao.queryBuilder();
        qb.orderBy("searchTime", false);
        qb.limit((long) count);
        ArrayList<SearchHistory> result = new ArrayList<>();
        ArrayList<SearchHistory> list = (ArrayList<SearchHistory>) qb.query();
        // Filtering runs after the limit. With count 10, if only 3 of the 10 newest rows contain
        // the text, 3 rows come back even when older rows also match. An empty text returns the
        // rows unfiltered.
        if (queryString.isEmpty()) result.addAll(list);
        else {
            for (SearchHistory item : list) {
                if (item.getQueryString().contains(queryString)) {
                    result.add(item);
                }
            }
        }
        return result;
    }

}
