/*
 * Converts objects to and from JSON through one Gson instance that every method shares and that is
 * built on first use. Only fields marked @Expose are read or written, HTML characters are not
 * escaped, and boolean fields also accept numbers through BooleanTypeAdapter. fromJson lets Gson
 * errors reach the caller. fromJsonList returns an empty list for empty input and prints and
 * swallows parse errors.
 */
package tordazo.app.base.util;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class JSONUtil {

    private static Gson gson;

    public static Gson getGson() {
        // Initialization is not synchronized. Concurrent first calls may each build an instance,
        // and the last assignment is kept.
        if (gson == null) {
            GsonBuilder builder = new GsonBuilder();
            builder.excludeFieldsWithoutExposeAnnotation();
            //处理 结果 为int类型, 排除boolean
            builder.registerTypeAdapter(Boolean.class, new BooleanTypeAdapter());
            // Gson treats boolean.class and Boolean.class as separate types, so the adapter is
            // registered for both.
            builder.registerTypeAdapter(boolean.class, new BooleanTypeAdapter());

            builder.disableHtmlEscaping();
            gson = builder.create();
        }
        return gson;
    }

    public static <T> T fromJson(String json, Class<T> cls) {
        return JSONUtil.getGson().fromJson(json, cls);
    }

    public static <T> List<T> fromJsonList(String json, TypeToken<?> class1) {
        List<T> list = new ArrayList<T>();
        try {
            if (TextUtils.isEmpty(json)) {
                return list;
            }
            Gson gson = getGson();
            // The token must describe a list, e.g. new TypeToken<List<Item>>(){}. On a parse error
            // the empty list from above is returned. The JSON text "null" makes Gson return null.
            list = (ArrayList<T>) gson.fromJson(json, class1.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return list;
    }

    public static <T> String toJson(T obj) {
        return JSONUtil.getGson().toJson(obj);
    }

    /**
     * 处理 结果 为int类型, 排除boolean
     */
    static class BooleanTypeAdapter implements JsonDeserializer<Boolean> {

        @Override
        public Boolean deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            // A JSON boolean is read as it is. A number is compared with zero, and only values
            // above 0 give true; a value that is neither throws.
            try {
                // For example, 1 gives true, while 0 and -3 give false. A numeric string such as
                // "1" is parsed by getAsInt and also gives true.
                return json.getAsJsonPrimitive().isBoolean() ? json.getAsBoolean() : json.getAsInt() > 0;
            } catch (ClassCastException e) {
                e.printStackTrace();
                // After printing the trace, the value is read again as a number.
                return json.getAsInt() > 0;
            }
        }
    }

}
