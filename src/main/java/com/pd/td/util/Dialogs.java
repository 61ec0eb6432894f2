/*
 * Builds the About dialog as a support DialogFragment. onCreateDialog makes the title from the app
 * name plus its version name and the message from the name plus the slogan string. It returns a
 * MaterialDialog with a single OK button.
 */
package com.pd.td.util;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.afollestad.materialdialogs.MaterialDialog;
import com.fw.basemodules.utils.DeviceUtils;
import com.pd.td.R;

public final class Dialogs {

    /**
     * Dialog showing the app name with its version and the slogan.
     */
    static public final class AboutDialogFragment extends DialogFragment {

        @Override
        public final Dialog onCreateDialog(final Bundle savedInstanceState) {
            final Context context = getActivity();

            // DeviceUtils here is the imported com.fw.basemodules.utils class, because a
            // single-type import takes precedence over the same-package DeviceUtils, which has no
            // getAppName.
            final String name = DeviceUtils.getAppName(context);
            final String title = name + " " + MusicUtils.getAppVersionName(context);
            final String message = name + " - " + context.getString(R.string.slogan);

            final Dialog dialog = new MaterialDialog.Builder(context)
                    .title(title)
                    .content(message)
                    .contentColor(context.getResources().getColor(R.color.black_333333))
                    .positiveText(R.string.ok)
                    .build();

            return dialog;
        }
    }
}
