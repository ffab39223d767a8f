/*
 * Callback through which a history row hands its keyword back to the search screen.
 */
package app.tordazo.search;

public interface KeywordListener {

    void onKeywordClick(String keyword);
}
