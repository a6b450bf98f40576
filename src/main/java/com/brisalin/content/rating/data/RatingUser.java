package com.brisalin.content.rating.data;

/**
 * The four criterion ratings a user sent for a theater and their average; serialized with Gson and
 * kept in the preferences under the theater id.
 */
public class RatingUser {
    private double ratingOne;
    private double ratingTwo;
    private double ratingThree;
    private double ratingFour;
    private double average;

    /**
     * The constructor stores average as given and does not compute it from the four ratings. For
     * example, 4, 3, 5 and 4 would need 4.0 passed in.
     */
    public RatingUser(double ratingOne, double ratingTwo, double ratingThree, double ratingFour, double average) {
        this.ratingOne = ratingOne;
        this.ratingTwo = ratingTwo;
        this.ratingThree = ratingThree;
        this.ratingFour = ratingFour;
        this.average = average;
    }
}
