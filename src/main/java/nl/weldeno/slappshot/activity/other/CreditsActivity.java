/*
 * Shows the credits screen: onCreate sets the toolbar title and inflates the credits layout into
 * the content stub of the drawer-and-toolbar layout that getContentView returns.
 */
package nl.weldeno.slappshot.activity.other;

import android.os.Bundle;
import android.view.ViewStub;

import nl.weldeno.slappshot.R;
import nl.weldeno.slappshot.activity.support.BaseNavigationDrawerActivity;

public class CreditsActivity extends BaseNavigationDrawerActivity {

    @Override
    public int getContentView() {
        return R.layout.activity_with_drawer_and_toolbar;
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        toolbar.setTitle(R.string.credits);
        ViewStub stub = findViewById(R.id.content_stub);
        stub.setLayoutResource(R.layout.content_credits);
        stub.inflate();
    }
}
