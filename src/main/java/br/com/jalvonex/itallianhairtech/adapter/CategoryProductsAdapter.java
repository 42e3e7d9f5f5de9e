/*
 * Lists products grouped under volumetry headers, with one header row for each distinct volumetry
 * followed by the products that share it. prepareDataSet sorts the products and flattens them into
 * a single mixed list of String headers and Product items. getItemViewType tells the entries apart
 * by their class, onCreateViewHolder inflates the matching layout, and onBindViewHolder casts both
 * the holder and the entry to bind them. Only product rows react to taps, passing their Product to
 * the listener.
 */
package br.com.jalvonex.itallianhairtech.adapter;

import android.content.Context;
import android.net.Uri;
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
import java.util.Collections;
import java.util.Comparator;

public class CategoryProductsAdapter extends RecyclerView.Adapter<CategoryProductsAdapter.ViewHolder> {
    /**
     * View types returned by getItemViewType: a String entry gives HEADER and any other entry
     * gives ITEM.
     */
    private static final int HEADER = 0;
    private static final int ITEM = 1;

    private Context mContext;
    /**
     * Mixed list: each String is a volumetry header and each Product an item that belongs under
     * the nearest header above it.
     */
    private ArrayList<Object> mDataSet;

    private OnAdapterInteractionListener mListener = null;

    public interface OnAdapterInteractionListener {
        void onProductClick(Product product);
    }

    /**
     * The given list is sorted in place by prepareDataSet, so the caller sees its own list
     * reordered.
     */
    public CategoryProductsAdapter(Context context, ArrayList<Product> products, OnAdapterInteractionListener onAdapterInteractionListener) {
        mContext = context;
        mListener = onAdapterInteractionListener;

        prepareDataSet(products);
    }

    @Override
    public int getItemViewType(int position) {
        return mDataSet.get(position) instanceof String ? HEADER : ITEM;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(mContext);

        switch (viewType) {
            case HEADER: {
                return new HeaderViewHolder(layoutInflater.inflate(R.layout.item_category_products_header_1, parent, false));
            }

            default: {
                return new ItemViewHolder(layoutInflater.inflate(R.layout.item_category_products_item_1, parent, false));
            }
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Clearing first stops a recycled holder from showing text or an image from its earlier
        // position.
        holder.clearData();

        // The casts below hold because onCreateViewHolder built the holder type from this same
        // view type.
        switch (getItemViewType(position)) {
            case HEADER: {
                onBindHeaderViewHolder((HeaderViewHolder) holder, position);
                break;
            }

            case ITEM: {
                onBindItemViewHolder((ItemViewHolder) holder, position);
                break;
            }
        }
    }

    @Override
    public int getItemCount() {
        return mDataSet.size();
    }

    /**
     * Sorting by volumetry makes equal values adjacent, so a header is inserted only where the
     * volumetry changes; with volumetries "1L", "250ml", "1L" the result is ["1L", P1, P3,
     * "250ml", P2]. A null list leaves the data set empty.
     */
    private void prepareDataSet(ArrayList<Product> products) {
        mDataSet = new ArrayList<>();

        if (products != null) {
            // Sort Products by Volumetry
            Collections.sort(products, new Comparator<Product>() {
                @Override
                public int compare(Product product1, Product product2) {
                    // Plain string order, so "1L" sorts before "250ml" because '1' comes before
                    // '2', whatever the amounts stand for.
                    return product1.getVolumetry().compareTo(product2.getVolumetry());
                }
            });

            String volumetry = null;
            for (Product product : products) {
                // The first product always starts a header, and so does every later change of
                // volumetry; both branches add the header followed by the product.
                if (volumetry == null) {
                    volumetry = product.getVolumetry();
                    mDataSet.add(volumetry);
                    mDataSet.add(product);
                }
                else if (!volumetry.equals(product.getVolumetry())) {
                    volumetry = product.getVolumetry();
                    mDataSet.add(volumetry);
                    mDataSet.add(product);
                }
                else {
                    mDataSet.add(product);
                }
            }
        }
    }

    private void onBindHeaderViewHolder(HeaderViewHolder headerViewHolder, int position) {
        String volumetry = (String) mDataSet.get(position);

        headerViewHolder.volumetryNameTextView.setText(volumetry);
    }

    private void onBindItemViewHolder(ItemViewHolder itemViewHolder, int position) {
        Product product = (Product) mDataSet.get(position);

        // Cached picture file first; otherwise the picture URL is passed to Picasso as given, with
        // the logo drawable shown if loading fails.
        if (product.hasPictureCache(mContext)) {
            Picasso.get()
                    .load(Uri.fromFile(product.getPictureCacheFile(mContext)))
                    .fit()
                    .centerInside()
                    .error(R.drawable.img_logo_2_48dp)
                    .into(itemViewHolder.productImageView);
        }
        else {
            Picasso.get()
                    .load(product.getPictureUrl())
                    .fit()
                    .centerInside()
                    .error(R.drawable.img_logo_2_48dp)
                    .into(itemViewHolder.productImageView);
        }

        // Surrounding whitespace in the product name is dropped before display.
        itemViewHolder.productNameTextView.setText(product.getName().trim());
    }

    /**
     * Common base so onBindViewHolder can call clearData on either kind of row.
     */
    public abstract class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }

        abstract protected void clearData();
    }

    private class HeaderViewHolder extends ViewHolder {
        TextView volumetryNameTextView;

        private HeaderViewHolder(View itemView) {
            super(itemView);

            volumetryNameTextView = itemView.findViewById(R.id.text_1);
        }

        @Override
        protected void clearData() {
            volumetryNameTextView.setText(null);
        }
    }

    private class ItemViewHolder extends ViewHolder implements View.OnClickListener {
        ImageView productImageView;
        TextView productNameTextView;

        private ItemViewHolder(View itemView) {
            super(itemView);
            // The whole row is tappable, and header holders get no listener.
            itemView.setOnClickListener(this);

            productImageView = itemView.findViewById(R.id.image_1);
            productNameTextView = itemView.findViewById(R.id.text_1);
        }

        @Override
        protected void clearData() {
            productImageView.setImageBitmap(null);
            productNameTextView.setText(null);
        }

        @Override
        public void onClick(View v) {
            // The cast to Product holds because only item holders have a click listener; a
            // position of -1 means the holder is no longer bound.
            if (getAdapterPosition() > -1 && mListener != null) {
                mListener.onProductClick((Product)mDataSet.get(getAdapterPosition()));
            }
        }
    }
}
