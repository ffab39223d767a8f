/*
 * Gson model for a JSON object whose reminds key holds a list of long ids.
 */
package app.tordazo.im.message;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RemindInfo {

    @Expose
    @SerializedName("reminds")
    public List<Long> reminds;
}
