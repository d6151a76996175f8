/*
 * Adapter that turns each Comment into a list_comments row, showing its text and its whole-number
 * rating in a RatingBar. It reads by position from the list passed in, so a caller that refills
 * that list and sets a new adapter, as the comment screen does, sees the new rows.
 */
package ru.garbetia.ruslan_dev.eliquids;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import java.util.List;

//Comment ArrayAdapter list
public class CommentAll extends ArrayAdapter<Comment> {
    private Activity context;
    List<Comment> comments;

    public CommentAll(Activity context, List<Comment> comments) {
        super(context, R.layout.list_comments, comments);
        this.context = context;
        this.comments = comments;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = context.getLayoutInflater();
        View listViewItem = inflater.inflate(R.layout.list_comments, null, true);

        RatingBar commentRating = (RatingBar) listViewItem.findViewById(R.id.comment_Bar);
        TextView commentText = (TextView) listViewItem.findViewById(R.id.comment_text);

        Comment comment = comments.get(position);
        // The int rating is widened to float for setRating, so 4 shows four full stars.
        int ratingComment = comment.getCommRating();
        commentText.setText(comment.getCommText());
        commentRating.setRating(ratingComment);
        return listViewItem;
    }
}
