/*
 * Packs a source folder holding a catalog under META-INF and one chapter page under OEBPS into a
 * single book file. It then opens that file with a fresh instance and checks two things: the page
 * is unpacked into a folder named after the book file without its extension, and the chapter can
 * be looked up by its folder name.
 */
package com.iflytek.business.content.seebfile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** A book file packs a book's catalog and chapter folders; opened, it unpacks them again. */
public class SEEBFileBookTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Creates any missing parent folders first, so nested paths such as OEBPS/c1/1.html can be
     * written; UTF-8 keeps the Chinese text byte-equal after the round trip.
     */
    private void write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes("UTF-8"));
    }

    @Test
    public void packsOpensAndFindsChapters() throws Exception {
        File source = folder.newFolder("source");
        write(new File(source, "META-INF/book.ncx"), "<ncx>目录</ncx>");
        write(new File(source, "OEBPS/c1/1.html"), "<p>第一章</p>");
        String book = folder.getRoot() + "/book.seeb";
        // Packing, like opening, reports success as the int 1 rather than a boolean.
        assertEquals(1, new SEEBFileBook().CreateSEEBFile(book, source.getPath() + "/", "billing", true));

        SEEBFileBook opened = new SEEBFileBook();
        assertEquals(1, opened.OpenSeebFile(book));
        assertEquals("<p>第一章</p>", new String(Files.readAllBytes(
                new File(folder.getRoot(), "book/OEBPS/c1/1.html").toPath()), "UTF-8"));
        // The lookup key is the bare chapter folder name c1, not a file path.
        assertNotNull(opened.GetSEEBIndex("c1"));
        // A name longer than the chapter's first file name is no match.
        assertNull(opened.GetSEEBIndex("c12/12.html"));
    }
}
