package com.norledex.karaoke;

import static org.junit.Assert.assertEquals;

import android.os.Environment;
import android.widget.TextView;

import java.io.File;
import org.junit.Test;
import org.robolectric.Robolectric;

public class PlayPageTest extends AppTest {

    @Test
    public void readLoadsTheFilesPlaysAndColoursTheLine() throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory().getParent(), "sdcard/karaoke");
        write(new File(folder, "lyric.lyr"), "h1\nh2\nh3\nh4\none two\nthree\n".getBytes("UTF-8"));
        write(new File(folder, "curcor.cur"), "25\n25\n25\n25\n25\n25\n25\n9999\n".getBytes("UTF-8"));
        midi(new File(folder, "DK2904.MID"), 4);
        PlayPage page = Robolectric.buildActivity(PlayPage.class).setup().get();
        page.findViewById(R.id.txtread).performClick();
        idle(1150);
        assertEquals("one two\nthree", ((TextView) page.findViewById(R.id.txtShowLine1)).getText().toString());
        assertEquals("on", ((TextView) page.findViewById(R.id.TxtShowWord)).getText().toString());
        assertEquals("CurTime : 25 >25", ((TextView) page.findViewById(R.id.TxtShowTime)).getText().toString());
        idle(1000);
        assertEquals("End Of Play", ((TextView) page.findViewById(R.id.txtShowLine1)).getText().toString());
    }
}
