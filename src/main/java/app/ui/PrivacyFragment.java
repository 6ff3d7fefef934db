/*
 * Shows the privacy-policy web page inside the app. The view is inflated from fragment_privacy,
 * the WebView is found and made transparent in onViewCreated, and the page is loaded in
 * onActivityCreated, which the fragment lifecycle runs after the view exists. It also sets the
 * action bar title and subtitle, and it hides eight menu items after opting into the options menu
 * in onCreate. The WebView reference is dropped when the view is destroyed.
 */
package app.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import app.util.AppLogger;

import net.soltarel.littlefairy.R;

public class PrivacyFragment extends BaseFragment {

    private WebView webView = null;

    @Override
    public String getScreenName() {
        // This name also appears in the onCreateView log line.
        return "PrivacyFragment";
    }

    public static PrivacyFragment newInstance() {
        // Takes no arguments because the page address comes entirely from resources.
        PrivacyFragment fragment = new PrivacyFragment();
        return fragment;
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Sets the app name as title and the privacy policy label as subtitle, through the base
        // helper that needs an AppCompatActivity host.
        this.setTitleResources(R.string.app_name, R.string.action_privacy_policy);

        // WebView
        String privacyUrl = "https://www.privacy-pages.example/"+this.getString(R.string.privacy_page);
        // Relies on onViewCreated having already assigned webView; the URL is the fixed base
        // followed by the privacy_page string, so a value of "en.html" is appended directly after
        // the trailing slash.
        this.webView.loadUrl(privacyUrl);
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without this call, onPrepareOptionsMenu below would not be invoked for this fragment.
        this.setHasOptionsMenu(true);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Console
        AppLogger.verbose("PrivacyFragment", this + " onCreateView [" + this.getScreenName() + "]");

        View view = inflater.inflate(R.layout.fragment_privacy, container, false);
        return view;
    }

    public void onDestroyView() {
        // Drops the WebView reference once the view is gone so the fragment holds no view past its
        // lifetime; a recreated view gets a fresh one in onViewCreated.
        super.onDestroyView();

        // WebView
        this.webView = null;
    }

    public void onDetach() {
        super.onDetach();
    }

    public void onPrepareOptionsMenu(Menu menu) {
        // Each findItem result is dereferenced directly, so the host's menu must contain all eight
        // ids hidden here.
        super.onPrepareOptionsMenu(menu);

        // Menu
        // Person
        MenuItem addPersonItem = menu.findItem(R.id.action_person);
        addPersonItem.setVisible(false);

        // Animations
        MenuItem animationsItem = menu.findItem(R.id.action_animations);
        animationsItem.setVisible(false);

        // List Events
        MenuItem listEventsItem = menu.findItem(R.id.action_timeline);
        listEventsItem.setVisible(false);

        // List Dentist
        MenuItem listDentistItem = menu.findItem(R.id.action_list_dentists);
        listDentistItem.setVisible(false);

        // My Account
        MenuItem updateAccountItem = menu.findItem(R.id.action_account);
        updateAccountItem.setVisible(false);

        // Add Person
        MenuItem addPerson = menu.findItem(R.id.action_add_person);
        addPerson.setVisible(false);

        // Capture Screen
        MenuItem captureScreenItem = menu.findItem(R.id.action_capture_screen);
        captureScreenItem.setVisible(false);

        // Privacy
        MenuItem privacyItem = menu.findItem(R.id.action_privacy_policy);
        privacyItem.setVisible(false);
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The transparent background lets the container show through until the page paints.
        this.webView = view.findViewById(R.id.webView);
        if (null != this.webView) {
            this.webView.setBackgroundColor(Color.TRANSPARENT);
        }
    }

}
