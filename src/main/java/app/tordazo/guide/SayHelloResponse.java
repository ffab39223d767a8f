/*
 * Gson model for a response that carries ids, a message, an on/off flag and a list of users, each
 * with an id, a name and an icon URL.
 */
package app.tordazo.guide;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SayHelloResponse {
    @SerializedName("uid")
    @Expose
    public String uid;
    @SerializedName("type")
    @Expose
    public String type;
    @SerializedName("message")
    @Expose
    public String message;
    @SerializedName("openSayHello")
    @Expose
    public boolean openSayHello;
    /**
     * The JSON key "list" maps to sayHelloList; if the key is absent, the field stays null.
     */
    @SerializedName("list")
    @Expose
    public List<SayHelloItem> sayHelloList;

    public class SayHelloItem {
        @SerializedName("id")
        @Expose
        public String userId;

        @SerializedName("name")
        @Expose
        public String userName;

        @SerializedName("icon")
        @Expose
        public String avatarUrl;

        public boolean selected;
    }
}
