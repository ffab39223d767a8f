/*
 * Failure body read from JSON, holding a reason string and a message string. Each stays null when
 * its key is absent.
 */
package app.tordazo.ksong.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

// 失败响应

public class ErrorResponse {

    @Expose
    @SerializedName("reason")
    public String reason; // 原因

    @Expose
    @SerializedName("message")
    public String message; // 描述
}
