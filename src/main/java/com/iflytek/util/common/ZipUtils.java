/*
 * Lists, extracts, opens and creates zip archives with java.util.zip, signalling failure by
 * returning null, false or nothing instead of throwing. Extraction reads from an in-memory byte
 * array when one is given and otherwise from the named file, and keeps every entry inside the
 * target directory by comparing canonical paths in isInsideDirectory. Archiving goes through
 * ZipFolder, which hands the folder's parent path and name to the recursive ZipFiles, so entry
 * names start with the folder's own name and use "/" between levels.
 */
package com.iflytek.util.common;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * 压缩工具类
 */
public class ZipUtils {
    /**
     * 获取压缩档的文件列表
     * 
     * @param zipFileName
     *            文件名
     * @param includeDirectories
     *            布尔值是否包含文件夹
     * @param includeFiles
     *            布尔值是否包含文件
     * 
     * @return List<File>
     */
    public static List<File> GetFileList(String zipFileName,
            boolean includeDirectories, boolean includeFiles) {
        // Stays null until the first entry is read, so an empty archive or one that fails to open
        // yields null rather than an empty list.
        List<File> fileList = null;
        ZipInputStream zipInputStream = null;
        ZipEntry zipEntry = null;
        String fileName = "";
        String fileNameList = "";
        File file = null;

        try {
            zipInputStream = new ZipInputStream(new FileInputStream(zipFileName));
            while ((zipEntry = zipInputStream.getNextEntry()) != null) {
                if (fileList == null) {
                    fileList = new ArrayList<File>();
                }
                fileName = zipEntry.getName();
                if (zipEntry.isDirectory()) {
                    // Directory entry names end in "/", which is cut off: "docs/img/" becomes the
                    // File "docs/img". These File objects are built from entry names only and
                    // point at nothing on disk.
                    fileNameList = fileName.substring(0, fileName.length() - 1);
                    file = new File(fileNameList);
                    if (includeDirectories) {
                        fileList.add(file);
                    }
                } else {
                    file = new File(fileName);
                    if (includeFiles) {
                        fileList.add(file);
                    }
                }
            }
            zipInputStream.close();
        } catch (Exception ex) {
            // On any exception the entries gathered so far are returned, so a corrupt archive can
            // yield a partial list.
            fileName = null;
            fileNameList = null;
            file = null;
        }
        return fileList;
    }

    /**
     * 解压缩一个压缩档内的所有文件
     * 
     * @param zipFileName
     *            文件名
     * @param zipfileinputbytes
     *            文件内容
     * @param directoryToSaveFiles
     *            文件存储目录
     * 
     * @return false if reading or writing failed, so the output may be incomplete
     */
    public static boolean UnZipFolder(String zipFileName,
            byte[] zipfileinputbytes, String directoryToSaveFiles) {
        ZipInputStream zipInputStream = null;
        ZipEntry zipEntry = null;
        String fileName = "";
        File file = null;
        FileOutputStream fileOutputStream = null;
        byte[] toBix = new byte[1024];
        int memoryCount = -1;

        try {
            // A non-null byte array takes precedence, and zipFileName is then ignored.
            if (zipfileinputbytes != null) {
                zipInputStream = new ZipInputStream(new ByteArrayInputStream(
                        zipfileinputbytes));
            } else {
                zipInputStream = new ZipInputStream(new FileInputStream(
                        zipFileName));
            }
            File baseDir = new File(directoryToSaveFiles + File.separator);
            while ((zipEntry = zipInputStream.getNextEntry()) != null) {
                fileName = zipEntry.getName();
                if (zipEntry.isDirectory()) {
                    fileName = fileName.substring(0, fileName.length() - 1);
                    file = new File(directoryToSaveFiles + File.separator
                            + fileName);
                    // Entries whose resolved path leaves the target, such as "../x", are skipped
                    // rather than written, and extraction goes on with the next entry.
                    if (!isInsideDirectory(baseDir, file)) {
                        continue;
                    }
                    file.mkdirs();
                } else {
                    file = new File(directoryToSaveFiles + File.separator
                            + fileName);
                    if (!isInsideDirectory(baseDir, file)) {
                        continue;
                    }
                    // Parent directories are created here, so a file entry that appears before
                    // its directory entry is still written.
                    file.getParentFile().mkdirs();
                    // createNewFile does nothing if the file exists, and the FileOutputStream then
                    // truncates it, so existing files are overwritten.
                    file.createNewFile();
                    fileOutputStream = new FileOutputStream(file);
                    // read returns -1 at the end of the current entry, not of the archive, so this
                    // loop copies exactly one entry.
                    while ((memoryCount = zipInputStream.read(toBix)) != -1) {
                        fileOutputStream.write(toBix, 0, memoryCount);
                        fileOutputStream.flush();
                    }
                    fileOutputStream.close();
                }
            }
            zipInputStream.close();
            fileName = null;
            file = null;
            fileOutputStream = null;
            toBix = null;
        } catch (Exception ex) {
            toBix = null;
            fileOutputStream = null;
            file = null;
            fileName = null;
            // Any failure stops extraction at that entry; files already written stay in place.
            return false;
        }
        return true;
    }

    private static boolean isInsideDirectory(File baseDir, File file)
            throws IOException {
        // Canonical paths resolve "..", "." and symbolic links, so the check applies to where the
        // file would really land; resolving can throw IOException, which UnZipFolder turns into
        // false.
        String basePath = baseDir.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        if (filePath.equals(basePath)) {
            return true;
        }
        // The trailing separator keeps a sibling with a shared prefix out: with base "/data/out",
        // the path "/data/out2/a" does not start with "/data/out/".
        if (!basePath.endsWith(File.separator)) {
            basePath = basePath + File.separator;
        }
        return filePath.startsWith(basePath);
    }

    /**
     * 读出压缩档内的指定文件的InputStream以利直接处理
     * 
     * @param zipFileName
     *            文件名
     * @param fileNameInZip
     *            压缩文件中的文件名
     * 
     * @return InputStream
     */
    public static InputStream UpZip(String zipFileName, String fileNameInZip) {
        ZipFile zipFile = null;
        InputStream inputStream = null;

        try {
            zipFile = new ZipFile(zipFileName);
            ZipEntry ze = zipFile.getEntry(fileNameInZip);
            // Any exception while opening the archive or the entry, including for a name not
            // present in it, yields null; the returned stream reads from the ZipFile opened here.
            inputStream = zipFile.getInputStream(ze);
        } catch (Exception ex) {
            inputStream = null;
        }
        return inputStream;
    }

    /**
     * 递回压缩方法
     * 
     * @param baseDirName
     *            欲被压缩的资料夹名称
     * @param fileName
     *            (包含相对路径)
     * @param zipOutputStream
     *            目标压缩流
     * 
     * @return void
     */
    private static void ZipFiles(String baseDirName, String fileName,
            ZipOutputStream zipOutputStream) {
        File file = null;
        String[] fileList = null;
        ZipEntry zipEntry = null;
        FileInputStream fileInputStream = null;
        int memoryCount = -1;
        byte data[] = new byte[4096];

        try {
            if (zipOutputStream != null) {
                // fileName is relative to baseDirName and doubles as the entry name: for
                // ZipFolder("/sdcard/logs", ...) the base is "/sdcard/", and the file
                // /sdcard/logs/a.txt becomes entry "logs/a.txt".
                file = new File(baseDirName + fileName);
                if (file.isFile()) {
                    zipEntry = new ZipEntry(fileName);
                    fileInputStream = new FileInputStream(file);
                    zipOutputStream.putNextEntry(zipEntry);
                    while ((memoryCount = fileInputStream.read(data)) != -1) {
                        zipOutputStream.write(data, 0, memoryCount);
                    }
                    fileInputStream.close();
                    zipOutputStream.closeEntry();
                } else {
                    fileList = file.list();
                    // An empty directory gets an explicit "name/" entry so it survives extraction;
                    // non-empty directories get no entry of their own and are implied by their
                    // files' paths.
                    if (fileList.length <= 0) {
                        zipOutputStream.putNextEntry(new ZipEntry(fileName
                                + "/"));
                        zipOutputStream.closeEntry();
                    }
                    // Each recursive call catches its own exceptions, so a file that cannot be
                    // read is left out while its siblings are still added.
                    for (int i = 0; i < fileList.length; i++) {
                        ZipFiles(baseDirName, fileName + "/"
                                + fileList[i], zipOutputStream);
                    }
                }
            }
            data = null;
            file = null;
            fileList = null;
            fileInputStream = null;
            zipEntry = null;
        } catch (Exception ex) {
            data = null;
            file = null;
            fileList = null;
            fileInputStream = null;
            zipEntry = null;
        }
    }

    /**
     * 压缩一个资料夹内的所有档案
     * 
     * @param inputFileName
     *            欲被压缩的资料夹(整个资料夹参数)
     * @param zipFileName
     *            目标档案名称
     * 
     * @return void
     */
    public static void ZipFolder(String inputFileName, String zipFileName) {
        ZipOutputStream zipOutputStream = null;
        File file = null;

        try {
            zipOutputStream = new ZipOutputStream(new FileOutputStream(
                    zipFileName));
            file = new File(inputFileName).getAbsoluteFile();
            // The parent plus a separator becomes the base, so entry names begin with the folder's
            // name. The path is made absolute first, so a plain relative name still has a parent.
            ZipFiles(file.getParent() + File.separator, file.getName(),
                    zipOutputStream);
            // finish writes the central directory that readers need to list entries; failures
            // anywhere are swallowed and the caller gets no signal.
            zipOutputStream.finish();
            zipOutputStream.close();
            file = null;
        } catch (Exception ex) {
            file = null;
            return;
        }
    }
}
