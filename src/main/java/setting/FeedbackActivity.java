/*
 * Lets the user enter feedback text and a contact, pick up to nine photos and send them. The path
 * list holds the picked paths plus a trailing "1" marker while eight or fewer are held; the add
 * and delete listeners, the picker callback and the submit click share it. On submit each photo is
 * re-encoded on its own thread until it is 200 KB or less, written to a file and uploaded by its
 * own OkHttp call, and the returned URLs gather in uploadimagelist. When their count equals the
 * photo count, feedbacksubmit posts text, contact and URLs as JSON; with no photos it posts at
 * once.
 */
package setting;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.yancy.gallerypick.config.GalleryConfig;
import com.yancy.gallerypick.config.GalleryPick;
import com.yancy.gallerypick.inter.IHandlerCallBack;

import comcom.traffic.R;

import e.PhotoAdapter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import login.Login;
import login.LoginPWActivity;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import utils.BaseAPPActivity;
import utils.Constants;
import utils.DensityUtil;
import utils.GlideImageLoader;
import utils.Okhttputils;
import utils.PictureManageUtil;
import utils.SPUtils;

import wight.MyProgressDialog;

public class FeedbackActivity extends BaseAPPActivity implements View.OnClickListener {

    /**
     * Side of one grid cell: a third of the screen width in pixels, e.g. 1080 px gives 360. It
     * sizes the adapter cells and the standalone add image.
     */
    private int itemWidth;
    private RecyclerView recyclerView;
    /**
     * Picked photo paths in selection order, plus the string "1" as the last entry whenever eight
     * or fewer photos are held. This list is passed to the adapter and to the gallery config, and
     * the upload loops index into it.
     */
    private List<String> path = new ArrayList<>();
    private PhotoAdapter photoAdapter;
    private GalleryConfig galleryConfig;
    /**
     * Screen width from the default display, passed to PictureManageUtil.getCompressBm together
     * with each photo path.
     */
    private int width;
    private MyProgressDialog pDialog;

    private ImageView feed_addimage;
    /**
     * Created with the activity on the main thread, so its runnables run there. Upload threads and
     * OkHttp callbacks post through it for request setup and for every dialog and toast change.
     */
    private Handler handler = new Handler();
    private EditText fd_contact;
    private EditText fb_content;
    /**
     * Image URLs returned by the upload endpoint for the current submit. A new list is made on
     * each submit and after each pick, and the upload callbacks lock on the list object while
     * adding to it and counting it.
     */
    private List<String> uploadimagelist;
    private Okhttputils instanse;
    /**
     * Read once in onCreate from SPUtils under the key "token", with an empty string as default.
     * It goes in the query of every upload and in the submit body.
     */
    private String token;
    private static final String TAG = "TAG";
    private static final int PERMISSIONS_REQUEST_READ_CONTACTSc = 10022;
    /**
     * Request code passed by getPersimmions; onRequestPermissionsResult reacts only to this code.
     */
    private static final int PERMISSIONS_REQUEST_READ_CONTACTS = 10023;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Adjust-pan keeps the focused text field in view by panning the window instead of
        // resizing the layout.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.activity_feedback);
        // Shared Okhttputils instance, used only by feedbacksubmit; the photo uploads build their
        // own clients.
        instanse = Okhttputils.Instanse();
        token = (String) SPUtils.get(FeedbackActivity.this, "token", "");
        pDialog = new MyProgressDialog(this);
        ImageView fb_back = findViewById(R.id.fb_back);
        fb_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        itemWidth = getResources().getDisplayMetrics().widthPixels / 3;
        recyclerView = super.findViewById(R.id.rvResultPhoto);
        // Three columns match itemWidth, so a full set of nine photos fills three rows.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        Button feedbaksubmit = findViewById(R.id.feedbaksubmit);
        feedbaksubmit.setOnClickListener(this);
        // Must run before the gallery can be opened: it requests permissions and builds
        // galleryConfig, which the add listener and feed_addimage both use.
        initHead();
        WindowManager wm = (WindowManager) this.getSystemService(this.WINDOW_SERVICE);

        width = wm.getDefaultDisplay().getWidth();
         fd_contact = findViewById(R.id.fb_contact);//联系方式
         fb_content = findViewById(R.id.fd_content);//意见

        // The adapter receives the same path list that the picker callback and the listeners edit,
        // so each edit below is followed by notifyDataSetChanged.
        photoAdapter = new PhotoAdapter(this, path, itemWidth);
        recyclerView.setAdapter(photoAdapter);

        photoAdapter.setOnAddListener(new PhotoAdapter.OnAddListener() {
            @Override
            public void add() {
                // Drops the last entry, which is the "1" marker while eight or fewer photos are
                // held, so the picker gets only real paths as its preselection. E.g. [a, b, "1"]
                // becomes [a, b] before the gallery opens, and onCancel puts the marker back if
                // nothing is picked. The size check keeps remove from running on an empty list.
                if (path.size() >= 1) {
                    path.remove(path.size() - 1);
                    // Refreshes the preselected paths on the config's builder, since path has
                    // changed since initHead built the config.
                    galleryConfig.getBuilder().pathList(path);
                    GalleryPick.getInstance().setGalleryConfig(galleryConfig).open(FeedbackActivity.this);
                }
            }
        });

        photoAdapter.setOnDeletListener(new PhotoAdapter.OnDeletListener() {

            @Override
            public void delet(int i) {
                // Removes the tapped entry, then restores the marker if it is absent and there is
                // room. E.g. nine photos with no marker: deleting one leaves eight, "1" is
                // appended, and the list has nine entries. Deleting the last photo leaves ["1"],
                // which submit treats as no photos.
                path.remove(i);
                photoAdapter.notifyDataSetChanged();
                if (!path.contains("1")) {
                    if (path.size() <= 8) {
                        path.add("1");
                        photoAdapter.notifyDataSetChanged();
                    }
                }
            }
        });
        // Add image sized to a grid cell, itemWidth + 2 wide and itemWidth high, e.g. 362 by 360
        // on a 1080 px screen.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemWidth + 2, itemWidth);

        feed_addimage = super.findViewById(R.id.feed_addimage);
        feed_addimage.setLayoutParams(params);
        // Shown only until the first successful pick; onSuccess then hides it and shows the grid
        // in its place.
        feed_addimage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                GalleryPick.getInstance().setGalleryConfig(galleryConfig).open(FeedbackActivity.this);
            }
        });
    }





    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.feedbaksubmit://提交意见
                // A fresh list per submit, so URLs from an earlier attempt are not counted. It is
                // also the lock object for this submit's upload callbacks.
                uploadimagelist = new ArrayList<>();
                // A marker is appended whenever eight or fewer photos are held, so a single entry
                // is just the marker and an empty list means nothing was picked. Both cases go to
                // the else branch and submit with no images.
                if (path.size() > 1) {
                    pDialog.show();
                    // No marker means nine photos, the picker's limit, so every entry is a real
                    // path and is uploaded.
                    if (!path.contains("1")) {
                        for (int i = 0; i < path.size(); i++) {
                            final int finalI = i;
                            // One thread per photo keeps the bitmap decoding and compression off
                            // the main thread. The threads run in parallel, so their uploads
                            // finish in any order.
                            new Thread() {
                                public void run() {
                                    super.run();
                                    try {
                                        // The quality-100 JPEG of this bitmap sets the starting
                                        // size for the loop below.
                                        Bitmap bitmap = PictureManageUtil.getCompressBm(path.get(finalI), width);
                                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                                        // Quality drops by 20 before each re-encode (100, 80, 60
                                        // and on) until the byte count divided by 1024, in whole
                                        // numbers, is 200 or less. E.g. 204,800 bytes gives 200
                                        // and stops; 205,824 gives 201 and goes on.
                                        int options = 100;
                                        Log.d(TAG, "没压缩" + baos.toByteArray().length / 1024);
                                        while (baos.toByteArray().length / 1024 > 200) {  //循环判断如果图片大于200kb,继续压缩
                                            baos.reset();//重置baos即清空baos
                                            options -= 20;//每次都减少20
                                            bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);//这里压缩options%，把压缩后的数据存放到baos中
                                            Log.d(TAG, "压缩比例" + options);
                                        }
                                        // DensityUtil.filewrite turns the final bytes into the
                                        // File that the request body reads. The byte stream is
                                        // closed only after its bytes are taken.
                                        final File filewrite = DensityUtil.filewrite(baos.toByteArray());
                                        baos.close();
                                        // Request building and enqueue are posted to the main
                                        // thread; enqueue then runs the network call on OkHttp's
                                        // own threads.
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {

                                                RequestBody requestBody = RequestBody.create(MediaType.parse("application/octet-stream"), filewrite);
                                                // A single form part named "file", with a file name
                                                // taken from System.currentTimeMillis() and sent as
                                                // a raw octet stream.
                                                MultipartBody multipartBody = new MultipartBody.Builder().setType(MultipartBody.FORM)
                                                        .addFormDataPart("file", System.currentTimeMillis() + ".jpg", requestBody)
                                                        .build();

                                                // The token travels in the query string of the
                                                // upload URL, not in the form body.
                                                Request.Builder builder = new Request.Builder()
                                                        .url(Constants.Domain + "/api/feedback/uploadImage?token=" + token)
                                                        .post(multipartBody);
                                                Request request = builder.build();
                                                // A new client for each photo, with a 20 s connect
                                                // and a 30 s write timeout; the read timeout keeps
                                                // OkHttp's default.
                                                OkHttpClient client = new OkHttpClient.Builder()
                                                        .connectTimeout(20, TimeUnit.SECONDS)
                                                        .writeTimeout(30, TimeUnit.SECONDS)
                                                        .build();
                                                Call uploadCall = client.newCall(request);
                                                uploadCall.enqueue(new Callback() {
                                                    @Override
                                                    public void onFailure(Call call, IOException e) {
                                                        Log.e(TAG, "uploadMultiFile() e=" + e);
                                                        // A failed photo closes the dialog and shows the
                                                        // failure toast. Other uploads of the same submit
                                                        // still run and may add URLs, but the count cannot
                                                        // reach the target.
                                                        handler.post(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                if (pDialog != null && pDialog.isShowing()) {
                                                                    pDialog.dismiss();
                                                                }
                                                                Toast.makeText(FeedbackActivity.this, "请求失败", Toast.LENGTH_SHORT).show();
                                                            }
                                                        });
                                                    }

                                                    @Override
                                                    public void onResponse(Call call, Response response) throws IOException {
                                                        // string() reads the whole body once, and the text
                                                        // is parsed as Feedbackimage for its status, errmsg,
                                                        // errcode and image URL.
                                                        String body = response.body().string();
                                                        Log.e(TAG, "uploadMultiFile() response=------------------" + body);
                                                        Gson gson = new Gson();
                                                        Feedbackimage parsed = null;
                                                        try {
                                                            parsed = gson.fromJson(body, Feedbackimage.class);
                                                        } catch (JsonSyntaxException e) {
                                                            // not JSON, such as an error page: handled as a failed upload below
                                                        }
                                                        // A reply that is not JSON or carries no status is
                                                        // routed through onFailure, so the dialog closes and
                                                        // the failure toast shows as for a network error.
                                                        if (parsed == null || parsed.getStatus() == null) {
                                                            onFailure(call, new IOException("no status in the reply"));
                                                            return;
                                                        }
                                                        Feedbackimage feedbackimage = parsed;
                                                        final String errmsg = feedbackimage.getErrmsg();
                                                        String status = feedbackimage.getStatus();
                                                        int errcode = feedbackimage.getErrcode();
                                                        // Only the exact status "success" counts; anything
                                                        // else shows the server's errmsg.
                                                        if (status.equals("success")) {
                                                            // Relies on data being present whenever the status
                                                            // is "success"; its imageUrl is the value kept for
                                                            // submit.
                                                            String headUrl = feedbackimage.getData().getImageUrl();
                                                            Log.i(TAG, "onResponse: -------headUrl-----------" + headUrl);
                                                            // Uploads end on several OkHttp threads: each adds and counts under one lock.
                                                            int uploaded;
                                                            synchronized (uploadimagelist) {
                                                                uploadimagelist.add(headUrl);
                                                                uploaded = uploadimagelist.size();
                                                            }
                                                            Log.i(TAG, "onClick: -----1------uploadimagelist.size()----" + uploadimagelist.size());
                                                            // Submit only when the URL count equals the number
                                                            // of photos. A failed or rejected upload keeps the
                                                            // count short, so nothing is submitted from here;
                                                            // its own branch dismisses the dialog.
                                                            if (uploaded == path.size()) {
                                                                // Runs on the OkHttp callback thread of whichever
                                                                // upload completes the count.
                                                                feedbacksubmit(uploadimagelist);
                                                            }
                                                        } else {         //状态错误
                                                            handler.post(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    if (pDialog != null && pDialog.isShowing()) {
                                                                        pDialog.dismiss();
                                                                    }
                                                                    Toast.makeText(FeedbackActivity.this, errmsg, Toast.LENGTH_SHORT).show();
                                                                }
                                                            });
                                                        }
                                                    }
                                                });
                                            }
                                        });
                                    } catch (FileNotFoundException e) {
                                        // Read or write errors in this thread are only printed; no
                                        // toast is shown, and no upload starts for this photo.
                                        e.printStackTrace();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }.start();
                        }

                    } else {

                        // Stops one short to skip the trailing marker: [a, b, "1"] uploads a and
                        // b.
                        for (int i = 0; i < path.size() - 1; i++) {
                            final int finalI = i;
                            new Thread() {
                                public void run() {
                                    super.run();
                                    try {
                                        Bitmap bitmap = PictureManageUtil.getCompressBm(path.get(finalI), width);
                                        // This branch writes a quality-100 JPEG of the scaled
                                        // bitmap to a copy in the app's cache, leaving the picked
                                        // file as it is, before building the in-memory copy.
                                        File file = new File(path.get(finalI));
                                        // When the picked file is missing, the else branch below
                                        // closes the dialog and shows a toast asking the user to
                                        // check that the picture exists.
                                        if (file.exists()) {
                                            FileOutputStream outputStream = new FileOutputStream(new File(getCacheDir(), file.getName()));
                                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                                            // The in-memory copy below is the one that is
                                            // compressed and uploaded.
                                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                                            Log.d(TAG, "没压缩" + baos.toByteArray().length / 1024);
                                            int options = 100;
                                            // Here the quality is applied before it is lowered, so
                                            // the passes run at 100, 100, 80, 60 and on. That is
                                            // one more pass than the nine-photo branch above needs
                                            // for the same size.
                                            while (baos.toByteArray().length / 1024 > 200) {  //循环判断如果图片大于200kb,继续压缩
                                                baos.reset();//重置baos即清空baos
                                                bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);//这里压缩options%，把压缩后的数据存放到baos中
                                                options -= 20;//每次都减少20
                                                Log.d(TAG, "压缩比例" + options);
                                            }
                                            final File filewrite = DensityUtil.filewrite(baos.toByteArray());
                                            baos.close();
                                            // Same upload request as in the nine-photo branch: one
                                            // form part, token in the query, a new client per
                                            // photo.
                                            handler.post(new Runnable() {
                                                @Override
                                                public void run() {

                                                    RequestBody requestBody = RequestBody.create(MediaType.parse("application/octet-stream"), filewrite);
                                                    MultipartBody multipartBody = new MultipartBody.Builder().setType(MultipartBody.FORM)
                                                            .addFormDataPart("file", System.currentTimeMillis() + ".jpg", requestBody)
                                                            .build();

                                                    Request.Builder builder = new Request.Builder()
                                                            .url(Constants.Domain + "/api/feedback/uploadImage?token=" + token)
                                                            .post(multipartBody);
                                                    Request request = builder.build();
                                                    OkHttpClient client = new OkHttpClient.Builder()
                                                            .connectTimeout(20, TimeUnit.SECONDS)
                                                            .writeTimeout(30, TimeUnit.SECONDS)
                                                            .build();
                                                    Call uploadCall = client.newCall(request);
                                                    uploadCall.enqueue(new Callback() {
                                                        @Override
                                                        public void onFailure(Call call, IOException e) {
                                                            Log.e(TAG, "uploadMultiFile() e=" + e);
                                                            handler.post(new Runnable() {
                                                                // Closes the dialog and shows the failure toast;
                                                                // later replies for this submit cannot reach the
                                                                // target count.
                                                                @Override
                                                                public void run() {
                                                                    if (pDialog != null && pDialog.isShowing()) {
                                                                        pDialog.dismiss();
                                                                    }
                                                                    Toast.makeText(FeedbackActivity.this, "请求失败", Toast.LENGTH_SHORT).show();
                                                                }
                                                            });
                                                        }

                                                        @Override
                                                        public void onResponse(Call call, Response response) throws IOException {
                                                            String body = response.body().string();
                                                            Log.e(TAG, "uploadMultiFile() response=------------------" + body);
                                                            Gson gson = new Gson();
                                                            Feedbackimage parsed = null;
                                                            try {
                                                                parsed = gson.fromJson(body, Feedbackimage.class);
                                                            } catch (JsonSyntaxException e) {
                                                                // not JSON, such as an error page: handled as a failed upload below
                                                            }
                                                            // A reply that is not JSON or carries no status is
                                                            // routed through onFailure, like a network error.
                                                            if (parsed == null || parsed.getStatus() == null) {
                                                                onFailure(call, new IOException("no status in the reply"));
                                                                return;
                                                            }
                                                            Feedbackimage feedbackimage = parsed;
                                                            final String errmsg = feedbackimage.getErrmsg();
                                                            String status = feedbackimage.getStatus();
                                                            int errcode = feedbackimage.getErrcode();
                                                            if (status.equals("success")) {
                                                                String headUrl = feedbackimage.getData().getImageUrl();
                                                                Log.i(TAG, "onResponse: -------headUrl-----------" + headUrl);
                                                                // Uploads end on several OkHttp threads: each adds and counts under one lock.
                                                                int uploaded;
                                                                synchronized (uploadimagelist) {
                                                                    uploadimagelist.add(headUrl);
                                                                    uploaded = uploadimagelist.size();
                                                                }
                                                                Log.i(TAG, "onClick: -----1------uploadimagelist.size()----" + uploadimagelist.size());
                                                                // The target leaves out the marker: three photos
                                                                // plus "1" make four entries, so submit fires when
                                                                // the third URL arrives.
                                                                if (uploaded == path.size() - 1) {
                                                                    feedbacksubmit(uploadimagelist);
                                                                }
                                                            } else {         //状态错误
                                                                // The server's errmsg is shown, and the dialog is
                                                                // closed on the main thread.
                                                                handler.post(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        if (pDialog != null && pDialog.isShowing()) {
                                                                            pDialog.dismiss();
                                                                        }
                                                                        Toast.makeText(FeedbackActivity.this, errmsg, Toast.LENGTH_SHORT).show();
                                                                    }
                                                                });
                                                            }
                                                        }
                                                    });
                                                }
                                            });
                                        } else {
                                            // Toast must be shown on the main thread
                                            handler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (pDialog != null && pDialog.isShowing()) {
                                                        pDialog.dismiss();
                                                    }
                                                    Toast.makeText(FeedbackActivity.this, "请检查图片是否存在", Toast.LENGTH_SHORT).show();
                                                }
                                            });
                                        }
                                    } catch (FileNotFoundException e) {
                                        e.printStackTrace();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }.start();
                        }


                    }
                } else {

                    // No photos: posts at once with the empty list, without showing the progress
                    // dialog.
                    feedbacksubmit(uploadimagelist);
                }

                break;

        }
    }

    /**
     * 意见提交
     */
    private void feedbacksubmit(List<String> uploadimagelist) {
        // Reads both text fields when it is called. On the photo path that is the OkHttp callback
        // thread of the last upload, not the click.
        String contact = fd_contact.getText().toString();
        String content = fb_content.getText().toString();
        // The body carries the token, contact, content and the image URL list, serialized by Gson
        // just below.
        FeedbakSubmit feedbakSubmit = new FeedbakSubmit();
        feedbakSubmit.setToken(token);
        feedbakSubmit.setContact(contact);
        feedbakSubmit.setContent(content);
        feedbakSubmit.setImages(uploadimagelist);
        Gson gson = new Gson();
        String toJson = gson.toJson(feedbakSubmit);
        Log.i(TAG, "feedbacksubmit: --------toJson-------" + toJson);
        // The JSON is both the request body and the input to DensityUtil.md5Post, whose result is
        // appended right after "/api/feedback/submit" in the URL.
        instanse.poststring(Constants.Domain + "/api/feedback/submit" + DensityUtil.md5Post(toJson), toJson, new Okhttputils.OkutListener() {
            @Override
            public void error(Call call, IOException e) {
                // A network failure, or a reply without a status routed here from suseff, closes
                // the dialog and shows the failure toast.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (pDialog != null && pDialog.isShowing()) {
                            pDialog.dismiss();
                        }
                        Toast.makeText(FeedbackActivity.this, "请求失败", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void suseff(Call call, Response response, String result) {
                final String errmsg;
                Gson gson = new Gson();
                Login parsed = null;
                try {
                    // The reply is parsed with the Login class only for its status, errmsg and
                    // errcode.
                    parsed = gson.fromJson(result, Login.class);
                } catch (JsonSyntaxException e) {
                    // not JSON, such as an error page: handled as a failed request below
                }
                if (parsed == null || parsed.getStatus() == null) {
                    error(call, new IOException("no status in the reply"));
                    return;
                }
                Login login = parsed;
                errmsg = login.getErrmsg();
                String status = login.getStatus();
                int errcode = login.getErrcode();
                if (status.equals("success")) {
                    //状态成功
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (pDialog != null && pDialog.isShowing()) {
                                pDialog.dismiss();
                            }
                            // On success, the files under the "tt" folder of external storage are
                            // deleted, then the server's message is shown and this screen closes.
                            String absolutePath = Environment.getExternalStorageDirectory().getAbsolutePath();
                            File file = new File(absolutePath, "/tt");
                            DensityUtil.deleteAllFiles(file);
                            Toast.makeText(FeedbackActivity.this, errmsg, Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    });

                } else {
                    // Expired, frozen and not-logged-in codes set the shared Constants.isPastDue
                    // flag and open the password login screen. This activity is not finished, so
                    // it stays beneath the login screen.
                    if (errcode == Constants.ErrorCodePastDue || errcode == Constants.ErrorCodeFrozen || errcode == Constants.NoLogin) {
                        Constants.isPastDue = true;
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (pDialog != null && pDialog.isShowing()) {
                                    pDialog.dismiss();
                                }
                                startActivity(new Intent(FeedbackActivity.this, LoginPWActivity.class));
                                Toast.makeText(FeedbackActivity.this, errmsg, Toast.LENGTH_SHORT).show();
                            }
                        });
                    } else {
                        // Any other error code just closes the dialog and shows the server's
                        // message.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (pDialog != null && pDialog.isShowing()) {
                                    pDialog.dismiss();
                                }
                                Toast.makeText(FeedbackActivity.this, errmsg, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                }
            }
        });

    }

    /**
     * 获取权限
     */
    private void getPersimmions() {
        // Runtime permissions exist from Android 6.0 (M) on; below it nothing is requested here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // 进入到这里代表没有获取权限
            if ((ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) ||
                    (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) ||
                    (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)) {
                // All three permissions are requested together when any one is missing. Their
                // order fixes the result indexes read in onRequestPermissionsResult: 0 write, 1
                // read, 2 camera.
                String PERMISSIONS[] = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
                ActivityCompat.requestPermissions(this, PERMISSIONS, PERMISSIONS_REQUEST_READ_CONTACTS);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // an interrupted request delivers empty results
        if (requestCode == PERMISSIONS_REQUEST_READ_CONTACTS && grantResults.length >= 3) {
            // Index 0 is the write permission, by the order used in getPersimmions.
            Boolean writeGranted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
            // Denied with no rationale to show: the toast sends the user to the settings
            // permission page. Write and read share one message, so denying both shows it twice.
            if (!writeGranted && !shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                //表示已经关闭
                Toast.makeText(this, "请到设置-权限管理中开启读写权限", Toast.LENGTH_SHORT).show();
            }
            Boolean readGranted = grantResults[1] == PackageManager.PERMISSION_GRANTED;
            if (!readGranted && !shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                //表示已经关闭
                Toast.makeText(this, "请到设置-权限管理中开启读写权限", Toast.LENGTH_SHORT).show();
            }
            // Index 2 is the camera permission; it gets its own message.
            Boolean cameraGranted = grantResults[2] == PackageManager.PERMISSION_GRANTED;

            if (!cameraGranted && !shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                //表示已经关闭
                Toast.makeText(this, "请到设置-权限管理中开启相机权限", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void initHead() {
        // Permissions are requested first, then galleryConfig is built; nothing in this method
        // opens the gallery.
        getPersimmions();

        IHandlerCallBack iHandlerCallBack = new IHandlerCallBack() {
            @Override
            public void onStart() {
                Log.i(TAG, "onStart: 开启");
            }

            @Override
            public void onSuccess(List<String> photoList) {
                Log.i(TAG, "onSuccess: 返回数据" + path.size());
                // path is cleared and refilled from the returned photoList, replacing the previous
                // selection instead of adding to it.
                path.clear();
                // After the first pick, the grid with its own add cell takes the place of the
                // standalone add image.
                feed_addimage.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);

                for (String photo : photoList) {
                    path.add(photo);
                }
                // The marker is added only when eight or fewer photos are held. Picking nine
                // leaves nine entries with no add cell; picking three gives [p1, p2, p3, "1"].
                if (!path.contains("1")) {
                    if (path.size() <= 8) {
                        path.add("1");
                        photoAdapter.notifyDataSetChanged();
                    }
                }
                photoAdapter.notifyDataSetChanged();
                // A new selection discards any URLs collected for the previous one.
                uploadimagelist = new ArrayList<>();
            }

            @Override
            public void onCancel() {
                Log.i(TAG, "onCancel: 取消");
                // The add cell took the marker out before opening the gallery: put it back.
                if (recyclerView.getVisibility() == View.VISIBLE && !path.contains("1") && path.size() <= 8) {
                    path.add("1");
                    photoAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFinish() {
                Log.i(TAG, "onFinish: 结束");
            }

            @Override
            public void onError() {
                Log.i(TAG, "onError: 出错");
            }
        };

        // pathList(path) preselects the current photos, and multiSelect caps a pick at nine, which
        // matches the marker rule. Cropping is switched off and the camera entry is shown.
        galleryConfig = new GalleryConfig.Builder()
                .imageLoader(new GlideImageLoader())    // ImageLoader 加载框架
                .iHandlerCallBack(iHandlerCallBack)        // 监听接口
                .provider("com.yancy.gallerypickdemo.fileprovider")   // provider
                .pathList(path)                         // 记录已选的图片
                .multiSelect(true, 9)                  // 是否多选
                .crop(false, 1f, 1f, 500, 500)           // 配置裁剪功能的参数
                .isShowCamera(true) // 是否显示相机按钮
                .build();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The dialog is dismissed and cleared only if it is still showing. The callbacks test
        // pDialog for null before dismissing it, so replies that arrive after it is cleared skip
        // the dialog.
        if (pDialog != null && pDialog.isShowing()) {
                pDialog.dismiss();
                pDialog=null;
        }
    }
}
