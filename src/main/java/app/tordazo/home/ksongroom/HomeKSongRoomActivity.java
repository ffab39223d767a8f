/*
 * Shows a KSongRoomFragment created with "hot" inside a content container, with a back button that
 * finishes the activity; start is the way to open it.
 */
package app.tordazo.home.ksongroom;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.tordazo.BaseActivity;
import app.tordazo.R;
import app.tordazo.ktvhome.KSongRoomFragment;

public class HomeKSongRoomActivity extends BaseActivity {

    public static void start(Context context) {
        Intent starter = new Intent(context, HomeKSongRoomActivity.class);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_ksong_room_activity);

        findViewById(R.id.home_ksong_room_back).setOnClickListener((v) -> finish());

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // Uses replace, so the container holds only this fragment. It runs on every onCreate,
        // including recreation.
        ft.replace(R.id.home_ksong_room_content, KSongRoomFragment.newInstance("hot"));
        ft.commit();
    }
}
