/*
 * Runs the PreventionSis application's startup under Robolectric and checks what it leaves behind:
 * the log level, crash logging, the resources unpacked under files/res, the image lists of each
 * category and the resource version. ImageResManager is a static singleton tied to an application,
 * so before each test it is cleared by reflection and onCreate is run again. Other tests cover
 * reading version.dat, unpacking a zip with GBK names and a path that climbs out of the target,
 * and the crash handler passing the exception on to the handler installed before it.
 */
package com.valrora.app.preventionsis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.app.tianwan.tianwanframe.utils.CrashHandler;
import com.app.tianwan.tianwanframe.utils.LogUtil;
import com.valrora.app.preventionsis.config.GlobalCfg;
import com.valrora.app.preventionsis.config.ImageResManager;
import com.valrora.app.preventionsis.util.PreventionSis;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipOutputStream;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PreventionSisTest {
    private PreventionSis app;
    private ImageResManager manager;

    /** Each test is a fresh process: the singleton bound to an earlier test's app is dropped. */
    @Before
    public void startFresh() throws Exception {
        // Reflection reaches the private static field, and nulling it keeps this startup from
        // reusing the manager of an earlier test.
        Field instance = ImageResManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        app = (PreventionSis) RuntimeEnvironment.getApplication();
        app.onCreate();
        manager = ImageResManager.getInstance();
    }

    @Test
    public void startExtractsTheResourcesAndLoadsEveryCategory() throws IOException {
        assertSame(app, PreventionSis.getInstance());
        // Startup sets the log level to 1 and turns crash logging on.
        assertEquals(1, LogUtil.TOTAL_LEVEL);
        assertTrue(CrashHandler.SAVE_CRASH_LOG);
        // One known file in the fire folder shows that the archive was unpacked into files/res.
        assertTrue(new File(app.getFilesDir(), "res/fire/fire_anim_2.png").isFile());
        List<?>[] types = {manager.getImgIntro(), manager.getImgCheat(), manager.getImgFire(),
                manager.getImgRob(), manager.getImgSteal(), manager.getImgSelfSave(), manager.getImgterror()};
        for (int type = 0; type < types.length; type++) {
            // FOLDERS[type] is the failure message, so the getters in types must keep the order of
            // GlobalCfg.FOLDERS.
            assertTrue(GlobalCfg.FOLDERS[type], types[type].size() >= 2);
        }
        assertEquals("fire_1.png", manager.getImgFire().get(0).getImgPath());
        assertEquals(1, manager.getResVersion());
    }

    @Test
    public void versionThatIsNotANumberReadsAsZeroAndBrokenJsonFailsTillExtractedAgain() throws IOException {
        File versionDat = new File(app.getFilesDir(), "res/version.dat");
        // A quoted, non-numeric version reads as 0, not as an error.
        Files.write(versionDat.toPath(), "{\"version\":\"v2\"}".getBytes(StandardCharsets.UTF_8));
        assertEquals(0, manager.loadVersion());
        // A truncated object must throw IOException; initRes then unpacks again and the version
        // reads 1 again.
        Files.write(versionDat.toPath(), "{\"version\":".getBytes(StandardCharsets.UTF_8));
        try {
            manager.loadVersion();
            fail("broken json read");
        } catch (IOException expected) {
        }
        manager.initRes();
        assertEquals(1, manager.loadVersion());
    }

    @Test
    public void unzipKeepsGbkNamesAndRefusesEntriesOutsideTheTarget() throws IOException {
        File zip = new File(app.getCacheDir(), "test.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // Entry names are stored in GBK; each entry's content is its own name in UTF-8, so the
            // unpacked file can be checked against its path.
            out.setEncoding("GBK");
            for (String name : new String[] {"火灾/说明.txt", "../outside.txt"}) {
                out.putNextEntry(new ZipEntry(name));
                out.write(name.getBytes(StandardCharsets.UTF_8));
                out.closeEntry();
            }
        }
        File target = new File(app.getFilesDir(), "unzipped");
        // unzipFile takes the target folder first and the zip second.
        manager.unzipFile(target.getPath(), zip.getPath());
        // The Chinese name must come back as written, so unzipFile has to decode names as GBK.
        assertEquals("火灾/说明.txt", new String(
                Files.readAllBytes(new File(target, "火灾/说明.txt").toPath()), StandardCharsets.UTF_8));
        // ../outside.txt would land in files next to the target, and it must not be written.
        assertFalse(new File(app.getFilesDir(), "outside.txt").exists());
    }

    @Test
    public void crashHandlerSavesTheTraceThenHandsOn() throws IOException {
        Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
        final Throwable[] handedOn = new Throwable[1];
        // A recording handler is installed first, so CrashHandler.init captures it as the handler
        // to hand on to.
        Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> handedOn[0] = ex);
        CrashHandler.init(app);
        RuntimeException crash = new RuntimeException("boom");
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
        // The original handler is put back before the asserts, so a failing assert cannot leave
        // the test handler in place.
        Thread.setDefaultUncaughtExceptionHandler(original);
        assertSame(crash, handedOn[0]);
        File[] logs = new File(app.getFilesDir(), "crash").listFiles();
        // Exactly one file under files/crash holds the trace.
        assertEquals(1, logs.length);
        assertTrue(new String(Files.readAllBytes(logs[0].toPath()), StandardCharsets.UTF_8)
                .contains("java.lang.RuntimeException: boom"));
    }
}
