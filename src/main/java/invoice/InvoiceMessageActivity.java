/*
 * Collects invoice details for a set of charge orders, builds a JSON request body and submits it
 * after the user confirms in a bottom dialog. onCreate reads the serialized order list from the
 * intent, sums the selected orders' amounts into totalmoney and collects their order numbers into
 * chargeOrderSnlist, then wires the radio buttons and the dialog. onClick switches between the
 * personal/enterprise and ordinary/special sections and, on submit, serializes either a BillcheckP
 * or a BillcheckC into toJson. toJson is shared state: the dialog's confirm handler posts whatever
 * toJson holds at that moment, and network callbacks hand all UI work to handler.
 */
package invoice;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import comcom.traffic.MainActivity;
import comcom.traffic.R;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import login.LoginPWActivity;

import okhttp3.Call;
import okhttp3.Response;

import utils.AppManager;
import utils.BaseAPPActivity;
import utils.Constants;
import utils.DensityUtil;
import utils.Okhttputils;
import utils.SPUtils;

import wight.InvoiceBottomDialog;

/*
* 开发票的信息
* */
public class InvoiceMessageActivity extends BaseAPPActivity implements View.OnClickListener {
    private RadioButton im_dedicated;//专用发票
    private RadioButton im_general;//普通发票
    private LinearLayout linearLayout_isgeneral;//专属发票需要显示的界面
    private TextView amount;//开票金额
    private EditText companyName;//公司名称
    /**
     * Invoice kind sent only in enterprise bodies: "0" for ordinary, "1" for special; set by the
     * im_general and im_dedicated buttons, starting as ordinary.
     */
    private String isgeneral="0";
    private double  totalmoney;//开票总金额
    private EditText name;
    private EditText taxRegistryNumber;//纳税人识别号
    private EditText bank;//开户银行
    private EditText bankAccount;//银行账号
    private EditText registeredAddress;//注册地址
    private EditText registeredMobile;//注册电话
    /**
     * Order numbers of entries whose select flag is 1, in intent order; sent unchanged as
     * chargeOrderSn in both kinds of request body.
     */
    private List<String>chargeOrderSnlist;//选中的订单列表
    private LinearLayout enterprise_ll;
    private LinearLayout personal_ll;
    private String token;
    private String moneytext;
    /**
     * Also read by onResume to restore which form section is visible.
     */
    private boolean ispersonnal=true;//选择的开票类型（true=个人，false=企业）
    private Dialog dialog;
    /**
     * Request body built on submit; it stays null until a submit builds one, and while it is null
     * the dialog confirm sends nothing.
     */
    private String toJson;
    /**
     * Created together with the activity, so its runnables run on the thread that created the
     * activity, which lets network callbacks touch views and start activities.
     */
    private Handler handler=new Handler();
    private InvoiceBottomDialog invoiceBottomDialog;
    private Okhttputils instanse;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pan mode keeps the focused field visible above the soft keyboard instead of resizing the
        // form.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.activity_invoicemessage);
        instanse = Okhttputils.Instanse();
        token = (String) SPUtils.get(InvoiceMessageActivity.this, "token", "");
        chargeOrderSnlist = new ArrayList<String>();
        Intent intent = getIntent();
        // The caller puts a serializable list under "list"; every entry's spendMoney is parsed as
        // a double, selected or not, so each one must be numeric text.
        List<InvoicePostList>inlist= (List<InvoicePostList>) intent.getSerializableExtra("list");
            for (int i=0;i<inlist.size();i++){
                InvoicePostList invoicePostList = inlist.get(i);
                double moneyd = Double.parseDouble(invoicePostList.getSpendMoney());
                // Only entries whose flag equals 1 count; for example, selected amounts 10.125 and
                // 2.5 give a totalmoney of 12.625.
                if ((invoicePostList.getIntselect()==1)){
                    totalmoney+=moneyd;
                    chargeOrderSnlist.add(invoicePostList.getChargeOrderSn());
                }
            }

        ImageView im_back = findViewById(R.id.im_back);//返回键
        im_back.setOnClickListener(this);

        //专用发票
        im_dedicated = findViewById(R.id.im_dedicated);
        im_dedicated.setOnClickListener(this);

        //普通发票
        im_general = findViewById(R.id.im_general);
        im_general.setOnClickListener(this);

        //专用发票布局
         linearLayout_isgeneral = findViewById(R.id.invoice_isgeneral);
        linearLayout_isgeneral.setVisibility(View.GONE);

        //开票总金额
        amount = findViewById(R.id.im_amount);
        // new BigDecimal(double) keeps the exact binary value, which is then rounded half-up to
        // two places: 12.625 becomes "12.63", and an empty selection gives "0.00", which submit
        // rejects. moneytext is both displayed and later parsed as the amount that is sent.
        BigDecimal bigDecimal = new BigDecimal(totalmoney);
        BigDecimal rounded = bigDecimal.setScale(2, RoundingMode.HALF_UP);
        moneytext = rounded.toString();
        amount.setText(moneytext);
        //公司的名称
         companyName = findViewById(R.id.im_companyName);
        //个人的名字
        name = findViewById(R.id.im_personalname);
        //纳税人识别号
        taxRegistryNumber = findViewById(R.id.im_taxRegistryNumber);
        //开户银行
         bank = findViewById(R.id.im_bank);
        //银行账号
         bankAccount = findViewById(R.id.im_bankAccount);
        //注册地址
         registeredAddress = findViewById(R.id.im_registeredAddress);
        //注册电话
         registeredMobile = findViewById(R.id.im_registeredMobile);

        //个人的布局
         personal_ll = findViewById(R.id.personal_ll);
        //企业布局
         enterprise_ll = findViewById(R.id.enterprise_ll);
        //个人
        RadioButton radioButtonPersonal = findViewById(R.id.im_personal);
        radioButtonPersonal.setOnClickListener(this);

        //企业
      RadioButton  radioButtonEnterprise = findViewById(R.id.im_enterprise);
        radioButtonEnterprise.setOnClickListener(this);
        //提交
        Button submit = findViewById(R.id.im_submit);
        submit.setOnClickListener(this);
        // Dialog shown by submit; cancel only dismisses it, while the item click sends the stored
        // request.
        invoiceBottomDialog = new InvoiceBottomDialog();
        invoiceBottomDialog.setOnClickCancleListener(new InvoiceBottomDialog.OnClickCancleListener() {
            @Override
            public void onclick() { invoiceBottomDialog.dismiss(); }
        });
        invoiceBottomDialog.setOnClickItemListener(new InvoiceBottomDialog.OnClickItemListener() {
            @Override
            public void onclick() {
                // When no body has been built yet, the click sends nothing and leaves the dialog
                // open.
                if (toJson!=null){
                    Log.i("TAG", "suseff: ======InvoiceMessageActivity============"+toJson);
                    // The URL suffix is whatever DensityUtil.md5Post returns for the very body
                    // string being posted, so the suffix and the body are derived from the same
                    // text.
                    instanse.poststring(Constants.Domain + "/api/bill/chargeOrderSubmit" + DensityUtil.md5Post(toJson), toJson, new Okhttputils.OkutListener() {
                        @Override
                        public void error(Call call, IOException e) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(InvoiceMessageActivity.this,"请求失败",Toast.LENGTH_SHORT).show();
                                }
                            });
                        }

                        @Override
                        public void suseff(Call call, Response response, String result) {
                            Gson gs = new Gson();
                            BillCheckGet billCheckGet = gs.fromJson(result, BillCheckGet.class);
                            String errmsg = billCheckGet.getErrmsg();
                            String status = billCheckGet.getStatus();
                            int errcode = billCheckGet.getErrcode();
                            // On success the app starts MainActivity and then calls
                            // AppManager.finishAllActivity.
                            if (status.equals("success")){
                                Log.i("TAG", "suseff: ======InvoiceMessageActivity=======toJson=====");
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        startActivity(new Intent(InvoiceMessageActivity.this,MainActivity.class));
                                        AppManager.getInstance().finishAllActivity();
                                    }
                                });
                            }else {
                                // Expired, frozen or not-logged-in codes set the shared
                                // Constants.isPastDue flag and open the password login screen; any
                                // other failure only shows the message below.
                                if (errcode == Constants.ErrorCodePastDue || errcode == Constants.ErrorCodeFrozen || errcode == Constants.NoLogin) {
                                    Constants.isPastDue = true;
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            startActivity(new Intent(InvoiceMessageActivity.this, LoginPWActivity.class));
                                        }
                                    });
                                }
                            }
                            // This runs for every parsed response, success included, so the
                            // server's errmsg is toasted in both cases.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(InvoiceMessageActivity.this,errmsg,Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    });
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-applies the section chosen by the last personal/enterprise click whenever the
        // activity comes back to the foreground; on first start ispersonnal is true, so the
        // personal section shows.
        if (ispersonnal){
            personal_ll.setVisibility(View.VISIBLE);
            enterprise_ll.setVisibility(View.GONE);
        }else {
            personal_ll.setVisibility(View.GONE);
            enterprise_ll.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            //返回
            case R.id.im_back:
                InvoiceMessageActivity.this.finish();
                break;

           //专用发票
            case R.id.im_dedicated:
                // Special invoices need the bank and registration fields, so their section is
                // shown here; choosing ordinary hides it again without clearing what was typed.
                isgeneral="1";
                linearLayout_isgeneral.setVisibility(View.VISIBLE);
                break;
            //普通发票
            case R.id.im_general:
                isgeneral="0";
                linearLayout_isgeneral.setVisibility(View.GONE);
                break;
            //个人
            case R.id.im_personal:
                // This only flips visibility and the flag; the hidden section keeps its text, but
                // the personal body leaves those fields out.
                personal_ll.setVisibility(View.VISIBLE);
                enterprise_ll.setVisibility(View.GONE);
                ispersonnal=true;
                break;
            //企业
            case R.id.im_enterprise:
                personal_ll.setVisibility(View.GONE);
                enterprise_ll.setVisibility(View.VISIBLE);
                ispersonnal=false;
                break;
            //提交
            case R.id.im_submit:
                if (moneytext != null) {
                        // An empty selection, or amounts that round to zero, gives "0.00" and gets
                        // a toast instead of the dialog.
                        if (!moneytext.equals("0.00")) {
                        Double billAmount = Double.parseDouble(moneytext);
                        // The pattern accepts optional digits, any one character and up to two
                        // digits, e.g. "12.63". When it does not match, no new body is built, and
                        // the earlier toJson (or null) is saved and used.
                        String bill = "[0-9]*.?[0-9]{0,2}";//有鉴定数字的正则表达式
                        Pattern patternbill = Pattern.compile(bill);
                        Matcher matcherbill = patternbill.matcher(moneytext);
                        if (matcherbill.matches()) {
                            String companyname = companyName.getText().toString();//公司名称
                            String personName = name.getText().toString();//个人名称
                            String taxregistynumber = taxRegistryNumber.getText().toString();//纳税人识别号
                            String bank = InvoiceMessageActivity.this.bank.getText().toString();//开户银行
                            String bankAccount = InvoiceMessageActivity.this.bankAccount.getText().toString();//银行账号
                            String registeredAddress = InvoiceMessageActivity.this.registeredAddress.getText().toString();//注册地址
                            String registeredMobile = InvoiceMessageActivity.this.registeredMobile.getText().toString();//注册电话
                            // Personal invoices send bileType "0" and type "0" with the person's
                            // name in the companyName field. Enterprise invoices send bileType
                            // "1", the chosen isgeneral as type, and all registration fields, even
                            // when the special section is hidden.
                            if (ispersonnal) {//个人
                                BillcheckP bi = new BillcheckP();
                                bi.setToken(token);//添加token
                                bi.setAmount(billAmount);//添加金额
                                bi.setBileType("0");//开发票的类型（个人）
                                bi.setCompanyName(personName);//显示名称 个人姓名
                                bi.setType("0");
                                bi.setChargeOrderSn(chargeOrderSnlist);
                                Gson gson = new Gson();
                                toJson = gson.toJson(bi);

                                // Stores the chosen kind (0 personal, 1 enterprise) in
                                // preferences, alongside the "imjson" body saved below.
                                SPUtils.put(InvoiceMessageActivity.this,"ispersonnal",0);
                            } else {//公司
                                BillcheckC bi = new BillcheckC();
                                bi.setToken(token);//添加token
                                bi.setAmount(billAmount);//添加金额
                                bi.setBileType("1");//开发票的类型（企业）
                                bi.setCompanyName(companyname);//显示名称 公司名称
                                bi.setType(isgeneral);//发票类型（0=普通发票，1=专用发票）
                                bi.setChargeOrderSn(chargeOrderSnlist);
                                bi.setTaxRegistryNumber(taxregistynumber);//纳税人识别号
                                bi.setBank(bank);//开户银行
                                bi.setBankAccount(bankAccount);//银行账户
                                bi.setRegisteredAddress(registeredAddress);//注册地址
                                bi.setRegisteredMobile(registeredMobile);//注册电话
                                Gson gson = new Gson();
                                toJson = gson.toJson(bi);
                                SPUtils.put(InvoiceMessageActivity.this,"ispersonnal",1);
                            }
                        }
                        // Saved for every nonzero amount, before the user confirms in the dialog,
                        // so preferences hold the last built body even if it is never sent.
                        SPUtils.put(InvoiceMessageActivity.this,"imjson",toJson);
                        // Showing the dialog is the only path to the network call; the request
                        // goes out from the dialog's item click, not from here.
                        invoiceBottomDialog.show(getSupportFragmentManager());
                    } else {
                        Toast.makeText(InvoiceMessageActivity.this, "开票金额不能为0", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
