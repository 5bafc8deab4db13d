/*
 * Robolectric tests of opening a drawing. A VIEW intent from another app reaches MainActivity,
 * which starts CADViewerDwgActivity. That activity records the file in RecentFilesRepository and
 * hands a path to TeighaDWGJni, whose static openPath, calls, fontPath and lastCall fields the
 * tests read back. openFromAnotherApp runs this path twice, first with a file Uri and then with a
 * content Uri served by MailProvider, and between the two checks that the sample drawing and font
 * files exist. engineCalls drives DwgViewer directly on a plain Activity and checks which engine
 * calls it forwards, with which arguments.
 */
package com.quatevik.cadviewer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;

import com.opendesign.android.TeighaDWGJni;
import com.quatevik.cadview.CADViewerDwgActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import norravio.android.cad.data.RecentFilesRepository;
import norravio.android.cad.data.bean.FileEntity;
import norravio.android.cad.ui.main.MainActivity;
import norravio.android.sdk.util.SPManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class DwgViewerTest {
    /**
     * The Robolectric application shared by every step; the drawings and copies live in its files,
     * cache and external dirs.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Polls up to 500 times, 10 ms apart (about 5 s), idling the main looper each round so posted
     * callbacks run while the sleep lets other threads progress; the final assert makes a timeout
     * fail the test rather than return quietly.
     */
    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.getAsBoolean());
    }

    /** Another app sends a VIEW intent to MainActivity; the viewer it starts opens the drawing. */
    private void viewFromOtherApp(Uri uri, File expected) throws Exception {
        Intent view = new Intent(Intent.ACTION_VIEW, uri).setClass(app, MainActivity.class);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, view).setup().get();
        // Waits, because the viewer may be started after setup returns rather than during it.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        // Consumes the intent just peeked, so a later call sees only what is started next.
        Intent viewer = shadowOf(main).getNextStartedActivity();
        assertEquals(CADViewerDwgActivity.class.getName(), viewer.getComponent().getClassName());
        // setup runs create, start and resume, which is where the viewer opens the drawing and
        // records it.
        Robolectric.buildActivity(CADViewerDwgActivity.class, viewer).setup();
        waitFor(() -> {
            // blockingFirst takes the repository's current list; the check passes once the
            // expected path heads it.
            List<FileEntity> recent = RecentFilesRepository.getInstance().getAllRecentlyOpenedFile().blockingFirst();
            return expected.getAbsolutePath().equals(recent.get(0).absolutePath);
        });
        // For the content Uri case this must be the copied file's path, so the engine never
        // receives the Uri itself.
        assertEquals(expected.getAbsolutePath(), TeighaDWGJni.openPath);
    }

    @Test
    public void openFromAnotherApp() throws Exception {
        // Marks the privacy prompt as already agreed, so MainActivity goes straight to handling
        // the intent.
        SPManager.INSTANCE.setShowSplashPrivacy(false);
        // Granting storage up front keeps a permission request from holding up the viewer.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File dwg = new File(app.getFilesDir(), "shared.dwg");
        Files.write(dwg.toPath(), new byte[]{1, 2, 3});
        viewFromOtherApp(Uri.fromFile(dwg), dwg);
        // Checked after the first open: the sample drawing under the external CADViewer dir and
        // every name in FONT_FILES under the font path must be non-empty.
        assertTrue(new File(app.getExternalFilesDir("CADViewer"), "sample.dwg").length() > 0);
        for (String font : DwgViewer.FONT_FILES)
            assertTrue(font, new File(DwgViewer.getFontPath(app) + font).length() > 0);
        // a content Uri of another app's provider, with no file behind it, is copied first
        Files.write(new File(app.getCacheDir(), "attachment").toPath(), new byte[]{4, 5});
        // Registers MailProvider under the authority the Uri below uses; the path segment 7 is
        // never read by the provider.
        Robolectric.buildContentProvider(MailProvider.class).create("mail.attachments");
        // The copy is expected under the external received dir, named by the display name that
        // query returns.
        File received = new File(app.getExternalFilesDir("received"), "mailed.dwg");
        viewFromOtherApp(Uri.parse("content://mail.attachments/7"), received);
        // The copy must hold exactly the provider's two bytes.
        assertArrayEquals(new byte[]{4, 5}, Files.readAllBytes(received.toPath()));
    }

    /** Another app's provider: a display name, and the bytes through a ParcelFileDescriptor. */
    public static class MailProvider extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME});
            cursor.addRow(new Object[]{"mailed.dwg"});
            return cursor;
        }
        @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            return ParcelFileDescriptor.open(new File(getContext().getCacheDir(), "attachment"), ParcelFileDescriptor.MODE_READ_ONLY);
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void engineCalls() {
        // A bare Activity is enough as host, so the viewer needs no MainActivity state here.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        DwgViewer viewer = new DwgViewer();
        viewer.InitCADViewer(host);
        double[] xs = {0, 10}, ys = {0, 5};
        // assertArrayEquals compares the nested double arrays element by element, so path, xs and
        // ys must reach the engine in this order and unchanged.
        assertTrue(viewer.CreateBlock("/d/a.dwg", xs, ys));
        assertArrayEquals(new Object[]{"/d/a.dwg", xs, ys}, TeighaDWGJni.calls.get("createBlock"));
        // The engine is given the same font directory the viewer reports.
        assertEquals(viewer.getFontPath(), TeighaDWGJni.fontPath);
        viewer.GetMarkText("/d/b.dwg", ";");
        assertArrayEquals(new Object[]{"/d/b.dwg", ";"}, TeighaDWGJni.calls.get("getAllMarkText"));
        // After GetMarkText, the last call recorded on the engine is finit.
        assertEquals("finit", TeighaDWGJni.lastCall);
    }
}
