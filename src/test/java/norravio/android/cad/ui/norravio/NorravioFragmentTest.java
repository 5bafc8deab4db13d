/*
 * Drives MainActivity's Cloud page under Robolectric against a CloudServer serving a temporary
 * folder tree, covering sign-in, breadcrumb browsing, list ordering, downloads with a progress
 * dialog and cached copies, cancellation, and server-error toasts. setUp builds the tree: entries
 * under _own show up as "My folder", and the other top-level folders appear as further spaces. It
 * also clears any stored sign-in. Each test calls showCloudPage and then works the UI through tap,
 * open and waitFor, which poll while idling the main looper because server answers arrive on other
 * threads. For downloads, startProxy puts a socket relay in front of the server, and the shared
 * volatile hold flag and release latch can pause that relay's answers so a test sees the dialog
 * mid-download.
 */
package norravio.android.cad.ui.norravio;

import android.app.*;
import android.content.Intent;
import android.view.*;
import android.widget.*;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.tabs.TabLayout;
import com.quatevik.cadview.CADViewerDwgActivity;

import java.io.*;
import java.lang.reflect.Field;
import java.net.*;
import java.nio.file.Files;
import java.time.Duration;
import java.util.*;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import devicestub.CloudServer;
import norravio.android.cad.R;
import norravio.android.cad.data.RecentFilesRepository;
import norravio.android.cad.data.UserInfoRepository;
import norravio.android.cad.data.bean.*;
import norravio.android.cad.ui.main.MainActivity;
import norravio.android.cad.utils.FileUtil;
import norravio.android.sdk.ApiManager;
import norravio.android.sdk.ui.welcome.WelcomeActivity;
import norravio.android.sdk.util.SPManager;

import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The Cloud page from MainActivity against the cloud server stand-in: sign-in, browsing, opening. */
@RunWith(RobolectricTestRunner.class)
public class NorravioFragmentTest {
    /**
     * The server is started with these credentials. showCloudPage saves USER and TOKEN directly,
     * as if signed in earlier, and signInFromCloudPage checks that the repository ends up holding
     * the same values.
     */
    private static final String USER = "ann", PASSWORD = "secret", TOKEN = "t0k";
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private CloudServer server;
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    /**
     * Relay threads wait on this latch once a held answer passes 64 KB. It is volatile because
     * startHeldDownload and passOnePiece swap in fresh latches that those threads must see.
     */
    private volatile CountDownLatch release = new CountDownLatch(1);
    /**
     * Relay threads read this for every chunk, so only bytes relayed after it is set count toward
     * the 64 KB pause.
     */
    private volatile boolean hold;
    /**
     * Stays null unless startProxy ran; closing it in tearDown makes the accept loop throw and
     * end.
     */
    private ServerSocket proxy;

    @Before
    public void setUp() throws Exception {
        // Each file holds 10000 zero bytes. big.dwg gets 256 KB so its answer runs well past the
        // relay's 64 KB pause point.
        for (String f : new String[]{"_own/docs/inner.dwg", "_own/A1.DWG", "_own/b10.dwg", "_own/b9.dwg", "_own/a.txt"}) write(f, 10000);
        write("_own/big.dwg", 256 * 1024);
        // These folders are empty. z sits inside My folder, and the rest are top-level spaces;
        // file2 and file10 check natural ordering (2 before 10).
        for (String dir : new String[]{"_own/z", "Archive", "file10", "file2"}) new File(tmp.getRoot(), dir).mkdirs();
        server = CloudServer.start(tmp.getRoot(), USER, PASSWORD, TOKEN, 0);
        SPManager.INSTANCE.setShowSplashPrivacy(false);
        // Removes any sign-in left by an earlier test, so the page starts signed out unless
        // showCloudPage saves credentials.
        UserInfoRepository.getInstance().removeAll();
        ApiManager.forceReleaseApis();
    }

    @After
    public void tearDown() throws Exception {
        // Opens the current latch first so no relay thread stays blocked in await after the
        // activity and server are gone.
        release.countDown();
        if (controller != null) controller.pause().stop().destroy();
        server.stop();
        if (proxy != null) proxy.close();
    }

    /** Sign-in: cancel shows the login button; the sign-in screen refuses a wrong password, then signs in. */
    @Test
    public void signInFromCloudPage() throws Exception {
        // With no saved base URL the page asks for sign-in by starting WelcomeActivity for a
        // result; the test answers that request with a cancel.
        showCloudPage(null);
        shadowOf(main).receiveResult(nextLoginIntent(), Activity.RESULT_CANCELED, null);
        View button = view(R.id.login);
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        Intent login = nextLoginIntent();
        // The activity is built from the intent MainActivity started, so its result can later be
        // handed back against that same request.
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, login).setup().get();
        ((EditText) welcome.findViewById(R.id.sdk_welcome_server)).setText(server.baseUrl());
        ((EditText) welcome.findViewById(R.id.sdk_welcome_username)).setText(USER);
        EditText password = welcome.findViewById(R.id.sdk_welcome_password);
        View signIn = welcome.findViewById(R.id.sdk_welcome_sign_in);
        password.setText("wrong");
        signIn.performClick();
        // Sign-in finishes on another thread, so the toast only appears once waitFor has idled the
        // looper.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Sign-in failed: Wrong user name or password", ShadowToast.getTextOfLatestToast());
        assertFalse(welcome.isFinishing());
        password.setText(PASSWORD);
        signIn.performClick();
        waitFor(welcome::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(welcome).getResultCode());
        // Robolectric does not route the result back by itself; it is delivered here with the
        // original request intent.
        shadowOf(main).receiveResult(login, Activity.RESULT_OK, shadowOf(welcome).getResultIntent());
        // Four rows means My folder, Archive, file2 and file10 have loaded.
        waitFor(() -> names().size() == 4);
        assertEquals(View.GONE, button.getVisibility());
        UserInfoRepository user = UserInfoRepository.getInstance();
        assertEquals(Arrays.asList(USER, TOKEN, server.baseUrl()), Arrays.asList(user.getUsername(), user.getToken(), user.getBaseUrl()));
    }

    /** Browsing: breadcrumb tabs; a tab tap and the back key go up; back at the top closes; swipe reloads. */
    @Test
    public void browseWithBreadcrumbsAndBack() throws Exception {
        showCloudPage(server.baseUrl());
        // open taps a row, then waits until an expected child name shows, confirming the folder
        // loaded.
        open("My folder", "docs");
        open("docs", "inner.dwg");
        // The first tab is the root label; each folder entered adds one tab.
        assertEquals(Arrays.asList("Norravio Cloud", "My folder", "docs"), tabs());
        ((TabLayout) view(R.id.tabLayout)).getTabAt(1).select();
        waitFor(() -> tabs().size() == 2 && names().contains("docs"));
        // docs is entered again so the refresh below lists the file written next.
        open("docs", "inner.dwg");
        write("_own/docs/new.dwg", 5);
        // Gestures are not simulated, so the layout's private refresh listener is fetched and its
        // onRefresh called directly, as a finished pull-down would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(view(R.id.swipeRefresh))).onRefresh();
        waitFor(() -> names().contains("new.dwg"));
        // Back goes up one level per press: docs to My folder, then to the spaces list, and a
        // third press at the top finishes the activity.
        main.onBackPressed();
        waitFor(() -> names().contains("docs"));
        assertEquals(Arrays.asList("Norravio Cloud", "My folder"), tabs());
        main.onBackPressed();
        waitFor(() -> names().contains("Archive"));
        assertEquals(Arrays.asList("Norravio Cloud"), tabs());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    /** Own folder first, others in natural order; then folders, CAD files (any case), other files greyed. */
    @Test
    public void orderingOfSpacesAndListing() throws Exception {
        showCloudPage(server.baseUrl());
        // The own space comes first, then the rest in natural order, so file2 precedes file10.
        assertEquals(Arrays.asList("My folder", "Archive", "file2", "file10"), names());
        open("My folder", "docs");
        // Folders come first, then CAD files in natural, case-insensitive order (A1, b9, b10,
        // big), then other files.
        assertEquals(Arrays.asList("docs", "z", "A1.DWG", "b9.dwg", "b10.dwg", "big.dwg", "a.txt"), names());
        List<Boolean> enabled = new ArrayList<>();
        // Seven rows: a.txt, the last, is the only one expected disabled.
        for (int i = 0; i < 7; i++) enabled.add(row(i).isEnabled());
        assertEquals(Arrays.asList(true, true, true, true, true, true, false), enabled);
    }

    /** Opening: download with progress dialog, viewer, Recent; a second tap opens the cached copy. */
    @Test
    public void openCadFileThenCachedCopy() throws Exception {
        // The relay sits in front of the server so the big.dwg answer can be held.
        showCloudPage(startProxy());
        startHeldDownload();
        release.countDown();
        File cached = viewerFile();
        assertFalse(progressDialog().isShowing());
        // The message still reads the final 100% update even though the dialog has closed.
        assertEquals("Downloading… 100%", shadowOf(progressDialog()).getMessage().toString());
        // 262144 bytes confirms that the cached copy is complete.
        assertEquals(256 * 1024, cached.length());
        // The Recent entry is saved asynchronously, so this polls until the newest row points at
        // the cached copy.
        waitFor(() -> {
            List<FileEntity> recent = RecentFilesRepository.getInstance().getAllRecentlyOpenedFile().blockingFirst();
            return !recent.isEmpty() && recent.get(0).absolutePath.equals(cached.getAbsolutePath());
        });
        assertEquals(cached, openViewer("big.dwg"));
        // One getFile request in total shows the second tap used the cached copy.
        assertEquals(1, server.requestCount("/mcmd/getFile"));
        // main thread busy while a download ends: its result comes before its progress; no dialog stays
        row(names().indexOf("b10.dwg")).performClick();
        while (server.requestCount("/mcmd/getFile") < 2) Thread.sleep(10);
        // Without idling, 300 ms lets the b10.dwg download finish, so its result and progress
        // messages all sit queued before viewerFile idles the looper.
        Thread.sleep(300);
        viewerFile();
        assertFalse(progressDialog().isShowing());
    }

    /** Cancel stops the download (toast, no viewer, no partial copy), also in a MainActivity opened later. */
    @Test
    public void cancelDownloadFromProgressDialog() throws Exception {
        // One relay serves both rounds; the second round destroys the first activity and builds a
        // new MainActivity.
        String url = startProxy();
        for (int i = 0; i < 2; i++) {
            if (controller != null) controller.pause().stop().destroy();
            showCloudPage(url);
            startHeldDownload();
            // Lets one piece through so progress updates are already queued before the cancel.
            passOnePiece();
            progressDialog().cancel(); // dismissed at once; its listener runs as a message behind the queued updates
            passOnePiece(); // updates read after the cancel queue behind the listener
            // Runs the cancel listener and the updates queued around it; none of them may show the
            // dialog again.
            shadowOf(getMainLooper()).idle();
            // The relay delivers the rest, and the partial copy must then disappear from the
            // cache.
            release.countDown();
            File cache = FileUtil.getUniqueCacheFile(file("big.dwg"));
            waitFor(() -> !cache.exists());
            assertFalse(progressDialog().isShowing());
            assertEquals("Download canceled", ShadowToast.getTextOfLatestToast());
            // The count rises by exactly one per round: one toast per cancel, with no extra
            // failure toast.
            assertEquals(i + 1, ShadowToast.shownToastCount());
        }
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /** A refused listing shows the load-failure toast, a refused download the download-failure toast. */
    @Test
    public void serverErrorsShowToasts() throws Exception {
        showCloudPage(server.baseUrl());
        open("My folder", "docs");
        // The file is deleted before its folder because File.delete does not remove a non-empty
        // folder.
        assertTrue(new File(tmp.getRoot(), "_own/docs/inner.dwg").delete() && new File(tmp.getRoot(), "_own/docs").delete());
        tap("docs");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Could not load the files: No such folder: /docs", ShadowToast.getTextOfLatestToast());
        // Back reloads My folder from the server, and that listing no longer holds docs.
        main.onBackPressed();
        waitFor(() -> !names().contains("docs"));
        assertTrue(new File(tmp.getRoot(), "_own/b9.dwg").delete());
        tap("b9.dwg");
        // Two toasts in total: the listing failure, then this download failure.
        waitFor(() -> ShadowToast.shownToastCount() == 2);
        assertEquals("Could not download the file: No such file: /b9.dwg", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
        assertFalse(FileUtil.getUniqueCacheFile(file("b9.dwg")).exists());
    }

    /** Starts the app as after an earlier agree (signed in unless baseUrl is null); shows the Cloud page. */
    private void showCloudPage(String baseUrl) throws Exception {
        // Saved credentials make the page treat the user as signed in, so no sign-in screen is
        // started.
        if (baseUrl != null) {
            UserInfoRepository.getInstance().saveUsernameAndToken(USER, TOKEN);
            UserInfoRepository.getInstance().saveBaseUrl(baseUrl);
        }
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        // the page loads the spaces when created and again when shown: wait for both answers
        int[] loads = {names().isEmpty() ? 0 : 1};
        adapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                loads[0]++;
            }
        });
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_norravio);
        // Runs the navigation switch and fragment creation queued by the selection.
        shadowOf(getMainLooper()).idle();
        if (baseUrl != null) waitFor(() -> loads[0] == 2);
    }

    /** Opens My folder and taps big.dwg with its answer held after 64 KB; waits for the progress dialog. */
    private void startHeldDownload() throws Exception {
        open("My folder", "big.dwg");
        release = new CountDownLatch(1);
        hold = true;
        tap("big.dwg");
        waitFor(() -> progressDialog() != null && progressDialog().isShowing());
    }

    /** Lets one more piece of the held answer through, then holds it again; its progress updates queue meanwhile. */
    private void passOnePiece() throws InterruptedException {
        // The latch is swapped before the old one opens, so the relay thread passes one more read
        // of up to 4096 bytes and then waits on the new latch. The main looper is not idled during
        // the sleep, so progress messages pile up.
        CountDownLatch held = release;
        release = new CountDownLatch(1);
        held.countDown();
        Thread.sleep(300);
    }

    private Intent nextLoginIntent() {
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(WelcomeActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private void open(String name, String expect) throws Exception {
        tap(name);
        waitFor(() -> names().contains(expect));
    }

    private File openViewer(String name) throws Exception {
        tap(name);
        return viewerFile();
    }

    /** Waits for the viewer to be started and returns the file it was given. */
    private File viewerFile() throws Exception {
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(main).getNextStartedActivity()) != null);
        assertEquals(CADViewerDwgActivity.class.getName(), started[0].getComponent().getClassName());
        return new File(started[0].getStringExtra("file"));
    }

    private void tap(String name) {
        row(names().indexOf(name)).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private View row(int position) {
        RecyclerView list = view(R.id.filesRecyclerView);
        // A large layout gives every row a view holder; without a layout pass,
        // findViewHolderForAdapterPosition returns null.
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private NorravioFilesAdapter adapter() {
        return (NorravioFilesAdapter) ((RecyclerView) view(R.id.filesRecyclerView)).getAdapter();
    }

    private NorravioFile file(String name) {
        // Maps a shown name to its adapter item, for example to compute where its download would
        // be cached.
        return adapter().getData().get(names().indexOf(name));
    }

    private List<String> names() {
        List<String> names = new ArrayList<>();
        for (NorravioFile f : adapter().getData()) names.add(f.getName());
        return names;
    }

    private List<String> tabs() {
        TabLayout tabs = view(R.id.tabLayout);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) texts.add(String.valueOf(tabs.getTabAt(i).getText()));
        return texts;
    }

    private static ProgressDialog progressDialog() {
        ProgressDialog found = null;
        // The last ProgressDialog shown wins, so a later download's dialog is returned; null if
        // none was shown.
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof ProgressDialog) found = (ProgressDialog) d;
        return found;
    }

    private <T extends View> T view(int id) {
        // The views live in the NorravioFragment's view, so the search goes through the fragment
        // manager rather than the activity.
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (f instanceof NorravioFragment) return f.getView().findViewById(id);
        throw new AssertionError("no Cloud page");
    }

    private void write(String path, int size) throws Exception {
        File f = new File(tmp.getRoot(), path);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), new byte[size]);
    }

    /** Polls (idling the main looper) up to 5 s until the condition holds. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 500 rounds of a 10 ms real sleep plus 10 ms of looper time, about 5 s, before
        // failing.
        for (int i = 0; !condition.getAsBoolean(); i++) {
            assertTrue("timed out", i < 500);
            Thread.sleep(10);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    /** A pass-through to the server; once `hold` is set, a connection's answers stop after 64 KB until `release`. */
    private String startProxy() throws Exception {
        int port = URI.create(server.baseUrl()).getPort();
        // Port 0 takes a free port, and binding to loopback only keeps the relay local to the
        // test.
        proxy = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        new Thread(() -> {
            try {
                while (true) {
                    // Each client connection gets its own upstream connection; one pump per
                    // direction copies bytes, and only the server-to-client pump may hold.
                    Socket client = proxy.accept(), upstream = new Socket(InetAddress.getLoopbackAddress(), port);
                    pump(client, upstream, false);
                    pump(upstream, client, true);
                }
            } catch (Exception ignored) {
            }
        }).start();
        return "http://127.0.0.1:" + proxy.getLocalPort() + "/";
    }

    private void pump(Socket from, Socket to, boolean answer) {
        new Thread(() -> {
            byte[] buffer = new byte[4096];
            int n, total = 0;
            // Try-with-resources closes both streams when either side ends, which ends the paired
            // connection too.
            try (InputStream in = from.getInputStream(); OutputStream out = to.getOutputStream()) {
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                    // total grows only while hold is set, because of short-circuiting. Past 64 KB,
                    // each further read waits on whichever latch release holds at that moment.
                    if (answer && hold && (total += n) >= 64 * 1024) release.await();
                }
            } catch (Exception ignored) {
            }
        }).start();
    }
}
