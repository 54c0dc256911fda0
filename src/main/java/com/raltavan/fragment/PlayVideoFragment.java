/*
 * Plays one video in a VideoView, with a progress bar shown until playback first reports a video
 * size. The video address is a stored prefix plus a name passed in the fragment arguments. While
 * the fragment is resumed, it takes over the host MainActivity's title bar and its shared
 * btn_accept button, which opens a request dialog. Accepting that dialog switches the activity to
 * ConnectionTabFragment. The dialog is kept in alertDialog so that onPause and onDestroy can close
 * it.
 */
package com.raltavan.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.VideoView;

import com.raltavan.AppUtils.PreferenceUtils;
import com.raltavan.R;
import com.raltavan.activity.MainActivity;

/**
 * A simple {@link Fragment} subclass.
 */
public class PlayVideoFragment extends Fragment {
    private Context context;
    private MainActivity drawerActivity;
    private AlertDialog.Builder dialog = null;
    /**
     * customAlertDialogRequest rebuilds the builder and replaces this dialog each time it runs, so
     * only the most recent dialog can be dismissed from here.
     */
    private AlertDialog alertDialog = null;
    private ProgressBar progressBar1;
    /**
     * Stays empty until an argument supplies it; an empty name leaves the stored prefix alone as
     * the whole path.
     */
    private String videoPath="";

    public PlayVideoFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_play_video, container, false);
        // The cast ties this fragment to a MainActivity host, and any other activity makes it
        // throw ClassCastException. Every later access to the title bar and btn_accept goes
        // through this reference.
        drawerActivity = (MainActivity) getContext();
        context = getContext();
        progressBar1=(ProgressBar)view.findViewById(R.id.progressBar1);

        // The name is read from the "videoPath" argument; without arguments videoPath keeps its
        // empty default.
        if(getArguments()!=null){
            try {
                videoPath=getArguments().getString("videoPath");
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        progressBar1.setVisibility(View.VISIBLE);
        // The full address is the "video_path" preference followed by the name, which Uri.parse
        // then reads. For example, prefix "/media/" and name "clip.mp4" give "/media/clip.mp4".
        String path1 = PreferenceUtils.getString(context,"video_path")+videoPath;
        Log.e("path1",""+path1);
        Log.e("videoPath",""+videoPath);

        VideoView videoView = (VideoView) view.findViewById(R.id.videoView1);
        //Creating MediaController
        MediaController mediaController = new MediaController(getContext());
        // Anchoring the controller to the video view places the playback controls against it.
        mediaController.setAnchorView(videoView);

        //specify the location of media file
        Uri uri = Uri.parse(path1);

        //Setting MediaController and URI, then starting the videoView
        videoView.setMediaController(mediaController);
        videoView.setVideoURI(uri);
        videoView.requestFocus();
        // Playback starts only once the player is prepared. The size listener is registered inside
        // this callback because the MediaPlayer instance is first available here.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {

                mp.start();

                mp.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
                    @Override
                    public void onVideoSizeChanged(MediaPlayer mediaPlayer, int width, int height) {
                        // The spinner stays visible from onCreateView until the first size report,
                        // and start is called again here on the same player.
                        progressBar1.setVisibility(View.GONE);
                        mediaPlayer.start();

                    }
                });


            }
        });



        // The listener is set on the activity's own button, so each onCreateView replaces whatever
        // click listener that shared button had before.
        drawerActivity.btn_accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                customAlertDialogRequest();
            }
        });
        return view;
    }


    @Override
    public void onResume() {
        super.onResume();
        //change title bar name
        MainActivity.tv_title.setText("CONNECTIONS");
        //show hide button
        drawerActivity.title_bar_left_menu.setVisibility(View.VISIBLE);
        drawerActivity.img_back.setVisibility(View.GONE);
        drawerActivity.img_search.setVisibility(View.GONE);
        drawerActivity.tool_circleImage.setVisibility(View.GONE);
        // Shown while this screen is up, for the request dialog; onPause hides it again.
        drawerActivity.btn_accept.setVisibility(View.VISIBLE);
    }


    @Override
    public void onPause() {
        super.onPause();
        drawerActivity.btn_accept.setVisibility(View.GONE);
        // Hiding the shared button and dismissing the dialog here keep neither on screen once this
        // fragment leaves the foreground. onDestroy repeats the same dismiss check.
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
    }

    //custom alert dailog
    private void customAlertDialogRequest() {
        final Button  btn_accept, btn_reject;

        View view = LayoutInflater.from(context).inflate(R.layout.alertdialog_request_connection,
                null);

        btn_accept = (Button) view.findViewById(R.id.btn_accpet);
        btn_reject = (Button) view.findViewById(R.id.btn_reject);

        // setCancelable(true) together with setCanceledOnTouchOutside(false) lets the back key
        // close the dialog while taps outside it do not.
        dialog = new AlertDialog.Builder(context);
        dialog.setView(view);
        dialog.setCancelable(true);

        alertDialog = dialog.show();
        alertDialog.setCanceledOnTouchOutside(false);


        btn_accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view1) {
                // After dismissal isShowing is false, so a second tap does nothing and
                // changeFragment runs at most once per dialog.
                if (alertDialog != null && alertDialog.isShowing()) {
                    alertDialog.dismiss();
                    drawerActivity.changeFragment(new ConnectionTabFragment(),"CONNECTIONS");
                }
            }
        });

        btn_reject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view1) {
                if (alertDialog != null && alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }
            }
        });
    }



}
