package com.brisalin.pay.activity.supersaver;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.brisalin.R;
import com.brisalin.pay.bean.PriceItemMovieTime;

import java.util.List;

/**
 * Rows of the supersaver screen: one check box per supersaver item. Tapping a row flips the
 * item's selected flag in its view model; nothing is written to the prices until the screen
 * applies the choice.
 */
public class SupersaverAdapter extends RecyclerView.Adapter<SupersaverAdapter.ViewHolder> {

    private final List<PriceItemMovieTime.ViewModel> items;

    public SupersaverAdapter(List<PriceItemMovieTime.ViewModel> items) {
        // The list is kept by reference, so checks land in the activity's view models that apply
        // reads.
        this.items = items;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.supersaver_item_layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final PriceItemMovieTime.ViewModel item = items.get(position);
        holder.chbSupersaver.setText(item.getName());
        // setChecked does not fire the click listener, so binding a row never changes the model.
        holder.chbSupersaver.setChecked(item.isSelected());
        // The listener is set again on every bind so a recycled row writes to its current item,
        // not an earlier one.
        holder.chbSupersaver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs after the click has toggled the box, so the box's state is the new choice.
                item.setSelected(holder.chbSupersaver.isChecked());
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final CheckBox chbSupersaver;

        ViewHolder(View itemView) {
            super(itemView);
            chbSupersaver = (CheckBox) itemView.findViewById(R.id.chbSupersaver);
        }
    }
}
