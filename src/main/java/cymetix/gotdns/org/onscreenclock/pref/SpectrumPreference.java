package cymetix.gotdns.org.onscreenclock.pref;

import android.app.AlertDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.thebluealliance.spectrum.SpectrumPalette;

import cymetix.gotdns.org.onscreenclock.R;
import cymetix.gotdns.org.onscreenclock.activity.MainActivity;
import cymetix.gotdns.org.onscreenclock.service.ClockServiceConnection;

/**
 * Color preference that shows each palette pick on the running clock before it is confirmed.
 */
public class SpectrumPreference extends com.thebluealliance.spectrum.SpectrumPreference {

    private int initialColor;
    private int selectedColor;

    private final ClockServiceConnection serviceBinding;

    public SpectrumPreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Needs MainActivity as the context, like the other clock preferences.
        serviceBinding = ((MainActivity)context).getClockConnection();
    }

    private void applyColor(int color) {
        if (serviceBinding.isConnected()) {
            // One class serves two keys; the preference key decides whether the fill or the
            // outline is recoloured, and any other key leaves the clock unchanged.
            if (getContext().getString(R.string.pref_clock_color_key).equals(getKey())) {
                serviceBinding.getService().getClockView().setColor(color);
            } else if (getContext().getString(R.string.pref_clock_outline_color_key).equals(getKey())) {
                serviceBinding.getService().getClockView().setOutlineColor(color);
            }
        }
    }

    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);
        // Remembered when the dialog is bound, so cancelling can bring back the color from before
        // the dialog opened, and OK without a pick keeps it.
        selectedColor = initialColor = getColor();

        /* setup color selector */
        SpectrumPalette pal = view.findViewById(R.id.palette);
        pal.setOnColorSelectedListener(new SpectrumPalette.OnColorSelectedListener() {
            @Override
            public void onColorSelected(int color) {
                selectedColor = color;

                applyColor(color);
            }
        });
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        if (positiveResult) {
            // The pick is handed to the base, which stores it; the base close is not run, as its
            // own dialog color is never updated by this listener and would overwrite the pick.
            setColor(selectedColor);
        } else {
            // Cancelling gives the base class back its old color, then redraws the clock with the
            // stored value; 0 is used if nothing is stored.
            setColor(initialColor);
            applyColor(getPersistedInt(0));
        }
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        super.onPrepareDialogBuilder(builder);
    }
}
