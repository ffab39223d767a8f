/*
 * Restores lyric rows, passed as a JSON string under the "keyLrcRows" argument, into lyricRows
 * during onCreate so subclasses can build their views from them. Missing arguments, or a null or
 * empty parse result, leave lyricRows empty.
 */
package app.tordazo.mv;

import android.os.Bundle;

import com.google.gson.reflect.TypeToken;

import app.tordazo.BaseFragment;

import common.app.base.bean.BaseBean;

import tordazo.app.base.util.JSONUtil;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseLyricsFragment extends BaseFragment {

    /**
     * Starts empty and is filled once in onCreate, so subclasses always get a non-null list.
     */
    protected List<BaseBean> lyricRows = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            String object = arguments.getString("keyLrcRows");
            List<BaseBean> rows = JSONUtil.fromJsonList(object, new TypeToken<List<BaseBean>>() {
            });
            if (rows != null && !rows.isEmpty()) {
                lyricRows.addAll(rows);
            }
        }
    }

    public abstract boolean isChorus();

}
