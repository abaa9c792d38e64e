/*
 * Menu screen whose rows open web pages, other activities and host tabs, change the app language,
 * open the store listing and log out. onAttach keeps the context, and onCreateView runs init. init
 * fills the language names, shows the app version and the stored language, and routes every row's
 * click to onClick. onClick dispatches on the view id. Web rows go through links to
 * WebViewActivity. The language row goes through showLanguageDialog, which saves the choice,
 * applies it and restarts the host activity. The log-out row goes through showDialog, which first
 * builds its styled message with setSpan.
 */
package com.evvotra.mistrichacha_customer.service_app.fragments;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import com.evvotra.mistrichacha_customer.R;
import com.evvotra.mistrichacha_customer.service_app.activities.EditProfileActivity;
import com.evvotra.mistrichacha_customer.service_app.activities.MainActivity1;
import com.evvotra.mistrichacha_customer.service_app.activities.ManageProductsActivity;
import com.evvotra.mistrichacha_customer.service_app.activities.ProfileActivity;
import com.evvotra.mistrichacha_customer.service_app.activities.ServiceCenterLocatorActivity;
import com.evvotra.mistrichacha_customer.service_app.activities.ViewQueriesActivity;
import com.evvotra.mistrichacha_customer.service_app.activities.WebViewActivity;
import com.evvotra.mistrichacha_customer.service_app.util.Constants;
import com.evvotra.mistrichacha_customer.service_app.util.CustomTypefaceSpan;
import com.evvotra.mistrichacha_customer.service_app.util.IntentFlags;
import com.evvotra.mistrichacha_customer.service_app.util.LocaleHelper;
import com.evvotra.mistrichacha_customer.service_app.util.PrefManager;
import com.evvotra.mistrichacha_customer.service_app.util.Tools;

public class MoreFragment extends Fragment implements View.OnClickListener{

    /**
     * Set in onAttach before onCreateView, so init, the dialogs and every intent built here can
     * use it.
     */
    private Context context;
    private LinearLayout lytAboutUs, lytContactUs, lytProfile, lytEditProfile, lytChooseLanguage,
            lytQueries, lytCheckUpdate, lytLogOut, lytManageProducts, lytServiceCenters, lytInstallations, lytServices, lytTerms;
    private String newNotification = "false";

    private Typeface typeface;
    private String font;
    private SpannableString spannableString;
    private String singleChoiceSelected;
    /**
     * Display names in the order en, hi, mr. showLanguageDialog maps the stored codes to indexes
     * 0, 1 and 2 of this array, so the array and that mapping must change together.
     */
    private String[] LANGUAGES = {};
    /**
     * Kept between dialogs. If the stored language matches none of the three codes, the previous
     * index stays, which is 0 (English) the first time.
     */
    int selectedElement;
    private TextView tvSelectedLanguage, tvVersion;
    private ProgressDialog progressDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_more, container, false);
        init(view);
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    private void init(View view) {

        typeface = ResourcesCompat.getFont(context,R.font.montserrat_medium);
        // Holds the String.valueOf text of the same Typeface. Both values are passed to
        // CustomTypefaceSpan in setSpan.
        font = String.valueOf(ResourcesCompat.getFont(context, R.font.montserrat_medium));

        // Built here rather than at the field declaration, because getResources throws before the
        // fragment is attached.
        LANGUAGES = new String[] {
                getResources().getString(R.string.english),
                getResources().getString(R.string.hindi),
                getResources().getString(R.string.marathi)
        };

        lytAboutUs = view.findViewById(R.id.lytAboutUs);
        lytContactUs = view.findViewById(R.id.lytContactUs);
        lytProfile = view.findViewById(R.id.lytProfile);
        lytEditProfile = view.findViewById(R.id.lytEditProfile);
        lytManageProducts = view.findViewById(R.id.lytManageProducts);
        lytServiceCenters = view.findViewById(R.id.lytServiceCenters);
        lytChooseLanguage = view.findViewById(R.id.lytChooseLanguage);
        lytQueries = view.findViewById(R.id.lytQueries);
        lytCheckUpdate = view.findViewById(R.id.lytCheckUpdate);
        lytLogOut = view.findViewById(R.id.lytLogOut);
        lytInstallations = view.findViewById(R.id.lytInstallations);
        lytServices = view.findViewById(R.id.lytServices);
        lytTerms = view.findViewById(R.id.lytTerms);

        tvVersion = view.findViewById(R.id.tvVersion);
        tvSelectedLanguage = view.findViewById(R.id.tvSelectedLanguage);

        tvVersion.setText(Tools.getAppVersion(context));

        // Matches the stored code case-insensitively against the en, hi and mr strings. Any other
        // value leaves the label with its layout text.
        if (new PrefManager(context).getLanguage().equalsIgnoreCase(getResources().getString(R.string.en))) {
            tvSelectedLanguage.setText(getResources().getString(R.string.english));
        } else if (new PrefManager(context).getLanguage().equalsIgnoreCase(getResources().getString(R.string.hi))) {
            tvSelectedLanguage.setText(getResources().getString(R.string.hindi));
        } else if (new PrefManager(context).getLanguage().equalsIgnoreCase(getResources().getString(R.string.mr))) {
            tvSelectedLanguage.setText(getResources().getString(R.string.marathi));
        }

        lytAboutUs.setOnClickListener(this);
        lytContactUs.setOnClickListener(this);
        lytProfile.setOnClickListener(this);
        lytEditProfile.setOnClickListener(this);
        lytManageProducts.setOnClickListener(this);
        lytServiceCenters.setOnClickListener(this);
        lytChooseLanguage.setOnClickListener(this);
        lytQueries.setOnClickListener(this);
        lytCheckUpdate.setOnClickListener(this);
        lytLogOut.setOnClickListener(this);
        lytInstallations.setOnClickListener(this);
        lytServices.setOnClickListener(this);
        lytTerms.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // View ids without a case reach default and do nothing.
        switch (v.getId()){
            case R.id.lytAboutUs:
                // The About, Contact and Terms rows pass MAIN_URL plus their own path, together
                // with a flag, to links.
                links(Constants.MAIN_URL + Constants.aboutUs, IntentFlags.ABOUT_US);
                break;
            case R.id.lytContactUs:
                links(Constants.MAIN_URL + Constants.contactUs, IntentFlags.CONTACT_US);
                break;
            case R.id.lytProfile:
                startActivity(new Intent(context, ProfileActivity.class));
                break;
            case R.id.lytEditProfile:
                startActivity(new Intent(context, EditProfileActivity.class));
                break;
            case R.id.lytManageProducts:
                startActivity(new Intent(context, ManageProductsActivity.class));
                break;
            case R.id.lytServiceCenters:
                startActivity(new Intent(context, ServiceCenterLocatorActivity.class));
                break;
            case R.id.lytChooseLanguage:
                showLanguageDialog();
                break;
            case R.id.lytQueries:
                startActivity(new Intent(context, ViewQueriesActivity.class));
                break;
            case R.id.lytCheckUpdate:
                openStore();
                break;
            case R.id.lytLogOut:
                showDialog();
                break;
            case R.id.lytTerms:
                links(Constants.MAIN_URL + Constants.termsAndConditions, IntentFlags.termsAndConditions);
                break;
            // This cast and the one for services need the host to be MainActivity1; any other host
            // throws ClassCastException.
            case R.id.lytInstallations:
                ((MainActivity1) getActivity()).selectTab(R.id.navigation_installations);
                break;
            case R.id.lytServices:
                ((MainActivity1) getActivity()).selectTab(R.id.navigation_services);
                break;

            default:
                break;
        }
    }

    /**
     * Starts WebViewActivity with the full address in the url extra and the caller's flag in the
     * flag extra.
     */
    public void links(String url, String flag) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("flag", flag);
        startActivity(intent);
    }

    /**
     * Preselects the current language by mapping the stored code to its index, then shows a
     * single-choice list.
     */
    private void showLanguageDialog() {
        if (new PrefManager(context).getLanguage().equalsIgnoreCase(getResources().getString(R.string.en))) {
            selectedElement = 0;
        } else if (new PrefManager(context).getLanguage().equalsIgnoreCase(getResources().getString(R.string.hi))) {
            selectedElement = 1;
        } else if (new PrefManager(context).getLanguage().equalsIgnoreCase(getResources().getString(R.string.mr))) {
            selectedElement = 2;
        }

        final AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setTitle(getResources().getText(R.string.choose_language));
        alert.setCancelable(true);
        // Tapping an item applies it at once and closes the dialog; there is no confirm button.
        alert.setSingleChoiceItems(LANGUAGES, selectedElement,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        singleChoiceSelected = LANGUAGES[which];
                        selectedElement = which;
                        dialog.dismiss();

                        // The chosen display name is matched back to its code. Because LANGUAGES
                        // is built from the same strings, picking index 1 matches the Hindi name
                        // and stores the hi code.
                        if (singleChoiceSelected.equalsIgnoreCase(getResources().getString(R.string.english))) {
                            new PrefManager(context).setLanguage(getResources().getString(R.string.en));
                            tvSelectedLanguage.setText(getResources().getString(R.string.english));
                        } else if (singleChoiceSelected.equalsIgnoreCase(getResources().getString(R.string.hindi))) {
                            new PrefManager(context).setLanguage(getResources().getString(R.string.hi));
                            tvSelectedLanguage.setText(getResources().getString(R.string.hindi));
                        } else if (singleChoiceSelected.equalsIgnoreCase(getResources().getString(R.string.marathi))) {
                            new PrefManager(context).setLanguage(getResources().getString(R.string.mr));
                            tvSelectedLanguage.setText(getResources().getString(R.string.marathi));
                        }

                        // Apply the new locale and restart the host activity
                        LocaleHelper.setLocale(context, new PrefManager(context).getLanguage());
                        // The host is relaunched with the intent that first started it, so its
                        // screens rebuild in the new locale. Picking the language already selected
                        // restarts it too.
                        getActivity().finish();
                        startActivity(getActivity().getIntent());
                    }
                });
        // Cancelable, so dismissing it without tapping an item leaves the language and the host
        // untouched.
        alert.show();
    }

    private void showDialog() {
        // setSpan must run first, because the dialog message reads the spannableString field that
        // setSpan fills.
        setSpan(getResources().getString(R.string.are_you_sure_you_want_to_log_out));
        new AlertDialog.Builder(context)
                .setMessage(spannableString)
                .setPositiveButton(context.getResources().getString(R.string.yes),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                                // Yes clears the stored login flag and finishes the host activity;
                                // No only closes the dialog.
                                new PrefManager(context).saveIsLoggedIn(false);
                                getActivity().finish();
                            }
                        })

                .setNegativeButton(context.getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }

    private void openStore(){
        // Opens the store listing for this app's own package name through the market scheme, or
        // its web page when no app handles that scheme.
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName())));
        }
    }

    /**
     * Spans the whole text from 0 to its length. EXCLUSIVE_EXCLUSIVE keeps text inserted later at
     * either end out of the span.
     */
    private void setSpan(String message) {
        spannableString = new SpannableString(message);
        spannableString.setSpan(new CustomTypefaceSpan(font, typeface), 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }


}
