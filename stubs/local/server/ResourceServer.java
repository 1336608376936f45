package local.server;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stands in for the app's resource server, from which the camera's catalogue is downloaded: the
 * filters' lookup and store images, the sticker packs and their images, the live-sticker packs and
 * their previews, and the images the quizzes, the challenge and the survey show. The shipped config
 * names it as http://127.0.0.1:8931/resources/ (LocalServer.PORT). It serves the small files under
 * stubs/local/server/resources/ (placeholder art; the filters' lookup images are data). A pack
 * (a path ending in ".zip") is the folder of the same name less ".zip", zipped as it is asked for.
 */
public final class ResourceServer {
    /** Where the app's config expects the server's files. */
    public static final String PATH = "/resources/";

    private final File root;

    private ResourceServer(File root) {
        this.root = root;
    }

    /** Serves the resource files through the given server; its web pages (.html) as pages. */
    public static LocalServer install(LocalServer server) throws IOException {
        ResourceServer files = new ResourceServer(new File("stubs/local/server/resources").getAbsoluteFile());
        try (java.util.stream.Stream<java.nio.file.Path> all = Files.walk(files.root.toPath())) {
            all.filter(page -> page.toString().endsWith(".html")).forEach(page -> server.handleBytes(
                    PATH + files.root.toPath().relativize(page).toString().replace(File.separatorChar, '/'),
                    "text/html; charset=utf-8", files::answer));
        }
        return server.handleBytes(PATH + "*", "application/octet-stream", files::answer);
    }

    private byte[] answer(String path) throws IOException {
        File file = new File(root, path.substring(PATH.length()));
        if (!file.getCanonicalPath().startsWith(root.getCanonicalPath() + File.separator)) {
            return null;
        }
        if (file.isFile()) {
            return Files.readAllBytes(file.toPath());
        }
        File pack = new File(file.getPath().replaceFirst("\\.zip$", ""));
        return path.endsWith(".zip") && pack.isDirectory() ? zip(pack) : null;
    }

    private static byte[] zip(File folder) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            File[] files = folder.listFiles();
            Arrays.sort(files);
            for (File file : files) {
                out.putNextEntry(new ZipEntry(file.getName()));
                out.write(Files.readAllBytes(file.toPath()));
                out.closeEntry();
            }
        }
        return bytes.toByteArray();
    }
}
