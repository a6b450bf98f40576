/*
 * Movie data model that Gson fills when it is built with excludeFieldsWithoutExposeAnnotation, as
 * ComingSoon does; every @Expose field maps to the JSON key of the same name. visible has no
 * @Expose, so a parsed movie always starts with it false until setVisible is called. Accessors are
 * plain reads and writes, and several fields have a getter but no setter, so they are set only by
 * parsing.
 */
package com.brisalin.content.bean;

import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;

import java.util.List;

public class Movie {
    @Expose private String id;
    @Expose private String name;
    /**
     * A plain string, separate from motionPictureRating; InfoMovieBean reads the rating name from
     * motionPictureRating instead.
     */
    @Expose private String rating;
    /**
     * nameOriginal and originalName are two separate fields, each filled from its own JSON key.
     */
    @Expose private String nameOriginal;
    @Expose private String nameEnglish;
    @Expose private String nameSlug;
    @Expose private String originalName;


    /**
     * Image and video fields share IconImage; readers take their URL through getUrl().
     */
    @Expose private IconImage posterImage;
    @Expose private IconImage trailerVideo;
    @Expose private List<IconImage> trailers;
    @Expose private  List<PersonBean> people;
    @Expose private IconImage backgroundImage;
    @Expose private List<IconImage> images;
    /**
     * Kept as a string, not a number, so callers format or parse it themselves.
     */
    @Expose private String durationMinutes;
    @Expose private String position;
    @Expose private String status;
    @Expose private String fromDate;
    @Expose private String fromDateUpTo;
    @Expose private String synopsis;
    @Expose private String releaseDate;
    @Expose private MotionPictureRating motionPictureRating;
    @Expose private String originalCountry;
    @Expose private List<BasicBean>  genres;

    @Expose private String deepLinkMovieUrl;

    /**
     * Kept as a raw Gson JsonObject tree rather than mapped to a class.
     */
    @Expose private JsonObject times;


    /**
     * Not exposed, so Gson neither reads nor writes it; it holds client-side state only.
     */
    private boolean visible;


    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible){
        this.visible = visible;
    }
    /**
     * Stores the given list itself, so later changes to that list show up here.
     */
    public void setGenres(List<BasicBean>  genres) {
        this.genres = genres;
    }

    public List<BasicBean>  getGenres() {
        return genres;
    }

    public void setMotionPictureRating(MotionPictureRating motionPictureRating) {
        this.motionPictureRating = motionPictureRating;
    }
    public MotionPictureRating getMotionPictureRating() {
        return motionPictureRating;
    }

    public String getRating() {
        return rating;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public String getId() {
        return this.id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNameSlug() {
        return this.nameSlug;
    }

    /**
     * Returns originalName, which is a different field from the one getNameOriginal returns.
     */
    public String getOriginalName() {
        return this.originalName;
    }

    public IconImage getPosterImage() {
        return posterImage;
    }

    public void setPosterImage(IconImage posterImage) {
        this.posterImage = posterImage;
    }

    public IconImage getTrailerVideo() {
        return trailerVideo;
    }

    public List<IconImage> getTrailers() {
        return trailers;
    }

    public List<PersonBean> getPeople() {
        return people;
    }

    public IconImage getBackgroundImage() {
        return backgroundImage;
    }

    public void setBackgroundImage(IconImage backgroundImage) {
        this.backgroundImage = backgroundImage;
    }

    public String getDurationMinutes() {
        return durationMinutes;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status){
        this.status = status;
    }
    public String getFromDate() {
        return fromDate;
    }

    public String getSynopsis() {
        return synopsis;
    }

    public String getReleaseDate() {
        return releaseDate;
    }

    public String getOriginalCountry() {
        return originalCountry;
    }

    public List<IconImage> getImages() {
        return images;
    }

    public String getFromDateUpTo() {
        return fromDateUpTo;
    }

    public String getDeepLinkMovieUrl() {
        return deepLinkMovieUrl;
    }

    public String getNameOriginal() {
        return nameOriginal;
    }

    public void setNameOriginal(String nameOriginal) {
        this.nameOriginal = nameOriginal;
    }

    public String getNameEnglish() {
        return nameEnglish;
    }

    public void setNameEnglish(String nameEnglish) {
        this.nameEnglish = nameEnglish;
    }

}
