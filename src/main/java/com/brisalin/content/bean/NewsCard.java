/*
 * Summary of one news story that Gson fills from an entry of News.sortNews; every field is exposed
 * and has a plain getter and setter. Values stay as the raw JSON strings, with no parsing or
 * checks.
 */
package com.brisalin.content.bean;

import com.google.gson.annotations.Expose;

public class NewsCard {
	
	@Expose private String id;
	@Expose private String title;
	@Expose private String editorName;
	@Expose private String editorUrl;
	/**
	 * A string, not a boolean, so callers compare its text rather than test a flag.
	 */
	@Expose private String isMainArticle;
	/**
	 * The raw date text as received; no date parsing happens here.
	 */
	@Expose private String publishDate;
	@Expose private String titleSlug;
	@Expose private String shortDescription;
	/**
	 * Image of the story, read through IconImage.getUrl() like the movie images.
	 */
	@Expose private IconImage mainImage;
	
	
	public String getEditorName() {
		return editorName;
	}

	public String getEditorUrl() {
		return editorUrl;
	}

	public String getId() {
		return id;
	}

	public String getIsMainArticle() {
		return isMainArticle;
	}

	public String getPublishDate() {
		return publishDate;
	}

	public String getShortDescription() {
		return shortDescription;
	}

	public String getTitle() {
		return title;
	}


	

	public String getTitleSlug() {
		return titleSlug;
	}

	/**
	 * May be null when the story JSON has no mainImage entry.
	 */
	public IconImage getMainImage() {
		return mainImage;
	}

	public void setMainImage(IconImage mainImage) {
		this.mainImage = mainImage;
	}

	public void setShortDescription(String shortDescription) {
		this.shortDescription = shortDescription;
	}

	public void setEditorName(String editorName) {
		this.editorName = editorName;
	}

	public void setEditorUrl(String editorUrl) {
		this.editorUrl = editorUrl;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setIsMainArticle(String isMainArticle) {
		this.isMainArticle = isMainArticle;
	}

	public void setPublishDate(String publishDate) {
		this.publishDate = publishDate;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTitleSlug(String titleSlug) {
		this.titleSlug = titleSlug;
	}
}
