package nl.weldeno.slappshot.support.lazylist;

import android.content.Context;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import nl.weldeno.slappshot.support.request.VolleyController;

/**
 * Loads the images of a list lazily, off the main thread and cached, through Picasso.
 */
public class ImageLoader {

    public ImageLoader(Context context) {
        // sets up Picasso as the app's requests go (the server setting)
        VolleyController.getInstance(context);
    }

    public void DisplayImage(String url, ImageView imageView) {
        Picasso.get().load(url).into(imageView);
    }
}
