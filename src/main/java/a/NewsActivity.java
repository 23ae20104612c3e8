/*
 * Shows a paged list of articles from the listPage endpoint: pull-to-refresh reloads page one, and
 * pull-up loads the next page. Each request turns a RechargePost holding the page number into JSON
 * and posts it through the shared Okhttputils instance. The reply is parsed into ArticleListPage
 * with Gson, and every view change is handed to a main-thread Handler. initData replaces the
 * adapter's rows and records articleListPageData, whose totalPages bounds later onLoadMore calls;
 * onLoadMore appends pages to the same list. Tapping a row opens NewsDetailAcitivitys with that
 * row's url.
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

import com.bumptech.glide.Glide;
import com.bumptech.glide.util.Util;
import com.google.gson.Gson;

import comcom.traffic.MyApplication;
import comcom.traffic.R;

import e.RechargePost;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import utils.BaseAPPActivity;
import utils.Constants;
import utils.DensityUtil;
import utils.Okhttputils;

import wight.BannerItem;
import wight.MyProgressDialog;

import xiao.free.refreshlayoutlib.SwipeRefreshLayout;
import xiao.free.refreshlayoutlib.base.OnLoadMoreListener;
import xiao.free.refreshlayoutlib.base.OnRefreshListener;

public class NewsActivity extends BaseAPPActivity implements OnLoadMoreListener, OnRefreshListener {
    private ListView listView;
    private ImageView nodata;
    /**
     * Holds the list last passed to setDatas. The adapter keeps that same reference and addDatas
     * appends into it, so positions from appended pages still resolve here on item click.
     */
    private List<ArticleListPage.DataBean.ContentBean> content;
    private List<ArticleListPage.DataBean.NewsImageBean> newsImageBeanList ;
    /**
     * Created while the activity is built on the main thread, so the runnables posted to it from
     * network callbacks run there.
     */
    private Handler handler=new Handler();
    private MyProgressDialog pDialog;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    private NewsAdapter newsAdapter;
    /**
     * Only decides whether a reply must stop the refresh spinner. It becomes true after the first
     * pull-to-refresh and is not reset afterwards.
     */
    private boolean isRefresh = false;
    private LinearLayout error_ll;
    /**
     * Null until a first-page request succeeds; onLoadMore reads totalPages from it and returns
     * early while it is null.
     */
    private ArticleListPage.DataBean articleListPageData;
    private Okhttputils instanse;
    //加载更多的页码
    private int page = 1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news);
        instanse = Okhttputils.Instanse();
        nodata = findViewById(R.id.nodata);
        mSwipeRefreshLayout = findViewById(R.id.swiperefreshlayout);
        ImageView news_back = findViewById(R.id.news_back);
        news_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        listView = findViewById(R.id.swipe_target);
        // The activity handles both gestures itself: onRefresh reruns initData and onLoadMore
        // fetches page+1.
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setOnLoadMoreListener(this);
        newsAdapter =new NewsAdapter(this);
        listView.setAdapter(newsAdapter);
        newsAdapter.setOnNewsItemClickListener(new NewsAdapter.OnNewsItemClickListener() {
            @Override
            public void itemclick(int pos) {
                Intent intent = new Intent(NewsActivity.this, NewsDetailAcitivitys.class);
                // pos is the row index the adapter stored in the view tag; it indexes content,
                // which is the adapter's own list.
                intent.putExtra("url",content.get(pos).getUrl());
                Log.e("gy", "itemclick: "+content.get(pos).getUrl() );
                startActivity(intent);
            }
        });
        isRefresh = false;
        initData();
    }

    private void initData() {
        // A new dialog is made on every call, pull-to-refresh included, and whichever callback
        // arrives dismisses it.
        pDialog = new MyProgressDialog(this);
        pDialog.show();
        // Resetting to 1 makes the next load-more after a refresh ask for page 2.
        page=1;
        RechargePost rechargePost = new RechargePost();
        rechargePost.setPageNo(String.valueOf(page));
        Gson gson = new Gson();
        String post = gson.toJson(rechargePost);
        // The string DensityUtil.md5Post returns for the JSON body is appended to the URL, and the
        // same JSON is posted as the body.
        instanse.poststring(Constants.Domain+"/api/article/listPage"+DensityUtil.md5Post(post), post, new Okhttputils.OkutListener() {
            @Override
            public void error(Call call, IOException e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(pDialog != null && pDialog.isShowing()){
                            pDialog.dismiss();
                        }
                        Toast.makeText(NewsActivity.this,"请求失败", Toast.LENGTH_SHORT).show();
                        if(isRefresh){
                            mSwipeRefreshLayout.setRefreshing(false);
                        }
                        // A failed first-page load shows the no-data image but leaves any rows
                        // already in the adapter.
                        nodata.setVisibility(View.VISIBLE);
                    }
                });

            }

            @Override
            public void suseff(Call call, Response response, String responses) {
                Log.e("gy", "suseff: "+responses);
                Gson gson = new Gson();
                // Parsing runs inside the callback before posting, so only the finished object
                // crosses to the main thread. A status other than "success" sends errmsg to a
                // toast instead.
                final ArticleListPage articleListPage = gson.fromJson(responses, ArticleListPage.class);
                final  String errmsg = articleListPage.getErrmsg();
                final String status = articleListPage.getStatus();
                articleListPage.getErrcode();
                if (status.equals("success")) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Stored even when null, so a success reply without data makes
                            // onLoadMore stop at its guard.
                            articleListPageData = articleListPage.getData();
                            if(isRefresh){
                                mSwipeRefreshLayout.setRefreshing(false);
                            }
                            if(articleListPageData!=null){
                                content = articleListPageData.getContent();
                                // An empty page clears the rows already shown and reveals the
                                // no-data image.
                                if(content.size()>0){
                                    newsAdapter.setDatas(content);
                                    nodata.setVisibility(View.GONE);
                                }else{
                                    newsAdapter.setDatas(content);
                                    nodata.setVisibility(View.VISIBLE);
                                }
                            }

                            if(pDialog != null && pDialog.isShowing()){
                                pDialog.dismiss();
                            }
                        }
                    });
                } else {
                // An error status leaves the previous rows and articleListPageData in place; only
                // the dialog, the spinner and a toast change.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(pDialog != null && pDialog.isShowing()){
                            pDialog.dismiss();
                        }
                        if(isRefresh){
                            mSwipeRefreshLayout.setRefreshing(false);
                        }
                        Toast.makeText(NewsActivity.this,errmsg, Toast.LENGTH_SHORT).show();

                    }
                });
                }
            }
        });
    }

    @Override
    public void onLoadMore() {
        // no page loaded yet (first request failed or still running)
        if (articleListPageData == null) {
            mSwipeRefreshLayout.setLoadingMore(false);
            return;
        }
        // totalPages comes from the first page's reply; later pages never update
        // articleListPageData.
        int totalPages = articleListPageData.getTotalPages();
        Log.i("TAG", "onLoadMore:--------totalPages-------- "+totalPages);
        // With 0 or 1 total pages, or once page reaches totalPages, the else branches only end the
        // loading indicator.
        if(totalPages>1)
        {
            if (page<totalPages) {
                // page advances before the request and goes back when it fails. For example, with
                // totalPages 3 it goes 1→2→3, and the next pull stops at 3.
                page += 1;
                Log.i("TAG", "onLoadMore:-------page--------- "+page);
                RechargePost rechargePost = new RechargePost();
                rechargePost.setPageNo(String.valueOf(page));
                Gson gson = new Gson();
                String post = gson.toJson(rechargePost);
                instanse.poststring(Constants.Domain+"/api/article/listPage"+DensityUtil.md5Post(post), post, new Okhttputils.OkutListener() {
                    @Override
                    public void error(Call call, IOException e) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                mSwipeRefreshLayout.setLoadingMore(false);
                                page -= 1;
                                Toast.makeText(NewsActivity.this,"请求失败", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                    @Override
                    public void suseff(Call call, Response response, String responses) {
                        Gson gson = new Gson();
                        final ArticleListPage articleListPage = gson.fromJson(responses, ArticleListPage.class);
                        final String errmsg = articleListPage.getErrmsg();
                        final String status = articleListPage.getStatus();
                        articleListPage.getErrcode();
                        if (status.equals("success")) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    mSwipeRefreshLayout.setLoadingMore(false);//结束刷新
                                    ArticleListPage.DataBean dataBean = articleListPage.getData();
                                    // A success reply without data keeps the advanced page number,
                                    // so that page is not requested again.
                                    if (dataBean == null) {
                                        return;
                                    }
                                    List<ArticleListPage.DataBean.ContentBean> moreDatas = dataBean.getContent();
                                    // Appends into the adapter's list, which is the same object as
                                    // content, so item clicks on the new rows index correctly
                                    // without updating content separately.
                                    newsAdapter.addDatas(moreDatas);
                                    Log.i("TAG", "onLoadMore:-------pageNo--------- "+dataBean.getPageNo());
                                }
                            });
                        } else {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    mSwipeRefreshLayout.setLoadingMore(false);
                                    page -= 1;
                                    Toast.makeText(NewsActivity.this,errmsg, Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }
                });
            }else {
                mSwipeRefreshLayout.setLoadingMore(false);
            }
        }else {
            mSwipeRefreshLayout.setLoadingMore(false);
        }

    }

    /**
     * Maps each entry of newsImageBeanList, in order, to a BannerItem that carries only its image
     * URL.
     */
    private List<BannerItem> getBannerList() {
        List<BannerItem> list=new ArrayList<>();
        for (int i=0;i<newsImageBeanList.size();i++){
            BannerItem bannerItem = new BannerItem();
            bannerItem.imgstringUrl = newsImageBeanList.get(i).getImageUrl();
            list.add(bannerItem);
        }
        return list;
    }

    @Override
    public void onRefresh() {
        // Setting the flag before initData lets its callbacks stop the pull-to-refresh spinner.
        isRefresh = true;
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes a dialog that is still open because a request has not returned, before the
        // activity's window goes away.
        if(pDialog != null && pDialog.isShowing()){
            pDialog.dismiss();
            pDialog = null;
        }
        // Pauses loads on the Glide manager bound to the application context; Glide requires this
        // call on the main thread, hence the check.
        if (Util.isOnMainThread()) {
            Glide.with(MyApplication.instance).pauseRequests();
        }
    }
}
