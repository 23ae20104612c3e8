/*
 * Shows the user's push messages page by page. Each onResume reads the stored token and reloads
 * page 1 through initdata. initdata shows a progress dialog, posts the token and page number, and
 * replaces the adapter rows; pull-to-refresh calls it too. Load-more requests the next page and
 * appends it. The page counter, msgListPageData and isfirst are shared across these calls, and
 * every UI change is posted through the Handler.
 */
package a;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;

import comcom.traffic.R;

import e.RechargePost;

import java.io.IOException;
import java.util.List;

import login.LoginPWActivity;

import okhttp3.Call;
import okhttp3.Response;

import utils.BaseAPPActivity;
import utils.Constants;
import utils.DensityUtil;
import utils.Okhttputils;
import utils.SPUtils;

import wight.MyProgressDialog;

import xiao.free.refreshlayoutlib.SwipeRefreshLayout;
import xiao.free.refreshlayoutlib.base.OnLoadMoreListener;
import xiao.free.refreshlayoutlib.base.OnRefreshListener;

public class MessageActivity extends BaseAPPActivity implements OnLoadMoreListener, OnRefreshListener {
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private ListView listView;
    private ImageView nodata;
    private LinearLayout error_ll;
    private MyProgressDialog pDialog;
    private Okhttputils instanse;
    private MessageAdapter messageAdapter;
    private String token;
    /**
     * Built during construction, so posted Runnables run on the thread that created the activity.
     */
    private Handler handler = new Handler();
    /**
     * Set only by a successful first-page load; load-more reads its totalPages but never updates
     * it.
     */
    private PushMsgListPage.DataBean msgListPageData;
    /**
     * The last page number requested: 1 after initdata, raised by load-more and lowered again when
     * that request fails.
     */
    private int page = 1;
    /**
     * True when the load came from onResume, where no refresh spinner is running; onRefresh sets
     * it false so responses stop the spinner.
     */
    private boolean isfirst = true;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        instanse = Okhttputils.Instanse();
        nodata = findViewById(R.id.nodata);
        mSwipeRefreshLayout = findViewById(R.id.swiperefreshlayout);
        ImageView message_back = findViewById(R.id.message_back);
        message_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        listView = findViewById(R.id.swipe_target);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setOnLoadMoreListener(this);
        messageAdapter = new MessageAdapter(this);
        listView.setAdapter(messageAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read on every resume, so a token stored while another screen was in front is picked up
        // on return.
        token = (String) SPUtils.get(this,"token","");

        // Returning to this screen always restarts from page 1 without the refresh spinner.
        isfirst = true;
        initdata();
    }

    private void initdata() {
        // A new dialog is created on every call, including pull-to-refresh, and the field then
        // points to the newest one.
        pDialog = new MyProgressDialog(this);
        pDialog.show();
        // Resets paging so the next load-more continues from page 2.
        page = 1;
        RechargePost appPost = new RechargePost();
        appPost.setToken(token);
        appPost.setPageNo(String.valueOf(page));
        Gson gson = new Gson();
        String json = gson.toJson(appPost);
        // The URL suffix is derived from the same JSON string that is posted.
        String url=Constants.Domain+"/api/pushMsg/listPage"+DensityUtil.md5Post(json);
        instanse.poststring(url, json, new Okhttputils.OkutListener() {
            @Override
            public void error(Call call, IOException e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(MessageActivity.this, "请求失败", Toast.LENGTH_SHORT).show();
                        if (pDialog != null && pDialog.isShowing()) {
                            pDialog.dismiss();
                        }
                        // Empty branch: a load started from onResume has no spinner to stop.
                        if (isfirst) {
                        } else {
                            mSwipeRefreshLayout.setRefreshing(false);
                        }
                        // The placeholder is shown even though rows from an earlier load stay in
                        // the adapter.
                        nodata.setVisibility(View.VISIBLE);
                    }
                });
            }

            @Override
            public void suseff(Call call, Response response, String res) {
                Gson gsons = new Gson();
                // Parsing happens in the callback before posting; only the UI work runs through
                // the handler.
                final PushMsgListPage msgListPage = gsons.fromJson(res, PushMsgListPage.class);
                final String errmsg = msgListPage.getErrmsg();
                String status = msgListPage.getStatus();
                int errcode = msgListPage.getErrcode();
                if (status.equals("success")) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (isfirst) {
                            } else {
                                mSwipeRefreshLayout.setRefreshing(false);
                            }
                            // Assigned before the null check, so null data also clears
                            // msgListPageData, and the next load-more then just stops its
                            // animation.
                            msgListPageData = msgListPage.getData();
                            // Null data keeps the current rows. Empty content shows the
                            // placeholder and clears the adapter.
                            if (msgListPageData != null) {
                                List<PushMsgListPage.DataBean.ContentBean> content=msgListPageData.getContent();
                                if (content.size()>0){
                                    messageAdapter.setDatas(content);
                                    nodata.setVisibility(View.GONE);
                                }else {
                                    messageAdapter.setDatas(content);
                                    nodata.setVisibility(View.VISIBLE);
                                }
                            }
                            if (pDialog != null && pDialog.isShowing()) {
                                pDialog.dismiss();
                            }
                        }
                    });
                } else if (errcode == Constants.ErrorCodePastDue || errcode == Constants.ErrorCodeFrozen || errcode == Constants.NoLogin) {
                    // This static flag is set at once, before the posted Runnable runs.
                    Constants.isPastDue = true;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (isfirst) {
                            } else {
                                mSwipeRefreshLayout.setRefreshing(false);
                            }
                            if (pDialog != null && pDialog.isShowing()) {
                                pDialog.dismiss();
                            }
                            // The login screen opens on top of this one; this activity is not
                            // finished, so its onResume reloads when the user comes back.
                            Intent intent = new Intent(MessageActivity.this, LoginPWActivity.class);
                            startActivity(intent);
                            Toast.makeText(MessageActivity.this, errmsg, Toast.LENGTH_SHORT).show();
                        }
                    });
                } else {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (isfirst) {
                            } else {
                                mSwipeRefreshLayout.setRefreshing(false);
                            }
                            if (pDialog != null && pDialog.isShowing()) {
                                pDialog.dismiss();
                            }
                            Toast.makeText(MessageActivity.this, errmsg, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onLoadMore() {
        // no page loaded yet (first request failed or still running)
        if (msgListPageData == null) {
            mSwipeRefreshLayout.setLoadingMore(false);
            return;
        }
        // Example: with totalPages 3 and page 1, the first load-more asks for page 2, the next for
        // 3; after that page < totalPages fails and only the animation stops.
        int totalPages = msgListPageData.getTotalPages();
        Log.i("TAG", "onLoadMore:--------totalPages-------- "+totalPages);
        if (totalPages > 1) {
            if (page < totalPages) {
                // The page is advanced before the request is sent and is reverted when the
                // request fails.
                page = page + 1;
                Log.i("TAG", "onLoadMore:-------page--------- "+page);
                RechargePost appPost = new RechargePost();
                // No progress dialog here, unlike initdata; only the load-more animation runs.
                appPost.setPageNo(String.valueOf(page));
                appPost.setToken(token);
                Gson gson = new Gson();
                String json = gson.toJson(appPost);
                String url=Constants.Domain+"/api/pushMsg/listPage"+DensityUtil.md5Post(json);
                instanse.poststring(url, json, new Okhttputils.OkutListener() {
                    @Override
                    public void error(Call call, IOException e) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                mSwipeRefreshLayout.setLoadingMore(false);
                                // Undoes the advance so the same page is asked for next time.
                                page = page - 1;
                                Toast.makeText(MessageActivity.this, "请求失败", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                    @Override
                    public void suseff(Call call, Response response, String res) {
                        Gson gsons = new Gson();
                        final PushMsgListPage msgListPage = gsons.fromJson(res, PushMsgListPage.class);
                        final String errmsg = msgListPage.getErrmsg();
                        String status = msgListPage.getStatus();
                        int errcode = msgListPage.getErrcode();
                        // On load-more, responses other than "success" show the server's message.
                        if (status.equals("success")) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    mSwipeRefreshLayout.setLoadingMore(false);
                                    PushMsgListPage.DataBean data = msgListPage.getData();
                                    // Null data appends nothing, and page keeps its advanced
                                    // value.
                                    if (data == null) {
                                        return;
                                    }
                                    List<PushMsgListPage.DataBean.ContentBean> content = data.getContent();
                                    // Appends to the adapter's current list rather than replacing
                                    // it.
                                    messageAdapter.adddates(content);
                                    Log.i("TAG", "onLoadMore:-------pageNo--------- "+data.getPageNo());
                                }
                            });
                        } else {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    mSwipeRefreshLayout.setLoadingMore(false);
                                    // Any status other than "success", the session codes included,
                                    // only reverts the page and shows the message; this path has
                                    // no login redirect.
                                    page = page - 1;
                                    Toast.makeText(MessageActivity.this, errmsg, Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }
                });
            } else {
                mSwipeRefreshLayout.setLoadingMore(false);
            }
        } else {
            // With totalPages 0 or 1 there is nothing more to fetch.
            mSwipeRefreshLayout.setLoadingMore(false);
        }
    }

    @Override
    public void onRefresh() {
        // Marks later responses as coming from a pull so they stop the spinner; onResume sets it
        // back to true.
        isfirst = false;
        initdata();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissed only if still showing, so it is not left on a destroyed window; pDialog is
        // nulled only then.
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
            pDialog = null;
        }
    }
}
