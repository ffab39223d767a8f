/*
 * Models an app-level IM message as a type plus a payload that holds the sender and a JSON data
 * body, and converts it to and from JSON text. Incoming text goes through parse, which accepts
 * plain or Base64-wrapped JSON and hands it to fromJson, which reads it with org.json. Outgoing
 * messages are built by create and serialised by toJson through JSONUtil. The Gson names set by
 * the annotations must therefore match the keys fromJson reads.
 */
package app.tordazo.im.message;

import android.util.Base64;

import com.google.gson.JsonParser;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import app.tordazo.model.BaseUserInfo;

import tordazo.app.base.util.JSONUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomMessage {

    public static class Payload {
        // 发送者信息
        @Expose
        @SerializedName("by")
        public BaseUserInfo sender;
        // 消息体
        @Expose
        @SerializedName("data")
        public Object data;

        /**
         * 将消息体转换为对象
         */
        public <T> T decodeData(Class<T> classOfT) {
            // After fromJson, data holds a String; after create, it holds a Gson JsonObject.
            // toString yields JSON text in both cases, so either form can be decoded.
            return JSONUtil.fromJson(data.toString(), classOfT);
        }
    }

    // 消息类型
    @Expose
    @SerializedName("type")
    public String type;
    // 消息内容
    @Expose
    @SerializedName("payload")
    public Payload payload;

    /**
     * NOTE: 传入的字符串可能是Base64编码的，这种情况下需要先解码
     */
    public static CustomMessage parse(String json) {
        // Text that parses as a JSON object is used as is; anything else is first Base64-decoded.
        // On a Base64 failure, a missing type key or any other exception, the method logs and
        // returns null.
        boolean json_valid = true;

        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(json);
        } catch (JSONException e) {
            json_valid = false;
        }

        try {
            return json_valid ? CustomMessage.fromJson(jsonObject.toString()) : CustomMessage.fromJson(new String(Base64.decode(json, Base64.DEFAULT)));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 从json字符串解析整个消息
     */
    public static CustomMessage fromJson(String json) throws JSONException {
        JSONObject jsonObject = new JSONObject(json);
        CustomMessage msg = new CustomMessage();
        msg.type = jsonObject.getString("type");
        // optJSONObject leaves payload null when the key is absent or not an object, while
        // getString above throws if type is missing. optString returns an empty string for missing
        // data, and the object's JSON text when data is an object.
        JSONObject payload = jsonObject.optJSONObject("payload");
        if (payload != null) {
            msg.payload = new Payload();
            JSONObject by = payload.optJSONObject("by");
            if (by != null) {
                msg.payload.sender = JSONUtil.fromJson(by.toString(), BaseUserInfo.class);
            }
            msg.payload.data = payload.optString("data");
        }
        return msg;
    }

    public static CustomMessage create(String type, BaseUserInfo fromUser, String data)  {
        CustomMessage m = new CustomMessage();
        Payload p = new Payload();
        p.sender = fromUser;
        // data must be a JSON object string; otherwise parsing throws and the exception reaches
        // the caller.
        p.data = new JsonParser().parse(data).getAsJsonObject();
        m.type = type;
        m.payload = p;
        return m;
    }

    public static String toJson(String type, BaseUserInfo me, String data) {
        return JSONUtil.toJson(create(type, me, data));
    }
}
