/*
 * Pairs a result row's type constant with the object that row displays.
 */
package app.tordazo.home.search;

public class SearchItem<T> {
    public int type;
    public T data;

    public SearchItem(int type, T data) {
        this.type = type;
        this.data = data;
    }

    public T getData() {
        return data;
    }
}
