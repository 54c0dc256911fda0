/*
 * Shows a paged list of notification rows in a RecyclerView, where a null entry in the list stands
 * for a loading-spinner row. The constructor adds a scroll listener to the given RecyclerView.
 * Once setLoaded has armed that listener, it asks the registered OnLoadMoreListener for more data
 * 300 ms after the last visible row comes within five rows of the end. getItemViewType returns a
 * layout resource id for each position, onCreateViewHolder inflates the matching holder, and
 * onBindViewHolder fills it. Each notification row copies its checkbox state into the model's
 * isChecked flag, so the tick survives view recycling.
 */
package com.raltavan.adapter;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.raltavan.R;
import com.raltavan.bean.NotificationsModel;
import com.raltavan.interfaces.OnLoadMoreListener;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class NotificationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Distance from the end of the list, in rows, at which the next page is requested. The scroll
     * listener also compares the last visible index with this value minus one, which is 4.
     */
    private static final int VISIBLE_THRESHOLD = 5;


    private Context context;
    private List<NotificationsModel.Result> notificationsModelList;
    private boolean isChecked;
    private int lastVisibleItem, totalItemCount;
    /**
     * When true, the next scroll that comes near the end may request a page. setLoaded sets it to
     * true, and the scroll listener sets it back to false once it fires.
     */
    private boolean isLoading;
    private int visibleThreshold = VISIBLE_THRESHOLD;
    private OnLoadMoreListener mOnLoadMoreListener;
    private RecyclerView mRecyclerView;

    public NotificationAdapter(Context context, List<NotificationsModel.Result> notificationsModelList, boolean isChecked, RecyclerView mRecyclerView) {
        this.context = context;
        this.isChecked = isChecked;
        this.notificationsModelList = notificationsModelList;
        this.mRecyclerView = mRecyclerView;

        // The RecyclerView must already have a LinearLayoutManager (or a subclass) set before this
        // adapter is built, because the cast and the later position lookups depend on it.
        final LinearLayoutManager linearLayoutManager1 = (LinearLayoutManager) mRecyclerView.getLayoutManager();

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                totalItemCount = linearLayoutManager1.getItemCount();
                lastVisibleItem = linearLayoutManager1.findLastVisibleItemPosition();



                // Example: with 20 items and last visible index 15, the check is 20 <= 15 + 5, so
                // it fires. At index 14 the check is 20 <= 19, so nothing happens.
                if (isLoading && totalItemCount <= lastVisibleItem + visibleThreshold) {
                    if (mOnLoadMoreListener != null) {
                        // The Handler is created on the thread that delivers scroll callbacks, so
                        // onLoadMore runs on that same thread 300 ms later.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mOnLoadMoreListener.onLoadMore();
                            }
                        }, 300);
                    }
                    // The trigger is disarmed until setLoaded is called again, so later scroll
                    // events before the next page arrives do not queue duplicate load requests.
                    isLoading = false;
                    // Only when the last visible index is exactly 4, the fifth row, does the whole
                    // list get redrawn here.
                    if(lastVisibleItem==VISIBLE_THRESHOLD-1){
                        notifyDataSetChanged();
                    }

                }
            }
        });
    }



    /**
     * The listener is read each time the trigger fires. If it is null, no request is made, but the
     * trigger is still disarmed.
     */
    public void setLoadListener(OnLoadMoreListener onLoadMoreListener) {
        this.mOnLoadMoreListener = onLoadMoreListener;
    }




    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh = null;
        View view = null;


        // View types are layout resource ids, so the type value can be passed straight to the
        // inflater.
        if (viewType == R.layout.inflate_notification) {
            view = LayoutInflater.from(context).inflate(R.layout.inflate_notification, parent, false);
            vh = new UserViewHolder(view);
        } else if (viewType == R.layout.layout_loading_item) {
            view = LayoutInflater.from(context).inflate(R.layout.layout_loading_item, parent, false);
            vh = new LoadingViewHolder(view);
        } else {
            vh = new SimpleViewHolder(view);
        }
        return vh;
    }


    @Override
    public int getItemViewType(int position) {
        // A null entry gets the loading-row layout. Callers append null to show a spinner at the
        // bottom while the next page loads.
        return notificationsModelList.get(position) == null ? R.layout.layout_loading_item : R.layout.inflate_notification;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder.getItemViewType() == R.layout.inflate_notification) {
            final NotificationsModel.Result user = notificationsModelList.get(position);
            final UserViewHolder userViewHolder = (UserViewHolder) holder;
            userViewHolder.tv_name.setText(user.message);
            userViewHolder.ll_main.setTag(position);
            // Rows alternate background colours by position: positions 0, 2, 4 get app_black, and
            // 1, 3, 5 get message_back.
            if (position % 2 == 0) {
                userViewHolder.rl_background.setBackgroundColor(context.getResources().getColor(R.color.app_black));
            } else {
                userViewHolder.rl_background.setBackgroundColor(context.getResources().getColor(R.color.message_back));
            }


            // Recycled holders keep the last row's check state, so the checkbox is always reset
            // from the model before it is shown.
            if (notificationsModelList.get(position).isChecked) {
                userViewHolder.checkbox.setChecked(true);
            } else {
                userViewHolder.checkbox.setChecked(false);
            }


            // A click writes the new checkbox state back into the model at the position captured
            // at bind time, so the state is there when the row is bound again.
            userViewHolder.checkbox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (userViewHolder.checkbox.isChecked()) {
                        userViewHolder.checkbox.setChecked(true);
                        notificationsModelList.get(position).isChecked = true;
                    } else {
                        userViewHolder.checkbox.setChecked(false);
                        notificationsModelList.get(position).isChecked = false;
                    }
                }
            });

            // The spinner stays visible until Glide reports either success or failure. Both
            // callbacks hide it and return false, so Glide still handles the result itself and
            // sets the image or error.
            userViewHolder.progressBar.setVisibility(View.VISIBLE);
            Glide.with(context)
                    .load(notificationsModelList.get(position).image)
                    .thumbnail(0.5f)
                    .crossFade()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .listener(new RequestListener<String, GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                            userViewHolder.progressBar.setVisibility(View.GONE);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            userViewHolder.progressBar.setVisibility(View.GONE);
                            return false;
                        }
                    })
                    .into(userViewHolder.img_edit);

        } else if (holder.getItemViewType() == R.layout.layout_loading_item) {
            LoadingViewHolder loadingViewHolder = (LoadingViewHolder) holder;
            loadingViewHolder.progressBar.setIndeterminate(true);
        }

    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no rows are drawn.
        return notificationsModelList == null ? 0 : notificationsModelList.size();
    }


    /**
     * Callers call this after adding a new page (and removing any null loading entry) to re-arm
     * the near-end trigger in the scroll listener.
     */
    public void setLoaded() {
        isLoading = true;
    }



    /**
     * Holder for the null-entry spinner row. The progress bar is made indeterminate when bound.
     */
    public static class LoadingViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public LoadingViewHolder(View itemView) {
            super(itemView);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar1);
        }
    }

    /**
     * Holder with no bound views, used when the view type matches neither layout id.
     */
    public static class SimpleViewHolder extends RecyclerView.ViewHolder {
        public SimpleViewHolder(View itemView) {
            super(itemView);
        }
    }


    /**
     * Holder for a notification row. It looks up the background, text, checkbox, circular image
     * and image-loading spinner once at creation.
     */
    public static class UserViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout rl_background;
        public TextView tv_name;
        public LinearLayout ll_main;
        public CheckBox checkbox;

        public CircleImageView img_edit;
        ProgressBar progressBar;

        public UserViewHolder(View view) {
            super(view);
            rl_background = (RelativeLayout) view.findViewById(R.id.rl_background);
            tv_name = (TextView) view.findViewById(R.id.tv_name);
            ll_main = (LinearLayout) view.findViewById(R.id.ll_main);
            checkbox = (CheckBox) view.findViewById(R.id.checkbox);
            img_edit = (CircleImageView) view.findViewById(R.id.img_edit);
            progressBar = (ProgressBar) view.findViewById(R.id.progressBar);

        }
    }


}
