/*
 * Shows color tones two to a row, each half filled with the title, tag, subtitle and image of one
 * Media. prepareDataSet pairs consecutive media into Data rows, setDataSet rebuilds those rows and
 * notifies the RecyclerView, and onBindViewHolder fills the start half and then either fills or
 * hides the end half. ViewHolder.clearData resets a recycled row before each bind, including
 * cancelling Picasso loads still pending for it.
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

public class ColorChartBrandColorTonesAdapter extends RecyclerView.Adapter<ColorChartBrandColorTonesAdapter.ViewHolder> {
    private Context mContext;
    /**
     * Rows of up to two media; getItemCount counts rows, so five media give three rows.
     */
    private ArrayList<Data> mDataSet;

    private OnAdapterInteractionListener mListener;

    public interface OnAdapterInteractionListener {
        void onToneClick(Media media);
    }

    public ColorChartBrandColorTonesAdapter(Context context, OnAdapterInteractionListener onAdapterInteractionListener) {
        mContext = context;
        mListener = onAdapterInteractionListener;

        // A null list gives an empty data set, so getItemCount returns 0.
        prepareDataSet(null);
    }

    public ColorChartBrandColorTonesAdapter(Context context, ArrayList<Media> medias, OnAdapterInteractionListener onAdapterInteractionListener) {
        mContext = context;
        mListener = onAdapterInteractionListener;

        prepareDataSet(medias);
    }

    /**
     * Walks the media in order, putting the even-indexed ones at the start of a new row and the
     * odd-indexed ones at its end; media M0 to M4 give rows [M0, M1], [M2, M3] and [M4, none].
     */
    private void prepareDataSet(ArrayList<Media> medias) {
        mDataSet = new ArrayList<>();

        if (medias != null) {
            Data data = null;
            for (int i=0; i<medias.size(); i++) {
                // A null data means the next media starts a row; after a row is completed it is
                // reset to null.
                if (data == null) {
                    data = new Data();
                    data.startMedia = medias.get(i);
                }
                else {
                    data.endMedia = medias.get(i);
                    mDataSet.add(data);

                    data = null;
                }
            }

            // An odd count leaves one unfinished row holding only a start media, which is still
            // kept.
            if (data != null) {
                mDataSet.add(data);
            }
        }
    }

    public void setDataSet(ArrayList<Media> medias, boolean notify) {
        // Taken before rebuilding, since getItemCount reads the new row list afterwards and the
        // removal notice needs the old size.
        int itemCount = getItemCount();

        prepareDataSet(medias);

        // With notify, every old row is reported removed and the new rows inserted so changes can
        // animate; otherwise a single full refresh is sent.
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
        return new ViewHolder(layoutInflater.inflate(R.layout.item_color_chart_brand_color_tone_1, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Resets texts, visibility and images so nothing from the holder's previous row remains.
        holder.clearData();

        Data data = mDataSet.get(position);
        // Every row has a start media, so the start half is always shown.
        holder.startContainerView.setVisibility(View.VISIBLE);
        holder.startNumberTextView.setText(data.startMedia.getTitle());
        holder.startSubNumberTextView.setText(data.startMedia.getTag());
        holder.startTitleTextView.setText(data.startMedia.getSubTitle());
        // A cached content file is loaded if present; failed loads show the logo drawable.
        if (data.startMedia.hasContentCache(mContext)) {
            Picasso.get()
                    .load(Uri.fromFile(data.startMedia.getContentCacheFile(mContext)))
                    .fit()
                    .centerCrop()
                    .error(R.drawable.img_logo_2_48dp)
                    .into(holder.startImageView);
        }
        else if (data.startMedia.getContentUrl() != null && Patterns.WEB_URL.matcher(data.startMedia.getContentUrl()).matches()) {
            // The URL is loaded only when it is non-null and matches a web URL pattern; otherwise
            // the image stays empty from clearData.
            Picasso.get()
                    .load(data.startMedia.getContentUrl())
                    .fit()
                    .centerCrop()
                    .error(R.drawable.img_logo_2_48dp)
                    .into(holder.startImageView);
        }

        // endMedia is null only on a final row built from an odd media count.
        if (data.endMedia != null) {
            holder.endContainerView.setVisibility(View.VISIBLE);
            holder.endNumberTextView.setText(data.endMedia.getTitle());
            holder.endSubNumberTextView.setText(data.endMedia.getTag());
            holder.endTitleTextView.setText(data.endMedia.getSubTitle());
            if (data.endMedia.hasContentCache(mContext)) {
                Picasso.get()
                        .load(Uri.fromFile(data.endMedia.getContentCacheFile(mContext)))
                        .fit()
                        .centerCrop()
                        .error(R.drawable.img_logo_2_48dp)
                        .into(holder.endImageView);
            }
            else if (data.endMedia.getContentUrl() != null && Patterns.WEB_URL.matcher(data.endMedia.getContentUrl()).matches()) {
                Picasso.get()
                        .load(data.endMedia.getContentUrl())
                        .fit()
                        .centerCrop()
                        .error(R.drawable.img_logo_2_48dp)
                        .into(holder.endImageView);
            }
        }
        else {
            // The end half is hidden rather than left blank, so a one-tone row shows a single
            // tone.
            holder.endContainerView.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return mDataSet.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        View startContainerView;
        TextView startNumberTextView;
        TextView startSubNumberTextView;
        TextView startTitleTextView;
        ImageView startImageView;

        View endContainerView;
        TextView endNumberTextView;
        TextView endSubNumberTextView;
        TextView endTitleTextView;
        ImageView endImageView;

        public ViewHolder(View itemView) {
            super(itemView);

            startContainerView = itemView.findViewById(R.id.container_1);
            startNumberTextView = itemView.findViewById(R.id.text_1);
            startSubNumberTextView = itemView.findViewById(R.id.text_2);
            startTitleTextView = itemView.findViewById(R.id.text_3);
            startImageView = itemView.findViewById(R.id.image_1);

            endContainerView = itemView.findViewById(R.id.container_2);
            endNumberTextView = itemView.findViewById(R.id.text_4);
            endSubNumberTextView = itemView.findViewById(R.id.text_5);
            endTitleTextView = itemView.findViewById(R.id.text_6);
            endImageView = itemView.findViewById(R.id.image_2);
        }

        /**
         * Cancelling before clearing keeps an image still loading for the holder's old position
         * from landing on the new one.
         */
        public void clearData() {
            startContainerView.setVisibility(View.VISIBLE);
            startNumberTextView.setText(null);
            startTitleTextView.setText(null);
            Picasso.get().cancelRequest(startImageView);
            startImageView.setImageBitmap(null);

            endContainerView.setVisibility(View.VISIBLE);
            endNumberTextView.setText(null);
            endTitleTextView.setText(null);
            Picasso.get().cancelRequest(endImageView);
            endImageView.setImageBitmap(null);
        }
    }

    /**
     * One row: startMedia is always set by prepareDataSet, endMedia may be null.
     */
    private class Data {
        Media startMedia;
        Media endMedia;
    }
}
