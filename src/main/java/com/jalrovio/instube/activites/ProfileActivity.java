/*
 * Shows one user's profile: header fields filled from an asynchronous "about" request, and a lower
 * pane that switches between the user's media, follows and followers lists. initGui settles the
 * user value, starts the request and loads the media pane at once. The network callback moves to
 * the main thread to run loadUser, which fills the header, stores the parsed user in user_ob and
 * reloads whichever list tab is current. The tab handlers and loadUser share currenttab.
 * loadProfile repeats the request for another user without recreating the activity.
 */
package com.jalrovio.instube.activites;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.squareup.picasso.Picasso;
import com.jalrovio.instube.R;
import com.jalrovio.instube.RapidRepost;
import com.jalrovio.instube.fragments.RRepostFragment;
import com.jalrovio.instube.fragments.UserListFragment;
import com.jalrovio.instube.privateapi.User;
import com.jalrovio.instube.privateapi.UserInfo;
import com.jalrovio.instube.utils.Constants;
import com.jalrovio.instube.utils.RapidRepostManager;
import com.jalrovio.instube.utils.Type;
import com.jalrovio.views.CircularImageView;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class ProfileActivity extends BaseActivity {
    /**
     * Intent extra key holding the user value passed to the Constants URL builders; when it is
     * absent, the id stored by RapidRepostManager is used instead.
     */
    public static final String TAGUSER = "kuser";
    public static final String TAGUSERREQUEST = "kuserrequest";

    /**
     * Tracks which pane is shown, so a click on the current tab does nothing and loadUser knows
     * which list to rebuild.
     */
    enum TABType {
        TAB_MEDIA, TAB_FOLLOWS, TAB_FOLLOWED
    }

    CircularImageView avatar;
    TextView profileTitle, profileId, tv_follower, tv_following, tv_posts, tv_followers_count, tv_following_count, tv_posts_count;

    /**
     * Starts on media to match the loadPosts call at the end of initGui.
     */
    TABType currenttab = TABType.TAB_MEDIA;
    String user;
    /**
     * Set only by loadUser, so it stays null until the first "ok" response arrives.
     */
    User user_ob;

    @Override
    protected int getLayout() {
        return R.layout.activity_profile;
    }

    @Override
    protected int getToolbarIcon() {
        return R.drawable.abc_ic_ab_back_mtrl_am_alpha;
    }

    @Override
    protected void initGui(Bundle savedInstanceState) {
        user = getIntent().getStringExtra(TAGUSER);
        if (user == null) {
            RapidRepostManager manager = new RapidRepostManager(this);
            user = manager.getId();
        }


        avatar = (CircularImageView) findViewById(R.id.avatar);
        profileTitle = (TextView) findViewById(R.id.text1);
        profileId = (TextView) findViewById(R.id.text2);
        tv_posts = (TextView) findViewById(R.id.tv_posts);
        tv_posts_count = (TextView) findViewById(R.id.tv_posts_count);
        tv_follower = (TextView) findViewById(R.id.tv_followers);
        tv_followers_count = (TextView) findViewById(R.id.tv_followers_count);
        tv_following = (TextView) findViewById(R.id.tv_following);
        tv_following_count = (TextView) findViewById(R.id.tv_following_count);


        makeUserRequest();

        loadPosts();


    }

    private void makeUserRequest() {
        // The URL is built from the user value and then passed through requestreformer, so any
        // change that method makes to the request applies before it is sent.
        final String url = Constants.getUserAboutUrl(user);
        Request request = new Request.Builder().url(url).get().build();
        request = Constants.requestreformer(request);
        OkHttpClient client = RapidRepost.getInstance().getHttpClient();
        final Call call = client.newCall(request);
        // enqueue returns at once; both callbacks run on an OkHttp worker thread, not the main
        // thread.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Gson gson = new Gson();
                // The whole body is read into memory before parsing.
                String s = response.body().string();
                UserInfo parsed = null;
                try {
                    parsed = gson.fromJson(s, UserInfo.class);
                } catch (JsonSyntaxException e) {
                    // Not JSON, such as an HTML error page: handled like a reply that is not ok.
                }
                final UserInfo userInfo = parsed;

                // Gson returns null for an empty body; a null result, a parse failure or any
                // status other than "ok" leaves the header unchanged.
                if(userInfo!=null && "ok".equals(userInfo.getStatus())) {
                    // Views may only be changed on the main thread, so loadUser is posted there.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadUser(userInfo.getUser());
                        }
                    });
                }
            }
        });

    }

    private void loadUser(User userobj) {
        // Picasso loads the avatar asynchronously and binds it to the view.
        Picasso.with(this).load(userobj.getProfilePicUrl()).into(avatar);
        profileTitle.setText(userobj.getFullName());
        profileId.setText(userobj.getUsername());
        tv_posts_count.setText(""+userobj.getMediaCount());
        tv_followers_count.setText(String.format("%d",userobj.getFollowerCount()));
        tv_following_count.setText(String.format("%d",userobj.getFollowingCount()));

        user_ob = userobj;
        // Data is still shown for a private profile; the dialog only warns that the lists may be
        // restricted.
        if (user_ob.getIsPrivate())
            showDialogMessage(getString(R.string.profile_is_protected));

        // TAB_MEDIA has no case because the media pane is keyed by the user value and is loaded by
        // initGui, loadProfile or posts_click instead.
        switch (currenttab) {
            case TAB_FOLLOWS:
                loadFollows();
                break;
            case TAB_FOLLOWED:
                loadFollowed();
                break;
        }
    }

    private void loadPosts() {
        // The chosen tab's label and count are drawn in color3 and the other two in white;
        // loadFollows and loadFollowed follow the same scheme.
        tv_posts.setTextColor(getResources().getColor(R.color.color3));
        tv_posts_count.setTextColor(getResources().getColor(R.color.color3));
        tv_following.setTextColor(getResources().getColor(R.color.white));
        tv_following_count.setTextColor(getResources().getColor(R.color.white));
        tv_follower.setTextColor(getResources().getColor(R.color.white));
        tv_followers_count.setTextColor(getResources().getColor(R.color.white));
        Fragment f = RRepostFragment.newInstance(user, Type.MEDIA);
        loadFragment(f);
    }

    private void loadFollows() {
        tv_posts.setTextColor(getResources().getColor(R.color.white));
        tv_posts_count.setTextColor(getResources().getColor(R.color.white));
        tv_following.setTextColor(getResources().getColor(R.color.color3));
        tv_following_count.setTextColor(getResources().getColor(R.color.color3));
        tv_follower.setTextColor(getResources().getColor(R.color.white));
        tv_followers_count.setTextColor(getResources().getColor(R.color.white));
        // The user value is preferred; user_ob's pk is used only when the string is null, and
        // neither branch loads anything if both are null.
        if (user != null) {
            Fragment f = UserListFragment.getInstance(Constants.getUserFollowsUrl(user));
            loadFragment(f);
        } else if (user_ob != null) {
            Fragment f = UserListFragment.getInstance(Constants.getUserFollowsUrl(user_ob.getPk() + ""));
            loadFragment(f);
        }

    }

    private void loadFollowed() {
        tv_posts.setTextColor(getResources().getColor(R.color.white));
        tv_posts_count.setTextColor(getResources().getColor(R.color.white));
        tv_following.setTextColor(getResources().getColor(R.color.white));
        tv_following_count.setTextColor(getResources().getColor(R.color.white));
        tv_follower.setTextColor(getResources().getColor(R.color.color3));
        tv_followers_count.setTextColor(getResources().getColor(R.color.color3));
        if (user != null) {
            Fragment f = UserListFragment.getInstance(Constants.getUserFollowedUrl(user));
            loadFragment(f);
        } else if (user_ob != null) {
            Fragment f = UserListFragment.getInstance(Constants.getUserFollowedUrl(user_ob.getPk() + ""));
            loadFragment(f);
        }

    }


    public void posts_click(View view) {
        // Load first, then record the tab, so repeated clicks on the active tab do not rebuild the
        // fragment.
        if (currenttab != TABType.TAB_MEDIA) {
            loadPosts();
            currenttab = TABType.TAB_MEDIA;
        }
    }

    public void following_click(View view) {
        if (currenttab != TABType.TAB_FOLLOWS) {
            loadFollows();
            currenttab = TABType.TAB_FOLLOWS;
        }
    }

    public void followers_click(View view) {
        if (currenttab != TABType.TAB_FOLLOWED) {
            loadFollowed();
            currenttab = TABType.TAB_FOLLOWED;
        }
    }


    /**
     * replace removes whatever fragment was in the container, so only one pane is shown at a time.
     */
    private void loadFragment(Fragment fragment) {
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.container, fragment)
                .commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean flag = false;
        // The toolbar home icon acts as the back key; other items go to the base class.
        if (item.getItemId() == android.R.id.home) {
            super.onBackPressed();
            flag = true;
        } else {
            flag = super.onOptionsItemSelected(item);
        }

        return flag;
    }

    /**
     * Clears the header text so the previous user's data is not shown while the new request is
     * pending; the avatar is left until loadUser replaces it.
     */
    @Override
    public void loadProfile(String user) {
        this.user = user;
        profileTitle.setText("");
        profileId.setText("");
        tv_following_count.setText("");
        tv_followers_count.setText("");
        tv_posts_count.setText("");
        makeUserRequest();
        // loadUser reloads only the other tabs, so the media tab is reloaded here, as in initGui.
        if (currenttab == TABType.TAB_MEDIA)
            loadPosts();
    }
}
