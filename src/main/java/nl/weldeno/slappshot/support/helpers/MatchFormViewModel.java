package nl.weldeno.slappshot.support.helpers;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

/**
 * The game id of the open match form, for the screens that observe it.
 */
public class MatchFormViewModel extends ViewModel {

    private final MutableLiveData<Integer> mGameId = new MutableLiveData<>();

    public void setGameId(int gameId) {
        mGameId.setValue(gameId);
    }

    public LiveData<Integer> getGameId() {
        return mGameId;
    }
}
