/*
 * These tests call SgpUtility's static methods inside a Robolectric activity and check what it
 * stores in its data file. The helper dataFile reads that file back from the path nativeTest
 * returns, so assertions can compare its exact bytes. setUp marks external storage as mounted
 * before each test. This matters because unmountedStorageIsRefused switches storage to unmounted
 * and expects checkStorage to throw IOException and to clear the stored term id. Each test writes
 * the state it needs before asserting.
 */
package com.solrodex.sgp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.os.Environment;
import android.provider.Settings;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SgpUtilityTest {
    private Activity activity;

    @Before
    public void setUp() {
        // The storage state is set before the activity is built so that every test starts from
        // mounted storage, whatever the previous test left.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The activity is published through Unity's static field before any SgpUtility call is
        // made, because most of the calls below pass no activity.
        UnityPlayer.currentActivity = activity;
    }

    /**
     * The file is decoded as UTF-8 in full, so the newlines and tabs in the stored layout take
     * part in the comparison.
     */
    private String dataFile() throws IOException {
        return new String(Files.readAllBytes(new File(SgpUtility.nativeTest(activity)).toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void theTermIdIsKeptAndOnlyLettersAndDigitsAreTaken() throws Exception {
        SgpUtility.setTermId("abc123");
        assertEquals("abc123", SgpUtility.getTermId());
        // "abc-999" holds a hyphen, so it is not stored at all and "abc123" stays. It is not
        // filtered down to "abc999".
        SgpUtility.setTermId("abc-999");
        assertEquals("abc123", SgpUtility.getTermId());
    }

    @Test
    public void theAuthCodeFollowsTheTermIdInTheDataFile() throws Exception {
        SgpUtility.setTermId("term42");
        SgpUtility.setAuthCode("code7");
        // The layout is the term id on its own line, then the package name, "=", the code and two
        // tabs. For "term42" and "code7" that is
        // "term42\ncom.solrodex.game.android.obeyme=code7\t\t\n".
        assertEquals("term42\ncom.solrodex.game.android.obeyme=code7\t\t\n", dataFile());
        assertEquals("code7", SgpUtility.getAuthCode()[0]);
        assertEquals("term42", SgpUtility.getTermId());
    }

    @Test
    public void anAuthCodeNeedsATermIdAndAMissingCodeIsNotSavedAsOne() throws Exception {
        try {
            // With no term id stored yet, setAuthCode throws. The test checks the exact message
            // "termId not found".
            SgpUtility.setAuthCode("code7");
            fail("an auth code was taken without a term id");
        } catch (Exception expected) {
            assertEquals("termId not found", expected.getMessage());
        }
        // saveData is given a null code and a term id with a hyphen. The auth code must still read
        // back as null, not as a saved value.
        SgpUtility.saveData(activity, null, false, "bad-id\n");
        assertNull(SgpUtility.getAuthCode());
        // The second read checks that the first read left nothing behind that would turn into a
        // code.
        assertNull(SgpUtility.getAuthCode());
    }

    @Test
    public void deleteFileRemovesTheData() throws Exception {
        SgpUtility.setTermId("gone1");
        SgpUtility.deleteFile();
        // After deleteFile the term id reads back as an empty string, not null.
        assertEquals("", SgpUtility.getTermId());
    }

    @Test
    public void androidIdHashIsTheSha1OfAndroidId() throws Exception {
        // Robolectric's settings provider stores this ANDROID_ID, so getAndroidIdHash hashes a
        // known value.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "00ff00ff00ff00ff");
        byte[] digest = MessageDigest.getInstance("SHA-1").digest("00ff00ff00ff00ff".getBytes());
        String hash = SgpUtility.getAndroidIdHash();
        // A SHA-1 digest is 20 bytes, so the hex string must be exactly 40 characters, leading
        // zeros included.
        assertEquals(40, hash.length());
        // Both sides are compared as unsigned numbers, so letter case in the hex does not matter,
        // while the length check above covers the padding.
        assertEquals(new BigInteger(1, digest), new BigInteger(hash, 16));
    }

    @Test
    public void unmountedStorageIsRefused() throws Exception {
        SgpUtility.setTermId("kept1");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        try {
            SgpUtility.checkStorage(activity);
            fail("unmounted storage passed the check");
        } catch (IOException expected) {
        }
        // The failed storage check also wipes the term id that was set before it.
        assertEquals("", SgpUtility.getTermId());
    }

    @Test
    public void androidQAndTheDataFilesPlace() {
        // This passes only when Robolectric runs at an SDK level that IsOverAndroidQ counts as Q
        // or above.
        assertTrue(SgpUtility.IsOverAndroidQ());
        // The trailing "/" makes sure the data file sits inside the app's internal files
        // directory, not merely beside it.
        assertTrue(SgpUtility.nativeTest(activity).startsWith(activity.getFilesDir().getPath() + "/"));
    }
}
