/*
 * Shows media entries as tiles made of two stacked images, a background from the media's content
 * and a foreground from its thumbnail, and reports a tapped media to a listener. Each image
 * separately prefers its local cache file, then a web URL that is non-null, non-empty and matches
 * WEB_URL. Otherwise that image stays blank after clearData. setDataSet copies the caller's list
 * into a new one and notifies the RecyclerView.
 */
package br.com.jalvonex.itallianhairtech.adapter;

import android.content.Context;
import android.net.Uri;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.jalvonex.itallianhairtech.R;
import br.com.jalvonex.itallianhairtech.model.Media;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class VideoMediasAdapter extends RecyclerView.Adapter<VideoMediasAdapter.ViewHolder> {

    private Context mContext;
    private ArrayList<Media> mDataSet;
    private OnAdapterInteractionListener mListener = null;

    public VideoMediasAdapter(Context context, ArrayList<Media> dataSet, OnAdapterInteractionListener listener) {
        this.mContext = context;
        this.mListener = listener;
        // Must be non-null before setDataSet runs, because setDataSet calls getItemCount, and so
        // mDataSet.size(), to record the old count.
        this.mDataSet = new ArrayList<>();

        setDataSet(dataSet, false);
    }

    /**
     * A null dataSet empties the list. With animate true, the old rows are reported removed and
     * the new rows inserted at position 0; with false, one full refresh is sent.
     */
    public void setDataSet(ArrayList<Media> dataSet, boolean animate) {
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
        View view = inflater.inflate(R.layout.item_video_medias_1, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        viewHolder.clearData();

        Media media = mDataSet.get(position);

        if (media.hasContentCache(mContext)) {
            // The background is cropped to fill its view (centerCrop), while the foreground
            // thumbnail below is scaled to fit inside its view (centerInside).
            Picasso.get().load(Uri.fromFile(media.getContentCacheFile(mContext))).fit().centerCrop().error(R.drawable.img_logo_2_48dp).into(viewHolder.backgroundImageView);
        } else if (media.getContentUrl() != null && !media.getContentUrl().isEmpty() && Patterns.WEB_URL.matcher(media.getContentUrl()).matches()) {
            Picasso.get().load(media.getContentUrl()).fit().centerCrop().error(R.drawable.img_logo_2_48dp).into(viewHolder.backgroundImageView);
        }

        // The thumbnail choice does not depend on the content branch above, so a tile can show one
        // image without the other.
        if (media.hasThumbnailCache(mContext)) {
            Picasso.get().load(Uri.fromFile(media.getThumbnailCacheFile(mContext))).fit().centerInside().error(R.drawable.img_logo_2_48dp).into(viewHolder.foregroundImageView);
        } else if (media.getThumbnailUrl() != null && !media.getThumbnailUrl().isEmpty() && Patterns.WEB_URL.matcher(media.getThumbnailUrl()).matches()) {
            Picasso.get().load(media.getThumbnailUrl()).fit().centerInside().error(R.drawable.img_logo_2_48dp).into(viewHolder.foregroundImageView);
        }
    }

    @Override
    public int getItemCount() {
        return mDataSet.size();
    }

    public interface OnAdapterInteractionListener {

        void showMediaVideos(Media media);

    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView backgroundImageView;
        ImageView foregroundImageView;

        public ViewHolder(View itemView) {
            super(itemView);

            backgroundImageView = itemView.findViewById(R.id.image_1);
            foregroundImageView = itemView.findViewById(R.id.image_2);

            itemView.setOnClickListener(this);
        }

        /**
         * Blanks both images of the recycled tile before it is bound again.
         */
        public void clearData() {
            backgroundImageView.setImageBitmap(null);
            foregroundImageView.setImageBitmap(null);
        }

        @Override
        public void onClick(View view) {
            // -1 means the holder has no position. Such taps, and taps with no listener, are
            // ignored.
            if (getAdapterPosition() > -1 && mListener != null) {
                mListener.showMediaVideos(mDataSet.get(getAdapterPosition()));
            }
        }

    }

}
