/*
 * Shows the first rule's title and content from the room config, loaded each time the dialog is
 * shown. Both cached and fresh configs are applied; an empty or missing rule list leaves the text
 * views as they are.
 */
package app.tordazo.ksong.dialog;

import android.content.Context;
import android.widget.TextView;

import app.tordazo.BaseDialog;
import app.tordazo.R;
import app.tordazo.ksong.bean.EggMachineInfo;
import app.tordazo.ksong.bean.EggSettings;
import app.tordazo.ksong.display.KSongManager;

import java.util.List;

public class KnockRuleDialog extends BaseDialog {
    private TextView titleText;
    private TextView contentText;

    public KnockRuleDialog(Context context) {
        super(context);
        setContentView(R.layout.ksong_knock_rule_dialog);
        findViewById(R.id.knock_rule_close).setOnClickListener((v) -> dismiss());
        titleText = findViewById(R.id.knock_rule_title);
        contentText = findViewById(R.id.knock_rule_content);
    }

    private void loadRules() {
        // Errors are ignored, leaving the previous text.
        KSongManager.getInstance().loadRoomConfig(new KSongManager.DataCallback<EggSettings>() {
            @Override
            public void onError(int code, String error) {
            }

            @Override
            public void onCache(EggSettings data) {
                applyRules(data);
            }

            @Override
            public void onSuccess(EggSettings data) {
                applyRules(data);
            }
        });
    }

    private void applyRules(EggSettings info) {
        List<EggMachineInfo.EggRule> rules = info.rules;
        if (rules == null || rules.isEmpty()) {
            return;
        }
        // Only the first entry is used; further rules are not displayed.
        EggMachineInfo.EggRule rule = rules.get(0);
        titleText.setText(rule.title);
        contentText.setText(rule.content);
    }

    @Override
    public void show() {
        loadRules();
        super.show();
    }
}
