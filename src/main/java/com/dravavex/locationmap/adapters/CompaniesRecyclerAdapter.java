/*
 * Lists CompanyModel entries, each row with a name, a description and an accept and a deny button.
 * Every bind attaches fresh click listeners to both buttons. These report the choice to the single
 * OnCompanyChooseListener set through setOnItemClickListener: 1 for accept or -1 for deny,
 * together with the company at the bound position. Until a listener is set, button taps do
 * nothing.
 */
package com.dravavex.locationmap.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.dravavex.locationmap.R;
import com.dravavex.locationmap.model.CompanyModel;

import java.util.ArrayList;

public class CompaniesRecyclerAdapter extends RecyclerView.Adapter<CompaniesRecyclerAdapter.ViewHolder> {

    private LayoutInflater mInflater;
    private TextDrawable.IBuilder mDrawableBuilder;
    private ArrayList<CompanyModel> mItems;
    private ColorGenerator mColorGenerator = ColorGenerator.MATERIAL;
    private OnCompanyChooseListener mEventListener;


    public CompaniesRecyclerAdapter(Context context, ArrayList<CompanyModel> items) {
        this.mInflater = LayoutInflater.from(context);
        mItems = items;
        mDrawableBuilder = TextDrawable.builder().round();
    }


    @Override
    public int getItemCount() {
        return mItems.size();
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {

        return new ViewHolder(mInflater.inflate(R.layout.row_company_list, viewGroup, false));

    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        holder.tvCompanyName.setText(mItems.get(position).getCompanyName());
        holder.tvCompanyDescription.setText(mItems.get(position).getCompanyDescription());
        // A new listener is set on every bind and replaces the one from the holder's earlier
        // position, so a recycled row reports the company it now shows.
        holder.btnAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mEventListener!=null) {
                    // Uses the position captured at bind time; for the row bound at position 3,
                    // accept sends option 1 with mItems.get(3).
                    mEventListener.onOptionSelected(1, mItems.get(position));
                }
            }
        });
        holder.btnDeny.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mEventListener!=null) {
                    mEventListener.onOptionSelected(-1, mItems.get(position));
                }
            }
        });
        // The tag lets code that holds only the row view find the CompanyModel it shows.
        holder.itemView.setTag(mItems.get(position));
    }


    public class ViewHolder extends RecyclerView.ViewHolder{

        TextView tvCompanyName;
        TextView tvCompanyDescription;
        Button btnAccept;
        Button btnDeny;


        public ViewHolder(View itemView) {
            super(itemView);
            tvCompanyName = (TextView) itemView.findViewById(R.id.tv_company_name);
            tvCompanyDescription = (TextView) itemView.findViewById(R.id.tv_company_desc);
            btnAccept = (Button) itemView.findViewById(R.id.btn_accept);
            btnDeny = (Button) itemView.findViewById(R.id.btn_deny);

        }
    }

    /**
     * Replaces any earlier listener; passing null turns the button callbacks off.
     */
    public void setOnItemClickListener(OnCompanyChooseListener eventListener) {
       mEventListener = eventListener;
    }

    /**
     * option is 1 for accept and -1 for deny; tag carries the CompanyModel from the adapter's
     * list, typed as Object.
     */
    public interface OnCompanyChooseListener {
        void onOptionSelected(int option, Object tag);
    }


}
