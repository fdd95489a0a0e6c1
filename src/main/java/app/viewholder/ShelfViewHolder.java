/*
 * Holds a titled row whose inner RecyclerView scrolls horizontally over a ShelfItemAdapter owned
 * by this holder, so callers fill the row through the public adapter field.
 */
package app.viewholder;

import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.xx.blbl.R;
import listadapters.ShelfItemAdapter;

public final class ShelfViewHolder extends RecyclerView.ViewHolder {
    public static final int VIEW_TYPE = 0;
    public final ShelfItemAdapter adapter;
    public final AppCompatTextView titleView;

    public ShelfViewHolder(View view) {
        super(view);
        this.titleView = view.findViewById(R.id.title);
        // A layout lacking R.id.recyclerView yields null here, and the setLayoutManager call below
        // then throws.
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        this.adapter = new ShelfItemAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(view.getContext(), RecyclerView.HORIZONTAL, false));
        recyclerView.setAdapter(this.adapter);
    }
}
