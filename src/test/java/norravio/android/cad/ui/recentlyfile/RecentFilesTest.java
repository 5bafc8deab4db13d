/*
 * Exercises the Recent page of MainActivity and RecentFilesRepository under Robolectric. It checks
 * the four samples listed on first run, rows showing name, size, date and picture, a file opened
 * elsewhere arriving at the top, a tapped row starting the viewer and moving up, a missing file
 * being removed, and the table keeping one newest-first row per path. setUp resets the samples
 * flag and empties the database on the io scheduler, so every test starts from an empty table. The
 * tests then build MainActivity and poll with waitFor, which advances the main looper while
 * repository work completes on other threads.
 */
package norravio.android.cad.ui.recentlyfile;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.CADViewerUtils;
import com.NorravioCadUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.quatevik.cadview.CADViewerDwgActivity;

import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.*;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import norravio.android.cad.App;
import norravio.android.cad.R;
import norravio.android.cad.data.FilesDaoDataBase;
import norravio.android.cad.data.RecentFilesRepository;
import norravio.android.cad.data.UserInfoRepository;
import norravio.android.cad.data.bean.FileEntity;
import norravio.android.cad.ui.main.MainActivity;
import norravio.android.sdk.util.SPManager;

import org.apache.commons.io.IOUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RecentFilesTest {

    @Before
    public void setUp() {
        SPManager.INSTANCE.setShowSplashPrivacy(false); // what an earlier "agree" stored
        // False means the page adds the four samples when first shown.
        UserInfoRepository.getInstance().setHasShownSamples(false);
        // Clearing runs on the io scheduler and is not awaited, so the next line polls until a
        // read returns no rows.
        Schedulers.io().scheduleDirect(() -> FilesDaoDataBase.getInstance().clearAllTables());
        waitFor(() -> rows().isEmpty());
    }

    @Test
    public void recentPageListsSamplesOpensRowsAndReloads() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recentRecyclerView);
        List<FileEntity> data = adapter(list).getData();
        waitFor(() -> data.size() == 4);
        assertEquals(new HashSet<>(Arrays.asList("sample0", "sample1", "sample2", "sample3")),
                data.stream().map(e -> e.name).collect(Collectors.toSet()));
        assertNewestFirst(data);
        String first = data.get(0).name;
        assertEquals(first, text(row(list, 0), R.id.tv_file_name));
        // The size text is the asset's byte length followed by " bytes".
        assertEquals(IOUtils.toByteArray(App.context.getAssets().open(first + ".dwg")).length + " bytes",
                text(row(list, 0), R.id.tv_file_size));
        // A sample row's date is today's, formatted yy/MM/dd.
        assertEquals(new SimpleDateFormat("yy/MM/dd").format(new Date()), text(row(list, 0), R.id.tv_file_modify_time));
        assertNotEquals(R.drawable.icon_dwg, picture(row(list, 0))); // the sample's picture

        // opened elsewhere: the viewer saved a thumbnail and its open listener records the file
        File other = new File(App.context.getExternalFilesDir(null), "other.dwg");
        assertTrue(other.createNewFile());
        // The thumbnail goes in the folder and under the name CADViewerUtils computes for this
        // path: an 8x8 PNG.
        try (FileOutputStream out = new FileOutputStream(new File(CADViewerUtils.getThumbnailFolderPath(),
                CADViewerUtils.generateThumbnailFileName(other.getAbsolutePath(), "other.dwg")))) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Recording the open adds a fifth row, newest, so it must land at index 0.
        NorravioCadUtils.get().notifyFileOpened(other);
        waitFor(() -> data.size() == 5 && data.get(0).name.equals("other.dwg"));
        assertNotEquals(R.drawable.icon_dwg, picture(row(list, 0))); // the thumbnail

        FileEntity last = data.get(4);
        // Row 4 is the oldest; scrolling first makes sure a view holder exists for it.
        list.scrollToPosition(4);
        row(list, 4).performClick();
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(CADViewerDwgActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(last.absolutePath, started.getStringExtra("file"));
        assertEquals(last.name, started.getStringExtra("name"));
        // Opening records a new time, so the tapped row moves to the top.
        waitFor(() -> data.get(0).absolutePath.equals(last.absolutePath));
        assertNewestFirst(data);

        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipeRefresh);
        // Refreshing is set first, so the check below proves the reload turned it off; the count
        // stays 5 because nothing new was recorded.
        swipe.setRefreshing(true);
        swipe(swipe);
        waitFor(() -> !swipe.isRefreshing());
        assertEquals(5, data.size());
    }

    @Test
    public void goneFileIsRemovedWithToastAndEmptyTableShowsEmptyPage() {
        // With samples marked as shown, only the saved row appears.
        UserInfoRepository.getInstance().setHasShownSamples(true);
        // The path does not exist, so the tap below must not start the viewer.
        RecentFilesRepository.getInstance().saveRecentlyOpenedFile(new FileEntity("/gone/x.dwg"));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recentRecyclerView);
        waitFor(() -> adapter(list).getData().size() == 1);
        assertEquals(R.drawable.icon_dwg, picture(row(list, 0))); // no thumbnail
        row(list, 0).performClick();
        assertEquals(App.context.getString(R.string.file_not_exist), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // The row has to leave both the adapter and the table.
        waitFor(() -> adapter(list).getData().isEmpty() && rows().isEmpty());
        // With no data, row 0's view is the empty page, a TextView.
        assertEquals(App.context.getString(R.string.empty_recent_files), ((TextView) row(list, 0)).getText().toString());
    }

    /** Rules of the table: newest first, one row per path (re-recording moves it to the top). */
    @Test
    public void repositoryKeepsNewestFirstAndOneRowPerPath() throws Exception {
        RecentFilesRepository repository = RecentFilesRepository.getInstance();
        // a.dwg is recorded twice, and the 5 ms sleeps keep the times distinct. The expected order
        // is a, c, b: a's second record replaces its first.
        for (String path : new String[]{"/d/a.dwg", "/d/b.dwg", "/d/c.dwg", "/d/a.dwg"}) {
            repository.saveRecentlyOpenedFile(new FileEntity(path));
            Thread.sleep(5);
        }
        waitFor(() -> paths().equals(Arrays.asList("/d/a.dwg", "/d/c.dwg", "/d/b.dwg")));
        repository.removeRecentlyOpenedFile(new FileEntity("/d/c.dwg"));
        waitFor(() -> paths().equals(Arrays.asList("/d/a.dwg", "/d/b.dwg")));
    }

    private static List<FileEntity> rows() {
        // blockingFirst takes only the query's first emission, the table as it stands now.
        return RecentFilesRepository.getInstance().getAllRecentlyOpenedFile().subscribeOn(Schedulers.io()).blockingFirst();
    }

    private static List<String> paths() {
        return rows().stream().map(e -> e.absolutePath).collect(Collectors.toList());
    }

    private static void assertNewestFirst(List<FileEntity> entities) {
        for (int i = 1; i < entities.size(); i++) {
            // Equal times pass; only a row strictly newer than the one above it fails.
            assertFalse(entities.get(i).lastOpenTime.after(entities.get(i - 1).lastOpenTime));
        }
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The resource id of the picture the row shows once loaded (-1 for a decoded image file). */
    private static int picture(View row) {
        ImageView view = row.findViewById(R.id.iv_file_preview);
        waitFor(() -> view.getDrawable() != null);
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @SuppressWarnings("unchecked")
    public static BaseQuickAdapter<FileEntity, ?> adapter(RecyclerView list) {
        return (BaseQuickAdapter<FileEntity, ?>) list.getAdapter();
    }

    public static View row(RecyclerView list, int position) {
        // Holders exist only after a layout pass, which idling the looper brings about.
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** What a pull-down gesture ends in: the layout's refresh listener is called. */
    public static void swipe(SwipeRefreshLayout layout) throws Exception {
        Field field = SwipeRefreshLayout.class.getDeclaredField("mListener");
        field.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) field.get(layout)).onRefresh();
    }

    /** Idles the main looper (advancing its clock) until the condition holds; io work runs meanwhile. */
    public static void waitFor(BooleanSupplier condition) {
        // The loop stops after 500 tries, and the final assert checks once more so a late success
        // still passes.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue("condition not reached in 5 s", condition.getAsBoolean());
    }
}
