/*
 * Holds a titled row whose inner RecyclerView scrolls horizontally over a TypedItemAdapter created
 * for this holder alone; the constructor finds the title and list views and connects them.
 */
package app.viewholder;

import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapters.TypedItemAdapter;
import com.xx.blbl.R;

public final class HorizontalListHolder extends RecyclerView.ViewHolder {
    public static final int VIEW_TYPE = 0;
    public final TypedItemAdapter adapter;
    public final AppCompatTextView titleView;

    public HorizontalListHolder(View view) {
        super(view);
        this.titleView = view.findViewById(R.id.title);
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        this.adapter = new TypedItemAdapter();
        // Without a layout manager the inner list would show nothing; false keeps items in
        // left-to-right order.
        recyclerView.setLayoutManager(new LinearLayoutManager(view.getContext(), RecyclerView.HORIZONTAL, false));
        recyclerView.setAdapter(this.adapter);
    }
}
