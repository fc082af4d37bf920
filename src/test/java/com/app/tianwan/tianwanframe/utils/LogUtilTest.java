/*
 * Drives LogUtil's static logging under Robolectric, with external storage shadowed onto a
 * temporary folder so its log files can be read back. Each test starts with the total level at V
 * and file mirroring on. The teardown switches mirroring off because that switch is static and
 * would otherwise carry into later tests. The tests cover level filtering seen through ShadowLog,
 * the text written to the file, the fallback when a log path is refused, and rolling over to a new
 * file once the current one is too big.
 */
package com.app.tianwan.tianwanframe.utils;

import static org.junit.Assert.*;

import android.os.Environment;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class LogUtilTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    File data;

    @Before
    public void setUp() throws Exception {
        // Shadowed external storage points at a fresh folder for each test, so files from an
        // earlier test never show up in read(), and the storage is reported as mounted.
        File sd = tmp.newFolder("sd");
        ShadowEnvironment.setExternalStorageDirectory(sd.toPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Log paths passed to LogUtil are expected to resolve under Android/data of that storage.
        data = new File(sd, "Android/data");
        LogUtil.TOTAL_LEVEL = LogUtil.V;
        LogUtil.setSyns(true);
    }

    @After
    public void tearDown() {
        LogUtil.setSyns(false);
    }

    /** Log files of dir, biggest first, with their content. */
    String[] read(String dir) throws Exception {
        File[] files = new File(data, dir).listFiles();
        // Sorting by length puts the larger file first; after a roll-over that is the padded old
        // file, so index 1 is the new one. listFiles returns null when the folder is missing,
        // which fails the test with NullPointerException.
        Arrays.sort(files, (a, b) -> Long.compare(b.length(), a.length()));
        String[] out = new String[files.length];
        for (int i = 0; i < files.length; i++) out[i] = new String(Files.readAllBytes(files[i].toPath()), "UTF-8");
        return out;
    }

    @Test
    public void callsBelowTheTotalLevelAreDropped() {
        // Mirroring is off here, so only the logcat output checked through ShadowLog matters.
        LogUtil.setSyns(false);
        LogUtil.TOTAL_LEVEL = LogUtil.D;
        LogUtil.v("v");
        LogUtil.w("w");
        LogUtil.i("i");
        LogUtil.d("d");
        LogUtil.e("e");
        LogUtil.TOTAL_LEVEL = 99;
        LogUtil.e("e2");
        LogUtil.print("p");
        String logs = ShadowLog.getLogs().stream().map(l -> l.type + l.msg).collect(Collectors.joining(","));
        // ShadowLog types are Android priorities (3 debug, 4 info, 5 warn, 6 error). At level D
        // the v call is dropped and the rest pass in call order; at 99 e2 is dropped, yet print
        // still logs at priority 6. endsWith leaves room for earlier entries in ShadowLog.
        assertTrue(logs, logs.endsWith("5w,4i,3d,6e,6p"));
    }

    @Test
    public void enabledSyncMirrorsEachEntryIntoTheLogFile() throws Exception {
        LogUtil.setLogFilePath("app_log/");
        // startNewLog opens a file in the folder just set; entries after it are mirrored while
        // sync is on.
        LogUtil.startNewLog();
        LogUtil.d("hello");
        LogUtil.w(new IllegalStateException("bad"));
        LogUtil.print(new RuntimeException("boom"));
        // Entries logged after sync is switched off reach logcat only, so quiet must not be in the
        // file.
        LogUtil.setSyns(false);
        LogUtil.i("quiet");
        String[] files = read("app_log");
        assertEquals(1, files.length);
        String log = files[0];
        // Each entry starts on a new line with a yyyy-MM-dd date, a time, three spaces, the level
        // letter, a bracketed tag and the message after ': '.
        assertTrue(log, log.matches("(?s)\n\\d{4}-\\d\\d-\\d\\d [\\d:]+   D/\\[.*\\]: hello\n.*"));
        assertTrue(log, log.contains("java.lang.IllegalStateException: bad"));
        // Printing a throwable writes its full stack trace, whose first frame is in this test
        // class.
        assertTrue(log, log.contains("java.lang.RuntimeException: boom\n\tat " + getClass().getName()));
        assertFalse(log, log.contains("quiet"));
    }

    @Test
    public void pathWithDashIsRejectedAndTheDefaultPathIsTaken() throws Exception {
        LogUtil.setDefaultFilePath(RuntimeEnvironment.getApplication());
        // The dash makes the path be refused: no bad-dir folder is made and the entry lands in the
        // default folder set from the application, which the test expects under the package name
        // plus t_log.
        LogUtil.setLogFilePath("bad-dir/");
        LogUtil.startNewLog();
        LogUtil.e("kept");
        assertFalse(new File(data, "bad-dir").exists());
        assertTrue(read("com.valrora.app.preventionsis/t_log")[0].contains("]: kept"));
    }

    @Test
    public void fullFileRollsOverToANewOne() throws Exception {
        LogUtil.setLogFilePath("roll/");
        LogUtil.startNewLog();
        LogUtil.d("first");
        try (RandomAccessFile f = new RandomAccessFile(new File(data, "roll").listFiles()[0], "rw")) {
            // Padding the file to 6 MiB pushes it past the size at which LogUtil starts a new file
            // on the next write.
            f.setLength(6 * 1024 * 1024);
        }
        LogUtil.d("second");
        String[] files = read("roll");
        assertEquals(2, files.length);
        assertTrue(files[1].contains("second"));
    }
}
