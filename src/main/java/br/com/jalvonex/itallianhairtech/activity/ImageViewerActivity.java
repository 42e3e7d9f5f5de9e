/*
 * start packs the Product into the intent under Product.ARG and onCreate reads it back from there.
 * Picasso then scales the picture to fit inside the view without cropping, and shows the logo
 * drawable if the load fails.
 */
package br.com.jalvonex.itallianhairtech.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;

import br.com.jalvonex.itallianhairtech.R;
import br.com.jalvonex.itallianhairtech.activity.base.BaseActivity;
import br.com.jalvonex.itallianhairtech.model.Product;

import com.squareup.picasso.Picasso;

/**
 * Shows a product's picture on a screen of its own, from the cached file when there is one.
 */
public class ImageViewerActivity extends BaseActivity {

    public static void start(Activity activity, Product product) {
        Intent starter = new Intent(activity, ImageViewerActivity.class);
        starter.putExtra(Product.ARG, product);
        activity.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_viewer);

        // The Product must be parcelled under Product.ARG, as start does; without it, product is
        // null and the calls below fail.
        Product product = getIntent().getParcelableExtra(Product.ARG);
        ImageView imageView = findViewById(R.id.activity_image_viewer_image_view);
        // The check runs each time the screen opens, so a file cached later is used on the next
        // visit; both branches use the same fit and fallback.
        if (product.hasPictureCache(this)) {
            Picasso.get().load(Uri.fromFile(product.getPictureCacheFile(this))).fit().centerInside().error(R.drawable.img_logo_2_48dp).into(imageView);
        } else {
            Picasso.get().load(product.getPictureUrl()).fit().centerInside().error(R.drawable.img_logo_2_48dp).into(imageView);
        }
    }
}
