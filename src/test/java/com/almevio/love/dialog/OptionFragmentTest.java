/*
 * Checks OptionFragment's share targets. Each choice index either shows a toast saying the target
 * app is missing or starts a chooser aimed at an installed package. choose builds the fragment
 * with category love and item heart.png, shows it, runs the pending transaction so that the dialog
 * exists, and clicks the list item. The activity field must be set before choose is called.
 */
package com.almevio.love.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.almevio.love.StandInTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OptionFragmentTest extends StandInTest {

    private FragmentActivity activity;

    private void choose(int which) {
        Bundle arguments = new Bundle();
        arguments.putString("category", "love");
        arguments.putString("item", "heart.png");
        OptionFragment options = new OptionFragment();
        options.setArguments(arguments);
        options.show(activity.getFragmentManager(), "options");
        // Until the transaction runs, the fragment has no dialog and getDialog returns null.
        activity.getFragmentManager().executePendingTransactions();
        shadowOf((AlertDialog) options.getDialog()).clickOnItem(which);
    }

    @Test
    public void missingAppsAskToBeInstalledAndFacebookLiteStandsInForFacebook() throws Exception {
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        choose(0);
        // Nothing is installed yet, so choices 0 and 1 each end in an install toast.
        assertEquals("Please install WhatsApp, to use this feature", ShadowToast.getTextOfLatestToast());
        choose(1);
        assertEquals("Please install Facebook, to use this feature", ShadowToast.getTextOfLatestToast());

        // Only the lite package is installed. Choice 1 must now aim the chooser's inner intent at
        // it instead of showing the toast.
        install("com.facebook.lite");
        choose(1);
        Intent chooser = waitForStarted(Intent.ACTION_CHOOSER);
        assertEquals("com.facebook.lite", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getPackage());
    }

    @Test
    public void theWhatsAppProfilePictureGoesAsAContentUriThatWhatsAppMayRead() throws Exception {
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        install("com.whatsapp");
        // Choice 4 must put the picture in the inner intent's data as a content URI.
        choose(4);
        Intent pick = waitForStarted(Intent.ACTION_CHOOSER).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.whatsapp", pick.getPackage());
        assertEquals("content", pick.getData().getScheme());
        // The read grant lets the receiving package open the provider's content URI.
        assertTrue((pick.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }
}
