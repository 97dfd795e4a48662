/*
 * Checks the FileProvider registered under the authority ir.ixrito.banobatpatient.provider. A file
 * in the app's external Downloads directory must map to a content URI under the downloads segment
 * that keeps the file name.
 */
package ir.ixrito.banobatpatient.extended;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.FileProvider;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyGenericFileProviderTest {

    @Test
    public void answersContentUriForDownloadedFile() {
        Context context = RuntimeEnvironment.getApplication();
        // The file does not have to exist, because getUriForFile only maps its path to a URI.
        File apk = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "vendor.1.7.0.apk");
        Uri uri = FileProvider.getUriForFile(context, "ir.ixrito.banobatpatient.provider", apk);
        assertEquals("content://ir.ixrito.banobatpatient.provider/downloads/vendor.1.7.0.apk", uri.toString());
    }
}
