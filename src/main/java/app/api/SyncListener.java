package app.api;

import net.soltarel.littlefairy.core.data.Child;
import net.soltarel.littlefairy.core.data.Dentist;
import net.soltarel.littlefairy.core.data.Picture;
import net.soltarel.littlefairy.core.data.Tooth;
import net.soltarel.littlefairy.core.data.User;

/**
 * Receives sync lifecycle events, loaded data and errors from the sync process.
 */
public interface SyncListener {
    void onStarted();
    void onPicturesSyncDone();
    void onEventsServerSynced();
    void onSyncDone();
    void onPictureAddCompleted();
    void onUnsubscribed();
    void onFollowersServerSynced();
    void onFollowersChanged();
    void onChildrenServerSynced();
    void onTeethServerSynced();
    void onError(int errorCode, String message);
    void onTotalMoney(String total);

    void onIdsLoaded(int[] ids);
    /**
     * startPos and totalRows describe the position of this page within the full result set.
     */
    void onEruptedTeethLoaded(Tooth[] teeth, int startPos, int totalRows);
    void onChildrenLoaded(Child[] children);
    /**
     * startPos and totalRows page the result; distance is passed through as given.
     */
    void onDentistsLoaded(Dentist[] dentists, int startPos, int totalRows, int distance);
    void onPicturesLoaded(Picture[] pictures);
    void onUsersLoaded(User[] users, int startPos, int totalRows);

    void onChildSaved(Child child);
    void onToothLoaded(Tooth tooth);
    void onUserSynced(User user);
    void onUserFetched(User user);
    void onChildrenSynced(Child[] children);
    void onLostTeethLoaded(Tooth[] teeth, int startPos, int totalRows);
    void onPictureProfileChanged(Picture picture);
    void onPictureDeleted(Picture picture);
    /**
     * Delivers a child with its age in months and its teeth grouped into the listed categories.
     */
    void onChildDetails(Child child, int ageMonths, Tooth[] nextErupted, Tooth[] nextLost, Tooth[] emptyErupted, Tooth[] emptyLost, Tooth[] availableErupted, Tooth[] availableLost);
}
