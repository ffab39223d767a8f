/*
 * Shows a dialog listing records from ApiClient.getRunRecord. The constructor inflates the layout,
 * attaches an empty EggHistoryAdapter and starts the request. A successful reply is parsed into
 * CoinRecord items and passed to the adapter; an error only shows its message as a toast and
 * leaves the list empty.
 */
package app.tordazo.ksong.dialog;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import app.tordazo.BaseDialog;
import app.tordazo.R;
import app.tordazo.api.ApiClient;
import app.tordazo.ksong.adapter.EggHistoryAdapter;
import app.tordazo.ksong.bean.CoinRecord;

import com.google.gson.reflect.TypeToken;

import tordazo.app.base.okhttp.BaseRequest;
import tordazo.app.base.util.JSONUtil;
import tordazo.app.base.util.ToastUtil;

import java.util.List;

public class EggHistoryDialog extends BaseDialog {
    private RecyclerView eggRecycler;
    private EggHistoryAdapter adapter;

    public EggHistoryDialog(Context context) {
        super(context);
        setContentView(R.layout.ksong_egg_history_dialog);
        eggRecycler = findViewById(R.id.egg_history_recycler);
        adapter = new EggHistoryAdapter();
        eggRecycler.setAdapter(adapter);
        loadEggHistory();
    }

    private void loadEggHistory() {
        ApiClient.getRunRecord(new BaseRequest.ResponseCallback() {
            @Override
            public void onSuccess(String result) {
                // The TypeToken keeps the List<CoinRecord> element type, so Gson builds CoinRecord
                // objects rather than generic maps.
                List<CoinRecord> beans = JSONUtil.fromJsonList(result, new TypeToken<List<CoinRecord>>() {});
                adapter.setItems(beans);
            }

            @Override
            public void onError(int errorCode, String message) {
                ToastUtil.showToast(message);
            }
        });
    }
}
