/*
 * A response wrapper of code, data and message where success means the code is null, so any code,
 * zero included, counts as failure.
 */
package app.tordazo;

public class Result<T> {
    public Integer code;
    public T data;
    public String message;

    public Result() {
    }

    public Result(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public Result(T data) {
        this.data = data;
    }

    public boolean isSuccess() {
        return code == null;
    }
}
