/*
 * Checks that JSONUtil.fromJson fills boolean and Boolean fields, matched by their serialized
 * names, from both JSON numbers and JSON booleans, and leaves fields without @Expose alone.
 */
package tordazo.app.base.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.junit.Test;

public class JSONUtilTest {
    static class Flags {
        @Expose
        @SerializedName("is_vip")
        boolean vip;
        @Expose
        @SerializedName("followed")
        Boolean followed;
        // Not exposed: never read.
        boolean hidden;
    }

    @Test
    public void booleansAreReadFromNumbersAndBooleans() {
        Flags flags = JSONUtil.fromJson("{\"is_vip\":1,\"followed\":true,\"hidden\":true}", Flags.class);
        assertTrue(flags.vip);
        assertTrue(flags.followed);
        // The JSON gives hidden the value true, so this passes only when fromJson skips fields
        // that lack @Expose.
        assertFalse(flags.hidden);

        flags = JSONUtil.fromJson("{\"is_vip\":0,\"followed\":false}", Flags.class);
        assertFalse(flags.vip);
        assertFalse(flags.followed);
        // -1 is expected to read as false, so only 1 counts as true here.
        assertFalse(JSONUtil.fromJson("{\"is_vip\":-1}", Flags.class).vip);
    }
}
