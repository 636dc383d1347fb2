/*
 * A JUnit rule that gives each test a fresh temporary folder, served by BucketServer on port 8321.
 * before creates the folder and starts the server, and after stops the server and deletes the
 * folder. The put and image helpers write files under the folder's root by relative path.
 */
package com.lannodor.motivation;

import bucket.BucketServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;

/** A bucket folder served by the bucket server stand-in on the port that the app's strings name. */
public class Bucket extends ExternalResource {
    private final TemporaryFolder folder = new TemporaryFolder();
    private BucketServer server;

    @Override
    protected void before() throws Throwable {
        folder.create();
        server = BucketServer.start(folder.getRoot(), 8321);
    }

    @Override
    public void after() {
        try {
            // A failure to stop is ignored, so the folder is still deleted.
            server.stop();
        } catch (IOException ignored) {
        }
        folder.delete();
    }

    public File file(String path) {
        return new File(folder.getRoot(), path);
    }

    public void put(String path, String text) throws IOException {
        put(path, text.getBytes("UTF-8"));
    }

    public void put(String path, byte[] bytes) throws IOException {
        // Creates the intermediate folders, so nested paths such as
        // daily-motivational-images/DMI-2.jpg can be written.
        file(path).getParentFile().mkdirs();
        Files.write(file(path).toPath(), bytes);
    }

    /** Writes a small solid JPEG and returns its bytes. */
    public byte[] image(String path) throws IOException {
        BufferedImage image = new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB);
        // Only pixel (0,0) is set; every other pixel keeps the default zero value, which is black.
        image.setRGB(0, 0, Color.ORANGE.getRGB());
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", bytes);
        put(path, bytes.toByteArray());
        return bytes.toByteArray();
    }
}
