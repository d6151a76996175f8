package ru.garbetia.ruslan_dev.eliquids;

/**
 * One eliquid under alleliquid/eliquid, its key being movieID. movieRating is the total of all
 * ratings given, ratingCount how many were given.
 */
public class Movie {
    String movieID;
    String movieName;
    String moviePoster;
    int movieRating;
    int ratingCount;
    String brand;
    String desc;
    String pg;

    /**
     * Firebase's getValue(Movie.class) needs this no-argument constructor.
     */
    public Movie() {
    }

    public String getMovieID() {
        return movieID;
    }

    public String getMovieName() {
        return movieName;
    }

    public String getMoviePoster() {
        return moviePoster;
    }

    public int getMovieRating() {
        return movieRating;
    }

    public int getRatingCount() {
        return ratingCount;
    }

    public String getBrand() {
        return brand;
    }

    public String getDesc() {
        return desc;
    }

    public String getPg() {
        return pg;
    }

    /** The average rating with its fraction; 0 while nobody has rated. */
    public float averageRating() {
        return ratingCount == 0 ? 0 : (float) movieRating / ratingCount;
    }
}
