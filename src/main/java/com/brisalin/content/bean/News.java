/*
 * Holds the story order, link base strings and a raw JSON object of stories keyed by id. sortNews
 * converts that JSON into NewsCard objects in the listed order, and getNewsList returns null until
 * it has run.
 */
package com.brisalin.content.bean;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class News {

	/**
	 * Exposed so that Gson can fill these three fields when a News object is itself parsed; news
	 * and newsList are not exposed and must be set or built in code.
	 */
	@Expose  private List<String> order;
	@Expose  private String deepLinkNewsStoryUrl;
	@Expose  private String baseNewsStoryUrl;
	private List<NewsCard> newsList;
	private JSONObject news;



    public News() {
	}

    /**
     * order and news must be set first; a missing key skips that story.
     */
    public void sortNews(){
        // All NewsCard fields carry @Expose, so the filter drops nothing from a card.
        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        int size = order.size();
        // Rebuilt on every call; a key listed twice in order yields the same story twice.
        newsList = new ArrayList<NewsCard>();
        for(int i=0; i<size; i++){
            try {
                String key = order.get(i);
                JSONObject jsonJNews = news.getJSONObject(key);
                String jsonNews = jsonJNews.toString();
                NewsCard card = gson.fromJson(jsonNews, NewsCard.class);
                newsList.add(card);
            } catch (JSONException e) {
                // getJSONObject also throws when the value under the key is not a JSON object, so
                // such entries are skipped as well.
                continue;
            }
        }
    }
	
	

	public List<NewsCard> getNewsList() {
		return newsList;
	}



	public JSONObject getNews() {
		return news;
	}



	public void setNews(JSONObject news) {
		this.news = news;
	}



	public List<String> getOrder() {
		return order;
	}

	public void setOrder(List<String> order) {
		this.order = order;
	}

	public String getDeepLinkNewsStoryUrl() {
		return deepLinkNewsStoryUrl;
	}

	public void setDeepLinkNewsStoryUrl(String deepLinkNewsStoryUrl) {
		this.deepLinkNewsStoryUrl = deepLinkNewsStoryUrl;
	}

	public String getBaseNewsStoryUrl() {
		return baseNewsStoryUrl;
	}
	
	
}
