/*
 * Lists venues with name, location text and, when it can be worked out, distance from a given
 * point, nearest first, and passes a tapped venue to a listener. setDataSet pairs each venue with
 * its distance in kilometres in a private Data wrapper, sorts the wrappers, and notifies removal
 * of the old rows and insertion of the new ones. Binding shows or hides the distance line
 * depending on whether a distance was computed.
 */
package br.com.jalvonex.itallianhairtech.adapter;

import android.content.Context;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.jalvonex.itallianhairtech.R;
import br.com.jalvonex.itallianhairtech.model.Venue;

import com.google.android.gms.maps.model.LatLng;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class DistributorsAdapter extends RecyclerView.Adapter<DistributorsAdapter.ViewHolder> {

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        TextView nameTextView, locationTextView, distanceTextView;

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // The listener is held through a SoftReference, so the adapter does not keep it alive;
            // once the reference is cleared, taps are ignored.
            OnAdapterInteractionListener listener = mListenerSoftReference.get();
            if(position  > -1 && listener != null) listener.onVenueClick(mDataSet.get(position).venue);
        }

        public ViewHolder(View v){
            super(v);
            nameTextView = v.findViewById(R.id.text_1);
            locationTextView = v.findViewById(R.id.text_2);
            distanceTextView = v.findViewById(R.id.text_3);
            v.setOnClickListener(this);
        }

        private void clearData(){
            nameTextView.setText(null);
            locationTextView.setText(null);
            distanceTextView.setText(null);
        }
    }

    /**
     * Pairs a venue with its distance in kilometres, or with null when the venue or the reference
     * point has no coordinates.
     */
    private class Data{
        Venue venue;
        Float distance;

        Data(Venue venue, Float distance){
            this.venue = venue;
            this.distance = distance;
        }
    }

    public interface OnAdapterInteractionListener{
        void onVenueClick(Venue venue);
    }

    private Context mContext;
    private SoftReference<OnAdapterInteractionListener> mListenerSoftReference;
    private ArrayList<Data> mDataSet = new ArrayList<>();

    public DistributorsAdapter(Context c, ArrayList<Venue> dataSet, LatLng location, OnAdapterInteractionListener listener){
        mContext = c;
        mListenerSoftReference = new SoftReference<>(listener);
        // Uses the same path as a later reload; the list starts empty, so no removal notice is
        // sent here.
        setDataSet(dataSet, location);
    }

    public void setDataSet(ArrayList<Venue> dataSet, LatLng location){
        int oldItemCount = mDataSet.size();
        // Removal is notified only when there were rows, and before the new rows are added.
        if(oldItemCount > 0){
            mDataSet.clear();
            notifyItemRangeRemoved(0, oldItemCount);
        }

        // A null or empty list leaves the adapter empty and sends no insertion notice.
        if(dataSet != null && dataSet.size() > 0){
            for(Venue v : dataSet){
                if(v.getLatitude() != null && v.getLongitude() != null && location != null){
                    Location from = new Location("custom");
                    from.setLatitude(location.latitude);
                    from.setLongitude(location.longitude);

                    Location to = new Location("custom");
                    to.setLatitude(v.getLatitude());
                    to.setLongitude(v.getLongitude());

                    // distanceTo gives metres on the WGS84 ellipsoid, and dividing by 1000 gives
                    // kilometres, so 2,500 m becomes 2.5.
                    mDataSet.add(new Data(v, (from.distanceTo(to) / 1000)));
                }else{
                    mDataSet.add(new Data(v, null));
                }
            }

            // Sorts ascending by distance. Venues without a distance go last.
            Collections.sort(mDataSet, new Comparator<Data>() {
                @Override
                public int compare(Data o1, Data o2) {
                    if(o1.distance != null && o2.distance != null){
                        return o1.distance.compareTo(o2.distance);
                    }else{
                        // Boolean.compare(false, true) is negative, so a measured venue sorts
                        // before an unmeasured one; two nulls compare equal and, because
                        // Collections.sort is stable, keep their input order.
                        return Boolean.compare(o1.distance == null, o2.distance == null);
                    }
                }
            });

            notifyItemRangeInserted(0, mDataSet.size());
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.item_distributor_1, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.clearData();
        final Data data = mDataSet.get(position);
        holder.nameTextView.setText(data.venue.getName());
        holder.locationTextView.setText(data.venue.getLocation());
        if(data.distance != null){
            holder.distanceTextView.setVisibility(View.VISIBLE);
            holder.distanceTextView.setText(mContext.getString(R.string.common_text_distance, data.distance));
        }else{
            // GONE rather than INVISIBLE, so rows without a distance take no space for that line.
            holder.distanceTextView.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return mDataSet.size();
    }
}
