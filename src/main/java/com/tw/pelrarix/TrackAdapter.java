/*
 * Binds one album's parallel track-name and artist lists to track_item rows. Row taps go, with the
 * adapter position, to the listener set by setTrackClickListener.
 */
package com.tw.pelrarix;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

/**
 * Lists the tracks of one album, with their artists.
 */
public class TrackAdapter extends RecyclerView.Adapter<TrackAdapter.TrackViewHolder> {
    private Context context;
    private Album album;
    private TrackClickListener trackClickListener;

    /**
     * Keeps the album picked here. albumIndex must be within albums, or get throws.
     */
    public TrackAdapter(Context context, int albumIndex, List<Album> albums) {
        this.context = context;
        this.album = albums.get(albumIndex);
    }

    public void setTrackClickListener(TrackClickListener listener) {
        this.trackClickListener = listener;
    }

    @Override
    public TrackViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TrackViewHolder(LayoutInflater.from(context).inflate(R.layout.track_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final TrackViewHolder holder, int position) {
        holder.nameView.setText(album.trackNames.get(position));
        holder.artistView.setText(album.artistNames.get(position));
        // Set again on each bind, so a recycled row's listener is replaced with one for its new
        // holder.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, taps do nothing. The position is read when tapped, so it
                // follows the row's current place.
                if (trackClickListener != null)
                    trackClickListener.onTrackClick(v, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        // Counts trackNames; artistNames must hold at least as many entries for binding to
        // succeed.
        return album.trackNames.size();
    }

    class TrackViewHolder extends RecyclerView.ViewHolder {
        TextView nameView, artistView;

        TrackViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tvtrackname);
            artistView = itemView.findViewById(R.id.tvtrackartist);
        }
    }
}
