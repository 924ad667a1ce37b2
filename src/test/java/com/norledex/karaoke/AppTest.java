/*
 * Shared base for the screen tests run under Robolectric: builders write song databases, lyric,
 * cursor and MIDI files, helpers find views by type or text, and waitFor drives the main looper
 * until background threads have posted their results. The private song.db and the proxy properties
 * that noHost sets outlive a single test, so the @After method removes both before the next one
 * runs.
 */
package com.norledex.karaoke;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequence;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Track;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** What the job tests share: the device's song.db, test data, the media host and waiting. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * Fixed path of the app's private song.db; tests create or inspect it directly, and
     * removeDeviceDb deletes it after each test.
     */
    static final File DEVICE_DB = new File("/data/data/com.norledex.karaoke/song.db");

    @Before
    public void makeDeviceFolder() {
        DEVICE_DB.getParentFile().mkdirs();
    }

    @After
    public void removeDeviceDb() {
        DEVICE_DB.delete();
        // noHost sets these; clearing them keeps a later test's requests off the dead proxy.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    static File external(String path) {
        return new File(Environment.getExternalStorageDirectory(), path);
    }

    /** A song.db with table_song rows "CODE|TITLE|ARTIST|TEMPO". */
    static File songDb(File file, String... rows) {
        file.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        db.execSQL("CREATE TABLE table_song (CODE TEXT, TITLE TEXT, ARTIST TEXT, TEMPO TEXT)");
        // The row is split on a literal '|', which the regex must escape; Java's split drops
        // trailing empty fields, so "A|B||" gives only two values.
        for (String row : rows) db.execSQL("INSERT INTO table_song VALUES (?,?,?,?)", row.split("\\|"));
        db.close();
        return file;
    }

    static File write(File file, byte[] bytes) throws IOException {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), bytes);
        return file;
    }

    static File lyrics(File file, String... lines) throws IOException {
        // Every line, the last included, ends with CR LF, and the text is stored in the TIS-620
        // charset.
        return write(file, (String.join("\r\n", lines) + "\r\n").getBytes("TIS-620"));
    }

    /** Two-byte little-endian ticks. */
    static File cursor(File file, int... ticks) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int tick : ticks) {
            // Low byte first: tick 300 (0x012C) is written as 0x2C then 0x01; only 0 to 65535 fit,
            // since write keeps the low eight bits of tick >> 8.
            out.write(tick & 0xff);
            out.write(tick >> 8);
        }
        return write(file, out.toByteArray());
    }

    /** A MIDI file of the given quarter notes at 120 bpm, made known to the media host. */
    static File midi(File file, int notes) throws Exception {
        // 24 ticks per quarter note and no tempo event, so the MIDI default of 120 bpm applies,
        // half a second per quarter; 8 notes end at tick 191, about 3979 ms.
        Sequence sequence = new Sequence(Sequence.PPQ, 24);
        Track track = sequence.createTrack();
        for (int i = 0; i < notes; i++) {
            track.add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_ON, 0, 60, 90), i * 24));
            track.add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_OFF, 0, 60, 0), i * 24 + 23));
        }
        file.getParentFile().mkdirs();
        MidiSystem.write(sequence, 0, file);
        // The length is read back from the written file and registered, so ShadowMediaPlayer
        // reports that duration when the app opens this path.
        media(file, (int) (MidiSystem.getSequence(file).getMicrosecondLength() / 1000));
        return file;
    }

    static void media(File file, int millis) {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.fromFile(file)),
                new ShadowMediaPlayer.MediaInfo(millis, 0));
    }

    /** Points the app's hosts at a port where nothing listens. */
    static void noHost() throws IOException {
        // Port 0 lets the system pick a free port; the socket closes when the try ends, so
        // HttpURLConnection requests routed to that proxy fail to connect.
        try (ServerSocket socket = new ServerSocket(0)) {
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(socket.getLocalPort()));
        }
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper, where the app's threads post, until the condition holds. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 500 rounds of 20 ms real sleep, for the background thread, plus 10 ms of looper
        // time, about 10 s in all; a condition still false then fails the assertion.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    static Intent started(Activity activity) {
        // Peeks without consuming, so repeated calls return the same intent, or null when nothing
        // was started.
        return shadowOf(activity).peekNextStartedActivity();
    }

    static void click(Activity activity, String text) {
        // performClick returns true only when a click listener ran; idle(0) then runs what the
        // click posted.
        assertTrue(withText(activity.getWindow().getDecorView(), text).performClick());
        idle(0);
    }

    static <T extends View> List<T> views(View view, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(view)) found.add(type.cast(view));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) found.addAll(views(((ViewGroup) view).getChildAt(i), type));
        }
        return found;
    }

    /** Each row of the list as "first / second", the texts of its two views. */
    static List<String> rows(ListView list, int first, int second) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            rows.add(((TextView) row.findViewById(first)).getText() + " / " + ((TextView) row.findViewById(second)).getText());
        }
        return rows;
    }

    static View withText(View view, String text) {
        // Depth-first in child order, returning the first view whose whole text equals the given
        // text, or null.
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
