/*
 * Shows brand logos two to a row and reports a tapped logo back through
 * OnAdapterInteractionListener. setDataSet pairs the flat brand list into Data rows,
 * onBindViewHolder loads each logo from its local cache file when one exists or else from its URL
 * through Picasso, and ViewHolder.onClick maps the tapped image back to the Brand of its row.
 * Binding and click handling both read mDataSet by adapter position, so the rows should be
 * replaced through setDataSet, which also sends the change notifications.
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
import br.com.jalvonex.itallianhairtech.model.Brand;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class BrandsAdapter extends RecyclerView.Adapter<BrandsAdapter.ViewHolder> {
    private Context mContext;
    /**
     * One entry per row, each holding up to two brands; getItemCount is the number of rows, not
     * brands.
     */
    private ArrayList<Data> mDataSet = new ArrayList<>();

    /**
     * May stay null, in which case taps are ignored.
     */
    private OnAdapterInteractionListener mListener = null;

    public interface OnAdapterInteractionListener {
        void showBrand(Brand brand);
    }

    public BrandsAdapter(Context context, OnAdapterInteractionListener onAdapterInteractionListener) {
        mContext = context;
        mListener = onAdapterInteractionListener;
    }

    public BrandsAdapter(Context context, ArrayList<Data> dataSet, OnAdapterInteractionListener onAdapterInteractionListener) {
        mContext = context;
        mDataSet = dataSet;
        mListener = onAdapterInteractionListener;
    }

    /**
     * Rebuilds the rows by filling a Data with a start brand, then an end brand, and starting a
     * new Data after each pair, so brands A, B, C give rows [A, B] and [C, none].
     */
    public void setDataSet(ArrayList<Brand> brands, boolean notify) {
        // Read before mDataSet is replaced, because getItemCount reports the new size afterwards
        // and the removal notice needs the old one.
        int itemCount = getItemCount();

        mDataSet = new ArrayList<>();
        Data data = new Data();
        for (Brand b : brands) {
            if (data.startMedia == null) {
                data.startMedia = b;
            }
            else if (data.endMedia == null) {
                data.endMedia = b;
                mDataSet.add(data);

                data = new Data();
            }
            else {
                mDataSet.add(data);

                data = new Data();
                data.startMedia = b;
            }
        }

        // An odd brand count leaves a half-filled Data, which is still added as a last row with
        // only a start brand.
        if (data.startMedia != null) {
            mDataSet.add(data);
        }

        // With notify, the old rows are reported removed and the new ones inserted, so the
        // RecyclerView can animate the swap; otherwise a plain full refresh is sent.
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
        return new ViewHolder(layoutInflater.inflate(R.layout.item_brands_1, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        // Recycled holders still show the previous row's logos, so they are blanked before this
        // row is bound.
        viewHolder.clearData();

        Data data = mDataSet.get(position);
        // A locally cached file is preferred over the network.
        if (data.startMedia.hasContentCache(mContext)) {
            Picasso.get()
                    .load(Uri.fromFile(data.startMedia.getContentCacheFile(mContext)))
                    .fit()
                    .centerCrop()
                    .error(R.drawable.img_logo_2_48dp)
                    .into(viewHolder.startImageView);
        }
        else if (data.startMedia.getContentUrl() != null && Patterns.WEB_URL.matcher(data.startMedia.getContentUrl()).matches()) {
            // The URL is used only when it is non-null and matches a web URL pattern; otherwise
            // the image stays blank from clearData.
            Picasso.get()
                    .load(data.startMedia.getContentUrl())
                    .fit()
                    .centerCrop()
                    .error(R.drawable.img_logo_2_48dp)
                    .into(viewHolder.startImageView);
        }

        // endMedia is null only on a last, odd row.
        if (data.endMedia != null) {
            if (data.endMedia.hasContentCache(mContext)) {
                Picasso.get()
                        .load(Uri.fromFile(data.endMedia.getContentCacheFile(mContext)))
                        .fit()
                        .centerCrop()
                        .error(R.drawable.img_logo_2_48dp)
                        .into(viewHolder.endImageView);
            }
            else if (data.endMedia.getContentUrl() != null && Patterns.WEB_URL.matcher(data.endMedia.getContentUrl()).matches()) {
                Picasso.get()
                        .load(data.endMedia.getContentUrl())
                        .fit()
                        .centerCrop()
                        .error(R.drawable.img_logo_2_48dp)
                        .into(viewHolder.endImageView);
            }
        }
    }

    @Override
    public int getItemCount() {
        return mDataSet.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView startImageView;
        ImageView endImageView;

        public ViewHolder(View itemView) {
            super(itemView);

            startImageView = itemView.findViewById(R.id.image_1);
            endImageView = itemView.findViewById(R.id.image_2);

            startImageView.setOnClickListener(this);
            endImageView.setOnClickListener(this);
        }

        public void clearData() {
            startImageView.setImageBitmap(null);
            startImageView.setVisibility(View.VISIBLE);

            endImageView.setImageBitmap(null);
            endImageView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition is -1 while the holder has no current position, such as during a
            // pending layout, so such taps are dropped.
            if (getAdapterPosition() > -1 && mListener != null) {
                Data data = mDataSet.get(getAdapterPosition());

                // A tap on the end image of a one-brand row does nothing, because its endMedia is
                // null.
                if (v == startImageView) {
                    mListener.showBrand(data.startMedia);
                }
                else if (v == endImageView && data.endMedia != null) {
                    mListener.showBrand(data.endMedia);
                }
            }
        }
    }

    /**
     * A row of up to two brands; the names are kept from the other two-per-row adapters.
     */
    private class Data {
        Brand startMedia;
        Brand endMedia;

        public Data() {
        }

        public Data(Brand startMedia, Brand endMedia) {
            this.startMedia = startMedia;
            this.endMedia = endMedia;
        }
    }
}
