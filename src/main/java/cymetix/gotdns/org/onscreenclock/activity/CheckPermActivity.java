/*
 * Asks the user for the overlay permission and, once it is held, has the clock service rebuild its
 * view. onPostCreate opens the system overlay settings screen for this package with request code
 * 1337, and onActivityResult then checks the real permission state instead of the returned result
 * code. If the permission is granted, restartClockService binds ClockService, calls recreateView,
 * unbinds and finishes. If it is denied, a retry button repeats the request. If no settings screen
 * can be started at all, overlayFallback switches the check to adding and removing a throwaway
 * overlay window, and a failure there opens GrantPermActivity.
 */
package cymetix.gotdns.org.onscreenclock.activity;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import common.lib.android.app.util.Analytics;
import cymetix.gotdns.org.onscreenclock.GrantPermActivity;
import cymetix.gotdns.org.onscreenclock.R;
import cymetix.gotdns.org.onscreenclock.service.ClockService;
import cymetix.gotdns.org.onscreenclock.service.ClockServiceConnection;

@TargetApi(Build.VERSION_CODES.M)
public class CheckPermActivity extends AppCompatActivity {

    /**
     * Status text that the request and result steps overwrite, so the latest step's message is the
     * one shown.
     */
    private TextView infoView;
    private Button retryButton;
    /**
     * Set only when neither start call finds a settings screen, and never reset, so later result
     * checks in this instance keep probing with a real window.
     */
    private boolean overlayFallback;

    private void requestOverlayPermission() {
        Log.d("CheckPerm", "asking permission");
        infoView.setText("Asking overlay permission...");
        // The retry button stays hidden while a request is outstanding and is shown again only on
        // the denied branch.
        retryButton.setVisibility(View.GONE);

        // Started in this task, as a result comes back only there.
        final Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
        try {
            // 1337 must match the request code that onActivityResult checks, or the result is
            // ignored.
            startActivityForResult(intent, 1337);
        } catch (ActivityNotFoundException e) {
            try {
                // Fallback when the result can't be delivered; if this also finds no settings
                // screen, no result comes back, so the result check runs here at once, and
                // overlayFallback makes it probe a real window instead of asking canDrawOverlays.
                startActivity(intent);
            } catch (ActivityNotFoundException e2) {
                // Set before the direct call so that the handler takes the window-probe branch,
                // because canDrawOverlays could not have been answered through a settings screen.
                overlayFallback = true;
                onActivityResult(1337, RESULT_CANCELED, null);
            }
        }
    }

    /**
     * The connection acts only after the service is connected, so this activity stays open until
     * recreateView has run; BIND_AUTO_CREATE starts the service if it isn't running.
     */
    private void restartClockService() {
        Log.d("CheckPerm", "recreating view");
        ClockServiceConnection conn = new ClockServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // The base connection handling runs first, before getService() is used below.
                super.onServiceConnected(name, service);

                getService().recreateView();

                // Unbinding and finishing happen inside the callback, after the view rebuild, so
                // the activity never ends before the service has been told.
                this.unbind(CheckPermActivity.this);
                CheckPermActivity.this.finish();
            }
        };
        bindService(new Intent(this, ClockService.class), conn, Context.BIND_AUTO_CREATE);
    }

    /**
     * Tries to add a test overlay window; returns true when that fails.
     */
    private boolean testOverlayFails() {
        try {
            WindowManager.LayoutParams mParams;
            // The window type depends on the SDK: below O it is TYPE_SYSTEM_OVERLAY, from O on
            // TYPE_APPLICATION_OVERLAY. The non-touchable and non-focusable flags keep the brief
            // window from taking input.
            mParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, // width
                    WindowManager.LayoutParams.MATCH_PARENT, // height
                    Build.VERSION.SDK_INT < Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY : WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN
                            | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                            | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                            | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                            | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                    , // more options for the window
                    PixelFormat.TRANSLUCENT // pixel format of the window
            );
            mParams.gravity = Gravity.CENTER;
            mParams.setTitle("TestOverlayPerm");

            final View rootView = new View(this);
            WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            // When overlays are not allowed, addView throws, and that exception is the failure
            // signal.
            windowManager.addView(rootView, mParams);

            // The window is removed at once, because it only needs to prove that addView
            // succeeded.
            windowManager.removeView(rootView);
            return false;
        } catch (Exception ex) {
            return true;
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("CheckPerm", "onActivityResult");
        // The result code is not examined, so RESULT_CANCELED from the fallback path and a real
        // settings result follow the same checks.
        if (requestCode == 1337) {
            if (overlayFallback) {
                if (testOverlayFails()) {
                    Log.d("CheckPerm", "Unfortunately, your device's rom does not support a user \ninterface for granting the overlay permission :/");
                    Analytics.logIssue("overlayPermUnsupported");

                    infoView.setText("Unfortunately, your device's rom does not support a user\ninterface for granting the overlay permission :/");
                    // The message stays on screen while GrantPermActivity opens on top, and this
                    // activity is not finished here.
                    startActivity(new Intent(this, GrantPermActivity.class));
                } else {
                    Log.d("CheckPerm", "perm seems OK");

                    restartClockService();
                }
            } else {
                // canDrawOverlays needs API 23, which is why the class targets M.
                if (Settings.canDrawOverlays(this)) {
                    Log.d("CheckPerm", "perm allowed");
                    infoView.setText("Permission allowed!");

                    restartClockService();
                } else {
                    Log.d("CheckPerm", "perm denied");
                    infoView.setText("Permission was denied.");
                    // The retry button calls requestOverlayPermission again, which hides the
                    // button and restarts the cycle.
                    retryButton.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_checkperm);

        infoView = findViewById(R.id.infoText);
        retryButton = findViewById(R.id.retryButton);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                requestOverlayPermission();
            }
        });
    }

    @Override
    protected void onPostCreate(final Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // The request runs here rather than in onCreate, so infoView and retryButton are already
        // assigned when requestOverlayPermission writes to them. It runs again on every creation
        // of the activity.
        requestOverlayPermission();
    }
}
