// Replacement for Tencent's MMKV, whose store lives in a native Android library that can't load on a JVM:
// only the members Ixberia_MMKV calls. Each ID's store is a properties file under the root directory given
// to initialize, written through on each change. No native library is loaded, so LibLoader is never called.
package com.tencent.mmkv;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

public class MMKV {

    public static final int MULTI_PROCESS_MODE = 2;

    public interface LibLoader {
        void loadLibrary(String libName);
    }

    private static File rootDir;

    private final File file;
    private final Properties values = new Properties();

    private MMKV(File file) {
        this.file = file;
        if (file.exists()) {
            try (InputStream in = new FileInputStream(file)) {
                values.load(in);
            } catch (IOException e) {
                throw new IllegalStateException("can't read " + file, e);
            }
        }
    }

    public static String initialize(Context context, String rootDir) {
        MMKV.rootDir = new File(rootDir);
        MMKV.rootDir.mkdirs();
        return rootDir;
    }

    public static String initialize(Context context, String rootDir, LibLoader loader) {
        return initialize(context, rootDir);
    }

    /**
     * The mode argument is ignored in this stub, while MMKV uses MULTI_PROCESS_MODE to let several
     * processes share one store safely.
     */
    public static MMKV mmkvWithID(String mmapID, int mode) {
        if (rootDir == null) {
            throw new IllegalStateException("initialize was not called");
        }
        return new MMKV(new File(rootDir, mmapID));
    }

    public boolean encode(String key, String value) {
        if (value == null) {
            values.remove(key);
        } else {
            values.setProperty(key, value);
        }
        return save();
    }

    public String decodeString(String key) {
        return values.getProperty(key);
    }

    public void clear() {
        values.clear();
        save();
    }

    private boolean save() {
        try (OutputStream out = new FileOutputStream(file)) {
            values.store(out, null);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
