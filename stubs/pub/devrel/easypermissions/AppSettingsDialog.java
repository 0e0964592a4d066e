/*
 * Stand-in for the easypermissions AppSettingsDialog (pub.devrel:easypermissions; the
 * setNegativeButton(String, OnClickListener) form is from 0.4.x), which no registry serves for the
 * support library; only the members this app calls.
 */
package pub.devrel.easypermissions;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.Fragment;

/**
 * A plain dialog telling the user that permissions are missing, with a button that opens this
 * app's page in the system settings and a cancel button.
 */
public class AppSettingsDialog {

    /** Request code of the settings screen, as the library uses. */
    private static final int DEFAULT_SETTINGS_REQ_CODE = 16061;
    private static final String TITLE = "Permissions Required";
    private static final String POSITIVE_BUTTON = "Settings";

    private final Activity activity;
    private final Fragment fragment;
    private final String rationale;
    private final String negativeButton;
    private final DialogInterface.OnClickListener negativeListener;

    private AppSettingsDialog(Builder builder) {
        this.activity = builder.activity;
        this.fragment = builder.fragment;
        this.rationale = builder.rationale;
        this.negativeButton = builder.negativeButton;
        this.negativeListener = builder.negativeListener;
    }

    public void show() {
        Context context = activity != null ? activity : fragment.getActivity();
        // The title and the settings button are fixed English strings here; the library takes them
        // from its resources and lets the builder change them.
        new AlertDialog.Builder(context)
                .setCancelable(false)
                .setTitle(TITLE)
                .setMessage(rationale)
                .setPositiveButton(POSITIVE_BUTTON, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openSettings();
                    }
                })
                .setNegativeButton(negativeButton, negativeListener)
                .show();
    }

    private void openSettings() {
        Context context = activity != null ? activity : fragment.getActivity();
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        if (activity != null) {
            activity.startActivityForResult(intent, DEFAULT_SETTINGS_REQ_CODE);
        } else {
            fragment.startActivityForResult(intent, DEFAULT_SETTINGS_REQ_CODE);
        }
    }

    public static class Builder {
        private final Activity activity;
        private final Fragment fragment;
        private String rationale = "This app may not work correctly without the requested permissions."
                + " Open the app settings screen to modify app permissions.";
        private String negativeButton = "Cancel";
        private DialogInterface.OnClickListener negativeListener;

        public Builder(Activity activity) {
            this.activity = activity;
            this.fragment = null;
        }

        public Builder(Fragment fragment) {
            this.activity = null;
            this.fragment = fragment;
        }

        public Builder setRationale(String rationale) {
            this.rationale = rationale;
            return this;
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            this.negativeButton = text;
            this.negativeListener = listener;
            return this;
        }

        public AppSettingsDialog build() {
            return new AppSettingsDialog(this);
        }
    }
}
