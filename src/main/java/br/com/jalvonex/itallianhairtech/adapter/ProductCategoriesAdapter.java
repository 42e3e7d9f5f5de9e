/*
 * Shows product categories as image tiles and passes the tapped category's Media to a listener.
 * Images load with Picasso from the item's cached file when there is one, otherwise from its URL
 * if that matches a web address. Each image is scaled to fill the view with centerCrop.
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

public class ProductCategoriesAdapter extends RecyclerView.Adapter<ProductCategoriesAdapter.ViewHolder> {

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        ImageView imageView;

        public ViewHolder(View v){
            super(v);
            imageView = v.findViewById(R.id.image_1);
            // Only the image is clickable, so taps elsewhere in the row do nothing.
            imageView.setOnClickListener(this);
        }

        public void clearData(){
            // Cancelling the pending load stops an earlier item's image from arriving late in a
            // recycled view; visibility is then reset to visible.
            Picasso.get().cancelRequest(imageView);
            imageView.setImageBitmap(null);
            imageView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onClick(View v) {
            // Also checks the upper bound, so a position past the end of the current list is
            // ignored instead of failing in get.
            if(getAdapterPosition() > -1 && getAdapterPosition() < mDataSet.size() && mListener != null) mListener.showProductCategory(mDataSet.get(getAdapterPosition()));
        }
    }

    public interface OnAdapterInteractionListener{
        void showProductCategory(Media category);
    }

    private Context mContext;
    private OnAdapterInteractionListener mListener = null;
    private ArrayList<Media> mDataSet = new ArrayList<>();

    public ProductCategoriesAdapter(Context c, OnAdapterInteractionListener listener){
        mContext = c;
        mListener = listener;
    }

    public ProductCategoriesAdapter(Context c, ArrayList<Media> dataSet, OnAdapterInteractionListener listener){
        mContext = c;
        // Keeps the caller's list itself; setDataSet, by contrast, makes a copy and throws on a
        // null list.
        mDataSet = dataSet;
        mListener = listener;
    }

    public void setDataSet(ArrayList<Media> dataSet, boolean notifyAnimations){
        int oldItemCount = getItemCount();
        mDataSet = new ArrayList<>(dataSet);

        if(notifyAnimations){
            // The old count, read before the swap, is reported removed and then the whole new list
            // inserted, for example 3 removed and 5 inserted.
            notifyItemRangeRemoved(0, oldItemCount);
            notifyItemRangeInserted(0, getItemCount());
        }else{
            notifyDataSetChanged();
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.item_product_categories_1, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.clearData();
        final Media category = mDataSet.get(position);
        // An item with neither a cache file nor a web URL keeps the blank image left by clearData.
        if(category.hasContentCache(mContext)){
            Picasso.get()
                    .load(Uri.fromFile(category.getContentCacheFile(mContext)))
                    .fit()
                    .centerCrop()
                    .error(R.drawable.img_logo_2_48dp)
                    .into(holder.imageView);
        }else if(category.getContentUrl() != null && Patterns.WEB_URL.matcher(category.getContentUrl()).matches()){
            Picasso.get()
                    .load(category.getContentUrl())
                    .fit()
                    .centerCrop()
                    .error(R.drawable.img_logo_2_48dp)
                    .into(holder.imageView);
        }
    }

    @Override
    public int getItemCount() {
        return mDataSet.size();
    }
}
