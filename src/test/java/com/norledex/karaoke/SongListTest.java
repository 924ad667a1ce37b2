/*
 * Tests for the song list screen, which reads the private song.db and filters its songs as the
 * user types. Picking a song is expected to use the local cursor, lyric and MIDI files when all
 * three exist, or else fetch them from a SongHost, and then open DisplayPage with the file paths
 * and the song, record and menu values as extras. Further tests cover the saved record switch, the
 * sliding tempo and square menu, the recordings screen and the exit question.
 */
package com.norledex.karaoke;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import songhost.SongHost;

public class SongListTest extends AppTest {

    @Rule public TemporaryFolder hostFolder = new TemporaryFolder();

    @Before
    public void songs() {
        // Rows are CODE|TITLE|ARTIST|TEMPO; a code's first letter names the A or B folder that its
        // files use.
        songDb(DEVICE_DB, "A001|Anna Song|Ben|100", "A002|Another|Cara|120", "B001|Blue|Anna Band|90");
    }

    private static SongList songList() {
        return Robolectric.buildActivity(SongList.class).setup().get();
    }

    private static View root(SongList page) {
        return page.findViewById(R.id.ABSO_SONG_LIST_LAYOUT);
    }

    private static void type(SongList page, String text) {
        views(root(page), EditText.class).get(0).setText(text);
    }

    private static List<String> rows(SongList page) {
        return rows(views(root(page), ListView.class).get(0), R.id.item_song_name, R.id.item_song_own);
    }

    /** Types the song's title and taps its row. */
    private static void pick(SongList page, String title) {
        // Typing the full title leaves that song as row 0; "An" would match two.
        type(page, title);
        shadowOf(views(root(page), ListView.class).get(0)).performItemClick(0);
        idle(0);
    }

    private static void localFiles(String code) throws Exception {
        // Files go to karaoke/<kind>/<first letter>/<code>.<ext>; the one-byte MIDI file only has
        // to exist, since the started player is recorded and never run.
        String letter = code.substring(0, 1);
        cursor(external("karaoke/Cursor/" + letter + "/" + code + ".cur"), 10);
        lyrics(external("karaoke/Lyrics/" + letter + "/" + code + ".lyr"), "a", "b", "c", "d", "la");
        write(external("karaoke/Song/" + letter + "/" + code + ".mid"), new byte[] {1});
    }

    @Test
    public void typingListsSongsByTitleOrArtist() {
        SongList page = songList();
        // In title mode "An" matches the two titles but not the third song, whose only match would
        // be its artist.
        type(page, "An");
        assertEquals(List.of("Anna Song / Ben", "Another / Cara"), rows(page));
        ((CheckBox) withText(root(page), "Find by namesong")).setChecked(false);
        // With the box unchecked the search runs on artists, so "Anna" finds only the artist "Anna
        // Band", not the title "Anna Song".
        type(page, "Anna");
        assertEquals(List.of("Blue / Anna Band"), rows(page));
        // An empty search shows no rows rather than every song.
        type(page, "");
        assertEquals(List.of(), rows(page));
    }

    @Test
    public void withoutSongDbTheScreenCloses() {
        // Without the private song.db the screen closes at once.
        DEVICE_DB.delete();
        assertTrue(songList().isFinishing());
    }

    @Test
    public void pickingASongDownloadsItsFilesAndOpensThePlayer() throws Exception {
        // A scratch file builds the two-tick cursor bytes, which the host then serves under
        // Cursor/A.
        byte[] cur = Files.readAllBytes(cursor(hostFolder.newFile("x"), 10, 20).toPath());
        write(new File(hostFolder.getRoot(), "Cursor/A/A002.cur"), cur);
        // The host holds the lyric as .LYR, yet the local copy is expected at .lyr.
        write(new File(hostFolder.getRoot(), "Lyrics/A/A002.LYR"), new byte[] {'l'});
        write(new File(hostFolder.getRoot(), "Song/A/A002.mid"), new byte[] {'m'});
        SongHost host = new SongHost(hostFolder.getRoot(), "2");
        try {
            SongList page = songList();
            pick(page, "Another");
            waitFor(() -> started(page) != null);
            Intent player = started(page);
            assertEquals(DisplayPage.class.getName(), player.getComponent().getClassName());
            assertEquals(external("karaoke/Cursor/A/A002.cur").getPath(), player.getStringExtra("CUR"));
            assertEquals(external("karaoke/Lyrics/A/A002.lyr").getPath(), player.getStringExtra("LYR"));
            assertEquals(external("karaoke/Song/A/A002.mid").getPath(), player.getStringExtra("MID"));
            assertArrayEquals(cur, Files.readAllBytes(new File(player.getStringExtra("CUR")).toPath()));
            assertArrayEquals(new byte[] {'l'}, Files.readAllBytes(new File(player.getStringExtra("LYR")).toPath()));
            // TEMPO comes from the row's TEMPO text "120"; RECCORD 0, TEMO_USER 75 and SQUARE_USER
            // 30 with USER_USE false are what is expected while the switch and menu are untouched.
            assertEquals(120, player.getIntExtra("TEMPO", 0));
            assertEquals(0, player.getIntExtra("RECCORD", -1));
            assertEquals("A002", player.getStringExtra("FILENAME"));
            assertEquals(75, player.getIntExtra("TEMO_USER", 0));
            assertEquals(30, player.getIntExtra("SQUARE_USER", 0));
            assertFalse(player.getBooleanExtra("USER_USE", true));
        } finally {
            host.stop();
        }
    }

    @Test
    public void pickingASongWithOneFileMissingFetchesAllThree() throws Exception {
        localFiles("A001");
        // Only the MIDI file is missing locally, yet the served bytes are expected to replace it,
        // so one missing file is enough to trigger a fetch.
        external("karaoke/Song/A/A001.mid").delete();
        write(new File(hostFolder.getRoot(), "Cursor/A/A001.cur"), new byte[] {'c'});
        write(new File(hostFolder.getRoot(), "Lyrics/A/A001.lyr"), new byte[] {'l'});
        write(new File(hostFolder.getRoot(), "Song/A/A001.mid"), new byte[] {'m'});
        SongHost host = new SongHost(hostFolder.getRoot(), "2");
        try {
            SongList page = songList();
            pick(page, "Anna Song");
            waitFor(() -> started(page) != null);
            assertArrayEquals(new byte[] {'m'}, Files.readAllBytes(external("karaoke/Song/A/A001.mid").toPath()));
        } finally {
            host.stop();
        }
    }

    @Test
    public void anUnreachableFileHostShowsCheckFileError() throws Exception {
        // A001 has no local files and the dead proxy makes the host unreachable, so the check
        // fails with a toast and nothing starts.
        noHost();
        SongList page = songList();
        pick(page, "Anna Song");
        waitFor(() -> "CheckFile Error!!".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(started(page));
    }

    @Test
    public void theRecordSwitchIsSavedAndSentWithLocalFilesAndNoRequest() throws Exception {
        localFiles("B001");
        // The dead proxy means the picked song can only start from its local files.
        noHost();
        SongList page = songList();
        // The second ImageView is the record switch; the first opens the menu.
        views(root(page), ImageView.class).get(1).performClick();
        assertEquals("Reccord ON", ShadowToast.getTextOfLatestToast());
        // A fresh screen shows the switch as on, so the choice outlives the activity instance.
        SongList again = songList();
        ImageView record = views(root(again), ImageView.class).get(1);
        assertEquals(R.drawable.reccord, shadowOf(record.getDrawable()).getCreatedFromResId());
        pick(again, "Blue");
        // No waitFor here: the player is expected to have started once the tap's posted work has
        // run.
        assertEquals(1, started(again).getIntExtra("RECCORD", 0));
        record.performClick();
        assertEquals("Reccord OFF", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.no_reccord, shadowOf(views(root(songList()), ImageView.class).get(1).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void theMenuSlidesInAndOutAndSendsTheChosenValues() throws Exception {
        localFiles("B001");
        SongList page = songList();
        View menuIcon = views(root(page), ImageView.class).get(0);
        CheckBox useValues = (CheckBox) withText(root(page), "Use this value");
        View menu = (View) useValues.getParent();
        menuIcon.performClick();
        // One second of looper time lets the slide finish, leaving the menu moved by its own width
        // and the list and search field disabled.
        idle(1000);
        assertEquals(menu.getWidth(), menu.getTranslationX(), 0);
        assertFalse(views(root(page), ListView.class).get(0).isEnabled());
        assertFalse(views(root(page), EditText.class).get(0).isEnabled());
        useValues.setChecked(true);
        // Positions are expected to count up by one, tempo from 50 and square from 10, so 70 gives
        // 120 and 2 gives 12.
        views(menu, Spinner.class).get(0).setSelection(120 - 50);
        views(menu, Spinner.class).get(1).setSelection(12 - 10);
        idle(0);
        menuIcon.performClick();
        idle(1000);
        assertEquals(0, menu.getTranslationX(), 0);
        assertTrue(views(root(page), ListView.class).get(0).isEnabled());
        pick(page, "Blue");
        Intent player = started(page);
        assertEquals(120, player.getIntExtra("TEMO_USER", 0));
        assertEquals(12, player.getIntExtra("SQUARE_USER", 0));
        // With "Use this value" checked, the chosen tempo and square are sent and USER_USE is
        // true.
        assertTrue(player.getBooleanExtra("USER_USE", false));
    }

    @Test
    public void openReccordOpensTheRecordings() {
        SongList page = songList();
        click(page, "Open Reccord...");
        assertEquals(ShowFilePage.class.getName(), started(page).getComponent().getClassName());
    }

    @Test
    public void theBackKeyAsksBeforeExit() {
        SongList page = songList();
        page.onBackPressed();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you want exit?", shadowOf(ask).getMessage().toString());
        // The negative button keeps the screen; on the next back press the positive one closes it.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(0);
        assertFalse(page.isFinishing());
        page.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        assertTrue(page.isFinishing());
    }
}
