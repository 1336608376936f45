package com.priledor.style.picscollage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class ConfigDownloadCallback implements ConnectionResults.ResponseCallback {

    final PermanentConfigManager manager;
    final File file;

    public ConfigDownloadCallback(PermanentConfigManager manager, File file) {
        this.manager = manager;
        this.file = file;
    }

    @Override
    public void onConnectionFinished(ConnectionResults httpResults) {
        // Cleared first on every path so a new download can start.
        manager.downloadTask = null;
        if (httpResults.isSucceeded() && httpResults.responseCode == 200) { // response code = all OK
            final File tmp = new File(file.getPath() + ".tmp");
            try {
                // The whole config file is replaced with the response body.
                try (OutputStream os = new FileOutputStream(tmp)) {
                    os.write(httpResults.responseBody);
                }
                if (!tmp.renameTo(file)) {
                    throw new IOException("rename failed: " + tmp);
                }
                // The update time is stored only after the write succeeded. A failed write leaves
                // the old time in place.
                SettingsStore.createWithName(AppContext.getContext(), "lib_permanent_config_update")
                        .putLong("PREF_KEY_LAST_UPDATE_TIME", System.currentTimeMillis());
                Logger.info("PERMANENT_CONFIG_MGR", "checkToUpdatePermanentConfigFile(), update file success");
            } catch (Exception e) {
                e.printStackTrace();
                tmp.delete();
                Logger.info("PERMANENT_CONFIG_MGR", "checkToUpdatePermanentConfigFile(), update file fail, error = " + e);
            }
        } else {
            Logger.info("PERMANENT_CONFIG_MGR", "checkToUpdatePermanentConfigFile(), download fail, msg = " + httpResults.responseMessage);
        }
    }

    @Override
    public void onConnectionFailed(CodedException exception) {
        manager.downloadTask = null;
        Logger.info("PERMANENT_CONFIG_MGR", "checkToUpdatePermanentConfigFile(), download fail, hsError = " + exception);
    }
}
