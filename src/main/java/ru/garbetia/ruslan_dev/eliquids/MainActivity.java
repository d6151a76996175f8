/*
 * Shows every eliquid under alleliquid/eliquid in a two-column staggered grid, ordered by the
 * ratingSort string so the best average rating comes first. Tapping a tile starts SelectedActivity
 * with that liquid's fields as extras. The search button passes the typed text to SearchActivity,
 * and the options menu starts the brand, PG and feedback screens. The adapter listens to the
 * database from onCreate until onDestroy calls cleanup, so the grid follows every later write to
 * that node.
 */
package ru.garbetia.ruslan_dev.eliquids;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.squareup.picasso.Picasso;

/**
 * The start: all eliquid entries, best rated first, a search field and a menu of the other lists.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Kept as a field so onDestroy can reach the same adapter and remove its database listener.
     */
    private FirebaseRecyclerAdapter<Movie, MovieViewHolder> adapter;
    private TextView tvNoMovies;
    private EditText searchText;

    /**
     * Field initializers run when the activity object is built, before onCreate; the reference is
     * the database root, and onCreate walks down from it to alleliquid/eliquid.
     */
    FirebaseDatabase database = FirebaseDatabase.getInstance();
    DatabaseReference mDatabaseReference = database.getReference();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        tvNoMovies = (TextView) findViewById(R.id.tv_no_movies);
        searchText = (EditText) findViewById(R.id.search_text);
        RecyclerView mRecyclerView = (RecyclerView) findViewById(R.id.my_recycler_view);
        mRecyclerView.setHasFixedSize(true);
        // Two columns flowing downward, so each row holds two liquids.
        mRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));

        // CommentActivity writes ratingSort as "rating " + 1 / average, so the best rated sorts first.
        adapter = new FirebaseRecyclerAdapter<Movie, MovieViewHolder>(
                Movie.class,
                R.layout.movie_board_item,
                MovieViewHolder.class,
                mDatabaseReference.child("alleliquid").child("eliquid").orderByChild("ratingSort")) {

            @Override
            protected void populateViewHolder(MovieViewHolder viewHolder, final Movie model, int position) {
                // The empty-list text stays visible until the first row is bound; binding any
                // liquid hides it.
                tvNoMovies.setVisibility(View.GONE);
                viewHolder.tvMovieName.setText(model.getMovieName());
                // The average keeps its fraction: a total of 9 over 2 ratings shows 4.5 stars, and
                // a liquid nobody has rated shows 0.
                viewHolder.ratingBar.setRating(model.averageRating());
                Picasso.with(MainActivity.this).load(model.getMoviePoster()).into(viewHolder.ivMoviePoster);

                // model is final so the listener keeps the liquid of this binding; a recycled
                // holder gets a fresh listener each time it is rebound.
                viewHolder.mView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(MainActivity.this, SelectedActivity.class);
                        // The extra keys must match what SelectedActivity reads. pRat carries the
                        // rating total, not the average (9 with pRatCount 2 for a 4.5 liquid).
                        intent.putExtra("pID", model.getMovieID());
                        intent.putExtra("pName", model.getMovieName());
                        intent.putExtra("pPoster", model.getMoviePoster());
                        intent.putExtra("pRat", model.getMovieRating());
                        intent.putExtra("pRatCount", model.getRatingCount());
                        intent.putExtra("brand", model.getBrand());
                        intent.putExtra("desc", model.getDesc());
                        intent.putExtra("pg", model.getPg());
                        startActivity(intent);
                    }
                });
            }
        };
        mRecyclerView.setAdapter(adapter);

        findViewById(R.id.btn_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, SearchActivity.class);
                // The text is passed exactly as typed, even when empty; SearchActivity does the
                // matching.
                intent.putExtra("SearchText", searchText.getText().toString());
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without cleanup the adapter would keep listening after the screen is gone; BrowseTest
        // checks that a destroyed screen's row count no longer changes on new writes.
        adapter.cleanup();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Ids not handled here go to the superclass, which returns false for items it does not
        // know.
        switch (item.getItemId()) {
            case R.id.menu_brands:
                startActivity(new Intent(this, BrandlistActivity.class));
                return true;
            case R.id.menu_pg:
                startActivity(new Intent(this, PglistActivity.class));
                return true;
            case R.id.menu_feedback:
                startActivity(new Intent(this, FeedbackActivity.class));
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * FirebaseRecyclerAdapter creates this holder from its class, so it stays public static with a
     * single View constructor. SearchActivity uses it too.
     */
    public static class MovieViewHolder extends RecyclerView.ViewHolder {
        /**
         * The row views are looked up once, in the constructor, so binding a row does no further
         * findViewById calls.
         */
        View mView;
        TextView tvMovieName;
        RatingBar ratingBar;
        ImageView ivMoviePoster;

        public MovieViewHolder(View v) {
            super(v);
            mView = v;
            tvMovieName = (TextView) v.findViewById(R.id.tv_name);
            ratingBar = (RatingBar) v.findViewById(R.id.rating_bar);
            ivMoviePoster = (ImageView) v.findViewById(R.id.iv_movie_poster);
        }
    }
}
