/*
 * Full-window image dialog shown when there is no connection; closing it makes a MainActivity host
 * load its data again, and Back also finishes the host activity.
 */
package com.almevio.love.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Window;
import android.widget.ImageView;

import com.almevio.love.MainActivity;
import com.almevio.love.R;

public class NoInternetDialog extends Dialog {

    private Activity activity;

    public NoInternetDialog(@NonNull Context context) {
        super(context);
        // The context must be an Activity, since the cast fails otherwise and onBackPressed needs
        // it to finish.
        this.activity = (Activity) context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        ImageView imageView = new ImageView(getContext());
        imageView.setImageResource(R.drawable.nointernet);
        setContentView(imageView);
        // A transparent window background leaves only the image visible.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Only a MainActivity host retries; other hosts just see the dialog close.
                if (activity instanceof MainActivity) {
                    ((MainActivity)activity).loadData();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super.onBackPressed cancels the dialog, which also fires the dismiss listener above, and
        // then the host is finished.
        activity.finish();
    }
}
