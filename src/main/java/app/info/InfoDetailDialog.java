/*
 * Shows a bottom sheet built from an InfoDetails: a heading plus the optional sections real, alert
 * and should, each hidden when its extra is missing, and a search box shown only alongside the
 * alert. Callers use showInfoDialog, which creates the fragment with its details and a weakly held
 * listener and shows it under a fixed tag; dismissInfoDialog looks it up by that same tag. Each
 * section button passes one of the runnables from the details to the listener's onAction, and the
 * search button calls onSearch.
 */
package app.info;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.text.HtmlCompat;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.button.MaterialButton;

import java.lang.ref.WeakReference;

import net.soltarel.littlefairy.R;

import app.comics.InfoDetails;

public class InfoDetailDialog extends BottomSheetDialogFragment {
    public interface ActionListener {
        void onAction(Runnable action);
        void onSearch();
    }
    private InfoDetails details;
    /**
     * Holds an ActionListener weakly, so the dialog does not keep it alive; only showInfoDialog
     * sets it, and it is cast back at each click.
     */
    private WeakReference listener;
    /** For the system, which makes the dialog again (a rotation) without its details. */
    public InfoDetailDialog() {
    }
    /**
     * Used by create. The public no-argument constructor leaves details null, and onViewCreated
     * treats that as a cue to close.
     */
    private InfoDetailDialog(final InfoDetails details) {
        this.details = details;
    }
    public static InfoDetailDialog create(final InfoDetails details) {
        return new InfoDetailDialog(details);
    }
    /**
     * Does nothing unless the context is an AppCompatActivity. The tag must match the one in dismissInfoDialog,
     * or that method will not find the dialog.
     */
    public static void showInfoDialog(
            final Context context,
            final InfoDetailDialog.ActionListener listeners,
            final InfoDetails details) {
        String tag = "InfoDetailDialogFragment";
        if (context instanceof AppCompatActivity) {
            InfoDetailDialog f = create(details);
            f.listener = new WeakReference<InfoDetailDialog.ActionListener>(listeners);
            // Set before show, since a DialogFragment's style must be in place before its dialog
            // is created.
            f.setStyle(STYLE_NORMAL, R.style.MyBottomSheetDialogTheme);
            f.show(((AppCompatActivity) context).getSupportFragmentManager(), tag);
        }
    }
    public static void dismissInfoDialog(final Context context) {
        String tag = "InfoDetailDialogFragment";
        if (context instanceof AppCompatActivity) {
            // The cast assumes that any fragment under this tag is an InfoDetailDialog; isAdded
            // skips one that is not attached to the activity.
            InfoDetailDialog v = (InfoDetailDialog) ((AppCompatActivity) context).getSupportFragmentManager().findFragmentByTag(tag);
            if (v != null && v.isAdded()) {
                v.dismiss();
            }
        }
    }
    @Override
    public View onCreateView(
            final LayoutInflater inflater,
            final ViewGroup container,
            final Bundle savedInstanceState
    ) {
        // Only inflates the layout; filling the views is left to onViewCreated, which runs after
        // this returns.
        return inflater.inflate(R.layout.dialog_info_detail, container, false);
    }
    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Made again by the system, the dialog has neither details nor listener: it closes, and
        // the tips' card opens it again.
        if (details == null) {
            dismiss();
            return;
        }
        // The heading joins the two extras with one space: parent "A" and main "B" give "A B".
        final String parent = details.getExtra("parent");
        final String name = details.getExtra("main");
        TextView v;
        v = view.findViewById(R.id.mainMessage);
        if (v != null) {
            v.setText(parent + " " + name);
        }
        final boolean showSearch;
        final String real, alert, should;
        // The three sections share one pattern: find the box, show it only when its extra is
        // non-null, fill its text and wire its button. If the layout lacks a box, that whole
        // section is skipped.
        LinearLayout ll_real = view.findViewById(R.id.boxReal);
        if (ll_real != null) {
            real = details.getExtra("real");
            ll_real.setVisibility((real != null) ? View.VISIBLE : View.GONE);
            if (real != null) {
                v = view.findViewById(R.id.realData);
                if (v != null) {
                    v.setText(real);
                }
            } else {
                ll_real.setVisibility(View.GONE);
            }
            MaterialButton b = view.findViewById(R.id.buttonReal);
            if (b != null) {
                final InfoDetailDialog owner = this;
                // The listener is read at click time, so once it has been collected the click does
                // nothing; this button passes the getOnNext action.
                b.setOnClickListener(view2 -> {
                    final InfoDetailDialog.ActionListener target = (InfoDetailDialog.ActionListener) owner.listener.get();
                    if (target != null) {
                        target.onAction(owner.details.getOnNext());
                    }
                });
            }
        }
        LinearLayout ll_alert = view.findViewById(R.id.boxAlert);
        if (ll_alert != null) {
            alert = details.getExtra("alert");
            ll_alert.setVisibility((alert != null) ? View.VISIBLE : View.GONE);
            final boolean isAlert = alert != null;
            if (isAlert) {
                v = view.findViewById(R.id.alertData);
                if (v != null) {
                    // The alert extra is parsed as HTML in legacy mode, so its markup is rendered
                    // rather than shown as raw tags.
                    v.setText(HtmlCompat.fromHtml(alert, HtmlCompat.FROM_HTML_MODE_LEGACY));
                }
            } else {
                ll_alert.setVisibility(View.GONE);
            }
            final MaterialButton b = view.findViewById(R.id.buttonAlert);
            if (b != null) {
                final InfoDetailDialog owner = this;
                b.setOnClickListener(view2 -> {
                    final InfoDetailDialog.ActionListener target = (InfoDetailDialog.ActionListener) owner.listener.get();
                    if (target != null) {
                        // The alert button passes the getOnBack action to the listener.
                        target.onAction(owner.details.getOnBack());
                    }
                });
            }
            showSearch = isAlert;
        } else {
            // Reached when the layout has no alert box, so search stays hidden even if an alert
            // extra exists.
            showSearch = false;
        }
        LinearLayout ll_should = view.findViewById(R.id.boxShould);
        if (ll_should != null) {
            should = details.getExtra("should");
            ll_should.setVisibility((should != null) ? View.VISIBLE : View.GONE);
            if (should != null) {
                v = view.findViewById(R.id.shouldData);
                if (v != null) {
                    v.setText(should);
                }
            } else {
                ll_should.setVisibility(View.GONE);
            }
            final MaterialButton b = view.findViewById(R.id.buttonShould);
            if (b != null) {
                final InfoDetailDialog owner = this;
                b.setOnClickListener(view2 -> {
                    final InfoDetailDialog.ActionListener target = (InfoDetailDialog.ActionListener) owner.listener.get();
                    if (target != null) {
                        // The should button passes the getOnDone action.
                        target.onAction(owner.details.getOnDone());
                    }
                });
            }
        }
        // The search box is only offered when an alert is shown.
        final LinearLayout ll_search = view.findViewById(R.id.boxSearch);
        if (ll_search != null) {
            ll_search.setVisibility(showSearch ? View.VISIBLE : View.GONE);
        }
        // When search is hidden, its button gets no click listener at all.
        if (showSearch) {
            final MaterialButton b = view.findViewById(R.id.buttonSearch);
            if (b != null) {
                final InfoDetailDialog owner = this;
                b.setOnClickListener(view2 -> {
                    final InfoDetailDialog.ActionListener target = (InfoDetailDialog.ActionListener) owner.listener.get();
                    if (target != null) {
                        // Search takes no runnable from the details; it only calls onSearch.
                        target.onSearch();
                    }
                });
            }
        }
    }
}
