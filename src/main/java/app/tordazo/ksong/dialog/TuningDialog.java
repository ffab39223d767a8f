/*
 * Edits the singer's tuning settings: ear monitoring, accompaniment pitch, time offset,
 * accompaniment and voice volumes, a voice-changer preset, a tone value and a reverb preset. The
 * single state is the AudioConfig loaded from KSongHelper in the constructor. Each handler changes
 * that object, clamps the value where a range applies, saves the whole object, and, except for the
 * time offset, passes the new value to a KSongProxy method before refreshing the affected views.
 * Voice changer, reverb and tone are coupled: picking a preset resets the tone to 1, and changing
 * the tone sets both presets to -1, which matches no button. refreshViews at the end of the
 * constructor fills every view from the loaded settings.
 */
package app.tordazo.ksong.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import app.tordazo.BaseBottomSheetDialog;
import app.tordazo.R;
import app.tordazo.ksong.KSongHelper;
import app.tordazo.ksong.bean.AudioConfig;
import app.tordazo.ksong.service.KSongProxy;
import app.tordazo.ksong.view.KSongVoiceBar;

import java.math.BigDecimal;

public class TuningDialog extends BaseBottomSheetDialog implements View.OnClickListener {

    /**
     * The one settings object that every handler changes; each save writes the whole object, not
     * just the changed field.
     */
    private AudioConfig settings;

    private ToggleButton earMonitorToggle;

    private TextView pitchNumberText;
    private TextView timeOffsetText;

    private KSongVoiceBar accompanyVoiceBar;
    private TextView accompanyVoiceText;

    private KSongVoiceBar peopleVoiceBar;
    private TextView peopleVoiceText;

    private View voiceChangerOff;
    private View voiceChangerFemaleFresh;
    private View voiceChangerFemaleVitality;
    private View voiceChangerMaleMagnetic;
    private View voiceChangerVigorous;
    private View voiceChangerDeep;
    private View voiceChangerMellow;
    private View voiceChangerFalsetto;
    private View voiceChangerFull;
    private View voiceChangerClear;
    private View voiceChangerRinging;
    private View voiceChangerSpacial;
    private View voiceChangerOriginal;
    private View voiceChangerSingMale;
    private View voiceChangerSingFemale;

    private TextView toneText;
    private View toneDownButton;
    private View toneUpButton;

    private View reverbOff;
    private View reverbKtv;
    private View reverbVocalConcert;
    private View reverbUncle;
    private View reverbSister;
    private View reverbStudio;
    private View reverbPopular;
    private View reverbRnb;
    private View reverbPhonograph;
    private View reverbVirtualStereo;

    public TuningDialog(Context context) {
        super(context);

        View view = LayoutInflater.from(context).inflate(R.layout.ksong_tuning_new_dialog, null);
        setContentView(view);
        setupBottomSheet(context, view);

        settings = KSongHelper.getTuningSetting();

        earMonitorToggle = findViewById(R.id.tuning_ear_monitoring);
        earMonitorToggle.setOnClickListener(v -> {
            // The click listener runs after the toggle has flipped, so isChecked already holds the
            // new state, which is saved and passed to setScreenOn.
            boolean open = earMonitorToggle.isChecked();
            settings.openEarMonitoring = open;
            KSongHelper.saveTuningSetting(settings);
            KSongProxy.getInstance().setScreenOn(open);
        });

        pitchNumberText = findViewById(R.id.tuning_mixing_pitch_number);
        findViewById(R.id.tuning_mixing_pitch_down).setOnClickListener(this);
        findViewById(R.id.tuning_mixing_pitch_up).setOnClickListener(this);

        timeOffsetText = findViewById(R.id.tuning_time_offset);
        findViewById(R.id.tuning_time_offset_down).setOnClickListener(this);
        findViewById(R.id.tuning_time_offset_up).setOnClickListener(this);

        accompanyVoiceBar = findViewById(R.id.tuning_accompany_voice_bar);
        accompanyVoiceBar.setCallback(progress -> {
            // Progress arrives as a String and is parsed to an int. The inequality check skips the
            // save, the proxy call and the text update when the value has not changed.
            int number = Integer.parseInt(progress);
            if (settings.audioMixingVolume != number) {
                settings.audioMixingVolume = number;
                KSongHelper.saveTuningSetting(settings);
                KSongProxy.getInstance().isSeatLocked(settings.audioMixingVolume);
                // accompanyVoiceText is read when the callback runs, so it is already assigned
                // even though the field is set on a later statement, as long as the bar does not
                // fire during setCallback.
                accompanyVoiceText.setText(String.valueOf(settings.audioMixingVolume));
            }
        });
        accompanyVoiceText = findViewById(R.id.tuning_accompany_voice_number);

        peopleVoiceBar = findViewById(R.id.tuning_people_voice_bar);
        peopleVoiceBar.setCallback(progress -> {
            int number = Integer.parseInt(progress);
            // Same pattern as the accompaniment bar, applied to recordingSignalVolume and
            // peopleVoiceText.
            if (settings.recordingSignalVolume != number) {
                settings.recordingSignalVolume = number;
                KSongHelper.saveTuningSetting(settings);
                KSongProxy.getInstance().isSongPinned(settings.recordingSignalVolume);
                peopleVoiceText.setText(String.valueOf(settings.recordingSignalVolume));
            }
        });
        peopleVoiceText = findViewById(R.id.tuning_people_voice_number);

        voiceChangerOff = findViewById(R.id.tuning_voice_changer_off);
        voiceChangerOff.setOnClickListener(this);
        voiceChangerFemaleFresh = findViewById(R.id.tuning_voice_changer_female_fresh);
        voiceChangerFemaleFresh.setOnClickListener(this);
        voiceChangerFemaleVitality = findViewById(R.id.tuning_voice_changer_female_vitality);
        voiceChangerFemaleVitality.setOnClickListener(this);
        voiceChangerMaleMagnetic = findViewById(R.id.tuning_voice_changer_male_magnetic);
        voiceChangerMaleMagnetic.setOnClickListener(this);
        voiceChangerVigorous = findViewById(R.id.tuning_voice_changer_vigorous);
        voiceChangerVigorous.setOnClickListener(this);
        voiceChangerDeep = findViewById(R.id.tuning_voice_changer_deep);
        voiceChangerDeep.setOnClickListener(this);
        voiceChangerMellow = findViewById(R.id.tuning_voice_changer_mellow);
        voiceChangerMellow.setOnClickListener(this);
        voiceChangerFalsetto = findViewById(R.id.tuning_voice_changer_falsetto);
        voiceChangerFalsetto.setOnClickListener(this);
        voiceChangerFull = findViewById(R.id.tuning_voice_changer_full);
        voiceChangerFull.setOnClickListener(this);
        voiceChangerClear = findViewById(R.id.tuning_voice_changer_clear);
        voiceChangerClear.setOnClickListener(this);
        voiceChangerRinging = findViewById(R.id.tuning_voice_changer_ringing);
        voiceChangerRinging.setOnClickListener(this);
        voiceChangerSpacial = findViewById(R.id.tuning_voice_changer_spacial);
        voiceChangerSpacial.setOnClickListener(this);
        voiceChangerOriginal = findViewById(R.id.tuning_voice_changer_original);
        voiceChangerOriginal.setOnClickListener(this);
        voiceChangerSingMale = findViewById(R.id.tuning_voice_changer_sing_male);
        voiceChangerSingMale.setOnClickListener(this);
        voiceChangerSingFemale = findViewById(R.id.tuning_voice_changer_sing_female);
        voiceChangerSingFemale.setOnClickListener(this);

        toneText = findViewById(R.id.tuning_tone_number);
        toneDownButton = findViewById(R.id.tuning_tone_down);
        toneDownButton.setOnClickListener(this);
        toneUpButton = findViewById(R.id.tuning_tone_up);
        toneUpButton.setOnClickListener(this);

        reverbOff = findViewById(R.id.tuning_reverb_off);
        reverbOff.setOnClickListener(this);
        reverbKtv = findViewById(R.id.tuning_reverb_ktv);
        reverbKtv.setOnClickListener(this);
        reverbVocalConcert = findViewById(R.id.tuning_reverb_vocal_concert);
        reverbVocalConcert.setOnClickListener(this);
        reverbUncle = findViewById(R.id.tuning_reverb_uncle);
        reverbUncle.setOnClickListener(this);
        reverbSister = findViewById(R.id.tuning_reverb_sister);
        reverbSister.setOnClickListener(this);
        reverbStudio = findViewById(R.id.tuning_reverb_studio);
        reverbStudio.setOnClickListener(this);
        reverbPopular = findViewById(R.id.tuning_reverb_popular);
        reverbPopular.setOnClickListener(this);
        reverbRnb = findViewById(R.id.tuning_reverb_rnb);
        reverbRnb.setOnClickListener(this);
        reverbPhonograph = findViewById(R.id.tuning_reverb_phonograph);
        reverbPhonograph.setOnClickListener(this);
        reverbVirtualStereo = findViewById(R.id.tuning_reverb_virtual_stereo);
        reverbVirtualStereo.setOnClickListener(this);

        // Runs last, after every view field has been assigned, because it touches all of them.
        refreshViews();
    }

    private void shiftPitch(int value) {
        // Clamped to -12..12. For example, 12 plus 1 gives 13, which becomes 12; the value is
        // still saved and sent to the proxy even when the clamp leaves it unchanged.
        settings.mixingPitch += value;
        if (settings.mixingPitch < -12) {
            settings.mixingPitch = -12;
        } else if (settings.mixingPitch > 12) {
            settings.mixingPitch = 12;
        }
        KSongHelper.saveTuningSetting(settings);
        KSongProxy.getInstance().setSeatStatus(settings.mixingPitch);
        updatePitchText();
    }

    private void setReverb(int value) {
        settings.audioReverb = value;
        // Choosing a reverb resets the tone to 1, so updateToneText then clears the tone button
        // highlight.
        settings.voicePitch = 1F;
        if (isExclusiveEffects()) {
            settings.voiceChanger = -1;
        }
        KSongHelper.saveTuningSetting(settings);
        KSongProxy.getInstance().isTrackFavorited(value);
        updateVoiceChangerButtons();
        updateToneText();
        updateReverbButtons();
    }

    private void shiftTimeOffset(int value) {
        // Clamped to -500..500 and only saved, with no proxy call. With steps of 10 starting from
        // 0 the limits are hit exactly; a stored 495 plus 10 would become 500.
        settings.timeOffset += value;
        if (settings.timeOffset < -500) {
            settings.timeOffset = -500;
        } else if (settings.timeOffset > 500) {
            settings.timeOffset = 500;
        }
        KSongHelper.saveTuningSetting(settings);
        updateTimeOffsetText();
    }

    private void shiftTone(float value) {
        // The sum is done in BigDecimal built from Float.toString so the shown tone stays at one
        // decimal. For example, "1.1" + "0.1" gives exactly 1.2, and 1.2f prints as "1.2" instead
        // of a long binary-float tail.
        BigDecimal bigDecimal = new BigDecimal(Float.toString(settings.voicePitch)).add(new BigDecimal(Float.toString(value)));
        settings.voicePitch = bigDecimal.floatValue();
        // Clamped to 0.5..2. For example, 2.0 plus 0.1 gives 2.1, which becomes 2.
        if (settings.voicePitch < 0.5f) {
            settings.voicePitch = 0.5f;
        } else if (settings.voicePitch > 2f) {
            settings.voicePitch = 2f;
        }
        // Any manual tone change drops both presets to -1; no button matches -1, so both groups
        // show nothing selected.
        settings.voiceChanger = -1;
        settings.audioReverb = -1;
        KSongHelper.saveTuningSetting(settings);
        KSongProxy.getInstance().setVolumeLevel(settings.voicePitch);
        updateVoiceChangerButtons();
        updateToneText();
        updateReverbButtons();
    }

    private void setVoiceChanger(int value) {
        settings.voiceChanger = value;
        // Choosing a voice changer also resets the tone to 1, as setReverb does.
        settings.voicePitch = 1F;
        if (isExclusiveEffects()) {
            settings.audioReverb = -1;
        }
        KSongHelper.saveTuningSetting(settings);
        KSongProxy.getInstance().isSeatOpen(value);
        updateVoiceChangerButtons();
        updateToneText();
        updateReverbButtons();
    }

    private void updatePitchText() {
        pitchNumberText.setText(String.valueOf(settings.mixingPitch));
    }

    private void updateReverbButtons() {
        // These codes must stay the same as the ones onClick passes to setReverb, or the selected
        // state will not match the applied reverb.
        int value = settings.audioReverb;
        reverbOff.setSelected(value == 0);
        reverbKtv.setSelected(value == 1048577);
        reverbVocalConcert.setSelected(value == 1048578);
        reverbUncle.setSelected(value == 1048579);
        reverbSister.setSelected(value == 1048580);
        reverbStudio.setSelected(value == 1048581);
        reverbPopular.setSelected(value == 1048582);
        reverbRnb.setSelected(value == 1048583);
        reverbPhonograph.setSelected(value == 1048584);
        reverbVirtualStereo.setSelected(value == 2097153);
    }

    private void updateTimeOffsetText() {
        timeOffsetText.setText(settings.timeOffset + "ms");
    }

    private void updateToneText() {
        toneText.setText(String.valueOf(settings.voicePitch));
        // Both tone buttons are highlighted together whenever the tone is not 1. 1F widens exactly
        // to 1.0, so the value 1 set by the presets clears them, while 0.9 highlights both.
        toneDownButton.setSelected(settings.voicePitch != 1D);
        toneUpButton.setSelected(settings.voicePitch != 1D);
    }

    /**
     * Each call reads only settings and writes its own views, so the order of these calls does not
     * matter.
     */
    private void refreshViews() {
        earMonitorToggle.setChecked(settings.openEarMonitoring);
        updatePitchText();
        updateTimeOffsetText();
        accompanyVoiceText.setText(String.valueOf(settings.audioMixingVolume));
        peopleVoiceText.setText(String.valueOf(settings.recordingSignalVolume));
        updateVoiceChangerButtons();
        updateToneText();
        updateReverbButtons();
    }

    // Choosing a voice changer clears the reverb preset and vice versa.
    private boolean isExclusiveEffects() {
        return true;
    }

    private void updateVoiceChangerButtons() {
        int value = settings.voiceChanger;
        // Off and Original both test for 0, so either click highlights both buttons.
        voiceChangerOff.setSelected(value == 0);
        voiceChangerFemaleFresh.setSelected(value == 2097154);
        voiceChangerFemaleVitality.setSelected(value == 2097155);
        voiceChangerMaleMagnetic.setSelected(value == 2097153);
        voiceChangerVigorous.setSelected(value == 1048577);
        voiceChangerDeep.setSelected(value == 1048578);
        voiceChangerMellow.setSelected(value == 1048579);
        voiceChangerFalsetto.setSelected(value == 1048580);
        voiceChangerFull.setSelected(value == 1048581);
        voiceChangerClear.setSelected(value == 1048582);
        voiceChangerRinging.setSelected(value == 1048584);
        voiceChangerSpacial.setSelected(value == 1048585);
        voiceChangerOriginal.setSelected(value == 0);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tuning_reverb_off) {
            setReverb(0);
        } else if (id == R.id.tuning_reverb_ktv) {
            setReverb(1048577);
        } else if (id == R.id.tuning_reverb_vocal_concert) {
            setReverb(1048578);
        } else if (id == R.id.tuning_reverb_uncle) {
            setReverb(1048579);
        } else if (id == R.id.tuning_reverb_sister) {
            setReverb(1048580);
        } else if (id == R.id.tuning_reverb_studio) {
            setReverb(1048581);
        } else if (id == R.id.tuning_reverb_popular) {
            setReverb(1048582);
        } else if (id == R.id.tuning_reverb_rnb) {
            setReverb(1048583);
        } else if (id == R.id.tuning_reverb_phonograph) {
            setReverb(1048584);
        } else if (id == R.id.tuning_reverb_virtual_stereo) {
            setReverb(2097153);
        } else if (id == R.id.tuning_voice_changer_off || id == R.id.tuning_voice_changer_original) {
            setVoiceChanger(0);
        } else if (id == R.id.tuning_voice_changer_female_fresh) {
            setVoiceChanger(2097154);
        } else if (id == R.id.tuning_voice_changer_female_vitality) {
            setVoiceChanger(2097155);
        } else if (id == R.id.tuning_voice_changer_male_magnetic) {
            setVoiceChanger(2097153);
        } else if (id == R.id.tuning_voice_changer_vigorous) {
            setVoiceChanger(1048577);
        } else if (id == R.id.tuning_voice_changer_deep) {
            setVoiceChanger(1048578);
        } else if (id == R.id.tuning_voice_changer_mellow) {
            setVoiceChanger(1048579);
        } else if (id == R.id.tuning_voice_changer_falsetto) {
            setVoiceChanger(1048580);
        } else if (id == R.id.tuning_voice_changer_full) {
            setVoiceChanger(1048581);
        } else if (id == R.id.tuning_voice_changer_clear) {
            setVoiceChanger(1048582);
        } else if (id == R.id.tuning_voice_changer_ringing) {
            setVoiceChanger(1048584);
        } else if (id == R.id.tuning_voice_changer_spacial) {
            setVoiceChanger(1048585);
        }

        // These checks are separate from the chain above, but every view id is distinct, so at
        // most one branch runs per click.
        if (id == R.id.tuning_mixing_pitch_down) {
            shiftPitch(-1);
        } else if (id == R.id.tuning_mixing_pitch_up) {
            shiftPitch(1);
        }

        if (id == R.id.tuning_time_offset_down) {
            // The time offset moves in steps of 10, shown with an "ms" suffix by
            // updateTimeOffsetText.
            shiftTimeOffset(-10);
        } else if (id == R.id.tuning_time_offset_up) {
            shiftTimeOffset(10);
        }

        if (id == R.id.tuning_tone_down) {
            // The tone moves in steps of 0.1 within the 0.5..2 range enforced by shiftTone.
            shiftTone(-0.1F);
        } else if (id == R.id.tuning_tone_up) {
            shiftTone(0.1F);
        }
    }
}
