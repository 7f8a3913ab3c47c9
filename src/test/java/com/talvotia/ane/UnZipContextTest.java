/*
 * Tests the UnZip AIR function, which takes an output folder and an archive path. zip() writes
 * pack.zip into a temporary folder from name and text pairs, and unzip() calls the function and
 * returns the context so its status events can be read. On success the files are extracted, parent
 * folders are made even without folder entries, and the archive is deleted. A truncated archive is
 * kept and reported as a failure, and an entry that resolves outside the output folder is not
 * written.
 */
package com.talvotia.ane;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class UnZipContextTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File zip(String... namesAndTexts) throws Exception {
        // newFile fails if the file already exists, so each test builds one archive.
        File zip = tmp.newFile("pack.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // Arguments come in pairs; an odd count would read past the end of the array.
            for (int i = 0; i < namesAndTexts.length; i += 2) {
                out.putNextEntry(new ZipEntry(namesAndTexts[i]));
                // A null text gives an empty entry, which is how a folder entry such as "assets/"
                // is made.
                if (namesAndTexts[i + 1] != null) {
                    out.write(namesAndTexts[i + 1].getBytes(StandardCharsets.UTF_8));
                }
                out.closeEntry();
            }
        }
        return zip;
    }

    private FREContext unzip(File out, File zip) throws Exception {
        FREContext ctx = new UnZipExtension().createContext("");
        // The output folder comes first and the archive path second.
        ctx.getFunctions().get("UnZip").call(ctx, new FREObject[] {
                FREObject.newObject(out.getPath()), FREObject.newObject(zip.getPath())});
        return ctx;
    }

    private static String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void extractsIntoANewFolderAndDeletesTheArchive() throws Exception {
        // "maps/m1.txt" has no "maps/" entry, so extraction must create that parent folder itself.
        File zip = zip("assets/", null, "assets/level1.json", "{\"id\":1}", "readme.txt", "hello",
                "maps/m1.txt", "no folder entry");
        // Neither game nor data exists beforehand.
        File out = new File(tmp.getRoot(), "game/data");
        FREContext ctx = unzip(out, zip);
        assertEquals("{\"id\":1}", read(new File(out, "assets/level1.json")));
        assertEquals("hello", read(new File(out, "readme.txt")));
        assertEquals("no folder entry", read(new File(out, "maps/m1.txt")));
        assertFalse(zip.exists());
        // Exactly two events: the first names the output and source paths, the second reports the
        // deletion.
        assertEquals(2, ctx.getStatusEvents().size());
        assertArrayEquals(new String[] {"输出目录:" + out.getPath(), "源目录：" + zip.getPath()}, ctx.getStatusEvents().get(0));
        assertArrayEquals(new String[] {"删除目录成功:", ""}, ctx.getStatusEvents().get(1));
    }

    @Test
    public void aCutShortArchiveIsKeptAndReportedAsAFailure() throws Exception {
        StringBuilder level = new StringBuilder();
        // A fixed seed makes the 2000 numbers, and so the archive, identical on every run; the
        // long second entry pushes the archive's end well past the halfway cut.
        java.util.Random random = new java.util.Random(1);
        for (int i = 0; i < 2000; i++) {
            level.append(random.nextInt()).append(',');
        }
        File zip = zip("a.txt", "first", "b.txt", level.toString());
        byte[] bytes = Files.readAllBytes(zip.toPath());
        // Keeping only the first half drops the zip's trailing central directory and part of
        // b.txt.
        Files.write(zip.toPath(), java.util.Arrays.copyOf(bytes, bytes.length / 2)); // a download cut short
        FREContext ctx = unzip(new File(tmp.getRoot(), "out"), zip);
        // The archive is kept after a failure.
        assertTrue(zip.exists());
        // Events 1 and 2 report the failure, three events in all.
        assertArrayEquals(new String[] {"解压失败", "zippath="}, ctx.getStatusEvents().get(1));
        assertArrayEquals(new String[] {"出错了", "出错了"}, ctx.getStatusEvents().get(2));
        assertEquals(3, ctx.getStatusEvents().size());
    }

    @Test
    public void anEntryLeavingTheFolderIsNotWritten() throws Exception {
        // "../x" resolves to x in the temp root, one level above the output folder.
        File zip = zip("../x", "evil");
        File out = new File(tmp.getRoot(), "out");
        FREContext ctx = unzip(out, zip);
        assertFalse(new File(tmp.getRoot(), "x").exists());
        // The output folder is still created even though nothing is written into it.
        assertTrue(out.isDirectory());
        assertArrayEquals(new String[] {"解压失败", "zippath="}, ctx.getStatusEvents().get(1));
    }
}
