/*
 * Renders a chat thread. Each message row shows its text and a relative age such as "5 minutes
 * ago", placed on the right when the stored login id matches the message's sender and on the left
 * otherwise. onBindViewHolder derives the age by parsing the created timestamp and passing the
 * elapsed milliseconds to toDuration, which walks the parallel times and timesString lists from
 * the largest unit to the smallest.
 */
package com.raltavan.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raltavan.AppUtils.PreferenceUtils;
import com.raltavan.R;
import com.raltavan.bean.GetAllMessagesModel;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class ChatAdapter extends RecyclerView.Adapter<ChatAdapter.MyHolder> {
    List<GetAllMessagesModel.Receiver_Detail> receiver_detailList;
    private Context context;
    private List<GetAllMessagesModel.Result> resultList;

    public ChatAdapter(Context context, List<GetAllMessagesModel.Result> resultList, List<GetAllMessagesModel.Receiver_Detail> receiver_detailList) {
        this.context = context;
        this.resultList = resultList;
        this.receiver_detailList = receiver_detailList;
    }

    @Override
    public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.inflate_chatadapter, parent, false);
        return new MyHolder(v);
    }

    /**
     * Unit lengths in milliseconds from largest to smallest, index-aligned with timesString. A
     * month counts as 30 days and a year as 365.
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

    /**
     * Returns the truncated count of the first unit that fits at least once. For example,
     * 5,400,000 ms is 0 days but 1 hour, giving "1 hour ago", and 45 days gives "1 month ago".
     * Durations under one second, and negative ones from timestamps in the future, match no unit
     * and fall through to "0 seconds ago".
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
    public void onBindViewHolder(MyHolder holder, int position) {
        Log.e("onBindViewHolder: ", "" + resultList.get(position).message);
        String time_ago = "";
        String login_id = PreferenceUtils.getString(context, "_id");
        String sender_user_id = resultList.get(position).sender_user_id;
        String created = resultList.get(position).created;
        // A null or empty created value is treated as "just now", and the next check also catches
        // a server value of "just now" in any letter case.
        if (!(created != null && !created.equalsIgnoreCase(""))) {
            created = "just now";
        }
        if (created.equalsIgnoreCase("just now")) {
            time_ago = "just now";
        } else {
            try {
                // The Z pattern letter reads numeric offsets like +0000, so a trailing UTC
                // designator Z is rewritten before parsing. If parsing fails, time_ago stays empty
                // and the time line shows nothing.
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
                Date past = format.parse(created.replaceAll("Z$", "+0000"));
                Date now = new Date();
                long diff = now.getTime() - past.getTime();
                time_ago = toDuration(diff);
            } catch (Exception j) {
                j.printStackTrace();
            }
        }
        // Each branch sets both layouts because holders are reused. A holder last used for an own
        // message must hide its right layout when it shows someone else's message, and the
        // reverse.
        if (login_id.equalsIgnoreCase(sender_user_id)) {
            holder.ll_main_left.setVisibility(View.GONE);
            holder.ll_main_right.setVisibility(View.VISIBLE);
            holder.tv_message_right.setText(resultList.get(position).message);
            holder.tv_time_right.setText(Html.fromHtml("<i>" + time_ago + "</i>"));
        } else {
            holder.ll_main_left.setVisibility(View.VISIBLE);
            holder.ll_main_right.setVisibility(View.GONE);
            holder.tv_message_left.setText(resultList.get(position).message);
            holder.tv_time_left.setText(Html.fromHtml("<i>" + time_ago + "</i>"));
        }
    }

    @Override
    public int getItemCount() {
        return resultList.size();
    }

    public class MyHolder extends RecyclerView.ViewHolder {
        private TextView tv_message_right, tv_message_left, tv_time_left, tv_time_right;
        private LinearLayout ll_main_right, ll_main_left;

        public MyHolder(View v) {
            super(v);
            this.tv_message_left = (TextView) v.findViewById(R.id.tv_message_left);
            this.tv_message_right = (TextView) v.findViewById(R.id.tv_message_right);
            this.ll_main_right = (LinearLayout) v.findViewById(R.id.ll_main_right);
            this.ll_main_left = (LinearLayout) v.findViewById(R.id.ll_main_left);
            this.tv_time_left = (TextView) v.findViewById(R.id.tv_time_left);
            this.tv_time_right = (TextView) v.findViewById(R.id.tv_time_right);
        }
    }
}
