/*
 * Shows knock records: each show requests them from the server, parses the JSON array into
 * PointRecord items and hands them to the adapter. A failed request only shows a toast and leaves
 * the list as it was.
 */
package app.tordazo.ksong.dialog;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import app.tordazo.BaseBottomSheetDialog;
import app.tordazo.R;
import app.tordazo.api.ApiClient;
import app.tordazo.ksong.adapter.KnockRecordAdapter;
import app.tordazo.ksong.bean.PointRecord;

import com.google.gson.reflect.TypeToken;

import tordazo.app.base.okhttp.BaseRequest;
import tordazo.app.base.util.JSONUtil;
import tordazo.app.base.util.ToastUtil;

import java.util.List;

public class KnockRecordDialog extends BaseBottomSheetDialog {
    private KnockRecordAdapter recordAdapter;

    public KnockRecordDialog(Context context) {
        super(context);
        setContentView(R.layout.ksong_knock_record_dialog);
        findViewById(R.id.knock_record_close).setOnClickListener((v) -> dismiss());
        RecyclerView recyclerView = findViewById(R.id.knock_record_recycler);
        recordAdapter = new KnockRecordAdapter();
        recyclerView.setAdapter(recordAdapter);
    }

    private void loadRecords() {
        ApiClient.getKnockEggRecord(new BaseRequest.ResponseCallback() {
            @Override
            public void onSuccess(String json) {
                // The reply body is parsed as a whole list and passed to the adapter as is.
                List<PointRecord> list = JSONUtil.fromJsonList(json, new TypeToken<List<PointRecord>>() {
                });
                recordAdapter.setItems(list);
            }

            @Override
            public void onError(int i, String s) {
                ToastUtil.showToast(s);
            }
        });
    }

    @Override
    public void show() {
        // Records are fetched on every show.
        loadRecords();
        super.show();
    }
}
