/*
 * Dialog preference that changes the clock size one step at a time with decrease and increase
 * buttons, plus a reset to 50. Each change is pushed at once to the running clock view through the
 * activity's shared service connection. The value is stored as an int only on OK. size is the
 * working value and savedSize is the fallback used on cancel. Both are filled by onSetInitialValue
 * before the dialog is used.
 */
package cymetix.gotdns.org.onscreenclock.pref;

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
 * A preference type that allows a user to choose the clock size
 */
public class SizePreference extends DialogPreference {

    private static final String TAG = SizePreference.class.getSimpleName();

    /**
     * Size as it was at setup or stored on OK; cancelling the dialog goes back to it.
     */
    private int savedSize;
    /**
     * Working size, sent to the clock on every change; it equals savedSize after
     * onSetInitialValue.
     */
    private int size;

    private final ClockServiceConnection serviceBinding;

    /**
     * @param context The context to use for creating this Preference
     * @param attrs Provides values of XML attributes
     */
    public SizePreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        setDialogLayoutResource(R.layout.size_dialog);
        // The context must be a MainActivity, so this preference can only be inflated there; any
        // other context fails the cast.
        serviceBinding = ((MainActivity)context).getClockConnection();
    }

    private void applySize(int size) {
        // When the service is unbound the change is only logged; the field still holds it, so the
        // next applySize sends the full size.
        if (serviceBinding.isConnected()) {
            ClockView clockView = serviceBinding.getService().getClockView();
            if (clockView != null) {
                clockView.setSize(size);
            }
        } else {
            Log.d(TAG, "service not bound yet");
        }
    }

    private void resetSize() {
        Log.d(TAG, "resetSize");
        // 50 matches the default used by onGetDefaultValue and getPersistedInt; it is stored only
        // on OK.
        size = 50;
        applySize(size);
    }

    private void adjustSize(int offset) {
        Log.d(TAG, "updating sizeDelta with " + offset);
        // No range is enforced. For example, from 50, three decrease presses give 47 and call
        // setSize(47).
        size += offset;
        applySize(size);
    }

    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);
    }

    @Override
    protected View onCreateDialogView() {
        View layout = super.onCreateDialogView();

        Button btnReset = layout.findViewById(R.id.resetButton);
        btnReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetSize();
            }
        });

        Button btnDec = layout.findViewById(R.id.decButton);
        btnDec.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adjustSize(-1);
            }
        });
        // A separate instance is created for each button and attached for both touch and key
        // input.
        AutoRepeatClickListener clickListener = new AutoRepeatClickListener(500, 50);
        btnDec.setOnTouchListener(clickListener);
        btnDec.setOnKeyListener(clickListener);

        Button btnInc = layout.findViewById(R.id.incButton);
        btnInc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adjustSize(1);
            }
        });
        clickListener =
                new AutoRepeatClickListener(500, 50);
        btnInc.setOnTouchListener(clickListener);
        btnInc.setOnKeyListener(clickListener);

        return layout;
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        if (positiveResult){
            // A later cancel in the same session goes back to the size just stored.
            savedSize = size;
            persistInt(size);

            // The confirmed size is also passed to Analytics.setUserProperty as text.
            Analytics.setUserProperty("clock_size", String.valueOf(size));
        } else {
            // Cancel restores the last stored size and re-applies it. For example, with 50 saved,
            // increasing to 55 and then cancelling sets size to 50 and calls setSize(50).
            size = savedSize;

            applySize(size);
        }
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        // A missing XML default becomes 50.
        return a.getInt(index, 50);
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Check whether we saved the state in onSaveInstanceState
        if (state == null || !state.getClass().equals(SizeSavedState.class)) {
            // Didn't save the state, so call superclass
            super.onRestoreInstanceState(state);
            return;
        }

        // Restore the state
        SizeSavedState myState = (SizeSavedState) state;
        super.onRestoreInstanceState(myState.getSuperState());
        // Only the working size is carried across recreation; savedSize keeps the value from setup
        // or the last OK, so a later cancel still returns to it.
        size = myState.size;
    }

    /* ~~~~~~~~~~~~~~~~~~~~~ */
    /* Handle rotation start */
    /* ~~~~~~~~~~~~~~~~~~~~~ */
    @Override
    protected Parcelable onSaveInstanceState() {
        // Save the instance state
        final Parcelable superState = super.onSaveInstanceState();
        // With persistence on, the working size is not carried.
        if (isPersistent()) {
            // No need to save instance state since it's persistent
            return superState;
        }

        final SizeSavedState myState = new SizeSavedState(superState);
        myState.size = size;
        return myState;
    }

    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        if (restoreValue) {
            // restoreValue true reads the stored int; otherwise the default is written at once, so
            // savedSize and storage agree from the start.
            savedSize = getPersistedInt(50);
        } else {
            // defaultValue is the Integer returned by onGetDefaultValue.
            savedSize = (Integer) defaultValue;
            persistInt(savedSize);
        }

        size = savedSize;
    }

    // ~~~~~~~~~~~~ //
    // Saved State  //
    // ~~~~~~~~~~~~ //

    private static class SizeSavedState extends BaseSavedState {
        // Standard creator object using an instance of this class
        public static final Creator<SizeSavedState> CREATOR = new Creator<SizeSavedState>() {

            @Override
            public SizeSavedState createFromParcel(Parcel in) {
                return new SizeSavedState(in);
            }

            @Override
            public SizeSavedState[] newArray(int size) {
                return new SizeSavedState[size];
            }
        };

        /**
         * Written and read as a single int in the same order.
         */
        int size;

        public SizeSavedState(Parcelable superState) {
            super(superState);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(size);
        }

        public SizeSavedState(Parcel in) {
            super(in);
            size = in.readInt();
        }
    }
}
