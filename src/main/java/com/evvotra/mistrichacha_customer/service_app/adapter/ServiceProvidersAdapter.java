/*
 * Lists service providers in a RecyclerView with a search filter, and carries the customer's
 * pending service request details through to the provider screen. The constructor receives the
 * provider list plus every request field as strings. The list is stored twice:
 * serviceProvidersList for what is shown, and serviceProvidersListNew as the full source that
 * filtering reads. Each bind loads the profile image with Glide, shows or hides the authority and
 * verified badges, and sets a click handler that bundles all request strings and the tapped
 * provider into an Intent for ProviderDetailsActivity. getFilter returns a ValueFilter that
 * narrows serviceProvidersList by business name, address or first name and then redraws the whole
 * list.
 */
package com.evvotra.mistrichacha_customer.service_app.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatRatingBar;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.evvotra.mistrichacha_customer.R;
import com.evvotra.mistrichacha_customer.service_app.activities.ProviderDetailsActivity;
import com.evvotra.mistrichacha_customer.service_app.model.ServiceProviders;

import java.util.ArrayList;
import java.util.List;

public class ServiceProvidersAdapter extends RecyclerView.Adapter<ServiceProvidersAdapter.MyViewHolder> implements Filterable {

    public static String TAG = ServiceProvidersAdapter.class.getSimpleName();
    /**
     * The list currently on screen. It starts as the same object as serviceProvidersListNew and is
     * replaced by each filter result.
     */
    public List<ServiceProviders> serviceProvidersList;
    Context context;
    ValueFilter valueFilter;
    /**
     * Request details entered earlier, kept only to forward them as Intent extras on click. The
     * constructor overwrites every one of these initial values.
     */
    String name = "", address = "", contact = "", stateId = "", cityId = "", brandId = "", categoryId = "",
            modelId = "", problemId = "", issue = "", serviceDate = "", serviceTime = "", warrantyId = "", requestType = "";
    String strBill = "", strWarrantyCard = "", serviceType = "", manufacturerId = "", modelManufacturerId, isBill, requirement = "", customServiceId = "", flag = "", requestId = "";
    /**
     * Full, unfiltered list. performFiltering always reads from here, so clearing the search
     * brings back every provider.
     */
    public List<ServiceProviders> serviceProvidersListNew;
    String billUrl = "", gstNumber = "", businessDetails = "";

    public ServiceProvidersAdapter(Context context, List<ServiceProviders> serviceProvidersList, String name,
                                   String address, String contact, String stateId, String cityId, String brandId, String categoryId,
                                   String modelId, String problemId, String issue, String serviceDate, String serviceTime,
                                   String warrantyId, String requestType, String strBill, String strWarrantyCard, String serviceType,
                                   String manufacturerId, String modelManufacturerId, String isBill, String requirement, String customServiceId,
                                   String flag, String requestId, String billUrl, String gstNumber, String businessDetails) {
        this.serviceProvidersList = serviceProvidersList;
        // Both fields point to the same list object, so until a filter publishes results the shown
        // list and the full list are identical.
        this.serviceProvidersListNew = serviceProvidersList;
        this.context = context;

        this.name = name;
        this.address = address;
        this.contact = contact;
        this.stateId = stateId;
        this.cityId = cityId;
        this.brandId = brandId;
        this.categoryId = categoryId;
        this.modelId = modelId;
        this.problemId = problemId;
        this.issue = issue;
        this.serviceDate = serviceDate;
        this.serviceTime = serviceTime;
        this.warrantyId = warrantyId;
        this.requestType = requestType;
        this.strBill = strBill;
        this.strWarrantyCard = strWarrantyCard;
        this.serviceType = serviceType;
        this.manufacturerId = manufacturerId;
        this.modelManufacturerId = modelManufacturerId;
        this.isBill = isBill;
        this.requirement = requirement;
        this.customServiceId = customServiceId;
        this.flag = flag;
        this.requestId = requestId;
        this.billUrl = billUrl;
        this.gstNumber = gstNumber;
        this.businessDetails = businessDetails;

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View itemView = inflater.inflate(R.layout.item_service_providers, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {

        final ServiceProviders serviceProviders = serviceProvidersList.get(position);
        try {
            // Memory and disk caching are both turned off, so the image is fetched again on every
            // bind, with the placeholder shown until it arrives.
            Glide.with(context).load(serviceProviders.getProfileImage())
                    .placeholder(R.drawable.icon_image_placeholder)
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(holder.ivProviderImage);

            holder.tvBusinessName.setText(serviceProviders.getBusinessName());
            // Only an authority value of exactly 1 shows the authorized label. Any other number
            // hides both the label and its container.
            if (serviceProviders.getAuthority() == 1) {
                holder.tvAuthority.setText(context.getResources().getString(R.string.authorized));
                holder.tvAuthority.setVisibility(View.VISIBLE);
                holder.llAuthority.setVisibility(View.VISIBLE);
            } else {
                holder.tvAuthority.setVisibility(View.GONE);
                holder.llAuthority.setVisibility(View.GONE);
            }

            // A provider whose verified flag is "Y" (in any case) gets the verified badge and a
            // one-line address. Otherwise the address may take two lines.
            if (serviceProviders.getIsVerified().equalsIgnoreCase("Y")) {
                holder.lytVerified.setVisibility(View.VISIBLE);
                holder.tvAddress.setMaxLines(1);
            } else {
                holder.lytVerified.setVisibility(View.GONE);
                holder.tvAddress.setMaxLines(2);
            }

            holder.tvContact.setText(context.getResources().getString(R.string.contact) + " : " + serviceProviders.getContact());
            holder.tvAddress.setText(serviceProviders.getAddress());
            holder.rbAvgRating.setRating(serviceProviders.getAvgRating());

        } catch (Exception e) {
            // A throw at any step skips the remaining setters for this row only; the click handler
            // below is still attached.
            e.printStackTrace();
        }

        // Each bind replaces the listener, so a tap forwards the provider most recently bound to
        // this holder.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Intent intent = new Intent(context, ProviderDetailsActivity.class);

                    intent.putExtra("name", name);
                    intent.putExtra("address", address);
                    intent.putExtra("mobile", contact);
                    // String.valueOf on a String reference returns the text "null" for a null
                    // value. These five id keys therefore never carry null, unlike the keys put
                    // directly.
                    intent.putExtra("state_id", String.valueOf(stateId));
                    intent.putExtra("city_id", String.valueOf(cityId));
                    intent.putExtra("brand_id", String.valueOf(brandId));
                    intent.putExtra("category_id", String.valueOf(categoryId));
                    intent.putExtra("model_id", String.valueOf(modelId));
                    intent.putExtra("problem_id", problemId);
                    intent.putExtra("issue", issue);
                    intent.putExtra("date", serviceDate);
                    intent.putExtra("time", serviceTime);
                    intent.putExtra("warranty_id", warrantyId);
                    intent.putExtra("request_type", requestType);
                    intent.putExtra("str_bill", strBill);
                    intent.putExtra("str_warranty_card", strWarrantyCard);
                    intent.putExtra("service_type", serviceType);
                    intent.putExtra("manufacturer_id", manufacturerId);
                    intent.putExtra("model_manufacturer_id", modelManufacturerId);
                    intent.putExtra("is_bill", isBill);
                    intent.putExtra("bill_url", billUrl);
                    intent.putExtra("flag", flag);
                    intent.putExtra("requirement", requirement);
                    intent.putExtra("service_id", customServiceId);
                    // The tapped provider goes under "data". All other extras are the same for
                    // every row, since they come from the constructor.
                    intent.putExtra("data", serviceProviders);
                    intent.putExtra("request_id", requestId);
                    intent.putExtra("customer_gst_number", gstNumber);
                    intent.putExtra("business_details", businessDetails);


                    context.startActivity(intent);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return serviceProvidersList.size();
    }

    @Override
    public Filter getFilter() {

        // A new ValueFilter is made on each call and kept in valueFilter. It holds no state of its
        // own and works on the adapter's two lists directly.
        valueFilter = new ValueFilter();
        return valueFilter;
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position gives each row its own view type, so holders are reused only for
        // the same position. The same layout is inflated for every type.
        return position;
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so after filtering the same id can refer to a different provider.
        return position;
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout lyt_parent, llAuthority, lytVerified;
        private TextView tvBusinessName, tvAddress, tvContact, tvAuthority;
        private ImageView ivProviderImage;
        private AppCompatRatingBar rbAvgRating;

        public MyViewHolder(View view) {
            super(view);
            lyt_parent = view.findViewById(R.id.lyt_parent);
            llAuthority = view.findViewById(R.id.llAuthority);
            tvBusinessName = view.findViewById(R.id.tvBusinessName);
            tvAuthority = view.findViewById(R.id.tvAuthority);
            tvAddress = view.findViewById(R.id.tvAddress);
            tvContact = view.findViewById(R.id.tvContact);
            ivProviderImage = view.findViewById(R.id.ivProviderImage);
            lytVerified = view.findViewById(R.id.lytVerified);
            rbAvgRating = view.findViewById(R.id.rbAvgRating);

        }
    }

    private class ValueFilter extends Filter {

        //Invoked in a worker thread to filter the data according to the constraint.
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            // A null or empty constraint returns the full list, undoing any earlier filter.
            if (constraint != null && constraint.length() > 0) {
                List<ServiceProviders> filterList = new ArrayList<>();
                for (int i = 0; i < serviceProvidersListNew.size(); i++) {
                    // Matching is a case-insensitive substring test on business name, address and
                    // first name. For example, "SHA" matches a business named "Sharma
                    // Electronics", because both sides are lower-cased to "sha" and "sharma
                    // electronics" before contains runs.
                    if ((serviceProvidersListNew.get(i).getBusinessName().toLowerCase()).contains(constraint.toString().toLowerCase())
                            || (serviceProvidersListNew.get(i).getAddress().toLowerCase()).contains(constraint.toString().toLowerCase())
                            || (serviceProvidersListNew.get(i).getfName().toLowerCase()).contains(constraint.toString().toLowerCase())) {

                        filterList.add(serviceProvidersListNew.get(i));
                    }
                }

                results.count = filterList.size();
                results.values = filterList;
            } else {
                results.count = serviceProvidersListNew.size();
                results.values = serviceProvidersListNew;
            }
            return results;
        }

        //Invoked in the UI thread to publish the filtering results in the user interface.
        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // The shown list is swapped for the filtered one and every row is redrawn.
            // serviceProvidersListNew stays untouched, so the next filter still searches
            // everything.
            serviceProvidersList = (ArrayList<ServiceProviders>) results.values;
            notifyDataSetChanged();
        }
    }
}
