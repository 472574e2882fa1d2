package nl.weldeno.slappshot.support.helpers;

import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.ViewModel;

/**
 * Keeps a screen's state (for example which panel was shown) in a SavedStateHandle, so it
 * survives going back through the history and the recreation of the process.
 */
public class SavedStateViewModel extends ViewModel {

    private final SavedStateHandle mState;

    public SavedStateViewModel(SavedStateHandle savedStateHandle) {
        mState = savedStateHandle;
    }

    public SavedStateHandle getState() {
        return mState;
    }
}
