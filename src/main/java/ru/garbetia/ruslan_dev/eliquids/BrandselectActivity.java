/*
 * Grid of e-liquids for one brand: the brand name from the intent filters alleliquid/eliquid on
 * its brand child, and FirebaseRecyclerAdapter keeps a four-column grid in step with the matching
 * items. Tapping a card opens SelectedActivity with that item's fields. onDestroy calls cleanup on
 * the adapter to stop its database listening.
 */
package ru.garbetia.ruslan_dev.eliquids;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.squareup.picasso.Picasso;

public class BrandselectActivity extends AppCompatActivity {
    private static final String TAG = "BrandselectActivity";
    private FirebaseRecyclerAdapter<Movie, MovieViewHolder> adapter;
    private StaggeredGridLayoutManager mLayoutManager;

    // Create firebase Database and reference
    FirebaseDatabase database = FirebaseDatabase.getInstance();
    DatabaseReference mDatabaseReference = database.getReference();

    /**
     * Overwritten in onCreate by the "selectBrand" extra; the query is built from that value, not
     * from this default.
     */
    String selectBrand = "null";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_brandselect);


        // Set by BrandlistActivity from the tapped brand's name.
        selectBrand = getIntent().getStringExtra("selectBrand");

        //Title for Toolbar
        setTitle("Бренд: " + selectBrand);

        RecyclerView mRecyclerView = (RecyclerView) findViewById(R.id.recycler_brselect);

        if (mRecyclerView != null) {

            mRecyclerView.setHasFixedSize(true);
        }

        //Columns count
        mLayoutManager = new StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL);
        //Set layoutManager
        mRecyclerView.setLayoutManager(mLayoutManager);

        //Set adapter
        adapter = new FirebaseRecyclerAdapter<Movie, MovieViewHolder>(
                Movie.class,
                R.layout.movie_board_item,
                MovieViewHolder.class,
                mDatabaseReference.child("alleliquid").child("eliquid").getRef().orderByChild("brand").equalTo(selectBrand)) {

            // Called for each shown item with its deserialized Movie; the click listener is set
            // again on every bind, so a recycled card opens the item it currently shows.
            @Override
            protected void populateViewHolder(MovieViewHolder viewHolder, final Movie model, final int position) {
                viewHolder.tvMovieName.setText(model.getMovieName());

                // averageRating is computed on Movie; the RatingBar gets that float directly.
                float resultRating = model.averageRating();
                viewHolder.ratingBar.setRating(resultRating);
                // Picasso loads the poster address in the background into the ImageView, using
                // this activity as context.
                Picasso.with(BrandselectActivity.this).load(model.getMoviePoster()).into(viewHolder.ivMoviePoster);

                viewHolder.mView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.w(TAG, "You clicked on " + position);
                        Log.w(TAG, "You clicked on " + position);
                        Log.w(TAG, "You clicked on " + model.moviePoster);
                        // Run after poster click
                        Intent newIntent = new Intent(BrandselectActivity.this, SelectedActivity.class);
                        // Item fields travel as extras under these short keys; any rename must be
                        // matched where the extras are read.
                        newIntent.putExtra("pID", model.getMovieID());
                        newIntent.putExtra("pName", model.getMovieName());
                        newIntent.putExtra("pPoster", model.getMoviePoster());
                        newIntent.putExtra("pRat", model.getMovieRating());
                        newIntent.putExtra("pRatCount", model.getRatingCount());
                        newIntent.putExtra("brand", model.getBrand());
                        newIntent.putExtra("desc", model.getDesc());
                        newIntent.putExtra("pg", model.getPg());
                        BrandselectActivity.this.startActivity(newIntent);
                    }
                });
            }
        };

        mRecyclerView.setAdapter(adapter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the adapter's database listener so it no longer updates views of a destroyed
        // activity.
        adapter.cleanup();
    }

    // Movie ViewHolder
    public static class MovieViewHolder extends RecyclerView.ViewHolder {
        /**
         * Root card view, used as the click target for the whole item.
         */
        View mView;
        TextView tvMovieName;
        ImageView ivMoviePoster;
        RatingBar ratingBar;

        /**
         * The adapter is given MovieViewHolder.class and builds holders itself, so the class stays
         * public static with this one-View constructor.
         */
        public MovieViewHolder(View v) {
            super(v);
            mView = v;
            tvMovieName = (TextView) v.findViewById(R.id.tv_name);
            ratingBar = (RatingBar) v.findViewById(R.id.rating_bar);
            ivMoviePoster = (ImageView) v.findViewById(R.id.iv_movie_poster);
        }
    }
}
