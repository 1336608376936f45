package com.priledor.style.picscollage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Fetches ad resources into their cache files, a few at a time. A file already there counts as
 * loaded unless forceReload. Cancelled requests report nothing.
 */
public final class ResourceLoader {
    private static final ResourceLoader INSTANCE = new ResourceLoader();
    private final ExecutorService executor = Executors.newFixedThreadPool(2);
    private final List<ResourceRequest> running = new ArrayList<>();

    public static ResourceLoader getInstance() {
        return INSTANCE;
    }

    public final void load(final ResourceRequest request, boolean forceReload) {
        if (!forceReload && request.file.isFile() && request.file.length() > 0) {
            if (request.callback != null) {
                request.callback.onSuccess();
            }
            return;
        }
        synchronized (running) {
            running.add(request);
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                AdError2 error = download(request);
                synchronized (running) {
                    running.remove(request);
                }
                if (request.cancelled || request.callback == null) {
                    return;
                }
                if (error == null) {
                    request.callback.onSuccess();
                } else {
                    request.callback.onFailure(error);
                }
            }
        });
    }

    public final void cancel(String tag) {
        synchronized (running) {
            for (Iterator<ResourceRequest> it = running.iterator(); it.hasNext(); ) {
                ResourceRequest request = it.next();
                if (tag != null && tag.equals(request.tag)) {
                    request.cancelled = true;
                    it.remove();
                }
            }
        }
    }

    private static AdError2 download(ResourceRequest request) {
        File part = new File(request.file.getPath() + ".part");
        HttpURLConnection connection = null;
        try {
            request.file.getParentFile().mkdirs();
            connection = (HttpURLConnection) new URL(request.url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return new AdError2(21, "resource http " + connection.getResponseCode());
            }
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    if (request.cancelled) {
                        return new AdError2(21, "cancelled");
                    }
                    out.write(buffer, 0, read);
                }
            }
            if (!part.renameTo(request.file)) {
                return new AdError2(21, "resource not stored");
            }
            return null;
        } catch (Exception e) {
            return new AdError2(21, String.valueOf(e.getMessage()));
        } finally {
            part.delete();
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
