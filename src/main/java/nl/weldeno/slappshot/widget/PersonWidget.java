/*
 * Shows one button for the person configured through PersonDao. With a configured person, it shows
 * the name and opens PersonActivity with the person's id and name. Without one, it shows a prompt
 * and opens ConfigurationActivity with the person dialog, for a result. The title and the "more"
 * button are hidden, and their texts are empty.
 */
package nl.weldeno.slappshot.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import nl.weldeno.slappshot.R;
import nl.weldeno.slappshot.activity.object.PersonActivity;
import nl.weldeno.slappshot.activity.other.ConfigurationActivity;
import nl.weldeno.slappshot.activity.other.DashboardActivity;
import nl.weldeno.slappshot.dao.PersonDao;
import nl.weldeno.slappshot.model.api.nefub.v1.PersonResponseV1;

public class PersonWidget extends TemplateWidget {

    /**
     * An empty id means no configured person; getContent tests for it to choose between the two
     * buttons.
     */
    String personIdForButton = "";
    String personNameForButton = "";

    public PersonWidget(Context context) {
        this(context, null);
    }

    public PersonWidget(Context context, AttributeSet attrs) {
        super(context);
        this.mContext = context;
        setTitleVisibility(View.GONE);
        setButtonVisibility(View.GONE);
        getContent();
    }

    @Override
    public int getWidgetContentLayout() {
        return R.layout.widget_content_person;
    }

    /**
     * The fields are overwritten only when the DAO returns a person, so a repeat call after a null
     * result keeps the previous id and name.
     */
    public void getContent() {
        PersonDao personDao = new PersonDao(mContext);
        PersonResponseV1 person = personDao.getConfiguredPerson();

        if (person != null) {
            this.personIdForButton = person.getId();
            this.personNameForButton = person.getName();
        }

        LinearLayout personButtonView = widgetContentView.findViewById(R.id.person_button);
        TextView personNameTextView = widgetContentView.findViewById(R.id.person_name);

        // A person whose id is an empty string also gets the configuration prompt.
        if (!"".equals(personIdForButton)) {
            personNameTextView.setText(personNameForButton);
            personButtonView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(PersonWidget.this.mContext, PersonActivity.class);
                    i.putExtra("objectId", personIdForButton);
                    i.putExtra("objectName", personNameForButton);
                    PersonWidget.this.mContext.startActivity(i);
                }
            });
        } else {
            personNameTextView.setText(mContext.getString(R.string.config_a_player));
            personButtonView.setOnClickListener(new View.OnClickListener() {
                // Request code passed to startActivityForResult, so the result comes back to the
                // starting activity with this code.
                static final private int ACTIVITY_RESULT = 1;

                @Override
                public void onClick(View v) {
                    Intent i = new Intent(PersonWidget.this.mContext, ConfigurationActivity.class);

                    // open ConfigurationActivity with the person dialog
                    i.putExtra("openPersonDialog", true);

                    ((DashboardActivity) mContext).startActivityForResult(i, ACTIVITY_RESULT);
                }
            });
        }
    }

    @Override
    public String getTitle() {
        // Empty, because the constructor hides the title.
        return "";
    }

    @Override
    public String getButtonText() {
        // Empty, because the constructor hides the "more" button.
        return "";
    }

}
