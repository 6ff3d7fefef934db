/*
 * Gives app screens shared helpers: background colours and drawables for a view, permission checks
 * that prompt when something is missing, action bar title setters, and a map search launcher. On
 * attach it takes the host activity as an OnFragmentChangedListener and reports itself to that
 * host on every resume, so hosts must implement that interface. The permission and title helpers
 * cast getActivity() to AppCompatActivity and need such a host attached. Subclasses supply a
 * screen name.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.managers.PermissionsManager;
import app.managers.UIManager;
import app.util.AppLogger;
import app.util.PermissionUtils;

import net.soltarel.littlefairy.R;
import net.soltarel.littlefairy.core.data.Child;

public abstract class BaseFragment extends Fragment {

    /**
     * Holds the host activity cast in onAttach and told about this fragment in onResume; it stays
     * null until the first attach.
     */
    private OnFragmentChangedListener listener = null;

    /**
     * @param shadow background view
     * @param gender gender of child
     */
    protected void applyGenderBackground(View shadow, Child.GenderType gender) {
        // getActivity() is null while the fragment is detached, and the view is then left as it
        // was; otherwise the view gets the window_background colour.
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        shadow.setBackgroundColor(ContextCompat.getColor(activity, R.color.window_background));
    }

    protected void setupChildView(View shadow, Child child) {
        // A null child maps to GenderType.UNDEFINDED, so callers may pass no child at all.
        this.applyGenderBackground(shadow, (child != null ? child.getGenderType() : Child.GenderType.UNDEFINDED));
    }

    public void setMainBackground(View shadow) {
        // Uses the AppMainColorLight colour; like setBackgroundColorRes, it does nothing while the
        // fragment is detached.
        this.setBackgroundColorRes(shadow, R.color.AppMainColorLight);
    }

    /**
     * @param shadow
     * @param colorId background color
     */
    public void setBackgroundColorRes(View shadow, int colorId) {
        // colorId must be a colour resource id; it is resolved against the host activity, and a
        // detached fragment returns without touching the view.
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        shadow.setBackgroundColor(ContextCompat.getColor(activity, colorId));
    }

    /**
     * @param shadow   background view
     * @param gender   gender of child
     */
    public void setGenderBackgroundRes(View shadow, Child.GenderType gender, String name) {
        // The neutral "_none" drawable is used for every gender
        String bname = name + "_none";
        // The value -1 is left only when the lookup throws, and 0 comes when no such drawable
        // exists. In both cases the view's background is left unchanged. For example, a name of
        // "header" looks up the drawable "header_none".
        int id              = -1;
        // The context comes from the UIManager singleton rather than getActivity(), so this method
        // has no detached check and relies on that singleton holding a context.
        Context ctx         = UIManager.getInstance().getContext();
        try {
            id = ctx.getResources().getIdentifier(bname, "drawable", ctx.getPackageName());
        }
        catch(Exception e) {
        }
        if ( 0 < id ) shadow.setBackgroundResource(id);
    }

    public void setChildBackgroundRes(View shadow, Child child, String name) {
        // Applies the same null-child mapping as setupChildView, then the name-based drawable
        // lookup.
        this.setGenderBackgroundRes(shadow, (child != null ? child.getGenderType() : Child.GenderType.UNDEFINDED), name);
    }

    protected boolean hasPermission(int iRequestCode) {
        // The request code selects the permission list from PermissionsManager; an empty list
        // returns true without any prompt.
        String[] permissionsToCheck = PermissionsManager.getInstance().getPermissionsForRequest(iRequestCode);
        for (int i = 0; i < permissionsToCheck.length; i++) {
            // Stops at the first permission not granted, asks for the whole request through
            // PermissionUtils with rationale, and reports false; since the system answers
            // asynchronously, false means not granted yet rather than refused.
            if (ContextCompat.checkSelfPermission(getActivity(), permissionsToCheck[i]) != PackageManager.PERMISSION_GRANTED) {
                PermissionUtils.requestPermissionsWithRationale((AppCompatActivity) getActivity(), iRequestCode, false);
                return false;
            }
        }
        return true;
    }

    protected void setTitleResources(int iTitleId, int iSubtitleId) {
        // Throws ClassCastException if the host isn't an AppCompatActivity; when there is no
        // support action bar the call changes nothing.
        AppCompatActivity host = (AppCompatActivity) getActivity();
        androidx.appcompat.app.ActionBar actionBar = host.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(iTitleId);
            actionBar.setSubtitle(iSubtitleId);
        }
    }

    protected void setActionBarTitle(int iTitleId, String strSubtitle) {
        // The title is always replaced from the resource, while a null subtitle keeps whatever
        // subtitle is already shown.
        AppCompatActivity host = (AppCompatActivity) getActivity();
        androidx.appcompat.app.ActionBar actionBar = host.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(iTitleId);
            if (strSubtitle != null)
                actionBar.setSubtitle(strSubtitle);
        }
    }

    protected void setSubtitleResWithTitle(String strTitle, int iSubTitleId) {
        // Mirrors setActionBarTitle: the subtitle is always replaced from the resource, and a null
        // title keeps the current one.
        AppCompatActivity host = (AppCompatActivity) getActivity();
        androidx.appcompat.app.ActionBar actionBar = host.getSupportActionBar();
        if (actionBar != null) {
            if (strTitle != null)
                actionBar.setTitle(strTitle);
            actionBar.setSubtitle(iSubTitleId);
        }
    }

    protected void setActionBarText(String strTitle, String strSubTitle) {
        // Both strings are optional; each null leaves its current text, so passing two nulls
        // changes nothing.
        AppCompatActivity host = (AppCompatActivity) getActivity();
        androidx.appcompat.app.ActionBar actionBar = host.getSupportActionBar();
        if (actionBar != null) {
            if (strTitle != null)
                actionBar.setTitle(strTitle);
            if (strSubTitle != null)
                actionBar.setSubtitle(strSubTitle);
        }
    }

    protected void openMap(String name, String address) {
        // A geo: search for the name and address, handed to whatever maps app the device has.
        Uri location = Uri.parse("geo:0,0?q=" + Uri.encode(name + ", " + address));
        // Uri.encode escapes the joined text, so "Cafe, Main St" goes out as Cafe%2C%20Main%20St;
        // with no app for geo: URIs, startActivity throws ActivityNotFoundException to the caller.
        startActivity(new Intent(Intent.ACTION_VIEW, location));
    }

    /**
     * Each lifecycle override here logs a verbose line tagged VKFragment with the fragment's
     * toString before delegating to super; only onAttach and onResume add behaviour.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        AppLogger.verbose("VKFragment", this + " onActivityCreated [VKFragment]");
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        AppLogger.verbose("VKFragment", this + " onAttach [VKFragment]");
        super.onAttach(context);

        // This makes sure that the container activity has implemented
        // the fragment callback to listener events.
        FragmentActivity activity = this.getActivity();
        // The cast enforces the host contract at attach time, so a wrong host fails at once rather
        // than at the first resume.
        try {
            listener = (OnFragmentChangedListener) activity;
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(activity.toString() + " must implement OnLittleFairyFragmentsListener.");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppLogger.verbose("VKFragment", this + " onCreate [VKFragment]");
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        AppLogger.verbose("VKFragment", this + " onDestroy [VKFragment]");
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        AppLogger.verbose("VKFragment", this + " onDestroyView [VKFragment]");
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        AppLogger.verbose("VKFragment", this + " onDetach [VKFragment]");
        super.onDetach();
    }

    @Override
    public void onPause() {
        AppLogger.verbose("VKFragment", this + " onPause [VKFragment]");
        super.onPause();
    }

    @Override
    public void onResume() {
        AppLogger.verbose("VKFragment", this + " onResume [VKFragment]");
        // The listener call comes after super.onResume, so the host hears of this fragment only
        // once it is resumed; listener is set because onAttach always runs earlier.
        super.onResume();

        // Notify that a new fragment is in place
        this.listener.onFragmentChanged(this);
    }

    @Override
    public void onStart() {
        AppLogger.verbose("VKFragment", this + " onStart [VKFragment]");
        super.onStart();
    }

    @Override
    public void onStop() {
        AppLogger.verbose("VKFragment", this + " onStop [VKFragment]");
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        AppLogger.verbose("VKFragment", this + " onViewCreated [VKFragment]");
        super.onViewCreated(view, savedInstanceState);
    }

    // Fragment Interface
    public abstract String getScreenName();
}
