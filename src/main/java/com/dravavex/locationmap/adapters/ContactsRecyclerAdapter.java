/*
 * Shows contacts in a RecyclerView and, if a network was available at construction, mixes in
 * native express ads. mItems holds both kinds of entry as Object: ContactModel for contact rows
 * and NativeExpressAdView for ad slots. getItemViewType decides from the position alone which kind
 * each slot holds, so the caller must put ad views at exactly those positions. onCreateViewHolder
 * builds a holder for the type, and onBindViewHolder casts the item to match and either fills the
 * contact row or mounts the ad. Clicks on contact rows reach the OnItemClickListener through one
 * shared listener.
 */
package com.dravavex.locationmap.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.google.android.gms.ads.NativeExpressAdView;
import com.dravavex.locationmap.R;
import com.dravavex.locationmap.model.ContactModel;
import com.dravavex.locationmap.utils.Utils;

import java.util.ArrayList;

public class ContactsRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private LayoutInflater mInflater;
    private TextDrawable.IBuilder mDrawableBuilder;
    private ArrayList<Object> mItems;
    private ColorGenerator mColorGenerator = ColorGenerator.MATERIAL;
    private OnItemClickListener mEventListener;
    /**
     * Fixed at construction. When it is false, every position is a contact row and the list must
     * hold only ContactModel entries.
     */
    private boolean isNetworkAvailable;
    private static final int CONTACT_VIEW_TYPE = 0;
    private static final int NATIVE_EXPRESS_AD_VIEW_TYPE = 1;


    private View.OnClickListener mItemViewOnClickListener;

    public ContactsRecyclerAdapter(Context context, ArrayList<Object> items, boolean isAvailable) {
        this.mInflater = LayoutInflater.from(context);
        mItems = items;
        isNetworkAvailable = isAvailable;
        mDrawableBuilder = TextDrawable.builder().round();

        mItemViewOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemViewClick(v);
            }
        };
    }

    private void onItemViewClick(View view) {
        if (mEventListener != null) {
            mEventListener.onItemClick(view);
        }
    }

    @Override
    public int getItemViewType(int position) {
        if(isNetworkAvailable)
        {
            // Ad slots are position 1 and every fifth position after it: 1, 6, 11, 16. Position 0
            // stays a contact because (0 - 1) % 5 is -1 in Java.
            return position == 1 || (position - 1) % 5 == 0
                    ? NATIVE_EXPRESS_AD_VIEW_TYPE
                    : CONTACT_VIEW_TYPE;
        }
        else
        {
            return CONTACT_VIEW_TYPE;
        }
    }


    @Override
    public int getItemCount() {
        // A null list makes size() throw; the catch turns that into a count of zero.
        try {
            return mItems.size();
        }
        catch (Exception e) {
            return 0;
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {

        // Any type other than the contact type, including unknown ones, gets the ad container.
        switch (position) {
            case NATIVE_EXPRESS_AD_VIEW_TYPE:
                // fall through
            default:
                View adContainer = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.native_express_ad_container, viewGroup, false);
                return new NativeExpressAdViewHolder(adContainer);

            case CONTACT_VIEW_TYPE:
                // Contact rows use row_contacts; the ids that ViewHolder looks up must exist in
                // that layout.
                return new ViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_contacts, viewGroup, false));
        }

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        // The type is recomputed from the position, so the casts below match the holder that
        // onCreateViewHolder built for the same type.
        int viewType = getItemViewType(position);
        Object item = mItems.get(position);

        // The tag is set for both kinds of row, so the row view gives back its ContactModel or its
        // ad view.
        holder.itemView.setTag(item);
       switch (viewType) {
            case NATIVE_EXPRESS_AD_VIEW_TYPE:
                Log.e("Pos",position+" type"+viewType);
                NativeExpressAdViewHolder nativeExpressHolder = (NativeExpressAdViewHolder) holder;
                // Throws ClassCastException if the entry at an ad position is not a
                // NativeExpressAdView.
                NativeExpressAdView nativeExpressAdView =
                        (NativeExpressAdView) item;

                ViewGroup adCardView = (ViewGroup) nativeExpressHolder.itemView;
                // A recycled container may still hold the ad from its earlier position; clearing
                // it first keeps one ad per container.
                if (adCardView.getChildCount() > 0) {
                    adCardView.removeAllViews();
                }

                // Add the native express ad to the container.
                adCardView.addView(nativeExpressAdView);
                break;
            case CONTACT_VIEW_TYPE:
            default:
                Log.e("Pos",position+" type"+viewType);
                // At a contact position the entry must be a ContactModel, or this cast throws.
                ContactModel contact = (ContactModel) item;
                ViewHolder contactHolder = (ViewHolder) holder;
                contactHolder.contactName.setText(contact.getName());
                contactHolder.contactMobile.setText(contact.getMobileNumber());
                contactHolder.tvLastUpdated.setText(Utils._convertDateTimeToLocal(contact.getLastUpdated()));
                contactHolder.tvLocationDetails.setText(contact.getAddress());


                try {
                    // An empty or null name throws here and the avatar is cleared, so no image
                    // from an earlier bind stays.
                    TextDrawable drawable = mDrawableBuilder.build(String.valueOf(contact.getName().charAt(0)), mColorGenerator.getColor(contact.getName()));
                    contactHolder.contactImage.setImageDrawable(drawable);
                } catch (Exception e) {
                    contactHolder.contactImage.setImageDrawable(null);
                }

                // Every contact row gets the same listener; the tag tells the receiver which
                // contact was clicked.
                contactHolder.itemView.setOnClickListener(mItemViewOnClickListener);
                contactHolder.itemView.setTag(mItems.get(position));

        }

    }


    /**
     * The {@link RecyclerView.ViewHolder} for a native express ad view.
     */
    public class NativeExpressAdViewHolder extends RecyclerView.ViewHolder {

        NativeExpressAdViewHolder(View view) {
            super(view);
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder{

        TextView contactName;
        TextView contactMobile;
        TextView tvLastUpdated;
        TextView tvLocationDetails;
        ImageView contactImage;

        public ViewHolder(View itemView) {
            super(itemView);
            contactName = (TextView) itemView.findViewById(R.id.textView1);
            contactMobile = (TextView) itemView.findViewById(R.id.textView2);
            tvLastUpdated = (TextView) itemView.findViewById(R.id.tvLastSync);
            tvLocationDetails = (TextView) itemView.findViewById(R.id.tvLocation);
            contactImage = (ImageView) itemView.findViewById(R.id.imageView1);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view);
    }

    /**
     * Replaces any earlier listener; passing null stops click callbacks.
     */
    public void setOnItemClickListener(OnItemClickListener eventListener) {
        this.mEventListener = eventListener;
    }



}
