/*
 * An id plus a creation time that defaults to System.currentTimeMillis() at construction.
 */
package app.tordazo.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TimedEntity {
    @SerializedName("id")
    @Expose
    public long entityId;

    @SerializedName("create_time")
    @Expose
    public long createTime = System.currentTimeMillis();
}
