/*
 * Tests for the recordings screen, which lists the files in karaoke/save_rec numbered from 1,
 * plays one under a progress dialog, deletes one after a confirmation, and closes only through its
 * Back button.
 */
package com.norledex.karaoke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.widget.ListView;

import java.util.List;
import java.util.Set;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class ShowFilePageTest extends AppTest {

    private ShowFilePage page;

    @Before
    public void recordings() throws Exception {
        // One-byte files registered as 3000 ms media, so the shadow player can play them.
        media(write(external("karaoke/save_rec/100.mp3"), new byte[] {1}), 3000);
        media(write(external("karaoke/save_rec/200.mp3"), new byte[] {2}), 3000);
        page = Robolectric.buildActivity(ShowFilePage.class).setup().get();
    }

    private ListView list() {
        return views(page.findViewById(R.id.ABSO_SHOW_FILE_LAYOUT), ListView.class).get(0);
    }

    private List<String> rows() {
        return rows(list(), R.id.txt_number_file_item_file_layout, R.id.txt_filename_item_file_layout);
    }

    /** Taps the first row and picks Play (0) or Delete (1). */
    private void choose(int item) {
        // Tapping a row opens a list dialog in which item 0 plays and item 1 deletes.
        shadowOf(list()).performItemClick(0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        idle(0);
    }

    @Test
    public void playShowsProgressUntilTheEndAndCancelStopsIt() {
        // The listing order is not fixed, so either order of the two recordings passes.
        assertTrue(Set.of(List.of("1 / 100.mp3", "2 / 200.mp3"), List.of("1 / 200.mp3", "2 / 100.mp3")).contains(rows()));
        choose(0);
        MediaPlayer played = ReflectionHelpers.getField(page, "PLAY_SAVE_FILE");
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals("PlayNow!", shadowOf(dialog).getTitle().toString());
        idle(1500);
        // At 1500 ms the dialog is expected at 33; at 3100 ms, past the 3000 ms length, it is gone
        // and the player released.
        assertEquals(33, dialog.getProgress());
        idle(1600);
        assertFalse(dialog.isShowing());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(played).getState());

        choose(0);
        MediaPlayer player = ReflectionHelpers.getField(page, "PLAY_SAVE_FILE");
        // Cancelling the dialog is expected to stop and release the player.
        ShadowDialog.getLatestDialog().cancel();
        idle(0);
        assertFalse(player.isPlaying());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    @Test
    public void deleteAsksRemovesTheFileAndRenumbers() {
        // substring(4) drops the "1 / " prefix, leaving the file name.
        String name = rows().get(0).substring(4);
        choose(1);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure delete this file?", shadowOf(ask).getTitle().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        assertFalse(external("karaoke/save_rec/" + name).exists());
        assertEquals(1, rows().size());
        assertTrue(rows().get(0).startsWith("1 / "));

        choose(1);
        // The file is removed behind the page's back, so confirming the delete is expected to
        // report an error.
        external("karaoke/save_rec/" + rows().get(0).substring(4)).delete();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        assertEquals("Delete File Error!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backClosesAndTheBackKeyOnlyShowsAToast() {
        // The back key only shows a toast and leaves the screen open.
        page.onBackPressed();
        assertEquals("Please press button back!", ShadowToast.getTextOfLatestToast());
        assertFalse(page.isFinishing());
        click(page, "Back");
        assertTrue(page.isFinishing());
    }
}
