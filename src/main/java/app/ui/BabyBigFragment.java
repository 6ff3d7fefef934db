/*
 * Plays a chained intro animation over the current child's picture and a line of text. onCreate
 * fetches the shared UIManager, onCreateView inflates the layout and shows the photo or a
 * placeholder, and onActivityCreated stores Resources and starts the sequence. Each animation has
 * this fragment as its listener, so every onAnimationEnd loads and starts the next one, using
 * animationStep to choose its text. onPrepareOptionsMenu hides the menu items it lists.
 */
package app.ui;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import app.actionbar.ActionBarHelper;
import app.util.AppLogger;

import app.managers.UIManager;

import net.soltarel.littlefairy.R;
import net.soltarel.littlefairy.core.data.Child;

public class BabyBigFragment extends BaseFragment implements Animation.AnimationListener {

    private View rootView = null;

    private UIManager uiManager = null;

    /**
     * Counts the finished animations in the current run: 0 while the image fades, 1 to 5 while the
     * text steps play, and 6 once the last one ends.
     */
    private int animationStep = 0;

    private TextView animationText = null;

    private ImageView childImage = null;

    /**
     * The most recently loaded animation, replaced at each step.
     */
    private Animation currentAnimation = null;

    /**
     * Set in onActivityCreated and read by steps 1, 3, 4 and 5 for their strings.
     */
    private Resources resources = null;

    @Override
    public String getScreenName() {
        return "BabyBigFragment";
    }

    /**
     * Needs rootView from onCreateView, so it must run after the view exists and before
     * onDestroyView clears it. Resetting the step to 0 means a second call replays the whole
     * sequence. animationText is looked up after the image animation starts, which works because
     * it is first used when that animation ends.
     */
    public void startIntroAnimation() {
        this.animationStep = 0;
        this.currentAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in_out1);
        this.currentAnimation.setAnimationListener(this);
        this.childImage = this.rootView.findViewById(R.id.children);
        this.childImage.startAnimation(this.currentAnimation);
        this.animationText = this.rootView.findViewById(R.id.animationText);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.resources = getActivity().getResources();
        ActionBarHelper.setHomeAsUp((AppCompatActivity) getActivity());
        startIntroAnimation();
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Incrementing first means the end of the image animation moves to step 1. Step 6, reached
        // when the together animation ends, matches no branch, so no new animation is loaded and
        // the chain stops.
        this.animationStep++;
        AppLogger.debug("BabyBigFragment", "ANIMATION END (step = " + this.animationStep + ")");
        if (this.animationStep == 1) {
            this.currentAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in_out2);
            this.currentAnimation.setAnimationListener(this);
            this.animationText.setText(this.resources.getString(R.string.anim_smile));
            // The text stays hidden until this first step.
            this.animationText.setVisibility(View.VISIBLE);
            this.animationText.startAnimation(this.currentAnimation);
        } else if (this.animationStep == 2) {
            // Step 2 shows the child's display name as UIManager gives it.
            String childName = this.uiManager.getCurrentChildDisplayName();
            this.currentAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in_out2);
            this.currentAnimation.setAnimationListener(this);
            this.animationText.setText(childName);
            this.animationText.startAnimation(this.currentAnimation);
        } else if (this.animationStep == 3) {
            this.currentAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in_out3);
            this.currentAnimation.setAnimationListener(this);
            this.animationText.setText(this.resources.getString(R.string.anim_you_are));
            this.animationText.startAnimation(this.currentAnimation);
        } else if (this.animationStep == 4) {
            this.currentAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in_out3);
            this.currentAnimation.setAnimationListener(this);
            // Picks the female text when isCurrentChildFemale is true, and the male text
            // otherwise.
            this.animationText.setText(this.uiManager.isCurrentChildFemale() ? this.resources.getString(R.string.anim_grow_female) : this.resources.getString(R.string.anim_grow_male));
            this.animationText.startAnimation(this.currentAnimation);
        } else if (this.animationStep == 5) {
            this.currentAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.together);
            this.currentAnimation.setAnimationListener(this);
            this.animationText.setText(this.resources.getString(R.string.anim_big));
            this.animationText.startAnimation(this.currentAnimation);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set here because onAnimationEnd and onCreateView read uiManager.
        this.uiManager = UIManager.getInstance();
        setHasOptionsMenu(true);
    }

    /**
     * Adds no items, so the ones hidden in onPrepareOptionsMenu must already be in the menu.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppLogger.info("BabyBigFragment", this + " onCreateView [" + getScreenName() + "]");
        this.rootView = inflater.inflate(R.layout.fragment_babybig, container, false);
        Child currentChild = UIManager.getInstance().getCurrentChild();
        setupChildView(this.rootView, currentChild);
        ImageView child_image = this.rootView.findViewById(R.id.children);
        // If the layout has no image view, the picture setup is skipped.
        if (child_image != null) {
            Bitmap avatar = this.uiManager.getCurrentChildBitmap();
            // Without an avatar bitmap, the placeholder drawable is shown at its layout size. With
            // one, the view is resized to the photo dimensions before the bitmap is set.
            if (avatar == null) {
                child_image.setImageResource(R.drawable.applogo_undefined);
            } else {
                ViewGroup.LayoutParams photo_layout = child_image.getLayoutParams();
                Resources resources = getActivity().getResources();
                // getDimension returns pixels as a float, and the cast truncates it; for example,
                // 120.7 becomes 120.
                photo_layout.width = (int) resources.getDimension(R.dimen.photo_children_width);
                photo_layout.height = (int) resources.getDimension(R.dimen.photo_children_height);
                child_image.setLayoutParams(photo_layout);
                child_image.setImageBitmap(avatar);
            }
        }
        TextView textview = this.rootView.findViewById(R.id.animationText);
        if (textview != null) {
            textview.setTextColor(ContextCompat.getColor(getActivity(), R.color.AppAccentColor));
        }
        return this.rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropped so the fragment does not hold the destroyed view; startIntroAnimation would
        // throw NullPointerException until onCreateView runs again.
        this.rootView = null;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // findItem returns null for an id that is not in the menu, and the call would then throw,
        // so each listed id must be present.
        menu.findItem(R.id.action_person).setVisible(false);
        menu.findItem(R.id.action_animations).setVisible(false);
        menu.findItem(R.id.action_timeline).setVisible(false);
        menu.findItem(R.id.action_list_dentists).setVisible(false);
        menu.findItem(R.id.action_add_person).setVisible(false);
        menu.findItem(R.id.action_account).setVisible(false);
        menu.findItem(R.id.action_privacy_policy).setVisible(false);
        menu.findItem(R.id.action_settings).setVisible(false);
        menu.findItem(R.id.action_capture_screen).setVisible(false);
        menu.findItem(R.id.action_force_crash).setVisible(false);
        menu.findItem(R.id.action_privacy_policy).setVisible(false);
    }
}
