/*
 * Shows a full-screen, swipeable gallery of images. Their locations arrive as a string list in the
 * intent extra, and the same list is restored from saved state after recreation. TouchImageAdapter
 * creates a new TouchImageView for each page the pager requests and loads its image through the
 * shared Picasso instance. When the pager discards a page, the adapter removes the view and clears
 * its drawable. A screen view hit goes to the analytics tracker on every onCreate.
 */
package sk.ixrenex.android.groupin.core.ui.post;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.inject.Inject;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import roboguice.activity.RoboActionBarActivity;

import sk.ixrenex.android.groupin.R;

public class GalleryActivity extends RoboActionBarActivity {

    public static final String INTENT_PARAM_IMAGES = "intent_param_images";

    @Inject
    private Picasso picasso;

    @Inject
    private Tracker tracker;

    private ExtendedViewPager viewPager;
    private ArrayList<String> images;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //hide the title bar
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);

        // After recreation the saved list is used instead of the intent extra. Both are stored
        // under the same key.
        if (savedInstanceState != null) {
            images = savedInstanceState.getStringArrayList(INTENT_PARAM_IMAGES);
        } else {
            images = getIntent().getStringArrayListExtra(INTENT_PARAM_IMAGES);
        }

        setContentView(R.layout.activity_gallery);

        viewPager = (ExtendedViewPager)findViewById(R.id.evpGalleryPager);
        viewPager.setAdapter(new TouchImageAdapter(images, picasso));

        tracker.setScreenName("ImageGallery");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saving the list lets onCreate rebuild the pager after a configuration change.
        outState.putStringArrayList(INTENT_PARAM_IMAGES, images);
        super.onSaveInstanceState(outState);
    }

    static class TouchImageAdapter extends PagerAdapter {

        private List<String> images;
        private final Picasso picasso;

        public TouchImageAdapter(List<String> images, Picasso picasso) {
            this.images = images;
            this.picasso = picasso;
        }

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {

            // Pages are never reused: each position gets a new view added to the container, so
            // destroyItem has to remove it.
            TouchImageView img = new TouchImageView(container.getContext());
            container.addView(img, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            picasso.load(images.get(position)).into(img);

            return img;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The object is the view returned by instantiateItem, which is why the cast holds.
            TouchImageView tiv = (TouchImageView) object;
            container.removeView(tiv);

            //clear the drawables set in TouchImageView by Picasso
            tiv.setImageDrawable(null);
            tiv.setImageBitmap(null);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The page's key object is the view itself, so identity comparison identifies the
            // page.
            return view == object;
        }
    }
}
