/*
 * Tests the child profile, its photo gallery and the baby-big animation end to end. Each test
 * seeds StubServerRule's server with a child, and sometimes photos, through deviceChild and post,
 * starts MainActivity, and drives the real ChildFragment through its menu items, fields, list
 * dialogs and Material date and time pickers. One group of helpers acts as a user (openProfile,
 * choose, confirm, picker, click, pictureAction). Another writes or reads the server's JSON state
 * (seedPicture, serverChild, serverPicture, find). Asserts check both sides, the server rows and
 * UIManager's local view, because edits go from the screen to the server and server changes come
 * back on the next start.
 */
package net.soltarel.littlefairy.ui;

import static net.soltarel.littlefairy.StubServerRule.deviceChild;
import static net.soltarel.littlefairy.StubServerRule.get;
import static net.soltarel.littlefairy.StubServerRule.pickMenuItem;
import static net.soltarel.littlefairy.StubServerRule.post;
import static net.soltarel.littlefairy.StubServerRule.startMain;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.materialswitch.MaterialSwitch;
import com.google.android.material.timepicker.MaterialTimePicker;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import net.soltarel.littlefairy.R;
import net.soltarel.littlefairy.StubServerRule;
import net.soltarel.littlefairy.core.data.Picture;
import net.soltarel.littlefairy.ui.onboarding.OnboardingActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.time.LocalDate;

import app.managers.UIManager;
import app.ui.BabyBigFragment;

/**
 * The child's profile, its photo gallery and the "baby big" animation, through MainActivity and the
 * real fragments, synced with the stand-in server. The camera and the gallery are played by the
 * test: it answers the app's intents with a picture, as they would.
 */
@RunWith(RobolectricTestRunner.class)
public class ChildProfileTest {

    /**
     * The Material date picker's confirm button id. Pressing it accepts whatever date the picker
     * opened on.
     */
    private static final int CONFIRM = com.google.android.material.R.id.confirm_button;

    @Rule
    public StubServerRule rule = new StubServerRule();

    /**
     * Set from startMain by each test and replaced after a restart. openProfile and picker read
     * it, so they always act on the latest main screen.
     */
    private MainActivity activity;

    @Test
    public void theProfileIsEditedAddedAndDeletedInStepWithTheServer() throws Exception {
        // The birth date is taken relative to today, so the child stays two years old whenever the
        // test runs.
        String twoYears = LocalDate.now().minusYears(2).toString();
        // deviceChild returns the child's uid, which is the key used to find its row in the server
        // state.
        String uid = deviceChild("anna", 2, twoYears);
        activity = startMain();
        ChildFragment profile = openProfile(R.id.action_person);
        assertEquals("anna", text(profile, R.id.children_name).getText().toString());
        text(profile, R.id.children_name).setText("Annie");
        text(profile, R.id.et_child_weight).setText("3200");
        text(profile, R.id.et_child_gender).performClick();
        // Choice 0 of the gender list is saved on the server as gender 1, as asserted below.
        choose(0);
        text(profile, R.id.et_children_birthtime).performClick();
        // The picker dialog is found by its tag. Setting 7 and 5 and pressing OK is what the
        // server later stores as "07:05".
        MaterialTimePicker time = (MaterialTimePicker) picker("TIME_PICKER");
        time.setHour(7);
        time.setMinute(5);
        click(time, com.google.android.material.R.id.material_timepicker_ok_button);
        profile.requireView().findViewById(R.id.btn_submit).performClick();
        // The save is asynchronous, so the name is awaited first and the other fields are read
        // from that same saved row afterwards.
        StubServerRule.await(() -> serverChild(uid).get("name").getAsString().equals("Annie"));
        JsonObject saved = serverChild(uid);
        assertEquals(3200, saved.get("weight").getAsInt());
        assertEquals(1, saved.get("gender").getAsInt());
        assertEquals("07:05", saved.get("birthtime").getAsString());

        ChildFragment added = openProfile(R.id.action_add_person);
        assertEquals("", text(added, R.id.children_name).getText().toString());
        text(added, R.id.children_name).setText("Bruno");
        text(added, R.id.et_children_birthdate).performClick();
        // Confirming without moving the picker accepts its initial date, and that is enough for a
        // new child to pass the birth date check.
        click(picker("DATE_PICKER"), CONFIRM);
        added.requireView().findViewById(R.id.btn_submit).performClick();
        // The new child must be on the server and in UIManager before the restart below, or the
        // restart could lose it.
        StubServerRule.await(() -> rule.state().getAsJsonArray("children").size() == 2 && UIManager.getInstance().getChildCount() == 2);

        // another device renames her (a second later, so the server's copy is newer); the next start pulls it
        Thread.sleep(1100);
        // cmd 28 writes child rows as another device would. count 1 means the [0] fields describe
        // one child, and the owner is copied from the server's own row so the change lands on the
        // same account.
        post("cmd", "28", "userid", serverChild(uid).get("owner").getAsString(), "count", "1", "id[0]", "7", "uniqueid[0]", uid, "name[0]", "Anne",
                "gender[0]", "1", "birthdate[0]", twoYears, "status[0]", "1");
        // Emptying the singletons and starting again makes the app pull the newer server copy,
        // which the wait on the name proves.
        StubServerRule.emptySingletons();
        activity = startMain();
        StubServerRule.await(() -> UIManager.getInstance().getChildNames().contains("Anne"));

        // The drawer rows follow UIManager's child order, so the added child's index in
        // getChildNames is the row to click to make it current.
        int bruno = UIManager.getInstance().getChildNames().indexOf("Bruno");
        ((ListView) activity.findViewById(R.id.children_drawer)).performItemClick(null, bruno, bruno);
        openProfile(R.id.action_person);
        pickMenuItem(activity, R.id.action_discard_child);
        // Discarding asks first, and the positive button carries out the delete.
        confirm();
        StubServerRule.await(() -> rule.state().getAsJsonArray("children").size() == 1 && UIManager.getInstance().getChildCount() == 1);
        // With one child left, the remaining child becomes current and the main screen stays open,
        // unlike the last-child test below.
        assertEquals("Anne", UIManager.getInstance().getCurrentChild().name);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void photosComeFromCameraAndGalleryAndSyncWithTheServer() throws Exception {
        // The seeded bytes are kept and reused as the camera's and the gallery's output, so all
        // three photos share the same JPEG.
        byte[] jpeg = seedPicture(deviceChild("anna", 2, "2021-05-10"));
        activity = startMain();
        ChildFragment profile = openProfile(R.id.action_person);
        // The server's photo must show before the device adds its own, so the counts of 2 and 3
        // below are exact.
        StubServerRule.await(() -> grid(profile).getCount() == 1);
        // the server's photo came down by GET of its remotepath
        String tabletUid = serverPicture("name", "tablet.jpg").get("uid").getAsString();
        // A downloaded photo is stored in the pictures folder under its server uid plus ".jpg".
        StubServerRule.await(() -> new File(UIManager.getInstance().getPicturesPath(), tabletUid + ".jpg").exists());

        // the camera writes its shot where the app asked, through the app's file provider
        profile.requireView().findViewById(R.id.btn_add_photo).performClick();
        // In the add-photo list, choice 0 leads to the camera intent and choice 1 to the gallery
        // intent, as the actions checked below show.
        choose(0);
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // Writing through the content resolver to EXTRA_OUTPUT does the camera's work, so the app
        // finds the shot where it asked for it.
        try (OutputStream out = activity.getContentResolver().openOutputStream(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            out.write(jpeg);
        }
        // The result carries no data, because the camera's output is already at the requested URI.
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
        StubServerRule.await(() -> rule.state().getAsJsonArray("pictures").size() == 2 && grid(profile).getCount() == 2);

        // the gallery hands back one of its pictures
        pickMenuItem(activity, R.id.action_add_photo);
        choose(1);
        Intent gallery = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        File chosen = new File(activity.getCacheDir(), "IMG_0001.jpg");
        Files.write(chosen.toPath(), jpeg);
        // The gallery's answer is a file URI set as the result's data, which the app then reads.
        shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(chosen)));
        StubServerRule.await(() -> rule.state().getAsJsonArray("pictures").size() == 3 && grid(profile).getCount() == 3);

        // uploaded as base64: the server serves back the very file saved on the device
        String name = UIManager.getInstance().lastImageName;
        String pictureUid = serverPicture("name", name).get("uid").getAsString();
        // Compares the device's copy with the bytes the server serves for that picture's file,
        // which proves the base64 upload arrived intact.
        assertArrayEquals(Files.readAllBytes(new File(UIManager.getInstance().getPicturesPath(), name).toPath()),
                get(System.getProperty("littlefairy.server") + "/files/" + serverPicture("uid", pictureUid).get("file").getAsString()));

        // For a photo, choice 1 makes it the main photo, choice 0 changes its date and choice 2
        // deletes it, going by what each following step checks.
        pictureAction(profile, name, 1);
        StubServerRule.await(() -> serverPicture("uid", pictureUid).get("main").getAsBoolean());
        // Making a photo the main one copies it to a file named after the current child's id.
        File profilePhoto = new File(UIManager.getInstance().getPicturesPath(), UIManager.getInstance().getCurrentChildId() + ".jpg");
        assertTrue(profilePhoto.exists());

        pictureAction(profile, name, 0);
        click(picker("DATE_PICKER"), CONFIRM);
        // The date picker gives a day without a time, so the stored date ends in " 00:00:00".
        StubServerRule.await(() -> serverPicture("uid", pictureUid).get("date").getAsString().endsWith(" 00:00:00"));

        pictureAction(profile, name, 2);
        StubServerRule.await(() -> rule.state().getAsJsonArray("pictures").size() == 2 && grid(profile).getCount() == 2);
        // Deleting the main photo also removes the profile file made from it.
        assertFalse(profilePhoto.exists());
    }

    @Test
    public void theBabyBigAnimationShowsTheChildsPhotoAndEndsOnItsLastWords() throws Exception {
        deviceChild("anna", 2, "2021-05-10");
        activity = startMain();
        // the profile photo an earlier "use as profile picture" left
        Files.write(new File(UIManager.getInstance().getPicturesPath(), UIManager.getInstance().getCurrentChildId() + ".jpg").toPath(),
                jpeg());
        pickMenuItem(activity, R.id.action_animations);
        BabyBigFragment fragment = (BabyBigFragment) UIManager.getInstance().getStack().getTop();
        ImageView photo = fragment.requireView().findViewById(R.id.children);
        // A BitmapDrawable shows that the child's photo file was decoded into the view.
        assertTrue(photo.getDrawable() instanceof BitmapDrawable);
        TextView words = fragment.requireView().findViewById(R.id.animationText);
        String last = activity.getString(R.string.anim_big);
        // Advances the main looper 500 ms at a time, for at most 40 steps or 20 seconds of
        // animation time, and stops as soon as the last words appear.
        for (int i = 0; i < 40 && !words.getText().toString().equals(last); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
        assertEquals(last, words.getText().toString());
    }

    @Test
    public void aProfileWithoutBirthDateIsNotSaved() throws Exception {
        deviceChild("anna", 2, "2021-05-10");
        activity = startMain();
        ChildFragment added = openProfile(R.id.action_add_person);
        text(added, R.id.children_name).setText("Bruno");
        added.requireView().findViewById(R.id.btn_submit).performClick();
        // A missing birth date puts an error on its field, and the profile stays on top of the
        // stack, unsaved.
        assertNotNull(text(added, R.id.et_children_birthdate).getError());
        assertSame(added, UIManager.getInstance().getStack().getTop());
    }

    @Test
    public void theEruptedTeethSwitchIsOnUnder39Months() throws Exception {
        deviceChild("anna", 2, LocalDate.now().minusMonths(40).toString());
        activity = startMain();
        ChildFragment profile = openProfile(R.id.action_person);
        MaterialSwitch erupted = profile.requireView().findViewById(R.id.switchTeethErupted);
        // The profile of a child born 40 months ago opens with the switch on.
        assertTrue(erupted.isChecked());
        text(profile, R.id.et_children_birthdate).performClick();
        click(picker("DATE_PICKER"), CONFIRM);
        // The switch changes only after the picker's answer has been handled, so it is awaited.
        StubServerRule.await(() -> !erupted.isChecked());
        activity.onBackPressed();

        ChildFragment added = openProfile(R.id.action_add_person);
        MaterialSwitch newErupted = added.requireView().findViewById(R.id.switchTeethErupted);
        // Starting from off makes the change caused by the picked date visible.
        newErupted.setChecked(false);
        text(added, R.id.et_children_birthdate).performClick();
        click(picker("DATE_PICKER"), CONFIRM);
        StubServerRule.await(newErupted::isChecked);

        // a date picked right before leaving: its answer comes with the profile gone
        text(added, R.id.et_children_birthdate).performClick();
        // Clicking without idling leaves the picker's answer queued. Going back then removes the
        // profile before the answer is handled.
        picker("DATE_PICKER").requireDialog().findViewById(CONFIRM).performClick();
        activity.onBackPressed();
        // The sleep and the idle let the queued answer and any background work run with the
        // profile gone. A crash would appear as a Crashlytics log starting with "crash".
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowLog.getLogsForTag("FirebaseCrashlytics").stream().anyMatch(log -> log.msg.startsWith("crash")));
    }

    @Test
    public void deletingTheLastChildReturnsToTheOnboarding() throws Exception {
        deviceChild("anna", 2, "2021-05-10");
        activity = startMain();
        openProfile(R.id.action_person);
        pickMenuItem(activity, R.id.action_discard_child);
        confirm();
        // Deleting the only child finishes the main screen, so the test waits for that before it
        // reads the started activity.
        StubServerRule.await(activity::isFinishing);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(OnboardingActivity.class.getName(), next.getComponent().getClassName());
        // The extra tells onboarding to ask only for a child, since the account already exists.
        assertTrue(next.getBooleanExtra("Onboarding_child_only", false));
        assertEquals(0, rule.state().getAsJsonArray("children").size());
    }

    @Test
    public void aPhotoTheServerReportsDeletedLosesItsFile() throws Exception {
        seedPicture(deviceChild("anna", 2, "2021-05-10"));
        activity = startMain();
        ChildFragment profile = openProfile(R.id.action_person);
        // The file name comes from the seeded picture's server uid, and its presence shows that
        // the download finished before the delete.
        File file = new File(UIManager.getInstance().getPicturesPath(), serverPicture("name", "tablet.jpg").get("uid").getAsString() + ".jpg");
        StubServerRule.await(file::exists);
        pictureAction(profile, "tablet.jpg", 2);
        // Deleting the photo removes both its local file and its server row.
        StubServerRule.await(() -> !file.exists());
        assertEquals(0, rule.state().getAsJsonArray("pictures").size());
    }

    /** A cell the grid hands back for another photo takes that photo's look: the main photo has its own. */
    @Test
    public void aRecycledPhotoCellTakesTheLookOfItsNewPhoto() throws Exception {
        String uid = deviceChild("anna", 2, "2021-05-10");
        seedPicture(uid);
        seedPicture(uid, "main.jpg", "1");
        activity = startMain();
        GridView grid = grid(openProfile(R.id.action_person));
        StubServerRule.await(() -> grid.getCount() == 2);
        // Cells built fresh, with convertView null, give each position's own date colour. The two
        // photos differ because one of them is the main photo.
        int[] fresh = {dateColor(grid, 0, null), dateColor(grid, 1, null)};
        assertNotEquals(fresh[0], fresh[1]);
        // Giving position 1 the cell built for position 0, and the reverse, must still yield each
        // position's own colour. So the adapter sets the colour every time instead of keeping the
        // old cell's.
        assertEquals(fresh[1], dateColor(grid, 1, grid.getAdapter().getView(0, null, grid)));
        assertEquals(fresh[0], dateColor(grid, 0, grid.getAdapter().getView(1, null, grid)));
    }

    /** A photo already in the pictures folder is not fetched again when the server's copy wins a change. */
    @Test
    public void aPhotoOnTheDeviceIsNotDownloadedAgain() throws Exception {
        String uid = deviceChild("anna", 2, "2021-05-10");
        seedPicture(uid);
        activity = startMain();
        openProfile(R.id.action_person);
        String pictureUid = serverPicture("name", "tablet.jpg").get("uid").getAsString();
        File file = new File(UIManager.getInstance().getPicturesPath(), pictureUid + ".jpg");
        StubServerRule.await(file::exists);
        // A restart after the download means the next start already finds the photo on the device.
        StubServerRule.emptySingletons();
        activity = startMain();
        // another device changes the photo later, then it is changed here
        Thread.sleep(1100);
        // cmd 58 with an existing picuid changes that photo's date on the server. It is sent after
        // the pause, so the server's copy is the newer one.
        post("cmd", "58", "count", "1", "id[0]", "1", "picuid[0]", pictureUid, "type[0]", "1", "main[0]", "0", "status[0]", "1",
                "date[0]", "2024-06-02 10:00:00", "datemod[0]", "", "uniqueid[0]", uid);
        // Marker bytes in the local file reveal any later download, because a download would
        // overwrite them.
        byte[] kept = "not the server's copy".getBytes();
        Files.write(file.toPath(), kept);
        pictureAction(openProfile(R.id.action_person), "tablet.jpg", 0);
        click(picker("DATE_PICKER"), CONFIRM);
        // The server keeps its later date even after the date is changed here, so its copy wins.
        assertEquals("2024-06-02 10:00:00", serverPicture("uid", pictureUid).get("date").getAsString());
        Thread.sleep(1000);
        // After a second the marker bytes are still there, so the winning server change did not
        // fetch the photo again.
        assertArrayEquals(kept, Files.readAllBytes(file.toPath()));
    }

    // ---- the app as a user runs it

    private ChildFragment openProfile(int menuId) {
        pickMenuItem(activity, menuId);
        // Assumes the picked item put a ChildFragment on top of the stack; anything else throws
        // ClassCastException.
        return (ChildFragment) UIManager.getInstance().getStack().getTop();
    }

    /** Taps one of the choices of the list dialog in front. */
    private static void choose(int position) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, position, position);
        // Idling runs the click's handler, which may open the next dialog or intent.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private DialogFragment picker(String tag) {
        // Idling first lets the picker's dialog fragment be added, so the lookup by tag finds it.
        // It returns null while the fragment is absent.
        shadowOf(Looper.getMainLooper()).idle();
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private static void click(DialogFragment picker, int buttonId) {
        picker.requireDialog().findViewById(buttonId).performClick();
        // Idling runs the button's result, for example a date reaching the profile.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the gallery's photo of the given name, then one of the choices offered for it. */
    private static void pictureAction(ChildFragment profile, String name, int choice) throws ReflectiveOperationException {
        // pictures is a private field of ChildFragment, so it is read by reflection. Its index is
        // used as the grid position.
        Field field = ChildFragment.class.getDeclaredField("pictures");
        field.setAccessible(true);
        Picture[] shown = (Picture[]) field.get(profile);
        GridView grid = grid(profile);
        for (int i = 0; i < shown.length; i++) {
            // Every photo with a matching name is tapped, and a freshly built cell is passed as
            // the clicked view.
            if (shown[i].name.equals(name)) grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
        }
        // The choice is tapped in the list dialog that the photo tap opened.
        choose(choice);
    }

    private static GridView grid(ChildFragment profile) {
        return profile.requireView().findViewById(R.id.gridview);
    }

    private static EditText text(ChildFragment fragment, int id) {
        return fragment.requireView().findViewById(id);
    }

    private static int dateColor(GridView grid, int position, View convertView) {
        // A null convertView builds a new cell, while a given view is handed to the adapter for
        // reuse.
        return ((TextView) grid.getAdapter().getView(position, convertView, grid).findViewById(R.id.gv_date)).getCurrentTextColor();
    }

    private static byte[] jpeg() {
        // A 40×30 bitmap in one colour, compressed at quality 90, gives small JPEG bytes that the
        // app can decode.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xffcc3366);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    // ---- the server

    /** A photo of the child, "tablet.jpg", uploaded from another device. */
    private static byte[] seedPicture(String childUid) {
        // main "0" leaves the seeded photo as an ordinary one.
        return seedPicture(childUid, "tablet.jpg", "0");
    }

    /** A photo of the child uploaded from another device; main "1" makes it the main photo. */
    private static byte[] seedPicture(String childUid, String name, String main) {
        byte[] jpeg = jpeg();
        // cmd 58 with an empty picuid uploads a new picture for the child named by uniqueid, with
        // its bytes in base64. path[0] becomes the picture's name on the server, which is how
        // serverPicture("name", ...) later finds it.
        post("cmd", "58", "count", "1", "id[0]", "1", "picuid[0]", "", "type[0]", "1", "main[0]", main, "path[0]", name,
                "status[0]", "1", "date[0]", "2024-06-01 10:00:00", "datemod[0]", "", "uniqueid[0]", childUid,
                "base64[0]", Base64.encodeToString(jpeg, Base64.DEFAULT));
        return jpeg;
    }

    private JsonObject serverChild(String uid) {
        return find("children", "uid", uid);
    }

    private JsonObject serverPicture(String key, String value) {
        return find("pictures", key, value);
    }

    private JsonObject find(String list, String key, String value) {
        // Scans the named array in the server state and returns the first row whose key, read as a
        // string, equals the value. Rows without the key are skipped.
        for (JsonElement row : rule.state().getAsJsonArray(list)) {
            JsonObject object = row.getAsJsonObject();
            if (object.has(key) && object.get(key).getAsString().equals(value)) return object;
        }
        // No match fails the test and names the list, key and value that were sought.
        throw new AssertionError("no " + list + " with " + key + " " + value);
    }

}
