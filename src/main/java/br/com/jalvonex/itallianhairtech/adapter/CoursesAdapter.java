/*
 * Lists courses in a RecyclerView with start day, month, title, city and state, plus an HTML
 * description, and passes a tapped course to a listener. setDataSet rebuilds the list from a full
 * set, keeping only the courses that match the given state and category, where a null filter puts
 * no limit on that field, and then tells the RecyclerView to redraw. Binding formats the start
 * date with two SimpleDateFormat patterns and strips an inline style block from the content before
 * turning the HTML into styled text.
 */
package br.com.jalvonex.itallianhairtech.adapter;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.jalvonex.itallianhairtech.R;
import br.com.jalvonex.itallianhairtech.model.Course;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class CoursesAdapter extends RecyclerView.Adapter<CoursesAdapter.ViewHolder> {

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        TextView dayOfMonthTextView, monthTextView;
        TextView titleTextView, contentTextView, locationTextView;
        TextView seeDetailsTextView;

        public ViewHolder(View v){
            super(v);
            dayOfMonthTextView = v.findViewById(R.id.text_1);
            monthTextView = v.findViewById(R.id.text_2);
            titleTextView = v.findViewById(R.id.text_3);
            locationTextView = v.findViewById(R.id.text_4);
            contentTextView= v.findViewById(R.id.text_5);
            seeDetailsTextView = v.findViewById(R.id.text_6);
            v.setOnClickListener(this);
        }

        public void clearData(){
            dayOfMonthTextView.setText(null);
            monthTextView.setText(null);
            titleTextView.setText(null);
            locationTextView.setText(null);
            contentTextView.setText(null);
        }
        @Override
        public void onClick(View v) {
            // A position of -1 (no position, for example during removal) is ignored, and so is any
            // tap when the listener is null.
            if(getAdapterPosition() > -1 && mListener != null) mListener.onSelectCourse(mDataSet.get(getAdapterPosition()));
        }
    }

    public interface OnAdapterInteractionListener{
        void onSelectCourse(Course course);
    }

    private Context mContext;
    private OnAdapterInteractionListener mListener;
    private ArrayList<Course> mDataSet = new ArrayList<>();
    /**
     * These formatters use the default locale; a start date of 5 March gives "05" and, in an
     * English locale, "Mar".
     */
    private DateFormat mDayOfMonthFormatter = new SimpleDateFormat("dd");
    private DateFormat mMonthFormatter = new SimpleDateFormat("MMM");

    private String mSelectedState = null;
    private String mSelectedCategory = null;

    public CoursesAdapter(Context c, OnAdapterInteractionListener listener){
        mContext = c;
        mListener = listener;
    }

    public CoursesAdapter(Context c, ArrayList<Course> dataSet, OnAdapterInteractionListener listener){
        mContext = c;
        mListener = listener;
        mDataSet.addAll(dataSet);
    }

    /**
     * Filters with exact, case-sensitive String.equals on getState and getCategoryName. With state
     * "X" and category null, only courses whose state is "X" are kept; with both set, a course
     * must match both; with both null, all courses are kept; a null dataSet leaves the list empty.
     */
    public void setDataSet(String state, String category, ArrayList<Course> dataSet, boolean animations){
        // Taken before the list is replaced so that the removal notice covers the old rows.
        int oldItemCount = getItemCount();
        mDataSet = new ArrayList<>();
        if(dataSet != null) {
            if(state == null && category == null){
                mDataSet.addAll(dataSet);
            }else{
                if(state != null && category != null){
                    for(Course c : dataSet){
                        if(c.getState().equals(state) && c.getCategoryName().equals(category)){
                            mDataSet.add(c);
                        }
                    }
                }else{
                    if(state != null){
                        for(Course c : dataSet){
                            if(c.getState().equals(state)){
                                mDataSet.add(c);
                            }
                        }
                    }else{
                        for(Course c : dataSet){
                            if(c.getCategoryName().equals(category)){
                                mDataSet.add(c);
                            }
                        }
                    }
                }
            }
        }

        // With animations, every old row is reported removed and every new row inserted, so the
        // change animates as a full swap; otherwise notifyDataSetChanged redraws without item
        // animations.
        if(animations){
            notifyItemRangeRemoved(0, oldItemCount);
            notifyItemRangeInserted(0, getItemCount());
        }else{
            notifyDataSetChanged();
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.item_courses_1, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.clearData();
        Course course = mDataSet.get(position);

        holder.dayOfMonthTextView.setText(mDayOfMonthFormatter.format(course.getStartDate()));
        holder.monthTextView.setText(mMonthFormatter.format(course.getStartDate()));
        holder.titleTextView.setText(course.getTitle());
        // The location string resource gets city and state as its two format arguments.
        holder.locationTextView.setText(mContext.getString(R.string.activity_courses_text_location, course.getCity(), course.getState()));

        String content = course.getContent();
        // Cuts from the first "<style>" up to the first "</style>" after it, so the CSS text is
        // not rendered as body text by Html.fromHtml. A "<style>" with no later "</style>" is cut
        // to the end of the content.
        if(content.contains("<style>")){
                int styleEnd = content.indexOf("</style>", content.indexOf("<style>"));
                String style = content.substring(content.indexOf("<style>"), styleEnd > -1 ? styleEnd : content.length());
                // replace removes every copy of that exact block text, not only the first one.
                content = content.replace(style, "");
        }

        // FROM_HTML_MODE_COMPACT needs API 24 (N); older devices use the one-argument fromHtml.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            holder.contentTextView.setText(Html.fromHtml(content, Html.FROM_HTML_MODE_COMPACT));
        }else{
            holder.contentTextView.setText(Html.fromHtml(content));
        }
    }

    @Override
    public int getItemCount() {
        return mDataSet.size();
    }
}
