/*
 * Tests for the lyric player screen, started with the extras SongList sends: the cursor, lyric and
 * MIDI paths, the song's tempo, a record switch, the file name, and the user's tempo and square
 * with a flag to use them. The tests check the timed yellow colouring of lyric letters, the time
 * line, closing when the song ends, the size spinner, microphone recording, and the handling of
 * bad input, a busy microphone, Cancel Play and the back key.
 */
package com.norledex.karaoke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class DisplayPageTest extends AppTest {

    /** Starts the player with the extras SongList sends, on a song of about four seconds. */
    private static DisplayPage play(int record, boolean userUse, int... ticks) throws Exception {
        return player(record, userUse, ticks).get();
    }

    private static ActivityController<DisplayPage> player(int record, boolean userUse, int... ticks) throws Exception {
        // The first two lines are expected to show as "title : artist" and lines five onward as
        // lyric lines, each with a trailing space.
        File lyr = lyrics(external("karaoke/Lyrics/A/A001.lyr"), "Anna Song", "Ben", "key", "by", "abc", "de", "fg");
        File cur = cursor(external("karaoke/Cursor/A/A001.cur"), ticks);
        // Eight quarter notes make a song of about 3979 ms, which the closing checks wait past.
        File mid = midi(external("karaoke/Song/A/A001.mid"), 8);
        // With USER_USE false the screen is expected to show square 24 rather than SQUARE_USER 12;
        // the second test sets the flag true.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DisplayPage.class)
                .putExtra("CUR", cur.getPath()).putExtra("LYR", lyr.getPath()).putExtra("MID", mid.getPath())
                .putExtra("TEMPO", 120).putExtra("RECCORD", record).putExtra("FILENAME", "A001")
                .putExtra("TEMO_USER", 120).putExtra("SQUARE_USER", 12).putExtra("USER_USE", userUse);
        return Robolectric.buildActivity(DisplayPage.class, intent).setup();
    }

    /** A microphone that is busy: prepare fails, and stop on a recorder that never started throws. */
    @Implements(MediaRecorder.class)
    public static class BusyMicrophone extends ShadowMediaRecorder {
        @Implementation
        protected void prepare() {
            throw new IllegalStateException("microphone busy");
        }

        @Implementation
        protected void stop() {
            // As on a device, stop throws unless recording is under way, so a stop call after the
            // failed start would surface in the test.
            if (getState() != STATE_RECORDING) throw new IllegalStateException("not recording");
            super.stop();
        }
    }

    private static View root(DisplayPage page) {
        return page.findViewById(R.id.ABSO_DISPLAY_LAYOUT);
    }

    /** How many first letters of the view are coloured yellow. */
    private static int yellow(TextView view) {
        // Plain text carries no spans and counts as no letters coloured.
        if (!(view.getText() instanceof Spanned)) return 0;
        Spanned text = (Spanned) view.getText();
        int end = 0;
        for (ForegroundColorSpan span : text.getSpans(0, text.length(), ForegroundColorSpan.class)) {
            // Only yellow spans starting at 0 count; when several do, the last one the loop sees
            // sets the result.
            if (span.getForegroundColor() == Color.YELLOW && text.getSpanStart(span) == 0) end = text.getSpanEnd(span);
        }
        return end;
    }

    @Test
    public void playShowsTheLyricsColoursThemWithTheTicksAndClosesAtTheEnd() throws Exception {
        // Seven ticks, grouped like the letters of "abc", "de" and "fg"; with tempo 120 and square
        // 24, no letter is yellow at 950 ms, one is at 1050 ms and three are at 1250 ms.
        DisplayPage page = play(0, false, 48, 48, 48, 96, 96, 144, 144);
        assertTrue(withText(root(page), "Anna Song : Ben").isShown());
        TextView line1 = (TextView) withText(root(page), "abc ");
        TextView line2 = (TextView) withText(root(page), "de ");
        TextView time = (TextView) withText(root(page), "00 : 00");
        idle(950);
        assertEquals(0, yellow(line1));
        idle(100);
        assertEquals(1, yellow(line1));
        assertEquals("0 min, 1 sec,  [SQR : 24] [TMP : 120]", time.getText().toString());
        idle(200);
        assertEquals(3, yellow(line1));
        // By 2250 ms the first line is done, its view now shows the third lyric line "fg ", and
        // the second line has one yellow letter.
        idle(1000);
        assertEquals("fg ", line1.getText().toString());
        assertEquals(1, yellow(line2));
        assertFalse(page.isFinishing());
        // At 4250 ms the song of about 3979 ms has ended and the screen is closing.
        idle(2000);
        assertTrue(page.isFinishing());
    }

    @Test
    public void chosenSquareScalesTheTicksAndChosenTempoIsUsed() throws Exception {
        // With USER_USE true and square 12, tick 96 is expected at the same 1050 ms that tick 48
        // reached with square 24.
        DisplayPage page = play(0, true, 96, 200);
        idle(1050);
        assertEquals(1, yellow((TextView) withText(root(page), "abc ")));
        assertTrue(withText(root(page), "0 min, 1 sec,  [SQR : 12] [TMP : 120]").isShown());
    }

    @Test
    public void missingExtrasOrFilesOrAMidiThatWontOpenClose() throws Exception {
        assertTrue(Robolectric.buildActivity(DisplayPage.class).setup().get().isFinishing());
        assertEquals("File Error!!!", ShadowToast.getTextOfLatestToast());
        File lyr = lyrics(external("karaoke/a.lyr"), "a", "b", "c", "d", "e", "f");
        // A single byte is not a playable MIDI file, so opening the player is expected to fail.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DisplayPage.class)
                .putExtra("CUR", cursor(external("karaoke/a.cur"), 1).getPath()).putExtra("LYR", lyr.getPath())
                .putExtra("MID", write(external("karaoke/a.mid"), new byte[] {1}).getPath());
        assertTrue(Robolectric.buildActivity(DisplayPage.class, intent).setup().get().isFinishing());
        assertEquals("Player midi file Error!", ShadowToast.getTextOfLatestToast());
        for (String missing : new String[] {"LYR", "CUR"}) {
            // Copies the intent and points one path at a file that does not exist, keeping the
            // other extras.
            Intent without = new Intent(intent).putExtra(missing, external("karaoke/none").getPath());
            assertTrue(Robolectric.buildActivity(DisplayPage.class, without).setup().get().isFinishing());
            assertEquals("File Error!!!", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void theSizeSpinnerSetsBothLyricLines() throws Exception {
        DisplayPage page = play(0, false, 48);
        TextView line1 = (TextView) withText(root(page), "abc ");
        TextView line2 = (TextView) withText(root(page), "de ");
        // Position 20 is expected to mean size 40, the entries counting up from 20 by one, and
        // both lines follow the choice.
        views(root(page), Spinner.class).get(0).setSelection(40 - 20);
        idle(0);
        assertEquals(40, line1.getTextSize(), 0);
        assertEquals(40, line2.getTextSize(), 0);
    }

    @Test
    public void recordOnRecordsTheMicrophoneUntilTheSongEnds() throws Exception {
        DisplayPage page = play(1, false, 48);
        // Private field read by reflection, so renaming it in DisplayPage breaks this test.
        MediaRecorder recorder = ReflectionHelpers.getField(page, "myAudioRecorder");
        ShadowMediaRecorder shadow = shadowOf(recorder);
        assertEquals(MediaRecorder.AudioSource.MIC, shadow.getAudioSource());
        assertTrue(shadow.getOutputPath().matches(external("karaoke/save_rec").getPath() + "/\\d+\\.mp3"));
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadow.getState());
        ImageView blink = views(root(page), ImageView.class).get(0);
        assertTrue(((AnimationDrawable) blink.getDrawable()).isRunning());
        // 4100 ms passes the song's end, after which the recorder is expected to be released.
        idle(4100);
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadow.getState());
    }

    @Test
    @Config(shadows = BusyMicrophone.class)
    public void aRecorderThatWontStartIsReportedAndTheSongStillPlaysToTheEnd() throws Exception {
        DisplayPage page = play(1, false, 48);
        assertEquals("Recording Error!", ShadowToast.getTextOfLatestToast());
        // After the failed start, the blinking indicator is left without a drawable.
        assertNull(views(root(page), ImageView.class).get(0).getDrawable());
        idle(4100);
        assertTrue(page.isFinishing());
    }

    @Test
    public void cancelPlayClosesReleasingThePlayerAndTheBackKeyOnlyShowsAToast() throws Exception {
        ActivityController<DisplayPage> controller = player(0, false, 48);
        DisplayPage page = controller.get();
        MediaPlayer midi = ReflectionHelpers.getField(page, "midiplayer");
        page.onBackPressed();
        assertEquals("Please press button exit!", ShadowToast.getTextOfLatestToast());
        assertFalse(page.isFinishing());
        click(page, "Cancel Play");
        assertTrue(page.isFinishing());
        // Once the lifecycle reaches destroy, the MIDI player is expected to be released, shown by
        // the END state.
        controller.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(midi).getState());
    }
}
