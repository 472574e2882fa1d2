package nl.weldeno.slappshot.support.view;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 *  A simple ImageView that scales images down or up to center-crop them in the center-top of its local
 * bounds.  This is different from the normal center-crop behavior of ImageView. That behavior
 * centers the image within the local bounds vertically.
 *
 */

public class CenterTopImageView extends AppCompatImageView {

    public CenterTopImageView(Context context) {
        super(context);

        setup();
    }

    public CenterTopImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setup();
    }

    public CenterTopImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setup();
    }

    private void setup() {
        setScaleType(ScaleType.MATRIX);
    }

    /**
     * Runs on every layout pass. It scales by the larger of the width and height ratios so the
     * image covers the view, then shifts the frame to align it. A drawable must be set before
     * layout.
     */
    @Override
    protected boolean setFrame(int left, int top, int right, int bottom) {
        Matrix matrix = getImageMatrix();

        //SCALING
        float viewWidth = getMeasuredWidth();
        float drawableWidth = getDrawable().getIntrinsicWidth();
        float scaleWidth = viewWidth/ drawableWidth;

        float viewHeight = getMeasuredHeight();
        float drawableHeight = getDrawable().getIntrinsicHeight();
        float scaleHeight = viewHeight/ drawableHeight;

        // use the largest of both scales
        float scale;
        if (scaleWidth > scaleHeight)
            scale = scaleWidth;
        else
            scale = scaleHeight;


        //PADDING FOR THE VERTICAL PLACEMENT
        int paddingTop = 0;
        // Raises the frame by a third of the view height whenever the image is enlarged
        // horizontally; a height of 400 gives 133.
        if ( scaleWidth > 1 )
            paddingTop = getMeasuredHeight() / 3;

        //LEFT PADDING
        int paddingLeft =
                (int)
                        ((int)(getDrawable().getIntrinsicWidth() * scaleWidth) - ( getDrawable().getIntrinsicWidth() * scale) )
                               / 2;


        // The pivot at 0,0 keeps the top-left corner fixed. Example: a 100x100 image in a 200x400
        // view gives scales 2 and 4, so scale is 4 and left padding is (200 - 400) / 2 = -100.
        matrix.setScale(scale, scale, 0, 0);
        setImageMatrix(matrix);

        // Only left and top move. Right and bottom stay as given, so a negative left padding
        // widens the frame.
        return super.setFrame(left + paddingLeft, top - paddingTop, right, bottom);
    }
}
