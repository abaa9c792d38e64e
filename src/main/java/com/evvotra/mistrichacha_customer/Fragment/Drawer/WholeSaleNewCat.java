/*
 * Shows a vertical menu of categories next to a two-column grid holding the selected category's
 * subcategories. On creation it requests the category list, drops entries whose status is 0, and
 * loads the subcategories of the first remaining entry. Tapping a menu entry loads that entry's
 * subcategories into the same grid with a freshly built adapter. Both requests share the API
 * client, the connectivity check and the llMain container, whose background and visibility switch
 * between the no-data image and the grid.
 */
package com.evvotra.mistrichacha_customer.Fragment.Drawer;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.evvotra.mistrichacha_customer.Adapter.DrawerCategoryAdapter;
import com.evvotra.mistrichacha_customer.Adapter.WholesaleCatNewAdapter;
import com.evvotra.mistrichacha_customer.Adapter.WholesaleNewSubCatAdapter;
import com.evvotra.mistrichacha_customer.Comman.ConnectionDetector;
import com.evvotra.mistrichacha_customer.Model.CategoryModel;
import com.evvotra.mistrichacha_customer.Model.WholesaleSubCatModel;
import com.evvotra.mistrichacha_customer.Networkmanager.APIClient;
import com.evvotra.mistrichacha_customer.Networkmanager.APIInterface;
import com.evvotra.mistrichacha_customer.R;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class WholeSaleNewCat extends Fragment {

    /**
     * recyclerView is the subcategory grid; recycleview_menu is the category menu list.
     */
    RecyclerView recyclerView, recycleview_menu;
    ConnectionDetector cd;
    APIInterface apiInterface;
    DrawerCategoryAdapter drawerCategoryAdapter;
    WholesaleCatNewAdapter wholesaleCatNewAdapter;
    LinearLayout llmain;
    WholesaleNewSubCatAdapter wholesaleNewSubCatAdapter;
    String firstId;
    private ShimmerFrameLayout mShimmerViewContainer;

    /**
     * Wires both lists, then starts the category request. The arguments bundle must be set before
     * this runs, because the log calls read "fromMenu" and "rowIndex" from it before any request
     * is made.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wholesale_new_cat, container, false);
        cd = new ConnectionDetector(getActivity());
        apiInterface = APIClient.getClient().create(APIInterface.class);
        llmain = view.findViewById(R.id.llMain);

        recyclerView = view.findViewById(R.id.recycleview);
        recycleview_menu = view.findViewById(R.id.recycleview_menu);


        recyclerView.setHasFixedSize(true);
        // A span count of 2 lays the subcategory cards out in two columns.
        GridLayoutManager mGridLayoutManager = new GridLayoutManager(getActivity(), 2);
        recyclerView.setLayoutManager(mGridLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());


        LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(getActivity());
        recycleview_menu.setLayoutManager(mLinearLayoutManager);
        recycleview_menu.setItemAnimator(new DefaultItemAnimator());
        Log.w("WTAG","new From activity===>"+getArguments().getString("fromMenu"));
        Log.w("WTAG","new From id===>"+getArguments().getString("rowIndex"));
        // The request is asynchronous, so the view is returned empty and filled later by the
        // callbacks.
        retro();
        return view;

    }



    /**
     * Loads the category menu and then the first category's grid. Without a connection it only
     * shows a toast and never retries. The try block covers only the enqueue step, since the
     * callbacks run later, outside it.
     */
    private void retro() {
        try
        {
            if (!cd.isConnectingToInternet())
            {
                Toast.makeText(getActivity(), "Internet connection not available...", Toast.LENGTH_SHORT).show();
            } else
            {
                apiInterface.getCategory().enqueue(new Callback<CategoryModel>() {
                    @Override
                    public void onResponse(Call<CategoryModel> call, Response<CategoryModel> response) {

                        CategoryModel categoryModel = response.body();


                        // An HTTP error has no body: the UI is left as a failure leaves it.
                        if (categoryModel == null) {
                            return;
                        }
                        // An empty list gives the no-data background and leaves the menu without
                        // an adapter.
                        if (categoryModel.category_list.size() == 0) {
                            llmain.setBackgroundResource(R.drawable.nodatafull);
                        } else {

                            ArrayList<CategoryModel.datalist> activeCategories = new ArrayList<>();

                            activeCategories.clear();

                                // keep only active categories
                                for (int i = 0; i < categoryModel.category_list.size(); i++) {
                                    // Example: statuses [1, 0, 2] keep the first and third
                                    // entries, so the menu shows two rows.
                                    if(categoryModel.category_list.get(i).status != 0) {
                                        activeCategories.add(categoryModel.category_list.get(i));
                                    }
                                }

                                // The menu adapter receives this list and the "fromMenu" and
                                // "rowIndex" arguments from the caller.
                                wholesaleCatNewAdapter = new WholesaleCatNewAdapter(activeCategories, getActivity(),getArguments().getString("fromMenu") ,getArguments().getString("rowIndex"));

                                recycleview_menu.setAdapter(wholesaleCatNewAdapter);

                            wholesaleCatNewAdapter.setOnItemClickListner(new WholesaleCatNewAdapter.OnItemClickListner() {
                                @Override
                                public void onCatClick(int position, LinearLayout llCategory, int rowIndex) {
                                    // The position counts within activeCategories, the filtered
                                    // list, not within the server's full list.
                                    Log.w("IDTAG","ID of Cat===>"+activeCategories.get(position).id);
                                    // Each tap starts its own request. If two replies arrive out
                                    // of order, the grid shows whichever came last.
                                    getMySubCategory(activeCategories.get(position).id,activeCategories.get(position).slug);
                                }
                            });

                            // The grid is filled straight away from the menu's first entry.
                            if (activeCategories.size() > 0) {
                                // If every category is inactive, nothing is loaded, and the grid
                                // stays blank without the no-data image.
                                getMySubCategory(activeCategories.get(0).id,activeCategories.get(0).slug);
                            }
                        }

                    }

                    @Override
                    public void onFailure(Call<CategoryModel> call, Throwable t) {
                        // A failed request only cancels the call: no message is shown and the UI
                        // stays as it was.
                        call.cancel();
                    }
                });
            }

        }catch (Exception ex){
        }
    }


    /**
     * Fetches one category's subcategories into the grid. catSlug is not sent to the server; it is
     * handed to the grid adapter.
     */
    private void getMySubCategory(String catid,String catSlug)
    {
        try
        {
            if (!cd.isConnectingToInternet())
            {
                Toast.makeText(getActivity(), "Internet connection not available...", Toast.LENGTH_SHORT).show();
            } else
            {
                apiInterface.getSubCat(catid).enqueue(new Callback<WholesaleSubCatModel>() {
                    @Override
                    public void onResponse(Call<WholesaleSubCatModel> call, Response<WholesaleSubCatModel> response) {

                        WholesaleSubCatModel subCategoryModel = response.body();
                        if (subCategoryModel == null) {
                            return;
                        }

                        // With no subcategories, the container is shown with the no-data image and
                        // the grid is hidden. An empty adapter is also installed, so the previous
                        // category's items do not linger.
                        if (subCategoryModel.subcategories.size() == 0) {
                            ArrayList<WholesaleSubCatModel.WholsesaleNewDataListModel> lmSub = new ArrayList<>();
                                    llmain.setVisibility(View.VISIBLE);
                                    recyclerView.setVisibility(View.GONE);

                                    llmain.setBackgroundResource(R.drawable.nodatafull);

                                    wholesaleNewSubCatAdapter = new WholesaleNewSubCatAdapter(lmSub, getActivity(), getArguments().getString("fromMenu"),catSlug);
                                    recyclerView.setAdapter(wholesaleNewSubCatAdapter);

                        } else {

                            // With subcategories, the container is hidden and its background
                            // blanked, so the no-data image from an earlier empty category
                            // disappears.
                            llmain.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.VISIBLE);

                            llmain.setBackgroundResource(R.drawable.blank);

                            ArrayList lmSub = new ArrayList<>();

                            // keep only active subcategories
                            for (int i = 0; i < subCategoryModel.subcategories.size(); i++) {
                                // If every subcategory is inactive, lmSub ends up empty while the
                                // grid stays visible. The grid then shows nothing instead of the
                                // no-data image.
                                if(subCategoryModel.subcategories.get(i).status != 0) {
                                    lmSub.add(subCategoryModel.subcategories.get(i));
                                }
                            }

                            // The adapter gets the caller's "fromMenu" value and this category's
                            // slug.
                            wholesaleNewSubCatAdapter = new WholesaleNewSubCatAdapter(lmSub, getActivity(),getArguments().getString("fromMenu"),catSlug );

                            recyclerView.setAdapter(wholesaleNewSubCatAdapter);
                          }
                    }

                    @Override
                    public void onFailure(Call<WholesaleSubCatModel> call, Throwable t) {
                        // As with the category request, a failure leaves the grid showing the
                        // previous category's results.
                        call.cancel();
                    }
                });
            }

        }catch (Exception ex){
        }
    }


}
