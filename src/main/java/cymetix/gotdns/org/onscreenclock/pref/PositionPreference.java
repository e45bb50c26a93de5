/*
 * Dialog preference that nudges the clock's offset one step at a time with four direction buttons
 * and a reset. Each change is pushed at once to the running clock view through the activity's
 * shared service connection. The value is stored as "x,y" text only on OK. offsetX/offsetY are the
 * working values and persistedValue is the fallback used on cancel. onSetInitialValue must run
 * before the dialog is used, because it fills both from storage or the default.
 */
package cymetix.gotdns.org.onscreenclock.pref;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import common.lib.android.app.util.Analytics;
import cymetix.gotdns.org.onscreenclock.R;
import cymetix.gotdns.org.onscreenclock.activity.MainActivity;
import cymetix.gotdns.org.onscreenclock.util.AutoRepeatClickListener;
import cymetix.gotdns.org.onscreenclock.service.ClockServiceConnection;
import cymetix.gotdns.org.onscreenclock.clock.ClockView;

/**
 * A preference type that allows a user to move the clock on screen
 */
public class PositionPreference extends DialogPreference {

    private static final String TAG = PositionPreference.class.getSimpleName();

    /**
     * Last value read at setup or stored on OK, as text "x,y"; cancelling the dialog goes back to it.
     */
    private String persistedValue;
    /**
     * Working offsets as absolute totals, not deltas; every change sends both full values to the
     * clock before anything is stored.
     */
    private int offsetX;
    private int offsetY;

    /**
     * Shared with the activity; the service behind it may not be bound yet, so each use checks
     * isConnected first.
     */
    private final ClockServiceConnection serviceBinding;

    /**
     * @param context The context to use for creating this Preference
     * @param attrs Provides values of XML attributes
     */
    public PositionPreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        setDialogLayoutResource(R.layout.position_dialog);
        // The context must be a MainActivity, so this preference can only be inflated there; any
        // other context fails the cast.
        serviceBinding = ((MainActivity)context).getClockConnection();
    }

    private void applyOffset(int offsetX, int offsetY) {
        // When the service is unbound the change is only logged, but the fields still hold it, so
        // the next applied change or OK carries the full total.
        if (serviceBinding.isConnected()) {
            ClockView clockView = serviceBinding.getService().getClockView();
            if (clockView != null) {
                clockView.applyOffsets(offsetX, offsetY);
            }
        } else {
            Log.d(TAG, "service not bound yet");
        }
    }

    private void incrementOffsets(int increaseX, int increaseY) {

        Log.d(TAG, "increment offsets" + increaseX + ", " + increaseY);
        // No range is enforced. For example, starting from "0,0", Up twice then Left once leaves
        // offsetX=-1 and offsetY=-2 and calls applyOffset(-1,-2).
        offsetX += increaseX;
        offsetY += increaseY;

        applyOffset(offsetX, offsetY);
    }

    @SuppressLint("DefaultLocale")
    private String formatOffsets() {
        // Stored text form: offsetX=-3 and offsetY=12 give "-3,12", which parseOffsets reads back.
        return String.format("%d,%d", offsetX, offsetY);
    }

    private void resetOffsets() {
        Log.d(TAG, "resetOffsets");

        // Only the working value changes; nothing is stored until OK, and a cancel still returns
        // to persistedValue.
        offsetY = 0;
        offsetX = 0;

        /* apply */
        applyOffset(0, 0);
    }

    private void parseOffsets(String offsets) {
        // Expects two integers around a comma: "-3,12" gives -3 and 12. Text without a comma makes
        // parts[1] throw ArrayIndexOutOfBoundsException, and a non-integer part throws
        // NumberFormatException.
        String[] parts = offsets.split(",");
        offsetX = Integer.parseInt(parts[0]);
        offsetY = Integer.parseInt(parts[1]);
    }

    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);
    }

    @Override
    protected View onCreateDialogView() {
        // Inflates position_dialog. Each button is found by id and gets a click handler; each
        // direction button also gets an auto-repeat listener.
        View layout = super.onCreateDialogView();

        Button btnReset = layout.findViewById(R.id.button5);
        btnReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetOffsets();
            }
        });

        /* ~~~~~~~~~~~~~~~~~ */
        /* change Y position */
        /* ~~~~~~~~~~~~~~~~~ */
        Button btnUp = layout.findViewById(R.id.button2);
        btnUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Up passes -1 on Y and Down passes +1; Left passes -1 on X and Right passes +1.
                incrementOffsets(0, -1);
            }
        });
        // A separate instance is created for each button and attached for both touch and key
        // input.
        AutoRepeatClickListener clickListener = new AutoRepeatClickListener(500, 50);
        btnUp.setOnTouchListener(clickListener);
        btnUp.setOnKeyListener(clickListener);

        Button btnLeft = layout.findViewById(R.id.button4);
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                incrementOffsets(-1, 0);
            }
        });
        clickListener =
                new AutoRepeatClickListener(500, 50);
        btnLeft.setOnTouchListener(clickListener);
        btnLeft.setOnKeyListener(clickListener);

        Button btnRight = layout.findViewById(R.id.button6);
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                incrementOffsets(1, 0);
            }
        });
        clickListener =
                new AutoRepeatClickListener(500, 50);
        btnRight.setOnTouchListener(clickListener);
        btnRight.setOnKeyListener(clickListener);

        Button btnDown = layout.findViewById(R.id.button8);
        btnDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                incrementOffsets(0, 1);
            }
        });
        clickListener =
                new AutoRepeatClickListener(500, 50);
        btnDown.setOnTouchListener(clickListener);
        btnDown.setOnKeyListener(clickListener);

        return layout;
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        // positiveResult is true when the dialog is closed with OK; any other close takes the
        // cancel branch.
        if (positiveResult) {
            // Confirming stores the offsets as text and also passes each axis to Analytics.setUserProperty as
            // its own key.
            persistString(formatOffsets());

            // A later cancel in the same session goes back to the value just stored.
            persistedValue = formatOffsets();
            Analytics.setUserProperty("clock_pos_x", String.valueOf(offsetX));
            Analytics.setUserProperty("clock_pos_y", String.valueOf(offsetY));
        } else {
            // Cancel reparses the last stored text and pushes it to the clock, undoing every nudge
            // since then. For example, with "0,0" stored, three Right presses give offsetX=3, and
            // cancel sets it back to 0.
            parseOffsets(persistedValue);

            applyOffset(offsetX, offsetY);
        }
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        // A missing XML default falls back to "0,0", the same fallback getPersistedString uses in
        // onSetInitialValue.
        String value = a.getString(index);
        if (value == null) {
            value = "0,0";
        }
        return value;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Check whether we saved the state in onSaveInstanceState
        if (state == null || !state.getClass().equals(PositionSavedState.class)) {
            // Didn't save the state, so call superclass
            super.onRestoreInstanceState(state);
            return;
        }

        // Restore the state
        PositionSavedState myState = (PositionSavedState) state;
        // Restores the base state first, then the offsets carried across recreation;
        // persistedValue is left alone, so a later cancel still returns to it.
        super.onRestoreInstanceState(myState.getSuperState());
        parseOffsets(myState.position);
    }

    /* ~~~~~~~~~~~~~~~~~~~~~ */
    /* Handle rotation start */
    /* ~~~~~~~~~~~~~~~~~~~~~ */
    @Override
    protected Parcelable onSaveInstanceState() {
        // Save the instance state
        final Parcelable superState = super.onSaveInstanceState();
        if (isPersistent()) {
            // No need to save instance state since it's persistent
            return superState;
        }

        final PositionSavedState myState = new PositionSavedState(superState);
        myState.position = formatOffsets();
        return myState;
    }

    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        if (restoreValue) {
            // restoreValue true reads the stored text; otherwise the default from
            // onGetDefaultValue is written at once, so persistedValue and storage agree from the
            // start.
            persistedValue = getPersistedString("0,0");
        } else {
            persistedValue = (String) defaultValue;
            persistString(persistedValue);
        }

        // Working offsets start equal to persistedValue.
        parseOffsets(persistedValue);
    }

    // ~~~~~~~~~~~~ //
    // Saved State  //
    // ~~~~~~~~~~~~ //

    private static class PositionSavedState extends BaseSavedState {
        // Standard creator object using an instance of this class
        public static final Creator<PositionSavedState> CREATOR = new Creator<PositionSavedState>() {

            @Override
            public PositionSavedState createFromParcel(Parcel in) {
                return new PositionSavedState(in);
            }

            @Override
            public PositionSavedState[] newArray(int size) {
                return new PositionSavedState[size];
            }
        };

        /**
         * Offsets in the same "x,y" text, written and read as one string.
         */
        String position;

        public PositionSavedState(Parcelable superState) {
            super(superState);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeString(position);
        }

        public PositionSavedState(Parcel in) {
            super(in);
            position = in.readString();
        }
    }
}
