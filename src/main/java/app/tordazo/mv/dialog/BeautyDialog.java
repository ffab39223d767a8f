/*
 * Bottom sheet for picking one of three smoothing types and an intensity on a seek bar, reporting
 * the user's choices through a weakly held BeautyListener. setValues pushes the current state into
 * the views without any callback. Taps on the three type buttons go through select with the
 * callback turned on, and the intensity is reported once, when a drag ends. The caller must keep
 * its own strong reference to the listener; the dialog holds only a WeakReference and stops
 * calling back once it is cleared.
 */
package app.tordazo.mv.dialog;

import android.content.Context;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import app.tordazo.BaseBottomSheetDialog;
import app.tordazo.R;

import java.lang.ref.WeakReference;

/**
 * 美颜对话框
 */
public class BeautyDialog extends BaseBottomSheetDialog implements SeekBar.OnSeekBarChangeListener, View.OnClickListener {
    private final TextView ratioText;
    private final SeekBar seekBar;
    private final View smoothIcon;
    private final View smoothText;
    private final View natureIcon;
    private final View natureText;
    private final View pituIcon;
    private final View pituText;

    // 当前选中的磨皮类型
    private int selectedIndex = -1;

    /**
     * Null until setListener runs, and every callback path checks both for null and for a cleared
     * referent before calling.
     */
    private WeakReference<BeautyListener> listenerRef;

    public BeautyDialog(Context context) {
        super(context);
        setContentView(R.layout.mv_record_beauty_dialog);
        ratioText = findViewById(R.id.mv_record_beauty_ratio);
        seekBar = findViewById(R.id.mv_record_beauty_seekbar);
        seekBar.setOnSeekBarChangeListener(this);
        // 三个类型的选择监听
        findViewById(R.id.mv_record_beauty_smooth).setOnClickListener(this);
        findViewById(R.id.mv_record_beauty_nature).setOnClickListener(this);
        findViewById(R.id.mv_record_beauty_pitu).setOnClickListener(this);
        smoothIcon = findViewById(R.id.mv_record_beauty_smooth_icon);
        smoothText = findViewById(R.id.mv_record_beauty_smooth_text);
        natureIcon = findViewById(R.id.mv_record_beauty_nature_icon);
        natureText = findViewById(R.id.mv_record_beauty_nature_text);
        pituIcon = findViewById(R.id.mv_record_beauty_pitu_icon);
        pituText = findViewById(R.id.mv_record_beauty_pitu_text);
    }

    // 选择磨皮的类型
    private void select(int index, boolean callback) {
        // selectedIndex starts at -1, which matches none of the types 0 to 2, so nothing is
        // highlighted until setValues or a tap, and a first select(0, ...) is not skipped as a
        // repeat. Repeating the current type returns early, so a second tap on the same button
        // neither redraws nor calls the listener. An index other than 0, 1 or 2 deselects all
        // three.
        if (selectedIndex == index) return;
        selectedIndex = index;
        // 光滑
        smoothIcon.setSelected(index == 0);
        smoothText.setSelected(index == 0);
        // 自然
        natureIcon.setSelected(index == 1);
        natureText.setSelected(index == 1);
        // P图
        pituIcon.setSelected(index == 2);
        pituText.setSelected(index == 2);
        // 回调监听
        if (callback && listenerRef != null) {
            BeautyListener listener = listenerRef.get();
            if (listener != null) {
                listener.onSmoothTypeSelected(index);
            }
        }
    }

    // 绑定数据
    public BeautyDialog setListener(BeautyListener listener) {
        listenerRef = new WeakReference<>(listener);
        return this;
    }

    // 设置当前的值
    public BeautyDialog setValues(int smoothType, int intensity) {
        select(smoothType, false);
        // A programmatic setProgress is not a touch, so it never reaches onStopTrackingTouch or
        // the listener. The label is then set directly, so intensity 60 shows "60%" even when the
        // bar reports no change.
        seekBar.setProgress(intensity);
        // 显示
        ratioText.setText(intensity + "%");
        return this;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.mv_record_beauty_smooth) {
            select(0, true);
        } else if (id == R.id.mv_record_beauty_nature) {
            select(1, true);
        } else if (id == R.id.mv_record_beauty_pitu) {
            select(2, true);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Runs for drags and for setProgress calls alike, so the label stays live while the
        // listener waits for the drag to end.
        ratioText.setText(progress + "%");
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {}

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (listenerRef == null) return;
        BeautyListener listener = listenerRef.get();
        if (listener == null) return;
        listener.onIntensityChanged(seekBar.getProgress());
    }

    /**
     * 美颜监听
     */
    public interface BeautyListener {
        // 选择磨皮类型
        void onSmoothTypeSelected(int smoothType);
        // 磨皮强度改变
        void onIntensityChanged(int intensity);
    }
}
