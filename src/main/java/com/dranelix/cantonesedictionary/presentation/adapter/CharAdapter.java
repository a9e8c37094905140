/*
 * Shows the searched characters as a list. A row whose query is still in progress shows only a
 * progress bar. A finished row shows the query's character, in black if it is the selected query
 * and dark gray otherwise. Taps on finished rows go to this adapter's single click listener, which
 * passes the tapped query to the callback. The caller keeps and edits the list, then calls
 * notifyItemChanged(query) to redraw that row.
 */
package com.dranelix.cantonesedictionary.presentation.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.dranelix.cantonesedictionary.App;
import com.dranelix.cantonesedictionary.R;
import com.dranelix.cantonesedictionary.data.model.SearchQuery;

import java.util.ArrayList;

public class CharAdapter extends RecyclerView.Adapter<CharAdapter.ViewHolder> implements View.OnClickListener {

    private AdapterCallback callback;
    /**
     * Holds the caller's own list reference, so additions made by the caller appear here once the
     * adapter is notified.
     */
    private final ArrayList<SearchQuery> queries;
    private SearchQuery selectedQuery;

    public CharAdapter(AdapterCallback callback, ArrayList<SearchQuery> queries) {

        this.callback = callback;
        this.queries = queries;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //LayoutInflater is used to inflate the custom layout
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_search_char, parent, false);
        ViewHolder viewHolder = new ViewHolder(v);//binds the views of the item
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        SearchQuery query = queries.get(position);

        if (query.isInProgress()) {
            //show progress bar
            holder.progress_bar.setVisibility(View.VISIBLE);
            holder.search_char.setText("");
            // A recycled row may still hold an earlier query's listener; an unfinished one takes
            // no taps.
            holder.container.setOnClickListener(null);
        } else {
            //show the searched character
            holder.progress_bar.setVisibility(View.GONE);
            holder.search_char.setText(Character.toString(query.getCharacter()));
            // Selection is matched by reference, not equals, so an equal but distinct SearchQuery
            // object stays gray.
            holder.search_char.setTextColor(App.getInstance().getResources().getColor(selectedQuery == query ? android.R.color.black : android.R.color.darker_gray));
            // The tag is the only link from a tapped view back to its query, and onClick reads it.
            holder.container.setTag(query);
            holder.container.setOnClickListener(this);
        }
    }

    @Override
    public int getItemCount() {
        return queries.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        @InjectView(R.id.search_char)
        public TextView search_char;
        @InjectView(R.id.container)
        public ViewGroup container;
        @InjectView(R.id.progress_bar)
        public ProgressBar progress_bar;

        ViewHolder(View itemView) {
            super(itemView);
            // Fills the @InjectView fields from the row layout, and binding reads them later.
            ButterKnife.inject(this, itemView);
        }
    }

    @Override
    public void onClick(View v) {
        callback.onClick_item((SearchQuery) v.getTag());
    }

    public void notifyItemChanged(SearchQuery query) {
        // indexOf matches with equals and takes the first equal entry in the list.
        notifyItemChanged(queries.indexOf(query));
    }

    public SearchQuery getSelectedQuery() {
        return selectedQuery;
    }

    public void setSelectedQuery(SearchQuery selectedQuery) {
        // Only stores the query, so colors change when affected rows are rebound, such as through
        // notifyItemChanged.
        this.selectedQuery = selectedQuery;
    }

    public interface AdapterCallback {
        void onClick_item(SearchQuery query);
    }
}
