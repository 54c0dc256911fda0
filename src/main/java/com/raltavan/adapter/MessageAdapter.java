/*
 * Shows a list of users, one row each, with name, avatar, online marker, unread count, a relative
 * time and a selection checkbox. Binding reads the row's entry from the shared modelList. The
 * checkbox writes its state back into that entry's isChecked, so selections survive view recycling
 * and are visible to whoever holds the list. Tapping a row opens ChatActivity with that user's
 * details and adjusts toolbar views on the hosting MainActivity. On each bind, the three-dots icon
 * and the position are handed to a BlockUser callback.
 */
package com.raltavan.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.raltavan.AppUtils.PreferenceUtils;
import com.raltavan.R;
import com.raltavan.activity.ChatActivity;
import com.raltavan.activity.MainActivity;
import com.raltavan.bean.GetMessageUsersListModel;
import com.raltavan.interfaces.BlockUser;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.MyViewHolder> {
    /**
     * The same unit table that toDuration below walks: millisecond lengths from year down to
     * second, index-aligned with timesString, with 30-day months and 365-day years.
     */
    public static final List<Long> times = Arrays.asList(
            TimeUnit.DAYS.toMillis(365),
            TimeUnit.DAYS.toMillis(30),
            TimeUnit.DAYS.toMillis(7),
            TimeUnit.DAYS.toMillis(1),
            TimeUnit.HOURS.toMillis(1),
            TimeUnit.MINUTES.toMillis(1),
            TimeUnit.SECONDS.toMillis(1)
    );
    public static final List<String> timesString = Arrays.asList(
            "year", "month", "week", "day", "hour", "minute", "second"
    );
    private Context context;
    private List<GetMessageUsersListModel.Result> modelList;
    private BlockUser blockUser;

    public MessageAdapter(Context context, List<GetMessageUsersListModel.Result> modelList, BlockUser blockUser) {
        this.context = context;
        this.modelList = modelList;
        this.blockUser = blockUser;
    }

    /**
     * Picks the largest unit that divides the duration at least once and reports the truncated
     * count. For example, 3 days is 0 weeks but 3 days, giving "3 days ago", and exactly 1 day
     * gives "1 day ago" with no plural s. Anything under a second, or negative, yields "0 seconds
     * ago".
     */
    public static String toDuration(long duration) {
        StringBuffer res = new StringBuffer();
        for (int i = 0; i < times.size(); i++) {
            Long current = times.get(i);
            long temp = duration / current;
            if (temp > 0) {
                res.append(temp).append(" ").append(timesString.get(i)).append(temp != 1 ? "s" : "").append(" ago");
                break;
            }
        }
        if ("".equals(res.toString())) return "0 seconds ago";
        else return res.toString();
    }

    @Override
    public MessageAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.inflate_message, parent, false);
        return new MessageAdapter.MyViewHolder(itemView);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(final MyViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        // If created is missing or cannot be parsed, the exception is swallowed and tv_few_hours
        // stays empty for this bind.
        holder.tv_few_hours.setText("");
        // Clearing the text first keeps a recycled holder from showing the previous row's time
        // when this row's parse fails. A trailing Z is swapped for +0000 because the Z pattern
        // letter only accepts numeric offsets.
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
            Date past = format.parse(modelList.get(position).created.replaceAll("Z$", "+0000"));
            Date now = new Date();
            long diff = now.getTime() - past.getTime();
            holder.tv_few_hours.setText(toDuration(diff));
        } catch (Exception j) {
            j.printStackTrace();
        }

        // This is called on every bind, so the callback always receives the current position for
        // this holder's three-dots icon, even after recycling.
        blockUser.getBlockUser(holder.iv_three_dots, position);
        // Even positions get app_black and odd ones message_back, so rows 0, 1, 2 read black,
        // message_back, black.
        if (position % 2 == 0) {
            holder.rl_background.setBackgroundColor(context.getResources().getColor(R.color.app_black));
        } else {
            holder.rl_background.setBackgroundColor(context.getResources().getColor(R.color.message_back));
        }
        // The checkbox is set from the model on each bind, because a recycled holder would
        // otherwise keep the checked state of whichever row it showed before.
        if (modelList.get(position).isChecked) {
            holder.checkbox.setChecked(true);
        } else {
            holder.checkbox.setChecked(false);
        }
        // The listener captures this bind's position and copies the checkbox's new state into that
        // list entry. A click toggles the box before onClick runs, so isChecked() here already
        // reflects the new state.
        holder.checkbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (holder.checkbox.isChecked()) {
                    holder.checkbox.setChecked(true);
                    modelList.get(position).isChecked = true;

                } else {
                    holder.checkbox.setChecked(false);
                    modelList.get(position).isChecked = false;
                }
            }
        });
        holder.rl_background.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast requires the adapter's context to be a MainActivity. After starting
                // ChatActivity, the handler shows the back arrow and toolbar avatar on that
                // activity and hides its left menu.
                MainActivity drawerActivity = ((MainActivity) context);
                Intent intent = new Intent(context, ChatActivity.class);
                intent.putExtra("full_name", modelList.get(position).full_name);
                // The image extra is the stored image_path prefix joined with the entry's image
                // value, the same URL the avatar below is loaded from.
                intent.putExtra("image", PreferenceUtils.getString(context, "image_path") + modelList.get(position).image);
                intent.putExtra("_id", modelList.get(position)._id);
                intent.putExtra("slug", modelList.get(position).slug);
                intent.putExtra("is_deleted", modelList.get(position).is_deleted);
                intent.putExtra("is_friend", modelList.get(position).is_friend);
                intent.putExtra("device_token", modelList.get(position).device_token);
                intent.putExtra("device_type", modelList.get(position).device_type);
                context.startActivity(intent);
                drawerActivity.img_back.setVisibility(View.VISIBLE);
                drawerActivity.tool_circleImage.setVisibility(View.VISIBLE);
                drawerActivity.title_bar_left_menu.setVisibility(View.GONE);
            }
        });
        // The badge shows only for a non-null count that is neither "0" nor empty, so "3" is shown
        // and "0" hides it. The else branch hides it again on recycled holders.
        if (modelList.get(position).unread_messages != null && !modelList.get(position).unread_messages.equalsIgnoreCase("0") && !modelList.get(position).unread_messages.equalsIgnoreCase("")) {
            holder.tv_count.setVisibility(View.VISIBLE);
            holder.tv_count.setText(modelList.get(position).unread_messages);
        } else {
            holder.tv_count.setVisibility(View.GONE);
        }
        holder.tv_name.setText(modelList.get(position).full_name);
        // Here image is relative and gets the image_path prefix from preferences. The listener
        // hides the progress bar on success or failure and returns false, so Glide still applies
        // the result or the error itself.
        Glide.with(context).load(PreferenceUtils.getString(context, "image_path") + modelList.get(position).image)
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
        // Only the string "1" marks a user online; any other value picks the offline drawable.
        if (modelList.get(position).is_online.equalsIgnoreCase("1")) {
            holder.tv_online_offline.setBackground(context.getResources().getDrawable(R.drawable.online));
        } else {
            holder.tv_online_offline.setBackground(context.getResources().getDrawable(R.drawable.offline));
        }
    }

    @Override
    public int getItemCount() {
        return modelList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView tv_name, tv_few_hours, tv_count, tv_online_offline;
        public LinearLayout rl_background;
        private ImageView iv_three_dots;
        private CheckBox checkbox;
        private CircleImageView img_edit;
        ProgressBar progressBar;

        public MyViewHolder(View view) {
            super(view);
            this.tv_count = (TextView) view.findViewById(R.id.tv_count);
            this.iv_three_dots = (ImageView) view.findViewById(R.id.iv_three_dots);
            this.tv_name = (TextView) view.findViewById(R.id.tv_name);
            this.tv_few_hours = (TextView) view.findViewById(R.id.tv_few_hours);
            this.rl_background = (LinearLayout) view.findViewById(R.id.rl_backgroun);
            this.checkbox = (CheckBox) view.findViewById(R.id.checkbox);
            this.img_edit = (CircleImageView) view.findViewById(R.id.img_edit);
            this.progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
            this.tv_online_offline = (TextView) view.findViewById(R.id.tv_online_offline);

        }
    }
}
