/*
 * Shows a flat list of color swatches, one Media per row with its image and title, and hands the
 * Media of a tapped title to the listener. The adapter keeps its own list, filled at construction
 * or replaced by setDataSet, and both binding and click handling read that list by adapter
 * position.
 */
package br.com.jalvonex.itallianhairtech.adapter;

import android.content.Context;
import android.net.Uri;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.jalvonex.itallianhairtech.R;
import br.com.jalvonex.itallianhairtech.model.Media;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ColorChartBrandColorsAdapter extends RecyclerView.Adapter<ColorChartBrandColorsAdapter.ViewHolder> {
    private Context mContext;
    /**
     * A list owned by the adapter, so adding to or removing from the caller's list later does not
     * change what is shown.
     */
    private ArrayList<Media> mDataSet;

    private OnAdapterInteractionListener mListener;

    public interface OnAdapterInteractionListener {
        void onColorClick(Media media);
    }

    public ColorChartBrandColorsAdapter(Context context, OnAdapterInteractionListener onAdapterInteractionListener) {
        mContext = context;
        mListener = onAdapterInteractionListener;

        mDataSet = new ArrayList<>();
    }

    public ColorChartBrandColorsAdapter(Context context, OnAdapterInteractionListener onAdapterInteractionListener, ArrayList<Media> dataset) {
        mContext = context;
        mListener = onAdapterInteractionListener;

        // Copies the given entries into a new list; the Media objects themselves are shared with
        // the caller.
        mDataSet = new ArrayList<>();
        mDataSet.addAll(dataset);
    }

    public void setDataSet(ArrayList<Media> medias, boolean notify) {
        // Read before the list is replaced, because getItemCount reports the new size afterwards
        // and the removal notice needs the old one.
        int itemCount = getItemCount();

        mDataSet = new ArrayList<>();
        // A null list leaves the adapter empty.
        if (medias != null) {
            mDataSet.addAll(medias);
        }

        // With notify, all old rows are reported removed and the new ones inserted; otherwise a
        // plain full refresh is sent.
        if (notify) {
            notifyItemRangeRemoved(0, itemCount);
            notifyItemRangeInserted(0, getItemCount());
        }
        else {
            notifyDataSetChanged();
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(mContext);
        return new ViewHolder(layoutInflater.inflate(R.layout.item_color_chart_brand_color_1, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Clears the image and title left from the holder's previous position.
        holder.clearData();

        Media media = mDataSet.get(position);
        // A cached file is preferred; a URL is tried only if it matches a web URL pattern, and
        // otherwise the image stays empty.
        if (media.hasContentCache(mContext)) {
            Picasso.get()
                    .load(Uri.fromFile(media.getContentCacheFile(mContext)))
                    .fit()
                    .centerCrop()
                    .error(R.drawable.img_logo_2_48dp)
                    .into(holder.imageView);
        }
        else if (media.getContentUrl() != null && Patterns.WEB_URL.matcher(media.getContentUrl()).matches()) {
            Picasso.get()
                    .load(media.getContentUrl())
                    .fit()
                    .centerCrop()
                    .error(R.drawable.img_logo_2_48dp)
                    .into(holder.imageView);
        }
        holder.textView.setText(media.getTitle());
    }

    @Override
    public int getItemCount() {
        return mDataSet.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView imageView;
        TextView textView;

        public ViewHolder(View itemView) {
            super(itemView);

            imageView = itemView.findViewById(R.id.image_1);
            textView = itemView.findViewById(R.id.text_1);
            // Only the title text reacts to taps, not the swatch image.
            textView.setOnClickListener(this);
        }

        public void clearData() {
            imageView.setImageBitmap(null);
            textView.setText(null);
        }

        @Override
        public void onClick(View v) {
            // A position of -1 means the holder is no longer bound, so the tap is dropped; taps
            // are also ignored when no listener was given.
            if (getAdapterPosition() > -1 && mListener != null) {
                mListener.onColorClick(mDataSet.get(getAdapterPosition()));
            }
        }
    }
}
