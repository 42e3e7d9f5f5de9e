/*
 * Splash screen that plays a muted bundled video while it makes sure usable application data is
 * stored, then opens MainActivity. Two flags join the two paths: the video path sets
 * isVideoFinished when playback completes or fails. The data path sets isDatabaseFinished once
 * data is synced or local data is accepted. Whichever path finishes second calls checkIfLogged.
 * Online, the server version is checked and the data is loaded; offline, or after a failed load,
 * existing local data is accepted. With no usable data an error dialog is shown, and the activity
 * finishes when it is dismissed.
 */
package br.com.jalvonex.itallianhairtech.activity.intro;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import br.com.jalvonex.itallianhairtech.R;
import br.com.jalvonex.itallianhairtech.activity.base.BaseActivity;
import br.com.jalvonex.itallianhairtech.activity.home.MainActivity;
import br.com.jalvonex.itallianhairtech.controller.CustomController;
import br.com.jalvonex.itallianhairtech.gcm.NotificationIntentService;
import br.com.jalvonex.itallianhairtech.network.ServiceFactory;

import java.io.File;

public class SplashActivity extends BaseActivity implements MediaPlayer.OnCompletionListener {

    /**
     * Set by the data path and read by the video callbacks to decide whether they are the second
     * to finish.
     */
    private boolean isDatabaseFinished = false;
    private boolean isVideoFinished = false;
    private VideoView videoView;

    public static void start(Context context) {
        Intent starter = new Intent(context, SplashActivity.class);
        starter.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        videoView = findViewById(R.id.activity_splash_video_view);

        sendAnalyticData("Splash");

        // Video and data loading start together, after the platform's short animation duration.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadVideo();
                checkDatabaseVersion();
            }
        }, getResources().getInteger(android.R.integer.config_shortAnimTime));


        // Started on every creation, independently of the splash flow.
        startService(new Intent(getApplicationContext(), NotificationIntentService.class));

    }

    private void checkDatabaseVersion() {
        if (ServiceFactory.hasInternetConnection(this)) {
            CustomController.getInstance().checkDatabaseVersion(SplashActivity.this, new CustomController.OnCheckDatabaseVersionListener() {
                @Override
                public void onCheckDatabaseVersion(boolean success, int version) {
                    // A failed version check lets the app go on with whatever data it has, without
                    // checking that any exists.
                    if (success) {
                        syncDatabase(version);
                    } else {
                        isDatabaseFinished = true;
                        if (isVideoFinished) {
                            checkIfLogged();
                        }
                    }
                }
            });
        } else {
            CustomController.getInstance().hasApplicationData(this, new CustomController.OnCheckDatabaseListener() {
                @Override
                public void onCheckDatabase(boolean result) {
                    // Offline, only data that is already stored lets the app continue.
                    if (result) {
                        isDatabaseFinished = true;
                        if (isVideoFinished) {
                            checkIfLogged();
                        }
                    } else {
                        showAlertDialog(R.string.dialog_title_error, R.string.error_message_you_must_be_connected_to_proceed, new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialogInterface) {
                                finish();
                            }
                        });
                    }
                }
            });
        }
    }

    private void syncDatabase(int serverVersion) {
        // The connection is checked again. If it was lost, the check starts over, and offline it
        // goes on only with local data, once the video has finished.
        if (ServiceFactory.hasInternetConnection(this)) {
            showIndeterminateProgressDialog();
            CustomController.getInstance().loadApplicationData(SplashActivity.this, serverVersion, new CustomController.OnLoadApplicationDataListener() {
                @Override
                public void onLoadApplicationData(boolean success, Exception exception) {
                    dismissDialogs();
                    if (success) {
                        isDatabaseFinished = true;
                        if (isVideoFinished) {
                            checkIfLogged();
                        }
                    } else {
                        // A failed load falls back to existing local data; the sync error appears
                        // only when none exists.
                        CustomController.getInstance().hasApplicationData(SplashActivity.this, new CustomController.OnCheckDatabaseListener() {
                            @Override
                            public void onCheckDatabase(boolean result) {
                                if (result) {
                                    isDatabaseFinished = true;
                                    if (isVideoFinished) {
                                        checkIfLogged();
                                    }
                                } else {
                                    showDatabaseSyncError();
                                }
                            }
                        });
                    }
                }
            });
        } else {
            checkDatabaseVersion();
        }

    }

    private void loadVideo() {
        // An android.resource URI built from the package name and the raw resource id, so the
        // video plays straight from the APK.
        final String videoPath = "android.resource://" + getPackageName() + File.separator + R.raw.splash_video;

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                // Completion is registered on the prepared player, which then calls onCompletion
                // below.
                mediaPlayer.setOnCompletionListener(SplashActivity.this);
                playVideo(mediaPlayer);
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int i, int i2) {
                // A playback error counts as the video having finished, so the splash never waits
                // on a video that cannot play.
                isVideoFinished = true;
                if (isDatabaseFinished) {
                    checkIfLogged();
                }
                // Returning true marks the error handled, so VideoView shows no error dialog of its
                // own over the screen that is moving on.
                return true;
            }
        });
        videoView.setVideoURI(Uri.parse(videoPath));
    }

    // Scales the video to cover the view and centers it horizontally
    private void playVideo(MediaPlayer mediaPlayer) {
        videoView.setVisibility(View.VISIBLE);
        ViewGroup.LayoutParams lp = videoView.getLayoutParams();
        float viewWidth = videoView.getWidth();
        float viewHeight = videoView.getHeight();
        mediaPlayer.setVolume(0, 0);

        float videoWidth = mediaPlayer.getVideoWidth();
        float videoHeight = mediaPlayer.getVideoHeight();
        // The larger factor is used so that both sides cover the view: a 1080x1920 view and a
        // 1920x1080 video give xScale 0.5625 and yScale about 1.778, so lp becomes 3413x1920.
        float xScale = viewWidth / videoWidth;
        float yScale = viewHeight / videoHeight;
        if (xScale > yScale) {
            lp.width = (int) (videoWidth * xScale);
            lp.height = (int) (videoHeight * xScale);
        } else {
            lp.width = (int) (videoWidth * yScale);
            lp.height = (int) (videoHeight * yScale);
        }
        videoView.setLayoutParams(lp);
        // Only horizontal overflow is shifted; in the example the view moves left by (3413 - 1080)
        // / 2 = 1166.5 pixels.
        if (lp.width > viewWidth) {
            videoView.setTranslationX(-(lp.width - viewWidth) / 2);
        }
        videoView.start();
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // Mirrors onError: both mark the video as done and move on only if the data is done too.
        isVideoFinished = true;
        if (isDatabaseFinished) {
            checkIfLogged();
        }
    }

    /**
     * Always opens the home screen; no login state is checked here.
     */
    private void checkIfLogged() {
        showMain();
    }

    private void showMain() {
        MainActivity.start(this);
        // Finished so that going back from the home screen does not return to the splash.
        finish();

        // Called after startActivity and finish so it applies to this transition: the entering
        // screen uses R.anim.nothing and the splash leaves with R.anim.slide_left.
        overridePendingTransition(R.anim.nothing, R.anim.slide_left);
    }

    private void showDatabaseSyncError() {
        // Dismissing the error closes the splash, so the start ends without data.
        showAlertDialog(R.string.dialog_title_error, R.string.dialog_message_could_not_sync_database_please_try_again, new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                finish();
            }
        });

    }

}
