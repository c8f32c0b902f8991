package com.ralbelia.client.base.util;

import android.content.Context;

import com.zentalio.utils.Misc;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * 缓存文件: text files (UTF-8) in the app's cache directory.
 */
public class CacheFile {
    private final File mDir;

    public CacheFile(Context context) {
        // The system may clear the cache directory at any time; a deleted file then reads as null.
        mDir = context.getCacheDir();
    }

    /**
     * @return the file's text, or null when the file does not exist or cannot be read
     */
    public String readCache(String fileName) {
        File file = new File(mDir, fileName);
        // A missing file gives null rather than an exception.
        if (!file.exists()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            // Decoded as UTF-8, the charset writeCache uses.
            return new String(Misc.getData(in, "UTF-8"), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    /** Replaces the file's content. */
    public void writeCache(String fileName, String content) {
        // FileOutputStream truncates an existing file. Unlike reads, a write failure is thrown as
        // a RuntimeException.
        try (OutputStream out = new FileOutputStream(new File(mDir, fileName))) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
