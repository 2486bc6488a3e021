/*
 * Runs the settings screen's update check against a local HTTP server on a free port. UpdateServer
 * serves a version reply and a seeded 50 000-byte apk, NetAddress.UPDATE_URL is pointed at it, and
 * each test inspects the toast or dialog that follows. The request's callback is posted to the
 * main looper, so the wait idles that looper between sleeps. The server is stopped after every
 * test.
 */
package com.cyrenix.mitest;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cyrenix.mitest.base.NetAddress;
import com.cyrenix.mitest.tool.DeleteDialog;
import com.cyrenix.mitest.tool.DeleteUpdateDialog;
import com.cyrenix.mitest.tool.UpdateDialog;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;
import java.util.function.BooleanSupplier;

import updateserver.UpdateServer;

@RunWith(RobolectricTestRunner.class)
public class SettingsUpdateTest {
    /**
     * Kept in a field so stopServer can stop it even when an assertion failed.
     */
    private HttpServer server;
    /**
     * Served as the apk and reused as cache content in the clearing test.
     */
    private final byte[] apk = new byte[50_000];

    @After
    public void stopServer() {
        if (server != null) {
            server.stop(0);
        }
    }

    private SettingActivity checkUpdate(String versionCode, String state) throws Exception {
        // Seed 7 gives the same bytes on every run.
        new Random(7).nextBytes(apk);
        File file = File.createTempFile("offer", ".apk");
        Files.write(file.toPath(), apk);
        // Port 0 lets the system pick a free port, read back when the URL is built; "2.0" is the
        // version name and the last argument the upgrade text.
        server = UpdateServer.start(0, file.toPath(), versionCode, "2.0", state, "修复若干问题");
        return pressCheckUpdate();
    }

    // points the app at the running server and presses 检查更新
    private SettingActivity pressCheckUpdate() throws Exception {
        // UPDATE_URL is a static field, so it keeps its value across tests in the same JVM; each
        // test sets it before pressing.
        NetAddress.UPDATE_URL = "http://127.0.0.1:" + server.getAddress().getPort() + "/data/shoudiantong.asp";
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        activity.findViewById(R.id.ll_check_update).performClick();
        // Waits until either a dialog or a toast has appeared.
        waitFor(() -> ShadowDialog.getLatestDialog() != null || ShadowToast.getLatestToast() != null);
        return activity;
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 200 rounds of 25 ms, about 5 s, running the main looper's posted tasks each round;
        // it returns without failing on timeout.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static String text(TextView view) {
        return view.getText().toString();
    }

    @Test
    public void sameVersionIsTheLatest() throws Exception {
        // A server versionCode of "1" counts as not newer.
        checkUpdate("1", "1");
        assertEquals("当前已是最新版本！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aReplyThatIsNotTheVersionIsAFailedCheck() throws Exception {
        // A 200 reply whose body is HTML instead of version JSON must end in the failed-check
        // toast.
        server = HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] page = "<html>服务器错误</html>".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        server.start();
        pressCheckUpdate();
        assertEquals("检查更新失败！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void newerVersionWithStateZeroOffersTheUpdate() throws Exception {
        // State "0" gives a DeleteUpdateDialog; its positive button only closes it.
        checkUpdate("2", "0");
        DeleteUpdateDialog dialog = (DeleteUpdateDialog) ShadowDialog.getLatestDialog();
        assertEquals("版本：2.0", text(dialog.getTv_dialog_point()));
        assertEquals("修复若干问题", text(dialog.getTv_dialog_content()));
        dialog.getTv_dialog_pos().performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void newerVersionDownloadsSavesAndInstalls() throws Exception {
        // Permission and mounted storage are set first, so the download starts without a
        // permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        SettingActivity activity = checkUpdate("2", "1");
        UpdateDialog dialog = (UpdateDialog) ShadowDialog.getLatestDialog();
        assertEquals("版本：2.0", text(dialog.getTv_dialog_point()));
        assertEquals("修复若干问题", text(dialog.getTv_dialog_content()));

        File saved = new File(Environment.getExternalStorageDirectory(), "cal/Set.apk");
        // The install intent the app is expected to start: the saved file through the file
        // provider's content URI.
        Intent install = new Intent(Intent.ACTION_VIEW).setDataAndType(
                android.net.Uri.parse("content://com.cyrenix.mitest.fileProvider/cal/Set.apk"),
                "application/vnd.android.package-archive");
        // Registers a handler so a lookup of an activity for this intent finds one.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(install, new android.content.pm.ResolveInfo());
        // The negative button starts the download and shows a progress dialog.
        dialog.getTv_dialog_neg().performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // The progress dialog closing marks the end of the download.
        waitFor(() -> !progress.isShowing());

        assertArrayEquals(apk, Files.readAllBytes(saved.toPath()));
        // Progress text is digits followed by %, as in "100%".
        assertTrue(text(progress.findViewById(R.id.tv_progress)).matches("\\d+%"));
        FrameLayout parent = new FrameLayout(activity);
        // Notification 1's remote view is inflated into a throwaway parent to read its text.
        TextView status = shadowOf(notifications).getNotification(1).contentView.apply(activity, parent)
                .findViewById(R.id.content_view_text1);
        assertEquals("计算器 下载完成！", text(status));
        // no permission yet to install packages: the system's page for it is started last
        Intent settings = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.getAction());
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(install.getData(), started.getData());
        assertEquals(install.getType(), started.getType());
        // Flags must equal the read grant exactly, so no other flag may be set.
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, started.getFlags());
    }

    @Test
    public void refusedStoragePermissionIsReported() throws Exception {
        // Storage permission is not granted here, so the negative button asks for it.
        SettingActivity activity = checkUpdate("2", "1");
        ((UpdateDialog) ShadowDialog.getLatestDialog()).getTv_dialog_neg().performClick();
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        // Request code 1 is answered with two denials.
        activity.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals("获取文件读写权限失败！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void clearingTheCacheDeletesItsFiles() throws Exception {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // A file inside a subfolder checks that clearing empties the cache folder completely, not
        // only its top level.
        File cached = new File(activity.getCacheDir(), "pages/page.bin");
        cached.getParentFile().mkdirs();
        Files.write(cached.toPath(), apk);
        activity.findViewById(R.id.ll_clear_cache).performClick();
        ((DeleteDialog) ShadowDialog.getLatestDialog()).getTv_dialog_neg().performClick();
        assertFalse(cached.exists());
        assertEquals(0, activity.getCacheDir().list().length);
        assertEquals("缓存已清理！", ShadowToast.getTextOfLatestToast());
    }
}
