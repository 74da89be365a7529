/*
 * Runs PictureFileCheckTask on files in a temporary folder and collects its callbacks in a Result.
 * One file has a picture suffix but a text body, the other a real PNG body under a .txt name; both
 * must be reported as errors and neither passed.
 */
package com.privilin.hmcp.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import javax.imageio.ImageIO;

/**
 * The picture check that runs before an upload: suffix and decoded header must both be a picture.
 * Native graphics, so the bitmap decoder reads the real header type.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PictureFileCheckTaskTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void refusesWrongHeaderOrSuffix() throws Exception {
        // A text body named .png fails on its header; a real PNG named .txt fails on its suffix.
        byte[] text = new byte[4096];
        // 4096 bytes of 'a' keep the file over the size minimum, so only its header can fail it.
        Arrays.fill(text, (byte) 'a');
        Files.write(new File(folder.getRoot(), "fake.png").toPath(), text);
        InternalCloudFile fake = file("fake.png");
        InternalCloudFile renamed = image("real.txt", "png");

        Result result = check(fake, renamed);

        assertEquals(Arrays.asList("fake.png", "real.txt"), result.errors);
        assertTrue(result.passed.isEmpty());
    }

    private InternalCloudFile image(String name, String format) throws Exception {
        // Noise keeps the encoded image above the 1 KiB minimum size.
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        // A fixed seed makes the noise, and so the encoded size, the same on every run.
        Random random = new Random(1);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 64; y++) {
                // The bound 0xFFFFFF keeps each colour within 24-bit RGB.
                image.setRGB(x, y, random.nextInt(0xFFFFFF));
            }
        }
        // ImageIO.write answers false when no writer exists for the format, which would leave no
        // file to check.
        assertTrue(ImageIO.write(image, format, new File(folder.getRoot(), name)));
        return file(name);
    }

    private InternalCloudFile file(String name) {
        InternalCloudFile file = new InternalCloudFile();
        file.setName(name);
        file.setPath(folder.getRoot().getPath() + File.separator);
        return file;
    }

    private Result check(InternalCloudFile... files) throws Exception {
        Result result = new Result();
        // The task reports back through the Result; passed stays null until onFinish runs.
        new PictureFileCheckTask().start(Arrays.asList(files), result);
        long end = System.currentTimeMillis() + 10000;
        // Idles the main looper every 10 ms so callbacks posted there run, and gives up after 10
        // s.
        while (result.passed == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("check did not finish", result.passed != null);
        return result;
    }

    private static class Result implements IWorkListener {
        final List<String> errors = new ArrayList<>();
        /**
         * Null marks an unfinished check; onFinish sets it, possibly to an empty list.
         */
        List<InternalCloudFile> passed;

        @Override
        public void onSuccess(InternalCloudFile internalCloudFile) {
        }

        @Override
        public void onFinish(ArrayList<InternalCloudFile> successFiles) {
            passed = successFiles;
        }

        @Override
        public void onError(InternalCloudFile file, String errMsg) {
            // Only the name is kept, in call order, so the test can compare the whole list.
            errors.add(file.getName());
        }

        @Override
        public void onStop(int success, String stopMsg, List<InternalCloudFile> saveFiles) {
        }

        @Override
        public boolean onHangUp() {
            return false;
        }
    }
}
