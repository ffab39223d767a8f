/*
 * Hosts the music screen. onCreate sets the layout, sends the back button to onBackPressed and
 * places a new MusicFragment in music_root.
 */
package app.tordazo.music;

import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import app.tordazo.BaseActivity;
import app.tordazo.R;

public class MusicActivity extends BaseActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.music_activity);

        findViewById(R.id.music_back).setOnClickListener(v -> MusicActivity.this.onBackPressed());
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.music_root, new MusicFragment());
        fragmentTransaction.commit();
    }
}
