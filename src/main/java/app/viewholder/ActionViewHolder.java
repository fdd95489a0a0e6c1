/*
 * Holds one row of a title, subtitle and more button above a horizontally scrolling inner list fed
 * by its own ActionItemAdapter. The constructor finds each child view once, wires the list, and
 * passes this holder to a ClickDispatcher that handles more button clicks.
 */
package app.viewholder;

import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.xx.blbl.R;
import listadapters.ActionItemAdapter;
import listeners.ClickDispatcher;

public final class ActionViewHolder extends RecyclerView.ViewHolder {
    public static final int VIEW_TYPE = 0;
    public final ActionItemAdapter adapter;
    public final AppCompatTextView titleView;
    public final View moreButton;

    public final AppCompatTextView subtitleView;

    public ActionViewHolder(View view) {
        super(view);
        this.titleView = view.findViewById(R.id.title);

        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);

        this.moreButton = view.findViewById(R.id.moreButton);
        this.subtitleView = view.findViewById(R.id.subtitle);

        this.adapter = new ActionItemAdapter();
        // Each holder creates its own adapter, so each row's inner list keeps its own items; false
        // keeps items running left to right.
        recyclerView.setLayoutManager(new LinearLayoutManager(view.getContext(), RecyclerView.HORIZONTAL, false));
        recyclerView.setAdapter(this.adapter);
        this.moreButton.setVisibility(View.VISIBLE);
        this.moreButton.setOnClickListener(new ClickDispatcher(this));

    }

}
