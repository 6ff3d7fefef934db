/*
 * Shows the details of one tooth of the current child: its eruption and loss state, ages, notes
 * and money, and a cropped picture of its place in the dental arch. The fragment is created with
 * either a tooth id or a serialized Tooth in its arguments. onCreate reads them, onViewCreated
 * binds the views and asks CloudSyncManager for the tooth, and ToothLoadCallback hands the result
 * to updateTooth and then showTooth, which fills the screen and calls drawArch. The share type
 * derived from the tooth's state controls the share menu item. The four action buttons forward to
 * the host activity through OnToothDetailFragmentListener.
 */
package net.soltarel.littlefairy.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.MenuItemCompat;

import com.google.android.material.button.MaterialButton;

import net.soltarel.littlefairy.R;
import net.soltarel.littlefairy.core.data.Child;
import net.soltarel.littlefairy.core.data.Tooth;
import net.soltarel.littlefairy.ui.custom.CustomShareActionProvider;

import app.api.CloudSyncManager;
import app.api.ToothCallback;
import app.managers.UIManager;
import app.ui.BaseFragment;
import app.util.AppLogger;
import app.util.AppUtils;

public class ToothDetailFragment extends BaseFragment
{
    /**
     * Host activity, set in onAttach and cleared in onDetach; the button lambdas call it.
     */
    private OnToothDetailFragmentListener listener = null;
    private ConstraintLayout eruptHeader = null;
    private TextView eruptAtLabel = null, eruptAtMonths = null, eruptAtNote = null;
    private ImageView eruptDateIcon = null;
    private ConstraintLayout notErupted = null;
    private ConstraintLayout erupted = null;
    private ConstraintLayout lossHeader = null;
    private TextView lossAtNote = null, lossMoney = null, lossCurrency = null;
    private ImageView lossDateIcon = null;
    private TextView toothEventLabel = null, toothEventTime = null;
    private ConstraintLayout notLost = null;
    private ConstraintLayout lost = null;
    private ImageView archImage = null;
    private TextView archName = null;
    private TextView toothName = null, toothPosition = null;
    /**
     * Zero means "no id known"; onViewCreated then takes the id from the serialized tooth, and
     * with zero no load is started.
     */
    private long toothId = 0;
    private Tooth tooth = null;
    private CustomShareActionProvider shareProvider = null;
    /**
     * 0 hides the share item, other values are passed to CustomShareActionProvider; recomputed by
     * updateShareType whenever the tooth changes.
     */
    private int shareType = 1;
    private Animation animation = null;
    /**
     * Bound to the main looper so that tooth results are applied to views on the main thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Chooses the check animation played in onStart: 1 and 2 target the erupt container, 3 and 4
     * the lost container, and 2 and 4 use the "off" animation. It is reset to 0 when the animation
     * ends.
     */
    private int animationType = 0;//NONE

    /**
     * The id is stored under "toothid"; onCreate also reads "tooth", which is null in this case.
     */
    public static ToothDetailFragment newInstanceById(long toothId)
    {
        Bundle args = new Bundle();
        args.putLong("toothid", toothId);
        ToothDetailFragment fragment = new ToothDetailFragment();
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * The tooth is stored whole under "tooth"; toothId stays 0 until onViewCreated copies
     * tooth.id.
     */
    public static ToothDetailFragment newInstance(Tooth tooth)
    {
        Bundle args = new Bundle();
        args.putSerializable("tooth", tooth);
        ToothDetailFragment fragment = new ToothDetailFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public String getScreenName()
    {
        return "ToothDetailFragment";
    }

    /**
     * Must be called before onStart to have an effect, because the value is only read there.
     */
    public void setAnimationType(int animationType)
    {
        this.animationType = animationType;
    }

    /**
     * Each edit button is wired to the listener, which reports the current tooth field at click
     * time. The buttons are hidden when the current child exists and is not the user's own (isMine
     * false); with no child they stay visible.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        View view = getView();
        if (view == null)
            return;
        Child child = UIManager.getInstance().getCurrentChild();
        boolean eruptedToShow = child != null && child.isTeethEruptedToShow();
        boolean readOnly = child != null && !child.isMine();

        MaterialButton button = view.findViewById(R.id.btn_erupted);
        button.setOnClickListener(view1 -> listener.onToothErupted(tooth));
        button.setVisibility(readOnly ? View.GONE : View.VISIBLE);

        button = view.findViewById(R.id.btn_erupted_update);
        button.setOnClickListener(view1 -> listener.onToothErupted(tooth));
        button.setVisibility(readOnly ? View.GONE : View.VISIBLE);

        button = view.findViewById(R.id.btn_lost);
        button.setOnClickListener(view1 -> listener.onToothLost(tooth));
        button.setVisibility(readOnly ? View.GONE : View.VISIBLE);

        button = view.findViewById(R.id.btn_lost_update);
        button.setOnClickListener(view1 -> listener.onToothLost(tooth));
        button.setVisibility(readOnly ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        try
        {
            // A host that does not implement the listener fails immediately with a message naming
            // the activity, instead of failing later on a button click.
            listener = (OnToothDetailFragmentListener) activity;
        }
        catch (ClassCastException e)
        {
            throw new ClassCastException(activity.toString() + " must implement OnToothDetailFragmentListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Needed so that onCreateOptionsMenu and onPrepareOptionsMenu are called for this
        // fragment.
        setHasOptionsMenu(true);

        Bundle args = getArguments();

        if (args != null)
        {
            toothId = args.getLong("toothid");
            tooth = (Tooth) args.getSerializable("tooth");
            // Runs only when arguments exist. When the fragment was built by id, tooth is null
            // here and shareType keeps its default of 1 until the loaded tooth arrives.
            updateShareType();
        }
    }

    /**
     * Stores the loaded tooth and recomputes shareType. Invalidating the menu makes the new share
     * type reach the menu, because onCreateOptionsMenu reads shareType.
     */
    private void updateTooth(Tooth tooth)
    {
        this.tooth = tooth;
        updateShareType();

        // so onPrepareOptionsMenu runs again
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        if (activity != null)
            activity.supportInvalidateOptionsMenu();
    }

    /**
     * The loss check comes last, so it wins: erupted and lost gives 1, erupted only gives 3, and
     * neither gives 0. A null tooth leaves the previous value.
     */
    private void updateShareType()
    {
        if (tooth != null)
        {
            shareType = 0;
            if (tooth.isErupted())
                shareType = 3;

            if (tooth.isLost())
                shareType = 1;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        inflater.inflate(R.menu.tooth_detail, menu);
        MenuItem shareItem = menu.findItem(R.id.action_share);
        // The share item is hidden when there are no share targets or when there is nothing to
        // share (type 0).
        if (!UIManager.getInstance().hasShareTargets() || shareType == 0)
            shareItem.setVisible(false);
        else
        {
            // set shareType on CustomShareActionProvider
            shareProvider = (CustomShareActionProvider) MenuItemCompat.getActionProvider(shareItem);
            // The provider is kept in shareProvider and receives the current share type each time
            // the menu is rebuilt.
            if (shareProvider != null)
                shareProvider.setShareType(shareType);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        AppLogger.debug("ToothDetailFragment", this + " onCreateView [" + getScreenName() + "]");
        // The view is inflated without attaching it to the container; the fragment framework adds
        // it.
        View v = inflater.inflate(R.layout.fragment_tooth_detail, container, false);

        Child child = UIManager.getInstance().getCurrentChild();
        if (child != null)
        {
            // Background and subtitle are set only when a current child exists, and the subtitle
            // uses the child's formatted name.
            setMainBackground(v);
            setSubtitleResWithTitle(UIManager.getInstance().formatChildNameOf(child, true), R.string.title_tooth_detail);
        }

        return v;
    }

    @Override
    public void onDestroyView()
    {
        // View references are dropped so that the destroyed hierarchy can be released. drawArch
        // checks archImage for null and returns early once this has run.
        super.onDestroyView();

        toothName = null;
        toothPosition = null;
        eruptAtLabel = null;
        eruptAtMonths = null;
        eruptDateIcon = null;
        eruptAtNote = null;
        eruptHeader = null;
        notErupted = null;
        erupted = null;
        toothEventLabel = null;
        toothEventTime = null;
        lossDateIcon = null;
        lossAtNote = null;
        lossMoney = null;
        lossCurrency = null;
        lossHeader = null;
        notLost = null;
        lost = null;
        archImage = null;
        archName = null;
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu)
    {
        // Menu is displayed -> check if menu items need enabling/disabling
        super.onPrepareOptionsMenu(menu);

        // These global items come from the inflated menu and are hidden on this screen, so only
        // the items of this fragment remain visible.
        menu.findItem(R.id.action_person).setVisible(false);
        menu.findItem(R.id.action_animations).setVisible(false);
        menu.findItem(R.id.action_timeline).setVisible(false);
        menu.findItem(R.id.action_list_dentists).setVisible(false);
        menu.findItem(R.id.action_account).setVisible(false);
        menu.findItem(R.id.action_add_person).setVisible(false);
        menu.findItem(R.id.action_privacy_policy).setVisible(false);
        menu.findItem(R.id.action_settings).setVisible(false);
    }

    @Override
    public void onStart()
    {
        super.onStart();

        // With type 0 nothing is played, so a restart after the animation has finished does not
        // replay it.
        if (animationType != 0)
        {
            int animationId = R.anim.tooth_check_anim_on;

            if (animationType == 2 || animationType == 4)
                animationId = R.anim.tooth_check_anim_off;

            animation = AnimationUtils.loadAnimation(getActivity(), animationId);
            animation.setAnimationListener(new Animation.AnimationListener()
            {
                public void onAnimationEnd(Animation animation)
                {
                    // Resetting here keeps the animation to a single play.
                    animationType = 0;
                }

                public void onAnimationRepeat(Animation animation)
                {
                }

                public void onAnimationStart(Animation animation)
                {
                }
            });

            View root_tooth_check = null;
            View v = getView();

            // The animation needs the view hierarchy; without a view, or if the container is
            // missing, it is silently skipped.
            if (v != null)
            {
                if (animationType == 1 || animationType == 2)
                    root_tooth_check = v.findViewById(R.id.eruptCheckContainer);
                else
                    root_tooth_check = v.findViewById(R.id.lostCheckContainer);

                if (root_tooth_check != null)
                    root_tooth_check.startAnimation(animation);
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // All views are looked up once here and reused by showTooth and drawArch.
        eruptHeader = view.findViewById(R.id.detail_header_erupt);
        eruptAtLabel =  view.findViewById(R.id.eruptAtLabel);
        eruptAtMonths = view.findViewById(R.id.eruptAtMonths);
        eruptAtNote = view.findViewById(R.id.eruptAtNote);
        eruptDateIcon = view.findViewById(R.id.eruptDate);
        notErupted = view.findViewById(R.id.action_not_erupted);
        erupted = view.findViewById(R.id.action_erupted);
        lossHeader = view.findViewById(R.id.detail_header_loss);
        toothEventLabel = view.findViewById(R.id.toothEventLabel);
        toothEventTime = view.findViewById(R.id.toothEventTime);
        lossAtNote = view.findViewById(R.id.lossAtNote);
        lossDateIcon = view.findViewById(R.id.lossDate);
        lossMoney = view.findViewById(R.id.lossMoney);
        lossCurrency = view.findViewById(R.id.lossCurrency);
        notLost = view.findViewById(R.id.action_not_lost);
        lost = view.findViewById(R.id.action_lost);
        toothName = view.findViewById(R.id.tv_tooth);
        toothPosition = view.findViewById(R.id.tv_tooth_position);
        archImage = view.findViewById(R.id.arch);
        archName = view.findViewById(R.id.arch_name);

        // A fragment built with newInstance has only the serialized tooth, so its id is taken from
        // there.
        if (toothId == 0)
            toothId = tooth != null ? tooth.id : 0;

        // load the tooth and show it once it arrives
        if (toothId != 0)
            CloudSyncManager.getInstance().vkGetToothCallback(UIManager.getInstance().getCurrentChild(), toothId, new ToothLoadCallback());
    }

    /**
     * Builds the arch picture in ordered steps: decode the whole arch, keep the upper or lower
     * half at reduced alpha, find the tooth's bounding box in the tooth drawable, square it and
     * widen it by a margin, draw that region at full opacity, optionally draw the tooth drawable,
     * and frame the region. It needs tooth to be non-null, because it reads tooth.isLost().
     */
    private void drawArch()
    {
        if (archImage == null)
            return;

        Child child = UIManager.getInstance().getCurrentChild();
        int group = AppUtils.getToothGroup(toothId);
        int archIdResource = R.drawable.teeth;

        // Groups 1 and 2 are labelled as the upper arch and groups 3 and 4 as the lower arch. Any
        // other value hides the label.
        switch (group)
        {
            case 1:
            case 2:
                archName.setText(R.string.arch_upper);
                break;
            case 3:
            case 4:
                archName.setText(R.string.arch_lower);
                break;
            default:
                archName.setVisibility(View.GONE);
                break;
        }

        boolean isMale = child != null && child.isMale();
        boolean isEruptedToShow = child != null && child.isTeethEruptedToShow();

        DisplayMetrics metrics = new DisplayMetrics();
        // Screen size only bounds the decode size; the real width and height are taken from the
        // decoded bitmap below.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;

        if (isEruptedToShow)
            archIdResource = R.drawable.teeth_noerupt;//image without erupted teeth
        // 1. Decode image into bitmap with reasonable size
        Bitmap source = AppUtils.decodeSampledBitmap(getResources(), archIdResource, width, height);
        width = source.getWidth();
        // Half the source height is used because the arch image holds the upper half on top and
        // the lower half below.
        height = source.getHeight() / 2;
        // 2. Create new bitmap with full width and half height
        Bitmap resultBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(resultBitmap);
        // 3. Copy one half part of the arch into new bitmap
        int offsetY = group == 3 || group == 4 ? height : 0;
        Bitmap archHalf = Bitmap.createBitmap(source, 0, offsetY, width, height);
        source.recycle();
        Paint paint = new Paint();
        // Alpha 100 out of 255 dims the whole half arch, so the tooth region drawn later at full
        // opacity stands out.
        paint.setAlpha(100);
        canvas.drawBitmap(archHalf, 0, 0, paint);
        // 4. Overlay drawable
        int offsetX = width / 2;
        // The id is passed positive when the tooth is lost and negated otherwise, so
        // getToothDrawable receives the tooth state along with the id.
        int drawableForToothId = AppUtils.getToothDrawable(isMale, (int) (tooth.isLost() ? toothId : -toothId));
        source = AppUtils.decodeSampledBitmap(getResources(), drawableForToothId, offsetX, height);
        // 5. Get bounding rectangle for tooth part of suitable drawable
        int toothWidth = offsetX;
        int toothHeight = height;
        // The scan reads toothWidth by toothHeight pixels from the decoded drawable, so the
        // drawable must be at least that size for getPixels to succeed.
        int[] pixels = new int[toothWidth * toothHeight];
        source.getPixels(pixels, 0, toothWidth, 0, 0, toothWidth, toothHeight);
        int pos, left = toothWidth, top = toothHeight, right = 0, bottom = 0;
        boolean prevValue = false, newValue = false;

        // Scans rows in order and marks transitions between zero pixels (ARGB 0, fully
        // transparent) and non-zero pixels. An edge from zero to non-zero updates top and left,
        // and an edge back to zero updates right and bottom. prevValue carries over from the end
        // of one row to the start of the next.
        for (int y = 0; y < toothHeight; y++)
        {
            for (int x = 0; x < toothWidth; x++)
            {
                pos = y * toothWidth + x;
                newValue = pixels[pos] == 0 ? false : true;

                if (prevValue == false && newValue == true)
                {
                    if (y < top)
                        top = y;
                    if (x < left)
                        left = x;
                }

                if (newValue == false && prevValue == true)
                {
                    if (x > right)
                        right = x;
                    if (y > bottom)
                        bottom = y;
                }

                prevValue = newValue;
            }
        }

        // 6. final correction for "squared" view (bounding area should be square equal size)
        int cropWidth = right - left;
        int cropHeight = bottom - top;
        int maxSide = Math.max(cropWidth, cropHeight);

        int diff = Math.abs(maxSide - cropWidth);
        if (diff > 0)
        {
            left -= diff / 2;
            right += diff / 2;
            if (diff % 2 != 0)
                left -= diff % 2;
        }

        diff = Math.abs(maxSide - cropHeight);
        if (diff > 0)
        {
            top -= diff / 2;
            bottom += diff / 2;
            if (diff % 2 != 0)
                top -= diff % 2;
        }

        // 7. increase bounding rectangle by a margin
        int scale = (toothId == 1 || toothId == 11 || toothId == 6 || toothId == 16) ? 14 : 20;
        left -= scale;

        if (left < 0 && (group == 1 || group == 3))
            left = 0;
        right += scale;

        if (right > width && (group == 2 || group == 4))
            right = width;
        top -= scale;

        if (top < 0 && (group == 1 || group == 2))
            top = 0;
        bottom += scale;

        if (bottom > height && (group == 3 || group == 4))
            bottom = height;
        // 7. move cropping parameters into the right half for the right quarters
        int toothX = 0;
        // Only groups 2 and 4 are shifted into the right half, together with the drawable's x
        // position, because the box was measured in the half-width drawable coordinates.
        if ((group == 1 || group == 2) && group == 2)
        {
            left += offsetX;
            right += offsetX;
            toothX += offsetX;
        }
        if ((group == 3 || group == 4) && group == 4)
        {
            left += offsetX;
            right += offsetX;
            toothX += offsetX;
        }
        // 8. Crop and draw tooth region of the arch
        Bitmap crop = Bitmap.createBitmap(archHalf, left, top, right - left, bottom - top);
        archHalf.recycle();
        canvas.drawBitmap(crop, left, top, null);
        // 9. Draw the tooth drawable when tooth is lost or erupted
        if (tooth.isLost() || tooth.isErupted())
            canvas.drawBitmap(source, toothX, 0, null);
        source.recycle();
        // 10. Draw border around tooth
        paint.setColor(getResources().getColor(R.color.AppMainColorDark));
        // The frame is drawn as four 4 px rectangles inside the box, in the dark main color, and
        // the side bars skip the corners already covered by the top and bottom bars.
        int thickness = 4;
        canvas.drawRect(new Rect(left, top, right, top + thickness), paint); // top
        canvas.drawRect(new Rect(left, top + thickness, left + thickness, bottom - thickness), paint); // left
        canvas.drawRect(new Rect(right - thickness, top + thickness, right, bottom - thickness), paint); // right
        canvas.drawRect(new Rect(left, bottom - thickness, right, bottom), paint); // bottom
        // 11. Show the result
        archImage.setImageBitmap(resultBitmap);
    }

    /**
     * Fills both sections from the current tooth. A missing tooth, missing child or missing view
     * ends it early, before drawArch. It also records the tooth as selected in UIManager.
     */
    private void showTooth()
    {
        if (tooth == null)
            return;

        Child child = UIManager.getInstance().getCurrentChild();
        if (child == null)
        {
            AppLogger.error("ToothDetailFragment", "null child in showTooth");
            return;
        }

        View view = getView();
        if (view == null)
            return;
        UIManager.getInstance().setSelectedTooth(tooth);
        String birthDate = child.birthDate;
        boolean childIsMale = UIManager.getInstance().isCurrentChildMale();
        boolean childIsFemale = UIManager.getInstance().isCurrentChildFemale();

        Context context = getActivity();
        ImageView eruptCheck = null;
        ImageView lostCheck = null;

        toothName.setText(tooth.name);
        toothPosition.setText(tooth.description);
        // erupted
        eruptCheck = view.findViewById(R.id.eruptCheck);
        eruptHeader.setBackgroundResource(R.drawable.box_readonly_none);
        eruptCheck.setImageResource(R.drawable.ic_check_circle_none_24dp);
        eruptDateIcon.setImageResource(R.drawable.ic_info_none_24dp);

        // When not erupted, the check container is made invisible but keeps its layout space, and
        // the two erupt panels are swapped.
        if (!tooth.isErupted())
        {
            LinearLayout containerCheck = view.findViewById(R.id.eruptCheckContainer);
            containerCheck.setVisibility(View.INVISIBLE);
            notErupted.setVisibility(View.VISIBLE);
            erupted.setVisibility(View.GONE);
        }
        else
        {
            notErupted.setVisibility(View.GONE);
            erupted.setVisibility(View.VISIBLE);
        }

        TextView eruptMonths = view.findViewById(R.id.eruptMonths);
        eruptMonths.setText(tooth.eruptionTime);
        String eruptDate = AppUtils.formatDate(tooth.eruptedDate, context.getString(R.string.date_format));

        // An empty formatted date means no eruption date, so the age line and the date icon are
        // hidden. Otherwise the icon shows the formatted date in a balloon when tapped.
        if (eruptDate.equals(""))// empty date
        {
            eruptAtLabel.setVisibility(View.GONE);
            eruptAtMonths.setVisibility(View.GONE);
            eruptDateIcon.setVisibility(View.GONE);
        }
        else
        {
            String ageStr = AppUtils.formatAgeShort(getContext(), birthDate, tooth.eruptedDate);
            eruptAtMonths.setText(ageStr);

            eruptDateIcon.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    AppUtils.showBalloonAboveFragment(ToothDetailFragment.this, eruptDateIcon, eruptDate);
                }
            });
        }

        // The note is shown only when both an eruption date and a comment exist.
        if (eruptDate.equals("") || TextUtils.isEmpty(tooth.eruptedComment))
            eruptAtNote.setVisibility(View.GONE);
        else
        {
            eruptAtNote.setText(tooth.eruptedComment);
        }

        // lost
        lostCheck = view.findViewById(R.id.lostCheck);
        lossHeader.setBackgroundResource(R.drawable.box_readonly_none);
        lostCheck.setImageResource(R.drawable.ic_check_circle_none_24dp);
        lossDateIcon.setImageResource(R.drawable.ic_info_none_24dp);

        // The loss section mirrors the eruption section, using the lost containers and panels.
        if (!tooth.isLost())
        {
            LinearLayout containerCheck = view.findViewById(R.id.lostCheckContainer);
            containerCheck.setVisibility(View.INVISIBLE);
            notLost.setVisibility(View.VISIBLE);
            lost.setVisibility(View.GONE);
        }
        else
        {
            notLost.setVisibility(View.GONE);
            lost.setVisibility(View.VISIBLE);
        }

        TextView lossMonths = view.findViewById(R.id.lossMonths);
        lossMonths.setText(tooth.lossTime);
        String lostDate = AppUtils.formatDate(tooth.lostDate, context.getString(R.string.date_format));

        // As with eruption, the loss note needs both a loss date and a comment.
        if (lostDate.isEmpty() || TextUtils.isEmpty(tooth.lostComment))
            lossAtNote.setVisibility(View.GONE);
        else
            lossAtNote.setText(tooth.lostComment);

        // With no loss date, the age, the date icon and the money fields are all hidden.
        if (lostDate.isEmpty())
        {
            toothEventLabel.setVisibility(View.GONE);
            toothEventTime.setVisibility(View.GONE);
            lossDateIcon.setVisibility(View.GONE);
            lossMoney.setVisibility(View.GONE);
            lossCurrency.setVisibility(View.GONE);
        }
        else
        {
            // Loss age uses the detailed format, while eruption age above uses the short format.
            String ageStr = AppUtils.formatAgeDetailed(getContext(), birthDate, tooth.lostDate);
            toothEventTime.setText(ageStr);

            lossDateIcon.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    AppUtils.showBalloonAboveFragment(ToothDetailFragment.this, lossDateIcon, lostDate);
                }
            });

            // An empty amount or exactly "0" hides both the amount and the currency. Otherwise
            // only the amount text is set.
            if (tooth.money.isEmpty() || tooth.money.equals("0"))
            {
                lossMoney.setVisibility(View.GONE);
                lossCurrency.setVisibility(View.GONE);
            }
            else
            {
                lossMoney.setText(tooth.money);
            }
        }

        drawArch();
    }

    /**
     * Results with ok false are dropped, so the views keep their inflated state. A successful
     * result is posted to the main handler, where updateTooth runs before showTooth so the tooth
     * field and share type are current before the views are filled.
     */
    class ToothLoadCallback implements ToothCallback
    {
        @Override
        public void onToothResult(boolean ok, Tooth tooth)
        {
            if (ok)
            {
                handler.post(() -> {
                    updateTooth(tooth);
                    showTooth();
                });
            }
        }
    }

    /**
     * Implemented by the host activity. It receives the current tooth when one of the erupt or
     * lost buttons is pressed.
     */
    public interface OnToothDetailFragmentListener
    {
        public void onToothErupted(Tooth tooth);

        public void onToothLost(Tooth tooth);
    }
}
