/*
 * Shows a list of plain strings, either state initials or category names, as single-text rows and
 * passes the tapped string to a listener. The mode set at construction or in setDataSet decides
 * the view type of every row. The view type picks the holder class, and the holder class decides
 * which listener method a tap calls. Rows carry no other data; the text shown is the value passed
 * back.
 */
package br.com.jalvonex.itallianhairtech.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.jalvonex.itallianhairtech.R;

import java.util.ArrayList;

public class CoursesFilterAdapter extends RecyclerView.Adapter<CoursesFilterAdapter.ViewHolder> {

    public static final int MODE_STATE = 0;
    public static final int MODE_CATEGORY = 1;

    /**
     * These are view types, separate from the public MODE_ constants.
     */
    private static final int STATE = 0;
    private static final int CATEGORY = 1;

    public interface OnAdapterInteractionListener{
        void onSelectCategory(String categoryName);
        void onSelectState(String stateInitials);
    }

    /**
     * Shared base so that onBindViewHolder can clear any holder before casting it to its concrete
     * type.
     */
    public abstract class ViewHolder extends RecyclerView.ViewHolder{

        public ViewHolder(View v){
            super(v);
        }
        public abstract void clearData();
    }

    private class StateViewHolder extends ViewHolder implements View.OnClickListener{
        private TextView nameTextView;

        public StateViewHolder(View v){
            super(v);
            nameTextView = v.findViewById(R.id.text_1);
            v.setOnClickListener(this);
        }

        @Override
        public void clearData() {
            nameTextView.setText(null);
        }

        @Override
        public void onClick(View v) {
            if(getAdapterPosition() > -1 && mListener != null){
                // A state row passes its text to onSelectState; a position of -1 or a null
                // listener means the tap is ignored.
                mListener.onSelectState(mDataSet.get(getAdapterPosition()));
            }
        }
    }

    private class CategoryViewHolder extends ViewHolder implements View.OnClickListener{
        private TextView nameTextView;

        public CategoryViewHolder(View v){
            super(v);
            nameTextView = v.findViewById(R.id.text_1);
            v.setOnClickListener(this);
        }

        @Override
        public void clearData() {
            nameTextView.setText(null);
        }

        @Override
        public void onClick(View v) {
            if(getAdapterPosition() > -1 && mListener != null){
                mListener.onSelectCategory(mDataSet.get(getAdapterPosition()));
            }
        }
    }

    private Context mContext;
    private OnAdapterInteractionListener mListener = null;
    private int mMode = MODE_STATE;
    private ArrayList<String>mDataSet = new ArrayList<>();

    public CoursesFilterAdapter(Context c, int mode){
        mContext = c;
        mMode = mode;
    }

    public CoursesFilterAdapter(Context c, int mode, OnAdapterInteractionListener listener){
        mContext = c;
        mMode = mode;
        mListener = listener;
    }

    /**
     * Keeps the caller's list itself, not a copy, so later edits to that list change what the
     * adapter shows and counts.
     */
    public CoursesFilterAdapter(Context c, int mode, ArrayList<String> dataSet){
        mContext = c;
        mMode = mode;
        mDataSet = dataSet;
    }

    public CoursesFilterAdapter(Context c, int mode, ArrayList<String> dataSet, OnAdapterInteractionListener listener){
        mContext = c;
        mMode = mode;
        mListener = listener;
        mDataSet = dataSet;
    }

    /**
     * Unlike the constructors, this copies the list; dataSet must not be null, because addAll on
     * null throws.
     */
    public void setDataSet(ArrayList<String> dataSet, int mode){
        mDataSet = new ArrayList<>();
        mMode = mode;
        mDataSet.addAll(dataSet);
        notifyDataSetChanged();
    }

    public boolean isStatesFilter(){
        return mMode == MODE_STATE;
    }
    /**
     * Any mode other than MODE_STATE renders as category rows, yet with mode 2 both isStatesFilter
     * and isCategoriesFilter return false.
     */
    public boolean isCategoriesFilter(){
        return mMode == MODE_CATEGORY;
    }

    @Override
    public int getItemViewType(int position) {
        // The type depends only on the mode and never on the position, so all rows share one type
        // at a time.
        if(mMode == MODE_STATE){
            return STATE;
        }else{
            return CATEGORY;
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch(viewType){
            case STATE: //state
                return new StateViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_courses_filter_1, parent, false));
            default: //category
                // Both holder classes inflate the same layout; only their click handling differs.
                return new CategoryViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_courses_filter_1, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.clearData();
        // The cast matches because onCreateViewHolder created the holder for this same view type.
        switch(getItemViewType(position)){
            case STATE: //state
                ((StateViewHolder)holder).nameTextView.setText(mDataSet.get(position));
                break;
            case CATEGORY: //category
                ((CategoryViewHolder)holder).nameTextView.setText(mDataSet.get(position));
                break;
        }
    }

    @Override
    public int getItemCount() {
        return mDataSet.size();
    }
}
