/*
 * Robolectric tests of CADViewerDwgActivity, opened the way the app opens it. A launcher runs on a
 * throwaway host activity, and the intent it started builds the viewer. TeighaDWGJni's static
 * fields record what the viewer asked of the engine (calls, marks, layer states, layout and render
 * mode), and the tests assert on them. Touches go straight to dispatchTouchEvent and time moves
 * only through the main looper, so the idle times chosen set the gesture timing. cloudMode also
 * talks to a CloudServer over HTTP.
 */
package com.quatevik.cadview;

import static android.app.AlertDialog.*;
import static android.view.MotionEvent.*;
import static com.opendesign.android.TeighaDWGJni.calls;
import static com.opendesign.android.TeighaDWGJni.marks;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.CADViewerUtils;
import com.opendesign.android.TeighaDWGJni;
import com.quatevik.cadviewer.DwgViewer;
import com.quatevik.cadviewer.R;

import devicestub.CloudServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import norravio.android.cad.ui.main.MainActivity;

import org.apache.commons.io.IOUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CADViewerDwgActivityTest {
    /**
     * Written by setUp in the app's files directory; openFailures uses none.dwg beside it, which
     * is never written.
     */
    private File dwg;
    /**
     * Both fields are set by start and replaced on each open.
     */
    private ActivityController<CADViewerDwgActivity> c;
    private CADViewerDwgActivity a;

    @Before
    public void setUp() throws Exception {
        // calls is static, so entries left by an earlier test would satisfy the containsKey
        // checks.
        calls.clear();
        dwg = new File(RuntimeEnvironment.getApplication().getFilesDir(), "plan.dwg");
        Files.write(dwg.toPath(), new byte[]{1, 2, 3});
    }

    /** Opens the viewer through DwgViewer's launchers as the app does; waits for the wait dialog to close. */
    private void open(int mode, String path) throws Exception {
        // Set up so the launcher has a started Activity to start from; Robolectric records the
        // intent instead of launching it.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        if (mode == 0) CADViewerUtils.openCADFile(host, path, "plan.dwg");
        else new DwgViewer().OpenDwgMarker(host, path, "plan.dwg", "ann", 3);
        start(shadowOf(host).getNextStartedActivity());
    }

    /** Opens the viewer in cloud-annotation mode with the mark service's URLs for plan.dwg. */
    private void openCloud(String marks, boolean viewOnly) throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        String q = "?drawing=plan.dwg";
        // The three URLs list, add and delete marks, each carrying the drawing name, e.g. base +
        // "list?drawing=plan.dwg"; cloudMode checks 3 as the mark colour.
        new DwgViewer().OpenCADRevision(host, dwg.getPath(), "plan.dwg", "ann", 3, viewOnly, marks + "list" + q, marks + "add" + q, marks + "del" + q, "");
        start(shadowOf(host).getNextStartedActivity());
    }

    /** A call to the mark service (a POST when a body is given); its answer. */
    private static String call(String url, String body) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            if (body != null) {
                // setDoOutput(true) turns the request from a GET into a POST.
                connection.setDoOutput(true);
                connection.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = connection.getInputStream()) {
                return IOUtils.toString(in, StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            // Rethrown unchecked so that call can run inside the BooleanSupplier given to waitFor.
            throw new UncheckedIOException(e);
        }
    }

    private void start(Intent intent) throws Exception {
        // setup drives create, start, resume and visible before the load is awaited.
        c = Robolectric.buildActivity(CADViewerDwgActivity.class, intent).setup();
        a = c.get();
        waitForLoad();
    }

    /** Waits for the wait dialog (opening the drawing) to close. */
    private static void waitForLoad() throws InterruptedException {
        // This is also true when no ProgressDialog was ever shown.
        waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 500 rounds of a 10 ms sleep, about five seconds in all. The sleep lets
        // background threads work, and the idle runs what they posted to the main thread.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private void idle(long ms) {
        // Moves the paused main looper's clock by ms and runs whatever falls due, so delayed
        // gesture callbacks fire without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS);
    }

    private void touch(int action, float x, float y) {
        // Under Robolectric uptimeMillis follows that clock, so the gaps made by idle are the gaps
        // the GestureDetector measures.
        long t = SystemClock.uptimeMillis();
        a.dispatchTouchEvent(obtain(t, t, action, x, y, 0));
    }

    /** A tap, then past the double-tap timeout so that the GestureDetector confirms it. */
    private void tap(float x, float y) {
        touch(ACTION_DOWN, x, y);
        touch(ACTION_UP, x, y);
        idle(400);
    }

    private void click(int id) {
        a.findViewById(id).performClick();
        idle(20);
    }

    private static AlertDialog dialog() {
        // The newest alert dialog of the whole process, so message and press act on the last one
        // shown.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String message() {
        return shadowOf(dialog()).getMessage().toString();
    }

    private void press(int which) {
        dialog().getButton(which).performClick();
        idle(20);
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Text tool, taps at (x, y), the text typed into the dialog, OK. */
    private void mark(int taps, float x, float y, String text) {
        click(R.id.markTextButton);
        for (int i = 0; i < taps; i++) tap(x, y);
        ((EditText) shadowOf(dialog()).getView()).setText(text);
        press(BUTTON_POSITIVE);
    }

    @Test
    public void viewMode() throws Exception {
        open(0, dwg.getPath());
        assertEquals("plan.dwg", ((TextView) a.findViewById(R.id.drawing_name)).getText().toString());
        // Opening wrote a thumbnail whose name comes from the path and the display name.
        assertTrue(CADViewerUtils.isThumbnailFileExists(CADViewerUtils.generateThumbnailFileName(dwg.getPath(), "plan.dwg")));
        click(R.id.full_screenButton);
        click(R.id.mainRegenButton);
        // Full screen and regen reach the engine as viewExtent and viewRegen.
        assertTrue(calls.containsKey("viewExtent") && calls.containsKey("viewRegen"));
        // layers: "name#state" from the engine, state 1 shown selected; a tap toggles list and engine
        click(R.id.mainLayersButton);
        assertEquals(View.VISIBLE, a.findViewById(R.id.toolbar_layers).getVisibility());
        ListView list = a.findViewById(R.id.lvLayers);
        // Three rows: Walls at position 1 is shown selected, the row at position 2 is not.
        assertEquals(3, list.getChildCount());
        View walls = list.getChildAt(1);
        assertEquals("Walls", ((TextView) walls.findViewById(R.id.layerNameLbl)).getText().toString());
        assertFalse(list.getChildAt(2).findViewById(R.id.layerState).isSelected());
        list.performItemClick(walls, 1, 1);
        assertFalse(walls.findViewById(R.id.layerState).isSelected());
        // The engine's state for Walls flipped from 1 to 0.
        assertEquals(0, (int) TeighaDWGJni.layers.get("Walls"));
        // a row drawn again (scrolled back) keeps the new state
        assertFalse(list.getAdapter().getView(1, null, list).findViewById(R.id.layerState).isSelected());
        click(R.id.mainLayersButton);
        click(R.id.mainLayoutButton);
        // Item 1 of the layout dialog and item 2 of the view-mode dialog are checked below as
        // currentLayout 1 and renderMode 2.
        shadowOf(dialog()).clickOnItem(1);
        click(R.id.mainViewModeButton);
        shadowOf(dialog()).clickOnItem(2);
        assertEquals(1, TeighaDWGJni.currentLayout);
        assertEquals(2, TeighaDWGJni.renderMode);
        // length: the first tap asks for the second point, the second gives the distance
        click(R.id.full_calLength);
        tap(100, 100);
        assertEquals("请指定第二点位置", toast());
        // (100,100) to (130,140) is 30 across and 40 down, so 50 in a straight line, shown as
        // 50.00.
        tap(130, 140);
        assertEquals("两点之间的长度为：50.00", toast());
        // area: single taps add points, a double tap closes the outline
        click(R.id.full_calArea);
        tap(100, 100);
        tap(200, 100);
        tap(200, 200);
        // Down and up at the fourth corner, then only 100 ms, inside the 300 ms double-tap
        // timeout, so the tap after it makes a double tap.
        touch(ACTION_DOWN, 100, 200);
        touch(ACTION_UP, 100, 200);
        idle(100);
        tap(100, 200);
        // A 100 by 100 square: 100 × 100 gives 10000.00.
        assertEquals("所选区域面积为：10000.00", toast());
        // a double tap held and dragged orbits; a drag pans
        touch(ACTION_DOWN, 112, 100);
        touch(ACTION_UP, 112, 100);
        idle(100);
        // A second down within the timeout, then held and moved 60 px down.
        touch(ACTION_DOWN, 112, 100);
        touch(ACTION_MOVE, 112, 160);
        touch(ACTION_UP, 112, 160);
        assertTrue(calls.containsKey("viewOrbit"));
        // Past the double-tap timeout, so the next down starts a plain drag.
        idle(400);
        touch(ACTION_DOWN, 100, 100);
        touch(ACTION_MOVE, 112, 100);
        // Moved 12 px in x and none in y, so the view is translated by (12, 0).
        assertArrayEquals(new Object[]{12f, 0f}, calls.get("viewTranslate"));
        touch(ACTION_UP, 112, 100);
        // tools done: a tap toggles full screen
        tap(150, 150);
        assertEquals(View.GONE, a.findViewById(R.id.id_title).getVisibility());
        tap(150, 150);
        assertEquals(View.VISIBLE, a.findViewById(R.id.mainToolbarFrame).getVisibility());
        click(R.id.openWithOther);
        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The drawing is offered to other apps as its file Uri.
        assertEquals(Uri.fromFile(dwg), view.getData());
        // With MainActivity removed and checkActivities on, no activity resolves the view intent,
        // so startActivity fails and the viewer shows a toast.
        shadowOf(a.getPackageManager()).removeActivity(new ComponentName(a, MainActivity.class));
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        click(R.id.openWithOther);
        assertEquals(a.getString(R.string.no_application_to_open), toast());
        click(R.id.back_Button);
        assertTrue(a.isFinishing());
    }

    /** The engine takes its time, as on a device: the drawing loads after the viewer is laid out. */
    @Test
    public void slowOpen() throws Exception {
        // Held closed until the viewer has been laid out.
        CountDownLatch laidOut = new CountDownLatch(1);
        // open() copies the drawing's saved marks: the copy waits for the layout
        TeighaDWGJni.savedMarks.put(dwg.getPath(), new ArrayList<TeighaDWGJni.Mark>() {
            @Override
            public Object[] toArray() {
                try {
                    laidOut.await();
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
                return super.toArray();
            }
        });
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        CADViewerUtils.openCADFile(host, dwg.getPath(), "plan.dwg");
        c = Robolectric.buildActivity(CADViewerDwgActivity.class, shadowOf(host).getNextStartedActivity()).setup();
        a = c.get();
        // Laid out while the load is still blocked; had the load run on the main thread, setup
        // would never have returned.
        idle(100);
        laidOut.countDown();
        waitForLoad();
        // Once loaded, the adapter holds the engine's three layers.
        assertEquals(3, ((ListView) a.findViewById(R.id.lvLayers)).getAdapter().getCount());
    }

    @Test
    public void markerMode() throws Exception {
        open(1, dwg.getPath());
        click(R.id.markPenButton);
        // The pen tool passed the user given to OpenDwgMarker on to the engine.
        assertEquals("ann", TeighaDWGJni.markUser);
        touch(ACTION_DOWN, 100, 100);
        touch(ACTION_MOVE, 150, 150);
        touch(ACTION_UP, 200, 200);
        idle(400);
        // Down, move and up give a stroke of three points.
        assertEquals(3, marks.get(0).points.size());
        // An empty text adds no mark, so one mark, the stroke, remains.
        mark(2, 100, 300, "");
        assertEquals(1, marks.size());
        mark(2, 100, 300, "Note");
        assertEquals("Note", marks.get(1).text);
        click(R.id.markDelButton);
        // Nothing is marked at (300,400).
        tap(300, 400);
        assertEquals("没有选中标注实体！", toast());
        click(R.id.markDelButton);
        // (100,300) hits the Note mark, leaving only the stroke.
        tap(100, 300);
        assertEquals(1, marks.size());
        click(R.id.save_Button);
        assertEquals(a.getString(R.string.mes_saveok), message());
        click(R.id.back_Button);
        assertEquals("文件已被修改，是否保存？", message());
        // Answering the prompt with the negative button still finishes the viewer.
        press(BUTTON_NEGATIVE);
        assertTrue(a.isFinishing());
    }

    /** The marks come from the mark service (server stand-in); added and deleted ones go back to it. */
    @Test
    public void cloudMode() throws Exception {
        // Started over the drawing's folder.
        CloudServer server = CloudServer.start(dwg.getParentFile(), "ann", "pw", "t0k", 0);
        String url = server.baseUrl() + "marks/", list = url + "list?drawing=plan.dwg";
        // Two marks are posted before the viewer opens; Door's points start at 300,300, where
        // tap(300, 300) later deletes it.
        call(url + "add?drawing=plan.dwg", "{\"text\":\"Door\",\"info\":\"300,300,0|320,320,0|1000|1|310,310,0|300,300,0\"}");
        call(url + "add?drawing=plan.dwg", "{\"text\":\"Wall\",\"info\":\"500,500,0|520,520,0|1000|1|510,510,0|500,500,0\"}");
        openCloud(url, false);
        // Marks load in the order the service lists them.
        assertEquals(Arrays.asList("Door", "Wall"), marks.stream().map(m -> m.text).collect(Collectors.toList()));
        assertTrue(a.findViewById(R.id.markTextButton).isShown());
        mark(3, 100, 150, "Gap");
        // The colour passed as 3 to OpenCADRevision.
        assertEquals(3, TeighaDWGJni.markColor);
        assertEquals("Gap", marks.get(2).text);
        // The toast shows the new mark's info, beginning with the tap point to three decimals.
        assertTrue(toast().startsWith("100.000,150.000,0.000|"));
        click(R.id.markDelButton);
        tap(300, 300);
        assertEquals(2, marks.size());
        click(R.id.markDelButton);
        tap(100, 400);
        assertEquals("没有选中标注实体！", toast());
        // Adding and deleting reach the service in the background, so the list is polled until it
        // holds Wall, then Gap.
        waitFor(() -> call(list, null).matches("\\[\\{\"text\":\"Wall\",.*\\},\\{\"text\":\"Gap\",\"info\":\"100.000,150.000,0.000\\|.*\\}]"));
        // the next open, view only: the server's marks, no mark or delete button
        c.destroy();
        openCloud(url, true);
        assertEquals(Arrays.asList("Wall", "Gap"), marks.stream().map(m -> m.text).collect(Collectors.toList()));
        assertFalse(a.findViewById(R.id.markTextButton).isShown() || a.findViewById(R.id.markDelButton).isShown());
        // no mark service: a toast, the drawing still opens
        server.stop();
        // With the server stopped, the mark service cannot be reached.
        openCloud(url, false);
        assertTrue(toast().startsWith("批注同步失败"));
        assertEquals("plan.dwg", ((TextView) a.findViewById(R.id.drawing_name)).getText().toString());
    }

    @Test
    public void openFailures() throws Exception {
        // the engine refuses the file: error dialog, OK closes
        File none = new File(dwg.getParent(), "none.dwg");
        open(0, none.getPath());
        assertEquals(a.getString(R.string.mes_openerr), message());
        // BUTTON_NEUTRAL is the error dialog's OK.
        press(BUTTON_NEUTRAL);
        assertTrue(a.isFinishing());
        // a Uri with no file behind it: toast, closes (and is destroyed without a crash)
        start(new Intent(Intent.ACTION_VIEW, Uri.fromFile(none)));
        // Polled, because finishing comes after the file check.
        waitFor(() -> a.isFinishing());
        assertEquals(a.getString(R.string.file_not_exist_hint), toast());
        // Destroying a viewer that never loaded must not throw.
        c.destroy();
    }
}
