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

    /**
     * Built on the first call and reused afterwards.
     */
    public static Gson getGson() {
        if (gson == null) {
            GsonBuilder builder = new GsonBuilder();
            builder.e();
            //处理 结果 为int类型, 排除boolean
            builder.d(Boolean.class, new BooleanTypeAdapter());
            builder.d(boolean.class, new BooleanTypeAdapter());

            builder.c();
            gson = builder.create();
        }
        return gson;
    }

    public static <T> T fromJson(String json, Class<T> cls) {
        return JSONUtil.getGson().fromJson(json, cls);
    }

    /**
     * Returns an empty list for null or empty json. If parsing throws, the error is printed and
     * the same empty list is returned.
     */
    public static <T> List<T> fromJsonList(String json, TypeToken<?> class1) {
        List<T> list = new ArrayList<T>();
        try {
            if (TextUtils.isEmpty(json)) {
                return list;
            }
            Gson gson = getGson();
            list = (ArrayList<T>) gson.fromJson(json, class1.e());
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
            // If the first read throws ClassCastException, the second read is compared with zero,
            // and only values above 0 give true.
            try {
                return json.c();
            } catch (ClassCastException e) {
                e.printStackTrace();
                return json.f() > 0;
            }
        }
    }

}
