/*
 * Robolectric tests for ZipUtils. They cover extracting a named zip into a folder, re-extracting
 * according to a file count, writing a native library from a plain or zipped stream into the
 * private libs directory and loading it, and writing a stream over an existing file.
 */
package com.lantenor.ifrfu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ZipUtilsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Each test's output folder; whether it exists decides if unZipDir extracts.
     */
    private final File dest = new File(context.getFilesDir(), "unpacked");

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()));
    }

    private static void write(File file, String text) throws IOException {
        Files.write(file.toPath(), text.getBytes());
    }

    /**
     * A library counts as loaded when its path appears in this process's memory map, which exists
     * only on Linux.
     */
    private static boolean loaded(File library) throws IOException {
        return read(new File("/proc/self/maps")).contains(library.getPath());
    }

    /**
     * Copies a real shared library from the running JDK, so there are bytes the host JVM can
     * actually load.
     */
    private static byte[] library() throws IOException {
        return Files.readAllBytes(new File(System.getProperty("java.home"), "lib/libsyslookup.so").toPath());
    }

    @Test
    public void unZipDirExtractsOnceIntoANewFolder() throws IOException {
        ZipUtils.unZipDir(context, "res.zip", dest.getPath());
        assertEquals("a", read(new File(dest, "res/a.txt")));
        assertEquals("b", read(new File(dest, "res/b.txt")));
        new File(dest, "res/a.txt").delete();
        // The deleted file isn't restored, because the folder already exists and extraction runs
        // only once.
        ZipUtils.unZipDir(context, "res.zip", dest.getPath());
        assertFalse(new File(dest, "res/a.txt").exists());
    }

    @Test
    public void unZipDirThatFailsPartwayLeavesNoFolderSoTheNextCallExtracts() throws IOException {
        // partial.zip fails partway; the folder must be removed so that the following call starts
        // over.
        ZipUtils.unZipDir(context, "partial.zip", dest.getPath());
        assertFalse(dest.exists());
        ZipUtils.unZipDir(context, "res.zip", dest.getPath());
        assertEquals("a", read(new File(dest, "res/a.txt")));
    }

    @Test
    public void unZipRefreshesResUnlessTheFileCountMatches() throws IOException {
        // The last argument is the expected file count. 2 matches res.zip's two files, so the
        // second call leaves the edited a.txt alone, while 5 forces a fresh extraction.
        ZipUtils.unZip(context, "res.zip", dest.getPath(), 2);
        assertEquals("a", read(new File(dest, "res/a.txt")));
        write(new File(dest, "res/a.txt"), "old");
        ZipUtils.unZip(context, "res.zip", dest.getPath(), 2);
        assertEquals("old", read(new File(dest, "res/a.txt")));
        ZipUtils.unZip(context, "res.zip", dest.getPath(), 5);
        assertEquals("a", read(new File(dest, "res/a.txt")));
    }

    @Test
    public void loadFromSdWritesPlainOrZippedLibraryAndLoadsIt() throws IOException {
        byte[] library = library();
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        // Wraps the same bytes as a zip entry for the zipped variant, whose true argument asks for
        // unzipping.
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("libgame.so"));
            out.write(library);
        }
        File libs = context.getDir("libs", Context.MODE_PRIVATE);
        ZipUtils.loadFromSd(context, "libplain.so", new ByteArrayInputStream(library), false);
        ZipUtils.loadFromSd(context, "libzipped.so", new ByteArrayInputStream(zip.toByteArray()), true);
        // Writing libplain.so again with other bytes keeps the earlier copy, so an existing
        // library isn't overwritten.
        ZipUtils.loadFromSd(context, "libplain.so", new ByteArrayInputStream("new".getBytes()), false);
        for (String name : new String[]{"libplain.so", "libzipped.so"}) {
            assertArrayEquals(library, Files.readAllBytes(new File(libs, name).toPath()));
            assertTrue(loaded(new File(libs, name)));
        }
    }

    @Test
    public void loadFromSdWritesAgainALibraryWhoseWriteFailed() throws IOException {
        byte[] library = library();
        // Supplies the first 100 bytes and then throws, so the first write fails partway.
        InputStream failsPartway = new SequenceInputStream(new ByteArrayInputStream(Arrays.copyOf(library, 100)),
                new InputStream() {
                    @Override
                    public int read() throws IOException {
                        throw new IOException("read failed");
                    }
                });
        ZipUtils.loadFromSd(context, "libretry.so", failsPartway, false);
        // The half-written file must not count as present, so this call writes the library in
        // full.
        ZipUtils.loadFromSd(context, "libretry.so", new ByteArrayInputStream(library), false);
        File written = new File(context.getDir("libs", Context.MODE_PRIVATE), "libretry.so");
        assertArrayEquals(library, Files.readAllBytes(written.toPath()));
        assertTrue(loaded(written));
    }

    @Test
    public void streamToFileWithDelOldReplacesTheOldContent() throws IOException {
        File file = new File(context.getFilesDir(), "data.bin");
        write(file, "old");
        // With delOld true, the old content is replaced and 1 is returned.
        assertEquals(1, ZipUtils.streamToFile(file, new ByteArrayInputStream("new".getBytes()), true));
        assertEquals("new", read(file));
    }
}
