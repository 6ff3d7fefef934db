/*
 * Dialog that asks for an email address and checks its format. When CloudSyncManager's check
 * reports true, it builds an invitation deep link and adds the address as a follower of the
 * current child. The positive button's listener is attached in the show listener, so a bad address
 * keeps the dialog open. Once the check completes, the dialog is dismissed whether or not an
 * invite was sent. sendInviteEmail reports the link or a failure through InviteCallback.
 */
package app.ui;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.button.MaterialButton;

import app.util.AppLogger;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import net.soltarel.littlefairy.R;
import net.soltarel.littlefairy.core.data.Child;
import net.soltarel.littlefairy.core.data.User;
import net.soltarel.littlefairy.ui.DialogUtils;

import app.api.CloudSyncManager;

import app.managers.UIManager;

import app.deeplink.LinkBuilder;

import app.linkparams.LinkParameters;

import app.comics.Session;

public class FollowerInviteDialog extends DialogFragment {
    /**
     * Receives the success flag and the link, which is null on failure.
     */
    private interface InviteCallback {
        void onResult(boolean success, @Nullable String link);
    }

    /**
     * Needs a current child and a session with a login, because their fields are read directly.
     * The link is created asynchronously, and the callback, if not null, runs when LinkBuilder
     * reports back.
     */
    private void sendInviteEmail(String strUserEmail, InviteCallback callback) {
        final Context ctx = getContext();
        final String TAG = "FollowerDialog";

        // Get account names and current child
        String strAccountName, strAccountFullname;
        Session userSession;
        UIManager uiManager;
        Child child;

        userSession = Session.getInstance();

        uiManager = UIManager.getInstance();
        child   = uiManager.getCurrentChild();

        strAccountName      = userSession.getLogin().trim();
        // An empty login gives just the first name. For example, login "ab" and first name "Cd"
        // give "ab / Cd".
        strAccountFullname  = (strAccountName.isEmpty() ? strAccountName : (strAccountName + " / "));
        strAccountFullname += userSession.getFirstname();

        // Build message
        String strMessageTitle = String.format(ctx.getString(R.string.followers_invite_title), strAccountFullname);
        String strMessage = String.format(ctx.getString(R.string.followers_invite_descri), child.name, ctx.getString(R.string.app_name));
        // The email appears both in the link path and as the email link parameter.
        String strPath = String.format("follower/%s", strUserEmail);

        final LinkBuilder link = new LinkBuilder()
                .setPath(strPath)
                .setTitle(strMessageTitle)
                .setDescription(strMessage);

        link.create(ctx, new LinkParameters()
                .setCategory("app")
                .setAction("follower")
                .put("email", strUserEmail), (result, error) -> {
            String strInviteLink = null;
            // A null error means success, and result is then the link. Otherwise the error code is
            // logged and the link stays null.
            boolean bSucceed = (error == null);

            if(!bSucceed) {
                AppLogger.error(TAG, "DeepLink create fail (err = " + error.getCode() + ")");
            }
            else {
                strInviteLink = result;
            }

            if(callback != null) {
                callback.onResult(bSucceed, strInviteLink);
            }
        });
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final FollowerInviteDialog fragment = FollowerInviteDialog.this;

        // Create the dialog builder
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getActivity());

        builder.setTitle(R.string.title_follower_menu);

        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();
        final View view = inflater.inflate(R.layout.dialog_follower, null);
        builder.setView(view);

        // A null listener here, replaced in the show listener, stops the button from dismissing
        // the dialog by itself.
        builder.setPositiveButton(R.string.invite, null);
        builder.setNegativeButton(android.R.string.cancel, (dialog, which) -> fragment.getDialog().cancel());

        final AlertDialog alertDialog =  builder.create();

        alertDialog.setOnShowListener(dialog -> {
            AlertDialog alertDialog1 = (AlertDialog) dialog;
            // Runs each time the dialog is shown, when the buttons exist.
            DialogUtils.tintDialog(alertDialog1);

            Button positiveButton = (MaterialButton) alertDialog1.getButton(android.app.Dialog.BUTTON_POSITIVE);
            if (positiveButton != null) {
                positiveButton.setOnClickListener(view1 -> {
                    EditText etEmail = view.findViewById(R.id.et_email);

                    // Validate mail format
                    if(!Patterns.EMAIL_ADDRESS.matcher(etEmail.getText()).matches()) {
                        etEmail.setError(fragment.getString(R.string.error_email_format));
                        return;
                    }

                    // Add follower and send invitation
                    User user = new User();
                    user.email = etEmail.getText().toString();

                    String uniqueId = UIManager.getInstance().getCurrentChildUniqueId();
                    // Check local login first
                    CloudSyncManager.getInstance().checkFollowerMissing(uniqueId, user.email, exists -> {
                        if(exists) {
                            // Create invitation link
                            fragment.sendInviteEmail(user.email, (bSucceed, strLink) -> {
                                if(bSucceed) {
                                    AppLogger.debug("FollowerDialog", "deeplink = " + strLink);
                                }

                                // send invitation
                                CloudSyncManager.getInstance().vkFollowerAdd(uniqueId, user, (strLink != null ? Uri.parse(strLink) : null));
                            });
                        }

                        // Dismisses right after starting the invite, without waiting for the link
                        // callback.
                        alertDialog.dismiss();
                    });
                });
            }
        });

        return alertDialog;
    }
}
