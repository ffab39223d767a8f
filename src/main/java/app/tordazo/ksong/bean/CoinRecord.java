/*
 * One entry of a coin history: the user, a numeric type code, the amount, a remark, display text
 * and the record time as a long. Fields map to JSON keys of the same name, except recordTime,
 * which maps to "record_time".
 */
package app.tordazo.ksong.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CoinRecord {
    @Expose
    @SerializedName("id")
    public long id;

    @Expose
    @SerializedName("uid")
    public long uid;

    @Expose
    @SerializedName("type")
    public int type;

    @Expose
    @SerializedName("amount")
    public int amount;

    @Expose
    @SerializedName("remark")
    public String remark;

    @Expose
    @SerializedName("text")
    public String text;

    @Expose
    @SerializedName("record_time")
    public long recordTime;
}
