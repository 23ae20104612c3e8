/*
 * Drives the feedback screen against the test server in Robolectric: PNG files are written to
 * external storage, picked in the gallery dialog, shown as tiles in the result grid and submitted
 * with text. The helpers work in a fixed order: photos writes the files, a click on an add control
 * opens the gallery, pick taps files in that open dialog and closes it, and tiles lays the screen
 * out before it reads the RecyclerView's children. Each test then checks the tiles, the toasts,
 * the progress dialog and what the server store holds afterwards.
 */
package setting;

import android.Manifest;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import comcom.traffic.MainActivity;
import comcom.traffic.ShellTest;
import comcom.traffic.R;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** F1 feedback with up to nine photos: permissions, gallery pick, tiles, compressed uploads, submit. */
public class FeedbackTest extends ShellTest {
    /**
     * The exact list and order the screen requests; the first test compares the request to it
     * element by element, so reordering either side fails it.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA};

    @Test
    public void feedbackWithTwoPhotos() throws Exception {
        loginAs("13800000001");
        List<String> photos = photos(2);
        MainActivity main = launch();
        // The bottom-right control of the home page must start FeedbackActivity, which follow
        // asserts before it builds the screen from that intent.
        click(main, R.id.home_downright);
        FeedbackActivity a = follow(main, FeedbackActivity.class);
        ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
        assertEquals(Arrays.asList(PERMISSIONS), Arrays.asList(asked.requestedPermissions));
        shadowOf((android.app.Application) app).grantPermissions(PERMISSIONS);
        // Every result is 0 (granted), so no permission toast comes before the picking.
        a.onRequestPermissionsResult(asked.requestCode, PERMISSIONS, new int[]{0, 0, 0});

        a.findViewById(R.id.feed_addimage).performClick();
        pick(photos);
        // Once photos are picked, the big add button hides and the grid shows two photo tiles and
        // one trailing add tile.
        assertEquals(View.GONE, a.findViewById(R.id.feed_addimage).getVisibility());
        assertEquals("[photo, photo, add]", tiles(a).toString());

        ((EditText) a.findViewById(R.id.fd_content)).setText("3号桩充电枪接触不良");
        ((EditText) a.findViewById(R.id.fb_contact)).setText("13800000001");
        a.findViewById(R.id.feedbaksubmit).performClick();
        // Submitting uploads the images and posts the text on OkHttp threads, so the test idles
        // until the screen finishes.
        waitFor(a::isFinishing);
        assertEquals("提交成功，感谢您的反馈", ShadowToast.getTextOfLatestToast());
        JsonObject sent = server.store().list("feedbacks").get(0);
        assertEquals("3号桩充电枪接触不良", sent.get("content").getAsString());
        assertEquals("13800000001", sent.get("contact").getAsString());
        assertEquals(2, sent.getAsJsonArray("images").size());
    }

    @Test
    public void ninePhotosLeaveNoAddTile() throws Exception {
        loginAs("13800000002");
        List<String> photos = photos(9);
        // Built directly, without MainActivity; no permissions are granted, yet the add button
        // still opens the gallery.
        FeedbackActivity a = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        a.findViewById(R.id.feed_addimage).performClick();
        pick(photos);
        assertEquals(9, tiles(a).size());
        assertFalse(tiles(a).contains("add"));
    }

    @Test
    public void deleteAddAgainRefusalsAndDeniedPermissions() throws Exception {
        loginAs("13800000001");
        List<String> photos = photos(3);
        FeedbackActivity a = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        // Results -1, 0, -1 deny storage and camera; two toasts follow, the last about the camera.
        a.onRequestPermissionsResult(shadowOf(a).getLastRequestedPermission().requestCode, PERMISSIONS, new int[]{-1, 0, -1});
        assertEquals("请到设置-权限管理中开启相机权限", ShadowToast.getTextOfLatestToast());
        assertEquals(2, ShadowToast.shownToastCount());

        a.findViewById(R.id.feed_addimage).performClick();
        pick(photos.subList(0, 2));
        RecyclerView grid = a.findViewById(R.id.rvResultPhoto);
        // The RecyclerView has no children until it is laid out, so getChildAt would return null
        // without this.
        layout(a);
        // The delete mark on the first tile drops that photo: two photos become one, plus the add
        // tile.
        grid.getChildAt(0).findViewById(R.id.fb_cha).performClick();
        layout(a);
        assertEquals("[photo, add]", tiles(a).toString());
        // The add tile opens the gallery with the photo still picked; one more makes two.
        grid.getChildAt(1).findViewById(R.id.fb_add).performClick();
        // The gallery reopens counting the photo already picked toward the nine, so its done
        // button reads 1/9.
        assertNotNull(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "完成(1/9)"));
        pick(photos.subList(2, 3));
        assertEquals("[photo, photo, add]", tiles(a).toString());

        // No text: the server refuses and the screen stays.
        a.findViewById(R.id.feedbaksubmit).performClick();
        // The refusal comes back from the server, so the toast is waited for rather than read at
        // once.
        waitForToast("请填写您的意见");
        assertFalse(a.isFinishing());
        assertTrue(server.store().list("feedbacks").isEmpty());
        // Without photos the text goes at once, with no uploads.
        FeedbackActivity b = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        // Upload count taken before submitting; an unchanged count afterwards shows a text-only
        // submit uploads nothing.
        int uploads = server.store().list("uploads").size();
        ((EditText) b.findViewById(R.id.fd_content)).setText("建议增加夜间客服");
        b.findViewById(R.id.feedbaksubmit).performClick();
        waitFor(b::isFinishing);
        assertEquals(0, server.store().list("feedbacks").get(0).getAsJsonArray("images").size());
        assertEquals(uploads, server.store().list("uploads").size());
    }

    /** Image files on external storage, where the gallery looks. */
    private List<String> photos(int n) throws Exception {
        // The folder the gallery lists; mkdirs is needed because external storage starts empty.
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        dir.mkdirs();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            Bitmap b = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
            // The red channel grows 20 per index, so the files differ from one another; up to n =
            // 12 it stays within 0 to 255 (12 × 20 = 240).
            b.eraseColor(Color.rgb(20 * i, 100, 200));
            File f = new File(dir, "IMG_" + i + ".png");
            try (FileOutputStream out1 = new FileOutputStream(f)) {
                b.compress(Bitmap.CompressFormat.PNG, 100, out1);
            }
            out.add(f.getAbsolutePath());
        }
        return out;
    }

    /** Taps these files in the open gallery, then its done button. */
    private void pick(List<String> files) throws Exception {
        Dialog gallery = ShadowDialog.getLatestDialog();
        assertTrue(gallery.isShowing());
        GridView grid = gridIn(gallery.getWindow().getDecorView());
        for (String f : files) {
            for (int i = 0; i < grid.getAdapter().getCount(); i++) {
                // Gallery items are matched by absolute path; the click passes no view, with
                // position and id both i.
                if (grid.getAdapter().getItem(i).equals(f)) grid.performItemClick(null, i, i);
            }
        }
        View done = null;
        for (String t : texts(gallery.getWindow().getDecorView())) {
            // The done label carries the running count, e.g. 完成(2/9), so it is found by its prefix
            // and the last match is used.
            if (t.startsWith("完成(")) done = find(gallery.getWindow().getDecorView(), t);
        }
        done.performClick();
        // Done must close the gallery before the tiles are read.
        assertFalse(gallery.isShowing());
    }

    /** The grid's tiles as "photo" or "add" by what each shows. */
    private List<String> tiles(FeedbackActivity a) throws Exception {
        layout(a);
        RecyclerView grid = a.findViewById(R.id.rvResultPhoto);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            View t = grid.getChildAt(i);
            boolean photo = t.findViewById(R.id.ivPhoto).getVisibility() == View.VISIBLE && t.findViewById(R.id.fb_cha).getVisibility() == View.VISIBLE;
            boolean add = t.findViewById(R.id.fb_add).getVisibility() == View.VISIBLE;
            // A tile showing both a photo and the add control, or neither, reads "?" and so fails
            // any expected list.
            out.add(photo == add ? "?" : photo ? "photo" : "add");
        }
        return out;
    }

    private void layout(FeedbackActivity a) throws Exception {
        // An always-true condition makes waitFor idle the main looper once, running pending posts
        // before layout.
        waitFor(() -> true);
        View root = a.getWindow().getDecorView();
        // A fixed 1080 by 4000 exact size gives the grid a measured size to lay out its rows in.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 4000);
    }

    private static GridView gridIn(View v) {
        if (v instanceof GridView) return (GridView) v;
        // Depth-first search returning the first GridView met; the loop ends at once for a view
        // that is not a ViewGroup.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            GridView g = gridIn(((ViewGroup) v).getChildAt(i));
            if (g != null) return g;
        }
        return null;
    }

    @Test
    public void cancelledPickMissingPhotoAndFailedUploads() throws Exception {
        String token = loginAs("13800000001");
        List<String> photos = photos(9);
        File first = new File(photos.get(0));
        // The bytes are kept to restore the file after deleting it and to check later that the
        // compressed upload left it unchanged.
        byte[] original = Files.readAllBytes(first.toPath());
        FeedbackActivity a = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        a.findViewById(R.id.feed_addimage).performClick();
        pick(photos.subList(0, 1));
        layout(a);
        ((RecyclerView) a.findViewById(R.id.rvResultPhoto)).getChildAt(1).findViewById(R.id.fb_add).performClick();
        // Cancelling the gallery instead of pressing done leaves the tiles as they were.
        ShadowDialog.getLatestDialog().cancel();
        assertEquals("[photo, add]", tiles(a).toString());
        ((EditText) a.findViewById(R.id.fd_content)).setText("充电桩屏幕不亮");
        Dialog progress = (Dialog) field(a, "pDialog");
        // With the file gone, submit shows the missing-image toast and must dismiss the progress
        // dialog.
        first.delete();
        a.findViewById(R.id.feedbaksubmit).performClick();
        waitForToast("请检查图片是否存在");
        assertFalse(progress.isShowing());
        // Restoring the same bytes lets the next submit go through with one image.
        Files.write(first.toPath(), original);
        a.findViewById(R.id.feedbaksubmit).performClick();
        waitFor(a::isFinishing);
        assertEquals(1, server.store().list("feedbacks").get(0).getAsJsonArray("images").size());
        // Compression for upload writes elsewhere; the picked file still holds its original bytes.
        assertArrayEquals(original, Files.readAllBytes(first.toPath()));

        FeedbackActivity b = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        b.findViewById(R.id.feed_addimage).performClick();
        pick(photos);
        progress = (Dialog) field(b, "pDialog");
        String domain = utils.Constants.Domain;
        // Opening and closing a socket on port 0 yields a free local port with no listener, so
        // requests to it fail and the screen shows 请求失败.
        try (ServerSocket closed = new ServerSocket(0)) {
            utils.Constants.Domain = "http://127.0.0.1:" + closed.getLocalPort();
        }
        b.findViewById(R.id.feedbaksubmit).performClick();
        waitForToast("请求失败");
        assertFalse(progress.isShowing());
        // With the server reachable again, dropping the token makes it answer as logged out, which
        // the screen shows as 请先登录.
        utils.Constants.Domain = domain;
        server.store().dropToken(token);
        b.findViewById(R.id.feedbaksubmit).performClick();
        waitForToast("请先登录");
        assertFalse(progress.isShowing());
    }
}
