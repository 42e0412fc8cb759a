package viewmodels

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/**
 * The outcome of the last finished step, for MainActivity: "ADD_READY", "USER_BACK",
 * "USER_UNLOCK_COMPLETED", "APP_SOUND_UNLOCKED" or "SECT_BACK".
 */
class ResultViewModel : ViewModel() {
    /**
     * Observers see only the latest string; each new result overwrites the last.
     */
    val resultResp = MutableLiveData<String>()
}
