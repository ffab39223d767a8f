/*
 * Shows the rule list from the same user data that KSongManager.loadCurrentUser provides. The
 * constructor attaches an empty adapter and then loads the data, filling the list from the cached
 * copy, the fresh copy, or both.
 */
package app.tordazo.ksong.dialog;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import app.tordazo.R;
import app.tordazo.BaseDialog;
import app.tordazo.ksong.adapter.EggRuleAdapter;
import app.tordazo.ksong.bean.EggMachineInfo;
import app.tordazo.ksong.display.KSongManager;

public class EggRuleDialog extends BaseDialog {

    private RecyclerView ruleRecycler;
    private EggRuleAdapter ruleAdapter;

    public EggRuleDialog(Context context) {
        super(context);
        setContentView(R.layout.ksong_egg_rule_dialog);

        ruleRecycler = findViewById(R.id.egg_rule_recycler);
        ruleAdapter = new EggRuleAdapter();
        ruleRecycler.setAdapter(ruleAdapter);

        loadRules();
    }

    private void loadRules() {

        KSongManager.getInstance().loadCurrentUser(new KSongManager.DataCallback<EggMachineInfo>() {
            @Override
            public void onSuccess(EggMachineInfo data) {
                onRulesLoaded(data);
            }

            @Override
            public void onCache(EggMachineInfo data) {
                onRulesLoaded(data);
            }

            // Load errors are ignored, so the list stays empty.
            @Override
            public void onError(int errorCode, String message) {

            }
        });
    }

    /**
     * Each call replaces the adapter's items, so a fresh load overwrites rules already shown from
     * the cache.
     */
    private void onRulesLoaded(EggMachineInfo info) {

        ruleAdapter.setItems(info.rules);
    }
}
