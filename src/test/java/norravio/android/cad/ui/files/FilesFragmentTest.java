/*
 * Tests the local-files page and its tabs. Opening the page requests storage permission, and a
 * permanent denial leads to the settings dialog. Once granted, the page lists CAD drawings from
 * MediaStoreProvider newest first, with an icon per extension; a tap opens one and records it as
 * recent, and a swipe reloads the list. Also covered are back-key finishing, TabsFragment's layout
 * and the isCADFile extension rule. waitFor, adapter, row and swipe come statically from
 * RecentFilesTest.
 */
package norravio.android.cad.ui.files;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static norravio.android.cad.ui.recentlyfile.RecentFilesTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.CADViewerUtils;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.tabs.TabLayout;
import com.quatevik.cadview.CADViewerDwgActivity;

import devicestub.MediaStoreProvider;

import java.io.File;
import java.nio.file.Files;

import norravio.android.cad.R;
import norravio.android.cad.ui.main.MainActivity;
import norravio.android.cad.ui.main.TabsFragment;
import norravio.android.cad.ui.recentlyfile.RecentFilesFragment;
import norravio.android.sdk.util.SPManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import pub.devrel.easypermissions.AppSettingsDialogHolderActivity;

@RunWith(RobolectricTestRunner.class)
public class FilesFragmentTest {

    /**
     * The order the local page must request them in.
     */
    private static final String[] STORAGE = {READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE};

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Before
    public void setUp() {
        SPManager.INSTANCE.setShowSplashPrivacy(false); // what an earlier "agree" stored
    }

    /**
     * Selecting the bottom-navigation item switches page; idling then lets that page run its
     * start-up work, such as the storage request checked below.
     */
    private static MainActivity startOnPage(int navigationItem) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.<BottomNavigationView>findViewById(R.id.navigation).setSelectedItemId(navigationItem);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void localPageAsksForStorageAndPermanentDenialShowsSettingsDialog() {
        MainActivity activity = startOnPage(R.id.navigation_local_files);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(STORAGE, request.requestedPermissions);
        // denied with "don't ask again" (no rationale to show any more)
        activity.onRequestPermissionsResult(request.requestCode, STORAGE,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(AppSettingsDialogHolderActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void localPageListsCadDrawingsNewestFirstOpensAndRecordsThem() throws Exception {
        File root = temp.newFolder("media");
        String[] names = {"a.dwg", "b.dwt", "c.txt", "d.dws", "e.dwf"};
        // Sorted newest first, the drawings are b.dwt (1 min), e.dwf (2), d.dws (3) and a.dwg (4);
        // c.txt is the newest file but not a drawing, so four rows are expected.
        long[] minutesAgo = {4, 1, 0, 3, 2};
        for (int i = 0; i < names.length; i++) {
            File f = new File(root, names[i]);
            Files.write(f.toPath(), new byte[10]);
            // setLastModified reports failure by returning false, so the assert keeps a silent
            // failure from skewing the order.
            assertTrue(f.setLastModified(System.currentTimeMillis() - minutesAgo[i] * 60000));
        }
        MediaStoreProvider.setRoot(root);
        ProviderInfo info = new ProviderInfo();
        info.authority = "media";
        // Created before the activity starts, so the page's first query already reaches this
        // provider.
        Robolectric.buildContentProvider(MediaStoreProvider.class).create(info);

        MainActivity activity = startOnPage(R.id.navigation_local_files);
        // Granted in the shadow first, so any later permission check agrees with the result
        // delivered next.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE); // the user allows
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode, STORAGE,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        Fragment page = null;
        // Finds the local page among the activity's fragments; if several match, the last one
        // wins.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) if (f instanceof FilesFragment) page = f;
        RecyclerView list = page.requireView().findViewById(R.id.filesRecyclerView);
        // Loading is asynchronous, so the check waits for the four rows.
        waitFor(() -> adapter(list).getData().size() == 4);
        String[] expected = {"b.dwt", "e.dwf", "d.dws", "a.dwg"};
        int[] icons = {R.drawable.icon_dwt, R.drawable.icon_dwf, R.drawable.icon_dws, R.drawable.icon_dwg};
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i], ((TextView) row(list, i).findViewById(R.id.fileName)).getText().toString());
            ImageView icon = row(list, i).findViewById(R.id.fileIcon);
            // getCreatedFromResId gives the resource the icon was loaded from; the file name
            // serves as the failure message.
            assertEquals(expected[i], icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
        }

        // Row 3 is a.dwg, the oldest drawing.
        row(list, 3).performClick();
        // The viewer is started for a result, with the absolute path in the file extra and the
        // bare name in the name extra.
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(CADViewerDwgActivity.class.getName(), started.getComponent().getClassName());
        String path = new File(root, "a.dwg").getAbsolutePath();
        assertEquals(path, started.getStringExtra("file"));
        assertEquals("a.dwg", started.getStringExtra("name"));
        RecyclerView recent = activity.findViewById(R.id.recentRecyclerView);
        // The opened drawing must become the first entry on the recent page's list.
        waitFor(() -> adapter(recent).getData().get(0).absolutePath.equals(path));

        // no drawings left: a swipe reloads and the empty view shows
        for (String name : expected) assertTrue(new File(root, name).delete());
        swipe(page.requireView().findViewById(R.id.localFilesSwipeRefresh));
        waitFor(() -> adapter(list).getData().isEmpty());
        // With no data, row 0 is the empty view, a TextView holding empty_files.
        assertEquals(activity.getString(R.string.empty_files), ((TextView) row(list, 0)).getText().toString());
    }

    @Test
    public void backKeyClosesTheAppOnRecentLocalAndSettings() {
        // Each page runs in a fresh activity, so one activity's finish cannot affect the next.
        for (int item : new int[]{R.id.navigation_recent, R.id.navigation_local_files, R.id.navigation_settings}) {
            MainActivity activity = startOnPage(item);
            activity.onBackPressed();
            // Finishing need not be immediate, so the check waits for it.
            waitFor(activity::isFinishing);
        }
    }

    @Test
    public void tabsFragmentShowsRecentAndLocalInTwoFixedTabs() {
        // the app's theme (AppTheme) comes from the manifest's application entry
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        TabsFragment tabs = new TabsFragment();
        // commitNow creates the fragment's view synchronously, and the idle runs anything it
        // posts.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tabs).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        TabLayout tabLayout = tabs.requireView().findViewById(R.id.tabs);
        // Fixed mode shares the width between the tabs instead of scrolling them.
        assertEquals(TabLayout.MODE_FIXED, tabLayout.getTabMode());
        assertEquals(2, tabLayout.getTabCount());
        assertEquals(host.getString(R.string.title_recent), tabLayout.getTabAt(0).getText().toString());
        assertEquals(host.getString(R.string.title_local), tabLayout.getTabAt(1).getText().toString());
        FragmentPagerAdapter pages = (FragmentPagerAdapter) tabs.requireView().<ViewPager>findViewById(R.id.pager).getAdapter();
        // Pager position 0 must give the recent page and position 1 the local page.
        assertTrue(pages.getItem(0) instanceof RecentFilesFragment && pages.getItem(1) instanceof FilesFragment);
    }

    /** The extension rule: .dwg .dwt .dws .dwf in any case are drawings, other names are not. */
    @Test
    public void cadExtensionsMatchInAnyCase() {
        // The check ignores case, as the mixed-case names show.
        for (String name : new String[]{"a.dwg", "B.DWT", "c.Dws", "d.dwF"}) assertTrue(name, CADViewerUtils.isCADFile(name));
        // A name without a dot, an extension other than the last one, and dxf all fail.
        for (String name : new String[]{"c.txt", "dwg", "a.dwg.bak", "a.dxf"}) assertFalse(name, CADViewerUtils.isCADFile(name));
    }
}
