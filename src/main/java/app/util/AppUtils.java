/*
 * Static helpers for a children's tooth chart, date handling, phone input and small UI needs.
 * Tooth positions are numbered 1 to 20, in four runs of five. getToothDrawable turns a number into
 * a drawable, getToothIndex turns a drawable back into its number, getToothGroup gives a number's
 * group, toothIndexOf goes from group and slot back to the number, and getOverlayOffset places a
 * drawable in one quadrant of an image. Dates are stored as "yyyy-MM-dd" or "yyyy-MM-dd HH:mm:ss"
 * strings and read through parseDate/parseDateTime, which feed the day, month and age helpers. The
 * only shared state is the lookup tables built in the static blocks, which are only read after
 * that.
 */
package app.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.skydoves.balloon.Balloon;
import com.skydoves.balloon.BalloonAnimation;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

import net.soltarel.littlefairy.LFApplication;
import net.soltarel.littlefairy.R;

/**
 * Being abstract and holding only static members, the class is used without instances.
 */
public abstract class AppUtils
{
    // Maps each lost-tooth drawable to its tooth index (1..20)
    private static final SparseIntArray lostToothIndex = new SparseIntArray();

    static {
        // The numbering matches the positive cases of getToothDrawable, so
        // getToothIndex(getToothDrawable(x, n)) gives n back for n from 1 to 20. The tooth_
        // drawables used for negative positions are not in this map.
        lostToothIndex.put(R.drawable.lost_upper_sx_central_incisor, 1);
        lostToothIndex.put(R.drawable.lost_upper_sx_lateral_incisor, 2);
        lostToothIndex.put(R.drawable.lost_upper_sx_canine, 3);
        lostToothIndex.put(R.drawable.lost_upper_sx_1mol, 4);
        lostToothIndex.put(R.drawable.lost_upper_sx_2mol, 5);

        lostToothIndex.put(R.drawable.lost_upper_dx_central_incisor, 6);
        lostToothIndex.put(R.drawable.lost_upper_dx_lateral_incisor, 7);
        lostToothIndex.put(R.drawable.lost_upper_dx_canine, 8);
        lostToothIndex.put(R.drawable.lost_upper_dx_1mol, 9);
        lostToothIndex.put(R.drawable.lost_upper_dx_2mol, 10);

        lostToothIndex.put(R.drawable.lost_lower_sx_central_incisor, 11);
        lostToothIndex.put(R.drawable.lost_lower_sx_lateral_incisor, 12);
        lostToothIndex.put(R.drawable.lost_lower_sx_canine, 13);
        lostToothIndex.put(R.drawable.lost_lower_sx_1mol, 14);
        lostToothIndex.put(R.drawable.lost_lower_sx_2mol, 15);

        lostToothIndex.put(R.drawable.lost_lower_dx_central_incisor, 16);
        lostToothIndex.put(R.drawable.lost_lower_dx_lateral_incisor, 17);
        lostToothIndex.put(R.drawable.lost_lower_dx_canine, 18);
        lostToothIndex.put(R.drawable.lost_lower_dx_1mol, 19);
        lostToothIndex.put(R.drawable.lost_lower_dx_2mol, 20);
    }

    public static Drawable getDrawable(Resources resources, int resId)
    {
        // Loads with no theme, so theme attributes in the drawable are not resolved against any
        // activity theme.
        return resources.getDrawable(resId, null);
    }

    public static int getColor(Resources resources, int colorId)
    {
        // Like getDrawable, passes no theme, so a colour state list that refers to theme
        // attributes gets no theme to resolve against.
        return resources.getColor(colorId, null);
    }

    public static boolean isValidPhone(String phone)
    {
        // Null and empty input are rejected before the pattern match, which would throw on null.
        if(phone==null||phone.isEmpty()) return false;
        // Only digits, whitespace, parentheses and plus signs may appear anywhere in the string.
        if(!phone.matches("[+\\d\\s()]+")) return false;
        int plusCount = 0;
        // Counts the run of leading plus signs, so "++39..." gives 2. The loop body is empty
        // because the update clause does all the work.
        for (int offset = 0; offset < phone.length() && phone.charAt(offset) == '+'; offset++, plusCount++) {}
        String rest = phone.substring(plusCount);
        // A plus may appear only in the leading run: "+39 123" passes, but "39+123" fails here.
        if(rest.contains("+")) return false;
        // At least nine digits are required. Spaces, parentheses and plus signs don't count, so
        // "+39 (02) 1234567" has 11 digits and is valid.
        if(phone.replaceAll("\\D", "").length()<9) return false;
        return true;
    }

    public static int getToothIndex(int drawableId)
    {
        // Any drawable that is not a lost_ tooth, including every tooth_ drawable, gives 0.
        return lostToothIndex.get(drawableId, 0);
    }

    private static void showBalloonAbove(Context context, View anchor, String message)
    {
        Resources resources = context.getResources();

        // Shows a popup with no arrow, dark text on the light main colour, that fades in and
        // dismisses itself after 10 seconds.
        Balloon balloon = new Balloon.Builder(context)
                .setIsVisibleArrow(false)
                .setPadding(5)
                .setTextSize(12f)
                .setCornerRadius(6f)
                .setText(message)
                .setTextColor(getColor(resources, R.color.AppMainColorDark))
                .setBackgroundColor(getColor(resources, R.color.AppMainColorLight))
                .setBalloonAnimation(BalloonAnimation.FADE)
                .setAutoDismissDuration(10000L)
                .build();

        balloon.showAlignTop(anchor);
    }

    public static void showBalloonAboveApp(View anchor, String message)
    {
        // Uses the application-wide context from LFApplication, so no fragment or activity is
        // needed to call this.
        Context context = LFApplication.getAppContext();
        showBalloonAbove(context, anchor, message);
    }

    public static void showBalloonAboveFragment(Fragment fragment, View anchor, String message)
    {
        // The fragment must be attached, so that getContext returns a context for the builder.
        Context context = fragment.getContext();
        showBalloonAbove(context, anchor, message);
    }

    public static void showBalloonBelowFragment(Fragment fragment, View anchor, String message)
    {
        // Resources come from the fragment, which again requires it to be attached.
        Resources resources = fragment.getResources();

        // Unlike showBalloonAbove, shows an arrow centred on the popup (position 0.5) and uses
        // white text on the light accent colour. It goes below the anchor and dismisses after 4
        // seconds.
        Balloon balloon = new Balloon.Builder(fragment.getContext())
                .setArrowSize(8)
                .setArrowPosition(0.5f)
                .setPadding(5)
                .setTextSize(12f)
                .setCornerRadius(6f)
                .setText(message)
                .setTextColor(getColor(resources, android.R.color.white))
                .setBackgroundColor(getColor(resources, R.color.AppAccentColorLight))
                .setBalloonAnimation(BalloonAnimation.FADE)
                .setAutoDismissDuration(4000L)
                .build();

        balloon.showAlignBottom(anchor);
    }

    /**
     * Teeth 1-5, 6-10, 11-15 and 16-20 give groups 2, 1, 4 and 3; anything else gives 0.
     */
    public static int getToothGroup(long toothId)
    {
        // An id of 0, which getToothIndex returns for unknown drawables, falls through every range
        // and keeps group 0. toothIndexOf reverses this mapping: for example, group 2 with slot 0
        // gives tooth 1.
        int toothGroup = 0;

        if(toothId>=1&&toothId<=5) {
            toothGroup = 2;
        }
        else if(toothId>=6&&toothId<=10)
        {
            toothGroup = 1;
        }
        else if(toothId>=11&&toothId<=15)
        {
            toothGroup = 4;
        }
        else if(toothId>=16&&toothId<=20)
        {
            toothGroup = 3;
        }

        return toothGroup;
    }

    /**
     * Positions 1 to 20 select a lost_ drawable, and -1 to -20 select the tooth_ drawable for the
     * same tooth. For example, 8 gives lost_upper_dx_canine and -8 gives tooth_upper_dx_canine.
     * Zero and anything outside ±20 match no case and return 0.
     */
    public static int getToothDrawable(boolean isUpper, int position) {
        int res = 0;

        switch (position) {
            case 1:
                res = R.drawable.lost_upper_sx_central_incisor;
                break;
            case 2:
                res = R.drawable.lost_upper_sx_lateral_incisor;
                break;
            case 3:
                res = R.drawable.lost_upper_sx_canine;
                break;
            case 4:
                res = R.drawable.lost_upper_sx_1mol;
                break;
            case 5:
                res = R.drawable.lost_upper_sx_2mol;
                break;
            case 6:
                res = R.drawable.lost_upper_dx_central_incisor;
                break;
            case 7:
                res = R.drawable.lost_upper_dx_lateral_incisor;
                break;
            case 8:
                res = R.drawable.lost_upper_dx_canine;
                break;
            case 9:
                res = R.drawable.lost_upper_dx_1mol;
                break;
            case 10:
                res = R.drawable.lost_upper_dx_2mol;
                break;
            case 11:
                res = R.drawable.lost_lower_sx_central_incisor;
                break;
            case 12:
                res = R.drawable.lost_lower_sx_lateral_incisor;
                break;
            case 13:
                res = R.drawable.lost_lower_sx_canine;
                break;
            case 14:
                res = R.drawable.lost_lower_sx_1mol;
                break;
            case 15:
                res = R.drawable.lost_lower_sx_2mol;
                break;
            case 16:
                res = R.drawable.lost_lower_dx_central_incisor;
                break;
            case 17:
                res = R.drawable.lost_lower_dx_lateral_incisor;
                break;
            case 18:
                res = R.drawable.lost_lower_dx_canine;
                break;
            case 19:
                res = R.drawable.lost_lower_dx_1mol;
                break;
            case 20:
                res = R.drawable.lost_lower_dx_2mol;
                break;
            // Negative positions mirror the positive ones, so the sign alone chooses between the
            // two sets of drawables.
            case -1:
                res = R.drawable.tooth_upper_sx_central_incisor;
                break;
            case -2:
                res = R.drawable.tooth_upper_sx_lateral_incisor;
                break;
            case -3:
                res = R.drawable.tooth_upper_sx_canine;
                break;
            case -4:
                res = R.drawable.tooth_upper_sx_1mol;
                break;
            case -5:
                res = R.drawable.tooth_upper_sx_2mol;
                break;
            case -6:
                res = R.drawable.tooth_upper_dx_central_incisor;
                break;
            case -7:
                res = R.drawable.tooth_upper_dx_lateral_incisor;
                break;
            case -8:
                res = R.drawable.tooth_upper_dx_canine;
                break;
            case -9:
                res = R.drawable.tooth_upper_dx_1mol;
                break;
            case -10:
                res = R.drawable.tooth_upper_dx_2mol;
                break;
            case -11:
                res = R.drawable.tooth_lower_sx_central_incisor;
                break;
            case -12:
                res = R.drawable.tooth_lower_sx_lateral_incisor;
                break;
            case -13:
                res = R.drawable.tooth_lower_sx_canine;
                break;
            case -14:
                res = R.drawable.tooth_lower_sx_1mol;
                break;
            case -15:
                res = R.drawable.tooth_lower_sx_2mol;
                break;
            case -16:
                res = R.drawable.tooth_lower_dx_central_incisor;
                break;
            case -17:
                res = R.drawable.tooth_lower_dx_lateral_incisor;
                break;
            case -18:
                res = R.drawable.tooth_lower_dx_canine;
                break;
            case -19:
                res = R.drawable.tooth_lower_dx_1mol;
                break;
            case -20:
                res = R.drawable.tooth_lower_dx_2mol;
                break;
        }

        return res;
    }

    /**
     * Splits the approximate month count from monthsBetween into years and months. For example,
     * 400 days is 13 months, which becomes 1 year and 1 month, joined with the "and" string. The
     * words come from string resources, with singular and plural forms picked by count.
     */
    public static String formatAge(Context context, String from, String to) {
        Resources resources = context.getResources();
        // Both dates pass through parseDate, so any text it can't parse counts as the current
        // moment.
        int totalMonths = monthsBetween(from, to);

        int years = totalMonths / 12;
        int months = totalMonths % 12;

        String ageText = "";

        if (years > 0) {
            ageText += years + " " + resources.getString(years == 1 ? R.string.year : R.string.years);
        }

        if (months > 0) {
            if (years > 0) {
                ageText += " " + resources.getString(R.string.and);
            }

            ageText += " " + months + " " + resources.getString(months == 1 ? R.string.month : R.string.months);
        } else if (years == 0) {
            return formatDate(to, resources.getString(R.string.date_format));
        }

        return ageText;
    }

    /**
     * Gives total months with no split into years, so 400 days gives "13" and the months string.
     * Spans under a month, or negative ones, fall back to a day count.
     */
    public static String formatAgeShort(Context context, String from, String to) {
        Resources resources = context.getResources();
        int totalMonths = monthsBetween(from, to);
        String ageText = "";

        if (totalMonths > 0) {
            ageText += totalMonths + " " + resources.getString(totalMonths == 1 ? R.string.month : R.string.months);
        } else {
            int days = daysBetween(from, to);
            // When `from` is after `to`, the day count would be negative, so it is clamped to
            // zero.
            if (days < 0) days = 0;
            ageText += days + " " + resources.getString(days == 1 ? R.string.day : R.string.days);
        }

        return ageText;
    }

    /**
     * `options` must already hold outWidth/outHeight from a bounds-only decode. The result is the
     * largest power of two at which half of both dimensions, divided by it, still reaches the
     * request.
     */
    public static int calculateInSampleSize(
            BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // For a 4000x3000 image with a 1000x750 request, the halves are 2000x1500. The loop
            // runs 1 → 2 (2000 ≥ 1000, 1500 ≥ 750) → 4 (1000 ≥ 1000, 750 ≥ 750), then stops at 500
            // < 1000. The result is 4, which decodes at 1000x750. An image already within the
            // request keeps 1.
            while ((halfHeight / inSampleSize) >= reqHeight
                    && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    /**
     * Builds the same years-and-months text as formatAge. The difference is that spans under one
     * month give a clamped day count instead of a formatted date.
     */
    public static String formatAgeDetailed(Context context, String from, String to) {
        Resources resources = context.getResources();
        int totalMonths = monthsBetween(from, to);
        int years = totalMonths / 12;
        int months = totalMonths % 12;
        String ageText = "";

        if (years > 0) {
            ageText += years + " " + resources.getString(years == 1 ? R.string.year : R.string.years);
        }

        if (months > 0) {
            if (years > 0) {
                ageText += " " + resources.getString(R.string.and);
            }

            ageText += " " + months + " " + resources.getString(months == 1 ? R.string.month : R.string.months);
        } else if (years == 0) {
            int days = daysBetween(from, to);
            if (days < 0) days = 0;
            ageText += days + " " + resources.getString(days == 1 ? R.string.day : R.string.days);
        }

        return ageText;
    }

    public static String capitalize(String str) {
        // Requires a non-empty string, because substring(0, 1) throws on "". "mARIO" becomes
        // "Mario", with case rules from the default locale.
        return str.substring(0, 1).toUpperCase() + str.substring(1).toLowerCase();
    }

    public static String normalizePhone(String phone) {
        if(phone==null) return "";

        // Only a plus at index 0 is remembered, and trimming happens only at the end, so the plus
        // must be the very first character.
        boolean hasInitialPlus = phone.startsWith("+");
        // Every plus sign is dropped, wherever it appears. Then anything other than digits,
        // whitespace and parentheses is removed. For example, "+39-02/1234+5" becomes "390212345",
        // and the leading plus is restored to give "+390212345".
        String tel = phone.replace("+", "");
        tel = tel.replaceAll("[^\\d\\s()]", "");

        if (hasInitialPlus) {
            return ("+" + tel).trim();
        }
        else return tel.trim();
    }

    /**
     * Two colours count as similar when each of the red, green and blue channels differs by at
     * most 12, with 12 itself still allowed. Alpha is ignored. For example, 0x102030 and 0x1C2030
     * differ by exactly 12 in red and are similar.
     */
    public static boolean isSimilarColor(int colorA, int colorB) {
        int redA   = Color.red(colorA);
        int greenA = Color.green(colorA);
        int blueA  = Color.blue(colorA);

        int redB   = Color.red(colorB);
        int greenB = Color.green(colorB);
        int blueB  = Color.blue(colorB);

        if(Math.abs(redA - redB) > 12) {
            return false;
        }

        if(Math.abs(greenA - greenB) > 12) {
            return false;
        }

        if(Math.abs(blueA - blueB) > 12) {
            return false;
        }

        return true;
    }

    public static Date parseDate(String date) {
        // `date` must not be null, since equals is called on it. The all-zero datetime value is
        // mapped to "", which fails to parse.
        if (date.equals("0000-00-00 00:00:00")) {
            date = "";
        }

        // Starts as the current moment, which is what the method returns whenever parsing fails,
        // including for "".
        Date aux = new Date();
        DateFormat sdfd = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

        try {
            // DateFormat.parse reads only a leading match, so "2021-03-09 14:05:00" gives local
            // midnight on 2021-03-09. The default lenient parsing rolls out-of-range fields over,
            // so month 13 becomes January of the next year.
            aux = sdfd.parse(date);
        } catch (ParseException e) {
            return aux;
        }

        return aux;
    }

    public static Date parseDateTime(String date) {
        // Accepts null, which parseDate does not. Null and the all-zero value both become "" and
        // end as the current moment.
        if (date == null || date.equals("0000-00-00 00:00:00")) {
            date = "";
        }

        Date aux = new Date();
        DateFormat sdfd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

        try {
            aux = sdfd.parse(date);
        } catch (ParseException e) {
            // Input without a time part, such as "2021-03-09", fails the full pattern and is read
            // here as local midnight. If it fails again, `aux` keeps the current moment.
            sdfd = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

            try {
                aux = sdfd.parse(date);
            } catch (ParseException e2) {
                // do nothing
            }
        }

        return aux;
    }

    /**
     * Reads the leading "yyyy-MM-dd" part of the text and rewrites it in `pattern`. For example,
     * ("2021-03-09", "dd/MM/yyyy") gives "09/03/2021". Null, empty, the all-zero value and
     * unparsable text all give "".
     */
    public static String formatDate(String date, String pattern) {
        if (date == null) return "";
        if (date.equals("")) {
            return "";
        }
        if (date.equals("0000-00-00 00:00:00")) {
            return "";
        }

        String res = "";
        DateFormat sdfd = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        DateFormat sdfn = new SimpleDateFormat(pattern, Locale.getDefault());

        try {
            res = sdfn.format(sdfd.parse(date));
        } catch (ParseException e) {
            return "";
        }

        return res;
    }

    public static String formatDate(Date date, String pattern) {
        // Uses the default locale and time zone. No null check is made here, unlike the String
        // overload.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    /**
     * Needs a full "yyyy-MM-dd HH:mm:ss" value and returns only its time, so "2021-03-09 14:05:00"
     * gives "14:05:00". A date with no time part fails to parse and gives "".
     */
    public static String formatTime(String datetime) {
        if (datetime == null) return "";
        if (datetime.equals("")) {
            return "";
        }

        if (datetime.equals("0000-00-00 00:00:00")) {
            return "";
        }

        String res = "";
        DateFormat sdfd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        DateFormat sdfn = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());

        try {
            res = sdfn.format(sdfd.parse(datetime));
        } catch (ParseException e) {
            return "";
        }

        return res;
    }

    /**
     * Parses both dates to local midnight and divides the millisecond gap by one day. The division
     * truncates toward zero, so 36 hours gives 1 and -36 hours gives -1. The result is negative
     * when `toDate` comes before `fromDate`.
     */
    public static int daysBetween(String fromDate, String toDate) {
        Date to = parseDate(toDate);
        Date from = parseDate(fromDate);

        long secDiff = to.getTime() - from.getTime();
        return ((int)(secDiff / (1000 * 60 * 60 * 24)));
    }

    /**
     * Reversed dates give a negative count. The cast truncates toward zero, so -40 days gives -1.
     */
    public static int monthsBetween(String fromDate, String toDate) {
        Date to = parseDate(toDate);
        Date from = parseDate(fromDate);

        long secDiff = to.getTime() - from.getTime();
        // Days are rounded first (a daylight-saving shift moves a span by an hour), then divided by
        // a month length.
        long daysDiff = Math.round(secDiff / (1000.0 * 60 * 60 * 24));

        // 30.4 days make a month, so 365 days gives 12 months, 304 days (10 calendar months) gives
        // 10 and 29 days gives 0.
        return (int)(daysDiff / 30.4);
    }

    /**
     * Does the reverse of formatDate: parses `date` with `pattern` and writes it as "yyyy-MM-dd".
     * For example, ("09/03/2021", "dd/MM/yyyy") gives "2021-03-09". An empty or unparsable value
     * gives "". `date` must not be null.
     */
    public static String reformatDate(String date, String pattern) {
        DateFormat sdfo = new SimpleDateFormat(pattern, Locale.getDefault());
        DateFormat sdfn = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        String res;

        if (!date.equals("")) {
            try {
                res = sdfn.format(sdfo.parse(date));
            } catch (ParseException e) {
                res = "";
            }
        } else res = "";

        return res;
    }

    /**
     * Same as reformatDate, but writes the storage datetime layout. A pattern with no time fields
     * gives a 00:00:00 time.
     */
    public static String reformatDateTime(String date, String pattern) {
        DateFormat sdfo = new SimpleDateFormat(pattern, Locale.getDefault());
        DateFormat sdfn = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        String res;

        if (!date.equals("")) {
            try {
                res = sdfn.format(sdfo.parse(date));
            } catch (ParseException e) {
                res = "";
            }
        } else res = "";

        return res;
    }

    public static String formatDateTime(Date date) {
        if (date == null) {
            // A null date is formatted as the current moment.
            date = new Date();
        }

        DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        return sdf.format(date);
    }

    public static Bitmap decodeSampledBitmap(Resources resources, int resId, int reqWidth, int reqHeight) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass only fills outWidth/outHeight and allocates no pixels, so
        // calculateInSampleSize must come after it.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(resources, resId, options);

        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        // The flag must be cleared, or the second decode would also return no bitmap.
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(resources, resId, options);
    }

    // Drawables grouped by the quadrant of the mouth image they are drawn in
    private static final Set upperRightIds = new HashSet();
    private static final Set upperLeftIds = new HashSet();
    private static final Set lowerRightIds = new HashSet();
    private static final Set lowerLeftIds = new HashSet();

    static {
        // Each set holds the lost_ and tooth_ drawables of one side and jaw, plus one
        // overlay_empty_ drawable. The sets are filled once and only read by getOverlayOffset. Its
        // int argument is boxed to Integer, which matches these Integer elements.
        Collections.addAll(upperRightIds, new Integer[]{
                R.drawable.lost_upper_dx_central_incisor, R.drawable.lost_upper_dx_lateral_incisor,
                R.drawable.lost_upper_dx_canine, R.drawable.lost_upper_dx_1mol, R.drawable.lost_upper_dx_2mol,
                R.drawable.tooth_upper_dx_central_incisor, R.drawable.tooth_upper_dx_lateral_incisor,
                R.drawable.tooth_upper_dx_canine, R.drawable.tooth_upper_dx_1mol, R.drawable.tooth_upper_dx_2mol,
                R.drawable.overlay_empty_tl});
        Collections.addAll(upperLeftIds, new Integer[]{
                R.drawable.lost_upper_sx_central_incisor, R.drawable.lost_upper_sx_lateral_incisor,
                R.drawable.lost_upper_sx_canine, R.drawable.lost_upper_sx_1mol, R.drawable.lost_upper_sx_2mol,
                R.drawable.tooth_upper_sx_central_incisor, R.drawable.tooth_upper_sx_lateral_incisor,
                R.drawable.tooth_upper_sx_canine, R.drawable.tooth_upper_sx_1mol, R.drawable.tooth_upper_sx_2mol,
                R.drawable.overlay_empty_tr});
        Collections.addAll(lowerRightIds, new Integer[]{
                R.drawable.lost_lower_dx_central_incisor, R.drawable.lost_lower_dx_lateral_incisor,
                R.drawable.lost_lower_dx_canine, R.drawable.lost_lower_dx_1mol, R.drawable.lost_lower_dx_2mol,
                R.drawable.tooth_lower_dx_central_incisor, R.drawable.tooth_lower_dx_lateral_incisor,
                R.drawable.tooth_lower_dx_canine, R.drawable.tooth_lower_dx_1mol, R.drawable.tooth_lower_dx_2mol,
                R.drawable.overlay_empty_bl});
        Collections.addAll(lowerLeftIds, new Integer[]{
                R.drawable.lost_lower_sx_central_incisor, R.drawable.lost_lower_sx_lateral_incisor,
                R.drawable.lost_lower_sx_canine, R.drawable.lost_lower_sx_1mol, R.drawable.lost_lower_sx_2mol,
                R.drawable.tooth_lower_sx_central_incisor, R.drawable.tooth_lower_sx_lateral_incisor,
                R.drawable.tooth_lower_sx_canine, R.drawable.tooth_lower_sx_1mol, R.drawable.tooth_lower_sx_2mol,
                R.drawable.overlay_empty_br});
    }

    /**
     * Reverses getToothGroup: group 1 maps to teeth 6 to 10, group 2 to 1 to 5, group 3 to 16 to
     * 20, and group 4 to 11 to 15, with slots 0 to 4 in order. For example, group 3 with slot 2
     * gives 18, and getToothGroup(18) gives 3. Any other group or slot gives 0.
     */
    public static int toothIndexOf(int toothGroup, int position) {
        int toothIndex = 0;
        if (toothGroup == 1) {
            if (position == 0) toothIndex = 6;
            else if (position == 1)
                toothIndex = 7;
            else if (position == 2) toothIndex = 8;
            else if (position == 3) toothIndex = 9;
            else if (position == 4) toothIndex = 10;
        } else if (toothGroup == 2) {
            if (position == 0) toothIndex = 1;
            else if (position == 1)
                toothIndex = 2;
            else if (position == 2) toothIndex = 3;
            else if (position == 3) toothIndex = 4;
            else if (position == 4) toothIndex = 5;
        } else if (toothGroup == 3) {
            if (position == 0) toothIndex = 16;
            else if (position == 1)
                toothIndex = 17;
            else if (position == 2) toothIndex = 18;
            else if (position == 3) toothIndex = 19;
            else if (position == 4) toothIndex = 20;
        } else if (toothGroup == 4) {
            if (position == 0) toothIndex = 11;
            else if (position == 1)
                toothIndex = 12;
            else if (position == 2) toothIndex = 13;
            else if (position == 3) toothIndex = 14;
            else if (position == 4) toothIndex = 15;
        }

        return toothIndex;
    }

    /**
     * Returns the top-left corner of the quadrant of a w x h image that the drawable is placed in.
     * The upper-left set is placed at x = w / 2 and the upper-right set at x = 0. Integer division
     * rounds down, so w = 401 gives 200. For w = 400 and h = 300, a lower-left drawable goes at
     * (200, 150).
     */
    public static Point getOverlayOffset(int overlayId, int w, int h) {
        if (upperRightIds.contains(overlayId)) {
            return new Point(0, 0);
        } else if (upperLeftIds.contains(overlayId)) {
            return new Point(w / 2, 0);
        } else if (lowerRightIds.contains(overlayId)) {
            return new Point(0, h / 2);
        } else if (lowerLeftIds.contains(overlayId)) {
            return new Point(w / 2, h / 2);
        }

        // Unknown drawables share the (0, 0) offset of the upper-right set.
        return new Point(0, 0);
    }

    public static Calendar getUtcCalendar(Date date) {
        // A null date leaves this calendar at the current moment.
        Calendar currentCalendar = Calendar.getInstance();

        if (date != null) {
            currentCalendar.setTime(date);
        }

        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // Clearing zeroes the time fields, so the result is midnight UTC on the local calendar
        // date. For example, 23:30 on 2021-03-09 in UTC+2 becomes 2021-03-09 00:00 UTC, not the
        // instant 21:30 UTC.
        utc.clear();

        utc.set(Calendar.YEAR, currentCalendar.get(Calendar.YEAR));
        utc.set(Calendar.MONTH, currentCalendar.get(Calendar.MONTH));
        utc.set(Calendar.DAY_OF_MONTH, currentCalendar.get(Calendar.DATE));

        return utc;
    }

    // Returns { days, months, years } between the two dates, in either order
    private static int[] differenceParts(Date startDate, Date endDate) {
        int increment = 0;
        Calendar startDate2 = Calendar.getInstance();
        startDate2.setTime( startDate );

        Calendar endDate2 = Calendar.getInstance();
        endDate2.setTime( endDate );

        // Swaps so that start is never after end, so the parts are never negative and the argument
        // order does not matter.
        if ( startDate2.getTime().getTime() > endDate2.getTime().getTime() ){
            Calendar temp = startDate2;
            startDate2 = endDate2;
            endDate2 = temp;
        }

        // February's -1 is a marker that is replaced by 28 or 29 below.
        int[] lastDayOfMonth = { 31, -1, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31 } ;
        int startDay   = startDate2.get( Calendar.DAY_OF_MONTH );
        int endDay     = endDate2  .get( Calendar.DAY_OF_MONTH );
        int dayAdd     = 0;

        // When the end day is earlier in its month than the start day, the count borrows the
        // length of the start month, and `increment` later removes one whole month. For example,
        // 2020-11-15 to 2021-02-10 borrows 30 (November), giving 40 - 15 = 25 days.
        if ( startDay > endDay ) {
            int indexLastDayOfMonth = startDate2.get( Calendar.MONTH );
            dayAdd = lastDayOfMonth[indexLastDayOfMonth];
        }

        // The leap test uses the start year, which matters only when the borrowed month is
        // February.
        boolean isLeapYear = new GregorianCalendar().isLeapYear( startDate2.get( Calendar.YEAR ) );

        if ( dayAdd == -1 ) {
            dayAdd = isLeapYear ? 29 : 28;
        }

        if ( dayAdd != 0 ) {
            increment = 1;
            endDay = endDate2.get( Calendar.DAY_OF_MONTH ) + dayAdd;
        }

        int day = endDay - startDate2.get( Calendar.DAY_OF_MONTH );
        int startMonth   = startDate2.get( Calendar.MONTH );
        int endMonth     = endDate2  .get( Calendar.MONTH );
        boolean monthAdd = false;
        // Continuing the example, month 10 + 1 > month 1, so end month becomes 13, giving 13 - 11
        // = 2 months. The year borrow gives 2021 - 1 - 2020 = 0, so the result is {25, 2, 0}.
        if ( startMonth + increment > endMonth ) {
            endMonth += 12;
            monthAdd = true;
        }

        int monthDayCount = endMonth - ( startMonth+ increment );
        int startYear  = startDate2.get( Calendar.YEAR );
        int endYear    = endDate2  .get( Calendar.YEAR );
        int monthCount = monthDayCount;
        int yearCount  = endYear - (monthAdd ? 1 : 0) - startYear;

        return new int[] { day, monthCount, yearCount };
    }

    /**
     * Takes the calendar date that `utcMillis` falls on in UTC and returns local midnight on that
     * same date. This reverses getUtcCalendar. `utcMillis` must not be null, since it is unboxed.
     */
    public static Date toLocalDate(Long utcMillis) {
        Calendar utcCalendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        utcCalendar.setTimeInMillis(utcMillis);

        Calendar localCalendar = Calendar.getInstance();
        localCalendar.clear();
        localCalendar.set(utcCalendar.get(Calendar.YEAR), utcCalendar.get(Calendar.MONTH), utcCalendar.get(Calendar.DAY_OF_MONTH));
        return localCalendar.getTime();
    }

    public static String formatUtcMillis(Long millis, String pattern) {
        SimpleDateFormat sdfn = new SimpleDateFormat(pattern, Locale.getDefault());
        sdfn.setTimeZone(TimeZone.getTimeZone("UTC"));
        // DateFormat.format accepts a Number as epoch milliseconds. Using UTC keeps the printed
        // date equal to the UTC calendar date.
        return sdfn.format(millis);
    }

    /**
     * Uses the calendar parts from differenceParts rather than the 30.4-day months, and builds
     * fixed English words instead of string resources. For example, 2019-01-15 to 2021-04-20 gives
     * {5, 3, 2}, which is 27 months and becomes "2 YEARS 3 MONTHS".
     */
    public static String formatAgeUppercase(String from, String to) {
        Date fromD = parseDate(from), toD = parseDate(to);
        int[] diff = differenceParts(fromD, toD);
        int totalMonths = diff[1] + (diff[2] * 12);

        String age;

        // Ages from 1 to 23 months are shown in months only. From 24 months on, the text is years
        // plus any remaining months.
        if (totalMonths > 0 && totalMonths < 24) {
            age = totalMonths + " ";
            age += totalMonths == 1 ? "MONTH" : "MONTHS";
        } else if (totalMonths > 0) {
            age = diff[2] + " YEARS ";

            if (diff[1] > 0) {
                age += diff[1] + " ";
                age += diff[1] == 1 ? "MONTH" : "MONTHS";
            }
        } else {
            if (diff[0] > 0) {
                age = diff[0] + " ";
                age += diff[0] == 1 ? "DAY" : "DAYS";
            } else {
                // "BORN" covers a zero difference, such as identical dates, and also two
                // unparsable dates that both become the current moment.
                age = "BORN";
            }
        }

        return age;
    }

    public static long getAvailableMemory() {
        Runtime runtime = Runtime.getRuntime();

        long maxM = runtime.maxMemory();
        long totalM = runtime.totalMemory();
        long freeM = runtime.freeMemory();
        long usedM = totalM - freeM;
        // The used heap is total minus free. Since the heap can grow up to maxMemory, this is the
        // room in bytes left before that limit.
        long availableM = maxM - usedM;

        return availableM;
    }
}
