/*
 * Shows partner search results as a paged list. The list is fed by a JSON request built from
 * search criteria passed in as fragment arguments. onCreateView reads and saves those criteria,
 * builds the adapter through setAdapter and asks searchData for the first 10 rows. Each successful
 * reply is parsed into resultList and videoList, which every adapter is given, and later pages of
 * 5 are requested from the adapter's load-more callback using the static offset and count. Each
 * row's three-dots menu sends a block or abuse report, after which both lists are emptied and the
 * first page is fetched again.
 */
package com.raltavan.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.raltavan.AppUtils.PreferenceUtils;
import com.raltavan.AppUtils.Utils;
import com.raltavan.R;
import com.raltavan.activity.MainActivity;
import com.raltavan.adapter.SearchResultsAdapter;
import com.raltavan.bean.SearchPartnerListingModel;
import com.raltavan.interfaces.BlockUser;
import com.raltavan.interfaces.GetApiData;
import com.raltavan.interfaces.NotifyAdapterSearchResult;
import com.raltavan.interfaces.OnLoadMoreListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as the click listener for the filter icon only; onClick tells views apart by
 * comparing against img_filter.
 */
public class SearchResultFragment extends Fragment implements View.OnClickListener
{
    private RecyclerView recyclerView;
    private SearchResultsAdapter mAdapter;
    /**
     * Replaced by a new model on each successful page that has rows; from then on its resultList
     * is the same list object as resultList, so changes made through it are changes to the rows
     * the adapter was given. Stays null until the first such page.
     */
    private SearchPartnerListingModel searchPartnerListingModel;
    /**
     * Row parsed most recently; after the parse loop it holds the page's last row, which is the
     * only row given the videoList reference.
     */
    private SearchPartnerListingModel.Result resultSearchModelInner;
    private SearchFragment sf;

    /**
     * Search criteria sent with every searchData request; all start empty and are replaced from
     * the fragment arguments. A key missing from the arguments makes Bundle.getString return null,
     * which then replaces the empty default.
     */
    private String looking_for="",min_age="",max_age="",counrty_id="",region_id="",city_id="",profession_model="",
            interest_model="",religion_model="",counrty_search="",region_search="",city_search="",occupation_search="",
            intrest_search="",religion_search="";
    /**
     * Host activity cast from getContext in onCreateView; its img_back, img_search, tv_title and
     * changeFragment are used throughout, so this fragment only works inside a MainActivity.
     */
    MainActivity drawerActivity;
    private Context context;
    private TextView tv_nodatafound,tv_address;
    private ImageView img_filter;
    /**
     * Static, so it is shared by every instance and holds whatever image_path the latest
     * successful page carried.
     */
    public static String image_path ="";

    private SearchPartnerListingModel.Image_path image_pathModel;
    private SearchPartnerListingModel.Total_Users total_usersModel;
    private String gender="";
    /**
     * Latest block or abuse dialog; a successful report dismisses whichever one this field holds
     * at that moment.
     */
    private Dialog dialog = null;

    /**
     * Row data given to every adapter built in setAdapter; it is only ever cleared, added to or
     * removed from in place, never reassigned, so the adapter and this fragment keep seeing the
     * same list.
     */
    private List<SearchPartnerListingModel.Result> resultList = new ArrayList<>();
    private SearchPartnerListingModel.Result.Video videoSearchModel;
    /**
     * Holds one video entry per parsed row, added in the same loop pass as the row, so index i
     * here belongs to row i of resultList.
     */
    private List<SearchPartnerListingModel.Result.Video> videoList = new ArrayList<>();

    /**
     * Static paging cursor: set to the number of rows held after each load-more wait and used as
     * the offset of the next 5-row request.
     */
    public static int offset = 0;
    /**
     * Static total from the server's total_users; it bounds paging and is shown in the header, and
     * it keeps its old value if a reply has no total_users.
     */
    public static int count = 0;

    public SearchResultFragment()
    {
        // Paging state is static, so reset it for every new instance
        offset = 0;
        count = 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The layout is inflated without attaching to the container because the fragment manager
        // attaches the returned view itself.
        View view = inflater.inflate(R.layout.fragment_earch_result, container, false);
        // context is kept for later callbacks, which use it for preferences, dialogs and the popup
        // menu after this method has returned.
        context = getActivity();
        tv_nodatafound=(TextView)view.findViewById(R.id.tv_nodatafound);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);

        img_filter=(ImageView)view.findViewById(R.id.img_filter);
        tv_address=(TextView)view.findViewById(R.id.tv_address);

        img_filter.setOnClickListener(this);
        // getContext is cast straight to MainActivity, so hosting this fragment in any other
        // activity fails here with a ClassCastException.
        drawerActivity = (MainActivity) getContext();
        // The shared back icon in the activity is given a new listener for this screen. It goes
        // back through Utils and hides both toolbar icons so the next screen starts without them.
        drawerActivity.img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.onBackPress_WithBackButton(view,getActivity());
                drawerActivity.img_back.setVisibility(View.GONE);
                drawerActivity.img_search.setVisibility(View.GONE);
            }
        });

        // Criteria are read only when arguments exist; otherwise the fields keep their values and
        // the request goes out with whatever they hold.
        if (getArguments() != null) {
            looking_for = getArguments().getString("looking_for");
            min_age = getArguments().getString("min_age");
            max_age = getArguments().getString("max_age");
            counrty_id = getArguments().getString("counrty_id");
            region_id = getArguments().getString("region_id");
            city_id = getArguments().getString("city_id");
            profession_model = getArguments().getString("profession_model");
            interest_model = getArguments().getString("interest_model");
            religion_model = getArguments().getString("religion_model");
            counrty_search = getArguments().getString("counrty_search");
            region_search = getArguments().getString("region_search");
            city_search = getArguments().getString("city_search");
            occupation_search = getArguments().getString("occupation_search");
            intrest_search = getArguments().getString("intrest_search");
            religion_search = getArguments().getString("religion_search");
            // looking_for "1" gives Male; any other string, "2" or empty alike, gives Female. A
            // null looking_for would throw here.
            if(looking_for.equals("1"))
            {
                gender = "Male";
            }
            else
            {
                gender = "Female";
            }

            // Every criterion is handed to PreferenceUtils along with its name string; looking_for
            // is saved twice, once with looking_for and once with gender_search.
            PreferenceUtils.putString(getContext(),looking_for,"looking_for");
            PreferenceUtils.putString(getContext(),looking_for,"gender_search");
            PreferenceUtils.putString(getContext(),min_age,"min_age");
            PreferenceUtils.putString(getContext(),max_age,"max_age");
            PreferenceUtils.putString(getContext(),counrty_id,"counrty_id");
            PreferenceUtils.putString(getContext(),region_id,"region_id");
            PreferenceUtils.putString(getContext(),city_id,"city_id");
            PreferenceUtils.putString(getContext(),profession_model,"profession_model");
            PreferenceUtils.putString(getContext(),interest_model,"interest_model");
            PreferenceUtils.putString(getContext(),religion_model,"religion_model");
            PreferenceUtils.putString(getContext(),counrty_search,"counrty_search");
            PreferenceUtils.putString(getContext(),region_search,"region_search");
            PreferenceUtils.putString(getContext(),city_search,"city_search");
            PreferenceUtils.putString(getContext(),occupation_search,"occupation_search");
            PreferenceUtils.putString(getContext(),intrest_search,"intrest_search");
            PreferenceUtils.putString(getContext(),religion_search,"religion_search");
        }

        LinearLayoutManager manager1 = new LinearLayoutManager(getContext());
        manager1.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager1);
        // setHasFixedSize tells the RecyclerView that its own size does not depend on the
        // adapter's content, so item changes don't force a full relayout of the list view.
        recyclerView.setHasFixedSize(true);
        // The lists are fields, so a view recreated for the same instance could still hold old
        // rows; clearing them here makes the first page start from nothing.
        resultList.clear();
        videoList.clear();

        // false here only marks that this adapter is not being rebuilt after a refresh; the
        // adapter is created with the empty lists before any data arrives.
        setAdapter(false);

        // First page: offset 0 and limit 10. The false flag makes the reply notify the adapter
        // just built instead of building another one.
        searchData(0,10,false);

        // Hooks the hardware back key on the root view; this must run after the view exists
        // because it requests focus on it.
        onBackPress(view,getActivity());


        return view;
    }


    /**
     * Sends a block request for one row. On success it dismisses the dialog and reloads page one;
     * otherwise it only shows the server's messages. position is the row index captured when the
     * three-dots listener was set.
     */
    private void call_block_user_API(final String blocked_user_id, String reason, final int position)
    {
        JSONObject jsonObject = new JSONObject();
        try
        {
            // The payload names this user, the blocked user, the reason typed in the dialog and
            // the device; model and method select the server action, as in the other requests
            // here.
            jsonObject.put("user_id",PreferenceUtils.getString(context,"_id"));
            jsonObject.put("blocked_user_id",blocked_user_id);
            jsonObject.put("model","connection");
            jsonObject.put("method","blockUser");
            jsonObject.put("reason",reason);
            jsonObject.put("device_type","Android");
            jsonObject.put("device_token",PreferenceUtils.getDeviceId(context,"device_id"));

        }
        catch (JSONException e)
        {
            // If a put fails, the request is still sent with whatever fields were added before the
            // failure.
            e.printStackTrace();
        }
        // The JSON text goes through Utils.ParseData2Send before posting to the url string
        // resource; the reply comes back as a raw string in getData, and a null result is ignored.
        Utils.volleyStringRequst(context.getResources().getString(R.string.url), context, Utils.ParseData2Send(jsonObject.toString()), new GetApiData() {
            @Override
            public void getData(String result)
            {
                if(result != null)
                {
                    try
                    {
                        JSONObject data = new JSONObject(result);
                        // getString throws when status is missing, which lands in the catch below,
                        // so no dialog is shown for such a reply.
                        String status = data.getString("status");
                        JSONArray jsonArray_message = null;
                        // Server messages are joined one per line, each followed by a newline; two
                        // messages "a" and "b" become "a\nb\n", and no message array gives an
                        // empty text.
                        StringBuilder message = new StringBuilder();
                        if(data.has("message"))
                            jsonArray_message = data.getJSONArray("message");
                        if(jsonArray_message!=null)
                        {
                            for (int i = 0; i < jsonArray_message.length(); i++){
                                message.append(data.getJSONArray("message").getJSONObject(i).getString("msg")).append("\n");
                            }
                        }
                        if(status.equalsIgnoreCase("success"))
                        {
                            // The result dialog is shown first, then the input dialog is closed,
                            // so the user sees the server's message after the block succeeds.
                            Utils.showDialogWithClose((Activity) context,message.toString(),"Ok");

                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            // The row is removed and announced first, then both lists are emptied
                            // and page one is requested again with limit 10, so the rows shown
                            // afterward come from the fresh reply.
                            resultList.remove(position);
                            mAdapter.notifyItemRemoved(position);
                            mAdapter.notifyDataSetChanged();
                            resultList.clear();
                            videoList.clear();
                            searchData(0, 10, false);
                        }
                        else
                            Utils.showDialogWithClose((Activity) context,message.toString(),"Ok");
                    }
                    catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Sends an abuse report for one row. Reply handling is the same as for a block: dialog,
     * dismiss, then a reload of the first page on success.
     */
    private void call_abusedUser_API(final String reported_user_id, String reason, final int position)
    {
        JSONObject jsonObject = new JSONObject();
        try
        {
            jsonObject.put("user_id",PreferenceUtils.getString(context,"_id"));
            jsonObject.put("reported_user_id",reported_user_id);
            jsonObject.put("reason",reason);
            jsonObject.put("model","connection");
            jsonObject.put("method","abusedUser");
            jsonObject.put("device_type","Android");
            // The reported name is read from the row before sending, so position must still index
            // a row of resultList at click time. Concatenating with an empty string turns a null
            // name into the text null.
            jsonObject.put("report_user_name",""+resultList.get(position).full_name);
            // The reporter's own full name comes from preferences, next to the reported user's
            // name taken from the row.
            jsonObject.put("full_name",PreferenceUtils.getString(context,"full_name"));
            jsonObject.put("device_token",PreferenceUtils.getDeviceId(context,"device_id"));

        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        Utils.volleyStringRequst(context.getResources().getString(R.string.url), context, Utils.ParseData2Send(jsonObject.toString()), new GetApiData() {
            @Override
            public void getData(String result)
            {
                if(result != null)
                {
                    try
                    {
                        JSONObject data = new JSONObject(result);
                        String status = data.getString("status");
                        JSONArray jsonArray_message = null;
                        StringBuilder message = new StringBuilder();
                        if(data.has("message"))
                            jsonArray_message = data.getJSONArray("message");
                        if(jsonArray_message!=null)
                        {
                            for (int i = 0; i < jsonArray_message.length(); i++) {
                                message.append(data.getJSONArray("message").getJSONObject(i).getString("msg")).append("\n");
                            }
                        }
                        if(status.equalsIgnoreCase("success"))
                        {
                            Utils.showDialogWithClose((Activity) context,message.toString(),"Ok");

                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            resultList.remove(position);
                            mAdapter.notifyItemRemoved(position);
                            mAdapter.notifyDataSetChanged();
                            resultList.clear();
                            videoList.clear();
                            searchData(0, 10, false);
                        }
                        else
                            Utils.showDialogWithClose((Activity) context,message.toString(),"Ok");
                    }
                    catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }
            }
        });
    }
    /**
     * Builds a new adapter over the shared lists and wires its three callbacks: refresh, per-row
     * menu and load-more. isrefreshAdapter is not read inside this method.
     */
    private void setAdapter(boolean isrefreshAdapter)
    {
        // Each call replaces mAdapter and the RecyclerView's adapter; the lists passed in are the
        // same objects every time.
        mAdapter = new SearchResultsAdapter(getActivity(), resultList,recyclerView,videoList,drawerActivity,new NotifyAdapterSearchResult()
        {
            @Override
            public void refreshAPI(boolean value)
            {
                resultList.clear();
                videoList.clear();
                searchData(0,10,value);
            }
        }, new BlockUser() {
            @Override
            public void getBlockUser(ImageView iv_three_dots, final int position)
            {
                iv_three_dots.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v)
                    {
                        // The popup is anchored to the tapped three-dots view and built from the
                        // poupup_menu resource.
                        PopupMenu popup = new PopupMenu(context, iv_three_dots);
                        //inflating menu from xml resource
                        popup.getMenuInflater().inflate(R.menu.poupup_menu, popup.getMenu());
                        //adding click listener
                        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                //handle menu1 click
                                if(item.getItemId() == R.id.one)
                                {
                                    dialog = new Dialog(context, R.style.ThemeDialogCustom);
                                    dialog.getWindow().getAttributes().windowAnimations = R.style.dialog_animation;
                                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                    dialog.setContentView(R.layout.blockeduser_dialog);
                                    dialog.setCanceledOnTouchOutside(false);
                                    // The freshly inflated view replaces the content set just
                                    // above, and the message, input and buttons are looked up on
                                    // this view.
                                    View view = LayoutInflater.from(getActivity()).inflate(R.layout.blockeduser_dialog, null);
                                    dialog.setContentView(view);
                                    TextView msg_txt = (TextView) view.findViewById(R.id.msg_txt);
                                    msg_txt.setText(getActivity().getString(R.string.report_block));
                                    final EditText et_block_user = (EditText) view.findViewById(R.id.et_block_user);
                                    Button yes_btn = (Button) view.findViewById(R.id.yes_btn);
                                    Button no_btn = (Button) view.findViewById(R.id.no_btn);
                                    yes_btn.setText("Block");
                                    yes_btn.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v)
                                        {
                                            // Only an empty reason is refused with a toast; a
                                            // reason of spaces passes this length check.
                                            if(et_block_user.getText().toString().length() <= 0)
                                            {
                                                Toast.makeText(context, "Please enter reason.", Toast.LENGTH_LONG).show();
                                            }
                                            else
                                            {
                                                // The row's _id is read at click time with the
                                                // captured position, so the row must still sit at
                                                // that index.
                                                call_block_user_API(resultList.get(position)._id,et_block_user.getText().toString(),position);
                                            }
                                        }
                                    });

                                    no_btn.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // No just closes the dialog; nothing is sent.
                                            if (dialog != null && dialog.isShowing()) {
                                                dialog.dismiss();
                                            }
                                        }
                                    });
                                    dialog.show();
                                }
                                else
                                {
                                    dialog = new Dialog(context, R.style.ThemeDialogCustom);
                                    dialog.getWindow().getAttributes().windowAnimations = R.style.dialog_animation;
                                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                    dialog.setContentView(R.layout.blockeduser_dialog);
                                    dialog.setCanceledOnTouchOutside(false);
                                    View view = LayoutInflater.from(getActivity()).inflate(R.layout.blockeduser_dialog, null);
                                    dialog.setContentView(view);
                                    TextView msg_txt = (TextView) view.findViewById(R.id.msg_txt);
                                    msg_txt.setText(getActivity().getString(R.string.abuse_message));
                                    final EditText et_block_user = (EditText) view.findViewById(R.id.et_block_user);
                                    Button yes_btn = (Button) view.findViewById(R.id.yes_btn);
                                    Button no_btn = (Button) view.findViewById(R.id.no_btn);
                                    yes_btn.setText("Report Abuse");

                                    yes_btn.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v)
                                        {
                                            if(et_block_user.getText().toString().length() <= 0)
                                            {
                                                Toast.makeText(context, "Please enter reason.", Toast.LENGTH_LONG).show();
                                            }
                                            else
                                            {
                                                call_abusedUser_API(resultList.get(position)._id,et_block_user.getText().toString(),position);
                                            }
                                        }
                                    });

                                    no_btn.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            if (dialog != null && dialog.isShowing()) {
                                                dialog.dismiss();
                                            }
                                        }
                                    });
                                    dialog.show();
                                }
                                return true;
                            }
                        });
                        popup.show();
                    }
                });
            }
        });
        // Load-more adds a marker row, waits 4 seconds, removes it and then asks for the next 5
        // rows if the paging rules allow.
        mAdapter.setLoadListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // searchPartnerListingModel.resultList is the same list as resultList, so this
                // null becomes a real extra row for the adapter, at index size - 1. With 10 rows
                // held, the null sits at index 10.
                searchPartnerListingModel.resultList.add(null);
                mAdapter.notifyItemInserted(searchPartnerListingModel.resultList.size() - 1);
                mAdapter.notifyDataSetChanged();

                // The Handler is bound to the looper of the thread that creates it, so the delayed
                // runnable runs on that thread.
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Drops the null added in onLoadMore, if a reload during the 4 second wait
                        // has not already cleared it; real rows stay.
                        if (searchPartnerListingModel.resultList.remove(null)) {
                            mAdapter.notifyItemRemoved(searchPartnerListingModel.resultList.size());
                        }
                        // After the marker is gone, offset is the real row count; with 10 rows
                        // held it becomes 10, which is where the next request starts.
                        offset = searchPartnerListingModel.resultList.size();
                        Log.e("count : ","count : "+count);
                        Log.e("offset : ","offset : "+offset);

                        // Further pages load only after a full first page of 10 rows, only while
                        // fewer rows are held than total_users, and only while the screen is still
                        // shown. With a count of 23, loads run at offsets 10, 15 and 20, and stop
                        // at 23. If the first page has fewer than 10 rows, load-more never
                        // requests another page.
                        if(offset >= 10 && offset < count && isAdded())
                        {
                            searchData(offset, 5, false);
                        }
                    }
                }, 4000);
            }
        });

        // The new adapter is attached and then notified, so the view binds whatever rows the lists
        // hold now.
        recyclerView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        // Visibility hints come from the fragment's host; only a change to visible triggers a
        // reload.
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser)
        {
            // Clearing through the model empties resultList itself, because after a loaded page
            // both names refer to one list. The model is null until a page with rows has arrived.
            searchPartnerListingModel.resultList.clear();
            // Reloads page one and keeps the current adapter.
            searchData(0,10,false);

        }
    }

    /**
     * Requests a page of partner search results and appends them to the list
     */


    public void searchData(int offset,int limit,final boolean iscallAdapter)
    {
        // The offset parameter shadows the static offset field, so the field is never changed
        // here; only load-more updates it. iscallAdapter decides whether a reply rebuilds the
        // adapter or notifies the existing one.
        JSONObject jsonObject = new JSONObject();
        try
        {
            jsonObject.put("user_id",PreferenceUtils.getString(context,"_id"));
            // offset and limit pick the page: 0 and 10 for the first page, then the row count held
            // and 5 for each later page.
            jsonObject.put("offset",offset);
            jsonObject.put("limit",limit);
            jsonObject.put("looking_for",looking_for);
            jsonObject.put("min_age",min_age);
            jsonObject.put("max_age",max_age);

            // Each filter is sent as an object with one entry whose key and value are both the
            // selected id; a country id of 5 gives {"5":"5"}.
            JSONObject CounrtyObject = new JSONObject();
            CounrtyObject.put(counrty_id, counrty_id);
            jsonObject.put("country_model", CounrtyObject);

            JSONObject regionObject = new JSONObject();
            regionObject.put(region_id, region_id);
            jsonObject.put("region_model", regionObject);

            JSONObject cityObject = new JSONObject();
            cityObject.put(city_id, city_id);
            jsonObject.put("city_model", cityObject);

            JSONObject professionObject = new JSONObject();
            professionObject.put(profession_model, profession_model);
            jsonObject.put("profession_model", professionObject);

            JSONObject intrestObject = new JSONObject();
            intrestObject.put(interest_model, interest_model);
            jsonObject.put("interest_model", intrestObject);

            JSONObject religionObject = new JSONObject();
            religionObject.put(religion_model, religion_model);
            jsonObject.put("religion_model", religionObject);

            // model and method select the server action; the block and abuse requests use the same
            // two fields with other values.
            jsonObject.put("model", "search");
            jsonObject.put("method", "getSearchPartnerData");
            jsonObject.put("device_type", "Android");
            jsonObject.put("device_token", PreferenceUtils.getDeviceId(context, "device_id"));
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        // The callback can run after the user has left the screen, which is why the isAdded check
        // in the callback comes before any view work.
        Utils.volleyStringRequst(getContext().getResources().getString(R.string.url), getContext(), Utils.ParseData2Send(jsonObject.toString()), new GetApiData() {
            @Override
            public void getData(String result) {
                // A reply that comes after the screen has been left is dropped.
                if(result != null && isAdded())
                {
                    try {
                        JSONObject data = new JSONObject(result);
                        // getString throws when status is absent, which sends the whole reply to
                        // the catch at the end, so nothing on screen changes.
                        String status = data.getString("status");
                        JSONArray jsonArray_message = null;
                        StringBuilder message = new StringBuilder();
                        if(data.has("message"))
                            jsonArray_message = data.getJSONArray("message");
                        if(jsonArray_message!=null)
                        {
                            for (int i = 0; i < jsonArray_message.length(); i++){
                                message.append(data.getJSONArray("message").getJSONObject(i).getString("msg"));
                                message.append("\n");
                            }
                        }
                        if(status.equalsIgnoreCase("success"))
                        {
                            if(data.has("total_users"))
                            {
                                // count is updated before the header text is built, so the header
                                // always shows the newest total, or the old one if total_users is
                                // absent.
                                count = data.getInt("total_users");
                            }
                            // The header reads "<count> profiles found" with a second line "Modify
                            // Search"; for a count of 23 that is "23 profiles found\nModify
                            // Search", 31 characters long.
                            String fisrtString = count + " profiles found";
                            fisrtString = fisrtString +"\nModify Search";
                            SpannableString ss = new SpannableString(fisrtString);

                            ClickableSpan clickableSpan = new ClickableSpan() {
                                @Override
                                public void onClick(View textView) {
                                    // Tapping the link opens a new, empty SearchFragment in place
                                    // of this one, with the tag SEARCH.
                                    drawerActivity.changeFragment(new SearchFragment(),"SEARCH");
                                }

                                @Override
                                public void updateDrawState(TextPaint ds) {// override updateDrawState
                                    // The link keeps the paint's link color without the underline;
                                    // the ForegroundColorSpan below then colors the same range
                                    // again.
                                    ds.setColor(ds.linkColor);
                                    ds.setUnderlineText(false); // set to false to remove underline
                                }
                            };

                            // length - 14 covers the newline plus the 13 characters of "Modify
                            // Search"; for the 31-character example, the clickable range runs from
                            // index 17 to 31, so only the second line reacts to taps.
                            ss.setSpan(clickableSpan, fisrtString.length() - 14, fisrtString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.btn_signin)),fisrtString.length() - 14, fisrtString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                            tv_address.setText(ss);
                            // LinkMovementMethod is needed for a ClickableSpan in a TextView to
                            // receive taps at all.
                            tv_address.setMovementMethod(LinkMovementMethod.getInstance());
                            JSONArray resultArray = data.getJSONArray("result");
                            // Only the current page is checked, so an empty page at any offset
                            // switches the screen to the no-data text, which shows the joined
                            // server messages.
                            if(resultArray.length()<=0)
                            {
                                tv_nodatafound.setVisibility(View.VISIBLE);
                                tv_nodatafound.setText(message);
                                recyclerView.setVisibility(View.GONE);
                            }
                            else
                            {
                                tv_nodatafound.setVisibility(View.GONE);
                                recyclerView.setVisibility(View.VISIBLE);
                                // A new model is created for each page that has rows; its list is
                                // pointed at resultList after the loop.
                                searchPartnerListingModel = new SearchPartnerListingModel();
                                for(int i=0;i<resultArray.length();i++)
                                {
                                    JSONObject json = resultArray.getJSONObject(i);

                                    resultSearchModelInner = new SearchPartnerListingModel.Result();

                                    // Each field is copied only when its key is present; a missing
                                    // key leaves the Result field at its default.
                                    if(json.has("_id"))
                                        resultSearchModelInner._id = json.getString("_id");
                                    if(json.has("full_name"))
                                        resultSearchModelInner.full_name = json.getString("full_name");
                                    if(json.has("created"))
                                        resultSearchModelInner.created = json.getString("created");
                                    if(json.has("slug"))
                                        resultSearchModelInner.slug = json.getString("slug");
                                    if(json.has("country"))
                                        resultSearchModelInner.country = json.getString("country");
                                    if(json.has("region"))
                                        resultSearchModelInner.region = json.getString("region");
                                    if(json.has("city"))
                                        resultSearchModelInner.city = json.getString("city");
                                    if(json.has("interest"))
                                        resultSearchModelInner.interest = json.getString("interest");
                                    if(json.has("profession"))
                                        resultSearchModelInner.profession = json.getString("profession");
                                    if(json.has("image"))
                                        resultSearchModelInner.image = json.getString("image");
                                    if(json.has("age"))
                                        resultSearchModelInner.age = json.getString("age");
                                    if(json.has("is_deleted"))
                                        resultSearchModelInner.is_deleted = json.getString("is_deleted");
                                    if(json.has("is_friend"))
                                        resultSearchModelInner.is_friend = json.getString("is_friend");
                                    if(json.has("device_token"))
                                        resultSearchModelInner.device_token = json.getString("device_token");
                                    if(json.has("device_type"))
                                        resultSearchModelInner.device_type = json.getString("device_type");
                                    // connection_status is read as an int, unlike the other row
                                    // fields, which are strings.
                                    if(json.has("connection_status"))
                                        resultSearchModelInner.connection_status = json.getInt("connection_status");
                                    // Rows are appended, not replaced, so later pages add to the
                                    // rows already held.
                                    resultList.add(resultSearchModelInner);

                                    // A video entry is made for every row, with empty fields when
                                    // the row has none, which keeps videoList index-aligned with
                                    // resultList.
                                    videoSearchModel = new SearchPartnerListingModel.Result.Video();

                                    JSONObject objectVideo = null;

                                    // getJSONObject throws if "video" is not an object, JSON null
                                    // included; that ends the parse of this page in the outer
                                    // catch.
                                    if(json.has("video"))
                                        objectVideo = json.getJSONObject("video");

                                    if(objectVideo != null)
                                    {
                                        if(objectVideo.has("webm_video"))
                                            videoSearchModel.webm_video = objectVideo.getString("webm_video");
                                        if(objectVideo.has("mp4_video"))
                                            videoSearchModel.mp4_video = objectVideo.getString("mp4_video");
                                        if(objectVideo.has("poster"))
                                            videoSearchModel.poster = objectVideo.getString("poster");
                                        if(objectVideo.has("is_converted"))
                                            videoSearchModel.is_converted = objectVideo.getString("is_converted");
                                        if(objectVideo.has("is_verified"))
                                            videoSearchModel.is_verified = objectVideo.getString("is_verified");
                                        if(objectVideo.has("vimeo_url"))
                                            videoSearchModel.vimeo_url = objectVideo.getString("vimeo_url");
                                        if(objectVideo.has("process_status"))
                                            videoSearchModel.process_status = objectVideo.getString("process_status");
                                        if(objectVideo.has("real_path"))
                                            videoSearchModel.real_path = objectVideo.getString("real_path");
                                    }
                                    JSONObject masterPendingObject = null;

                                    // masterLists belongs to the reply, not the row, so the same
                                    // object is read again for every row of the page.
                                    if(data.has("masterLists"))
                                        masterPendingObject = data.getJSONObject("masterLists");
                                    // Replace master-list ids with their display names
                                    if(masterPendingObject != null)
                                    {
                                        Iterator<String> iter = masterPendingObject.keys();
                                        // Each master key is compared, ignoring case, with the
                                        // row's city, region, country and profession, and a match
                                        // is replaced by the mapped value. With {"c7":"Lyon"}, a
                                        // city of c7 becomes Lyon. interest is not mapped.
                                        while (iter.hasNext()) {
                                            String key = iter.next();
                                            try {
                                                String masterValue = "";
                                                if(masterPendingObject.has(key))
                                                    masterValue  = masterPendingObject.getString(key);
                                                if( resultSearchModelInner.city.equalsIgnoreCase(key))
                                                    resultSearchModelInner.city =  masterValue;
                                                if( resultSearchModelInner.region.equalsIgnoreCase(key))
                                                    resultSearchModelInner.region =   masterValue;
                                                if(  resultSearchModelInner.country.equalsIgnoreCase(key))
                                                    resultSearchModelInner.country =  masterValue;
                                                if( resultSearchModelInner.profession.equalsIgnoreCase(key))
                                                    resultSearchModelInner. profession =  masterValue;

                                            } catch (JSONException e) {
                                                // A failure on one key is caught inside the loop, so
                                                // the remaining keys are still applied to this row.
                                                e.printStackTrace();
                                            }
                                        }
                                    }

                                    // Added after the master-list mapping, at the same index as
                                    // the row added above.
                                    videoList.add(videoSearchModel);
                                }
                                // From here on the model's list and resultList are one object,
                                // which both load-more and setUserVisibleHint rely on.
                                searchPartnerListingModel.resultList = resultList;

                                // Only the page's last row gets this reference; the list holds the
                                // videos of every row loaded so far.
                                resultSearchModelInner.videoList = videoList;

                                image_pathModel = new SearchPartnerListingModel.Image_path();
                                total_usersModel = new SearchPartnerListingModel.Total_Users();

                                if(data.has("image_path"))
                                {

                                }
                                Log.e("path  ", data.getString("image_path"));
                                // Stored in the static field, so every instance and reader of
                                // image_path sees this page's value.
                                image_path = data.getString("image_path");

                                if(data.has("total_users"))
                                    total_usersModel.total_users = data.getString("total_users");

                                // true comes only from a refresh that asked for a rebuilt adapter;
                                // a reload after a block or abuse report, paging and the first
                                // load all pass false.
                                if(iscallAdapter)
                                {
                                    setAdapter(true);
                                }
                                else
                                {
                                    // The existing adapter is notified of the new rows and then of
                                    // a full data change, so the list rebinds all rows held.
                                    mAdapter.notifyItemInserted(searchPartnerListingModel.resultList.size());
                                    mAdapter.notifyItemInserted(resultSearchModelInner.videoList.size());
                                    mAdapter.notifyDataSetChanged();

                                    // setLoaded is called only when the existing adapter is
                                    // reused; an adapter rebuilt by setAdapter(true) does not get
                                    // this call.
                                    mAdapter.setLoaded();
                                }
                            }
                        }
                        else
                        {
                            // A non-success status leaves the list as it is and shows the joined
                            // server messages in a Snackbar anchored on the header view.
                            Snackbar.make(tv_address, message, Snackbar.LENGTH_LONG).show();
                        }

                    }
                    catch (JSONException e)
                    {
                        // Any JSON failure stops the page at the point it occurred; rows added
                        // before the failure stay in the lists.
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // tv_title is a static view on MainActivity and may not exist yet, so it is set only when
        // present.
        if(MainActivity.tv_title !=null)
            MainActivity.tv_title.setText("SEARCH RESULT");
        // The back icon is shown again on each resume, because leaving through it or the back key
        // hides it.
        drawerActivity.img_back.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View view) {
        // Only the filter icon is registered with this listener; it swaps in a new, empty
        // SearchFragment with the tag SEARCH.
        if(view == img_filter)
        {
            drawerActivity.changeFragment(new SearchFragment(),"SEARCH");
        }
    }

    public void onBackPress(View view, final FragmentActivity activity)
    {
        // handle the hardware back key by popping the back stack
        view.setFocusableInTouchMode(true);
        // The view must be focusable in touch mode and hold focus, or its key listener would not
        // receive the back key.
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the ACTION_DOWN of back is handled, so one press pops a single entry; the
                // matching up event returns false and passes on.
                if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN))
                {
                    // Pops the back stack of the activity passed in and hides both toolbar icons,
                    // matching what the toolbar back icon does.
                    activity.getSupportFragmentManager().popBackStack();
                    drawerActivity.img_back.setVisibility(View.GONE);
                    drawerActivity.img_search.setVisibility(View.GONE);
                    return true;
                } else {
                    return false;
                }

            }
        });
    }
}
