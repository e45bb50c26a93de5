/*
 * Turns IconItem entries into ImageCardView cards for the leanback start screen.
 * onCreateViewHolder builds an empty focusable card, onBindViewHolder fills its title and image
 * from the item's resource ids, and onUnbindViewHolder drops the image before the card is reused.
 */
package cymetix.gotdns.org.onscreenclock;

import android.view.ViewGroup;

import androidx.leanback.widget.ImageCardView;
import androidx.leanback.widget.Presenter;

/**
 * Shows an IconItem as a card with its title and icon.
 */
public class IconItemPresenter extends Presenter {

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        ImageCardView card = new ImageCardView(parent.getContext());
        // Focusable in both modes so that either a d-pad or a touch can select the card.
        card.setFocusable(true);
        card.setFocusableInTouchMode(true);
        return new ViewHolder(card);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {
        // Any item that is not an IconItem fails this cast with a ClassCastException.
        IconItem iconItem = (IconItem) item;
        ImageCardView card = (ImageCardView) viewHolder.view;
        card.setTitleText(card.getContext().getString(iconItem.getTitleResId()));
        card.setMainImage(card.getContext().getResources().getDrawable(iconItem.getIconResId()));
    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {
        ((ImageCardView) viewHolder.view).setMainImage(null);
    }
}
