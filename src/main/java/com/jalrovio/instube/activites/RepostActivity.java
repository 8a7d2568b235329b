/*
 * Shows one feed item (an image or a looping-capable video) with favorite, download, share and
 * share-to-Instagram buttons. Each action button stores its intent in currentstatus and calls
 * download, which asks for storage permission and then fetches the file unless a file with the
 * MD5-derived name already exists. Images are fetched through a Picasso Target and written on a
 * worker thread; videos go through the system DownloadManager, and a broadcast receiver picks up
 * the completion. Every path ends in share, which sends an intent unless currentstatus is DOWNLOAD
 * and then resets it to DOWNLOAD. The receiver is registered and unregistered only for video
 * items, in onStart and onStop.
 */
package com.jalrovio.instube.activites;

import android.Manifest;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.Toast;

import com.github.kayvannj.permission_utils.Func;
import com.github.kayvannj.permission_utils.PermissionUtil;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.jalrovio.dialogs.ProgressDialogFragment;
import com.jalrovio.instube.R;
import com.jalrovio.instube.RapidRepost;
import com.jalrovio.instube.models.FeedModel;
import com.jalrovio.instube.persistance.DataProvider;
import com.jalrovio.instube.utils.InstagramHelper;
import com.jalrovio.views.SquareVideoView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class RepostActivity extends BaseActivity {
    public static final String TAG = RepostActivity.class.getSimpleName();
    public static final String KFEED = "kfeed";
    /**
     * Request code handed to the permission helper's ask call.
     */
    static final private int REQUEST_CODE_STORAGE = 101;

    /**
     * Values for currentstatus; only DOWNLOAD is tested as "no share", and INSTASHARE also routes
     * the intent to a fixed package.
     */
    static int DOWNLOAD = 100;
    static int INSTASHARE = 101;
    static int SHARE = 102;


    /**
     * Set by each button before download and read by share once the file is on disk; left at
     * DOWNLOAD, it makes share do nothing.
     */
    int currentstatus;
    ImageView image1, btn_fav, btn_share, btn_download, btn_instashare;
    CheckBox cb;
    SquareVideoView videoView;

    ProgressDialogFragment progressDialog;
    private FeedModel feed;

    public static final String IMAGE_FILE_DIR = "repostapp/images";
    public static final String VIDEO_FILE_DIR = "repostapp/vids";
    public static final String KPARENT = BaseActivity.KPARENT;
    protected static final int REQUEST_STORAGE_WRITE_ACCESS_PERMISSION = 102;

    /**
     * Registered only for video items (see onStart). When the download with id lastDownload
     * completes, it closes the progress dialog and, if it succeeded, shares it and resets
     * currentstatus to DOWNLOAD.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctxt, Intent intent) {
            try {
                String action = intent.getAction();
                if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)
                        && intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0) == lastDownload) {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }

                    DownloadManager.Query query = new DownloadManager.Query();
                    query.setFilterById(lastDownload);
                    // mgr is set only by setvideo, and this receiver is registered only for video
                    // items, so mgr is non-null here.
                    Cursor c = mgr.query(query);
                    // The cursor is empty when lastDownload matches no download.
                    if (c.moveToFirst()) {
                        int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
                        // Only a successful download is shared; a failure is logged with the
                        // DownloadManager reason code and currentstatus is left as it was.
                        if (DownloadManager.STATUS_SUCCESSFUL == c.getInt(columnIndex)) {
                            share();
                            currentstatus = DOWNLOAD;
                        } else {
                            int reason = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_REASON));
                            Log.e("handleData()", "Reason: " + reason);

                        }


                    }
                    // The cursor is closed whether or not it had a row.
                    c.close();

                }
            } catch (IllegalStateException e) {

            }

        }
    };
    /**
     * Obtained in setvideo; used by downlaodVideo and the receiver, both of which run only for
     * video items.
     */
    private DownloadManager mgr = null;
    /**
     * Id returned by the latest enqueue, so the receiver ignores completions of other downloads.
     */
    private long lastDownload = -1L;
    private Target target;
    private AlertDialog mAlertDialog;
    /**
     * Set when a permission result is delivered through onRequestPermissionsResult;
     * downloadpermitted then delays the fetch and clears it, and shownotpermitted stays silent
     * while it is true.
     */
    boolean thereispending = false;

    @Override
    protected int getLayout() {
        return R.layout.activity_repost;
    }

    @Override
    protected int getToolbarIcon() {
        return R.drawable.abc_ic_ab_back_mtrl_am_alpha;
    }

    @Override
    protected void initGui(Bundle savedInstanceState) {
        // Every later step reads feed and its type, so the intent must carry a FeedModel under
        // KFEED.
        feed = getIntent().getParcelableExtra(KFEED);

        image1 = (ImageView) findViewById(R.id.image1);
        videoView = (SquareVideoView) findViewById(R.id.video1);
        btn_fav = (ImageView) findViewById(R.id.btn_fav);
        btn_download = (ImageView) findViewById(R.id.btn_download);
        btn_share = (ImageView) findViewById(R.id.btn_share);
        btn_instashare = (ImageView) findViewById(R.id.btn_instashare);
        cb = (CheckBox) findViewById(R.id.cb);
        handleFavorites();
        // The type string decides the whole path: "video" uses the video view, DownloadManager and
        // the vids directory; anything else is treated as an image.
        if (feed.getType().equals("video")) {
            image1.setVisibility(View.GONE);
            setvideo();
        } else {
            videoView.setVisibility(View.GONE);
            Picasso.with(getBaseContext()).load(feed.getImage_url()).placeholder(R.drawable.place_holder).into(image1);
        }

        showadmob();
        handleDownload();
        handleShare();
        handleInstashare();
    }

    private void handleDownload() {
        btn_download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With DOWNLOAD set, share returns without doing anything, so the file is only
                // saved.
                currentstatus = DOWNLOAD;
                download();

                // The toast appears at once, before permission is granted or the file exists.
                Toast.makeText(RepostActivity.this,"Downloading To SdCard",Toast.LENGTH_SHORT).show();

            }
        });
    }

    private void handleShare() {
        btn_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentstatus = SHARE;
                download();


            }
        });


    }

    private void handleInstashare() {
        btn_instashare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without the app, a dialog offers to get it and no download starts.
                if (!InstagramHelper.isInstagramAvailable(RepostActivity.this)) {
                    InstagramHelper.showDownloadDialog(RepostActivity.this);
                } else {
                    currentstatus = INSTASHARE;
                    download();

                }

            }
        });
    }

    private PermissionUtil.PermissionRequestObject mStoragePermissionRequest;

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only forwarded when download has created a request; the flag marks that the result came
        // from the system permission dialog.
        if (mStoragePermissionRequest != null) {
            thereispending = true;
            mStoragePermissionRequest.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void download() {
        // The helper calls onAllGranted or onAnyDenied, and the new request object replaces any
        // earlier one.
        mStoragePermissionRequest = PermissionUtil.with(this).request(Manifest.permission.WRITE_EXTERNAL_STORAGE).onAllGranted(new Func() {
            @Override
            protected void call() {
                downloadpermitted();
            }
        }).onAnyDenied(new Func() {
            @Override
            protected void call() {
                shownotpermitted();
            }
        }).ask(REQUEST_CODE_STORAGE);
    }

    private void downloadpermitted() {
        // After a system permission dialog, the fetch runs 300 ms later on the main thread instead
        // of directly inside the callback.
        if (thereispending) {
            thereispending = false;
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    actualdownload();
                }
            }, 300);

        } else {
            actualdownload();
        }
    }

    private void actualdownload() {
        // Both branches check for an existing file first and share it instead of fetching again.
        if (feed.getType().equals("video")) {
            downlaodVideo();
        } else {
            downloadImage();
        }
    }

    private void shownotpermitted() {
        // A denial reported right after the system dialog shows no message, because thereispending
        // is still true.
        if (!thereispending) {
            showDialogMessage("Not Permitted");
        }
    }


    /**
     * The Target writes the bitmap on a new thread as JPEG at quality 80, in the image directory,
     * under the given file name, then shares it on the main thread.
     */
    private Target getTarget(final String url) {
        return new Target() {
            @Override
            public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {

                        // The file name is the url parameter, which downloadImage fills with
                        // getImageFileName.
                        final String path =
                                Environment.getExternalStoragePublicDirectory(IMAGE_FILE_DIR).getAbsoluteFile()
                                        + "/" + url;
                        File file = new File(path);
                        FileOutputStream ostream = null;

                        try {
                            // The directory already exists because getImageFileExists creates it
                            // before this Target is built.
                            file.createNewFile();
                            ostream = new FileOutputStream(file);
                            // The bitmap is JPEG-encoded even though getImageFileName gives a .png
                            // name; share uses the same name, so the two stay consistent.
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, ostream);
                            ostream.flush();
                            ostream.close();
                            // share touches views and starts activities, so it runs on the main
                            // thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    share();
                                }
                            });
                        } catch (IOException e) {
                            Log.e("IOException", e.getLocalizedMessage());
                            // A partial file would be taken as downloaded, so it is closed and removed.
                            if (ostream != null) {
                                try {
                                    ostream.close();
                                } catch (IOException ignored) {
                                }
                            }
                            file.delete();
                        }
                    }
                }).start();

            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }
        };
    }


    private void downloadImage() {
        // The name is the MD5 key of the image URL, so the same post always maps to the same file.
        String filename = getImageFileName();
        // The Picasso load is skipped when a file with the mapped name already exists. Picasso
        // holds a Target weakly, so the field keeps it until the image is written.
        if (!getImageFileExists(filename)) {
            target = getTarget(filename);
            Picasso.with(getBaseContext()).load(feed.getImage_url()).into(target);
        } else {
            share();
        }
    }

    private void downlaodVideo() {
        // Named from the low-bandwidth URL's MD5 key; this URL is also the one streamed by the
        // video view and downloaded below.
        String filename = getVideoFileName();
        if (getVideoFileExists(filename)) {
            share();
        } else {
            String url = feed.getLow_bandwidth_url();
            // On API level 10 or lower, every "https" in the URL becomes "http".
            if (Build.VERSION.SDK_INT <= 10) {
                url = url.replace("https", "http");
            }
            Uri localUri = Uri.parse(url);
            String fullpath = Environment.getExternalStoragePublicDirectory(VIDEO_FILE_DIR).getAbsoluteFile() + "/" + getVideoFileName();
            File file = new File(fullpath);
            Uri dest = Uri.fromFile(file);
            try {
                // The download is allowed only over Wi-Fi and not while roaming, and it is written
                // straight to the vids directory under the mapped file name.
                lastDownload = mgr.enqueue(new DownloadManager.Request(localUri).setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI)
                        .setAllowedOverRoaming(false).setTitle("Downloading video from @" + feed.getUsername())
                        .setDescription("Please wait").setMimeType("application/octet-stream")
                        .setDestinationUri(dest));
            } catch (IllegalArgumentException e) {

            } catch (IllegalStateException e) {

            }
            // The dialog stays up until the receiver sees lastDownload complete or back is
            // pressed.
            progressDialog = ProgressDialogFragment.newInstance();
            progressDialog.show(getSupportFragmentManager(), "tag");
        }
    }

    private void share() {
        // Reached by all three buttons; DOWNLOAD means the file was only to be saved.
        if (currentstatus != DOWNLOAD) {
            boolean forceInstagram = false;

            if (currentstatus == INSTASHARE) {
                forceInstagram = true;
                // For Instagram sharing, the caption is also placed on the clipboard when the box
                // is checked.
                if (cb.isChecked()) {
                    copy_caption();
                }
            }

            String filename;
            String fullpath;
            if (feed.getType().equals("video")) {
                filename = getVideoFileName();
                fullpath = Environment.getExternalStoragePublicDirectory(VIDEO_FILE_DIR).getAbsoluteFile() + "/" + filename;
            } else {
                filename = getImageFileName();
                fullpath = Environment.getExternalStoragePublicDirectory(IMAGE_FILE_DIR).getAbsoluteFile() + "/" + filename;
            }

            // A file URI is built from the same directory and mapped name the download used.
            Uri uri = Uri.parse("file://" + fullpath);

            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            if (feed.getType().equals("video")) {
                shareIntent.setType("video/*");
            } else {
                shareIntent.setType("image/*");
            }
            // NEW_TASK lets the receiving app open in its own task.
            shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            shareIntent.putExtra(android.content.Intent.EXTRA_STREAM, uri);
            if (cb.isChecked()) {
                shareIntent.putExtra(Intent.EXTRA_TITLE, feed.getCaptionForShare());
                shareIntent.putExtra(Intent.EXTRA_TEXT, feed.getCaptionForShare());
            }

            // INSTASHARE sends directly to the fixed package; other shares go through a chooser
            // titled "Share via".
            if (forceInstagram) {
                shareIntent.setPackage("com.instagram.android");
                startActivity(shareIntent);
            } else {
                shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Share via");
                startActivity(Intent.createChooser(shareIntent, "Share via"));
            }
            // Reset so that a later completed download or loaded bitmap is not shared again unless
            // a share button is pressed.
            currentstatus = DOWNLOAD;
        }
    }

    private void setvideo() {
        // mgr is fetched here, which is why the download path works only for video items.
        mgr = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        videoView.setVideoPath(feed.getLow_bandwidth_url());
        videoView.setMediaController(new MediaController(this));
        videoView.requestFocus();
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
            }
        });
        videoView.start();

    }

    private void showadmob() {
        RapidRepost.getInstance().show();
    }


    private void handleFavorites() {
        // Favorites are keyed by the image URL: the filled star shows when DataProvider already
        // holds it.
        if (DataProvider.getSharedInstance().ispresent(feed.getImage_url())) {
            btn_fav.setImageResource(R.drawable.ic_star_white_48dp);
        }

        btn_fav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each click toggles the stored entry and the star icon together.
                if (DataProvider.getSharedInstance().ispresent(feed.getImage_url())) {
                    btn_fav.setImageResource(R.drawable.ic_star_outline_white_48dp);
                    DataProvider.getSharedInstance().delete(feed.getImage_url());
                } else {
                    btn_fav.setImageResource(R.drawable.ic_star_white_48dp);
                    DataProvider.getSharedInstance().insert(feed);
                }
            }
        });

    }

    /**
     * Also creates the image directory if needed, which the Target relies on before writing.
     */
    private boolean getImageFileExists(String file) {
        String subPath = Environment.getExternalStoragePublicDirectory(IMAGE_FILE_DIR).getAbsolutePath();
        File dir = new File(subPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // Only existence is checked, so a file of any size with the mapped name counts as
        // downloaded.
        String fullpath = subPath + "/" + file;
        File f = new File(fullpath);
        return f.exists();
    }


    private boolean getVideoFileExists(String file) {
        // Also creates the vids directory, so DownloadManager can write to its destination.
        String subPath = Environment.getExternalStoragePublicDirectory(VIDEO_FILE_DIR).getAbsolutePath();
        File dir = new File(subPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        String fullpath = subPath + "/" + file;
        File f = new File(fullpath);
        return f.exists();
    }


    private String getVideoFileName() {
        return getMappedKey(feed.getLow_bandwidth_url()) + ".mp4";
    }

    private String getImageFileName() {
        return getMappedKey(feed.getImage_url()) + ".png";
    }


    // MD5 hex of the given text, used as a stable local file name
    public static String getMappedKey(String plaintext) {
        // Returned unchanged only if the MD5 algorithm is missing.
        String s = "abc";
        MessageDigest m = null;
        try {
            m = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            return s;
        }
        m.reset();
        // getBytes uses the platform default charset, so the key depends on it for non-ASCII text.
        m.update(plaintext.getBytes());
        byte[] digest = m.digest();

        // Signum 1 makes the digest positive; toString(16) drops leading zeros, so a digest
        // starting with byte 0x0a gives a 31-character name instead of 32.
        BigInteger bigInt = new BigInteger(1, digest);
        s = bigInt.toString(16);

        return s;
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Registered only for video items; onStop applies the same test, so each register has a
        // matching unregister.
        if (feed.getType().equals("video")) {
            registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        }
    }


    @Override
    protected void onStop() {
        super.onStop();
        if (feed.getType().equals("video")) {
            unregisterReceiver(receiver);
        }

        if (mAlertDialog != null && mAlertDialog.isShowing()) {
            mAlertDialog.dismiss();
        }

    }

    @Override
    public void onBackPressed() {
        // getDialog is null before the fragment's dialog is created, hence the two checks before
        // isShowing.
        if (progressDialog != null && progressDialog.getDialog() != null && progressDialog.getDialog().isShowing())
            progressDialog.dismiss();
        super.onBackPressed();
    }

    @Override
    public Intent getSupportParentActivityIntent() {
        // KPARENT may name the activity to go up to; null or empty falls back to the manifest
        // parent.
        String parentClassName = getIntent().getStringExtra(KPARENT);
        Intent intent = null;
        if (parentClassName == null || TextUtils.isEmpty(parentClassName)) {
            intent = super.getSupportParentActivityIntent();
        } else {
            try {
                // An unknown class name is printed and null is returned.
                intent = new Intent(this, Class.forName(parentClassName));
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
        return intent;
    }


    @SuppressWarnings("deprecation")
    public void copy_caption() {
        // Below HONEYCOMB (API 11) the older text clipboard is used; newer versions get a labelled
        // plain-text ClipData.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
            android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(feed.getCaptionForShare());
        } else {
            android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("Copied Text", feed.getCaptionForShare());
            clipboard.setPrimaryClip(clip);
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean flag = false;
        // The toolbar home icon behaves like the back key, which also closes the progress dialog.
        if (item.getItemId() == android.R.id.home) {
            super.onBackPressed();
            flag = true;
        } else {
            flag = super.onOptionsItemSelected(item);
        }

        return flag;
    }
}
