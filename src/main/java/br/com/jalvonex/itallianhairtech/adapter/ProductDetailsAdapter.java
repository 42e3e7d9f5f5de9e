/*
 * Shows a list of products in a RecyclerView, one row per product with its picture and trimmed
 * name, and reports the product of a tapped row to a listener. The adapter keeps its own list:
 * setDataSet builds a new one from the caller's list and then tells the RecyclerView how to
 * refresh. For each row, onBindViewHolder first resets the recycled holder through clearData and
 * then loads the picture, taking the local cache file when the product has one and its web URL
 * otherwise. The ViewHolder handles clicks by looking up the clicked position in the adapter's
 * current list.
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
import br.com.jalvonex.itallianhairtech.model.Product;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ProductDetailsAdapter extends RecyclerView.Adapter<ProductDetailsAdapter.ViewHolder> {

    private Context mContext;
    /**
     * The adapter owns this list. The caller's ArrayList is never stored, only its elements are
     * copied in, so adding to or removing from the caller's list later has no effect here until
     * setDataSet is called again.
     */
    private ArrayList<Product> mDataSet = new ArrayList<>();
    private OnAdapterInteractionListener mListener = null;

    /**
     * Starts with the empty list from the field initializer, so no rows appear until setDataSet is
     * called.
     */
    public ProductDetailsAdapter(Context context, OnAdapterInteractionListener listener) {
        this.mContext = context;
        this.mListener = listener;
    }

    /**
     * A null dataSet gives an empty adapter instead of a null list, which keeps getItemCount and
     * onBindViewHolder working.
     */
    public ProductDetailsAdapter(Context context, ArrayList<Product> dataSet, OnAdapterInteractionListener listener) {
        this.mContext = context;
        this.mListener = listener;
        this.mDataSet = new ArrayList<>();

        if (dataSet != null) {
            this.mDataSet.addAll(dataSet);
        }
    }

    /**
     * oldItemCount is read before the list is replaced, because the removal notice has to describe
     * the old size. For example, going from 3 to 5 products with animate true sends remove(0, 3)
     * and then insert(0, 5). With animate false it sends a single full refresh. A null dataSet
     * empties the list.
     */
    public void setDataSet(ArrayList<Product> dataSet, boolean animate) {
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
        View view = inflater.inflate(R.layout.item_category_products_item_1, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        // Holders are recycled, so the old request and content are cleared first. Without this, a
        // late load for an earlier product could land in this row, or a row without a picture
        // could keep the previous product's image.
        viewHolder.clearData();

        Product product = mDataSet.get(position);

        // The cache file takes priority over the URL. An empty URL, or one that fails the WEB_URL
        // pattern, loads nothing and leaves the image blank after clearData.
        if (product.hasPictureCache(mContext)) {
            Picasso.get().load(Uri.fromFile(product.getPictureCacheFile(mContext))).fit().centerInside().error(R.drawable.img_logo_2_48dp).into(viewHolder.productImageView);
        } else if (!product.getPictureUrl().isEmpty() && Patterns.WEB_URL.matcher(product.getPictureUrl()).matches()) {
            Picasso.get().load(product.getPictureUrl()).fit().centerInside().error(R.drawable.img_logo_2_48dp).into(viewHolder.productImageView);
        }

        viewHolder.productNameTextView.setText(product.getName().trim());
    }

    @Override
    public int getItemCount() {
        return mDataSet.size();
    }

    public interface OnAdapterInteractionListener {

        void showProduct(Product product);

    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView productImageView;
        TextView productNameTextView;

        private ViewHolder(View itemView) {
            super(itemView);

            productImageView = itemView.findViewById(R.id.image_1);
            productNameTextView = itemView.findViewById(R.id.text_1);

            itemView.setOnClickListener(this);
        }

        /**
         * Cancels any Picasso load still pending for this image view before blanking it, so that
         * load cannot finish later into the reused view.
         */
        public void clearData() {
            Picasso.get().cancelRequest(productImageView);
            productImageView.setImageBitmap(null);
            productNameTextView.setText(null);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition returns -1 when the holder has no position, for example while its
            // row is being removed. Clicks in that state, or with no listener, are ignored.
            if (getAdapterPosition() > -1 && mListener != null) {
                mListener.showProduct(mDataSet.get(getAdapterPosition()));
            }
        }

    }

}
