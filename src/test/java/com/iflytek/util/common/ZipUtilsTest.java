package com.iflytek.util.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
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
     * Builds a zip from name/text pairs. A null text gives an entry with no bytes, so a name
     * ending in "/" becomes a folder entry. An odd count throws ArrayIndexOutOfBoundsException on
     * the last name.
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
        out.close();
        return bytes.toByteArray();
    }

    @Test
    public void unzipsResourceBytesIntoFolders() throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "res");
        // The folder entry "css/" comes before the file inside it, as zip tools usually write it.
        ZipUtils.UnZipFolder(null, zip("css/", null, "css/a.css", "body{}", "index.html", "<p>hi</p>"),
                dir.getPath());
        assertEquals("body{}", new String(Files.readAllBytes(new File(dir, "css/a.css").toPath()), "UTF-8"));
        assertEquals("<p>hi</p>", new String(Files.readAllBytes(new File(dir, "index.html").toPath()), "UTF-8"));
    }

    @Test
    public void unzipsFilesWhoseFolderHasNoEntry() throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "res");
        // There is no "css/" entry here, so the unzip must create a file's parent folders itself.
        ZipUtils.UnZipFolder(null, zip("css/a.css", "body{}", "index.html", "<p>hi</p>"), dir.getPath());
        assertEquals("body{}", new String(Files.readAllBytes(new File(dir, "css/a.css").toPath()), "UTF-8"));
        assertEquals("<p>hi</p>", new String(Files.readAllBytes(new File(dir, "index.html").toPath()), "UTF-8"));
    }

    @Test
    public void skipsEntriesOutsideTheTargetFolder() throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "res");
        dir.mkdirs();
        // "../evil.txt" would resolve to files/evil.txt, beside res. The entry after it must still
        // be written.
        ZipUtils.UnZipFolder(null, zip("../evil.txt", "x", "ok.txt", "y"), dir.getPath());
        assertFalse(new File(dir.getParentFile(), "evil.txt").exists());
        assertEquals("y", new String(Files.readAllBytes(new File(dir, "ok.txt").toPath()), "UTF-8"));
    }
}
