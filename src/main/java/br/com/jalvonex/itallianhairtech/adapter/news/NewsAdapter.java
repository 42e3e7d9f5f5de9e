/*
 * Shows news items as rows with a title and an image, then adds one spacer row at the end whenever
 * the list is not empty. Binding that spacer calls the listener's onReachedLastItem, so the host
 * can fetch more items and append them with addToDataSet. setDataSet replaces the contents, and
 * clearDataSet empties them. Holders are recycled, so each holder's clearData runs before binding
 * to cancel pending Picasso loads and reset its views. Clicking a news row passes that item to
 * showNews.
 */
package br.com.jalvonex.itallianhairtech.adapter.news;

import android.content.Context;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.jalvonex.itallianhairtech.R;
import br.com.jalvonex.itallianhairtech.model.News;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class NewsAdapter extends RecyclerView.Adapter<NewsAdapter.ViewHolder> {

    private static final int TYPE_NEWS = 0;
    private static final int TYPE_SPACER = 1;

    private Context mContext;

    /**
     * Holds only news items. The spacer row is never stored here; getItemCount adds it on top of
     * this list's size.
     */
    private ArrayList<News> mDataSet;
    private OnAdapterInteractionListener mListener;

    public NewsAdapter(Context context, ArrayList<News> dataSet, OnAdapterInteractionListener listener) {
        // The caller's items are copied into a list of the adapter's own, so later changes to the
        // caller's list are not seen here. A null argument leaves the adapter empty.
        mDataSet = new ArrayList<>();

        mContext = context;
        mListener = listener;

        if (dataSet != null) {
            mDataSet.addAll(dataSet);
        }
    }

    public void setDataSet(List<News> newList) {
        // Rows, the spacer included.
        int count = getItemCount();

        if (count > 0) {
            mDataSet.clear();
            // The old rows are removed before the new ones are added. For example, 5 items means 6
            // rows, spacer included, are reported removed at 0.
            notifyItemRangeRemoved(0, count);
        }

        if (newList != null && newList.size() > 0) {
            mDataSet.addAll(newList);
            // getItemCount now includes the spacer, so 3 new items report an insert of 4 rows at
            // 0.
            notifyItemRangeInserted(0, getItemCount());
        }
    }

    public void addToDataSet(List<News> newList) {
        int previousSize;
        // newList must not be null. The new range starts at the old size; for example, 5 items
        // plus 3 notifies an insert at 5 with count 3. Added to an empty list, the spacer comes
        // with them: 3 items notify an insert at 0 with count 4.
        if (newList.size() > 0) {
            previousSize = mDataSet.size();
            int previousCount = getItemCount();
            mDataSet.addAll(newList);
            notifyItemRangeInserted(previousSize, getItemCount() - previousCount);
        }
    }

    public void clearDataSet() {
        if (mDataSet.size() > 0) {
            mDataSet.clear();
        }
        // A full refresh is signalled even when the list was already empty.
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Positions below the data size are news rows, and the position equal to the size is the
        // spacer. With 5 items, positions 0 to 4 are news and position 5 is the spacer.
        if (mDataSet.size() > 0 && position < mDataSet.size()) {
            return TYPE_NEWS;
        } else {
            return TYPE_SPACER;
        }
    }

    @Override
    public NewsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;

        LayoutInflater layoutInflater = LayoutInflater.from(mContext);
        switch (viewType) {
            case TYPE_NEWS:
                v = layoutInflater.inflate(R.layout.item_news_1, parent, false);
                return new NewsViewHolder(v);
            // Any unknown view type falls through to the spacer layout.
            default:
            case TYPE_SPACER:
                v = layoutInflater.inflate(R.layout.item_spacer_1, parent, false);
                return new SpacerViewHolder(v);
        }
    }

    @Override
    public void onBindViewHolder(NewsAdapter.ViewHolder holder, int position) {
        // Resets the recycled holder first, so it never shows the image or title of the item it
        // held before.
        holder.clearData();
        switch (getItemViewType(position)) {
            case TYPE_NEWS:
                onBindNewsViewHolder((NewsViewHolder) holder, mDataSet.get(position));
                break;
            default:
            case TYPE_SPACER:
                // This fires every time the spacer is bound, and it can fire again whenever the
                // spacer scrolls back into view and is rebound.
                mListener.onReachedLastItem();
                break;
        }
    }

    private void onBindNewsViewHolder(NewsViewHolder newsViewHolder, News item) {
        newsViewHolder.textView.setText(item.getTitle());
        // The image is loaded only for a non-null string that matches Patterns.WEB_URL. Otherwise
        // the view stays empty, as clearData left it.
        if (item.getImageUrl() != null && Patterns.WEB_URL.matcher(item.getImageUrl()).matches()) {
            Picasso.get()
                    .load(item.getImageUrl())
                    .fit()
                    .centerInside()
                    .placeholder(R.drawable.img_logo_2_48dp)
                    .error(R.drawable.img_logo_2_48dp)
                    .into(newsViewHolder.imageView);
        }
    }

    @Override
    public int getItemCount() {
        if (mDataSet.size() > 0) {
            // One extra row is counted for the trailing spacer. An empty list gives 0 rows, so
            // there is no spacer and no onReachedLastItem call.
            return mDataSet.size() + 1;
        } else {
            return mDataSet.size();
        }
    }


    private class NewsViewHolder extends ViewHolder implements View.OnClickListener {
        ImageView imageView;
        TextView textView;

        public NewsViewHolder(View itemView) {
            super(itemView);

            imageView = itemView.findViewById(R.id.image_1);
            textView = itemView.findViewById(R.id.text_1);

            itemView.setOnClickListener(this);
        }

        @Override
        public void clearData() {
            // Cancels any load still in flight for this view, so an image meant for an earlier
            // item cannot land in it after the view is reused.
            Picasso.get().cancelRequest(imageView);
            imageView.setImageBitmap(null);
            textView.setText(null);
        }

        @Override
        public void onClick(View v) {
            int adapterPosition = getAdapterPosition();
            // getAdapterPosition returns -1 while the holder has no position in the adapter, for
            // example during a data change, and such clicks are ignored.
            if (adapterPosition > -1) {
                mListener.showNews(mDataSet.get(adapterPosition));
            }
        }
    }

    private class SpacerViewHolder extends ViewHolder {

        public SpacerViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        void clearData() {
            // Do nothing.
        }
    }

    /**
     * A shared base type, so onBindViewHolder can call clearData without knowing which kind of row
     * it has.
     */
    public abstract class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(View itemView) {
            super(itemView);
        }

        abstract void clearData();
    }

    public interface OnAdapterInteractionListener {
        void showNews(News item);

        void onReachedLastItem();
    }
}
