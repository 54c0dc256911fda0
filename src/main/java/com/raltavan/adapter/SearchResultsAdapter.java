/*
 * Shows partner search results in a RecyclerView, with a loading row for each null entry, and lets
 * the user send, accept or reject connection requests or open a chat. The constructor adds a
 * scroll listener: once setLoaded has set the isLoading flag and the user scrolls down to within
 * five rows of the end, it calls the load-more listener after 300 ms and clears the flag. Binding
 * chooses each row's buttons from the result's connection_status and wires them to a YES/NO
 * confirmation dialog. YES posts a JSON request through Utils.volleyStringRequst, and a success
 * reply calls NotifyAdapterSearchResult.refreshAPI(true). The dialog field is shared between
 * showDialog and the reply handlers, which dismiss it, and videoList is read at the same position
 * as resultList.
 */
package com.raltavan.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.raltavan.AppUtils.FontText;
import com.raltavan.AppUtils.PreferenceUtils;
import com.raltavan.AppUtils.Utils;
import com.raltavan.R;
import com.raltavan.activity.ChatActivity;
import com.raltavan.activity.MainActivity;
import com.raltavan.activity.PlayVideoActivity;
import com.raltavan.bean.SearchPartnerListingModel;
import com.raltavan.interfaces.BlockUser;
import com.raltavan.interfaces.GetApiData;
import com.raltavan.interfaces.NotifyAdapterSearchResult;
import com.raltavan.interfaces.OnLoadMoreListener;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchResultsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{

    /**
     * Rows to show; a null element is drawn as the loading footer, because getItemViewType maps
     * null to the loading layout.
     */
    private List<SearchPartnerListingModel.Result> resultList;
    private OnLoadMoreListener mOnLoadMoreListener;
    /**
     * Set true by setLoaded and false by the scroll listener after it asks for a page, so true
     * means "another page may be requested now".
     */
    private boolean isLoading;
    /**
     * How close to the end a downward scroll must reach before the next page is requested. With 20
     * items, a last visible position of 15 gives 20 <= 15 + 5, which triggers.
     */
    private int visibleThreshold = 5;
    /**
     * Both are refreshed only on downward scrolls, just before the threshold test.
     */
    private int lastVisibleItem, totalItemCount;
    private Context context;
    /**
     * Supplies the LinearLayoutManager read in the constructor and is the anchor view for the
     * Snackbars in getSendConnectionRequest.
     */
    private RecyclerView mRecyclerView;
    private MainActivity drawerActivity;
    /**
     * The confirmation dialog most recently built by showDialog; each call replaces it, and the
     * network reply handlers dismiss whichever one is current.
     */
    private Dialog dialog;
    private SearchPartnerListingModel.Image_path image_pathModel;
    /**
     * Read at the adapter position of the row, both for the poster and for the play button, so its
     * indexes are expected to match resultList.
     */
    private List<SearchPartnerListingModel.Result.Video> videoList;
    /**
     * Called on every bind with the row's three-dots icon and its position.
     */
    private BlockUser blockUser;
    /**
     * May be null; it is checked before each refreshAPI(true) call made after a successful server
     * reply.
     */
    private NotifyAdapterSearchResult notifyAdapterSearchResult;

    public SearchResultsAdapter(Context context, List<SearchPartnerListingModel.Result> resultList
            , RecyclerView recyclerView, List<SearchPartnerListingModel.Result.Video> videoList
            , MainActivity drawerActivity, NotifyAdapterSearchResult notifyAdapterSearchResult
            , BlockUser blockUser)
    {
        this.context = context;
        this.resultList = resultList;
        mRecyclerView = recyclerView;
        this.videoList = videoList;
        this.blockUser = blockUser;
        this.drawerActivity = drawerActivity;
        this.notifyAdapterSearchResult = notifyAdapterSearchResult;

        // The RecyclerView must already have a LinearLayoutManager when the adapter is built.
        // Otherwise the cast fails, or a null layout manager makes the first downward scroll
        // throw.
        final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener()
        {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy)
            {
                super.onScrolled(recyclerView, dx, dy);

                // Only downward movement is checked, so scrolling up never requests a page.
                if (dy > 0)
                { // Scrolled Down
                    totalItemCount = linearLayoutManager.getItemCount();
                    lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                    // Asks for a page only while isLoading is set and the last visible row is
                    // within visibleThreshold of the item count.
                    if (isLoading && totalItemCount <= (lastVisibleItem + visibleThreshold))
                    {
                        if (mOnLoadMoreListener != null)
                        {
                            // The Handler is created inside onScrolled, which runs on the UI
                            // thread. The load callback therefore also runs on the UI thread, 300
                            // ms later and outside the current scroll callback.
                            new Handler().postDelayed(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    mOnLoadMoreListener.onLoadMore();

                                }
                            }, 300);
                        }

                        // Cleared even when no listener is set, so no more pages are requested
                        // until setLoaded runs again.
                        isLoading = false;
                        // Rebinds every row only when the last visible position is exactly 4. With
                        // the threshold of 5, this can only happen when the list holds at most 9
                        // items (9 <= 4 + 5).
                        if (lastVisibleItem == 4)
                        {
                            notifyDataSetChanged();
                        }
                    }
                }
            }
        });
    }

    // LOAD MORE
    public void setLoadListener(OnLoadMoreListener mOnLoadMoreListener)
    {
        // Without a listener, reaching the end only clears isLoading.
        this.mOnLoadMoreListener = mOnLoadMoreListener;
    }

    // CREATE VIEW HOLDER
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // viewType is a layout resource id, as returned by getItemViewType, so it is matched
        // directly against the two layouts.
        RecyclerView.ViewHolder holder = null;

        View view = null;
        if (viewType == R.layout.inflate_search_results)
        {
            view = LayoutInflater.from(context).inflate(R.layout.inflate_search_results, parent, false);
            holder = new UserViewHolder(view);
        } else if (viewType == R.layout.layout_loading_item)
        {
            view = LayoutInflater.from(context).inflate(R.layout.layout_loading_item, parent, false);
            holder = new LoadingViewHolder(view);
        } else
        {
            // getItemViewType returns only the two layouts above, so this adapter's own rows never
            // reach this branch, where no view has been inflated.
            holder = new SimpleViewHolder(view);
        }
        return holder;
    }

    // CREATE ITEM VIEW TYPE
    @Override
    public int getItemViewType(int position)
    {
        // A null entry at this position means "loading"; any other entry is a user row.
        return resultList.get(position) == null
                ? R.layout.layout_loading_item
                : R.layout.inflate_search_results;
    }

    // BIND VIEW DATA TO VIEW HOLDER
    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position)
    {
        // Only user rows need data; loading rows just start their spinner in the last branch.
        if (holder.getItemViewType() == R.layout.inflate_search_results)
        {

            final SearchPartnerListingModel.Result user = resultList.get(position);

            final UserViewHolder userViewHolder = (UserViewHolder) holder;

            // The block-user callback gets the icon view so its owner can attach the menu
            // behaviour for this position.
            blockUser.getBlockUser(userViewHolder.iv_three_dots, position);

            // Each text field must be non-null, because equalsIgnoreCase is called on it. An empty
            // string shows ": N/A" instead.
            if (user.full_name.equalsIgnoreCase(""))
            {
                userViewHolder.tv_name.setText(": N/A");
            } else
            {
                userViewHolder.tv_name.setText(user.full_name);
            }
            if (user.age.equalsIgnoreCase(""))
            {
                userViewHolder.tv_age_height.setText(": N/A");
            } else
            {
                userViewHolder.tv_age_height.setText(":  " + user.age);
            }
            if (user.city.equalsIgnoreCase(""))
            {
                userViewHolder.tv_city.setText(": N/A");
            } else
            {
                userViewHolder.tv_city.setText(": " + user.city);
            }
            if (user.region.equalsIgnoreCase(""))
            {
                userViewHolder.tv_region.setText(": N/A");
            } else
            {
                userViewHolder.tv_region.setText(": " + user.region);
            }
            if (user.country.equalsIgnoreCase(""))
            {
                userViewHolder.tv_country.setText(": N/A");
            } else
            {
                userViewHolder.tv_country.setText(": " + user.country);
            }
            if (user.profession.equalsIgnoreCase(""))
            {
                userViewHolder.tv_profession.setText(": N/A");
            } else
            {
                userViewHolder.tv_profession.setText(": " + user.profession);
            }

            // Status codes: 0 and 2 offer CONNECT NOW, 1 offers CHAT NOW, 3 shows REQUEST SENT,
            // and 4 shows ACCEPT and REJECT. Any other value leaves the buttons as the recycled
            // holder last had them.
            switch (user.connection_status)
            {
                case 0:
                    userViewHolder.btn_connect.setEnabled(true);
                    userViewHolder.btn_connect.setClickable(true);
                    // Cases 0 to 3 hide btn_viewProfile, so a holder recycled from a status-4 row
                    // does not keep its ACCEPT button.
                    userViewHolder.btn_viewProfile.setVisibility(View.GONE);
                    userViewHolder.btn_connect.setText("CONNECT NOW");
                    // The text was set to CONNECT NOW just above, so this comparison is false here
                    // and the click listener below is attached.
                    if (userViewHolder.btn_connect.getText().toString().equalsIgnoreCase("REQUEST SENT"))
                    {
                        userViewHolder.btn_connect.setClickable(false);
                    } else
                    {
                        userViewHolder.btn_connect.setClickable(true);

                        userViewHolder.btn_connect.setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View view)
                            {
                                // Check "0" sends YES to getSendConnectionRequest; the name and
                                // status arguments are empty because that request does not use
                                // them.
                                showDialog((Activity) context
                                        , "You want to sent connection request?"
                                        , resultList.get(position)._id, "", "0", userViewHolder, "");
                            }
                        });
                    }
                    break;
                case 1:
                    userViewHolder.btn_connect.setEnabled(true);
                    userViewHolder.btn_connect.setClickable(true);
                    userViewHolder.btn_connect.setText("CHAT NOW");
                    userViewHolder.btn_viewProfile.setVisibility(View.GONE);

                    userViewHolder.btn_connect.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {
                            // Opens the chat with the other user's details. The image extra joins
                            // the stored "image_path" preference with the user's image name.
                            Intent intent = new Intent(context, ChatActivity.class);
                            intent.putExtra("full_name", resultList.get(position).full_name);
                            intent.putExtra("image", PreferenceUtils.getString(context, "image_path")
                                    + resultList.get(position).image);
                            intent.putExtra("_id", resultList.get(position)._id);
                            intent.putExtra("slug", resultList.get(position).slug);
                            intent.putExtra("is_deleted", resultList.get(position).is_deleted);
                            intent.putExtra("is_friend", resultList.get(position).is_friend);
                            intent.putExtra("device_token", resultList.get(position).device_token);
                            intent.putExtra("device_type", resultList.get(position).device_type);
                            context.startActivity(intent);
                        }
                    });
                    break;
                case 2:
                    userViewHolder.btn_connect.setEnabled(true);
                    userViewHolder.btn_connect.setClickable(true);
                    userViewHolder.btn_connect.setText("CONNECT NOW");
                    userViewHolder.btn_connect.setVisibility(View.VISIBLE);
                    userViewHolder.btn_viewProfile.setVisibility(View.GONE);
                    if (userViewHolder.btn_connect.getText().toString().equalsIgnoreCase("REQUEST SENT"))
                    {
                        userViewHolder.btn_connect.setClickable(false);
                    } else
                    {
                        userViewHolder.btn_connect.setClickable(true);
                        userViewHolder.btn_connect.setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View view)
                            {
                                showDialog((Activity) context
                                        , "You want to sent connection request?"
                                        , resultList.get(position)._id, "", "0", userViewHolder, "");
                            }
                        });
                    }
                    break;
                case 3:
                    userViewHolder.btn_connect.setEnabled(true);
                    userViewHolder.btn_connect.setClickable(true);
                    userViewHolder.btn_viewProfile.setVisibility(View.GONE);
                    userViewHolder.btn_connect.setText("REQUEST SENT");
                    // An empty listener replaces any listener left on a recycled holder, so
                    // tapping REQUEST SENT does nothing.
                    userViewHolder.btn_connect.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {
                        }
                    });
                    break;
                case 4:
                    userViewHolder.btn_connect.setEnabled(true);
                    userViewHolder.btn_connect.setClickable(true);
                    // Both buttons are used here: btn_viewProfile becomes ACCEPT (status "1") and
                    // btn_connect becomes REJECT (status "2"). Both go through check "4".
                    userViewHolder.btn_viewProfile.setVisibility(View.VISIBLE);
                    userViewHolder.btn_connect.setVisibility(View.VISIBLE);
                    userViewHolder.btn_viewProfile.setText("ACCEPT");
                    userViewHolder.btn_connect.setText("REJECT");
                    userViewHolder.btn_viewProfile.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {
                            showDialog((Activity) context
                                    , "Are you sure you want to accept this request?"
                                    , resultList.get(position)._id, resultList.get(position).full_name
                                    , "4", userViewHolder, "1");
                        }
                    });

                    userViewHolder.btn_connect.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {
                            showDialog((Activity) context
                                    , "Are you sure you want to reject this request?"
                                    , resultList.get(position)._id, resultList.get(position).full_name
                                    , "4", userViewHolder, "2");
                        }
                    });
                    break;

            }

            // The inline video area is hidden for every row; only the poster image and the play
            // icon are used.
            userViewHolder.ll_videoShow.setVisibility(View.GONE);

            // The position is stored as the view's tag, so the click handler reads the row index
            // from the tapped view.
            userViewHolder.img_PlaySign.setTag(position);

            userViewHolder.img_PlaySign.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    Log.e("TAG", "onClick: "+videoList.get((Integer) view.getTag()).vimeo_url );

                    // vimeo_url must be non-null. An empty URL shows a notice; otherwise the URL
                    // is passed to PlayVideoActivity as "videoPath".
                    if (videoList.get((Integer) view.getTag()).vimeo_url.isEmpty() && videoList.get((Integer) view.getTag()).vimeo_url.equalsIgnoreCase(""))
                    {
                        Utils.showDialogWithClose((Activity) context,
                                "You haven't uploaded any profile video yet.",
                                "OK");
                    } else
                    {
                        String path1 = videoList.get((Integer) view.getTag()).vimeo_url;
                        Log.e("path1", " " + path1);
                        context.startActivity(new Intent(context, PlayVideoActivity.class)
                                .putExtra("videoPath", path1));
                    }
                }
            });

            //Load video image if available
            if (videoList.size() > 0)
            {
                // A null video entry, or one whose is_verified is not "1", falls back to the
                // profile image. When videoList is empty, this bind sets neither the play icon nor
                // the poster.
                if (videoList.get(position) != null && videoList.get(position).is_verified.equals("1"))
                {
                    userViewHolder.img_PlaySign.setVisibility(View.VISIBLE);
                    // The poster URL is the stored "video_path" preference plus the poster name.
                    // thumbnail(0.5f) shows a half-size preview first, and DiskCacheStrategy.ALL
                    // caches both the source and the resized image.
                    Glide.with(context)
                            .load(PreferenceUtils.getString(context, "video_path")
                                    + videoList.get(position).poster)
                            .thumbnail(0.5f)
                            .crossFade()
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(userViewHolder.posterImage);
                } else
                {
                    userViewHolder.img_PlaySign.setVisibility(View.GONE);
                    // An empty image name shows the bundled placeholder instead of loading a URL.
                    if (!resultList.get(position).image.isEmpty() && !resultList.get(position).image.equals(""))
                    {

                        Glide.with(context)
                                .load(PreferenceUtils.getString(context, "image_path") + resultList.get(position).image)
                                .thumbnail(0.5f)
                                .crossFade()
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .into(userViewHolder.posterImage);
                    } else
                    {
                        userViewHolder.posterImage.setImageResource(R.drawable.placeholder_image);
                    }
                }
            }
        } else if (holder.getItemViewType() == R.layout.layout_loading_item)
        {
            LoadingViewHolder loadingViewHolder = (LoadingViewHolder) holder;
            // The footer shows an indeterminate spinner, not progress.
            loadingViewHolder.progressBar.setIndeterminate(true);
        }
    }

    /**
     * Meanings: check "0" means send a request; check "4" with status "1" or "2" means accept or
     * reject. A new Dialog is built on each call and stored in the dialog field, so the reply
     * handlers close the latest one.
     */
    public void showDialog(Activity activity, final String message, final String connectedId,
                           final String full_name, final String check, final UserViewHolder userViewHolder, final String status)
    {
        dialog = new Dialog(activity, R.style.ThemeDialogCustom);

        // The animation is set on the window attributes before the dialog is shown, so it applies
        // when the dialog appears.
        dialog.getWindow().getAttributes().windowAnimations = R.style.dialog_animation;

        // The no-title feature must be requested before setContentView; Android throws if a window
        // feature is requested after content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.logout_dialog);
        // A touch outside the dialog does not close it; NO or a server reply dismisses it.
        dialog.setCanceledOnTouchOutside(false);
        TextView tv_Title_CustomTileBar = (TextView) dialog.findViewById(R.id.tv_Title_CustomTileBar);
        tv_Title_CustomTileBar.setText(context.getResources().getString(R.string.dialog_title));
        // The transparent window background lets the dialog layout's own shape show.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        final Button yes_btn = (Button) dialog.findViewById(R.id.yes_btn);
        final Button no_btn = (Button) dialog.findViewById(R.id.no_btn);
        no_btn.setVisibility(View.VISIBLE);
        yes_btn.setText("YES");
        no_btn.setText("NO");
        final TextView msg_txt = (TextView) dialog.findViewById(R.id.msg_txt);
        msg_txt.setText(message);

        yes_btn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // YES does not dismiss the dialog itself. It stays open until the reply handler
                // closes it, and a check/status pair not listed here does nothing.
                if (check.equalsIgnoreCase("0"))
                {
                    getSendConnectionRequest(connectedId, check, userViewHolder);
                } else if (check.equalsIgnoreCase("4") && status.equalsIgnoreCase("1"))
                {
                    // Accept and reject call the same method; the status value tells the server
                    // which one it is.
                    getResponseToConnectionRequest(status, connectedId, full_name, userViewHolder);
                } else if (check.equalsIgnoreCase("4") && status.equalsIgnoreCase("2"))
                {
                    getResponseToConnectionRequest(status, connectedId, full_name, userViewHolder);
                }
            }
        });
        no_btn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (dialog != null && dialog.isShowing())
                {
                    dialog.dismiss();
                }
            }
        });
        // Showing a dialog on a finishing activity can fail with a bad window token, so the dialog
        // is only shown while the activity is alive.
        if (!activity.isFinishing())
        {
            dialog.show();
        }
    }

    @Override
    public int getItemCount()
    {
        // A null list counts as zero rows.
        return resultList == null
                ? 0
                : resultList.size();
    }

    /**
     * Re-enables the scroll trigger. Until this is called, the scroll listener never requests a
     * page, including the first one.
     */
    public void setLoaded()
    {
        isLoading = true;
    }

    // VIEW HOLDER CLASS
    public static class UserViewHolder extends RecyclerView.ViewHolder
    {
        private Button btn_viewProfile;
        private Button btn_connect;
        private FontText tv_age_height;
        private FontText tv_name;
        private RelativeLayout rl_posterImage;
        private LinearLayout ll_videoShow;
        private ImageView img_PlaySign;
        private VideoView videoView;
        private ImageView posterImage;
        private FontText tv_city;
        private FontText tv_region;
        private FontText tv_country;
        private FontText tv_profession;
        private ImageView iv_three_dots;

        public UserViewHolder(View view)
        {
            super(view);
            iv_three_dots = (ImageView) view.findViewById(R.id.iv_three_dots);
            btn_viewProfile = (Button) view.findViewById(R.id.btn_viewProfile);
            btn_connect = (Button) view.findViewById(R.id.btn_connect);
            tv_age_height = (FontText) view.findViewById(R.id.tv_age_height);
            tv_name = (FontText) view.findViewById(R.id.tv_name);
            rl_posterImage = (RelativeLayout) view.findViewById(R.id.rl_posterImage);
            ll_videoShow = (LinearLayout) view.findViewById(R.id.ll_videoShow);
            img_PlaySign = (ImageView) view.findViewById(R.id.img_PlaySign);
            videoView = (VideoView) view.findViewById(R.id.videoView);
            posterImage = (ImageView) view.findViewById(R.id.posterImage);
            tv_city = (FontText) view.findViewById(R.id.tv_city);
            tv_region = (FontText) view.findViewById(R.id.tv_region);
            tv_country = (FontText) view.findViewById(R.id.tv_country);
            tv_profession = (FontText) view.findViewById(R.id.tv_profession);
        }
    }

    /**
     * Holder for the loading footer; its spinner has the id progressBar1.
     */
    public static class LoadingViewHolder extends RecyclerView.ViewHolder
    {
        public ProgressBar progressBar;

        public LoadingViewHolder(View itemView)
        {
            super(itemView);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar1);
        }
    }

    /**
     * A holder with no view lookups, returned by onCreateViewHolder for any view type other than
     * the two layouts.
     */
    public static class SimpleViewHolder extends RecyclerView.ViewHolder
    {
        SimpleViewHolder(View view)
        {
            super(view);
        }
    }

    /**
     * Sends the accept ("1") or reject ("2") answer for connect_id. The current user's id and name
     * come from preferences, and the body passes through Utils.ParseData2Send before it is posted
     * to R.string.url.
     */
    private void getResponseToConnectionRequest(String status, String connect_id, String full_name, final UserViewHolder userViewHolder)
    {
        JSONObject jsonObject = new JSONObject();

        try
        {
            jsonObject.put("user_id", PreferenceUtils.getString(context, "_id"));
            jsonObject.put("connect_id", connect_id);
            jsonObject.put("full_name", PreferenceUtils.getString(context, "full_name"));
            jsonObject.put("status", status);
            jsonObject.put("model", "connection");
            jsonObject.put("method", "ConnectionResponse");
            jsonObject.put("device_type", "Android");
            jsonObject.put("device_token", PreferenceUtils.getDeviceId(context, "device_id"));

        } catch (JSONException e)
        {
            // If building the JSON fails, the stack trace is printed and the fields added so far
            // are still sent.
            e.printStackTrace();
        }

        Utils.volleyStringRequst(context.getResources().getString(R.string.url),
                context,
                Utils.ParseData2Send(jsonObject.toString()),
                new GetApiData()
                {
                    @Override
                    public void getData(String result)
                    {
                        // A null reply is ignored and the dialog stays open.
                        if (result != null)
                        {
                            try
                            {
                                JSONObject data = new JSONObject(result);
                                // A reply without "status" throws JSONException here, which is
                                // caught and printed while the dialog stays open.
                                String status = data.getString("status");

                                JSONArray jsonArray_message = null;
                                StringBuilder message = new StringBuilder();
                                // Each element's "msg" is joined with a newline. For example,
                                // [{"msg":"A"},{"msg":"B"}] gives "A\nB\n".
                                if (data.has("message"))
                                {
                                    jsonArray_message = data.getJSONArray("message");
                                }

                                if (jsonArray_message != null)
                                {
                                    for (int i = 0; i < jsonArray_message.length(); i++)
                                    {
                                        message.append(data.getJSONArray("message").getJSONObject(i).getString("msg")).append("\n");
                                    }
                                }

                                if (status.equalsIgnoreCase("success"))
                                {

                                    if (dialog != null && dialog.isShowing())
                                    {
                                        dialog.dismiss();
                                    }
                                    // The adapter does not change its own list; the owner is asked
                                    // to reload the data through refreshAPI(true).
                                    if (notifyAdapterSearchResult != null)
                                    {
                                        notifyAdapterSearchResult.refreshAPI(true);
                                    }
                                    if (dialog != null && dialog.isShowing())
                                    {
                                        dialog.dismiss();
                                    }

                                } else
                                {
                                    if (dialog != null && dialog.isShowing())
                                    {
                                        dialog.dismiss();
                                    }
                                    // On failure, the server's messages are shown in a closable
                                    // dialog after the confirmation dialog is dismissed.
                                    Utils.showDialogWithClose((Activity) context,
                                            message.toString(), "Ok");
                                }
                            } catch (JSONException e)
                            {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    /**
     * Posts a connection request to connectedId. The id key here is "connectId", while the
     * response request uses "connect_id".
     */
    void getSendConnectionRequest(String connectedId, final String check, final UserViewHolder userViewHolder)
    {
        JSONObject jsonObject = new JSONObject();
        try
        {
            jsonObject.put("user_id", PreferenceUtils.getString(context, "_id"));
            jsonObject.put("connectId", connectedId);
            jsonObject.put("model", "connection");
            jsonObject.put("method", "sendConnectRequest");
            jsonObject.put("device_type", "Android");
            jsonObject.put("device_token", PreferenceUtils.getDeviceId(context, "device_id"));

        } catch (JSONException e)
        {
            // As in the response request, a JSON failure is printed and the partly built body is
            // still sent.
            e.printStackTrace();
        }

        Utils.volleyStringRequst(context.getResources().getString(R.string.url),
                context,
                Utils.ParseData2Send(jsonObject.toString()),
                new GetApiData()
                {
                    @Override
                    public void getData(String result)
                    {
                        // A null reply leaves the confirmation dialog open.
                        if (result != null)
                        {
                            try
                            {
                                JSONObject data = new JSONObject(result);
                                String status = data.getString("status");

                                JSONArray jsonArray_message = null;
                                StringBuilder message = new StringBuilder();
                                if (data.has("message"))
                                {
                                    jsonArray_message = data.getJSONArray("message");
                                }

                                if (jsonArray_message != null)
                                {
                                    for (int i = 0; i < jsonArray_message.length(); i++)
                                    {
                                        message.append(data.getJSONArray("message").getJSONObject(i).getString("msg")).append("\n");
                                    }
                                }
                                // On success, the owner is asked to reload before the Snackbar is
                                // shown and the dialog is dismissed.
                                if (status.equalsIgnoreCase("success"))
                                {
                                    if (notifyAdapterSearchResult != null)
                                    {
                                        notifyAdapterSearchResult.refreshAPI(true);
                                    }

                                }
                                if (status.equalsIgnoreCase("success"))
                                {
                                    // Snackbar.make takes a CharSequence, so the StringBuilder of
                                    // server messages is passed directly, anchored to the
                                    // RecyclerView.
                                    Snackbar.make(mRecyclerView, message, Snackbar.LENGTH_LONG).show();
                                    if (dialog != null && dialog.isShowing())
                                    {
                                        dialog.dismiss();
                                    }
                                } else
                                {
                                    // On failure, the dialog is dismissed first and the server's
                                    // messages appear in a Snackbar rather than a dialog.
                                    if (dialog != null && dialog.isShowing())
                                    {
                                        dialog.dismiss();
                                    }
                                    Snackbar.make(mRecyclerView, message, Snackbar.LENGTH_LONG).show();
                                }
                            } catch (JSONException e)
                            {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }
}
