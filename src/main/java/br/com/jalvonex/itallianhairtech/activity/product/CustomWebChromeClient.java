/*
 * Moves a WebView's full-screen content, such as a playing video, into the activity's
 * fullscreenContainer. While it shows, the screen is forced to landscape and the status bar is
 * hidden. When it ends, the saved orientation and the visible system UI are restored. customView
 * marks whether full-screen mode is active, and onHideCustomView uses the callback and orientation
 * that onShowCustomView saved.
 */
package br.com.jalvonex.itallianhairtech.activity.product;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;

import br.com.jalvonex.itallianhairtech.R;

public class CustomWebChromeClient extends WebChromeClient {

    private Activity activity;
    private View customView;
    private CustomViewCallback customViewCallback;
    private FrameLayout fullscreenContainer;
    private int originalOrientation;

    public CustomWebChromeClient(Activity activity) {
        this.activity = activity;
        // The activity's layout must already be set; otherwise findViewById finds no container.
        fullscreenContainer = activity.findViewById(R.id.fullscreenContainer);
    }

    @Override
    public void onHideCustomView() {
        if(customView == null)
            return;

        fullscreenContainer.removeView(customView);
        fullscreenContainer.setVisibility(View.GONE);
        customView = null;
        // Tells the WebView that the custom view is gone, so it can return the content to the
        // page.
        customViewCallback.onCustomViewHidden();
        activity.setRequestedOrientation(originalOrientation);
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        // A show request while one is already showing ends the current full-screen view, and the
        // new view is not shown.
        if(customView !=null) {
            onHideCustomView();
            return;
        }

        customView = view;
        // Saved before landscape is forced, so that onHideCustomView can put it back.
        originalOrientation = activity.getRequestedOrientation();
        this.customViewCallback = callback;
        fullscreenContainer.addView(customView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        fullscreenContainer.setVisibility(View.VISIBLE);
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
    }


}
