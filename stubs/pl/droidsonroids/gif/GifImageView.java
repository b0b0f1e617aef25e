package pl.droidsonroids.gif;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

/**
 * Stand-in for the GIF library's GifImageView: an ImageView that shows a GIF resource (from
 * android:src or setImageResource) through a GifDrawable, any other image as ImageView does.
 */
public class GifImageView extends ImageView {

    public GifImageView(Context context) {
        super(context);
    }

    public GifImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GifImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.src}, defStyleAttr, 0);
        int src = a.getResourceId(0, 0);
        a.recycle();
        if (isGif(src)) {
            setImageDrawable(new GifDrawable(getResources(), src));
        }
    }

    @Override
    public void setImageResource(int resId) {
        if (isGif(resId)) {
            setImageDrawable(new GifDrawable(getResources(), resId));
        } else {
            super.setImageResource(resId);
        }
    }

    /**
     * This stub treats a resource as a GIF only when its file name ends in .gif, whereas the
     * library's GifImageView decides by trying to decode the resource.
     */
    private boolean isGif(int resId) {
        if (resId == 0) {
            return false;
        }
        TypedValue value = new TypedValue();
        getResources().getValue(resId, value, true);
        return value.string != null && value.string.toString().endsWith(".gif");
    }
}
