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
    void onFinished();
    void onSyncStarted();
    void onSyncDone();
    void onClosed();
    void onLoggedOut();
    void onReset();
    void onCancelled();
    void onEmpty();
    void onRefreshed();
    void onError(int errorCode, String message);
    void onMessage(String message);

    void onIdsLoaded(int[] ids);
    /**
     * total and offset describe the position of this page within the full result set.
     */
    void onTeethLoaded(Tooth[] teeth, int total, int offset);
    void onChildrenLoaded(Child[] children);
    /**
     * total and offset page the result; save is passed through as given.
     */
    void onDentistsLoaded(Dentist[] dentists, int total, int offset, int save);
    void onPicturesLoaded(Picture[] pictures);
    void onUsersLoaded(User[] users, int total, int offset);

    void onChildSaved(Child child);
    void onToothUpdated(Tooth tooth);
    void onUserSynced(User user);
    void onUserFetched(User user);
    void onChildrenSynced(Child[] children);
    void onTeethSynced(Tooth[] teeth, int total, int offset);
    void onPictureAdded(Picture picture);
    void onPictureDeleted(Picture picture);
    /**
     * Delivers a child with a total count and its teeth grouped into the listed categories.
     */
    void onChildDetails(Child child, int total, Tooth[] erupted, Tooth[] waiting, Tooth[] lost, Tooth[] damaged, Tooth[] missing, Tooth[] extra);
}
