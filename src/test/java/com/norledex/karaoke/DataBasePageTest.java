/*
 * Tests for the start screen, whose Start button is expected to check a SongHost's version, get
 * song.db by download or from a local copy, place it in external storage and in the app's private
 * folder, and open SongList. Other cases cover a version mismatch, network and load failures,
 * sharing and the update screen. A test may start a SongHost serving hostFolder, and stopHost
 * shuts it afterwards.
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
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.io.File;
import java.nio.file.Files;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import songhost.SongHost;

public class DataBasePageTest extends AppTest {

    @Rule public TemporaryFolder hostFolder = new TemporaryFolder();
    private SongHost host;

    private DataBasePage startScreen(String hostVersion) throws Exception {
        // A null version starts no host, for tests that need none or start one later; whichever
        // host ends up in the field is stopped by stopHost.
        if (hostVersion != null) host = new SongHost(hostFolder.getRoot(), hostVersion);
        return Robolectric.buildActivity(DataBasePage.class).setup().get();
    }

    @After
    public void stopHost() {
        if (host != null) host.stop();
    }

    @Test
    public void startDownloadsSongDbCopiesItInAndOpensSongList() throws Exception {
        // The served file sits in the host's root folder, and the download must reproduce it byte
        // for byte in both places.
        File served = songDb(new File(hostFolder.getRoot(), "song.db"), "A001|Anna|Ben|100");
        DataBasePage page = startScreen("2");
        click(page, "Start");
        waitFor(() -> started(page) != null);
        assertEquals(SongList.class.getName(), started(page).getComponent().getClassName());
        assertArrayEquals(Files.readAllBytes(served.toPath()), Files.readAllBytes(external("karaoke/song.db").toPath()));
        assertArrayEquals(Files.readAllBytes(served.toPath()), Files.readAllBytes(DEVICE_DB.toPath()));
        assertEquals(100, ((ProgressBar) page.findViewById(R.id.progressBar)).getProgress());
        assertTrue(page.isFinishing());
    }

    @Test
    public void anInternalOrExternalCopyIsUsedWithoutDownload() throws Exception {
        File external = songDb(external("karaoke/song.db"), "A001|Anna|Ben|100");
        DataBasePage page = startScreen("2");
        click(page, "Start");
        waitFor(() -> started(page) != null);
        assertArrayEquals(Files.readAllBytes(external.toPath()), Files.readAllBytes(DEVICE_DB.toPath()));

        // With the external copy gone, only the private copy from the first run is left and the
        // host folder holds no song.db, so a second success shows that copy was reused.
        external.delete();
        DataBasePage again = Robolectric.buildActivity(DataBasePage.class).setup().get();
        click(again, "Start");
        waitFor(() -> started(again) != null);
        assertEquals(SongList.class.getName(), started(again).getComponent().getClassName());
    }

    @Test
    public void anotherVersionAsksForTheUpdateThatOpensTheStore() throws Exception {
        // Version "3" differs from the "2" that the passing tests serve, which is expected to
        // raise the update dialog whose positive button opens the store page and closes this
        // screen.
        DataBasePage page = startScreen("3");
        click(page, "Start");
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("App want update now...", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        assertEquals("market://details?id=com.norledex.karaoke", started(page).getDataString());
        assertTrue(page.isFinishing());
    }

    @Test
    public void failuresShowTheirErrorAndEnableStartAgain() throws Exception {
        DataBasePage page = startScreen(null);
        // No host runs and the proxy points at a dead port, so the first request cannot connect.
        noHost();
        click(page, "Start");
        waitFor(() -> "Internet Error!".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(withText(page.getWindow().getDecorView(), "Start").isEnabled());

        // A host now answers but its folder has no song.db, so loading is expected to fail,
        // leaving no private copy and no started screen.
        host = new SongHost(hostFolder.getRoot(), "2");
        click(page, "Start");
        waitFor(() -> "LoadDataBase Error!!".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(withText(page.getWindow().getDecorView(), "Start").isEnabled());
        assertFalse(DEVICE_DB.exists());
        assertNull(started(page));
    }

    @Test
    public void shareOpensAChooserWithTheStoreLink() throws Exception {
        DataBasePage page = startScreen(null);
        // The share icon is taken as the first ImageView under the layout root.
        views(page.findViewById(R.id.ABSO_DATABASE), ImageView.class).get(0).performClick();
        Intent chooser = started(page);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share Link", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=com.norledex.karaoke"));
    }

    @Test
    public void updateDatabaseOpensUpdatePage() throws Exception {
        DataBasePage page = startScreen(null);
        click(page, "Update Database...");
        assertEquals(UpdatePage.class.getName(), started(page).getComponent().getClassName());
    }
}
