/*
 * Tests the upload library against a local UploadReceiver. Before each test a receiver starts on
 * its own port, a temp file gets 4000 seeded random bytes, and upl is initialized with the prefix
 * "Upl", whose events App records under upl_ names. Uploads report progress, visibility and
 * outcome through events. After each test, stop waits for queued uploads to finish and delivers
 * their last events, then shuts the receiver and deletes the file.
 */
package selvotra.com.upload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import anywheresoftware.b4a.BA;

import example.App;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import uploadreceiver.UploadReceiver;

@RunWith(RobolectricTestRunner.class)
public class uploadTest {
    private final Application context = RuntimeEnvironment.getApplication();
    private final App app = new App();
    private final BA ba = new BA(context, app);
    private final upload upl = new upload();
    private UploadReceiver receiver;
    private String url;
    private File file;
    private final byte[] bytes = new byte[4000];

    @Before
    public void start() throws Exception {
        receiver = UploadReceiver.start();
        url = "http://localhost:" + receiver.port() + "/upload.php";
        file = File.createTempFile("photo", ".jpg");
        // Seed 7 fixes the content, so the received bytes can be compared with this array.
        new Random(7).nextBytes(bytes);
        Files.write(file.toPath(), bytes);
        upl.Initialize(ba, "Upl");
    }

    @After
    public void stop() throws Exception {
        // The serial executor runs this once the uploads before it are done; then their last events are delivered.
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        done.await(10, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        receiver.stop();
        file.delete();
    }

    @Test
    public void about() {
        assertEquals("Copyright \ufffd 2017 by Sam Rivers", upl.About());
    }

    @Test
    public void uploadsTheFileAndShowsProgress() throws Exception {
        // A horizontal bar so that its progress is readable; the TextView shows the percent.
        ProgressBar bar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        TextView label = new TextView(context);
        // Another upload object, with its own event name, leaves this one's events as they are.
        new upload().Initialize(ba, "Other");
        upl.doFileUpload(ba, bar, label, file.getPath(), url);
        // Success is reported as the byte count, "4000 bytes". The status is then hidden with an
        // empty percent, and one more idle applies queued view updates.
        app.await("upl_sendfile", bytes.length + " bytes");
        app.await("upl_statusvisible", false, "");
        shadowOf(Looper.getMainLooper()).idle();
        // The receiver got the temp file's name and its exact bytes.
        assertEquals(file.getName(), receiver.fileName());
        assertArrayEquals(bytes, receiver.fileBytes());
        // Exactly two upl_sendfile events, in order: first Received with the file's name, then the
        // byte count.
        assertEquals(List.of(List.of("upl_sendfile", "Received " + file.getName()), List.of("upl_sendfile", bytes.length + " bytes")),
                app.named("upl_sendfile"));
        List<List<Object>> progress = app.named("upl_statusupload");
        // Progress ends at "100", and at some point the status was shown with "100". Afterwards
        // the bar sits at 100, the label reads "100 %" and both are INVISIBLE.
        assertEquals(List.of("upl_statusupload", "100"), progress.get(progress.size() - 1));
        assertTrue(app.events.contains(List.of("upl_statusvisible", true, "100")));
        assertEquals(100, bar.getProgress());
        assertEquals("100 %", label.getText().toString());
        assertEquals(View.INVISIBLE, bar.getVisibility());
        assertEquals(View.INVISIBLE, label.getVisibility());

        // Events are cleared so that the next await can only match the second upload, which still
        // completes with null bar and label.
        app.events.clear();
        upl.doFileUpload(ba, null, null, file.getPath(), url);
        app.await("upl_sendfile", bytes.length + " bytes");
    }

    @Test
    public void failuresRaiseErrorAndHideTheStatus() throws Exception {
        // A missing file raises Error! and hides the status with an empty percent.
        upl.doFileUpload(ba, null, null, file.getPath() + ".missing", url);
        app.await("upl_sendfile", "Error!");
        app.await("upl_statusvisible", false, "");
        app.events.clear();
        int closedPort;
        // Opening and closing a socket on port 0 yields a free port with nothing listening, so the
        // connection fails and gives the same two events.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        upl.doFileUpload(ba, null, null, file.getPath(), "http://localhost:" + closedPort + "/upload.php");
        app.await("upl_sendfile", "Error!");
        app.await("upl_statusvisible", false, "");
    }

    @Test
    public void uploadKillCancelsOnlyAStartedUpload() throws Exception {
        // Killing before any upload has started raises nothing, even after the looper has run.
        upl.UploadKill(ba);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(), app.events);
        upl.doFileUpload(ba, null, null, file.getPath(), url);
        // Waiting for the first progress event makes sure the upload is under way before it is
        // killed. The kill then reports Upload Canceled and hides the status.
        app.await("upl_statusupload");
        upl.UploadKill(ba);
        app.await("upl_sendfile", "Upload Canceled");
        app.await("upl_statusvisible", false, "");
    }
}
