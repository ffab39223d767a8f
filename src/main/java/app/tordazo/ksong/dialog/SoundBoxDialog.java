/*
 * Shows the sound effect palette as a small window pinned to the bottom right corner, using the
 * right-dialog style. The constructor sizes the window to its content, attaches a SoundBoxAdapter
 * to the list and fills it once with a fixed set of effects, so the items are ready before show.
 */
package app.tordazo.ksong.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import androidx.recyclerview.widget.RecyclerView;

import app.tordazo.R;
import app.tordazo.BaseDialog;
import app.tordazo.ksong.bean.KSongSoundBoxEnum;
import app.tordazo.ksong.adapter.SoundBoxAdapter;

import java.util.ArrayList;
import java.util.List;

public class SoundBoxDialog extends BaseDialog {
    private RecyclerView soundBoxList;
    private SoundBoxAdapter soundBoxAdapter;

    public SoundBoxDialog(Context context) {
        super(context, R.style.public_right_dialog);
        setContentView(R.layout.ksong_sound_box_dialog);
        Window window = getWindow();
        // Width and height wrap the content and gravity anchors the window bottom right;
        // setAttributes applies the edited values to the window.
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.RIGHT | Gravity.BOTTOM;
        window.setAttributes(layoutParams);

        soundBoxList = findViewById(R.id.sound_box_recycler);
        soundBoxAdapter = new SoundBoxAdapter();
        soundBoxList.setAdapter(soundBoxAdapter);
        fillSoundBox();
    }

    private void fillSoundBox() {
        // Sixteen effects are listed, and the adapter receives them in the order added here, so
        // reordering these lines changes the order handed to it.
        List<KSongSoundBoxEnum> list = new ArrayList<>();
        list.add(KSongSoundBoxEnum.Frisky);
        list.add(KSongSoundBoxEnum.Stop);
        list.add(KSongSoundBoxEnum.Cheers);
        list.add(KSongSoundBoxEnum.Laughter);
        list.add(KSongSoundBoxEnum.Crow);
        list.add(KSongSoundBoxEnum.Ko);
        list.add(KSongSoundBoxEnum.Muah);
        list.add(KSongSoundBoxEnum.KissHard);
        list.add(KSongSoundBoxEnum.SuperCool);
        list.add(KSongSoundBoxEnum.Joy);
        list.add(KSongSoundBoxEnum.Play);
        list.add(KSongSoundBoxEnum.GetHigh);
        list.add(KSongSoundBoxEnum.TokyoHot);
        list.add(KSongSoundBoxEnum.BigBrother);
        list.add(KSongSoundBoxEnum.Pointless);
        list.add(KSongSoundBoxEnum.Happy);
        soundBoxAdapter.setItems(list);
    }
}
