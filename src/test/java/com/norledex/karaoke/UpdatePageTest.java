/*
 * Drives UpdatePage under Robolectric to check the database update flow: a confirm dialog,
 * deletion of the device and external song.db copies, a five-second wait dialog, and toasts. Each
 * test seeds song databases through helpers inherited from AppTest, then builds the activity. Time
 * is advanced with idle, so the delayed step is checked on both sides of the five-second mark.
 */
package com.norledex.karaoke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class UpdatePageTest extends AppTest {

    /**
     * Clicks "Update Now!", checks the confirm dialog's title, and presses the given dialog
     * button. It returns the "Update Now!" view so callers can check whether it is enabled again
     * afterwards.
     */
    private View updateNow(UpdatePage page, int button) {
        click(page, "Update Now!");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure you want update database?", shadowOf(dialog).getTitle().toString());
        dialog.getButton(button).performClick();
        idle(0);
        return withText(page.getWindow().getDecorView(), "Update Now!");
    }

    @Test
    public void okDeletesBothCopiesAndWaitsFiveSeconds() {
        songDb(DEVICE_DB, "A001|Anna|Ben|100");
        songDb(external("karaoke/song.db"), "A001|Anna|Ben|100");
        UpdatePage page = Robolectric.buildActivity(UpdatePage.class).setup().get();
        updateNow(page, DialogInterface.BUTTON_POSITIVE);
        assertFalse(DEVICE_DB.exists());
        assertFalse(external("karaoke/song.db").exists());
        ProgressDialog wait = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals("Processing...Please wait...", shadowOf(wait).getMessage().toString());
        // 4900 ms and then 200 more bracket the five-second wait: the dialog is still up at 4900
        // ms and gone by 5100 ms.
        idle(4900);
        assertTrue(wait.isShowing());
        idle(200);
        assertFalse(wait.isShowing());
        assertEquals("Also improves the database", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aMissingCopyOrCancelEnablesTheButtonAgain() {
        songDb(DEVICE_DB, "A001|Anna|Ben|100");
        UpdatePage page = Robolectric.buildActivity(UpdatePage.class).setup().get();
        // The neutral button acts as a cancel here: nothing is deleted and the button stays
        // enabled.
        assertTrue(updateNow(page, DialogInterface.BUTTON_NEUTRAL).isEnabled());
        assertTrue(DEVICE_DB.exists());
        // No external copy was seeded, so OK fails with a toast, and the device copy is left in
        // place.
        assertTrue(updateNow(page, DialogInterface.BUTTON_POSITIVE).isEnabled());
        assertEquals("Can not update the database!", ShadowToast.getTextOfLatestToast());
        assertTrue(DEVICE_DB.exists());
    }

    @Test
    public void leavingThePageEndsTheWait() {
        songDb(DEVICE_DB, "A001|Anna|Ben|100");
        songDb(external("karaoke/song.db"), "A001|Anna|Ben|100");
        ActivityController<UpdatePage> controller = Robolectric.buildActivity(UpdatePage.class).setup();
        updateNow(controller.get(), DialogInterface.BUTTON_POSITIVE);
        ProgressDialog wait = (ProgressDialog) ShadowDialog.getLatestDialog();
        controller.pause().stop().destroy();
        assertFalse(wait.isShowing());
        // Running 5100 ms passes the five-second mark, and the null toast shows the delayed step
        // never ran once the activity was destroyed.
        idle(5100);
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backClosesAndTheBackKeyOnlyShowsAToast() {
        UpdatePage page = Robolectric.buildActivity(UpdatePage.class).setup().get();
        // The system back key only shows a toast; only the on-screen BACK button finishes the
        // page.
        page.onBackPressed();
        assertEquals("Please press button back!", ShadowToast.getTextOfLatestToast());
        assertFalse(page.isFinishing());
        click(page, "BACK");
        assertTrue(page.isFinishing());
    }
}
