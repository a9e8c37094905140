/*
 * An ORMLite-mapped record that pairs a query string with the millisecond time it was created. The
 * database assigns id on insert through generatedId, and setId lets callers overwrite it.
 */
package com.dranelix.cantonesedictionary.data.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One row of the search history: a searched string and when it was last searched.
 */
@DatabaseTable
public class SearchHistory {

    @DatabaseField(generatedId = true)
    public int id;
    @DatabaseField
    private String queryString;
    @DatabaseField
    private long searchTime;

    // ORMLite needs the no-argument constructor.
    SearchHistory() {
    }

    public SearchHistory(String queryString) {
        this.queryString = queryString;
        // Stamped when the object is constructed, not when the row is stored.
        this.searchTime = System.currentTimeMillis();
    }

    public String getQueryString() {
        return queryString;
    }

    public void setId(int id) {
        this.id = id;
    }
}
