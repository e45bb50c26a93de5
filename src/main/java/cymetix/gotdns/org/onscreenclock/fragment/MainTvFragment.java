/*
 * Shows a leanback browse screen with a single "preferences" row holding one settings icon, and
 * opens MainActivity when that icon is clicked. setupRows builds the outer row adapter, addRow
 * wraps a list of IconItem into a headed ListRow, and this fragment registers itself as the click
 * listener. Clicks are routed by the item's title resource id.
 */
package cymetix.gotdns.org.onscreenclock.fragment;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.leanback.app.BrowseFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;
import androidx.leanback.widget.OnItemViewClickedListener;

import java.util.LinkedList;
import java.util.List;

import cymetix.gotdns.org.onscreenclock.IconItem;
import cymetix.gotdns.org.onscreenclock.IconItemPresenter;
import cymetix.gotdns.org.onscreenclock.R;
import cymetix.gotdns.org.onscreenclock.activity.MainActivity;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class MainTvFragment extends BrowseFragment implements OnItemViewClickedListener {

    private static final String TAG = MainTvFragment.class.getSimpleName();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after super.onActivityCreated, so the fragment is attached to its activity when
        // setupRows reads string resources.
        setupRows();
        setOnItemViewClickedListener(this);
    }

    // prepare the UI
    private void setupRows() {
        // The outer adapter holds ListRow objects; ListRowPresenter draws each one as a header
        // plus a horizontal list, drawn by that row's own presenter.
        ArrayObjectAdapter rowsAdapter = new ArrayObjectAdapter(
                new ListRowPresenter());

        addRow(getResources().getString(R.string.preferences), buildSettingsItems(), rowsAdapter,
                new IconItemPresenter(), 1);

        setAdapter(rowsAdapter);
    }

    /**
     * Copies the items in list order into a new adapter bound to presenter, then appends a ListRow
     * whose header id is idx; an empty list still adds a header with no items.
     */
    private void addRow(String title, List<IconItem> data, ArrayObjectAdapter rowsAdapter, Presenter presenter, int idx) {
        ArrayObjectAdapter listRowAdapter = new ArrayObjectAdapter(presenter);

        for (IconItem item : data) {
            listRowAdapter.add(item);
        }

        HeaderItem header = new HeaderItem(idx, title);
        rowsAdapter.add(new ListRow(header, listRowAdapter));
    }

    private List<IconItem> buildSettingsItems() {
        List<IconItem> items = new LinkedList<>();
        items.add(new IconItem(R.string.settings, R.drawable.icn_settings));
        return items;
    }

    @Override
    public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder,
                  Row row) {
        Log.d(TAG, "item clicked " + item.toString());
        // The cast relies on every item being an IconItem, which holds for the only row setupRows
        // adds.
        IconItem iconItem = (IconItem) item;

        // Items are matched by title string id, so a new item needs its own title id and a branch
        // here; any other item is only logged.
        if (iconItem.getTitleResId() == R.string.settings) {
            startActivity(new Intent(this.getActivity(), MainActivity.class));
        }
    }
}
