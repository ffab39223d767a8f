/*
 * Stacks a wave-fill progress view and an icon. updateProgress sets the wave level and, only when
 * the URL is non-empty, loads the icon with Glide.
 */
package app.tordazo.ksong.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import app.tordazo.R;

import tordazo.app.base.AppContext;

import com.bumptech.glide.Glide;

import me.itangqi.waveloadingview.WaveLoadingView;

public class KSongGameProgress extends FrameLayout {
  private WaveLoadingView waveView;
  private ImageView iconView;

  public KSongGameProgress(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public KSongGameProgress(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initView(context);
  }

  private void initView(Context context) {
    inflate(context, R.layout.ksong_game_progress, this);
    waveView = findViewById(R.id.game_progress);
    iconView = findViewById(R.id.game_icon);
  }

  public void updateProgress(int progress, String url) {
    waveView.setProgressValue(progress);
    // A null or empty URL leaves the previously loaded icon in place, while the progress is still
    // updated.
    final boolean empty = TextUtils.isEmpty(url);
    if (!empty) {
      Glide.with(AppContext.getContext()).load(url).into(iconView);
    }
  }

}
