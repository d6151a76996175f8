/*
 * Shows the liquids under alleliquid/eliquid whose pg field equals the PG/VG value from the
 * "selectPg" extra, in a four-column staggered grid. Tapping one opens SelectedActivity. A
 * FirebaseRecyclerAdapter runs the query, turns each match into a Movie and binds it through
 * populateViewHolder into a MovieViewHolder. The adapter is built in onCreate after the extra is
 * read, and its cleanup in onDestroy ends its listening on the query.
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

public class PgselectActivity extends AppCompatActivity {

    private static final String TAG = "PgselectActivity";
    private StaggeredGridLayoutManager mLayoutManager;
    private FirebaseRecyclerAdapter<Movie, MovieViewHolder> adapter;

    FirebaseDatabase database = FirebaseDatabase.getInstance();
    DatabaseReference mDatabaseReference = database.getReference();
    String selectPg = "null";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pgselect);

        // The adapter's query below is built from this value, so it has to be read before the
        // adapter is created.
        selectPg = getIntent().getStringExtra("selectPg");
        setTitle("PG/VG: " + selectPg);

        RecyclerView mRecyclerView = (RecyclerView) findViewById(R.id.recycler_pgselect);
        if (mRecyclerView != null) {
            mRecyclerView.setHasFixedSize(true);
        }
        // Four vertical columns of uneven height; SearchActivity uses three.
        mLayoutManager = new StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(mLayoutManager);


        //create the recycler adapter
        adapter = new FirebaseRecyclerAdapter<Movie, MovieViewHolder>(
                Movie.class,
                R.layout.movie_board_item,
                MovieViewHolder.class,
                mDatabaseReference.child("alleliquid").child("eliquid").getRef()
                        .orderByChild("pg").equalTo(selectPg)) {

            // Called for each record the query matches. The query orders alleliquid/eliquid by the
            // pg child and keeps only records whose pg equals selectPg exactly, so "70/30" matches
            // but "70 / 30" does not. model is that record as a Movie and position is its index in
            // the results.
            @Override
            protected void populateViewHolder(MovieViewHolder viewHolder, final Movie model, final int position) {
                viewHolder.tvMovieName.setText(model.getMovieName());
                float resultRating = model.averageRating();
                viewHolder.ratingBar.setRating(resultRating);
                Picasso.with(PgselectActivity.this).load(model.getMoviePoster()).into(viewHolder.ivMoviePoster);

                //handling clicks
                viewHolder.mView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.w(TAG, "You clicked on " + position);
                        Log.w(TAG, "You clicked on " + position);
                        Log.w(TAG, "You clicked on " + model.moviePoster);
                        Intent intent = new Intent(PgselectActivity.this, SelectedActivity.class);
                        // The record's fields travel as extras under these keys, so
                        // SelectedActivity gets what this grid shows plus rating count, brand,
                        // description and pg.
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
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // cleanup detaches the adapter from the query so no updates arrive after the activity is
        // gone.
        adapter.cleanup();
    }


    /**
     * FirebaseRecyclerAdapter creates holders from this class by reflection, so it stays public
     * and static with a public constructor taking the inflated movie_board_item view. mView is
     * kept so the click listener can be attached to it.
     */
    public static class MovieViewHolder extends RecyclerView.ViewHolder {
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
