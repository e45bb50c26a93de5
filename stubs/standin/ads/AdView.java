// Stand-in for the ad service's banner, which is not rebuilt: it loads no ad and shows a plain
// placeholder that names the ad unit it was given.
package standin.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class AdView extends TextView {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(String adUnit) {
        setText("Ad placeholder: " + adUnit);
    }
}
