/*
 * Base for onboarding pages that share an animated header image, a collapsing app bar and a scroll
 * view. onViewCreated finds the image view. The helpers then choose a looping Lottie animation or
 * a still image by total device memory, size the view, and collapse or expand the app bar around
 * text input. onPause and onResume pause and resume the animation with the page.
 */
package onboarding;

import android.app.ActivityManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import com.google.android.material.appbar.AppBarLayout;

import app.ui.BaseActivity;
import app.ui.BaseFragment;
import app.util.ScreenUtils;

import net.soltarel.littlefairy.R;

public class BaseOnboardingFragment extends BaseFragment {

    private LottieAnimationView animationView;

    private ActivityManager.MemoryInfo getMemoryInfo(android.content.Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(android.content.Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        return memoryInfo;
    }

    /**
     * Total memory above 2500 MB plays the animation. Example: 3 GiB of RAM gives 3072 MB and
     * animates, while 2 GiB gives 2048 MB and shows the still image.
     */
    private boolean hasEnoughMemory(android.content.Context context) {
        return getTotalMemoryMb(context) > 2500;
    }

    private void pauseAnimation() {
        if (animationView != null) {
            animationView.pauseAnimation();
        }
    }

    private void resumeAnimation() {
        if (animationView != null) {
            animationView.resumeAnimation();
        }
    }

    private long getTotalMemoryMb(android.content.Context context) {
        // totalMem is in bytes; dividing by 1024 * 1024 gives whole mebibytes, rounded down.
        return getMemoryInfo(context).totalMem / (1024 * 1024);
    }

    @Override
    public String getScreenName() {
        return null;
    }

    /**
     * Does nothing when the layout has no appBar. The scroll to the given y position is posted 500
     * ms after the collapse starts.
     */
    protected void scrollToInput(int position) {
        AppBarLayout appBarLayout = getView().findViewById(R.id.appBar);
        if (appBarLayout != null) {
            appBarLayout.setExpanded(false);
            NestedScrollView scrollView = getView().findViewById(R.id.nestedScrollView);
            if (scrollView != null) {
                scrollView.postDelayed(() -> {
                    scrollView.smoothScrollTo(0, position);
                }, 500);
            }
        }
    }

    protected void resizeAnimationView() {
        if (animationView == null) {
            return;
        }
        ViewGroup.LayoutParams lp = animationView.getLayoutParams();
        // 40% of screen height, capped by the max animation size, with the width matched for a
        // square. Example: a 2000 px screen gives 800, and with a max of 600 the view becomes 600
        // by 600.
        int height = (int) (0.4f * ScreenUtils.getScreenHeight(requireContext()));
        int maxImageViewHeight = ScreenUtils.getMaxAnimationSize(requireContext());
        lp.height = height;
        if (lp.height > maxImageViewHeight) lp.height = maxImageViewHeight;
        lp.width = lp.height;
        animationView.setLayoutParams(lp);
    }

    protected void expandAppBar() {
        ((BaseActivity) getActivity()).hideKeyboard();
        AppBarLayout appBarLayout = getView().findViewById(R.id.appBar);
        if (appBarLayout != null) {
            appBarLayout.setExpanded(true);
        }
    }

    protected void setAnimationOrImage(int animationResource, int imageResource) {
        if (!hasEnoughMemory(requireContext())) {
            animationView.setImageResource(imageResource);
        } else {
            if (animationView != null) {
                animationView.setAnimation(animationResource);
                animationView.setRepeatCount(LottieDrawable.INFINITE);
                animationView.playAnimation();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        pauseAnimation();
    }

    @Override
    public void onResume() {
        super.onResume();
        resumeAnimation();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Subclasses call super first, because setAnimationOrImage and resizeAnimationView read
        // this field.
        animationView = view.findViewById(R.id.image);
    }
}
