/*
 * Database record for one comment, its text and whole-number rating; the empty constructor lets
 * Firebase build it from a snapshot.
 */
package ru.garbetia.ruslan_dev.eliquids;

// Comment DB
public class Comment {
    private String commText;
    private int commRating;

    public Comment() {
    }

    public Comment(String commText, int commRating) {
        this.commText = commText;
        this.commRating = commRating;
    }

    // Get comment text
    public String getCommText() {
        return commText;
    }


    // Get comment rating
    public int getCommRating() {
        return commRating;
    }
}
