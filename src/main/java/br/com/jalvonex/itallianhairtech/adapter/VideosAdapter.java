/*
 * Lists videos as rows with a thumbnail and a title. Tapping the thumbnail asks the listener to
 * show the video, and tapping the share view asks it to share the video. setDataSet copies the
 * caller's list and notifies the RecyclerView. onBindViewHolder clears the recycled row, loads the
 * thumbnail only when its URL matches WEB_URL, and sets the title.
 */
package br.com.jalvonex.itallianhairtech.adapter;

import android.content.Context;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.jalvonex.itallianhairtech.R;
import br.com.jalvonex.itallianhairtech.model.Video;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class VideosAdapter extends RecyclerView.Adapter<VideosAdapter.ViewHolder> {

    private Context mContext;
    private ArrayList<Video> mDataSet;
    private OnAdapterInteractionListener mListener = null;

    public VideosAdapter(Context context, ArrayList<Video> dataSet, OnAdapterInteractionListener listener) {
        this.mContext = context;
        this.mListener = listener;
        // Set before setDataSet, which reads getItemCount for the old count and would otherwise
        // call size() on null.
        this.mDataSet = new ArrayList<>();

        setDataSet(dataSet, false);
    }

    /**
     * A null dataSet empties the list. The old count is read before the list is replaced, so the
     * removal notice covers the rows shown before the change.
     */
    public void setDataSet(ArrayList<Video> dataSet, boolean animate) {
        int oldItemCount = getItemCount();

        this.mDataSet = new ArrayList<>();

        if (dataSet != null) {
            this.mDataSet.addAll(dataSet);
        }

        if (animate) {
            notifyItemRangeRemoved(0, oldItemCount);
            notifyItemRangeInserted(0, getItemCount());
        } else {
            notifyDataSetChanged();
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View view = inflater.inflate(R.layout.item_videos_1, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        viewHolder.clearData();

        Video video = mDataSet.get(position);

        // An empty thumbnail URL, or one that fails WEB_URL, loads nothing and leaves the image
        // blank. Unlike the other adapters, no local cache file is checked here.
        if (!video.getThumbnailUrl().isEmpty() && Patterns.WEB_URL.matcher(video.getThumbnailUrl()).matches()) {
            Picasso.get().load(video.getThumbnailUrl()).fit().centerCrop().error(R.drawable.img_logo_2_48dp).into(viewHolder.thumbnailImageView);
        }

        viewHolder.titleTextView.setText(video.getTitle());
    }

    @Override
    public int getItemCount() {
        return mDataSet.size();
    }

    public interface OnAdapterInteractionListener {

        void showVideo(Video video);

        void shareVideo(Video video);

    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView thumbnailImageView;
        View shareView;
        TextView titleTextView;

        public ViewHolder(View itemView) {
            super(itemView);

            thumbnailImageView = itemView.findViewById(R.id.image_1);
            shareView = itemView.findViewById(R.id.view_1);
            titleTextView = itemView.findViewById(R.id.text_1);

            // Only the thumbnail and the share view take clicks; the title and the rest of the row
            // do not react.
            thumbnailImageView.setOnClickListener(this);
            shareView.setOnClickListener(this);
        }

        public void clearData() {
            thumbnailImageView.setImageBitmap(null);
            titleTextView.setText(null);
        }

        @Override
        public void onClick(View view) {
            // -1 means the holder has no position. Such taps, and taps with no listener, are
            // ignored.
            if (getAdapterPosition() > -1 && mListener != null) {
                Video video = mDataSet.get(getAdapterPosition());

                // The action is chosen by view identity. A tap on the thumbnail shows the video
                // and a tap on the share view shares it; no other view has this listener.
                if (view == thumbnailImageView) {
                    mListener.showVideo(video);
                } else if (view == shareView) {
                    mListener.shareVideo(video);
                }
            }
        }

    }

}
