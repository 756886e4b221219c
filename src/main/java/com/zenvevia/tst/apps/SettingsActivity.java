/*
 * Hosts the app's settings screen: the activity sets a white window background, makes the toolbar
 * an up-enabled action bar and puts a SettingsFragment into R.id.content. The fragment loads
 * R.xml.preferences into the "Prefs" shared-preferences file and wires three entries: backup
 * folder, feedback and privacy consent. Changing the folder starts with a confirm dialog that asks
 * the folder helper for permission. The answer comes back through handleActivityResult, and the
 * granted callback hands the new folder to a lazily created SettingsModel. The fragment observes
 * that model's folder path, progress flag and error messages to update the summary, the activity's
 * progress bar and toasts.
 */
package com.zenvevia.tst.apps;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.documentfile.provider.DocumentFile;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.zenvevia.tst.apps.extensions.DialogKt;
import com.zenvevia.tst.apps.extensions.LogKt;
import com.zenvevia.tst.apps.extensions.Tagged;
import com.zenvevia.tst.apps.extensions.ToastKt;
import com.zenvevia.tst.apps.util.AppActions;
import com.zenvevia.tst.apps.util.BackupFolder;
import com.zenvevia.tst.apps.util.ConsentManagerImpl;
import com.zenvevia.tst.apps.util.FeedbackUtil;
import com.zenvevia.tst.apps.util.MyIconicsUtil;
import com.zenvevia.tst.apps.viewmodel.BaseActivity;
import com.zenvevia.tst.apps.resource.Resource;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.iconics.typeface.IIcon;

import app.elrerex.com.libsaf.FolderSelectHelper;
import app.elrerex.com.libsaf.SdcardPermissionHelper;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.util.HashMap;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.text.StringsKt;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.ViewById;

/**
 * The layout is expected to hold v_toolbar, a container with id content for the fragment, and
 * v_progress, which the fragment looks up through findViewCached.
 */
@EActivity(R.layout.activity_settings)
public class SettingsActivity extends BaseActivity {
    private final String TAG = "SettingsActivity";

    /**
     * Injected by view id after the layout is set, so it is null before initViews runs.
     */
    @ViewById
    public Toolbar v_toolbar;

    @Override
    public String getLogTag() {
        return TAG;
    }

    /**
     * Left empty; the layout comes from the annotation and the views are set up in initViews.
     */
    @Override
    public void initContentView() {

    }

    @Override
    public void onContentReady(boolean recreating) {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes this screen instead of navigating to a parent activity.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Runs once the annotated view fields are injected, so v_toolbar is non-null here.
     */
    @AfterViews
    protected void initViews() {
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        setSupportActionBar(getV_toolbar());
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(R.string.title_activity_settings);
            actionBar.setDisplayShowTitleEnabled(true);
        }
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // replace swaps out whatever R.id.content already holds, so running this again still
        // leaves a single settings fragment.
        fragmentTransaction.replace(R.id.content, SettingsActivity_.SettingsFragment_.builder().build());
        fragmentTransaction.commit();
    }

    public Toolbar getV_toolbar() {
        return v_toolbar;
    }

    /**
     * Built through SettingsActivity_.SettingsFragment_.builder(), so its annotated fields are
     * injected before use.
     */
    @EFragment
    public static class SettingsFragment extends PreferenceFragmentCompat implements Tagged {

        private final String TAG = "SettingsFragment";
        /**
         * Injected helper used both by the confirm dialog, which starts the folder request, and by
         * handleActivityResult, which receives the answer.
         */
        @Bean
        public FolderSelectHelper mLibSAFFolderSelect;

        /**
         * Created again on every onCreatePreferences call from the host activity;
         * setupPrivacySettings reads its consent flag.
         */
        public AppRepository prefsInFrag;
        /**
         * Created on the first getModel call. By then the fragment is attached, so the ViewModel
         * lookup can succeed.
         */
        private final Lazy<SettingsModel> model = LazyKt.lazy(new ModelInitializer());
        @Override
        public String getLogTag() {
            return TAG;
        }

        /**
         * Returns null when the fragment is detached or hosted by another activity. The folder
         * callback and the progress observer check for this.
         */
        public SettingsActivity getSettingsActivity() {
            if (getActivity() instanceof SettingsActivity) {
                return (SettingsActivity) getActivity();
            } else {
                return null;
            }
        }


        /**
         * Kept so the folder-path observer can set its summary. It stays null when the XML has no
         * archive_folder key.
         */
        private Preference archivePreference;

        public FolderSelectHelper getMLibSAFFolderSelect() {
            return mLibSAFFolderSelect;
        }

        public AppRepository getPrefsInFrag() {
            return prefsInFrag;
        }


        /**
         * onCreatePreferences has already run by now, so archivePreference is set before the first
         * folder value reaches the observer.
         */
        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            observeViewModel();
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
        }


        public void setPrefsInFrag(AppRepository prefsInFrag) {
            this.prefsInFrag = prefsInFrag;
        }

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            // The repository must exist before setupPreferences, because setupPrivacySettings
            // reads it.
            setPrefsInFrag(new AppRepository(getSettingsActivity()));
            // Load the preferences from an XML resource
            setupPreferences();
        }

        private void setupPreferences() {
            // Load the preferences from an XML resource
            getPreferenceManager().setSharedPreferencesName("Prefs");
            addPreferencesFromResource(R.xml.preferences);
            // Each setup step looks up a key from the XML just loaded, so all three must run after
            // addPreferencesFromResource.
            setupArchiveFolder();
            setupFeedback();
            setupPrivacySettings();
        }

        /**
         * Handles results for request code 32012. Below Lollipop (API 21) the result is ignored.
         */
        @OnActivityResult(32012)
        public void handleActivityResult(int resultCode, Intent data) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                return;
            } else {
                LogKt.log(this, "onActivityResult_folderSelect: ");
                FolderSelectHelper folderSelectHelper = getMLibSAFFolderSelect();
                // The callback is attached right before the result is passed on, so the helper
                // reports to folderSelectCallback.
                folderSelectHelper.setCallback(folderSelectCallback);
                folderSelectHelper.handleActivityResult(resultCode, data);
            }
        }

        /**
         * On grant, it gets the backup folder through BackupFolder and passes the first uri and
         * that folder to the model. If no folder comes back, it shows an error toast. Cancelling
         * does nothing.
         */
        private final SdcardPermissionHelper.ResultCallback folderSelectCallback
                = new SdcardPermissionHelper.ResultCallback() {
            @Override
            public void onGranted(Uri uri, Uri newUri) {
                SettingsActivity settingsActivity = getSettingsActivity();
                if (settingsActivity != null) {
                    DocumentFile backupFolder = BackupFolder.INSTANCE.getBackupFolder(settingsActivity);
                    if (backupFolder != null) {
                        LogKt.log(settingsActivity, "onSucceed: found/created folder " + backupFolder.getUri());

                        getModel().changeBackupFolderTo(uri, backupFolder);
                    } else {
                        ToastKt.showToastError(settingsActivity, "Can't create backup folder.");
                    }
                }
            }

            @Override
            public void onCancel() {

            }
        };

        /**
         * The entry is hidden when AppActions says folder selection is unsupported. Only a visible
         * entry gets an icon, an initial summary and a click handler.
         */
        private void setupArchiveFolder() {
            archivePreference = findPreference("archive_folder");
            if (archivePreference != null) {
                Preference pref = archivePreference;
                pref.setVisible(AppActions.isFolderSelectSupported());
                if (pref.isVisible() && AppActions.isFolderSelectSupported()) {
                    pref.setIcon(getIcon(CommunityMaterial.Icon.cmd_folder_outline));

                    FragmentActivity act = getActivity();
                    if (act != null) {
                        // Seeds the LiveData with the current path so the observer shows it as the
                        // summary.
                        getModel().getFolderLiveData().setValue(BackupFolder.INSTANCE.getBackupFolderPath(act));
                    }
                    pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                        @Override
                        public boolean onPreferenceClick(Preference preference) {
                            FragmentActivity act = getActivity();
                            if (act != null) {
                                String confirmMessage = getString(R.string.confirm_change_backup_folder);
                                // Confirming asks the helper for storage permission, and the
                                // answer arrives later in handleActivityResult.
                                DialogKt.showConfirmDialog(act, confirmMessage, null, null, new Function0<Unit>() {
                                    @Override
                                    public Unit invoke() {
                                        confirmChange();
                                        return Unit.INSTANCE;
                                    }

                                    public final void confirmChange() {
                                        LogKt.log(SettingsFragment.this, "setup_archiveFolder: confirm to change backup folder.");
                                        getMLibSAFFolderSelect().requestMicroSdcardPermission(SettingsFragment.this);
                                    }
                                }, 4, null);
                            }

                            // Returns true even when the activity is gone, so the click always
                            // counts as handled.
                            return true;
                        }
                    });
                }
            }
        }

        /**
         * Shown only while the repository says consent is required. A click resets the stored
         * consent and then refreshes the consent info.
         */
        private void setupPrivacySettings() {
            Preference pref = findPreference("change_privacy_settings");
            pref.setVisible(getPrefsInFrag().isConsentRequired().get().booleanValue());
            pref.setIcon(getIcon(CommunityMaterial.Icon.cmd_account_outline));
            pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    ConsentManagerImpl consentMgr = ConsentManagerImpl.create(getSettingsActivity());
                    consentMgr.resetConsent();
                    consentMgr.updateConsentInfo();
                    return true;
                }
            });
        }

        /**
         * A click sends feedback through FeedbackUtil, with the host activity as context.
         */
        private void setupFeedback() {
            Preference prefItem = findPreference("send_feedback");
            prefItem.setIcon(getIcon(CommunityMaterial.Icon.cmd_email_outline));

            prefItem.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    FeedbackUtil.sendFeedback(getSettingsActivity());
                    return true;
                }
            });
        }


        /**
         * Shared by all three setup steps so the preference icons look the same.
         */
        private Drawable getIcon(IIcon icon) {
            return MyIconicsUtil.createBlackIcon(getSettingsActivity(), icon, 24, 2);
        }

        /**
         * The first call runs ModelInitializer; later calls return the same SettingsModel.
         */
        private SettingsModel getModel() {
            return model.getValue();
        }

        /**
         * All three observers are bound to the fragment's lifecycle, so they stop delivering once
         * it is destroyed.
         */
        private void observeViewModel() {
            getModel().getFolderLiveData().observe(this, new Observer<String>() {
                @Override
                public void onChanged(String summary) {
                    // Blank paths are skipped, so the summary keeps its last non-blank value.
                    if (!StringsKt.isBlank(summary)) {
                        if (archivePreference != null) {
                            archivePreference.setSummary(summary);
                        }
                    }
                }
            });

            getModel().getProgressing().observe(this, new Observer<Boolean>() {
                @Override
                public void onChanged(final Boolean it) {
                    SettingsActivity act = getSettingsActivity();
                    if (act != null) {
                        // The progress bar belongs to the activity layout. true shows it and false
                        // hides it with GONE.
                        SmoothProgressBar v_progress = (SmoothProgressBar) act.findViewCached(R.id.v_progress);
                        if (v_progress != null) {
                            v_progress.setVisibility(it ? View.VISIBLE : View.GONE);
                        }
                    }
                }
            });
            getModel().getErrorMessage().observe(this, new Observer<Resource<String>>() {
                @Override
                public void onChanged(Resource<String> it) {
                    // Each error Resource posted by the model becomes one toast.
                    ToastKt.showToast(SettingsFragment.this, it);
                }
            });
        }

        public void clearViewCache() {
            if (viewCache != null) viewCache.clear();
        }

        private HashMap viewCache;

        // Lazily obtains the fragment's SettingsModel from its ViewModelProvider.
        final class ModelInitializer extends Lambda<SettingsModel> implements Function0<SettingsModel> {
            @Override
            public final SettingsModel invoke() {
                return ViewModelProviders.of(SettingsFragment.this).get(SettingsModel.class);
            }

            ModelInitializer() {
                super(0);
            }
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();
            // Drops cached views once the fragment's view is gone.
            clearViewCache();
        }

    }

    /**
     * Caches findViewById results by id. The first call for R.id.v_progress stores the view, and
     * later calls return it from the map. A null result is stored too, but null reads as a miss,
     * so the next call looks it up again.
     */
    public View findViewCached(int id) {
        if (viewCache == null) {
            viewCache = new HashMap();
        }
        View view = (View) viewCache.get(id);
        if (view == null) {
            view = findViewById(id);
            viewCache.put(id, view);
        }

        return view;
    }

    /**
     * Holds the static entry point for opening this screen.
     */
    public static final class Companion {

        private Companion() {
        }

        /**
         * Starts the settings screen from the given [Context].
         */
        public static void start(Context context) {
            // Starts SettingsActivity_ so that the annotation-driven view injection and the
            // initViews setup run.
            context.startActivity(new Intent(context, SettingsActivity_.class));
        }
    }

    private HashMap viewCache;

    /**
     * Reached as SettingsActivity.Companion, for example
     * SettingsActivity.Companion.start(context).
     */
    public static final Companion Companion = new SettingsActivity.Companion();

}
