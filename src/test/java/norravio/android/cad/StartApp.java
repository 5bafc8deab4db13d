/*
 * Starts MainActivity as a launch on a device would, optionally seeding a MediaStoreProvider and a
 * device account from system properties first. The launcher intent is used, or a VIEW intent when
 * start.drawing names a file. After idling, the window and any showing DialogFragment are drawn
 * into one bitmap and written out as a PNG. Nothing is asserted, so the run fails only by an
 * exception.
 */
package norravio.android.cad;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import java.io.File;
import java.io.FileOutputStream;

import devicestub.MediaStoreProvider;
import norravio.android.cad.ui.main.MainActivity;
import norravio.android.sdk.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start: what Android does at launch, under Robolectric (this app's host here). Not part of the
 * test run; README: mvn test -Dtest=StartApp [-Dstart.drawing=FILE] [-Dstart.media=FOLDER]
 * [-Dstart.account.user=U -Dstart.account.token=T -Dstart.account.server=URL].
 * What a device would hold (an account, a media index) is set up only from these properties.
 * The screen is saved to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp {

    @Test
    public void start() throws Exception {
        App app = (App) org.robolectric.RuntimeEnvironment.getApplication();
        String media = System.getProperty("start.media");
        if (media != null) {
            // The root is set before the provider is created under the authority.
            MediaStoreProvider.setRoot(new File(media));
            ProviderInfo info = new ProviderInfo();
            // media is the MediaStore authority, so the app's MediaStore queries resolve to this
            // provider.
            info.authority = "media";
            Robolectric.buildContentProvider(MediaStoreProvider.class).create(info);
        }
        String user = System.getProperty("start.account.user");
        if (user != null) {
            AccountManager am = AccountManager.get(app);
            // The account type and bundle keys match those addAccount in MainActivityTest uses for
            // quick login.
            Account account = new Account(user, Constants.NORRAVIO_ACCOUNT_TYPE);
            Bundle data = new Bundle();
            data.putString(Constants.KEY_ACCOUNT_MANAGER_USER_NAME, user);
            // If start.account.server is absent, the stored server value is null.
            data.putString(Constants.KEY_ACCOUNT_MANAGER_SERVER_URI, System.getProperty("start.account.server"));
            // The account gets no password; the token goes under the full-access type and is null
            // when start.account.token is absent.
            am.addAccountExplicitly(account, null, data);
            am.setAuthToken(account, Constants.AUTHTOKEN_TYPE_FULL_ACCESS, System.getProperty("start.account.token"));
        }
        // The same intent a launcher tap sends.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        String drawing = System.getProperty("start.drawing");
        if (drawing != null) {
            // Replaces the launcher intent with a VIEW of the file, made explicit so it reaches
            // MainActivity.
            intent = new Intent(Intent.ACTION_VIEW, Uri.fromFile(new File(drawing)));
            intent.setClass(app, MainActivity.class);
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Runs posted work such as fragment transactions and dialogs before anything is drawn.
        ShadowLooper.idleMainLooper();
        View root = activity.getWindow().getDecorView();
        // Sized from the decor view after layout; the qualifiers give the screen size, and NATIVE
        // graphics mode makes draw produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        // Dialogs sit in their own windows outside the decor view, so each showing one is drawn
        // separately on top.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            Dialog dialog = f instanceof DialogFragment ? ((DialogFragment) f).getDialog() : null;
            if (dialog != null && dialog.isShowing()) {
                View d = dialog.getWindow().getDecorView();
                // save and restore keep one dialog's translation from shifting the next.
                canvas.save();
                // Centres the dialog; for example a 1080-pixel-wide root and a 900-pixel dialog
                // give an x offset of (1080 - 900) / 2 = 90.
                canvas.translate((root.getWidth() - d.getWidth()) / 2f, (root.getHeight() - d.getHeight()) / 2f);
                d.draw(canvas);
                canvas.restore();
            }
        }
        File out = new File("target/start.png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            // PNG is lossless, so the quality value has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Started " + activity.getClass().getName() + "; screen saved to " + out.getAbsolutePath());
    }
}
