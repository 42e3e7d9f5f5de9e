/*
 * Shows a list of Media items as image tiles in a RecyclerView and reports a tapped tile to a
 * listener. The adapter keeps its own copy of the list, and setDataSet replaces that copy whole.
 * Binding loads each image with Picasso, from the item's cached file if there is one and otherwise
 * from its URL, and a tap looks up the Media at the holder's current position.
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

public class ColorChartBrandsAdapter extends RecyclerView.Adapter<ColorChartBrandsAdapter.ViewHolder> {

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        ImageView imageView;

        public ViewHolder(View v){
            super(v);
            imageView = v.findViewById(R.id.image_1);
            v.setOnClickListener(this);
        }

        public void clearData(){
            // Blanks the image before a rebind so a recycled holder does not show the previous
            // item while the new load runs; an item with no cache and no valid URL stays blank.
            imageView.setImageBitmap(null);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition returns -1 (NO_POSITION) while the holder is being removed or
            // laid out, so those taps are ignored, and so are taps when there is no listener.
            if(getAdapterPosition() > -1 && mListener != null){
                mListener.onBrandClick(mDataSet.get(getAdapterPosition()));
            }
        }
    }

    public interface OnAdapterInteractionListener{
        void onBrandClick(Media brand);
    }

    private Context mContext;
    private OnAdapterInteractionListener mListener;
    private ArrayList<Media> mDataSet;

    public ColorChartBrandsAdapter(Context c, OnAdapterInteractionListener listener){
        mContext = c;
        mListener = listener;
        mDataSet = new ArrayList<>();
    }

    public ColorChartBrandsAdapter(Context c, OnAdapterInteractionListener listener, ArrayList<Media> dataSet){
        mContext = c;
        mListener = listener;
        mDataSet = new ArrayList<>();
        // Copies the given list, so later changes by the caller do not reach the adapter; here
        // dataSet must not be null, because addAll on null throws.
        mDataSet.addAll(dataSet);
    }

    public void setDataSet(ArrayList<Media> dataSet, boolean notifyAnimations){
        // Read before the swap because the removal notice needs the old size; for example, 4 rows
        // are reported removed and then 6 inserted.
        int oldItemCount = getItemCount();

        mDataSet = new ArrayList<>();
        if(dataSet != null) mDataSet.addAll(dataSet);

        if(notifyAnimations){
            notifyItemRangeRemoved(0, oldItemCount);
            notifyItemRangeInserted(0, getItemCount());
        }else{
            notifyDataSetChanged();
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.item_color_chart_brand_1, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.clearData();
        final Media brand = mDataSet.get(position);
        // The cached file takes priority over the URL; fit and centerInside scale the whole image
        // into the view, and the logo drawable is shown if loading fails.
        if(brand.hasContentCache(mContext)){
            Picasso.get()
                    .load(Uri.fromFile(brand.getContentCacheFile(mContext)))
                    .fit()
                    .centerInside()
                    .error(R.drawable.img_logo_2_48dp)
                    .into(holder.imageView);
        }else if(brand.getContentUrl() != null && Patterns.WEB_URL.matcher(brand.getContentUrl()).matches()){
            Picasso.get()
                    .load(brand.getContentUrl())
                    .fit()
                    .centerInside()
                    .error(R.drawable.img_logo_2_48dp)
                    .into(holder.imageView);
        }
    }

    @Override
    public int getItemCount() {
        return mDataSet.size();
    }
}
