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

    public RatingUser(double ratingOne, double ratingTwo, double ratingThree, double ratingFour, double average) {
        this.ratingOne = ratingOne;
        this.ratingTwo = ratingTwo;
        this.ratingThree = ratingThree;
        this.ratingFour = ratingFour;
        this.average = average;
    }

    public double getRatingOne() {
        return ratingOne;
    }

    public void setRatingOne(double ratingOne) {
        this.ratingOne = ratingOne;
    }

    public double getRatingTwo() {
        return ratingTwo;
    }

    public void setRatingTwo(double ratingTwo) {
        this.ratingTwo = ratingTwo;
    }

    public double getRatingThree() {
        return ratingThree;
    }

    public void setRatingThree(double ratingThree) {
        this.ratingThree = ratingThree;
    }

    public double getRatingFour() {
        return ratingFour;
    }

    public void setRatingFour(double ratingFour) {
        this.ratingFour = ratingFour;
    }

    public double getAverage() {
        return average;
    }

    public void setAverage(double average) {
        this.average = average;
    }
}
