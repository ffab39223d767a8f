/*
 * Lists the user's favorites in a RecyclerView filled from FavoriteViewModel's LiveData. onCreate
 * wires the views, registers the observer and then asks the view model to load. Each emitted
 * result hides the progress layout, and only a successful result hands its data to
 * FavoriteAdapter.
 */
package app.tordazo.me;

import android.os.Bundle;
import android.view.View;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import app.tordazo.R;
import app.tordazo.BaseActivity;

public class FavoriteActivity extends BaseActivity implements View.OnClickListener {

    private FavoriteViewModel viewModel;
    private RecyclerView list;
    private FavoriteAdapter adapter;
    private View progressLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.me_favorite_activity);
        findViewById(R.id.favorite_back).setOnClickListener(this);
        list = findViewById(R.id.me_favorite_recycler);
        adapter = new FavoriteAdapter();
        list.setAdapter(adapter);
        progressLayout = findViewById(R.id.circle_progressBar_layout);
        // Must run before loadFavorites, which calls the viewModel that this method assigns.
        observeFavorites();
        loadFavorites();
    }

    private void observeFavorites(){
        viewModel = new ViewModelProvider(this).get(FavoriteViewModel.class);
        viewModel.getFavorites().observe(this, result -> {
            // Hidden for failed results too, so a failed load leaves the list as it was and stops
            // the spinner.
            progressLayout.setVisibility(View.GONE);
            if (result.isSuccess()) {
                adapter.setItems(result.data);
            }
        });
    }

    private void loadFavorites(){
        viewModel.loadFavorites();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.favorite_back:
                onBackPressed();
                break;
            default:
                break;
        }
    }
}
