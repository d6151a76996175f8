/*
 * Lists the liquids under alleliquid/eliquid whose movieName falls in a range starting at the
 * "SearchText" extra, in a three-column staggered grid. Tapping one opens SelectedActivity. A
 * FirebaseRecyclerAdapter runs the range query and binds each result through populateViewHolder
 * into the holder class declared in MainActivity. The tv_no_movies message stays up until the
 * first result is bound, so an empty result leaves it showing. The adapter is created in onCreate
 * and cleaned up in onDestroy.
 */
package ru.garbetia.ruslan_dev.eliquids;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.TextView;

import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.squareup.picasso.Picasso;

public class SearchActivity extends AppCompatActivity {

    private static final String TAG = "SearchActivity";
    private StaggeredGridLayoutManager mLayoutManager;
    private RecyclerView mRecyclerView;
    /**
     * The holder type comes from MainActivity, so this grid fills the same fields there:
     * tvMovieName, ratingBar, ivMoviePoster and mView.
     */
    private FirebaseRecyclerAdapter<Movie, MainActivity.MovieViewHolder> adapter;
    private TextView tvNoMovies;
    private String SearchText = "null";

    private FloatingActionButton fab;
    ScaleAnimation shrinkAnim;

    FirebaseDatabase database = FirebaseDatabase.getInstance();
    DatabaseReference mDatabaseReference = database.getReference();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        setTitle("Поиск");

        // This text is where the query's range starts, so it has to be read before the adapter is
        // built.
        SearchText = getIntent().getStringExtra("SearchText");

        mRecyclerView = (RecyclerView) findViewById(R.id.my_recycler_view);
        tvNoMovies = (TextView) findViewById(R.id.tv_no_movies);

        // Scales from 115% down to nothing around the view's centre, since both pivots are half of
        // the view's own size.
        shrinkAnim = new ScaleAnimation(1.15f, 0f, 1.15f, 0f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

        if (mRecyclerView != null) {
            mRecyclerView.setHasFixedSize(true);
        }
        mLayoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(mLayoutManager);

        //create the recycler adapter
        adapter = new FirebaseRecyclerAdapter<Movie, MainActivity.MovieViewHolder>(
                Movie.class,
                R.layout.movie_board_item,
                MainActivity.MovieViewHolder.class,
                mDatabaseReference.child("alleliquid").child("eliquid")
                        .orderByChild("movieName")
                        .startAt(SearchText)
                        .endAt("~")) {

            // Called for each record in the query's range. The query orders by movieName and keeps
            // names from SearchText through "~" in string order, which is not a prefix match:
            // searching "B" returns "Banana" and also "Cherry". Names that sort after "~", such as
            // Cyrillic ones, never appear.
            @Override
            protected void populateViewHolder(MainActivity.MovieViewHolder viewHolder, final Movie model, final int position) {
                //Hide "No Movies" TextView
                if (tvNoMovies.getVisibility() == View.VISIBLE)
                    tvNoMovies.setVisibility(View.GONE);

                viewHolder.tvMovieName.setText(model.getMovieName());
                viewHolder.ratingBar.setRating(model.averageRating());
                Picasso.with(SearchActivity.this).load(model.getMoviePoster()).into(viewHolder.ivMoviePoster);

                //handling clicks
                viewHolder.mView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.w(TAG, "You clicked on " + position);
                        Log.w(TAG, "You clicked on " + model.moviePoster);
                        // The extras are the same as in PgselectActivity, so SelectedActivity
                        // opens the same way from search results.
                        Intent intent = new Intent(SearchActivity.this, SelectedActivity.class);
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

        //set adapter to RecyclerView
        mRecyclerView.setAdapter(adapter);

   }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the adapter listening to the range query once the activity is destroyed.
        adapter.cleanup();
    }
}
