package com.priledor.style.picscollage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tormerio.feature.photomanager.model.ImageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** The similar-photo rule: perceptual hashes of the three colour channels, near in time and place. */
@RunWith(RobolectricTestRunner.class)
public class SimilarPhotoRuleTest {

    private static final long T = 1_700_000_000L;

    @Test
    public void aRetakeHashesAlikeWhileAnotherSceneDoesNot() throws Exception {
        File dir = TestPhotos.cameraDir();
        ImageInfo shot = hashed(TestPhotos.save(TestPhotos.scene(256, 256, 0, 0), dir, "a.jpg", T));
        ImageInfo retake = hashed(TestPhotos.save(TestPhotos.scene(256, 256, 0, 12), dir, "b.jpg", T + 2));
        ImageInfo other = hashed(TestPhotos.save(TestPhotos.scene(256, 256, 1, 0), dir, "c.jpg", T + 4));

        assertFalse(shot.hasMissingPHash());
        assertTrue(PerceptualHash.isSimilar(shot, retake));
        assertFalse(PerceptualHash.isSimilar(shot, other));
        assertFalse(PerceptualHash.isSimilar(retake, other));
    }

    @Test
    public void onlyPhotosTakenWithinThirtySecondsInOneFolderCanMatch() {
        String camera = TestPhotos.cameraDir().getPath();
        assertTrue(PerceptualHash.isSimilar(info(camera + "/1.jpg", T, 0), info(camera + "/2.jpg", T + 30, 0)));
        assertFalse(PerceptualHash.isSimilar(info(camera + "/1.jpg", T, 0), info(camera + "/2.jpg", T + 31, 0)));
        assertFalse(PerceptualHash.isSimilar(info(camera + "/1.jpg", T, 0), info(camera + "/sub/2.jpg", T, 0)));

        ImageInfo unhashed = info(camera + "/3.jpg", T, 0);
        unhashed.pHash2 = -1;
        assertFalse(PerceptualHash.isSimilar(info(camera + "/1.jpg", T, 0), unhashed));
    }

    @Test
    public void photosOutsideTheCameraFolderMustBeCloserToMatch() {
        // 20 differing bits in every channel: under the camera limit (22), over the other (14.7).
        String camera = TestPhotos.cameraDir().getPath();
        String downloads = new File(TestPhotos.picturesDir(), "Saved").getPath();
        assertTrue(PerceptualHash.isSimilar(info(camera + "/1.jpg", T, 0), info(camera + "/2.jpg", T, 20)));
        assertFalse(PerceptualHash.isSimilar(info(downloads + "/1.jpg", T, 0), info(downloads + "/2.jpg", T, 20)));
        assertTrue(PerceptualHash.isSimilar(info(downloads + "/1.jpg", T, 0), info(downloads + "/2.jpg", T, 14)));
    }

    @Test
    public void theLargestFileStandsForItsGroup() {
        PhotoGroup group = new PhotoGroup(1);
        group.addImage(new ImageInfo(100, T, "/a.jpg"));
        group.addImage(new ImageInfo(300, T, "/b.jpg"));
        group.addImage(new ImageInfo(200, T, "/c.jpg"));
        assertEquals("/b.jpg", group.getRepresentativeImage().imagePath);
        assertEquals(600, group.getTotalSize());
    }

    private static ImageInfo hashed(File file) {
        ImageInfo info = new ImageInfo(file);
        PerceptualHash.computeHashes(info);
        return info;
    }

    /** A photo whose three hashes are 0 with the lowest `differingBits` bits set. */
    private static ImageInfo info(String path, long date, int differingBits) {
        ImageInfo info = new ImageInfo(1000, date, path);
        long hash = differingBits == 0 ? 0 : (1L << differingBits) - 1;
        info.pHash1 = hash;
        info.pHash2 = hash;
        info.pHash3 = hash;
        return info;
    }
}
