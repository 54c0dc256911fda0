/*
 * Shows the membership plans the server returns for the saved user and country, and pays for a
 * chosen plan through the PayPal SDK before reporting the payment back to the server.
 * getPremiumPlans runs on every onResume; it fills the list adapter and the remaining-days text
 * and keeps the remaining_days model for later. Tapping a row's button copies that plan's AUD
 * price, currency and plan_id into fragment fields and calls getPayment. onActivityResult then
 * reads the PayPal confirmation id, and getSavePaypalData sends it with those same fields, so the
 * fields hold whatever plan was tapped last.
 */
package com.raltavan.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.raltavan.AppUtils.PreferenceUtils;
import com.raltavan.AppUtils.Utils;
import com.raltavan.R;
import com.raltavan.activity.MainActivity;
import com.raltavan.bean.MemberShipModel;
import com.raltavan.interfaces.GetApiData;
import com.paypal.android.sdk.payments.PayPalConfiguration;
import com.paypal.android.sdk.payments.PayPalPayment;
import com.paypal.android.sdk.payments.PayPalService;
import com.paypal.android.sdk.payments.PaymentActivity;
import com.paypal.android.sdk.payments.PaymentConfirmation;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 */
public class PremiumMembershipFragment extends Fragment{
    private Context context;
    private MainActivity drawerActivity;
    private ListView listview;
    private Adapter_PremiumMembershipFragment adapter;
    private TextView tv_remaing_time;
    private MemberShipModel memberShipModel;
    private MemberShipModel.Result resultModel;
    private MemberShipModel.Is_expire is_expireModel;
    private MemberShipModel.Plan_expire_date plan_expire_dateModel;
    private MemberShipModel.Remaining_days remaining_daysModel;
    /**
     * plan_id, paymentAmount and currency are written by a row click and read back in
     * getSavePaypalData after the PayPal screen returns.
     */
    private String plan_id = "";
    /**
     * onActivityResult matches this code to recognise the PayPal payment result.
     */
    public static final int PAYPAL_REQUEST_CODE = 123;
    public String paymentAmount = "";
    public String currency = "";

    /**
     * One static configuration is shared by all instances and passed both to PayPalService and to
     * PaymentActivity.
     */
    private static PayPalConfiguration config = new PayPalConfiguration()
            .environment("live")
           .clientId("YOUR_PAYPAL_CLIENT_ID");

    public PremiumMembershipFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view= inflater.inflate(R.layout.fragment_premium_membership, container, false);
        drawerActivity = (MainActivity) getContext();
        // context is the activity. It is used for preferences, the request URL and starting and
        // stopping the service. No request is made here, because plans load in onResume.
        context=getActivity();
        listview=(ListView)view.findViewById(R.id.listview);
        tv_remaing_time=(TextView)view.findViewById(R.id.tv_remaing_time);


        return view;
    }

    /**
     * Starts PayPalService, builds a sale payment from the amount text, the currency code and the
     * plan name as description, and opens PaymentActivity for a result under PAYPAL_REQUEST_CODE.
     * The amount must be decimal text: "25.00" parses, while non-numeric text makes the BigDecimal
     * constructor throw NumberFormatException.
     */
    private void getPayment(String paymentAmount, String currency, String plan_name){
        //Starting the PayPal service
        Intent intent = new Intent(context, PayPalService.class);
        intent.putExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION, config);
        context.startService(intent);

        //Creating a paypalpayment
        PayPalPayment payment = new PayPalPayment(new BigDecimal(String.valueOf(paymentAmount)), currency, plan_name,
                PayPalPayment.PAYMENT_INTENT_SALE);

        //Creating Paypal Payment activity intent
        Intent intent1 = new Intent(context, PaymentActivity.class);

        //putting the paypal configuration to the intent
        intent1.putExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION, config);

        //Puting paypal payment to the intent
        intent1.putExtra(PaymentActivity.EXTRA_PAYMENT, payment);

        //Starting the intent activity for result
        //the request code will be used on the method onActivityResult
        startActivityForResult(intent1, PAYPAL_REQUEST_CODE);
    }

    /**
     * The request names the membership model and the getMembershipPlans method, along with the
     * user id, country and device details. If a JSONException is thrown while filling it, the keys
     * already put are still sent.
     */
    public void getPremiumPlans() {
        JSONObject jsonObject = new JSONObject();
        try {
            String user_id = PreferenceUtils.getString(getContext(), "_id");
            String country_id = PreferenceUtils.getString(getContext(), "country");
            jsonObject.put("user_id", user_id);
            jsonObject.put("country_id", country_id);
            jsonObject.put("model", "membership");
            jsonObject.put("method", "getMembershipPlans");
            jsonObject.put("device_type","Android");
            jsonObject.put("device_token",PreferenceUtils.getDeviceId(context, "device_id"));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The body is the JSON text passed through Utils.ParseData2Send and posted to the url
        // string resource. The reply arrives in getData, where a null result is ignored.
        Utils.volleyStringRequst(context.getResources().getString(R.string.url),
                context, Utils.ParseData2Send(jsonObject.toString()), new GetApiData() {
                    @Override
                    @SuppressLint("SetTextI18n")
                    public void getData(String result) {
                        if (result != null) {
                            try {
                                JSONObject data = new JSONObject(result);
                                String status = data.getString("status");
                                JSONArray jsonArray_message= null;
                                // Every "msg" in the "message" array is appended followed by a
                                // newline, so entries "A" and "B" give A, newline, B, newline.
                                // This text is what the failure Snackbar shows.
                                StringBuilder message = new StringBuilder();
                                if(data.has("message")){
                                    jsonArray_message=data.getJSONArray("message");
                                }
                                if(jsonArray_message!=null){
                                    for(int i=0;i<jsonArray_message.length();i++){
                                        String msg= data.getJSONArray("message").getJSONObject(i).getString("msg");
                                        message.append(msg).append("\n");
                                    }
                                }
                                // The comparison ignores case, so "SUCCESS" also counts. Any other
                                // status leaves the list as it was and only shows the messages.
                                if (status.equalsIgnoreCase("success")) {
                                    listview.setVisibility(View.VISIBLE);
                                    tv_remaing_time.setVisibility(View.VISIBLE);
                                    // A new model and list are built for each reply, so repeated
                                    // onResume calls replace the rows rather than add to them.
                                    memberShipModel = new MemberShipModel();
                                    List<MemberShipModel.Result> resultList = new ArrayList<>();

                                    JSONArray resultArray= null;
                                    if(data.has("result")){
                                        resultArray=data.getJSONArray("result");
                                    }
                                    if (resultArray!=null){
                                        for(int i=0;i<resultArray.length();i++){
                                            JSONObject objectResult=resultArray.getJSONObject(i);
                                            // resultModel is a field reassigned per entry, and
                                            // each iteration adds its own new object, so earlier
                                            // rows are not overwritten. Keys absent from an entry
                                            // leave that field at the model's default. price comes
                                            // from price_inr, while price_aud and currency feed
                                            // the payment.
                                            resultModel = new MemberShipModel.Result();
                                            if(objectResult.has("plan_id")){
                                                resultModel.plan_id=objectResult.getString("plan_id");
                                            }
                                            if(objectResult.has("plan_name")){
                                                resultModel.plan_name=objectResult.getString("plan_name");
                                            }
                                            if(objectResult.has("days")){
                                                resultModel.days=objectResult.getString("days");
                                            }
                                            if(objectResult.has("price_inr")){
                                                resultModel.price=objectResult.getString("price_inr");
                                            }
                                            if(objectResult.has("price_aud")){
                                                resultModel.price_aud=objectResult.getString("price_aud");
                                            }
                                            if(objectResult.has("currency_symbol_aud")){
                                                resultModel.currency_symbol_aud=objectResult.getString("currency_symbol_aud");
                                            }
                                            if(objectResult.has("price_to_be_deduct")){
                                                resultModel.price_to_be_deduct=objectResult.getString("price_to_be_deduct");
                                            }
                                            if(objectResult.has("currency")){
                                                resultModel.currency=objectResult.getString("currency");
                                            }
                                            if(objectResult.has("currency_symbol")){
                                                resultModel.currency_symbol=objectResult.getString("currency_symbol");
                                            }
                                            resultList.add(resultModel);


                                        }
                                    }
                                    memberShipModel.resultList = resultList;

                                    // These three models are created even when the reply lacks the
                                    // keys. remaining_daysModel is kept in a field because
                                    // getSavePaypalData sends its value.
                                    remaining_daysModel = new MemberShipModel.Remaining_days();
                                    is_expireModel = new MemberShipModel.Is_expire();
                                    plan_expire_dateModel = new MemberShipModel.Plan_expire_date();
                                    if(data.has("remaining_days")){
                                        remaining_daysModel.remaining_days = data.getString("remaining_days");
                                    }
                                    if(data.has("is_expire")){
                                        is_expireModel.is_expire = data.getString("is_expire");
                                    }
                                    if(data.has("plan_expire_date")){
                                        plan_expire_dateModel.plan_expire_date = data.getString("plan_expire_date");
                                    }

                                    // With remaining_days "30" the text is "You have <b>30</b>
                                    // days remaining", and Html.fromHtml renders the number in
                                    // bold.
                                    String remaining_days= "You have <b>"+ remaining_daysModel.remaining_days + "</b>  days remaining";
                                    tv_remaing_time.setText(Html.fromHtml(remaining_days));
                                    // A new adapter wraps this reply's list, and setAdapter
                                    // replaces the rows shown.
                                    adapter = new Adapter_PremiumMembershipFragment(context, memberShipModel.resultList,
                                            remaining_daysModel.remaining_days, is_expireModel.is_expire,
                                            plan_expire_dateModel.plan_expire_date);
                                    listview.setAdapter(adapter);
                                } else {
                                    Snackbar.make(listview, message, Snackbar.LENGTH_LONG).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    /**
     * This is an inner, non-static class, so its click handler can write the outer fragment's
     * payment fields and call getPayment.
     */
    class Adapter_PremiumMembershipFragment extends BaseAdapter{
        private Context context;
        private List<MemberShipModel.Result> resultList;
        private String remaining_days, is_expire, plan_expire_date;

        Adapter_PremiumMembershipFragment(Context context, List<MemberShipModel.Result> resultList,
                                          String remaining_days, String is_expire, String plan_expire_date) {
            this.context = context;
            this.resultList = resultList;
            this.remaining_days = remaining_days;
            this.is_expire = is_expire;
            this.plan_expire_date = plan_expire_date;
        }

        @Override
        public int getCount() {
            // One row per plan; an empty or absent result array gives no rows.
            return  resultList.size();
        }

        @Override
        public Object getItem(int i) {
            // getItem and getItemId both return the position itself rather than a plan.
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @SuppressLint({"ViewHolder", "SetTextI18n"})
        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            // A new row is inflated on every call and the recycled view argument is not used,
            // which the ViewHolder lint suppression covers.
            View view1= LayoutInflater.from(context).inflate(R.layout.inflate_premium,null,false);
            TextView tv_months=(TextView) view1.findViewById(R.id.tv_months);
            TextView tv_pay=(TextView)view1.findViewById(R.id.tv_pay);
            TextView tv_pay2=(TextView)view1.findViewById(R.id.tv_pay2);
            Button btn_registerFree =(Button)view1.findViewById(R.id.btn_registerFree);
            btn_registerFree.setTypeface(Utils.getRegular(context));

            tv_months.setText(resultList.get(i).plan_name);
            // The first price line puts the Indian rupee sign before price, which comes from
            // price_inr. The second line shows the AUD symbol and the AUD price separated by a
            // space.
            tv_pay.setText("\u20B9" + resultList.get(i).price);
            tv_pay2.setText(resultList.get(i).currency_symbol_aud + " " + resultList.get(i).price_aud);

            btn_registerFree.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Only price_aud is charged. An amount without a decimal point gets ".00"
                    // appended, so "25" becomes "25.00", while "25.5" is kept as it is.
                    paymentAmount = resultList.get(i).price_aud;
                    if (!paymentAmount.contains(".")) {
                        paymentAmount = paymentAmount + ".00";
                    }
                    // The captured position i ties these values to the tapped row. They stay in
                    // the fragment fields until the next tap.
                    currency = resultList.get(i).currency;
                    plan_id = resultList.get(i).plan_id;
                    String plan_name = resultList.get(i).plan_name;
                    getPayment(paymentAmount, currency, plan_name);
                }
            });

            return view1;
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        //change title bar name
        MainActivity.tv_title.setText("SUBSCRIPTION PLANS");
        //show hide button
        drawerActivity.title_bar_left_menu.setVisibility(View.VISIBLE);
        drawerActivity.img_back.setVisibility(View.GONE);
        drawerActivity.img_search.setVisibility(View.GONE);
        drawerActivity.tool_circleImage.setVisibility(View.GONE);
        // Plans are fetched again every time the fragment resumes, including on return from
        // PaymentActivity.
        getPremiumPlans();
    }


    @Override
    public void onDestroy() {
        // Stops the PayPalService that getPayment starts; stopping a service that is not running
        // has no effect.
        context.stopService(new Intent(context, PayPalService.class));
        super.onDestroy();
    }

    /**
     * Reports a completed payment with payment_status "2" and the PayPal id as payment_details. It
     * also sends the amount, currency and plan_id left by the last row tap, and the remaining days
     * from the last plans reply.
     */
    public void getSavePaypalData(String payPalDetails) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("amount", paymentAmount);
            jsonObject.put("payment_status", "2");
            jsonObject.put("payment_details", payPalDetails);
            jsonObject.put("user_id", PreferenceUtils.getString(getContext(), "_id"));
            Log.e("currency",currency);
            jsonObject.put("currency", currency);
            jsonObject.put("plan_id", plan_id);
            jsonObject.put("model", "membership");
            jsonObject.put("remaining_days", remaining_daysModel.remaining_days);
            jsonObject.put("method", "saveMobilePaymentDetails");
            jsonObject.put("device_type","Android");
            jsonObject.put("device_token",PreferenceUtils.getDeviceId(context, "device_id"));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        Utils.volleyStringRequst(context.getResources().getString(R.string.url),
                context, Utils.ParseData2Send(jsonObject.toString()), new GetApiData() {
                    @Override
                    public void getData(String result) {
                        if (result != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                String status = jsonObject.getString("status");
                                JSONArray jsonArray_message= null;
                                StringBuilder message = new StringBuilder();
                                if(jsonObject.has("message")){
                                    jsonArray_message=jsonObject.getJSONArray("message");

                                }
                                if(jsonArray_message!=null){
                                    for(int i=0;i<jsonArray_message.length();i++){
                                        String msg= jsonObject.getJSONArray("message").getJSONObject(i).getString("msg");
                                        message.append(msg).append("\n");
                                    }
                                }
                                // On success the joined messages are shown as a Toast, and a new
                                // PremiumMembershipFragment is passed to the activity's
                                // changeFragment under the "MEMBERSHIP FEES" title.
                                if (status.equalsIgnoreCase("success")) {
                                    Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                                    Fragment fragment = new PremiumMembershipFragment();
                                    getActivity().getSupportFragmentManager().beginTransaction().remove(fragment).commit();
                                    //Redirect screen to Premium fragment
                                    drawerActivity.changeFragment(fragment, "MEMBERSHIP FEES");
                                } else {
                                    Snackbar.make(listview, message, Snackbar.LENGTH_LONG).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    }

                });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results tagged with PAYPAL_REQUEST_CODE are handled; other request codes are
        // ignored.
        if (requestCode == PAYPAL_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                // On RESULT_OK, the server is told about the payment only when a confirmation is
                // present. The "id" inside its "response" object is the value sent as
                // payment_details.
                PaymentConfirmation confirm = data.getParcelableExtra(PaymentActivity.EXTRA_RESULT_CONFIRMATION);

                if (confirm != null) {
                    try {
                        String paymentDetails = confirm.toJSONObject().getJSONObject("response").getString("id");
                        getSavePaypalData(paymentDetails);
                    } catch (JSONException e) {
                        Log.e("paymentExample", "an extremely unlikely failure occurred: ", e);
                    }
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                // Cancelled and invalid-extras results are only logged. The row fields stay set
                // and no save request is made.
                Log.i("paymentExample", "The user canceled.");
            } else if (resultCode == PaymentActivity.RESULT_EXTRAS_INVALID) {
                Log.i("paymentExample", "An invalid Payment or PayPalConfiguration was submitted. Please see the docs.");
            }
        }
    }

}
