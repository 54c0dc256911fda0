/*
 * Binds a list of blocked-user results into RecyclerView rows, each showing a name, a round avatar
 * loaded with Glide and an unblock button. On every bind the row's button and position are handed
 * to the UnblockUsers callback supplied by the caller, and rows alternate between two background
 * colors. The list given to the three-argument constructor is held by reference, so its size
 * drives getItemCount and each bind reads the entry at the row's position.
 */
package com.raltavan.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.raltavan.R;
import com.raltavan.bean.GetBlockUsersListModel;
import com.raltavan.interfaces.UnblockUsers;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class BlockUsersAdapter extends RecyclerView.Adapter<BlockUsersAdapter.MyViewHolder> {
    private Context context;
    private List<GetBlockUsersListModel.Result> modelList;
    private UnblockUsers unblockUsers;
    private boolean isChecked;

    /**
     * The list is stored as given rather than copied, so changes the caller makes to it show up on
     * the next count or bind once the RecyclerView is notified.
     */
    public BlockUsersAdapter(Context context, List<GetBlockUsersListModel.Result> modelList, UnblockUsers unblockUsers) {
        this.context = context;
        this.modelList = modelList;
        this.unblockUsers = unblockUsers;
    }

    public BlockUsersAdapter(Context context, boolean is_chekced) {
        this.context = context;
        this.isChecked = is_chekced;
    }

    @Override
    public BlockUsersAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.inflate_blocked_users, parent, false);
        return new BlockUsersAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final BlockUsersAdapter.MyViewHolder holder, final int position) {
        // This runs on every bind, including when a holder is recycled for another row, so the
        // callback receives this holder's unblock button together with the current position each
        // time.
        unblockUsers.getUnblockUsers(holder.btn_unblocked, position);
        // Even positions get app_black and odd ones message_back, so rows 0, 1, 2 read black,
        // message_back, black. Both branches set a color so a recycled row never keeps the
        // previous row's color.
        if (position % 2 == 0) {
            holder.rl_background.setBackgroundColor(context.getResources().getColor(R.color.app_black));
        } else {
            holder.rl_background.setBackgroundColor(context.getResources().getColor(R.color.message_back));
        }
        holder.tv_name.setText(modelList.get(position).full_name);
        // The image field is loaded as given, with no path prefix. thumbnail(0.5f) shows a
        // half-size version first, and DiskCacheStrategy.ALL caches both the source and the
        // resized result.
        Glide.with(context).load(modelList.get(position).image)
                .thumbnail(0.5f)
                .crossFade()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .listener(new RequestListener<String, GlideDrawable>() {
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
        return modelList.size();
    }

    /**
     * Looks up the row's views once per inflated layout so later binds reuse them.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView tv_name, tv_few_hours;
        public RelativeLayout rl_background;
        private CheckBox checkbox;
        private CircleImageView img_edit;
        private Button btn_unblocked;
        ProgressBar progressBar;

        public MyViewHolder(View view) {
            super(view);
            this.btn_unblocked = (Button) view.findViewById(R.id.btn_unblocked);
            this.tv_name = (TextView) view.findViewById(R.id.tv_name);
            this.tv_few_hours = (TextView) view.findViewById(R.id.tv_few_hours);
            this.rl_background = (RelativeLayout) view.findViewById(R.id.rl_backgroun);
            this.checkbox = (CheckBox) view.findViewById(R.id.checkbox);
            this.img_edit = (CircleImageView) view.findViewById(R.id.img_edit);
            this.progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        }
    }
}
