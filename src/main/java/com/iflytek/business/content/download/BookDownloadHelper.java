/*
 * Static helpers for the download code. They pull a value out of HTTP headers, turn server JSON
 * replies whose status equals STATUS_SUCCESS into catalog or chapter beans, and read or write text
 * and serialized objects on disk. The parse methods return null instead of throwing on bad input,
 * while the file methods pass IOException on to the caller.
 */
package com.iflytek.business.content.download;

import com.google.gson.Gson;
import com.iflytek.util.common.JsonUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.apache.http.Header;
import org.json.JSONObject;

public class BookDownloadHelper {
    /**
     * Matches on each header's toString text, and the first one that starts with key wins.
     * key.length()+2 skips the key and the two characters after it, so for text of the form "Key:
     * value" it returns "value". Returns null when no header matches.
     */
    public static String getHeaderValue(Header[] headers,String key) {
        String url = null;

        for (Header header: headers) {
            String strHeader = header.toString();
            if (strHeader.startsWith(key)) {
                url = strHeader.substring(key.length()+2);
                break;
            }
        }
        return url;
    }

    /**
     * 解析目录数据
     *
     * @param jsonStr 包含status和data字段的json
     * @return 所有章节的信息，没获取到则返回null
     */
    public static DownloadCatalogInfo parseJsonCatalog(String jsonStr) {
        // Stays null unless status equals STATUS_SUCCESS and Gson maps the data field. Any JSON or
        // Gson exception is printed and swallowed, so callers must check for null.
        DownloadCatalogInfo result = null;
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            int status = jsonObject.getInt("status");
            if (status == BookDownloadConstants.STATUS_SUCCESS) {
                String strData = jsonObject.getString("data");
                Gson gson = new Gson();
                result = gson.fromJson(strData, DownloadCatalogInfo.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Same contract as parseJsonCatalog, but the data field is mapped to DownloadChapters through
     * JsonUtil.
     */
    public static DownloadChapters parseJsonChapters(String json) {
        DownloadChapters result = null;
        try {
            JSONObject jsonObject = new JSONObject(json);
            int status = jsonObject.getInt("status");
            if (status == BookDownloadConstants.STATUS_SUCCESS) {
                String strData = jsonObject.getString("data");
                result = (DownloadChapters) JsonUtil.jsonToBean(strData, DownloadChapters.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static String readDataFromFile(String strFileName) throws IOException {
        File file = new File(strFileName);
        String result = null;
        if(!file.exists()) {
            return null;
        }
        FileInputStream inputStream = new FileInputStream(file);
        // The buffer is sized from available() and filled by a single read, then decoded as UTF-8.
        // A missing file gives null, not an empty string.
        int length = inputStream.available();
        byte buffer[] = new byte[length];
        inputStream.read(buffer);
        inputStream.close();

        result = new String(buffer, "UTF-8");
        return result;
    }
    /**
     * Returns the single object written by writeObjToFile, and the caller casts it. A missing file
     * raises FileNotFoundException from the stream constructor.
     */
    public static Object readObjFromFile(String strFileName) throws IOException, ClassNotFoundException {
        ObjectInputStream objectStream = new ObjectInputStream(new FileInputStream(strFileName));
        Object result = objectStream.readObject();
        objectStream.close();
        return result;
    }

    public static void writeDataToFile(String fileName, String data) throws IOException {
        if(data == null) {
            return;
        }
        // Parent folders are created before the file. Null data writes nothing and creates
        // nothing.
        File file = new File(fileName);
        // 如果文件已经存在，不再写入
        if(!file.exists()) {
            File parent = new File(file.getParent());
            parent.mkdirs();
            file.createNewFile();
            FileOutputStream outputStream = new FileOutputStream(file);
            outputStream.write(data.getBytes());
            outputStream.close();
        }
    }

    /**
     * Unlike writeDataToFile, this replaces any existing content, because the stream is opened
     * outside the existence check.
     */
    public static void writeDataToFileAlways(String fileName, String data) throws IOException {
        if(data == null) {
            return;
        }
        File file = new File(fileName);
        if(!file.exists()) {
            File parent = new File(file.getParent());
            parent.mkdirs();
            file.createNewFile();
        }
        FileOutputStream outputStream = new FileOutputStream(file);
        outputStream.write(data.getBytes());
        outputStream.close();
    }
    public static void writeObjToFile(String fileName, Object obj) throws IOException {
        if(obj == null) {
            return;
        }
        File file = new File(fileName);
        File parent = new File(file.getParent());
        // mk records whether each needed step worked. A folder or file that already exists counts
        // as success, so an existing file is overwritten.
        boolean mk = true;
        if(!parent.exists()) {
            mk = parent.mkdirs();
        }
        if(mk && !file.exists()) {
            mk = file.createNewFile();
        }

        // 能保证文件夹和文件建立成功，都不成功，则直接返回，不写文件
        if(mk) {
            FileOutputStream outputStream = new FileOutputStream(file);
            ObjectOutputStream objectStream = new ObjectOutputStream(outputStream);
            objectStream.writeObject(obj);
            objectStream.close();
            outputStream.close();
        }
    }

}
