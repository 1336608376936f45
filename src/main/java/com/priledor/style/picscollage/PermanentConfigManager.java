package com.priledor.style.picscollage;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Map;

public class PermanentConfigManager {

    private static final String TAG = "PERMANENT_CONFIG_MGR";

    /**
     * Built during static initialisation, so AppContext must hold a context before this class is
     * loaded.
     */
    public static final String DIR =
            AppContext.getContext().getFilesDir().getPath() + File.separator + "pc";
    public static final String CONFIG_FILE = DIR + File.separator + "PC.jpc";

    public ConnectionResults downloadTask;
    private static PermanentConfigManager instance = null;

    /**
     * Created lazily once. Later calls return the same object.
     */
    public static PermanentConfigManager getInstance() {
        if (instance == null) {
            synchronized (PermanentConfigManager.class) {
                if (instance == null) {
                    instance = new PermanentConfigManager();
                }
            }
        }
        return instance;
    }

    /**
     * Returns null when the file is absent or cannot be parsed. Read errors are logged, not
     * thrown.
     */
    static Map<String, Object> getPermanentConfigMap() {
        FileInputStream ins = null;
        Map<String, Object> configMap = null;
        try {
            final File file = new File(CONFIG_FILE);
            if (!file.exists()) {
                return null;
            }
            ins = new FileInputStream(file);
            configMap = SecureJsonParser.parseMap(ins);

        } catch (Exception ignored) {
            ignored.printStackTrace();
        } finally {
            // Closing in finally keeps a parse failure from leaking the open file.
            if (ins != null) {
                try {
                    ins.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        Logger.info(TAG, "getPermanentConfigMap(), configMap = " + configMap);

        return configMap;
    }

}
