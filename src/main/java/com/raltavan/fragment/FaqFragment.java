/*
 * Shows a searchable FAQ screen whose questions expand to show their answers, inside MainActivity.
 * onCreateView sets up the views, a tappable email link in the description and the search
 * controls, then posts a first getFaqData(false). getFaqData sends a request, adding the search
 * text only when the search button fired it, and parses the JSON reply into faqList. It then calls
 * loadData, which rebuilds a three-level list of category headers, questions and answers. The
 * scroll listener writes diff, and each question's touch handler reads it to decide whether to
 * scroll to the end after expanding.
 */
package com.raltavan.fragment;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.raltavan.AppUtils.PreferenceUtils;
import com.raltavan.AppUtils.ScrollViewExt;
import com.raltavan.AppUtils.Utils;
import com.raltavan.R;
import com.raltavan.activity.MainActivity;
import com.raltavan.bean.FaqModel;
import com.raltavan.interfaces.GetApiData;
import com.raltavan.interfaces.ScrollViewListener;
import com.raltavan.model.Product;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Must be hosted by MainActivity: onCreateView casts the context to it, and the listeners and
 * onResume use its img_back, img_search and static tv_title.
 */
public class FaqFragment extends Fragment
{
    private LinearLayout mLinearListView;
    private MainActivity drawerActivity;
    private ArrayList<Product> pProductArrayList;
    private EditText et_search;
    private Button btn_search;
    private TextView tv_nodatafound;
    private TextView tv_desp;
    private TextView tv_heading;
    /**
     * Heading text, set on tv_heading in onCreateView.
     */
    String block_name = "Frequently Asked Questions";
    /**
     * Must contain the same email address that onCreateView searches for, because the clickable
     * span's start comes from indexOf on this text after HTML decoding.
     */
    String description = "Please go through our frequently asked questions. If you still can't the find the answer you're looking for, please feel free to contact us at support@helpdesk.example.";

    public FaqFragment()
    {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_faq, container, false);

        // Posted rather than called directly, so the request starts only after onCreateView has
        // finished looking up the views that the response handler touches; not at all once the
        // screen has been left.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isAdded()) {
                    getFaqData(false);
                }
            }
        },300);
        mLinearListView = (LinearLayout)view.findViewById(R.id.linear_listview);
        tv_nodatafound = (TextView)view.findViewById(R.id.tv_nodatafound);
        // Both stay hidden until a response arrives; the success path then chooses which one to
        // show.
        mLinearListView.setVisibility(View.GONE);
        tv_nodatafound.setVisibility(View.GONE);

        scroll_ = (ScrollViewExt) view.findViewById(R.id.scroll_);
        tv_desp = (TextView)view.findViewById(R.id.tv_desp);
        tv_heading = (TextView)view.findViewById(R.id.tv_heading);
        scroll_.setScrollViewListener(new ScrollViewListener() {
            @Override
            public void onScrollChanged(ScrollViewExt scrollView, int x, int y, int oldx, int oldy)
            {
                // distance between the bottom of the content and the visible bottom; 0 when scrolled to the end
                View view = scrollView .getChildAt(scrollView.getChildCount()-1);
                // Example: last child bottom 1200, view height 800, scrollY 400 gives 1200 - (800
                // + 400) = 0, meaning the view is at the end.
                diff = (view.getBottom()-(scrollView .getHeight()+scrollView .getScrollY()));


                Log.e("diff",""+diff);
            }
        });

        tv_heading.setText(block_name);

        // The span offsets below are indexes into this decoded plain string, so the search and the
        // SpannableString must both use it.
        String fisrtString = Html.fromHtml(description).toString();

        SpannableString spannableString = new SpannableString(fisrtString);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // The span reads its own bounds from the widget's text, so the mailto address is
                // exactly the spanned substring.
                TextView tv = (TextView)widget;
                Spanned s = (Spanned) tv.getText();
                int start = s.getSpanStart(this);
                int end = s.getSpanEnd(this);
                CharSequence email = s.subSequence(start, end);
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                emailIntent.setData(Uri.parse("mailto:"+email.toString().trim()));
                try{
                    // A device with no app for the mailto intent throws ActivityNotFoundException,
                    // which is turned into a toast instead of a crash.
                    startActivity(emailIntent);
                } catch (ActivityNotFoundException exception){
                    Toast.makeText(getActivity(), "No email app is available.", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // super applies the link colour; only the underline is then removed.
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }
        };

        int emailStart = fisrtString.indexOf("support@helpdesk.example");
        spannableString.setSpan(clickableSpan, emailStart, emailStart + "support@helpdesk.example".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_desp.setText(spannableString);
        // Without LinkMovementMethod the TextView does not send taps to the ClickableSpan, so the
        // email link would do nothing.
        tv_desp.setMovementMethod(LinkMovementMethod.getInstance());
        btn_search = (Button)view.findViewById(R.id.btn_search);
        et_search = (EditText)view.findViewById(R.id.et_search);
        btn_search.setTypeface(Utils.getOpenSans(getContext()));
        et_search.setTypeface(Utils.getRegular(getContext()));
        // Must be assigned before setOnClickListener runs, because that method uses
        // drawerActivity.img_back.
        drawerActivity = (MainActivity) getContext();


        addTextChangedListener();
        setOnClickListener();

        return view;
    }

    /**
     * Shared between the scroll listener, which writes diff, and the question touch handlers,
     * which read it. diff starts at 0, so before any scroll event an expanded answer always
     * triggers the scroll to the end.
     */
    ScrollViewExt scroll_;
    int diff ;

    private  void setOnClickListener()
    {
        btn_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // Any non-empty text starts a search, spaces included; an empty field only shows a
                // hint.
                if(et_search.getText().toString().length()>0)
                {
                    Utils.hideKeyboard(getActivity(), btn_search);
                    getFaqData(true);
                }
                else
                {
                    Snackbar.make(et_search, "Please enter search text.", Snackbar.LENGTH_LONG).show();
                }


            }
        });

        drawerActivity.img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // Besides navigating back, hides the toolbar back and search icons.
                Utils.onBackPress_WithBackButton(view,getActivity());
                drawerActivity.img_back.setVisibility(View.GONE);
                drawerActivity.img_search.setVisibility(ImageView.GONE);
            }
        });
    }

    private  void addTextChangedListener()
    {
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // reload the full list once the search field is cleared
                if(s.toString().trim().length()<=0)
                {
                    getFaqData(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Scratch references that the parse loop reassigns to a new object for each item it reads.
     */
    private FaqModel.Result.faq faq;
    private FaqModel.Result.faqBlock faqBlock;
    private FaqModel.Result.faq.faq_detail faq_detail_model;
    /**
     * isClick true means the request carries the search field's text as search_keyword; false asks
     * for the unfiltered list.
     */
    public void getFaqData(final boolean isClick)
    {
        JSONObject jsonObject = new JSONObject();
        try
        {
            jsonObject.put("model","home");
            jsonObject.put("method","getMobileFaq");

            if(isClick)
               jsonObject.put("search_keyword",et_search.getText().toString());


            jsonObject.put("device_type","Android");
            // Sends the value that PreferenceUtils stores under the key device_id.
            jsonObject.put("device_token",PreferenceUtils.getDeviceId(getActivity(),"device_id"));

        } catch (JSONException e)
        {
            // A failed put is only logged; the request is still sent with the fields already set.
            e.printStackTrace();
        }

        // The endpoint comes from the R.string.url resource; the reply arrives in getData.
        Utils.volleyStringRequst(getContext().getResources().getString(R.string.url), getContext(), Utils.ParseData2Send(jsonObject.toString()), new GetApiData()
        {
            @Override
            public void getData(String result) {
                // A null result, or one that comes after the screen has been left, leaves the
                // screen unchanged.
                if(result!=null && isAdded())
                {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // A reply without status throws here and is caught below, leaving the
                        // screen unchanged.
                        String status = jsonObject.getString("status");

                        JSONArray jsonArray_message = null;

                        // Joins every msg entry with a trailing newline, e.g.
                        // [{"msg":"A"},{"msg":"B"}] gives "A\nB\n". The text is used for the
                        // empty-list notice and for the failure snackbar.
                        StringBuilder message = new StringBuilder();
                        if(jsonObject.has("message"))
                        {
                            jsonArray_message = jsonObject.getJSONArray("message");
                        }

                        if(jsonArray_message != null)
                        {
                            for (int i = 0; i < jsonArray_message.length(); i++) {
                                message.append(jsonObject.getJSONArray("message").getJSONObject(i).getString("msg")).append("\n");
                            }
                        }

                        if(status.equalsIgnoreCase("success"))
                        {
                            // Shown before the faq array is checked; the empty-array branch below
                            // hides it again.
                            mLinearListView.setVisibility(View.VISIBLE);
                            tv_nodatafound.setVisibility(View.GONE);
                            JSONObject jsonObjectResult = null;
                            JSONArray faq_mainList = null;

                            if(jsonObject.has("result"))
                            {
                                jsonObjectResult  = jsonObject.getJSONObject("result");
                            }

                            if(jsonObjectResult != null)
                            {
                                if(jsonObjectResult.has("faq"))
                                {
                                    faq_mainList = jsonObjectResult.getJSONArray("faq");
                                }

                                // A new model and list on each successful reply, so loadData shows
                                // only the latest results.
                                faqModel = new FaqModel();
                                result1 = new FaqModel.Result();

                                faqList = new ArrayList<>();

                                // Only a present but empty faq array shows the message. A reply
                                // with no faq key falls to the else branch with faqList empty, and
                                // loadData then clears the list.
                                if((faq_mainList!=null  && faq_mainList.length()<=0))
                                {
                                    tv_nodatafound.setVisibility(View.VISIBLE);
                                    mLinearListView.setVisibility(View.GONE);
                                    tv_nodatafound.setText(message);
                                }

                                else
                                {
                                    if(faq_mainList!=null)
                                    {
                                        for (int i = 0; i < faq_mainList.length(); i++) {
                                            JSONObject json = faq_mainList.getJSONObject(i);
                                            faq = new FaqModel.Result.faq();
                                            // getString and getJSONArray throw if a key is
                                            // missing, which ends parsing at the catch below;
                                            // views changed before that point keep their new
                                            // state.
                                            faq._id = json.getString("_id");
                                            faq.name = json.getString("name");
                                            Log.e("name ", json.getString("name"));

                                            JSONArray faq_detailList = ((JSONObject) faq_mainList.get(i)).getJSONArray("faq_detail");

                                            List<FaqModel.Result.faq.faq_detail> faq_detailsList = new ArrayList<>();
                                            for (int j = 0; j < faq_detailList.length(); j++) {
                                                faq_detail_model = new FaqModel.Result.faq.faq_detail();
                                                JSONObject jsonDetails = faq_detailList.getJSONObject(j);
                                                faq_detail_model._id = jsonDetails.getString("_id");
                                                faq_detail_model.question = jsonDetails.getString("question");
                                                faq_detail_model.answer = jsonDetails.getString("answer");
                                                faq_detail_model.is_deleted = jsonDetails.getString("is_deleted");
                                                faq_detail_model.modified = jsonDetails.getString("modified");

                                                faq_detailsList.add(faq_detail_model);
                                            }

                                            faq.faq_detailsList = faq_detailsList;

                                            // result1.faqList and faqList are the same list, so
                                            // loadData can read category names through either.
                                            result1.faqList = faqList;

                                            faqList.add(faq);
                                        }
                                    }

                                    JSONObject jsonObjectBlock = null;
                                    if (jsonObjectResult.has("faqBlock")) {
                                        jsonObjectBlock = jsonObjectResult.getJSONObject("faqBlock");
                                    }

                                    faqBlock = new FaqModel.Result.faqBlock();
                                    if (jsonObjectBlock != null) {
                                        faqBlock._id = jsonObjectBlock.getString("_id");
                                        faqBlock.block_name = jsonObjectBlock.getString("block_name");
                                        faqBlock.block = jsonObjectBlock.getString("block");
                                        faqBlock.description = jsonObjectBlock.getString("description");
                                    }

                                    // faqBlock is filled from the optional faqBlock object and
                                    // left with unset fields when it is absent.
                                    faqModel.result = result1;

                                    loadData();
                                }
                            }
                        }
                        else
                        {
                            // Non-success replies show the joined server messages over the search
                            // button.
                            Snackbar.make(btn_search, message , Snackbar.LENGTH_LONG).show();
                        }


                    } catch (JSONException e) {
                        // Parsing stops at the first bad or missing field; the list keeps whatever
                        // views and visibility it had.
                        e.printStackTrace();
                    }
                }
            }
        });


    }

    /**
     * Parsed results from the most recent successful reply; loadData reads faqList and result1.
     */
    private FaqModel faqModel;
    private FaqModel.Result result1;

    private List<FaqModel.Result.faq> faqList;

    
    /**
     * Rebuilds the whole list from faqList: first maps it into Product objects, then inflates one
     * row_first per category, one row_second per question and one row_third per answer.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void loadData()
    {
       if (mLinearListView != null)
       {
            // Clears rows from an earlier load so a new search replaces the list instead of adding
            // to it.
            mLinearListView.removeAllViews();
       }

        pProductArrayList = new ArrayList<>();

        String main_id = "";
        //first
        for (int i=0; i<faqList.size(); i++)
        {
            // Skips an entry only when its _id equals the previous entry's. Example: ids A, A, B
            // build two categories, A and B, while A, B, A builds three.
            if(!main_id.equalsIgnoreCase(faqList.get(i)._id))
            {
                main_id = faqList.get(i)._id;
                ArrayList<Product.SubCategory> registrationList = new ArrayList<>();

                //second
                for (int j = 0; j < faqList.get(i).faq_detailsList.size(); j++) {

                    String question = faqList.get(i).faq_detailsList.get(j).question;
                    ArrayList<Product.SubCategory.ItemList> mItemListArray = new ArrayList<>();

                    // the answer arrives HTML-escaped, so it is decoded twice
                    String answer = Html.fromHtml(faqList.get(i).faq_detailsList.get(j).answer).toString();
                    answer =  Html.fromHtml(answer).toString();
                    // The Product model is reused with the question as the subcategory name and
                    // the answer as the item name; the item price is always empty.
                    mItemListArray.add(new Product.SubCategory.ItemList(answer, ""));
                    registrationList.add(new Product.SubCategory(question, mItemListArray));
                }
                pProductArrayList.add(new Product(result1.faqList.get(i).name, registrationList));
            }
        }

        // faq
        for (int i=0; i<pProductArrayList.size(); i++)
        {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View mLinearView = inflater.inflate(R.layout.row_first, null);
            TextView mProductName = (TextView)mLinearView.findViewById(R.id.textViewName);
            final LinearLayout mLinearScrollSecond = (LinearLayout) mLinearView.findViewById(R.id.linear_scroll);

            mLinearScrollSecond.setVisibility(View.VISIBLE);

            mProductName.setText(Utils.capitalizeString(pProductArrayList.get(i).getpName()));

            //seccond
            for (int j = 0; j < pProductArrayList.get(i).getmSubCategoryList().size(); j++)
            {
                // A one-element array lets the anonymous listener change this flag. Each question
                // gets its own array, so the questions open and close separately.
                final boolean[] isSecondViewClick = {false};

                LayoutInflater inflater2 = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View mLinearView2 = inflater2.inflate(R.layout.row_second, null);
                TextView mSubItemName = (TextView)mLinearView2.findViewById(R.id.textViewTitle);
                RelativeLayout mLinearSecondArrow = (RelativeLayout) mLinearView2.findViewById(R.id.linearSecond);
                mLinearSecondArrow.setTag(j);
                mLinearSecondArrow.setId(pProductArrayList.get(i).getmSubCategoryList().size());


                final ImageView mImageArrowSecond = (ImageView) mLinearView2.findViewById(R.id.imageSecondArrow);
                mImageArrowSecond.setTag(j);
                mImageArrowSecond.setId(pProductArrayList.get(i).getmSubCategoryList().size());

                final LinearLayout mLinearScrollThird = (LinearLayout) mLinearView2.findViewById(R.id.linear_scroll_third);
                mLinearScrollThird.setVisibility(View.GONE);

                mImageArrowSecond.setBackgroundResource(R.drawable.plus);

                // toggles the answer of this question on touch release
                mLinearSecondArrow.setOnTouchListener(new View.OnTouchListener()
                {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent)
                    {
                        switch (motionEvent.getAction())
                        {
                            // Only the release of a touch toggles the answer: the first release
                            // shows it with a minus icon, the next hides it with a plus icon.
                            case MotionEvent.ACTION_UP:

                                if(!isSecondViewClick[0])
                                {
                                    isSecondViewClick[0] =true;

                                    mImageArrowSecond.setBackgroundResource(R.drawable.minus);
                                    mLinearScrollThird.setVisibility(View.VISIBLE);
                                    // Auto-scrolls only if the view was already at the bottom, so
                                    // a newly opened last answer becomes visible.
                                    if(diff==0)
                                    {
                                        Log.e("diff_inTouch",""+diff);
                                        // The delay lets the layout pass after the visibility
                                        // change run first, so fullScroll scrolls to the new,
                                        // taller bottom.
                                        scroll_.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                scroll_.fullScroll(View.FOCUS_DOWN);
                                            }
                                        },100);
                                    }
                                    break;
                                }
                                else
                                {
                                    isSecondViewClick[0]= false;

                                    mImageArrowSecond.setBackgroundResource(R.drawable.plus);
                                    mLinearScrollThird.setVisibility(View.GONE);

                                    break;
                                }
                            default:
                                // Returning true for ACTION_DOWN and the other actions keeps the
                                // rest of the gesture, including ACTION_UP, coming to this
                                // listener.
                                return true;
                        }
                        // After ACTION_UP the listener returns false, so the view's own touch
                        // handling also sees the release.
                        return false;
                    }
                });

                String catName = pProductArrayList.get(i).getmSubCategoryList().get(j).getpSubCatName();
                mSubItemName.setText(catName);

                //third
                for (int k = 0; k < pProductArrayList.get(i).getmSubCategoryList().get(j).getmItemListArray().size(); k++)
                {
                    LayoutInflater inflater3 = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    // Each answer row shows the answer as its item name, with an always-empty
                    // price text beside it.
                    View mLinearView3 = inflater3.inflate(R.layout.row_third, null);
                    TextView mItemName = (TextView)mLinearView3.findViewById(R.id.textViewItemName);
                    TextView mItemPrice = (TextView)mLinearView3.findViewById(R.id.textViewItemPrice);

                    String itemName =  pProductArrayList.get(i).getmSubCategoryList().get(j).getmItemListArray().get(k).getItemName();
                    String itemPrice =  pProductArrayList.get(i).getmSubCategoryList().get(j).getmItemListArray().get(k).getItemPrice();

                    mItemName.setText(itemName);
                    mItemPrice.setText(itemPrice);

                    mLinearScrollThird.addView(mLinearView3);
                }

                // Questions are added to their category after their answer rows are built, and
                // categories are added to mLinearListView in the same way below.
                mLinearScrollSecond.addView(mLinearView2);
            }

            mLinearListView.addView(mLinearView);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // tv_title is a static field of MainActivity and may be null, hence the check before
        // setting the screen title.
        if (MainActivity.tv_title != null)
        {
            MainActivity.tv_title.setText("FAQ");
        }

        // Hides the host's back icon whenever this screen is resumed.
        drawerActivity.img_back.setVisibility(View.GONE);

    }

}
