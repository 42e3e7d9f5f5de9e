/*
 * Shows search results, one row per product with its name and brand, colouring each
 * case-insensitive match of the current query red, and reports a tapped product to a listener.
 * setDataSet stores the query together with the results, so that binding highlights against the
 * same query that produced that list. Each row's picture comes from the product's cache file, then
 * its web URL, and otherwise the bundled logo drawable.
 */
package br.com.jalvonex.itallianhairtech.adapter;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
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

public class SearchAdapter extends RecyclerView.Adapter<SearchAdapter.ViewHolder> {

    private Context mContext;
    private ArrayList<Product> mDataSet;
    private OnAdapterInteractionListener mListener;
    /**
     * Null means no highlighting. It is replaced together with the list in setDataSet.
     */
    private String mQuery;

    public SearchAdapter(Context context, OnAdapterInteractionListener listener) {
        this.mContext = context;
        this.mListener = listener;
        this.mDataSet = new ArrayList<>();
        this.mQuery = null;
    }

    /**
     * The query is replaced even when dataSet is null. The notices follow the same pattern as the
     * other adapters: the old count is read first, then either remove and insert, or one full
     * refresh.
     */
    public void setDataSet(ArrayList<Product> dataSet, String query, boolean animate) {
        int oldItemCount = getItemCount();

        this.mQuery = query;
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
        View view = inflater.inflate(R.layout.item_search_result_1, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        viewHolder.clearData();

        Product product = mDataSet.get(position);

        // Name and brand are joined with one space. For example, "Shampoo" and "Brand" give
        // "Shampoo Brand", and the highlight can span both parts.
        String productText = product.getName() + " " + product.getBrandName();

        if (mQuery == null) {
            viewHolder.productTextView.setText(productText);
        } else {
            // Matching runs on lowercased copies, but the spans are placed on the original-case
            // text at the same positions. The query is also trimmed, so " sham " still matches
            // "Shampoo".
            String productTextLowerCase = productText.toLowerCase();
            String queryLowerCase = mQuery.toLowerCase().trim();
            int index;

            // A query that is blank after trimming, or one that does not occur, shows the text
            // without any spans.
            if (!queryLowerCase.isEmpty() && productTextLowerCase.contains(queryLowerCase)) {
                // Highlight every occurrence of the query
                Spannable spannable = new SpannableString(productText);
                // Trace for the text "sham sham" with the query "sham": the match at 0 gets a span
                // from 0 to 4, the search resumes at 4 and finds 5, which gets a span from 5 to 9,
                // and the next search returns -1. Because each search resumes after the end of the
                // last match, matches never overlap.
                index = productTextLowerCase.indexOf(queryLowerCase);

                while (index > -1 && index < productTextLowerCase.length()) {
                    spannable.setSpan(new ForegroundColorSpan(Color.RED), index, (index + queryLowerCase.length()), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    index = productTextLowerCase.indexOf(queryLowerCase, (index + queryLowerCase.length()));
                }

                viewHolder.productTextView.setText(spannable, TextView.BufferType.SPANNABLE);
            } else {
                viewHolder.productTextView.setText(productText);
            }
        }

        // Unlike the product details rows, a product with neither a cache file nor a URL that
        // matches WEB_URL gets the logo loaded explicitly instead of a blank image.
        if (product.hasPictureCache(mContext)) {
            Picasso.get().load(Uri.fromFile(product.getPictureCacheFile(mContext))).fit().centerInside().error(R.drawable.img_logo_2_48dp).into(viewHolder.productImageView);
        } else if (Patterns.WEB_URL.matcher(product.getPictureUrl()).matches()) {
            Picasso.get().load(product.getPictureUrl()).fit().centerInside().error(R.drawable.img_logo_2_48dp).into(viewHolder.productImageView);
        } else {
            Picasso.get().load(R.drawable.img_logo_2_48dp).fit().centerInside().into(viewHolder.productImageView);
        }
    }

    @Override
    public int getItemCount() {
        return mDataSet.size();
    }

    public interface OnAdapterInteractionListener {

        void showProductDetails(Product product);

    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView productImageView;
        TextView productTextView;

        public ViewHolder(View itemView) {
            super(itemView);

            productImageView = itemView.findViewById(R.id.image_1);
            productTextView = itemView.findViewById(R.id.text_1);

            itemView.setOnClickListener(this);
        }

        /**
         * Resets the recycled row's image and text before onBindViewHolder fills them again.
         */
        private void clearData() {
            productImageView.setImageBitmap(null);
            productTextView.setText(null);
        }

        @Override
        public void onClick(View view) {
            // -1 means the holder has no position, for example while its row is being removed.
            // Such taps are ignored.
            if (getAdapterPosition() > -1 && mListener != null) {
                mListener.showProductDetails(mDataSet.get(getAdapterPosition()));
            }
        }

    }

}
