package com.brisalin.content.bean;

/**
 * Audience rating of a movie; only its id and name are read, both inherited from BasicBean.
 */
public class MotionPictureRating extends BasicBean {
}
