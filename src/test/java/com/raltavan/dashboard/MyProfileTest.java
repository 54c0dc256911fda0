/*
 * Robolectric tests of the My Profile screen: the no-video and player states, the video upload
 * with its duration check, leaving the app while the profile loads, and the video instructions
 * page with its contact link. Uploads go through MediaHost, a content provider registered under
 * the media and document authorities, while Robolectric's metadata shadow supplies each clip's
 * duration. pick taps upload, chooses a dialog option, checks the intent the screen asked for and
 * returns a chosen URI as its result. Server state is read back through the API for the member's
 * video record and by fetching the uploaded file from the site.
 */
package com.raltavan.dashboard;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.raltavan.AppUtils.AppController;
import com.raltavan.NothingInFlight;
import com.raltavan.R;
import com.raltavan.activity.MainActivity;
import com.raltavan.activity.PlayVideoActivity;
import com.raltavan.activity.VideoInstructions_Activity;
import com.raltavan.fragment.ContactUsFragment;
import com.raltavan.fragment.EditProfileFragment;
import com.raltavan.fragment.MyProfileFragment;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static com.raltavan.TestSupport.api;
import static com.raltavan.TestSupport.drawer;
import static com.raltavan.TestSupport.get;
import static com.raltavan.TestSupport.later;
import static com.raltavan.TestSupport.leaveApp;
import static com.raltavan.TestSupport.newMember;
import static com.raltavan.TestSupport.nextStarted;
import static com.raltavan.TestSupport.settle;
import static com.raltavan.TestSupport.signIn;
import static com.raltavan.TestSupport.signInHosted;
import static com.raltavan.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyProfileTest {

    @Rule
    public final NothingInFlight nothingInFlight = new NothingInFlight();

    @Test
    public void myProfileShowsNoVideoOrThePlayer() throws Exception {
        JSONObject me = newMember("Kim", "2");
        MainActivity main = signIn(me.getString("email"), me.getString("password"));
        View none = drawer(main, R.id.rl_myProfile, MyProfileFragment.class).getView();
        // A new member has no video, so the empty message and the poster image show.
        waitFor(() -> text(none, R.id.tv_verified_message).equals("You haven't uploaded any profile video yet."));
        assertEquals(View.VISIBLE, none.findViewById(R.id.posterImage).getVisibility());
        // The edit button on this screen must open the edit profile form.
        none.findViewById(R.id.btn_editProfile_MyProfile).performClick();
        later(500);
        waitFor(() -> AppController.fragment instanceof EditProfileFragment && AppController.fragment.isResumed());

        // The demo member has a video, so the web view loads its file under the site's video path
        // and both the message and poster hide.
        main = signIn("aarav@demo.example", "demo123");
        View player = drawer(main, R.id.rl_myProfile, MyProfileFragment.class).getView();
        WebView web = player.findViewById(R.id.videoView1);
        waitFor(() -> (site() + "video/demo_u1.mp4").equals(shadowOf(web).getLastLoadedUrl()));
        assertEquals(View.GONE, player.findViewById(R.id.tv_verified_message).getVisibility());
        assertEquals(View.GONE, player.findViewById(R.id.posterImage).getVisibility());
        // Tapping this view starts the player with the same video URL as the one loaded above,
        // passed in the videoPath extra.
        player.findViewById(R.id.view_webviewclick).performClick();
        Intent play = nextStarted(main);
        assertEquals(PlayVideoActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(site() + "video/demo_u1.mp4", play.getStringExtra("videoPath"));
    }

    @Test
    public void uploadRefusesABadDurationAndSendsAGoodOne() throws Exception {
        JSONObject me = newMember("Lee", "1");
        String id = me.getString("_id");
        MainActivity main = signIn(me.getString("email"), me.getString("password"));
        View profile = drawer(main, R.id.rl_myProfile, MyProfileFragment.class).getView();
        waitFor(() -> text(profile, R.id.tv_verified_message).equals("You haven't uploaded any profile video yet."));

        File clip = File.createTempFile("clip", ".mp4");
        // The file's contents name the member, so the file fetched back after upload can be
        // matched to this member.
        Files.write(clip.toPath(), ("clip of " + id).getBytes("UTF-8"));
        // The provider reads this static path on every media query, so it is set before any pick.
        MediaHost.path = clip.getPath();
        MediaHost host = new MediaHost();
        // One provider instance serves all three authorities; its query picks the answer by
        // authority.
        ShadowContentResolver.registerProviderInternal("media", host);
        ShadowContentResolver.registerProviderInternal("com.android.providers.media.documents", host);
        ShadowContentResolver.registerProviderInternal("com.android.providers.downloads.documents", host);
        // Durations are keyed by the DataSource of the temp file, so the values set below apply to
        // the file the provider reports.
        DataSource source = DataSource.toDataSource(main, Uri.fromFile(clip));

        // 5000 ms is 5 seconds, below the 10 to 60 second range, so the capture option (0) is
        // refused and nothing is stored.
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "5000");
        pick(main, profile, 0, MediaStore.ACTION_VIDEO_CAPTURE, Uri.parse("content://media/external/video/media/77"));
        Dialog refused = ShadowDialog.getLatestDialog();
        assertEquals("Your video must be 10 to 60 seconds long.", ((TextView) refused.findViewById(R.id.msg_txt)).getText().toString());
        // JSONObject.length counts keys, so 0 means the server holds an empty video record.
        assertEquals(0, video(id).length());

        // The provider has a media row only for 77, so a download document with id 12 yields no
        // file and again nothing is saved.
        pick(main, profile, 1, Intent.ACTION_CHOOSER, Uri.parse("content://com.android.providers.downloads.documents/document/12"));
        assertEquals(0, video(id).length());

        // 30000 ms is 30 seconds, inside the range; the document URI's last segment decodes to
        // video:77, which the provider strips to 77 and finds with the temp file's path.
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "30000");
        pick(main, profile, 1, Intent.ACTION_CHOOSER, Uri.parse("content://com.android.providers.media.documents/document/video%3A77"));
        waitFor(() -> "Your video has been uploaded. It will be shown to other members once it is verified.\n".equals(ShadowToast.getTextOfLatestToast()));
        waitFor(() -> text(profile, R.id.tv_verified_message).equals("Your video is under verification."));
        JSONObject video = video(id);
        // A fresh upload is stored unverified, matching the under-verification message.
        assertEquals("0", video.getString("is_verified"));
        // The stored file must hold exactly the bytes written to the temp file above.
        assertEquals("clip of " + id, get(site() + "files/" + video.getString("mp4_video")));
        assertEquals(View.VISIBLE, profile.findViewById(R.id.tv_video_error).getVisibility());
        assertTrue(text(profile, R.id.tv_video_error).startsWith("Your video is being processed and verified."));
        assertTrue(text(profile, R.id.tv_video_error).endsWith("Click here to see video instructions"));
        profile.findViewById(R.id.tv_video_error).performClick();
        assertEquals(VideoInstructions_Activity.class.getName(), nextStarted(main).getComponent().getClassName());
    }

    @Test
    public void leavingTheAppBeforeTheProfileArrivesDoesNotCrash() throws Exception {
        JSONObject me = newMember("Lou", "2");
        ActivityController<MainActivity> host = signInHosted(me.getString("email"), me.getString("password"));
        settle();
        // The tap is followed by executePendingTransactions, so the fragment has a view before its
        // profile request answers.
        host.get().findViewById(R.id.rl_myProfile).performClick();
        host.get().getSupportFragmentManager().executePendingTransactions();
        assertTrue(AppController.fragment instanceof MyProfileFragment && AppController.fragment.getView() != null);
        // The host is taken out of the foreground while that request may still be out; the final
        // settle lets it finish, and the test passes if nothing throws.
        leaveApp(host);
        settle();
    }

    @Test
    public void videoInstructionsLoadTheSitePageAndItsContactLink() throws Exception {
        JSONObject me = newMember("Mia", "2");
        MainActivity main = signIn(me.getString("email"), me.getString("password"));
        drawer(main, R.id.rl_myProfile, MyProfileFragment.class).getView().findViewById(R.id.rl_video_instructions).performClick();
        Intent next = nextStarted(main);
        assertEquals(VideoInstructions_Activity.class.getName(), next.getComponent().getClassName());
        // The started intent builds the instructions activity by hand, as Robolectric records
        // started activities without launching them.
        VideoInstructions_Activity page = Robolectric.buildActivity(VideoInstructions_Activity.class, next).setup().get();
        WebView web = page.findViewById(R.id.webView);
        String url = site() + "page/video-instructions";
        waitFor(() -> url.equals(shadowOf(web).getLastLoadedUrl()));

        String html = get(url);
        assertTrue(html.contains("Video Instructions"));
        // Finds the first href containing contact; it is resolved against the page URL below so a
        // relative link becomes absolute.
        Matcher link = Pattern.compile("href=\"([^\"]*contact[^\"]*)\"").matcher(html);
        assertTrue(link.find());
        // The web view client must take this link itself, start an activity and finish the
        // instructions page.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, new URL(new URL(url), link.group(1)).toString()));
        Intent contact = nextStarted(page);
        assertTrue(page.isFinishing());
        // The intent it started builds a MainActivity that must open Contact Us.
        Robolectric.buildActivity(MainActivity.class, contact).setup();
        later(500);
        waitFor(() -> AppController.fragment instanceof ContactUsFragment && AppController.fragment.isResumed());
        assertEquals("CONTACT US", MainActivity.tv_title.getText().toString());
    }

    /**
     * option indexes the upload dialog's list: 0 here asks for video capture, 1 for a chooser, as
     * the action assert checks. receiveResult hands the picked URI back as if the other app had
     * returned it.
     */
    private static void pick(MainActivity main, View profile, int option, String action, Uri picked) {
        profile.findViewById(R.id.rl_uploadVideo).performClick();
        AlertDialog choose = (AlertDialog) ShadowDialog.getLatestDialog();
        choose.getListView().performItemClick(null, option, 0);
        ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(action, asked.intent.getAction());
        shadowOf(main).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().setData(picked));
        later(100);
    }

    private static String site() {
        return RuntimeEnvironment.getApplication().getString(R.string.webview_url);
    }

    private static JSONObject video(String id) throws Exception {
        return api("user", "profileVideoMobile", "user_id", id).getJSONObject("result").getJSONObject("video");
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The host's media store, which holds video 77, and its document providers. */
    public static class MediaHost extends ContentProvider {
        /**
         * Path of the clip returned in the media row; shared by every query through this static
         * field.
         */
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // With no selection the id is the URI's last segment minus any video: prefix, e.g.
            // document/video%3A77 gives 77; with a selection it is the first argument.
            String id = selection == null ? uri.getLastPathSegment().replace("video:", "") : args[0];
            // The media authority answers with an _ID and DATA row only for id 77, and an empty
            // cursor for any other id.
            if (uri.getAuthority().equals("media")) {
                MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA});
                if (id.equals("77")) c.addRow(new Object[]{id, path});
                return c;
            }
            // The document authorities answer any id with a document_id of video: followed by that
            // id.
            MatrixCursor c = new MatrixCursor(new String[]{"document_id"});
            c.addRow(new Object[]{"video:" + id});
            return c;
        }

        @Override
        public String getType(Uri uri) {
            // Every URI is reported as an mp4 video.
            return "video/mp4";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
