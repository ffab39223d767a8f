/*
 * Bottom sheet for editing video beauty settings: an on/off toggle, a contrast level selector and
 * three numeric sliders with value labels. All controls edit one shared BeautyConfig read at
 * construction. Whenever a value really changes, each control writes it into that config, saves it
 * through KSongHelper and pushes it live through KSongProxy. bindSettings runs last to show the
 * stored values.
 */
package app.tordazo.ksong.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import app.tordazo.R;
import app.tordazo.BaseBottomSheetDialog;
import app.tordazo.ksong.KSongHelper;
import app.tordazo.ksong.bean.BeautyConfig;
import app.tordazo.ksong.service.KSongProxy;
import app.tordazo.ksong.view.KSongVideoComparedBar;
import app.tordazo.ksong.view.KSongVoiceBar;

public class VideoEffectsDialog extends BaseBottomSheetDialog {

    /**
     * One mutable config shared by all five controls. Each save and apply sends the whole object,
     * including fields other controls changed.
     */
    private BeautyConfig effectsConfig;

    private ToggleButton effectToggle;
    private KSongVideoComparedBar comparedBar;
    private KSongVoiceBar complexionBar;
    private TextView complexionNumber;
    private KSongVoiceBar smoothnessBar;
    private TextView smoothnessNumber;
    private KSongVoiceBar whiteningBar;
    private TextView whiteningNumber;

    public VideoEffectsDialog(Context context) {
        super(context);
        View contentView = LayoutInflater.from(context)
                .inflate(R.layout.ksong_video_effects_dialog, null);
        setContentView(contentView);
        setupBottomSheet(context, contentView);

        effectsConfig = KSongHelper.getBeautyOptions();
        effectToggle = contentView.findViewById(R.id.video_effects_toggle);
        effectToggle.setOnClickListener(v -> {
            // The toggle has already flipped its checked state when the click arrives. Save and
            // apply run only when the new state differs from the stored flag.
            if (effectsConfig.enabled == effectToggle.isChecked()) {
                return;
            }

            effectsConfig.enabled = effectToggle.isChecked();
            KSongHelper.saveBeautyOptions(effectsConfig);
            KSongProxy.getInstance().applyBeauty(effectsConfig);
        });

        comparedBar = contentView.findViewById(R.id.video_effects_compared_bar);
        // The selected position index is stored as contrastLevel unchanged.
        comparedBar.setCallback((position) -> {
            if (effectsConfig.contrastLevel == position) {
                return;
            }

            effectsConfig.contrastLevel = position;
            KSongHelper.saveBeautyOptions(effectsConfig);
            KSongProxy.getInstance().applyBeauty(effectsConfig);
        });

        complexionBar = contentView.findViewById(R.id.video_effects_complexion_bar);
        // Progress arrives as a String and is parsed to an int. The label is updated on every
        // report, but save and apply are skipped when the value equals the stored redness.
        complexionBar.setCallback((progress) -> {
            int value = Integer.parseInt(progress);
            complexionNumber.setText(String.valueOf(value));
            if (effectsConfig.redness == value) {
                return;
            }

            effectsConfig.redness = value;
            KSongHelper.saveBeautyOptions(effectsConfig);
            KSongProxy.getInstance().applyBeauty(effectsConfig);
        });

        complexionNumber = contentView.findViewById(R.id.video_effects_complexion_number);
        smoothnessBar = contentView.findViewById(R.id.video_effects_smoothness_bar);
        // Same pattern as the complexion bar, stored in smoothness.
        smoothnessBar.setCallback((progress) -> {
            int value = Integer.parseInt(progress);
            smoothnessNumber.setText(String.valueOf(value));
            if (effectsConfig.smoothness == value) {
                return;
            }

            effectsConfig.smoothness = value;
            KSongHelper.saveBeautyOptions(effectsConfig);
            KSongProxy.getInstance().applyBeauty(effectsConfig);
        });

        smoothnessNumber = contentView.findViewById(R.id.video_effects_smoothness_number);
        whiteningBar = contentView.findViewById(R.id.video_effects_whitening_bar);
        // Same pattern as the complexion bar, stored in lightening.
        whiteningBar.setCallback((progress) -> {
            int value = Integer.parseInt(progress);
            whiteningNumber.setText(String.valueOf(value));
            if (effectsConfig.lightening == value) {
                return;
            }

            effectsConfig.lightening = value;
            KSongHelper.saveBeautyOptions(effectsConfig);
            KSongProxy.getInstance().applyBeauty(effectsConfig);
        });

        whiteningNumber = contentView.findViewById(R.id.video_effects_whitening_number);
        bindSettings();
    }

    private void bindSettings() {
        // setChecked does not fire the click listener, so binding neither saves nor applies.
        effectToggle.setChecked(effectsConfig.enabled);

        // If select reports back through the callback, the equality guard makes that report a
        // no-op.
        comparedBar.select(effectsConfig.contrastLevel);
        complexionNumber.setText(String.valueOf(effectsConfig.redness));
        smoothnessNumber.setText(String.valueOf(effectsConfig.smoothness));
        whiteningNumber.setText(String.valueOf(effectsConfig.lightening));
    }
}
