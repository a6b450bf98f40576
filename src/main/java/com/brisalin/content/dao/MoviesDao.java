/*
 * Keeps, in one process-wide instance, the current movie list and the filter selection shared
 * between callers; nothing here is persisted. getmFilterParcelable creates an empty filter on
 * demand. getNumberFilter reports zero until a filter exists and otherwise counts the selected
 * audiences plus genres.
 */
package com.brisalin.content.dao;

import com.brisalin.content.bean.Movie;
import com.brisalin.content.gonow.data.FilterParcelable;

import java.util.List;

public class MoviesDao {

	private FilterParcelable mFilterParcelable;

	private static MoviesDao moviesDao;

	private List<Movie> movieList;

	public static MoviesDao getInstance() {
		if(moviesDao == null) {
			moviesDao = new MoviesDao();
		}

		return moviesDao;
	}

	public void setMovies (List<Movie> movieList){
		this.movieList = movieList;
	}

	public List<Movie> getMovies (){
		return this.movieList;
	}



	public FilterParcelable getmFilterParcelable (){
		if (mFilterParcelable == null){
			this.mFilterParcelable = new FilterParcelable();
		}
		return mFilterParcelable;
	}

	public void setmFilterParcelable (FilterParcelable filterParcelable){
		this.mFilterParcelable = filterParcelable;
	}


	public int getNumberFilter () {
		if (this.mFilterParcelable == null){
			return 0;
		}else{
			// With 2 audiences and 3 genres selected, this returns 5.
			return ((this.mFilterParcelable.getHashAudiencesSelected().size()) + (this.mFilterParcelable.getHashGenresSelected().size()));
		}
	}

}
