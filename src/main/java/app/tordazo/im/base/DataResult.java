/*
 * Pairs a value of any type with an optional message, and hasMessage is true only when that
 * message is neither null nor empty.
 */
package app.tordazo.im.base;

import android.text.TextUtils;

public class DataResult<T> {
    private T value;
    private String message;

    public DataResult(T value, String message) {
        this.value = value;
        this.message = message;
    }


    public T getValue() {
        return value;
    }


    public String getMessage() {
        return message;
    }

    public boolean hasMessage() {
        return !TextUtils.isEmpty(this.message);
    }
}
