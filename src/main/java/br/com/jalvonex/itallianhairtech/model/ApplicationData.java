/*
 * Holds the top-level lists of one JSON payload, with Gson binding each field to the key named by
 * its matching constant through @SerializedName. The constants are public so other code can refer
 * to the same keys. The getters hand back the stored lists themselves, so a key absent from the
 * payload leaves its getter returning null.
 */
package br.com.jalvonex.itallianhairtech.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * ApplicationData
 */
public class ApplicationData {

    /**
     * Each constant is both the JSON key for its field and a shared name for that section, so
     * changing one changes the key Gson reads.
     */
    public static final String KEYWORD_COLORS = "colors";
    public static final String KEYWORD_BANNERS = "banners";
    public static final String KEYWORD_BRANDS = "brands";
    public static final String KEYWORD_CATEGORIES = "categories";
    public static final String KEYWORD_PRODUCTS = "products";
    public static final String KEYWORD_PRODUCT_RELATED = "product_related";
    public static final String KEYWORD_COURSES = "courses";
    public static final String KEYWORD_VENUES = "venues";

    @SerializedName(KEYWORD_COLORS)
    private ArrayList<Media> colors;

    @SerializedName(KEYWORD_BANNERS)
    private ArrayList<Media> banners;

    @SerializedName(KEYWORD_BRANDS)
    private ArrayList<Brand> brands;

    @SerializedName(KEYWORD_CATEGORIES)
    private ArrayList<Media> categories;

    @SerializedName(KEYWORD_PRODUCTS)
    private ArrayList<Product> products;

    /**
     * The key is the singular product_related, while the field and getter use the plural name.
     */
    @SerializedName(KEYWORD_PRODUCT_RELATED)
    private ArrayList<ProductRelated> productsRelated;

    @SerializedName(KEYWORD_COURSES)
    private ArrayList<Course> courses;

    @SerializedName(KEYWORD_VENUES)
    private ArrayList<Venue> venues;

    public ArrayList<Media> getColors() {
        return colors;
    }

    public ArrayList<Media> getBanners() {
        return banners;
    }

    public ArrayList<Brand> getBrands() {
        return brands;
    }

    public ArrayList<Media> getCategories() {
        return categories;
    }

    public ArrayList<Product> getProducts() {
        return products;
    }

    public ArrayList<ProductRelated> getProductsRelated() {
        return productsRelated;
    }

    public ArrayList<Course> getCourses() {
        return courses;
    }

    public ArrayList<Venue> getVenues() {
        return venues;
    }

}
