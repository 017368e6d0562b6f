/*
 * Binds a list of offers to cards inflated from the offer_item layout for a RecyclerView. The list
 * is held by reference, so its current size and order decide what shows. Binding sets the title,
 * loads the picture through the hosting screen when there is one, and reports a tap, with the
 * offer's id, to the context as an ItemSelectionCallback. The context must therefore be both an
 * AGActionBarActivity and an ItemSelectionCallback, or the casts throw ClassCastException.
 */
package adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cyrotia.audioguide.solothurn.R;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.activities.hotels.ItemSelectionCallback;

import java.util.ArrayList;

import offers.Offer;

/**
 * A business's special offers and banners, a card each with its picture and title; a tapped one
 * goes to the screen (ItemSelectionCallback) by its id.
 */
public class OffersAdapter extends RecyclerView.Adapter<OffersAdapter.OfferHolder> {
    private final ArrayList<Offer> offers;

    public OffersAdapter(ArrayList<Offer> offers) {
        this.offers = offers;
    }

    static final class OfferHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView title;

        OfferHolder(View view) {
            super(view);
            image = view.findViewById(R.id.offerImage);
            title = view.findViewById(R.id.offerTitle);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Each offer's own viewType is passed on, though onCreateViewHolder inflates the same
        // layout for every type.
        return offers.get(position).viewType;
    }

    @NonNull
    @Override
    public OfferHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new OfferHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.offer_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull OfferHolder holder, int position) {
        Offer offer = offers.get(position);
        holder.title.setText(offer.title);
        // Offers without a picture skip the load, and the image view is not reset here.
        if (offer.image != null) {
            ((AGActionBarActivity) holder.itemView.getContext()).showImage(offer.image, holder.image);
        }
        // The lambda captures the offer bound at this position, so a later rebind replaces it with
        // the new offer's id.
        holder.itemView.setOnClickListener(v -> ((ItemSelectionCallback) v.getContext()).onItemSelected(v, offer.id));
    }

    @Override
    public int getItemCount() {
        return offers.size();
    }
}
