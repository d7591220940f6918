/*
 * Offers a longer options list for one category image: sharing to WhatsApp or Facebook, general
 * sharing, setting it as wallpaper, or setting it as the WhatsApp profile picture. Each action
 * gets the URL Util.SERVER + "category/" + category + "/" + item built from the fragment's
 * arguments. Actions tied to an app first check that its package is installed and show a toast
 * instead when it is not.
 */
package com.almevio.love.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import com.almevio.love.R;
import com.almevio.love.util.Util;

public class OptionFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Arguments must be set before the dialog is shown; a missing category or item appears as
        // "null" in the built URL.
        Bundle bundle = getArguments();
        final String category = bundle.getString("category", null);
        final String item = bundle.getString("item", null);

        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder;
        // The themed Builder constructor needs Honeycomb or later, so older devices use the
        // default theme.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            builder = new AlertDialog.Builder(getActivity());
        } else {
            builder = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_LIGHT);
        }
        builder.setItems(R.array.image_Options2, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cases map by position to R.array.image_Options2, so reordering that array
                // changes which action runs.
                switch (which) {
                    case 0:
                        if (Util.isPackageInstalled("com.whatsapp", getActivity()))
                            Util.shareOn(getActivity(), "com.whatsapp", Util.SERVER + "category/" + category + "/" + item, false);
                        else
                            Toast.makeText(getActivity(), "Please install WhatsApp, to use this feature", Toast.LENGTH_LONG).show();
                        break;
                    case 1:
                        // The full Facebook app is preferred; the Lite package is tried only when
                        // the full app is absent, and the toast appears only when neither is
                        // installed.
                        if (Util.isPackageInstalled("com.facebook.katana", getActivity()))
                            Util.shareOn(getActivity(), "com.facebook.katana", Util.SERVER + "category/" + category + "/" + item, false);
                        else if (Util.isPackageInstalled("com.facebook.lite", getActivity()))
                            Util.shareOn(getActivity(), "com.facebook.lite", Util.SERVER + "category/" + category + "/" + item, false);
                        else
                            Toast.makeText(getActivity(), "Please install Facebook, to use this feature", Toast.LENGTH_LONG).show();
                        break;
                    case 2:
                        Util.shareImage(getActivity(), Util.SERVER + "category/" + category + "/" + item);
                        break;
                    case 3:
                        Util.setAsWallpaper(getActivity(), Util.SERVER + "category/" + category + "/" + item);
                        break;
                    case 4:
                        if (Util.isPackageInstalled("com.whatsapp", getActivity()))
                            Util.setWhatsAppProfilePic(getActivity(), Util.SERVER + "category/" + category + "/" + item);
                        else
                            Toast.makeText(getActivity(), "Please install WhatsApp, to use this feature", Toast.LENGTH_LONG).show();
                        break;
                }
                // The dialog is dismissed after every choice, even when only a toast was shown.
                dismiss();
            }
        });

        // Create the AlertDialog object and return it
        return builder.create();
    }
}
