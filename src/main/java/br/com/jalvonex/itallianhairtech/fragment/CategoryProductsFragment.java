/*
 * Shows a given list of products in a horizontally scrolling RecyclerView. Callers create it
 * through newInstance, which stores the list in the argument bundle under Product.ARG; onCreate
 * reads it back into mProducts and fails fast if it is absent, and onCreateView inflates the
 * layout and binds that list to a CategoryProductsAdapter. The list is read once per fragment
 * creation and never changed here.
 */
package br.com.jalvonex.itallianhairtech.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.jalvonex.itallianhairtech.R;
import br.com.jalvonex.itallianhairtech.adapter.CategoryProductsAdapter;
import br.com.jalvonex.itallianhairtech.model.Product;

import java.util.ArrayList;

/**
 * Fragment that must show the set of products related to the category
 */

public class CategoryProductsFragment extends Fragment {

    // Constants
    private static final String PRODUCT_LIST_ARG = Product.ARG;

    // Members
    private ArrayList<Product> mProducts;
    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLayoutManager;

    /**
     * The products must be Parcelable for the bundle to carry them; passing null stores null,
     * which makes onCreate throw.
     */
    public static CategoryProductsFragment newInstance(ArrayList<Product> products){
        CategoryProductsFragment fragment = new CategoryProductsFragment();
        Bundle arguments = new Bundle();
        arguments.putParcelableArrayList(PRODUCT_LIST_ARG, products);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prepareFragmentState();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // inflating layout
        View rootView = inflater.inflate(R.layout.fragment_category_products, container, false);

        // preparing views
        prepareViews(rootView);

        // returning result
        return rootView;
    }

    /**
     * Throws a RuntimeException when there are no arguments or no list, so a fragment built
     * without newInstance crashes in onCreate instead of later inside the adapter; an empty list
     * is accepted and just shows nothing.
     */
    private void prepareFragmentState(){
        if(getArguments() != null){
            mProducts = getArguments().getParcelableArrayList(PRODUCT_LIST_ARG);
        }

        if(mProducts == null){
            throw new RuntimeException("Products cannot be null");
        }
    }

    private void prepareViews(View rootView){
        // mapping view
        mRecyclerView = rootView.findViewById(R.id.fragment_category_products_details_recycler_view);

        // creating the layout manager
        mLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);

        // setting up recycler view
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(mLayoutManager);
        // onCreate always runs before onCreateView, so mProducts is already non-null when the
        // adapter receives it.
        mRecyclerView.setAdapter(new CategoryProductsAdapter(getContext(), mProducts, null));
    }
}
