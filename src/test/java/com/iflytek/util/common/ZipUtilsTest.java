/*
 * Feeds ZipUtils.UnZipFolder an archive held in memory (its first argument is null in every case
 * here) together with a target folder, and checks what lands on disk. Archives are built by a
 * local helper from alternating entry names and texts. The cases are an explicit folder entry,
 * files whose folder has no entry of its own, a truncated archive that must be reported as false,
 * and an entry whose name climbs out of the target with ../. Robolectric supplies the
 * application's files folder used as the target's parent.
 */
package com.iflytek.util.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The registration reply carries the page resources as a zip, unpacked into the app's files. */
@RunWith(RobolectricTestRunner.class)
public class ZipUtilsTest {

    /**
     * Arguments alternate name and text, so an odd count fails at index i + 1; a null text leaves
     * the entry empty, which is how folder entries such as css/ are made.
     */
    private static byte[] zip(String... namesAndTexts) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream out = new ZipOutputStream(bytes);
        for (int i = 0; i < namesAndTexts.length; i += 2) {
            out.putNextEntry(new ZipEntry(namesAndTexts[i]));
            if (namesAndTexts[i + 1] != null) {
                out.write(namesAndTexts[i + 1].getBytes("UTF-8"));
            }
            out.closeEntry();
        }
        // Closing writes the archive's trailing directory, so the bytes must be taken only after
        // this call.
        out.close();
        return bytes.toByteArray();
    }

    @Test
    public void unzipsResourceBytesIntoFolders() throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "res");
        // The css/ folder entry comes before css/a.css, so the folder exists before its file is
        // written.
        ZipUtils.UnZipFolder(null, zip("css/", null, "css/a.css", "body{}", "index.html", "<p>hi</p>"),
                dir.getPath());
        assertEquals("body{}", new String(Files.readAllBytes(new File(dir, "css/a.css").toPath()), "UTF-8"));
        assertEquals("<p>hi</p>", new String(Files.readAllBytes(new File(dir, "index.html").toPath()), "UTF-8"));
    }

    @Test
    public void unzipsFilesWhoseFolderHasNoEntry() throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "res");
        // With no css/ entry, writing css/a.css needs its parent folder created on the fly; the
        // call must still return true.
        assertTrue(ZipUtils.UnZipFolder(null, zip("css/a.css", "body{}", "index.html", "<p>hi</p>"), dir.getPath()));
        assertEquals("body{}", new String(Files.readAllBytes(new File(dir, "css/a.css").toPath()), "UTF-8"));
        assertEquals("<p>hi</p>", new String(Files.readAllBytes(new File(dir, "index.html").toPath()), "UTF-8"));
    }

    /** A download cut short is reported, so its resource version is not taken as installed. */
    @Test
    public void reportsAZipCutShort() throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "res");
        StringBuilder page = new StringBuilder();
        // 500 numbered paragraphs give the entry enough compressed data that cutting the archive
        // in half ends inside that data, not only in the small trailing directory.
        for (int i = 0; i < 500; i++) {
            page.append("<p>").append(i).append("</p>");
        }
        byte[] whole = zip("index.html", page.toString());
        // Arrays.copyOf with half the length keeps just the first half of the bytes, as if the
        // download had stopped there.
        assertFalse(ZipUtils.UnZipFolder(null, Arrays.copyOf(whole, whole.length / 2), dir.getPath()));
    }

    @Test
    public void skipsEntriesOutsideTheTargetFolder() throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "res");
        // The target exists up front, so its parent is the files folder where ../evil.txt would
        // land if it were written.
        dir.mkdirs();
        ZipUtils.UnZipFolder(null, zip("../evil.txt", "x", "ok.txt", "y"), dir.getPath());
        // The climbing entry must be skipped, while the following ok.txt is still written, as the
        // next line checks.
        assertFalse(new File(dir.getParentFile(), "evil.txt").exists());
        assertEquals("y", new String(Files.readAllBytes(new File(dir, "ok.txt").toPath()), "UTF-8"));
    }
}
