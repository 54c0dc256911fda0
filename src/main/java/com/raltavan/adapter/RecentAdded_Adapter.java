/*
 * Shows recently added profiles as a RecyclerView list. onCreateViewHolder inflates one row,
 * MyViewHolder looks up its views once, and onBindViewHolder fills the row from the list entry at
 * that position. Glide loads each row's image, and its listener hides the row's progress bar when
 * the load ends, whether it worked or failed.
 */
package com.raltavan.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.raltavan.AppUtils.Utils;
import com.raltavan.R;
import com.raltavan.bean.DashBoardModel;

import java.util.List;

public class RecentAdded_Adapter extends RecyclerView.Adapter<RecentAdded_Adapter.MyViewHolder> {


    private Context context;


    /**
     * Held by reference, not copied, so the row count and every bind read the caller's list, and
     * later changes to it appear only after the RecyclerView rebinds.
     */
    private List<DashBoardModel.Recently_added.Result> resultRecentList ;


    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_name,tv_address;
        private ImageView img_edit;
        private ProgressBar progressBar;
        public RelativeLayout rl_background;

        private CheckBox checkbox;

        public MyViewHolder(View view) {
            super(view);

            tv_name = (TextView) view.findViewById(R.id.tv_name);
            img_edit = (ImageView) view.findViewById(R.id.img_edit);
            rl_background = (RelativeLayout) view.findViewById(R.id.rl_background);
            checkbox = (CheckBox) view.findViewById(R.id.checkbox);
            tv_address = (TextView) view.findViewById(R.id.tv_address);

            progressBar = (ProgressBar) view.findViewById(R.id.progressBar);


        }
    }


    public RecentAdded_Adapter(Context context, List<DashBoardModel.Recently_added.Result> resultRecentList) {
        this.context = context;
        this.resultRecentList = resultRecentList;


    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.inflate_recently_added, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {


        holder.tv_name.setText(resultRecentList.get(position).full_name);

       // Joins city, region and country with ", " before Utils.capitalizeString; city "lyon",
       // region "rhone", country "france" becomes "lyon, rhone, france". An empty part keeps its
       // separator, as in ", , france".
       final  String address =Utils.capitalizeString(resultRecentList.get(position).city+", "+resultRecentList.get(position).region+", "+resultRecentList.get(position).country);

        holder.tv_address.setText(address);




        // thumbnail(0.5f) shows a half-size version first. DiskCacheStrategy.ALL keeps both the
        // source and the resized image on disk, so rows scrolled back into view can use the cache.
        Glide.with(context).load(resultRecentList.get(position).image).thumbnail(0.5f).crossFade().diskCacheStrategy(DiskCacheStrategy.ALL).
                listener(new RequestListener<String, GlideDrawable>() {
                    // Returning false lets Glide carry on as normal and set the error or loaded
                    // image on img_edit; this callback only hides the spinner.
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        holder.progressBar.setVisibility(View.GONE);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        holder.progressBar.setVisibility(View.GONE);
                        return false;
                    }
                })
                .into(holder.img_edit);

    }
    @Override
    public int getItemCount() {
        // Read from the shared list on every call, so the list must not be null when the
        // RecyclerView first asks.
        return resultRecentList.size();
    }
}
