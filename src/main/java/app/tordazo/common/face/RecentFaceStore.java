/*
 * Reads entries from a private SharedPreferences file named recentFace, where a collection is held
 * as a Base64 string of a Java-serialized object.
 */
package app.tordazo.common.face;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Collection;

public class RecentFaceStore  {

    private SharedPreferences prefs;

    private RecentFaceStore(Context context) {
        prefs = context.getSharedPreferences("recentFace",
                Context.MODE_PRIVATE);
        prefs.edit();
    }

    /**
     * Returns a new store on every call; all of them read the same preferences file.
     */
    public static RecentFaceStore getInstance(Context context) {
        return new RecentFaceStore(context);
    }



    @SuppressWarnings("unchecked")
    public Collection<?> readCollection(final String value) throws IOException,
            ClassNotFoundException {
        // value is used as the preference key. A missing, empty or whitespace-only entry returns
        // null; otherwise the text is Base64-decoded with default flags and read back by
        // ObjectInputStream, and stream or class errors propagate to the caller.
        String encodedObj = readString(value);
        if (TextUtils.isEmpty(encodedObj) || TextUtils.isEmpty(encodedObj.trim()))
            return null;
        byte[] base64Bytes;
        base64Bytes = Base64.decode(encodedObj.getBytes(), 0);
        ByteArrayInputStream bais = new ByteArrayInputStream(base64Bytes);
        ObjectInputStream ois = new ObjectInputStream(bais);
        Collection<?> mapObj = (Collection<?>) ois.readObject();
        ois.close();
        return mapObj;
    }

    public String readString(final String key) {
        // A missing key yields an empty string.
        String value = prefs.getString(key, "");
        return value;
    }

}
