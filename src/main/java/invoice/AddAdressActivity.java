/*
 * Collects a mailing address for an invoice request and submits it together with invoice details
 * saved earlier in SPUtils. onCreate reads the token, wires the form and builds the three-level
 * region lists from province_data.json through initJsonData and parseData. showPickerView hands
 * those lists to a picker whose choice fills addtext. On confirm, onClick merges the stored
 * "imjson" record with the form fields into a BillsubmitP or BillsubmitC and posts it to
 * /api/bill/submit; a success reply restarts MainActivity and a login error opens LoginPWActivity.
 * Network callbacks touch the UI only through handler.
 */
package invoice;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.OptionsPickerView;
import com.google.gson.Gson;

import comcom.traffic.MainActivity;
import comcom.traffic.R;

import java.io.IOException;
import java.util.ArrayList;

import login.LoginPWActivity;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;

import utils.AppManager;
import utils.BaseAPPActivity;
import utils.Constants;
import utils.DensityUtil;
import utils.JsonBean;
import utils.JsonFileReader;
import utils.Okhttputils;
import utils.SPUtils;

public class AddAdressActivity extends BaseAPPActivity implements View.OnClickListener {

    private ImageView slidebutton;
    private TextView address;
    private LinearLayout selectaddress;
    /**
     * Three parallel picker columns: options2Items.get(i) holds the city names of province
     * options1Items.get(i), and options3Items.get(i).get(c) holds the area names of that city.
     * showPickerView indexes all three with the same i and c, so they must stay aligned.
     */
    private ArrayList<JsonBean> options1Items = new ArrayList<>();
    private ArrayList<ArrayList<String>> options2Items = new ArrayList<>();
    private ArrayList<ArrayList<ArrayList<String>>> options3Items = new ArrayList<>();
    /**
     * Toggle state for slidebutton, starting true; only the slidebutton case of onClick reads or
     * writes it.
     */
    private boolean isdefalt = true;
    private String token;
    private Okhttputils instanse;
    private EditText receiver,mobile,xingqing,postcode;
    /**
     * addtext holds the last picker choice and is sent as the area; toJson keeps the last request
     * body built by onClick.
     */
    private String addtext,toJson;
    /**
     * Created on the thread that builds the activity, so posted Runnables run on the main thread,
     * where views and toasts must be touched.
     */
    private Handler handler=new Handler();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.activity_addaddress);
        instanse=Okhttputils.Instanse();
        // An empty string when no token was saved; it is copied into each submit body.
        token= (String) SPUtils.get(this,"token","");
        address = findViewById(R.id.add_address);
        selectaddress = findViewById(R.id.add_selectaddress);
        selectaddress.setOnClickListener(this);
        findViewById(R.id.add_confirm).setOnClickListener(this);
        findViewById(R.id.add_back).setOnClickListener(this);
        receiver= findViewById(R.id.add_receiver);
        mobile= findViewById(R.id.add_mobile);
        xingqing= findViewById(R.id.add_xiangxiaddress);
        postcode= findViewById(R.id.add_postcode);
        // Runs once here so the region lists are ready before the picker can be opened.
        initJsonData();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.add_back:
                finish();
                break;
            case R.id.add_confirm:
                //调用开票接口
                String receiver_str=receiver.getText().toString();
                String mobile_str=mobile.getText().toString();
                String xingqing_str=xingqing.getText().toString();
                String postcode_str=postcode.getText().toString();
                // Invoice details saved earlier as JSON under "imjson"; ispersonnal, defaulting to
                // 0, tells which shape that JSON has.
                String imValuejson = (String) SPUtils.get(this, "imjson", "");
                int ispersonnal= (int) SPUtils.get(this, "ispersonnal", 0);
                // A value of 0 parses imjson as BillcheckP and sends a BillsubmitP with amount,
                // bileType, companyName and type only. Any other value parses BillcheckC and also
                // carries the tax number, bank, bank account, registered address and registered
                // mobile.
                if (ispersonnal==0){
                        BillcheckP billcheckPpost = new Gson().fromJson(imValuejson, BillcheckP.class);
                        double amount = billcheckPpost.getAmount();
                        String bileType = billcheckPpost.getBileType();
                        String companyName = billcheckPpost.getCompanyName();
                        String type = billcheckPpost.getType();
                    BillsubmitP billsubmitPpost=new BillsubmitP();
                    billsubmitPpost.setToken(token);
                    billsubmitPpost.setAmount(amount);
                    billsubmitPpost.setBileType(bileType);
                    billsubmitPpost.setCompanyName(companyName);
                    billsubmitPpost.setType(type);
                    billsubmitPpost.setReceiver(receiver_str);
                    billsubmitPpost.setMobile(mobile_str);
                    // addtext is set only by the picker callback, so before any selection it is
                    // null, and Gson leaves null fields out of the body by default.
                    billsubmitPpost.setArea(addtext);
                    billsubmitPpost.setAddress(xingqing_str);
                    billsubmitPpost.setPostcode(postcode_str);
                    toJson = new Gson().toJson(billsubmitPpost);

                }else {
                    BillcheckC billcheckCpost = new Gson().fromJson(imValuejson, BillcheckC.class);
                        double amount = billcheckCpost.getAmount();
                        String bileType = billcheckCpost.getBileType();
                        String companyName = billcheckCpost.getCompanyName();
                        String type = billcheckCpost.getType();
                        String taxRegistryNumber = billcheckCpost.getTaxRegistryNumber();
                        String bank = billcheckCpost.getBank();
                        String bankAccount = billcheckCpost.getBankAccount();
                        String registeredAddress = billcheckCpost.getRegisteredAddress();
                        String registeredMobile = billcheckCpost.getRegisteredMobile();
                    BillsubmitC billsubmitCpost=new BillsubmitC();
                    billsubmitCpost.setToken(token);
                    billsubmitCpost.setAmount(amount);
                    billsubmitCpost.setBileType(bileType);
                    billsubmitCpost.setCompanyName(companyName);
                    billsubmitCpost.setType(type);
                    billsubmitCpost.setTaxRegistryNumber(taxRegistryNumber);
                    billsubmitCpost.setBank(bank);
                    billsubmitCpost.setBankAccount(bankAccount);
                    billsubmitCpost.setRegisteredAddress(registeredAddress);
                    billsubmitCpost.setRegisteredMobile(registeredMobile);
                    billsubmitCpost.setReceiver(receiver_str);
                    billsubmitCpost.setMobile(mobile_str);
                    billsubmitCpost.setArea(addtext);
                    billsubmitCpost.setAddress(xingqing_str);
                    billsubmitCpost.setPostcode(postcode_str);
                    toJson = new Gson().toJson(billsubmitCpost);
                }
                if (toJson!=null){
                    // The URL is the domain, the path and a suffix that DensityUtil.md5Post
                    // computes over the same JSON string sent as the body, so both must come from
                    // identical text.
                    instanse.poststring(Constants.Domain+"/api/bill/submit"+ DensityUtil.md5Post(toJson),toJson,new Okhttputils.OkutListener() {

                        @Override
                        public void error(Call call, IOException e) {
                            // error may run off the main thread, so the toast is posted through
                            // handler.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(AddAdressActivity.this,"请求失败",Toast.LENGTH_SHORT).show();
                                }
                            });

                        }

                        @Override
                        public void suseff(Call call, Response response, String body) {
                            final BillCheckGet billCheckGet = new Gson().fromJson(body, BillCheckGet.class);
                            final String errmsg=billCheckGet.getErrmsg();
                            final String status=billCheckGet.getStatus();
                            final int errcode=billCheckGet.getErrcode();
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // The server message is shown for every parsed reply, success
                                    // or not, before the status is checked.
                                    Toast.makeText(AddAdressActivity.this,errmsg,Toast.LENGTH_SHORT).show();
                                }
                            });
                            // A status of "success" starts MainActivity and then has AppManager
                            // finish every activity it tracks.
                            if (status.equals("success")){
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        startActivity(new Intent(AddAdressActivity.this, MainActivity.class));
                                        AppManager.getInstance().finishAllActivity();
                                    }
                                });
                            }else {
                                // Only the expired, frozen and not-logged-in codes lead to another
                                // screen, and other codes just leave the toast.
                                // Constants.isPastDue is set before the post, so it is already
                                // true when LoginPWActivity starts.
                                if(errcode== Constants.ErrorCodePastDue||errcode==Constants.ErrorCodeFrozen||errcode==Constants.NoLogin){
                                    //登录已过期，或被冻结，或未登录
                                    Constants.isPastDue=true;
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            startActivity(new Intent(AddAdressActivity.this,LoginPWActivity.class));
                                            Toast.makeText(AddAdressActivity.this,errmsg,Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }
                            }
                        }
                    });
                }
                break;
            case R.id.add_selectaddress:
                showPickerView();
                break;
            // Flips isdefalt and swaps the image to match, so the first tap shows slidebutton_un.
            case R.id.slidebutton:
                if (isdefalt==true){
                    isdefalt=false;
                    slidebutton.setImageResource(R.mipmap.slidebutton_un);
                }else {
                    isdefalt=true;
                    slidebutton.setImageResource(R.mipmap.slidebutton);
                }
                break;
        }
    }

    /**
     * Builds a new picker on each call over the lists from initJsonData. The selection callback
     * joins the province, city and area names with no separator; for example, positions 0, 1, 0
     * give the options1Items[0] name, then options2Items[0][1], then options3Items[0][1][0]. For a
     * city with no areas the third name is the empty string, so only the province and city appear.
     */
    private void showPickerView() {// 弹出选择器

        OptionsPickerView pvOptions = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                addtext = options1Items.get(options1).getPickerViewText() +
                        options2Items.get(options1).get(option2) +
                        options3Items.get(options1).get(option2).get(options3);
                if (addtext != null) {
                    address.setText(addtext);
                }
            }
        })
                .setTitleText("")
                .setDividerColor(Color.GRAY)
                .setTextColorCenter(Color.parseColor("#4286FD")) //设置选中项文字颜色
                .setContentTextSize(16)
                .setOutSideCancelable(false)
                .build();
        pvOptions.setPicker(options1Items, options2Items, options3Items);//三级选择器
        pvOptions.show();
    }

    /**
     * Flattens the parsed provinces into the three column lists. For example, a province with
     * cities A (areas a1, a2) and B (no areas) adds [A, B] to options2Items and [[a1, a2], [""]]
     * to options3Items.
     */
    private void initJsonData() {  //解析数据
        String jsonFile = JsonFileReader.getJson(this, "province_data.json");//获取json文件数据
        ArrayList<JsonBean> jsonbean = parseData(jsonFile);//用Gson 转成实体
        /**
         * 添加省份数据
         *
         * 注意：如果是添加的JavaBean实体，则实体类需要实现 IPickerViewData 接口，
         * PickerView会通过getPickerViewText方法获取字符串显示出来。
         */
        options1Items = jsonbean;
        // An empty parse result skips the loop and leaves all three lists empty.
        for (int i = 0; i < jsonbean.size(); i++) {//遍历省份
            ArrayList<String> city_list = new ArrayList<>();//该省的城市列表（第二级）
            ArrayList<ArrayList<String>> area_list = new ArrayList<>();//该省的所有地区列表（第三极）
            for (int c = 0; c < jsonbean.get(i).getCityList().size(); c++) {//遍历该省份的所有城市
                String CityName = jsonbean.get(i).getCityList().get(c).getName();
                city_list.add(CityName);//添加城市
                ArrayList<String> city_AreaList = new ArrayList<>();//该城市的所有地区列表
                //如果无地区数据，添加空字符串
                if (jsonbean.get(i).getCityList().get(c).getArea() == null
                        || jsonbean.get(i).getCityList().get(c).getArea().size() == 0) {
                    city_AreaList.add("");
                } else {
                    for (int d = 0; d < jsonbean.get(i).getCityList().get(c).getArea().size(); d++) {//该城市对应地区所有数据
                        String AreaName = jsonbean.get(i).getCityList().get(c).getArea().get(d);
                        city_AreaList.add(AreaName);//添加该城市所有地区数据
                    }
                }
                area_list.add(city_AreaList);//添加该省所有地区数据
            }
            /**
             * 添加城市数据
             */
            options2Items.add(city_list);
            /**
             * 添加地区数据
             */
            options3Items.add(area_list);
        }
    }

    /**
     * Turns a JSON array of province objects into JsonBean entries one element at a time. Any
     * exception, such as text that is not an array or an element that is not an object
     * (optJSONObject then gives null), is printed and ends the loop. The elements parsed before it
     * are returned, and the result is never null.
     */
    public ArrayList<JsonBean> parseData(String result) {//Gson 解析
        ArrayList<JsonBean> detail = new ArrayList<>();
        try {
            JSONArray data = new JSONArray(result);
            Gson gson = new Gson();
            for (int i = 0; i < data.length(); i++) {
                JsonBean entity = gson.fromJson(data.optJSONObject(i).toString(), JsonBean.class);
                detail.add(entity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return detail;
    }
}
