/*
 * Shows two prize lists, normal and super, filled from the room config each time the sheet is
 * shown. Cached and fresh configs both pass through applyPrizes, and a null config or a null list
 * leaves the matching adapter unchanged.
 */
package app.tordazo.ksong.dialog;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import app.tordazo.BaseBottomSheetDialog;
import app.tordazo.R;
import app.tordazo.ksong.adapter.KnockPrizeAdapter;
import app.tordazo.ksong.bean.EggMachineInfo;
import app.tordazo.ksong.bean.EggSettings;
import app.tordazo.ksong.display.KSongManager;

import java.util.List;

public class KnockPrizeDialog extends BaseBottomSheetDialog {
    private KnockPrizeAdapter normalAdapter;
    private KnockPrizeAdapter superAdapter;
    private RecyclerView normalPrizeList;
    private RecyclerView superPrizeList;

    public KnockPrizeDialog(Context context) {
        super(context);
        setContentView(R.layout.ksong_knock_prize_dialog);
        findViewById(R.id.knock_prize_close).setOnClickListener((v) -> dismiss());
        normalPrizeList = findViewById(R.id.knock_prize_normal_recycler);
        normalAdapter = new KnockPrizeAdapter();
        normalPrizeList.setAdapter(normalAdapter);
        superPrizeList = findViewById(R.id.knock_prize_super_recycler);
        superAdapter = new KnockPrizeAdapter();
        superPrizeList.setAdapter(superAdapter);
    }

    /**
     * Errors are ignored, so the lists keep their current items.
     */
    private void loadPrizes() {
        KSongManager.getInstance().loadRoomConfig(new KSongManager.DataCallback<EggSettings>() {
            @Override
            public void onError(int code, String error) {
            }

            @Override
            public void onCache(EggSettings data) {
                applyPrizes(data);
            }

            @Override
            public void onSuccess(EggSettings data) {
                applyPrizes(data);
            }
        });
    }

    /**
     * Each list is set only when present, so a config without the super list keeps whatever that
     * adapter already held.
     */
    private void applyPrizes(EggSettings info) {
        if (info == null) {
            return;
        }
        List<EggMachineInfo.BonusItem> normalItems = info.bonusList;
        if (normalItems != null) {
            normalAdapter.setItems(normalItems);
        }
        List<EggMachineInfo.BonusItem> superItems = info.advancedBonusList;
        if (superItems != null) {
            superAdapter.setItems(superItems);
        }
    }

    @Override
    public void show() {
        // Loading starts before super.show, so each show refreshes both lists.
        loadPrizes();
        super.show();
    }
}
