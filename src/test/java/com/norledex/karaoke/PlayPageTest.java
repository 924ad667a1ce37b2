/*
 * Tests for PlayPage, which is expected to read fixed-name lyric, cursor and MIDI files from the
 * sdcard karaoke folder when txtread is tapped, play the song, show the current lines, word and
 * cursor value, and end with "End Of Play".
 */
package com.norledex.karaoke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Environment;
import android.widget.TextView;

import java.io.File;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class PlayPageTest extends AppTest {

    private static File file(String name) {
        // Builds <parent of external storage>/sdcard/karaoke/<name>, the folder these tests expect
        // PlayPage to read.
        return new File(Environment.getExternalStorageDirectory().getParent(), "sdcard/karaoke/" + name);
    }

    /** Writes the lyric and cursor files (null leaves one out) and the song of the given notes. */
    private static PlayPage page(String lyric, String cursor, int notes) throws Exception {
        // Plain UTF-8 text: lyric lines after four header lines, and one decimal cursor value per
        // line.
        if (lyric != null) write(file("lyric.lyr"), lyric.getBytes("UTF-8"));
        if (cursor != null) write(file("curcor.cur"), cursor.getBytes("UTF-8"));
        // Four notes last about 1979 ms (tick 95) and six about 2979 ms (tick 143).
        if (notes > 0) midi(file("DK2904.MID"), notes);
        return Robolectric.buildActivity(PlayPage.class).setup().get();
    }

    private static String text(PlayPage page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    private static MediaPlayer read(PlayPage page) {
        page.findViewById(R.id.txtread).performClick();
        // Null when the tap started no player.
        return ReflectionHelpers.getField(page, "mediaPlayer");
    }

    @Test
    public void readLoadsTheFilesPlaysAndColoursTheLine() throws Exception {
        PlayPage page = page("h1\nh2\nh3\nh4\none two\nthree\n", "25\n25\n25\n25\n25\n25\n25\n9999\n", 4);
        MediaPlayer player = read(page);
        // At 1150 ms both lyric lines show, the first word is coloured as far as "on", and the
        // time line shows cursor value 25.
        idle(1150);
        assertEquals("one two\nthree", text(page, R.id.txtShowLine1));
        assertEquals("on", text(page, R.id.TxtShowWord));
        assertEquals("CurTime : 25 >25", text(page, R.id.TxtShowTime));
        idle(1000);
        assertEquals("End Of Play", text(page, R.id.txtShowLine1));
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    @Test
    public void readingAgainReplacesTheSongAndTheLastCursorEntryStaysInUse() throws Exception {
        PlayPage page = page("h1\nh2\nh3\nh4\nab\ncd\n", "25\n", 6);
        MediaPlayer first = read(page);
        idle(500);
        // Reading again at 500 ms must release the first player; the new song ends by about 3480
        // ms, while the single cursor value 25 stays shown at 2000 ms.
        read(page);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        idle(1500);
        assertEquals("CurTime : 25 >25", text(page, R.id.TxtShowTime));
        idle(1600);
        assertEquals("End Of Play", text(page, R.id.txtShowLine1));
    }

    @Test
    public void aMissingFileShowsAnErrorAndPlaysNothing() throws Exception {
        // Without the cursor, then without the lyric, then with both text files but no MIDI file,
        // each tap reports an error and starts no player.
        PlayPage page = page("h1\nh2\nh3\nh4\nab\n", null, 0);
        assertNull(read(page));
        assertEquals("File Error!!!", ShadowToast.getTextOfLatestToast());
        file("lyric.lyr").delete();
        write(file("curcor.cur"), "25\n".getBytes("UTF-8"));
        assertNull(read(page));
        assertEquals("File Error!!!", ShadowToast.getTextOfLatestToast());
        write(file("lyric.lyr"), "h1\nh2\nh3\nh4\nab\n".getBytes("UTF-8"));
        assertNull(read(page));
        assertEquals("Player midi file Error!", ShadowToast.getTextOfLatestToast());
    }
}
