package local.server;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * Stands in for the app's resource server, from which the camera's catalogue is downloaded: the
 * filters' lookup and store images, the sticker packs and their images, the live-sticker packs and
 * their previews, and the images the quizzes, the challenge and the survey show. The shipped config
 * names it as http://127.0.0.1:8931/resources/ (LocalServer.PORT). It serves the small files under
 * stubs/local/server/resources/ (placeholder art; the filters' lookup images are data), and the
 * home's banner (home/header.png) as a plain placeholder. A pack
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
        server.handleBytes(PATH + "home/header.png", "image/png", ResourceServer::placeholder);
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

    /**
     * A plain placeholder for a picture (a path ending in ".png") that no file stands for: a square
     * of one colour, worked out from the file's name less its number, so that a prize and its
     * pieces share a colour and other pictures differ. Anything else: null (404).
     */
    public static byte[] placeholder(String path) throws IOException {
        if (!path.endsWith(".png")) {
            return null;
        }
        String name = path.substring(path.lastIndexOf('/') + 1).replaceFirst("[0-9]*\\.png$", "");
        BufferedImage picture = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB(Math.floorMod(name.hashCode(), 360) / 360f, 0.7f, 0.7f);
        for (int y = 0; y < 96; y++) {
            for (int x = 0; x < 96; x++) {
                picture.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(picture, "png", bytes);
        return bytes.toByteArray();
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
