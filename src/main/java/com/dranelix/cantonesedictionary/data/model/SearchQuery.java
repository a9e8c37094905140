/*
 * A mutable holder for one looked-up character. The character never changes, while the flag starts
 * true and the result stays null until a caller sets them when the answer comes in.
 */
package com.dranelix.cantonesedictionary.data.model;

/**
 * One character being looked up; in progress from creation until its answer has arrived.
 */
public class SearchQuery {

    private final char character;
    private boolean inProgress = true;
    private SearchResult result;

    public SearchQuery(char character) {
        this.character = character;
    }

    public char getCharacter() {
        return character;
    }

    public boolean isInProgress() {
        return inProgress;
    }

    public void setInProgress(boolean inProgress) {
        this.inProgress = inProgress;
    }

    public SearchResult getResult() {
        return result;
    }

    public void setResult(SearchResult result) {
        this.result = result;
    }
}
