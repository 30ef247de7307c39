/*
 * Shows an arc progress indicator over a blurred image of the previous screen while an upload runs
 * through the injected AwsUtil, then returns to the caller. The caller starts the upload and
 * captures the blur before opening this screen, and onCreate then attaches a listener to AwsUtil.
 * Progress updates move the arc, completion returns the uploaded file's full path under
 * BUNDLE_AVATAR_URL, and failure or cancellation finish without that extra.
 */
package sk.ixrenex.android.groupin.core.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;

import com.faradaj.blurbehind.BlurBehind;
import com.github.lzyzsd.circleprogress.ArcProgress;
import com.google.inject.Inject;

import roboguice.activity.RoboActivity;
import roboguice.inject.InjectView;
import roboguice.util.Ln;

import sk.ixrenex.android.groupin.R;
import sk.ixrenex.android.groupin.core.network.aws.AwsUtil;

/**
 * Progress bar for image upload
 */
public class UploadProgressBarActivity extends RoboActivity {
    /**
     * Key under which the uploaded file's full path is returned; callers read it from the result
     * Intent.
     */
    public static final String BUNDLE_AVATAR_URL = "BUNDLE_AVATAR_URL";
    private static final int REFRESH_DELAY = 200;

    @InjectView(R.id.ap_event_file_upload)
    ArcProgress apUpload;

    @Inject
    AwsUtil awsUtil;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_progress_bar);

        // Uses the screen image that the caller captured with BlurBehind.execute before starting
        // this activity, darkened by a near-opaque black filter.
        BlurBehind.getInstance()
                .withAlpha(240)
                .withFilterColor(Color.parseColor("#000000"))
                .setBackground(this);
        awsUtil.setUploadingListener(new AwsUtil.UploadingListener() {
            @Override
            public void onCompleted() {
                String avatarUrl = awsUtil.getAwsFullPath();
                Intent intent = new Intent();
                intent.putExtra(BUNDLE_AVATAR_URL, avatarUrl);
                setResult(RESULT_OK, intent);
                finish();
            }

            @Override
            public void onFailed() {
                // Failure still reports RESULT_OK but adds no extra, so a caller reading
                // BUNDLE_AVATAR_URL gets null.
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onCancelled() {
                Ln.w("upload cancelled");
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onProgressChanged(final int percent) {
                apUpload.setProgress(percent);
            }

            @Override
            public void onError(Exception e) {
                // Errors are only logged; the screen stays open until one of the finishing
                // callbacks runs.
                Ln.e(e);
            }
        });
    }
}
