/*
 * Builds the home screen of a charging app and keeps it filled from the server. onCreateView wires
 * the views, routes every tap to onClick, builds the unpaid-order and missing-plate dialogs, asks
 * the unpaid endpoint once per stored "unpay" flag, and then registers with EventBus. The sticky
 * MyMessage from onMessageEvent either clears the coordinates or first gets a location converted
 * to BD-09, and both paths end in initData. initData posts token, lat and lng to the index
 * endpoint and fills the title, article ticker, unread badge, image tiles, banner and pile
 * marquee. Network callbacks hand their view work to the shared Handler, while token, lat/lng,
 * orderStatus, chargeOrderSn, number and imageListTop are fields the callbacks write and onClick
 * reads.
 */
package fragment;

import a.ChargingListActivity;
import a.MessageActivity;
import a.NewsActivity;
import a.NewsDetailAcitivitys;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import b.ChargeDetailActivity;
import b.ChargingActivity;

import bean.MyMessage;

import com.amap.api.location.AMapLocation;
import com.baoyz.widget.PullRefreshLayout;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.util.Util;
import com.flyco.banner.anim.select.ZoomInEnter;
import com.gongwen.marqueen.MarqueeFactory;
import com.gongwen.marqueen.MarqueeView;
import com.gongwen.marqueen.SimpleMarqueeView;
import com.google.gson.Gson;

import comcom.traffic.MyApplication;
import comcom.traffic.R;
import comcom.traffic.Token;

import e.OrderActivity;

import group.GroupActivity;
import group.GroupLoginActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import jpush.TagAliasOperatorHelper;

import login.Login;
import login.LoginPWActivity;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import pay.DinanceChargeActivity;

import setting.FeedbackActivity;
import setting.InformationActivity;

import utils.Constants;
import utils.DensityUtil;
import utils.GDLocationUtil;
import utils.NotificationsUtils;
import utils.Okhttputils;
import utils.SPUtils;

import lanleto.ComplexItemEntity;
import lanleto.ComplexViewMF;

import wight.BannerItem;
import wight.GPSUtil;
import wight.LocationUtils;
import wight.MyProgressDialog;
import wight.ScrollTextView;
import wight.SimpleImageBannerS;

/**
 * 首页
 */
public class HomeFragment extends Fragment implements View.OnClickListener {
    /**
     * Created when the field is initialised, so it is bound to the looper of the thread that
     * builds the fragment; every network callback below posts its view updates through it rather
     * than touching views directly.
     */
    private Handler handler = new Handler();
    /**
     * Article titles from the index response; initData joins them into one string for the
     * scrolling ticker.
     */
    private List<String> articleList;
    private Okhttputils instanse;
    private TextView home_Title;
    private ScrollTextView scrolltextView;
    private ImageView downleft, downmiddle, downright, message_red;
    /**
     * The left and middle links are stored from the index response's image list only when the
     * matching image URL is non-null.
     */
    private String downleftlink, downmiddlelink, middlelink;
    private LinearLayout error_ll, scrollView;
    /**
     * Customer-service phone number from the last successful index response; while it is null, the
     * service tap shows a toast instead of the call dialog.
     */
    private String number;
    private Context context;
    /**
     * Banner entries from the index response; getBannerList builds the banner items in this same
     * order, so a banner click position indexes straight back into this list.
     */
    private List<Home.DataBean.ImageListBean.TopBean> imageListTop;
    /**
     * Holds the result of the notification-enabled check made in onCreateView.
     */
    private boolean duicuo;
    /**
     * dialog is rebuilt on every customer-service tap; orderDialog shows an unpaid or charging
     * order; nolisencedialog asks for a missing licence plate.
     */
    private Dialog dialog, orderDialog, nolisencedialog;
    /**
     * 绘制的view集合(布局绘制View)
     */
    private List<ComplexItemEntity> complexDatas;
    private MarqueeView marqueeView4;
    private SimpleMarqueeView marqueeView;
    private SimpleImageBannerS simpleImageBanner;
    private TextView text_city;
    private ImageView location_iv;
    private TextView charging_text, emptytext, unpay_text1, unpay_text2, unpay_pay, nolisence_no, nolisence_yes,
            nolisence_title;
    // 判断是第一次网络请求，还是下拉刷新，做以区别
    private boolean isfirst = true;
    /**
     * Stored login token, read again at the start of initData; onClick lets a user into messages,
     * top-up and history only when it is non-empty and Constants.isPastDue is false.
     */
    private String token;
    /**
     * Filled from the unpaid endpoint and read by the unpay_pay tap: orderStatus "1" opens
     * ChargingActivity and "2" opens ChargeDetailActivity, both given chargeOrderSn as the "sn"
     * extra.
     */
    private String chargeOrderSn, orderStatus;
    /**
     * Shown at the start of every initData and dismissed on each outcome of the index request.
     */
    private MyProgressDialog pDialog;
    private PullRefreshLayout layout;
    private String TAG = "TAG";
    android.location.Location location;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        // One shared HTTP helper is used for every post this fragment makes.
        instanse = Okhttputils.Instanse();
        error_ll = view.findViewById(R.id.error_ll);
        scrollView = view.findViewById(R.id.h_scroll);
        home_Title = view.findViewById(R.id.home_Title);
        downleft = view.findViewById(R.id.home_downleft);
        downleft.setOnClickListener(this);
        downmiddle = view.findViewById(R.id.home_downmiddle);
        downmiddle.setOnClickListener(this);
        downright = view.findViewById(R.id.home_downright);
        downright.setOnClickListener(this);
        message_red = view.findViewById(R.id.home_message_red);
        scrolltextView = view.findViewById(R.id.home_event);
        scrolltextView.setOnClickListener(this);
        location_iv = view.findViewById(R.id.location_iv);
        simpleImageBanner = view.findViewById(R.id.sib_simple_usage);
        // A banner tap opens the tapped slide's link in the news detail screen; a slide whose link
        // is null or empty does nothing.
        simpleImageBanner.setOnSimpleImageBannerClickListener(new SimpleImageBannerS.OnSimpleImageBannerClickListener() {
            @Override
            public void simpleImageBannerClickListener(int position) {
                // position follows the order of getBannerList, which copies imageListTop, so both
                // lists must stay built from the same data.
                String link = imageListTop.get(position).getLink();
                if (link != null && !link.equals("")) {
                    // 判断是否是从新闻大图片中的链接点过来的
                    SPUtils.put(context, "order", 0);
                    // The link is passed as the "url" extra; "order" is written as 0 first, as the
                    // comment above explains.
                    Intent intent = new Intent(context, NewsDetailAcitivitys.class);
                    intent.putExtra("url", link);
                    context.startActivity(intent);
                } else {
                    return;
                }

            }
        });
        layout = view.findViewById(R.id.refresh);
        // The refresh thread only flips isfirst to false and posts initData back to the handler,
        // so the request is still started from the handler's thread; isfirst must be false before
        // the callbacks run, or they would leave the spinner turning.
        layout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        isfirst = false;
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                initData();
                            }
                        });
                    }
                }.start();
            }
        });
        // 下拉刷新的样式
        layout.setRefreshStyle(3);
        // The message button, the four shortcut tiles and the hot-news tile all send their taps to
        // onClick, which switches on the view id.
        RelativeLayout relativeLayout = view.findViewById(R.id.home_message);
        relativeLayout.setOnClickListener(this);
        LinearLayout zaixianchongzhi = view.findViewById(R.id.zaixianchongzhi);
        zaixianchongzhi.setOnClickListener(this);
        LinearLayout lishichongdian = view.findViewById(R.id.lishichongdian);
        lishichongdian.setOnClickListener(this);
        LinearLayout chongdianditu = view.findViewById(R.id.chongdianditu);
        chongdianditu.setOnClickListener(this);
        LinearLayout zaixiankefu = view.findViewById(R.id.zaixiankefu);
        zaixiankefu.setOnClickListener(this);
        LinearLayout home_heat = view.findViewById(R.id.home_heat);
        home_heat.setOnClickListener(this);

        // Marquee that shows the charging piles in groups of three; it is stopped in onPause and
        // restarted only by initMarqueeView.
        marqueeView4 = view.findViewById(R.id.marqueeView4);
        // 充电
        RelativeLayout home_charging_rl = view.findViewById(R.id.home_charging_rl);
        // The row, its text and its image all open the same charging-pile list from onClick.
        home_charging_rl.setOnClickListener(this);
        charging_text = view.findViewById(R.id.home_charging_text);
        charging_text.setOnClickListener(this);
        ImageView home_charging_image = view.findViewById(R.id.home_charging_image);
        home_charging_image.setOnClickListener(this);
        emptytext = view.findViewById(R.id.emptytext);
        // The progress dialog uses getActivity(), while the other dialogs use context; onAttach
        // runs before onCreateView, so context is already set here.
        pDialog = new MyProgressDialog(getActivity());
        // Neither the unpaid dialog nor the plate dialog can be cancelled by back or an outside
        // touch, so only their buttons close them, and those buttons go through this fragment's
        // onClick.
        orderDialog = new Dialog(context, R.style.dialog);
        // Inflated with no parent because the view is handed to the dialog through setContentView.
        View order = LayoutInflater.from(context).inflate(R.layout.dialog_unpay, null);
        orderDialog.setCanceledOnTouchOutside(false);
        orderDialog.setCancelable(false);
        unpay_text1 = order.findViewById(R.id.unpay_text1);
        unpay_text1.setOnClickListener(this);
        unpay_text2 = order.findViewById(R.id.unpay_text2);
        unpay_text2.setOnClickListener(this);
        unpay_pay = order.findViewById(R.id.unpay_pay);
        unpay_pay.setOnClickListener(this);
        TextView unpay_dis = order.findViewById(R.id.unpay_dis);
        unpay_dis.setOnClickListener(this);
        orderDialog.setContentView(order);
        // Built the same way as the order dialog; its title text is replaced by the server's plate
        // tip before it is shown.
        nolisencedialog = new Dialog(context, R.style.dialog);
        View nolisence = LayoutInflater.from(context).inflate(R.layout.dialog_nolisence, null);
        nolisence_title = nolisence.findViewById(R.id.nolisence_title);
        nolisencedialog.setCanceledOnTouchOutside(false);
        nolisencedialog.setCancelable(false);
        nolisence_yes = nolisence.findViewById(R.id.nolisence_yes);
        nolisence_yes.setOnClickListener(this);
        nolisence_no = nolisence.findViewById(R.id.nolisence_no);
        nolisence_no.setOnClickListener(this);
        nolisencedialog.setContentView(nolisence);
        // 调是否有未支付的未支付订单接口
        token = (String) SPUtils.get(context, "token", "");
        // The request body carries only the token; the URL suffix is computed by
        // DensityUtil.md5Post from the same JSON string, so body and suffix must come from one
        // serialisation.
        Token tokenBody = new Token();
        tokenBody.setToken(token);
        Gson gson = new Gson();
        String unpaidjson = gson.toJson(tokenBody);
        // 判断是否已经调过未支付接口，进来时已经调过就不进了，不能重复调
        int unpay = (int) SPUtils.get(context, "unpay", 0);
        // A stored "unpay" of 0 means the check has not yet succeeded; only the success path
        // writes 1, so a failed or non-success answer leaves 0 and the check runs again the next
        // time this view is created.
        if (unpay == 0) {
            String unpaidurl = Constants.Domain + "/api/charge/unpaid" + DensityUtil.md5Post(unpaidjson);
            instanse.poststring(unpaidurl, unpaidjson, new Okhttputils.OkutListener() {
                @Override
                public void error(Call call, IOException e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(context, "请求失败", Toast.LENGTH_SHORT).show();

                        }
                    });
                }

                @Override
                public void suseff(Call call, Response response, String str) {
                    // Any status other than "success" changes nothing except the frozen flag for
                    // the three listed error codes.
                    final Chargeunpaid chargeunpaid = new Gson().fromJson(str, Chargeunpaid.class);
                    String errmsg = chargeunpaid.getErrmsg();
                    String status = chargeunpaid.getStatus();
                    int errcode = chargeunpaid.getErrcode();
                    if (status.equals("success")) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // The screen was left while the answer was on its way.
                                if (getActivity() == null) {
                                    return;
                                }
                                // Written only after the activity check, so an answer that arrives
                                // after the screen is gone does not mark the check as done.
                                SPUtils.put(context, "unpay", 1);
                                Chargeunpaid.DataBean data = chargeunpaid.getData();
                                chargeOrderSn = data.getChargeOrderSn();
                                String licenseNo = data.getLicenseNo();
                                // Outcomes, traced: sn "A1" with status "" and no plate shows the
                                // plate dialog; sn "A1" with status "2" shows the order dialog
                                // with its layout texts; status "1" first swaps in the charging
                                // texts; an empty sn with no plate shows the plate dialog; a
                                // present plate shows nothing.
                                if (chargeOrderSn != null && !chargeOrderSn.equals("")) {
                                    orderStatus = data.getOrderStatus();
                                    Log.i(TAG, "suseff: ---------orderStatus-------------" + orderStatus);
                                    if (orderStatus == null || orderStatus.equals("")) {
                                        if (licenseNo == null || licenseNo.equals("")) {
                                            nolisence_title.setText(data.getLicenseNoTips());
                                            nolisencedialog.show();
                                        } else {
                                            // 如果有车牌号就不弹出窗口提醒
                                        }
                                    } else {
                                        // 订单状态："1"充电中，2"待充电"
                                        orderDialog.show();
                                        // Only status "1" replaces the texts; every other
                                        // non-empty status keeps the wording from the dialog
                                        // layout.
                                        if (orderStatus.equals("1")) {
                                            unpay_text1.setText("您的汽车正在充电");
                                            unpay_text2.setText("您汽车正在充电，请查看详情");
                                            unpay_pay.setText("查看");
                                        }
                                    }

                                } else {
                                    if (licenseNo == null || licenseNo.equals("")) {
                                        nolisence_title.setText(data.getLicenseNoTips());
                                        nolisencedialog.show();
                                    } else {
                                        // 如果有车牌号就不弹出窗口提醒
                                    }
                                }
                            }
                        });

                    } else {
                        // Constants.isPastDue is a static flag shared with the rest of the app;
                        // onClick reads it to send a frozen or logged-out user to the login
                        // screen.
                        if (errcode == Constants.ErrorCodePastDue || errcode == Constants.ErrorCodeFrozen || errcode == Constants.NoLogin) {
                            // 账号冻结,本地保存一个boolean值为true
                            Constants.isPastDue = true;
                        }
                    }
                }
            });
        }

        // 判断消息开关权限 是否是连续点击过1次不开通知权限按钮，如果是，则不弹出弹窗，如果不是，则进行弹窗消息是否通知
        String Notificationqxsfkq = (String) SPUtils.get(getActivity(), "Notificationqxsfkq", "");
        // "1" is written only when the user taps "不用了" in tanchuang, so after that the
        // notification prompt never appears again.
        if (!Notificationqxsfkq.equals("1")) {
            // 判断是否开启消息通知，如果开启不管，如果没开，进行提示
            duicuo = NotificationsUtils.isNotificationEnabled(getActivity());
            if (!duicuo) {
                tanchuang();
            }
        }

        // 注册eventbus (after the views exist: a sticky message is delivered at once)
        EventBus.getDefault().register(this);
        return view;
    }

    /**
     * Shows the notification-permission prompt. The positive button opens this app's details page
     * in system settings, and the negative button stores the opt-out. The cancel listener is
     * empty, so dismissing the dialog another way records nothing and the prompt returns on the
     * next onCreateView.
     */
    private void tanchuang() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("请开启通知栏权限");
        builder.setMessage("手动开启知栏权限后可接收通知！（取消后将不再提醒）");
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setPositiveButton("去开启", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent();
                //下面这种方案是直接跳转到当前应用的设置界面。
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // ACTION_APPLICATION_DETAILS_SETTINGS takes a "package:" URI naming the app, built
                // here from the application's package name.
                Uri uri = Uri.fromParts("package", MyApplication.getInstance().getPackageName(), null);
                intent.setData(uri);
                startActivity(intent);
            }


        });
        builder.setNegativeButton("不用了", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SPUtils.put(getActivity(), "Notificationqxsfkq", "1");
            }
        });
        // 点击窗口以外
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });
        builder.show();

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Most of the fragment uses this stored activity as its Context for dialogs, toasts,
        // intents and SPUtils.
        this.context = activity;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the marquee while the screen is hidden; it starts again only when initData
        // rebuilds it.
        marqueeView4.stopFlipping();
    }

    /**
     * Splits the piles into groups of three, one marquee page per group, and turns them into
     * ComplexItemEntity objects. For 7 piles, m = 2 and y = 1: the first loop closes groups at i =
     * 2 and i = 5, and the remainder loop puts pile 6 alone in a third group. For 2 piles, m = 0,
     * so only the remainder loop runs and it makes one group of two.
     */
    private void initMarqueeView(List<Home.DataBean.PileListBean> datas) {
        int length = datas.size();
        // 每记3条数据做为一个view的数据源
        int nu = 3;

        // 当数据不是3的倍数时，为了防止数据遗失需要再加一条循环
        int  y = length % nu;
        // m counts the full groups; the first loop covers exactly m * 3 piles, so none is read
        // past the last full group.
        int m = length / nu;
        // This list is replaced after each full group, so the remainder loop starts from an empty
        // list.
        List<ComplexItemEntity.DataBean> dataBeans = new ArrayList<>();
        // Rebuilt on every call, so a reload never keeps pages from the previous response.
        complexDatas = new ArrayList<>();
        for (int i = 0; i < m * nu; i++) {
            Home.DataBean.PileListBean pile = datas.get(i);
            int index = pile.getIndex();
            String color = pile.getColor();
            String name = pile.getName();
            String licenseNo = pile.getLicenseNo();
            int status = pile.getStatus();
            String soc = pile.getSoc();
            dataBeans.add(new ComplexItemEntity.DataBean(index, color, name, licenseNo, status, soc));
            // i % 3 == 2 marks the third pile of a group; for example, i = 2 and i = 5 close the
            // first and second pages.
            if (i % nu == (nu - 1)) {
                complexDatas.add(new ComplexItemEntity(dataBeans));
                dataBeans = new ArrayList<>();
            }
        }
        if (y != 0) {
            // Runs only when the pile count is not a multiple of three and collects the last one
            // or two piles into a final, shorter page.
            for (int i = m * nu; i < length; i++) {
                Home.DataBean.PileListBean pile = datas.get(i);
                int index = pile.getIndex();
                String color = pile.getColor();
                String name = pile.getName();
                String licenseNo = pile.getLicenseNo();
                int status = pile.getStatus();
                String soc = pile.getSoc();
                dataBeans.add(new ComplexItemEntity.DataBean(index, color, name, licenseNo, status, soc));

            }
            complexDatas.add(new ComplexItemEntity(dataBeans));
        }

        /**
         * 不规则排版
         */
        MarqueeFactory<RelativeLayout, ComplexItemEntity> mMarqueeFactory2 = new ComplexViewMF(context);
        // The factory gets the new page list and is then set on the marquee, which builds its
        // pages from it.
        mMarqueeFactory2.setData(complexDatas);
        marqueeView4.setMarqueeFactory(mMarqueeFactory2);

        // With only one page there is nothing to flip to, so the marquee stays still.
        if (complexDatas.size() > 1) {
            marqueeView4.startFlipping();
        }


    }

    /**
     * Refreshes the login with the stored token. On success it stores the returned token, clears
     * Constants.isPastDue and sets the push alias to the member id; on the three listed error
     * codes it sets isPastDue. initData calls it whenever a token exists, and it runs alongside
     * the index request, which has already read the old token.
     */
    private void getToken() {
        Token tokenBody = new Token();
        tokenBody.setToken(token);
        Gson gson = new Gson();
        String json = gson.toJson(tokenBody);
        String url = Constants.Domain + "/api/login/loginByToken" + DensityUtil.md5Post(json);
        instanse.poststring(url, json, new Okhttputils.OkutListener() {
            @Override
            public void error(Call call, IOException e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                    }
                });

            }

            @Override
            public void suseff(Call call, Response response, String str) {
                final Login LoginResult = new Gson().fromJson(str, Login.class);
                String errmsg = LoginResult.getErrmsg();
                String status = LoginResult.getStatus();
                int errcode = LoginResult.getErrcode();
                if (status.equals("success")) {
                    // 账号不冻结
                    Constants.isPastDue = false;
                    // 然后保存token
                    SPUtils.put(context, "token", LoginResult.getData().getToken());
                    final String memberId = LoginResult.getData().getMemberId();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            //用户账号登录应用后，设置别名

                            TagAliasOperatorHelper.TagAliasBean tagAliasBean = new TagAliasOperatorHelper.TagAliasBean();
                            // The alias is the member id from this response; isAliasAction marks
                            // the action as an alias change rather than a tag change.
                            tagAliasBean.action = 2;
                            tagAliasBean.alias = memberId;
                            tagAliasBean.isAliasAction = true;
                            TagAliasOperatorHelper.getInstance().handleAction(context.getApplicationContext(), 0, tagAliasBean);


                        }
                    });

                } else {
                    // Other error codes leave isPastDue unchanged.
                    if (errcode == Constants.ErrorCodePastDue || errcode == Constants.ErrorCodeFrozen || errcode == Constants.NoLogin) {
                        // 账号冻结，不允许登录
                        Constants.isPastDue = true;


                    }

                }


            }
        });
    }

    /***
     * 调用团体登录接口
     */
    private void companyTokenlogin() {
        // Uses a separate stored "Companytoken"; when it is empty, the group login screen opens at
        // once and no request is sent.
        String companytoken = (String) SPUtils.get(context, "Companytoken", "");
        if (companytoken.equals("")) {
            // 没有传token值，进入团体登录界面
            startActivity(new Intent(context, GroupLoginActivity.class));
        } else {

            Token token = new Token();
            token.setCompanyToken(companytoken);
            Gson gson = new Gson();
            String json = gson.toJson(token);
            // Asks the server whether the stored group token is still valid, signing the URL the
            // same way as the other requests.
            String url = Constants.Domain + "/api/company/login/isValid" + DensityUtil.md5Post(json);
            instanse.poststring(url, json, new Okhttputils.OkutListener() {
                @Override
                public void error(Call call, IOException e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });

                }

                @Override
                public void suseff(Call call, Response response, String str) {
                    final Login LoginResult = new Gson().fromJson(str, Login.class);
                    String errmsg = LoginResult.getErrmsg();
                    String status = LoginResult.getStatus();
                    int errcode = LoginResult.getErrcode();
                    // A valid token opens the group screen directly, skipping the group login.
                    if (status.equals("success")) {
                        // 如果token是有效的，直接跳转团体界面
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent(context, GroupActivity.class);
                                startActivity(intent);
                            }
                        });

                    } else {
                        // 如果无效，进入团体登录界面
                        if (errcode == Constants.ErrorCodePastDue || errcode == Constants.ErrorCodeFrozen || errcode == Constants.NoLogin || errcode == Constants.NoLogin1) {
                            // 账号冻结，不允许登录
                            Constants.isPastDue = true;

                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    Intent intent = new Intent(context, GroupLoginActivity.class);
                                    startActivity(intent);
                                }
                            });
                        }
                    }

                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Each resume counts as a first load, so a later refresh must set the flag false again.
        isfirst = true;
        // The application's permiss flag is cleared before loading, so each time it is set it
        // triggers one load here; otherwise the data comes from the EventBus message instead.
        if (MyApplication.getInstance().isPermiss()) {
            MyApplication.getInstance().setPermiss(false);
            initData();

        }

    }

    /**
     * Loads the home page data. It clears a running marquee, shows the progress dialog, re-reads
     * the token, starts getToken when a token exists, and posts token and coordinates to the index
     * endpoint. It is called from onResume, pull-to-refresh and onMessageEvent.
     */
    private void initData() {
        // Only a flipping marquee is stopped and emptied here; a still, single-page marquee is
        // left until initMarqueeView sets a new factory on it.
        if (marqueeView4 != null && marqueeView4.isFlipping()) {
            marqueeView4.stopFlipping();
            marqueeView4.removeAllViews();
        }

        pDialog.show();
        // Read again on every load, so the request and the later onClick checks use the token that
        // is stored now.
        token = (String) SPUtils.get(context, "token", "");
        if (token != null && !token.equals("")) {
            getToken();
        }
        Token tokenBody = new Token();
        tokenBody.setToken(token);

        // lat and lng already hold BD-09 values from onMessageEvent, or are both empty strings
        // when there is no location fix; either way they are sent as they are.
        tokenBody.setLat(lat);
        // The body holds token, lat and lng, and its JSON also feeds the URL suffix below.
        tokenBody.setLng(lng);
        Gson gson = new Gson();
        String json = gson.toJson(tokenBody);
        // Same signing pattern as the other requests: the endpoint path followed by md5Post of the
        // exact body sent.
        String url = Constants.Domain + "/api/index/index" + DensityUtil.md5Post(json);
        instanse.poststring(url, json, new Okhttputils.OkutListener() {
            @Override
            public void error(Call call, IOException e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // On failure the toast is shown and the progress dialog dismissed; the
                        // refresh spinner is stopped only for a pull-to-refresh.
                        Toast.makeText(context, "请求失败", Toast.LENGTH_SHORT).show();
                        if (pDialog != null && pDialog.isShowing()) {
                            pDialog.dismiss();
                        }
                        if (!isfirst) {
                            layout.setRefreshing(false);
                        }

                    }
                });
            }

            @Override
            public void suseff(Call call, Response response, String str) {
                // errmsg is read here so the failure branch below can show the server's message.
                final Home home = new Gson().fromJson(str, Home.class);
                String errmsg = home.getErrmsg();
                String status = home.getStatus();
                int errcode = home.getErrcode();

                if (status.equals("success")) {

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The screen was left while the answer was on its way.
                            if (getActivity() == null) {
                                return;
                            }
                            // The spinner runs only for a pull-to-refresh, so it is stopped only
                            // then.
                            if (!isfirst) {
                                layout.setRefreshing(false);
                            }
                            Home.DataBean data = home.getData();

                            articleList = data.getArticleList();

                            home_Title.setText(data.getTitle());
                            // 首页资讯
                            if (articleList.size() > 0) {
                                // Joins the titles with twelve spaces after each one; ["A", "B"]
                                // becomes "A" + 12 spaces + "B" + 12 spaces, which then goes
                                // through measuretextaddspace.
                                String articletext = "";
                                for (int i = 0; i < articleList.size(); i++) {
                                    String article = articleList.get(i);
                                    articletext = articletext + article + "            ";
                                    Log.i(TAG, "run: -------articletext----------" + articletext);
                                }
                                measuretextaddspace(scrolltextView, articletext);

                            }
                            // Zero hides the red dot and a positive count shows it; a negative
                            // value leaves the dot as it was.
                            int unread = data.getUnread();
                            if (unread == 0) {
                                message_red.setVisibility(View.GONE);
                            } else if (unread > 0) {
                                message_red.setVisibility(View.VISIBLE);
                            }
                            // Kept for the customer-service dialog in onClick.
                            number = data.getCustomerService();
                            Home.DataBean.ImageListBean imageList = data.getImageList();
                            // Each tile loads only when its image URL is non-null; Glide is
                            // started only on the main thread.
                            String downleftimage = imageList.getDownleft().getImageUrl();
                            if (downleftimage != null) {
                                if (Util.isOnMainThread()){
                                    Glide.with(context).load(downleftimage).fitCenter().into(downleft);
                                }
                                downleftlink = imageList.getDownleft().getLink();
                            }
                            String downmiddleimage = imageList.getDownmiddle().getImageUrl();
                            if (downmiddleimage != null) {
                                if (Util.isOnMainThread()){
                                    Glide.with(context).load(downmiddleimage).fitCenter().into(downmiddle);
                                }
                                downmiddlelink = imageList.getDownmiddle().getLink();
                            }
                            // No link is stored for the right tile; tapping it always opens
                            // FeedbackActivity.
                            String downrightimage = imageList.getDownright().getImageUrl();
                            if (downrightimage != null) {
                                if (Util.isOnMainThread()){
                                    Glide.with(context).load(downrightimage).fitCenter().into(downright);
                                }
                            }
                            // Must be set before the banner chain below, because getBannerList
                            // reads this field.
                            imageListTop = imageList.getTop();
                            // 首页轮播图
                            simpleImageBanner
                                    .setIndicatorWidth(6)//指示器圆点直径大小
                                    .setIndicatorHeight(6)
                                    .setIndicatorGap(10)
                                    .setIndicatorSelectColor(Color.parseColor("#0095D7"))
                                    .setIndicatorUnselectColor(Color.parseColor("#f7f7f7")) //指示器未选中颜色 背景色一致即为透明
                                    .setIndicatorCornerRadius(4)//指示器圆角大小，=直径即为圆点
                                    .setSelectAnimClass(ZoomInEnter.class)//选中缩放效果
                                    .barPadding(0, 10, 0, 20)//底部导航栏的padding
                                    .setSource(getBannerList())
                                    .startScroll();
                            /**
                             * 按第一张轮播图的宽高比例设置轮播图高度
                             */
                            if (Util.isOnMainThread() && imageListTop.size() > 0) {
                                // Loads the first slide as a bitmap only to read its size; the
                                // banner itself loads its images from the items given by
                                // getBannerList.
                                Glide.with(context).load(imageListTop.get(0).getImageUrl()).asBitmap().into(new SimpleTarget<Bitmap>() {
                                    @Override
                                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                        int width = resource.getWidth();
                                        int height = resource.getHeight();
                                        Log.d("TAG", "width " + width);
                                        Log.d("TAG", "height " + height);
                                        DisplayMetrics dm = getResources().getDisplayMetrics();
                                        int screenWidth = dm.widthPixels;
                                        // Keeps the image's aspect ratio at full screen width with
                                        // integer maths; a 750×300 image on a 1080-pixel screen
                                        // gives 1080 * 300 / 750 = 432.
                                        int scaleHeight = (screenWidth * height / width);
                                        // Replaces the banner's layout params with full screen
                                        // width and the scaled height.
                                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                                screenWidth, scaleHeight);
                                        simpleImageBanner.setLayoutParams(params);
                                    }
                                });
                            }

                            // 充电
                            charging_text.setText(data.getPileListName());
                            // A non-empty list rebuilds the marquee and hides the empty text;
                            // otherwise the server's tip text is set on emptytext.
                            List<Home.DataBean.PileListBean> pileList = data.getPileList();
                            if (pileList != null && pileList.size() > 0) {
                                initMarqueeView(pileList);
                                emptytext.setVisibility(View.GONE);
                            } else {
                                String pileListTips = data.getPileListTips();
                                emptytext.setText(pileListTips);
                            }
                            // The progress dialog is dismissed only after every view is filled.
                            if (pDialog != null && pDialog.isShowing()) {
                                pDialog.dismiss();
                            }

                        }
                    });
                } else {
                    // A non-success status shows the server's errmsg and clears the same dialog
                    // and spinner as a network failure.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(context, errmsg, Toast.LENGTH_SHORT).show();
                            if (pDialog != null && pDialog.isShowing()) {
                                pDialog.dismiss();
                            }
                            if (!isfirst) {
                                layout.setRefreshing(false);
                            }
                        }
                    });
                }


            }
        });
    }

    /**
     * Pads the ticker text with spaces to at least the view's width. The work is posted to the
     * view so it runs after layout, when getMeasuredWidth has a value; text that is already wider
     * is set unchanged.
     */
    private void measuretextaddspace(final ScrollTextView scrolltextView, final String articletext) {
        // 获得该TextView的画笔，用空格把字符串补到TextView的宽度
        scrolltextView.post(new Runnable() {
            @Override
            public void run() {
                TextPaint paint = scrolltextView.getPaint();
                // 得到TextView的宽度
                int width = scrolltextView.getMeasuredWidth();
                // 得到字符串使用画笔画的宽度和
                float textPaintWidth = paint.measureText(articletext);
                // 如果求出的字符串画笔宽度小于TextView的宽度 用字符串的画笔宽度补全文字
                if (width > textPaintWidth) {
                    // 数出有多少个空格
                    float spacePaintWidth = paint.measureText(" ");
                    // Number of spaces that fill the gap, plus one; for a 600-pixel view,
                    // 400-pixel text and 10-pixel spaces: (600 - 400) / 10 = 20, plus 1 gives 21.
                    int index = Float.valueOf((width - textPaintWidth) / spacePaintWidth).intValue() + 1;
                    StringBuffer buffer = new StringBuffer(articletext);
                    for (int i = 0; i < index; i++) {
                        buffer.append(" ");
                    }
                    scrolltextView.setText(buffer.toString());
                } else {
                    // Text at least as wide as the view is set as it is.
                    scrolltextView.setText(articletext);
                }
            }
        });
    }

    /**
     * Routes every tap by view id and writes "order" = 0 first for all of them. Messages, top-up
     * and charging history need a non-empty token and isPastDue false, or they open
     * LoginPWActivity. The map, news, pile list and feedback open without a check, and the dialog
     * buttons close their dialogs.
     */
    @Override
    public void onClick(View v) {
        SPUtils.put(context, "order", 0);
        switch (v.getId()) {
            // 信息
            case R.id.home_message:
                // 已登录且账号未冻结才进入，否则去登录
                if (token != null && !token.equals("") && !Constants.isPastDue) {
                    // The unread dot is hidden as soon as the messages screen opens; the next
                    // index load sets it again from the unread count.
                    message_red.setVisibility(View.GONE);
                    startActivity(new Intent(context, MessageActivity.class));

                } else {
                    startActivity(new Intent(context, LoginPWActivity.class));

                }
                break;
            // 在线充值
            case R.id.zaixianchongzhi:
                if (token != null && !token.equals("") && !Constants.isPastDue) {
                    startActivity(new Intent(context, DinanceChargeActivity.class));

                } else {
                    startActivity(new Intent(context, LoginPWActivity.class));
                }
                break;
            // 历史充电
            case R.id.lishichongdian:
                if (token != null && !token.equals("") && !Constants.isPastDue) {
                    startActivity(new Intent(context, OrderActivity.class));
                } else {
                    startActivity(new Intent(context, LoginPWActivity.class));
                }
                break;
            // 充电地图
            case R.id.chongdianditu:
                // The charging map opens with no login check.
                startActivity(new Intent(getActivity(), ChargingMapActivity.class));
                break;
            // 在线客服
            case R.id.zaixiankefu:
                // number is null until an index response has arrived.
                if (number != null) {
                    // A new dialog is built on every tap and replaces the previous one in the
                    // field that onDestroyView dismisses.
                    dialog = new Dialog(context, R.style.dialog);
                    View inflate = LayoutInflater.from(context).inflate(R.layout.dialog_zaixiankefu, null);
                    TextView tele = inflate.findViewById(R.id.tele);
                    tele.setText(number);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(false);
                    TextView submit = inflate.findViewById(R.id.detail_submit);
                    TextView cancle = inflate.findViewById(R.id.detail_cancle);
                    submit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // ACTION_CALL dials at once and needs CALL_PHONE; when the permission
                            // is missing, a toast is shown and the dialog stays open.
                            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number));

                            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                                Toast.makeText(context, "没有通话权限，请到设置里打开通话权限", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            startActivity(intent);
                        }
                    });
                    cancle.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Cancel only dismisses the dialog; the number stays for the next tap.
                            dialog.dismiss();
                        }
                    });
                    dialog.setContentView(inflate);
                    dialog.show();
                } else {
                    Toast.makeText(context, "暂时没有号码", Toast.LENGTH_SHORT).show();
                }

                break;
            case R.id.home_heat:
                // 热点
                startActivity(new Intent(context, NewsActivity.class));
                break;
            // 充电 电桩
            case R.id.home_charging_rl:
                // @描述：充电、电桩列表
                startActivity(new Intent(context, ChargingListActivity.class));
                break;
            // 充电 电桩
            case R.id.home_charging_text:
                // @描述：充电、电桩列表
                startActivity(new Intent(context, ChargingListActivity.class));
                break;
            // 充电 电桩
            case R.id.home_charging_image:
                // @描述：充电、电桩列表
                startActivity(new Intent(context, ChargingListActivity.class));
                break;
            case R.id.home_downleft:
                // 跳团体登录界面
                companyTokenlogin();
                break;
            case R.id.home_downmiddle:
                // 敬请期待
                Toast.makeText(context, "敬请期待", Toast.LENGTH_SHORT).show();
                if (downmiddlelink != null) {
                    if (!downmiddlelink.equals("")) {

                    }
                }
                break;
            case R.id.home_downright:
                // 在线报修
                startActivity(new Intent(context, FeedbackActivity.class));
                break;
            case R.id.home_event:
                startActivity(new Intent(context, NewsActivity.class));
                break;
            case R.id.nolisence_no:
                // 点不填写
                nolisencedialog.dismiss();
                break;
            case R.id.nolisence_yes:
                // 点马上填写
                nolisencedialog.dismiss();
                // Accepting closes the dialog and opens the profile screen where the plate is
                // entered.
                startActivity(new Intent(context, InformationActivity.class));
                break;
            case R.id.unpay_dis:
                // 点下次再说
                orderDialog.dismiss();
                break;
            case R.id.unpay_pay:
                // 去支付或查看
                SPUtils.put(context, "cdunpay", 1);
                // Status "2" goes to payment and "1" to the charging screen; any other value only
                // closes the dialog.
                if (orderStatus != null && !orderStatus.equals("")) {
                    // 订单状态："1"充电中，2"待充电"
                    if (orderStatus.equals("2")) {
                        // 跳转到支付操作
                        Intent intent = new Intent(context, ChargeDetailActivity.class);
                        Log.i(TAG, "suseff: --11-------chargeOrderSn-------------" + chargeOrderSn);
                        intent.putExtra("sn", chargeOrderSn);
                        startActivity(intent);
                    } else if (orderStatus.equals("1")) {
                        // 跳转到充电中
                        Intent intent = new Intent(context, ChargingActivity.class);
                        Log.i(TAG, "suseff: --22-------chargeOrderSn-------------" + chargeOrderSn);
                        intent.putExtra("sn", chargeOrderSn);
                        startActivity(intent);
                    }
                }
                orderDialog.dismiss();
                break;

        }
    }

    /**
     * 轮播图数据源
     */
    private List<BannerItem> getBannerList() {
        // Makes one BannerItem per top image, carrying only its URL and keeping the list order, so
        // click positions map back to imageListTop.
        List<BannerItem> list = new ArrayList<>();
        for (int i = 0; i < imageListTop.size(); i++) {
            BannerItem item = new BannerItem();
            item.imgstringUrl = imageListTop.get(i).getImageUrl();
            list.add(item);
        }
        return list;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Glide may only be driven from the main thread; its requests are paused on the
        // application context.
        if (Util.isOnMainThread()){
            Glide.with(MyApplication.instance).pauseRequests();
        }

        // Each dialog is dismissed and its field cleared only when it is showing; a dialog that is
        // not showing keeps its reference.
        if (nolisencedialog!=null&&nolisencedialog.isShowing()){
            nolisencedialog.dismiss();
            nolisencedialog=null;
        }
        if (pDialog!=null&&pDialog.isShowing()){
            pDialog.dismiss();
            pDialog=null;
        }
        if (dialog!=null&&dialog.isShowing()){
            dialog.dismiss();
            dialog=null;
        }
        if (orderDialog!=null&&orderDialog.isShowing()){
            orderDialog.dismiss();
            orderDialog=null;
        }
        // Detaches this screen's location updates listener from LocationUtils.
        LocationUtils.getInstance(getActivity()).removeLocationUpdatesListener();
        // Matches the register in onCreateView; because the event is sticky, the next registration
        // delivers it again and the home data reloads.
        EventBus.getDefault().unregister(this);
    }

    /**
     * BD-09 coordinates as text, written by onMessageEvent; empty strings mean there is no
     * location fix.
     */
    String lng = "";
    String lat = "";

    /**
     * 接收定位权限消息，无权限时不带经纬度请求首页，否则先定位再请求
     *
     * @param message 获取消息
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onMessageEvent(MyMessage message) {

        // "无权限" clears the coordinates and loads at once. Any other message first asks the AMap
        // helper for a location and loads in its callback, with or without a fix.
        if (message.getMsg().equals("无权限")) {
            lng = "";
            lat = "";
            initData();

        } else {
            // 高德定位
            GDLocationUtil.getCurrentLocation(new GDLocationUtil.MyLocationListener() {
                @Override
                public void result(AMapLocation location) {
                    if (location != null) {
                        // 高德国测局
                        double[] myLocation_bd = GPSUtil.gcj02_To_Bd09(location.getLatitude(), location.getLongitude());
                        double Latitude = myLocation_bd[0];
                        double Longitude = myLocation_bd[1];
                        lat = String.valueOf(Latitude);
                        lng = String.valueOf(Longitude);
                        // The location icon is visible only while a fix is held.
                        location_iv.setVisibility(View.VISIBLE);

                    } else {
                        // 第一次不能定位
                        lng = "";
                        lat = "";
                        location_iv.setVisibility(View.INVISIBLE);
                    }
                    // Both the fix and no-fix branches end in one index load.
                    initData();


                }
            });

        }

    }

}
