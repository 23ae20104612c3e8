/*
 * Shows the member page: profile, auth badge, balance, points and an unread-message dot, with rows
 * that open other screens. onResume re-reads the token each time. With no token it shows the login
 * entry; with one it posts to getMemberInfo and fills the profile on the main thread through
 * handler. Past-due, frozen and not-logged-in codes set Constants flags and open LoginPWActivity.
 * A second request to the index endpoint is sent with the same body whether or not a token exists,
 * and it only toggles the unread dot. onClick records "order" and routes to screens, passing the
 * cached member JSON to InformationActivity.
 */
package fragment;

import a.MessageActivity;
import a.NewsDetailAcitivitys;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.util.Util;
import com.google.gson.Gson;

import comcom.traffic.MyApplication;
import comcom.traffic.R;
import comcom.traffic.Token;

import e.ModifyteleActivity;
import e.OrderActivity;
import e.RechargerecordActivity;

import invoice.InvoiceActivity;

import java.io.IOException;

import login.LoginPWActivity;

import okhttp3.Call;
import okhttp3.Response;

import pay.DinanceChargeActivity;

import setting.InformationActivity;
import setting.SettingActivity;

import utils.Constants;
import utils.DensityUtil;
import utils.Okhttputils;
import utils.SPUtils;

import wight.CircleImageView;
import wight.MyProgressDialog;

/**
 * Member tab: its content depends on whether a token is saved and is refreshed on every resume.
 */
public class MeFragment extends Fragment implements View.OnClickListener {

    /**
     * Login entry, shown instead of the profile header when no token is stored.
     */
    private TextView tologin;
    private LinearLayout me_head_ll;
    private CircleImageView me_head_image;
    private Context context;
    private TextView name;
    private TextView tele_tv;
    private TextView isAuth;
    private TextView balance;
    private TextView point;
    /**
     * Shown in onCreateView and dismissed by the no-token branch, the member-info callbacks,
     * onPause or onDestroyView.
     */
    private MyProgressDialog pDialog;
    /**
     * Raw body of the last member-info response, stored before its status is checked; onClick
     * forwards it as an extra.
     */
    private String memberInfojson;
    private Okhttputils instanse;
    private MemberInfo.DataBean memberInfoData;
    /**
     * Status of the last member-info response; onClick shows it as a toast when no JSON has
     * arrived yet.
     */
    private String memberInfoStatus;
    private String token;
    /**
     * Created with the fragment; network callbacks post every view change through it.
     */
    private Handler handler = new Handler();
    /**
     * Red unread marker, updated by the index request and hidden as soon as the message row is
     * tapped.
     */
    private ImageView message_red;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_me, container, false);
        // context must already be set by onAttach.
        pDialog = new MyProgressDialog(context);
        pDialog.show();
        instanse = Okhttputils.Instanse();
        tologin = view.findViewById(R.id.me_head_ll_login);
        tologin.setOnClickListener(this);
        me_head_ll = view.findViewById(R.id.me_head_ll);
        me_head_image = view.findViewById(R.id.me_head_image);
        me_head_image.setOnClickListener(this);
        message_red = view.findViewById(R.id.message_red);
        RelativeLayout setting = view.findViewById(R.id.setting);
        setting.setOnClickListener(this);
        RelativeLayout m_finance_charge = view.findViewById(R.id.m_finance_charge);
        m_finance_charge.setOnClickListener(this);
        RelativeLayout m_myorder = view.findViewById(R.id.m_myorder);
        m_myorder.setOnClickListener(this);
        RelativeLayout m_invoice = view.findViewById(R.id.m_invoice);
        m_invoice.setOnClickListener(this);
        RelativeLayout m_coupon = view.findViewById(R.id.m_coupon);
        m_coupon.setOnClickListener(this);
        RelativeLayout information = view.findViewById(R.id.me_information);
        information.setOnClickListener(this);
        ImageView me_setting = view.findViewById(R.id.me_setting);
        me_setting.setOnClickListener(this);
        RelativeLayout message = view.findViewById(R.id.message);
        message.setOnClickListener(this);

        LinearLayout me_tele = view.findViewById(R.id.me_tele);
        me_tele.setOnClickListener(this);
        RelativeLayout m_rechargerecord = view.findViewById(R.id.m_rechargerecord);
        m_rechargerecord.setOnClickListener(this);

        RelativeLayout operatinginstructions = view.findViewById(R.id.operatinginstructions);
        operatinginstructions.setOnClickListener(this);

        name = view.findViewById(R.id.me_name);
        tele_tv = view.findViewById(R.id.me_tele_tv);
        isAuth = view.findViewById(R.id.me_isAuth);
        balance = view.findViewById(R.id.me_balance);
        point = view.findViewById(R.id.me_point);


        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Saved for the dialog, SPUtils, toasts, Glide and intents.
        this.context = activity;

    }

    @Override
    public void onResume() {
        super.onResume();
        // Read anew on each resume, so a login or logout done on another screen shows up when the
        // user returns.
        token = (String) SPUtils.get(context, "token", "");
        Token tokenBody = new Token();
        tokenBody.setToken(token);
        Gson gson = new Gson();
        // This JSON body is reused by both requests below.
        String json = gson.toJson(tokenBody);
        // An empty or null token skips the member request, shows the login entry and closes the
        // dialog.
        if (this.token == null || this.token.equals("")) {
            tologin.setVisibility(View.VISIBLE);
            me_head_ll.setVisibility(View.GONE);
            if (pDialog != null && pDialog.isShowing()) {
                pDialog.dismiss();
            }
        } else {
            tologin.setVisibility(View.GONE);
            me_head_ll.setVisibility(View.VISIBLE);
            String sign = DensityUtil.md5Post(json);
            String url = Constants.Domain + "/api/member/getMemberInfo" + sign;
            // Posts to getMemberInfo, signed by the same md5Post scheme as the body sent.
            instanse.poststring(url, json, new Okhttputils.OkutListener() {
                @Override
                public void error(Call call, IOException e) {

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (pDialog != null && pDialog.isShowing()) {
                                pDialog.dismiss();
                            }
                            Toast.makeText(context, "请求失败", Toast.LENGTH_SHORT).show();
                        }
                    });

                }

                @Override
                public void suseff(Call call, Response response, String json) {
                    // Kept before the status check, so an error body is cached too.
                    memberInfojson = json;
                    Log.i("TAG", "suseff: ---------mefragment-------------" + json);
                    Gson gson = new Gson();
                    MemberInfo memberInfo = gson.fromJson(json, MemberInfo.class);
                    memberInfoData = memberInfo.getData();
                    final String errmsg = memberInfo.getErrmsg();
                    memberInfoStatus = memberInfo.getStatus();
                    final int errcode = memberInfo.getErrcode();

                    // On success the profile is filled on the handler's thread. Otherwise the
                    // error code picks either a toast or a forced re-login.
                    if (memberInfoStatus.equals("success")) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // The screen was left while the answer was on its way.
                                if (getActivity() == null) {
                                    return;
                                }
                                // An empty or null personal avatar falls back to the server's
                                // default avatar URL.
                                String url = memberInfoData.getHeadUrl();
                                if (url == null || url.equals("")) {
                                    url = memberInfoData.getDefaultHeadUrl();
                                }
                                // Glide is only called from the main thread; otherwise the avatar
                                // load is skipped.
                                if (Util.isOnMainThread()) {
                                    Glide.with(context).load(url).into(me_head_image);
                                }
                                name.setText(memberInfoData.getName());
                                tele_tv.setText(memberInfoData.getMobile());
                                // "0" gets the unauthenticated badge; any other value counts as
                                // authenticated.
                                if (memberInfoData.getIsAuth().equals("0")) {
                                    isAuth.setBackgroundResource(R.drawable.auth_un);
                                    isAuth.setText("未认证");
                                } else {
                                    isAuth.setBackgroundResource(R.drawable.auth);
                                    isAuth.setText("已认证");
                                }
                                balance.setText(memberInfoData.getBalance());
                                point.setText(memberInfoData.getPoint());
                                if (pDialog != null && pDialog.isShowing()) {
                                    pDialog.dismiss();
                                }

                            }
                        });

                    } else if (errcode != Constants.ErrorCodePastDue && errcode != Constants.ErrorCodeFrozen && errcode != Constants.NoLogin) {
                        // Errors other than past-due, frozen and not-logged-in show the server's
                        // message and leave the user on this screen.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (pDialog != null && pDialog.isShowing()) {
                                    pDialog.dismiss();
                                }
                                Toast.makeText(context, errmsg, Toast.LENGTH_SHORT).show();
                            }
                        });
                    } else {
                        // The three session codes set isPastDue, close the dialog, set
                        // isMeFragment and send the user to the password login screen.
                        Constants.isPastDue = true;
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (pDialog != null && pDialog.isShowing()) {
                                    pDialog.dismiss();
                                }
                            }
                        });
                        Constants.isMeFragment = true;
                        // A fragment that has left its activity can start no screen.
                        if (getActivity() == null) {
                            return;
                        }
                        Intent intent = new Intent(context, LoginPWActivity.class);
                        startActivity(intent);
                    }

                }
            });
        }


        // This runs even with no token; the unread check is sent with the same body either way.
        String sign = DensityUtil.md5Post(json);
        String url = Constants.Domain + "/api/index/index" + sign;
        instanse.poststring(url, json, new Okhttputils.OkutListener() {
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
            public void suseff(Call call, Response response, String json) {
                Gson gson = new Gson();
                final Home home = gson.fromJson(json, Home.class);
                home.getErrmsg();
                String status = home.getStatus();
                home.getErrcode();
                if (status.equals("success")) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Home.DataBean data = home.getData();
                            // A count of 0 hides the dot and a positive count shows it; any other
                            // value leaves it as it was.
                            int unread = data.getUnread();
                            if (unread == 0) {
                                message_red.setVisibility(View.GONE);
                            } else if (unread > 0) {
                                message_red.setVisibility(View.VISIBLE);
                            }

                        }
                    });
                }

            }
        });

    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes the dialog so a request still pending doesn't leave it on screen.
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
            // When still showing, the dialog is dismissed and dropped, so later callbacks skip it
            // through their null checks.
            pDialog = null;
        }
        if (Util.isOnMainThread()) {
            // Pauses requests on the Glide manager of MyApplication.instance, the app-wide one,
            // not one scoped to this fragment.
            Glide.with(MyApplication.instance).pauseRequests();
        }
    }


    @Override
    public void onClick(View v) {
        // "order" is set to 3 on every click here, before the id is checked.
        SPUtils.put(context, "order", 3);
        switch (v.getId()) {
            case R.id.me_head_ll_login:
                Intent intent2 = new Intent(context, LoginPWActivity.class);
                startActivity(intent2);
                break;
            case R.id.me_head_image:
                // The member screen opens only after a member-info response has been stored;
                // before that the last status is shown instead.
                if (memberInfojson != null) {
                    Intent intent = new Intent(context, InformationActivity.class);
                    intent.putExtra("memberInfojson", memberInfojson);
                    startActivity(intent);
                } else {
                    Toast.makeText(context, memberInfoStatus, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.me_information:
                // Same behavior as the avatar tap, for the information row.
                if (memberInfojson != null) {
                    Intent intent1 = new Intent(context, InformationActivity.class);
                    intent1.putExtra("memberInfojson", memberInfojson);
                    startActivity(intent1);
                } else {
                    Toast.makeText(context, memberInfoStatus, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.me_setting:
                Intent intent3 = new Intent(context, SettingActivity.class);
                startActivity(intent3);
                break;
            case R.id.m_finance_charge:
                Intent charge = new Intent(context, DinanceChargeActivity.class);
                startActivity(charge);
                break;

            case R.id.m_myorder:
                Intent intent4 = new Intent(context, OrderActivity.class);
                startActivity(intent4);
                break;

            case R.id.m_invoice:
                Intent intent5 = new Intent(context, InvoiceActivity.class);
                startActivity(intent5);
                break;

            case R.id.m_coupon:
                // The card screen is started with extra "card" set to 1.
                Intent intent6 = new Intent(context, CardActivity.class);
                intent6.putExtra("card", 1);
                startActivity(intent6);
                break;

            case R.id.setting:
                Intent intent7 = new Intent(context, SettingActivity.class);
                startActivity(intent7);
                break;
            case R.id.message:
                // The dot is hidden at once on tap; the next resume asks the server again.
                message_red.setVisibility(View.GONE);
                Intent intent8 = new Intent(context, MessageActivity.class);
                startActivity(intent8);
                break;
            case R.id.me_tele:
                Intent intent9 = new Intent(context, ModifyteleActivity.class);
                startActivity(intent9);
                break;
            case R.id.m_rechargerecord:
                Intent intent10 = new Intent(context, RechargerecordActivity.class);
                startActivity(intent10);
                break;

            case R.id.operatinginstructions://使用流程
                Intent intent11 = new Intent(context, NewsDetailAcitivitys.class);
                // The guide page under Domain is opened in NewsDetailAcitivitys through the "url"
                // extra, started via context rather than the fragment.
                String url = Constants.Domain + "/liucheng.html";
                intent11.putExtra("url", url);
                context.startActivity(intent11);

                break;


        }
    }
}
