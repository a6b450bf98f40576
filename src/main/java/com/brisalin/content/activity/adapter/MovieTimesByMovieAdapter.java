/*
 * Builds an expandable list of the theaters showing one movie, where each TheaterCard becomes a
 * header row followed by one child row with that theater's showtimes. fillOutData flattens
 * theaterCards into data. It keeps each header's child in invisibleChildren and inserts it into
 * data only for favorite theaters, which start expanded. Tapping a header calls isOpened, which
 * moves child rows between data and invisibleChildren and sends range notifications, so data is
 * the one list the RecyclerView reads. A child row finds its theater again by name, and the
 * context must be a MovieDetailActivity whose intent carries a "movieName" extra.
 */
package com.brisalin.content.activity.adapter;

import android.content.Context;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brisalin.R;
import com.brisalin.content.activity.MovieDetailActivity;
import com.brisalin.content.activity.layout.PapayaMovieTimeLayout;
import com.brisalin.content.bean.MovieTimes;
import com.brisalin.content.bean.TheaterCard;
import com.brisalin.content.bean.TypeReplace;
import com.brisalin.manager.PreferencesManager;
import com.jalvedex.util.PapayaUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MovieTimesByMovieAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Flattened rows in display order: every header, each followed directly by its child row while
     * that header is expanded.
     */
    private List<Item> data;
    /**
     * Row type values stored in Item.type, returned by getItemViewType and switched on when
     * creating and binding holders.
     */
    public static final int HEADER = 0;
    public static final int CHILD = 1;
    public Context context;
    private List<TheaterCard> theaterCards;
    /**
     * Handed to every PapayaMovieTimeLayout; it stays null until updateList sets it, because the
     * constructor does not take it.
     */
    List<TypeReplace> typeReplaceList;

    public MovieTimesByMovieAdapter(Context context, List<TheaterCard> theaterCardsList) {
        this.context = context;
        theaterCards = theaterCardsList;
        data = new ArrayList<Item>();
        // Rows are built right away, so a list passed here shows without calling updateList.
        fillOutData();
    }

    public void updateList(List<TheaterCard> theaterCardList, List<TypeReplace> typeReplace) {
        // A null list is ignored, so the current rows stay on screen and typeReplaceList is not
        // updated either.
        if(theaterCardList == null) return;
        typeReplaceList = typeReplace;
        this.theaterCards = theaterCardList;
        // Rebuilding drops every expand or collapse the user made; afterwards only favorite
        // theaters are open.
        fillOutData();
        notifyDataSetChanged();
    }

    /**
     * For example, three cards where only the second is a favorite give four rows: header, header,
     * child, header. The null check runs before clear, so a null list leaves the previous rows in
     * place.
     */
    private void fillOutData() {
        int index = 0;
        if(theaterCards == null) return;
        data.clear();
        while (index < theaterCards.size()) {
            TheaterCard tc = theaterCards.get(index);
            Item item = new MovieTimesByMovieAdapter.Item(HEADER, tc);
            item.invisibleChildren = new ArrayList<>();
            // The child holds only the theater name; onBindViewHolder looks up the showtimes in
            // theaterCards by that name.
            item.invisibleChildren.add(new MovieTimesByMovieAdapter.Item(CHILD, tc.name));
            if(tc.isFavorite) {
                item.isExpanded = true;
            }
            data.add(item);
            if(tc.isFavorite) {
                // The same child object sits in data and in invisibleChildren, so a later collapse
                // removes exactly this row.
                data.add(item.invisibleChildren.get(0));
            }

            index++;
        }
    }

    @Override
    public int getItemViewType(int position) {
        return data.get(position).type;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewHolder stays null for any viewType other than HEADER or CHILD.
        RecyclerView.ViewHolder viewHolder = null;
        LayoutInflater layoutInflater = (LayoutInflater) parent.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view;
        switch (viewType) {
            case HEADER:
                view = layoutInflater.inflate(R.layout.header_movie_expandable_list_view, parent, false);
                viewHolder = new MovieTimesByMovieAdapter.ListHeaderViewHolder(view);
                break;
            case CHILD:
                view = layoutInflater.inflate(R.layout.movietimes_by_movie_layout, parent, false);
                viewHolder = new MovieTimeByMovieViewHolder(view);
                break;
        }
        return viewHolder;
    }

    /**
     * Es el holder de los movietimes de la pelicula cuando se le pica a la itemList (un cine), se toman solo los movietimes de ese theaterCard
     */
    public static class MovieTimeByMovieViewHolder extends RecyclerView.ViewHolder {
        public View view;
        /**
         * llaMovieTimes gets one PapayaMovieTimeLayout per MovieTimes entry each time a CHILD row
         * is bound.
         */
        public LinearLayout llaMovieTimes, llaMTimes;

        public MovieTimeByMovieViewHolder(View view) {
            super(view);
            this.view = view;
            llaMovieTimes = view.findViewById(R.id.llaMovieTimes);
            llaMTimes = view.findViewById(R.id.llaMTimes);
        }
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final Item item = data.get(position);
        switch (item.type) {
            case HEADER:
                final ListHeaderViewHolder itemController = (ListHeaderViewHolder) holder;
                TheaterCard tC = item.theaterCard;
                itemController.header_title.setText(tC.name);
                // A distance of exactly 0 counts as unknown and hides the label instead of showing
                // zero.
                if (tC.distance != 0.0f) {
                    String distanceText = PapayaUtil.coolFormatDistance(tC.distance, 0);
                    itemController.tviDistance.setText(distanceText);
                    itemController.tviDistance.setVisibility(View.VISIBLE);
                } else {
                    itemController.tviDistance.setVisibility(View.GONE);
                }

                if(tC.sellingEnabled) {
                    itemController.iviTicket.setVisibility(View.VISIBLE);
                } else {
                    itemController.iviTicket.setVisibility(View.GONE);
                }

                if(tC.isFavorite) {
                    itemController.iviFavoriteTheater.setImageResource(R.drawable.icon_heart_active_big);
                } else {
                    itemController.iviFavoriteTheater.setImageResource(R.drawable.icon_heart_inactive_big);
                }

                if (item.isExpanded) {
                    itemController.btn_expand_toggle.setImageResource(R.drawable.ic_keyboard_arrow_up_black_24dp);
                } else {
                    itemController.btn_expand_toggle.setImageResource(R.drawable.ic_keyboard_arrow_down_black_24dp);
                }

                // The card travels as the view's tag, so the listener toggles whichever card the
                // recycled view is bound to now.
                itemController.iviFavoriteTheater.setTag(tC);
                itemController.iviFavoriteTheater.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TheaterCard tC = (TheaterCard) v.getTag();
                        if(tC == null) {
                            return;
                        }
                        // The flag is flipped on the shared TheaterCard and stored with
                        // PreferencesManager. The row keeps its place and its expanded state.
                        tC.isFavorite = !tC.isFavorite;
                        int fav;
                        if(tC.isFavorite) {
                            fav = R.drawable.icon_heart_active_big;
                        } else {
                            fav = R.drawable.icon_heart_inactive_big;
                        }
                        ((ImageView)v).setImageDrawable(ResourcesCompat.getDrawable(v.getContext().getResources(), fav ,null));
                        v.setTag(tC);
                        PreferencesManager.addTheaterFavorite(tC.id, tC.name, tC.cityId, tC.isFavorite);
                    }
                });

                // The Item is stored as the tag so the click acts on that object; isOpened finds
                // its current position with indexOf.
                itemController.llaHeader.setTag(item);
                itemController.llaHeader.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!(v.getTag() instanceof Item))
                            return;
                        if(v.getTag() == null) return;
                        Item item = (Item) v.getTag();
                        // isOpened changes data and also reports the state before the click: true
                        // means the row was open and is now closed, so the arrow points down.
                        if(isOpened(item)) {
                            itemController.btn_expand_toggle.setImageResource(R.drawable.ic_keyboard_arrow_down_black_24dp);
                            item.isExpanded = false;
                        } else {
                            itemController.btn_expand_toggle.setImageResource(R.drawable.ic_keyboard_arrow_up_black_24dp);
                            item.isExpanded = true;
                        }
                        v.setTag(item);
                    }
                });
                break;
            case CHILD:
                MovieTimeByMovieViewHolder itemToModify = (MovieTimeByMovieViewHolder) holder;
                List<MovieTimes> movietimes = null;
                String theaterName = null, chainName = null;
                // This is a linear search by name, and the first match wins, so two theaters with
                // the same name both show the first one's times.
                for (int i = 0; i < theaterCards.size(); i++) {
                    if (item.parent.equals(theaterCards.get(i).name)) {
                        movietimes = theaterCards.get(i).getMovieTimes();
                        theaterName = theaterCards.get(i).name;
                        chainName = theaterCards.get(i).chainName;
                        break;
                    }
                }
                // The container is cleared first so a recycled holder does not keep the layouts of
                // the row it showed before.
                itemToModify.llaMovieTimes.removeAllViews();
                for (int i = 0; i < movietimes.size(); i++) {
                    // The movie name is read from the launch intent of the hosting
                    // MovieDetailActivity, which the cast requires the context to be.
                    PapayaMovieTimeLayout papayaMovieTimeLayout = new PapayaMovieTimeLayout(context, chainName, theaterName,
                            ((MovieDetailActivity) context).getIntent().getExtras().getString("movieName"));
                    papayaMovieTimeLayout.setData(movietimes.get(i).type, movietimes.get(i).movieTimes, movietimes.get(i).trasnocheOnly, typeReplaceList, false);
                    itemToModify.llaMovieTimes.addView(papayaMovieTimeLayout);
                }
                break;
        }
    }

    private static class ListHeaderViewHolder extends RecyclerView.ViewHolder {
        public TextView header_title, tviDistance;
        public ImageView btn_expand_toggle, iviTicket, iviFavoriteTheater;
        public LinearLayout llaHeader;

        public ListHeaderViewHolder(View itemView) {
            super(itemView);
            header_title = (TextView) itemView.findViewById(R.id.header_title);
            tviDistance = itemView.findViewById(R.id.tviDistance);
            btn_expand_toggle = (ImageView) itemView.findViewById(R.id.btn_expand_toggle);
            llaHeader = itemView.findViewById(R.id.llaHeader);
            iviFavoriteTheater = itemView.findViewById(R.id.iviFavoriteTheater);
            iviTicket = itemView.findViewById(R.id.iviTicket);
        }
    }

    /**
     * One row of data: a HEADER uses theaterCard, isExpanded and invisibleChildren, and a CHILD
     * uses only parent, the theater name.
     */
    public static class Item {
        public int type;
        public String parent;
        public List<MovieTimesByMovieAdapter.Item> invisibleChildren;
        public boolean isExpanded;
        public TheaterCard theaterCard;

        public Item(int type, String parent) {
            this.type = type;
            this.parent = parent;
        }

        public Item(int type, TheaterCard tC) {
            this.type = type;
            this.theaterCard = tC;
        }
    }

    /**
     * Example: data is [H0, H1, C1, H2] and H1 is expanded. The search starts at 2, removes C1,
     * stops at H2, calls notifyItemRangeRemoved(2, 1) and returns true. Clicking again inserts C1
     * back at 2 and calls notifyItemRangeInserted(2, 1).
     */
    private boolean isOpened(Item item) {
        if (item.isExpanded) {
            int index = 0;
            // A fresh list collects exactly the rows removed now, so the next expand puts back the
            // same rows.
            item.invisibleChildren = new ArrayList<>();
            int indexOf = data.indexOf(item);// index of parent
            indexOf++;
            while (data.size() > indexOf) {
                if (data.get(indexOf).type == CHILD) {
                    item.invisibleChildren.add(data.remove(indexOf));
                    index++;
                } else {
                    break;
                }
            }
            // indexOf did not move during the removals, so it is still the first removed position.
            notifyItemRangeRemoved(indexOf, index);
            return true;
        } else {
            int incre = 0;
            int indexOf = data.indexOf(item);
            indexOf++;
            for (MovieTimesByMovieAdapter.Item it : item.invisibleChildren) {
                data.add(indexOf, it);
                indexOf++;
                incre++;
            }
            // indexOf moved forward once per insert, so indexOf - incre is the position of the
            // first inserted row.
            notifyItemRangeInserted(indexOf - incre, incre);
            return false;
        }
    }

    @Override
    public int getItemCount() {
        if(data == null) {
            return 0;
        }
        return data.size();
    }
}
