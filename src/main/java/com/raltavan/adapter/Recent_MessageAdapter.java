/*
 * Lists recent message threads in a RecyclerView and opens a chat when one is tapped. Each bind
 * colours the row by whether its position is even or odd and sets the name and last message. It
 * loads the avatar into a circular image with Glide and sets a click listener that copies the
 * entry's fields into an Intent for ChatActivity. The adapter reads the caller's list directly for
 * both the count and the row data.
 */
package com.raltavan.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.raltavan.activity.ChatActivity;
import com.raltavan.activity.MainActivity;
import com.raltavan.bean.DashBoardModel;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class Recent_MessageAdapter extends RecyclerView.Adapter<Recent_MessageAdapter.MyViewHolder> {

    private Context context;

    private List<DashBoardModel.Recent_Message.Result> modelList;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView tv_name,tv_message;
        public RelativeLayout rl_background;

        private CheckBox checkbox;

        private CircleImageView img_edit;
        private ProgressBar progressBar;

        public MyViewHolder(View view) {
            super(view);

            tv_name = (TextView) view.findViewById(R.id.tv_name);
            tv_message = (TextView) view.findViewById(R.id.tv_message);

            rl_background = (RelativeLayout) view.findViewById(R.id.rl_backgroun);
            checkbox = (CheckBox) view.findViewById(R.id.checkbox);
            img_edit = (CircleImageView) view.findViewById(R.id.img_edit);

            progressBar = (ProgressBar) view.findViewById(R.id.progressBar);

        }
    }


    public Recent_MessageAdapter(Context context, List<DashBoardModel.Recent_Message.Result> modelList) {
        this.context = context;
        this.modelList = modelList;


    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.inflate_recent_message, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        // Alternates colours by index: positions 0, 2 and 4 get app_black, and 1, 3 and 5 get
        // message_back. Both branches set a colour, so a recycled row never keeps its old one.
        if (position % 2 == 0) {
            holder.rl_background.setBackgroundColor(context.getResources().getColor(R.color.app_black));
        } else {
            holder.rl_background.setBackgroundColor(context.getResources().getColor(R.color.message_back));
        }

        // Stores the bound position as the row's tag, though the listener below uses the captured
        // position instead.
        holder.rl_background.setTag(position);

        holder.rl_background.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast throws ClassCastException unless the adapter was built with a
                // MainActivity as its context, so a tap under any other host fails here.
                MainActivity mainActivity = (MainActivity) context;
                Intent intent = new Intent(context, ChatActivity.class);
                // position is captured at bind time, so a tap reads whatever entry is at that
                // index in modelList. These extra keys are what ChatActivity receives.
                intent.putExtra("full_name",modelList.get(position).full_name);
                intent.putExtra("image",modelList.get(position).image);
                intent.putExtra("_id",modelList.get(position)._id);
                intent.putExtra("slug",modelList.get(position).slug);
                intent.putExtra("is_deleted",modelList.get(position).is_deleted);
                intent.putExtra("is_friend",modelList.get(position).is_friend);
                intent.putExtra("device_token",modelList.get(position).device_token);
                intent.putExtra("device_type",modelList.get(position).device_type);
                context.startActivity(intent);
            }
        });
        holder.tv_message.setText(modelList.get(position).message);
        holder.tv_name.setText(modelList.get(position).full_name);

        Log.e("image", "" + modelList.get(position).image);

        // Loads a half-size thumbnail first and caches fully on disk. The listener hides
        // progressBar on success or failure and returns false, so Glide still sets the image or
        // error on img_edit.
        Glide.with(context).load(modelList.get(position).image).thumbnail(0.5f).crossFade().diskCacheStrategy(DiskCacheStrategy.ALL).
                listener(new RequestListener<String, GlideDrawable>() {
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
        // The count comes straight from modelList, so a null list fails here.
        return modelList.size();
    }
}
