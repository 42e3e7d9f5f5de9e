/*
 * Lays products out two per row in a RecyclerView and reports which product of a row was tapped.
 * setDataSet folds the flat product list into Data pairs (start, end); when the count is odd, the
 * last product gets a row of its own with no end product. onBindViewHolder resets the recycled
 * holder through clearData, which first makes every part visible again. It then fills the start
 * half, and either fills the end half or hides it together with the vertical divider. The last row
 * also hides its horizontal divider. onClick maps a tap on either half back to the matching
 * product of the current pair list.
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

public class ProductsAdapter extends RecyclerView.Adapter<ProductsAdapter.ViewHolder> {

    private Context mContext;
    /**
     * Holds rows, not products. For n products it holds (n + 1) / 2 entries using integer
     * division, so 5 products give 3 rows and 4 products give 2.
     */
    private ArrayList<Data> mDataSet = new ArrayList<>();
    private OnAdapterInteractionListener mListener = null;

    /**
     * The rows are built at once through setDataSet without animation. A null list gives no rows.
     */
    public ProductsAdapter(Context context, ArrayList<Product> dataSet, OnAdapterInteractionListener listener) {
        this.mContext = context;
        this.mListener = listener;
        setDataSet(dataSet, false);
    }

    public void setDataSet(ArrayList<Product> dataSet, boolean animate) {
        // This is the old row count, not the old product count, so the removal notice matches what
        // the RecyclerView was last told.
        int oldItemCount = getItemCount();

        this.mDataSet = new ArrayList<>();

        if (dataSet != null) {
            // Products are grouped in pairs, one row per pair
            Data data = null;

            // Trace for products A, B, C: A opens a pair, B closes it and (A, B) is stored, then C
            // opens a new pair that the loop never closes.
            for (Product product : dataSet) {
                if (data == null) {
                    data = new Data();
                    data.startProduct = product;
                } else if (data.endProduct == null) {
                    data.endProduct = product;
                    this.mDataSet.add(data);
                    data = null;
                }
            }

            // Stores the unclosed pair, so C in the trace above becomes the row (C, null). With an
            // even count, data is null at this point and nothing more is added.
            if (data != null && data.startProduct != null && data.endProduct == null) {
                this.mDataSet.add(data);
            }
        }

        // The counts passed to these notices are row counts, matching getItemCount.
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
        View view = inflater.inflate(R.layout.item_products_1, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        viewHolder.clearData();

        // Every stored row has a start product; only endProduct can be null.
        Data data = mDataSet.get(position);
        Product product = data.startProduct;

        // The cache file is checked first. The two URL branches below run only when no cache file
        // exists.
        if (product.hasPictureCache(mContext)) {
            Picasso.get().load(Uri.fromFile(product.getPictureCacheFile(mContext))).fit().centerInside().error(R.drawable.img_logo_2_48dp).into(viewHolder.startProductImageView);
        } else if (product.getPictureUrl() != null && product.getPictureUrl().trim().isEmpty()) {
            // Picasso takes no blank path, so a blank URL shows the error drawable at once.
            viewHolder.startProductImageView.setImageResource(R.drawable.img_logo_2_48dp);
        } else {
            // The URL is passed to Picasso without a pattern check. A failed load shows the error
            // drawable.
            Picasso.get().load(product.getPictureUrl()).fit().centerInside().error(R.drawable.img_logo_2_48dp).into(viewHolder.startProductImageView);
        }

        // The brand, characteristics and volumetry are set as given, without trimming.
        viewHolder.startProductBrandTextView.setText(product.getBrandName());
        viewHolder.startProductUsageTextView.setText(product.getCharacteristics());
        viewHolder.startProductVolumetryTextView.setText(product.getVolumetry());

        // The comment line is filled only for a non-empty comment, formatted through the
        // activity_products_text_comment string. Otherwise it stays empty from clearData.
        if (product.getComment() != null && !product.getComment().isEmpty()) {
            viewHolder.startProductCommentsTextView.setText(mContext.getString(R.string.activity_products_text_comment, product.getComment()));
        }

        // The end half follows the same picture and text rules as the start half.
        if (data.endProduct != null) {
            product = data.endProduct;

            if (product.hasPictureCache(mContext)) {
                Picasso.get().load(Uri.fromFile(product.getPictureCacheFile(mContext))).fit().centerInside().error(R.drawable.img_logo_2_48dp).into(viewHolder.endProductImageView);
            } else if (product.getPictureUrl() != null && product.getPictureUrl().trim().isEmpty()) {
                viewHolder.endProductImageView.setImageResource(R.drawable.img_logo_2_48dp);
            } else {
                Picasso.get().load(product.getPictureUrl()).fit().centerInside().error(R.drawable.img_logo_2_48dp).into(viewHolder.endProductImageView);
            }

            viewHolder.endProductBrandTextView.setText(product.getBrandName());
            viewHolder.endProductUsageTextView.setText(product.getCharacteristics());
            viewHolder.endProductVolumetryTextView.setText(product.getVolumetry());

            if (product.getComment() != null && !product.getComment().isEmpty()) {
                viewHolder.endProductCommentsTextView.setText(mContext.getString(R.string.activity_products_text_comment, product.getComment()));
            }
        } else {
            // The lone last product case. INVISIBLE rather than GONE keeps the hidden views' space
            // in the layout.
            viewHolder.hideEndItem();
            viewHolder.hideVerticalDivider();
        }

        // Only the final row hides its horizontal divider. A holder reused for an earlier row gets
        // the divider back through clearData.
        if (position == (getItemCount() - 1)) {
            viewHolder.hideHorizontalDivider();
        }
    }

    @Override
    public int getItemCount() {
        return mDataSet.size();
    }

    public interface OnAdapterInteractionListener {

        void onProductClick(Product product);

    }

    /**
     * One row's pair. In every stored row startProduct is set, and endProduct is null only for the
     * lone last product of an odd-sized list.
     */
    private class Data {

        Product startProduct;
        Product endProduct;

    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        View verticalDividerView;
        View horizontalDividerView;

        View startView;
        ImageView startProductImageView;
        TextView startProductBrandTextView;
        TextView startProductUsageTextView;
        TextView startProductVolumetryTextView;
        TextView startProductCommentsTextView;

        View endView;
        ImageView endProductImageView;
        TextView endProductBrandTextView;
        TextView endProductUsageTextView;
        TextView endProductVolumetryTextView;
        TextView endProductCommentsTextView;

        public ViewHolder(View itemView) {
            super(itemView);

            // divider_1 is the vertical divider between the two halves; divider_2 is the
            // horizontal divider under the row.
            verticalDividerView = itemView.findViewById(R.id.divider_1);
            horizontalDividerView = itemView.findViewById(R.id.divider_2);

            startView = itemView.findViewById(R.id.view_1);
            startProductImageView = itemView.findViewById(R.id.image_1);
            startProductBrandTextView = itemView.findViewById(R.id.text_1);
            startProductUsageTextView = itemView.findViewById(R.id.text_2);
            startProductVolumetryTextView = itemView.findViewById(R.id.text_3);
            startProductCommentsTextView = itemView.findViewById(R.id.text_4);

            endView = itemView.findViewById(R.id.view_2);
            endProductImageView = itemView.findViewById(R.id.image_2);
            endProductBrandTextView = itemView.findViewById(R.id.text_5);
            endProductUsageTextView = itemView.findViewById(R.id.text_6);
            endProductVolumetryTextView = itemView.findViewById(R.id.text_7);
            endProductCommentsTextView = itemView.findViewById(R.id.text_8);

            // Clicks are taken on the two half containers, not on the whole item, so onClick can
            // tell the halves apart by identity.
            startView.setOnClickListener(this);
            endView.setOnClickListener(this);
        }

        /**
         * Restores every divider and half to VISIBLE before clearing content, because the holder
         * may last have been bound as the final row or as a lone-product row, where parts were
         * hidden. Without this, that hidden state would carry over into a full row.
         */
        private void clearData() {
            showVerticalDivider();
            showHorizontalDivider();

            showStartItem();
            showEndItem();

            // Pending loads are cancelled so that a slow load for the previous pair cannot
            // overwrite this row's new picture.
            Picasso.get().cancelRequest(startProductImageView);
            startProductImageView.setImageBitmap(null);
            startProductBrandTextView.setText(null);
            startProductUsageTextView.setText(null);
            startProductVolumetryTextView.setText(null);
            startProductCommentsTextView.setText(null);

            Picasso.get().cancelRequest(endProductImageView);
            endProductImageView.setImageBitmap(null);
            endProductBrandTextView.setText(null);
            endProductUsageTextView.setText(null);
            endProductVolumetryTextView.setText(null);
            endProductCommentsTextView.setText(null);
        }

        private void showVerticalDivider() {
            verticalDividerView.setVisibility(View.VISIBLE);
        }

        /**
         * INVISIBLE keeps the divider's space, so hiding it does not shift neighbouring views.
         */
        private void hideVerticalDivider() {
            verticalDividerView.setVisibility(View.INVISIBLE);
        }

        private void showHorizontalDivider() {
            horizontalDividerView.setVisibility(View.VISIBLE);
        }

        private void hideHorizontalDivider() {
            horizontalDividerView.setVisibility(View.INVISIBLE);
        }

        /**
         * These toggles act on the child views of a half, not on the startView or endView
         * containers themselves.
         */
        private void showStartItem() {
            startProductImageView.setVisibility(View.VISIBLE);
            startProductBrandTextView.setVisibility(View.VISIBLE);
            startProductUsageTextView.setVisibility(View.VISIBLE);
            startProductVolumetryTextView.setVisibility(View.VISIBLE);
            startProductCommentsTextView.setVisibility(View.VISIBLE);
        }

        private void hideStartItem() {
            startProductImageView.setVisibility(View.INVISIBLE);
            startProductBrandTextView.setVisibility(View.INVISIBLE);
            startProductUsageTextView.setVisibility(View.INVISIBLE);
            startProductVolumetryTextView.setVisibility(View.INVISIBLE);
            startProductCommentsTextView.setVisibility(View.INVISIBLE);
        }

        private void showEndItem() {
            endProductImageView.setVisibility(View.VISIBLE);
            endProductBrandTextView.setVisibility(View.VISIBLE);
            endProductUsageTextView.setVisibility(View.VISIBLE);
            endProductVolumetryTextView.setVisibility(View.VISIBLE);
            endProductCommentsTextView.setVisibility(View.VISIBLE);
        }

        private void hideEndItem() {
            endProductImageView.setVisibility(View.INVISIBLE);
            endProductBrandTextView.setVisibility(View.INVISIBLE);
            endProductUsageTextView.setVisibility(View.INVISIBLE);
            endProductVolumetryTextView.setVisibility(View.INVISIBLE);
            endProductCommentsTextView.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onClick(View view) {
            // Three conditions must hold: -1 means the holder has no position, the upper bound
            // keeps the get call within the current row list, and a null listener makes the tap do
            // nothing.
            if (getAdapterPosition() > -1 && getAdapterPosition() < mDataSet.size() && mListener != null) {
                // Only startView and endView use this listener, so any view other than startView
                // is treated as the end half.
                if (view == startView) {
                    mListener.onProductClick(mDataSet.get(getAdapterPosition()).startProduct);
                } else {
                    mListener.onProductClick(mDataSet.get(getAdapterPosition()).endProduct);
                }
            }
        }

    }

}
