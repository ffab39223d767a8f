package app.tordazo.ksong.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * 积分记录
 */
public class PointRecord {

    /**
     * 记录ID
     */
    @Expose @SerializedName("id")
    public long recordId;

    /**
     * 用户ID
     */
    @Expose @SerializedName("uid")
    public long userId;

    /**
     * 记录类型
     */
    @Expose @SerializedName("type")
    public int recordType;

    /**
     * 数量
     */
    @Expose @SerializedName("amount")
    public int amount;

    /**
     * 备注
     */
    @Expose @SerializedName("remark")
    public String remark;

    /**
     * 文案
     */
    @Expose @SerializedName("text")
    public String text;

    /**
     * 记录时间
     */
    @Expose @SerializedName("record_time")
    public long recordTime;
}
