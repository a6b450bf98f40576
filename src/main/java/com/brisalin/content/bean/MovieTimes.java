/*
 * One showtime group made by getMovieTimes: label, its times and trasnocheOnly flag.
 */
package com.brisalin.content.bean;

import java.util.List;

public class MovieTimes {
    public String type;
    public List<MovieTime> movieTimes;
    public boolean trasnocheOnly;
}
