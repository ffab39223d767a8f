/*
 * Gson model of the state of one seat, giving whether it is locked and whether it is muted.
 */
package app.tordazo.ksong.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SeatStatus
{
    /**
     * 是否被锁
     */
    @Expose @SerializedName("locked")
    public boolean locked;

    /**
     * 是否静音
     */
    @Expose @SerializedName("muted")
    public boolean muted;
}
