/*
 * Builds a vertical card from the widget_view layout with a title, a content area and a "more"
 * button. Optional XML attributes supply the starting title and button text, and setWidget copies
 * a TemplateWidget's visibilities, content view, texts and click intents onto the card. The child
 * views are looked up once in initialize, so every setter depends on the constructor having run it
 * first. Clicks start the stored intents through the context given at construction.
 */
package nl.weldeno.slappshot.support.view;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import nl.weldeno.slappshot.R;
import nl.weldeno.slappshot.widget.TemplateWidget;

public class WidgetView extends LinearLayout  {

    private Context mContext;
    private LayoutInflater mInflater;
    AttributeSet mAttrs;
    /**
     * title and moreText hold only the XML attribute values read during construction; later
     * setTitle or setButtonText calls change the views, not these fields.
     */
    String order, title, moreText, favoriet;

    TextView titleView, moreButtonTextView;
    LinearLayout moreButtonView, contentView;
    ImageView moreButtonArrowView;

    public WidgetView(Context context) {
        // With null attributes, initialize skips reading them, title and moreText stay null, and
        // both text views end up empty.
        this(context,null);
    }


    public WidgetView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        initialize(attrs);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    private void initialize(AttributeSet newAttrs) {

        if (mContext != null) {
            /*
             * Read the custom attributes if any were given
             */
            TypedArray a = null;
            if (newAttrs != null) {
                a =  mContext.obtainStyledAttributes(newAttrs, R.styleable.WidgetView, 0,
                        0);
            }
            // a stays null when no attributes were passed, so this block runs only for views
            // inflated from XML.
            if (a != null) {
                this.order = a.getString(R.styleable.WidgetView_order2);
                this.title = a.getString(R.styleable.WidgetView_titleWidget);
                this.moreText = a.getString(R.styleable.WidgetView_moreText);
                // The TypedArray is released straight after the three reads; it must not be read
                // again after recycle.
                a.recycle();
            }
        }

        setOrientation(LinearLayout.VERTICAL);
        setBackgroundResource(R.drawable.widget_background);

        // Inflate the view from the layout resource.
        mInflater = (LayoutInflater)this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // attachToRoot is true, so the layout's children become children of this LinearLayout, and
        // the findViewById calls below can only find them after this inflate.
        mInflater.inflate(R.layout.widget_view, this, true);

        titleView = findViewById(R.id.title);
        contentView = findViewById(R.id.contentView);
        moreButtonView = findViewById(R.id.moreButton);
        moreButtonTextView = findViewById(R.id.moreButtonText);
        moreButtonArrowView = findViewById(R.id.moreButtonArrow);

        setTitle(title);
        setButtonText(moreText);
    }

    /**
     * Visibility is applied first, then the content view is moved in, then texts and listeners;
     * the title and button listeners are replaced only when the widget returns a non-null intent.
     */
    public void setWidget(TemplateWidget widget) {
        setTitleVisibility (widget.getTitleVisibility());
        setButtonVisibility (widget.getButtonVisibility());
        setWidgetContentView(widget.getWidgetContentView());
        setTitleView (widget.getTitle(), widget.getTitleClickIntent());
        setButtonView (widget.getButtonText(), widget.getButtonClickIntent());
    }

    public void setTitle(String text){
        titleView.setText(text);
    }

    public String getTitle(){
        return titleView.getText().toString();
    }

    public void setTitleVisibility(int visibility){
        titleView.setVisibility(visibility);
    }

    public int getTitleVisibility(){
        return titleView.getVisibility();
    }

    /**
     * With a null intent only the text changes, and any earlier click listener stays attached.
     */
    public void setTitleView(String text, final Intent titleIntent) {
        setTitle(text);
        if (titleIntent != null) {
            titleView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mContext.startActivity(titleIntent);
                }
            });
        }
    }


    public void setButtonText(String text){
        moreButtonTextView.setText(text);
    }

    public String getButtonText(){
        return moreButtonTextView.getText().toString();
    }

    public void setButtonVisibility(int visibility){
        moreButtonView.setVisibility(visibility);
    }

    /**
     * Reports the visibility of the whole button container, the same view that setButtonVisibility
     * changes.
     */
    public int getButtonTextVisibility(){
        return moreButtonView.getVisibility();
    }

    public void setButtonView(String text, final Intent moreButtonClickIntent) {
        setButtonText(text);
        if (moreButtonClickIntent != null) {
            moreButtonView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mContext.startActivity(moreButtonClickIntent);
                }
            });
        }
    }

    /**
     * A view may have only one parent, so it is first detached from its current LinearLayout; a
     * parent of another type makes the cast throw. Passing the same view again moves it to the end
     * of contentView.
     */
    public void setWidgetContentView(LinearLayout widgetView){
        LinearLayout widgetParent = (LinearLayout) widgetView.getParent();
        if (widgetParent != null) {
            widgetParent.removeView(widgetView);
        }
        contentView.addView(widgetView);
    }

}
