/*
 * Shows the invoiceable amount fetched when the screen opens and lets the user open the invoice
 * history, read the agreement and go on to pick orders. onCreate reads the saved token and wires
 * the click handlers, then posts the token as JSON to the charge order info endpoint. The reply
 * callback parses it and posts all view changes through the handler. On success it shows the
 * amount; on the expired, frozen or not-logged-in codes it opens the password login; otherwise it
 * shows the server message. The progress dialog shown at start is dismissed on each outcome and
 * again in onDestroy.
 */
package invoice;

import a.NewsDetailAcitivitys;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import comcom.traffic.R;
import comcom.traffic.Token;

import java.io.IOException;

import login.LoginPWActivity;

import okhttp3.Call;
import okhttp3.Response;

import utils.BaseAPPActivity;
import utils.Constants;
import utils.DensityUtil;
import utils.Okhttputils;
import utils.SPUtils;

import wight.MyProgressDialog;

public class InvoiceActivity extends BaseAPPActivity implements View.OnClickListener {

    /**
     * Read once in onCreate from SPUtils under the key "token", defaulting to an empty string, and
     * sent as the only field of the amount request.
     */
    private String token;
    private Okhttputils instanse;
    /**
     * Created with no looper argument while the activity is built, so it is bound to that thread's
     * looper; every callback below changes views only inside runnables posted here.
     */
    private Handler handler = new Handler();
    private TextView invoiceAmount;
    /**
     * Holds the amount string from the last successful reply and stays null until one arrives.
     */
    private String invoiceAmounts;
    private MyProgressDialog pDialog;
    private Button applyfor;
    /**
     * The selected state of this image is the only record of whether the agreement was accepted:
     * the isagree case flips it and the applyfor case reads it.
     */
    private ImageView isagree;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invoice);

        pDialog = new MyProgressDialog(this);
        // Shown before the request is sent; each reply branch and onDestroy dismiss it only while
        // it is still showing, so a second dismissal does nothing.
        pDialog.show();
        //获取实例
        instanse = Okhttputils.Instanse();
        //获取token
        token = (String) SPUtils.get(InvoiceActivity.this, "token", "");

        findViewById(R.id.i_back).setOnClickListener(this);

        //开票记录
        TextView invoice_history=findViewById(R.id.invoice_history);
        invoice_history.setOnClickListener(this);

        applyfor = findViewById(R.id.applyfor);
        applyfor.setOnClickListener(this);

        invoiceAmount = findViewById(R.id.invoiceAmount);

        TextView invoiceAgreement = findViewById(R.id.invoiceAgreement);
        invoiceAgreement.setOnClickListener(this);

        isagree = findViewById(R.id.isagree);
        isagree.setOnClickListener(this);

        //显示开票金额
        Token token = new Token();
        token.setToken(this.token);
        String json = new Gson().toJson(token);
        // The MD5 of the JSON body is appended to the URL, so the path suffix and body must come
        // from the same string json.
        instanse.poststring(Constants.Domain + "/api/bill/chargeOrderInfo" + DensityUtil.md5Post(json)
                , json, new Okhttputils.OkutListener() {
                    @Override
                    public void error(Call call, IOException e) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (pDialog != null && pDialog.isShowing()) {
                                    pDialog.dismiss();
                                }
                                Toast.makeText(InvoiceActivity.this, "请求失败", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                    @Override
                    public void suseff(Call call, Response response, final String result) {
                        Gson gson = new Gson();
                        Billinfo parsed = null;
                        try {
                            parsed = gson.fromJson(result, Billinfo.class);
                        } catch (JsonSyntaxException e) {
                            // not JSON, such as an error page: handled as a failed request below
                        }
                        if (parsed == null || parsed.getStatus() == null) {
                            error(call, new IOException("no status in the reply"));
                            return;
                        }
                        final Billinfo billinfo = parsed;
                        final String errmsg = billinfo.getErrmsg();
                        String status = billinfo.getStatus();
                        final int errcode = billinfo.getErrcode();
                        // Only the literal "success" counts as success; any other status goes to
                        // the error branches, and a reply without a status went to error above.
                        if (status.equals("success")) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (pDialog != null && pDialog.isShowing()) {
                                        pDialog.dismiss();
                                    }
                                    // The amount string is shown exactly as the server sent it,
                                    // with no formatting.
                                    invoiceAmounts = billinfo.getData().getInvoiceAmount();
                                    invoiceAmount.setText(invoiceAmounts);
                                }
                            });

                        } else {
                            // These three codes mean the session cannot be used: the shared
                            // isPastDue flag is set before anything is posted, then the login
                            // screen is opened on top while this activity stays on the back stack.
                            if (errcode == Constants.ErrorCodePastDue || errcode == Constants.ErrorCodeFrozen || errcode == Constants.NoLogin) {
                                Constants.isPastDue = true;
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (pDialog != null && pDialog.isShowing()) {
                                            pDialog.dismiss();
                                        }
                                        startActivity(new Intent(InvoiceActivity.this, LoginPWActivity.class));
                                        Toast.makeText(InvoiceActivity.this, errmsg, Toast.LENGTH_SHORT).show();
                                    }
                                });
                            } else {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (pDialog != null && pDialog.isShowing()) {
                                            pDialog.dismiss();
                                        }
                                        Toast.makeText(InvoiceActivity.this, errmsg, Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.i_back: //返回
                finish();
                break;
            case R.id.invoice_history: //开票记录
                Intent iIntent = new Intent(InvoiceActivity.this,
                        HistoryInvoiceActivity.class);
                startActivity(iIntent);
                break;

            case R.id.isagree: //是否同意开票协议
                // The old state decides the new look: unselected to selected gives the button the
                // ps_2 background, and selected to unselected gives it xieyi_bg.
                boolean isSelect = isagree.isSelected();
                Log.i("TAG", "onClick:-------selected------------ " + isSelect);
                isagree.setSelected(!isSelect);
                if (!isSelect) {
                    applyfor.setBackgroundResource(R.mipmap.ps_2);
                } else {
                    applyfor.setBackgroundResource(R.mipmap.xieyi_bg);

                }
                break;

            case R.id.applyfor: //申请开票
                boolean selected = isagree.isSelected();
                // The order list opens only when the agreement image is selected; otherwise a
                // toast says the agreement has not been accepted.
                if (selected) {
                    Intent aIntent = new Intent(InvoiceActivity.this,
                            InvoiceListActivity.class);
                    startActivity(aIntent);
                } else {
                    Toast.makeText(InvoiceActivity.this, "您未同意开票协议", Toast.LENGTH_SHORT).show();

                }
                break;

            case R.id.invoiceAgreement://发票协议
                Intent intent = new Intent(this, NewsDetailAcitivitys.class);
                // The agreement page URL is built from Constants.Domain and handed to the detail
                // screen under the extra key "url".
                String url = Constants.Domain + "/bill.html";
                intent.putExtra("url", url);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the dialog if the screen goes away before the reply; a reply that arrives later
        // still checks isShowing before dismissing.
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
        }
    }
}
