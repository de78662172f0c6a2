// Stand-in for picturecrop.UCrop (a local copy of uCrop's builder, not served by any registry): starts the crop
// activity for a source/destination Uri pair and reads its output.
package picturecrop;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import picturecrop.view.PictureCropActivity;

public class UCrop {
    public static final int REQUEST_CROP = 69;
    public static final int RESULT_ERROR = 96;
    public static final String EXTRA_INPUT_URI = "picturecrop.InputUri";
    public static final String EXTRA_OUTPUT_URI = "picturecrop.OutputUri";
    public static final String EXTRA_ASPECT_RATIO_X = "picturecrop.AspectRatioX";
    public static final String EXTRA_ASPECT_RATIO_Y = "picturecrop.AspectRatioY";

    private final Intent mIntent = new Intent();
    private Class<?> mTarget = PictureCropActivity.class;

    private UCrop(Uri source, Uri destination) {
        mIntent.putExtra(EXTRA_INPUT_URI, source).putExtra(EXTRA_OUTPUT_URI, destination);
    }

    public static UCrop of(Uri source, Uri destination) {
        return new UCrop(source, destination);
    }

    public UCrop withTargetActivity(Class<?> target) {
        mTarget = target;
        return this;
    }

    public UCrop withAspectRatio(float x, float y) {
        mIntent.putExtra(EXTRA_ASPECT_RATIO_X, x).putExtra(EXTRA_ASPECT_RATIO_Y, y);
        return this;
    }

    public void start(Activity activity) {
        activity.startActivityForResult(new Intent(mIntent).setClass(activity, mTarget), REQUEST_CROP);
    }

    public static Uri getOutput(Intent result) {
        return result.getParcelableExtra(EXTRA_OUTPUT_URI);
    }
}
