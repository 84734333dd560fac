/*
 * Holds its own screen stack. presentFragment pushes a screen once its onFragmentCreate succeeds.
 * removeFragment pops one and finishes the activity when none are left. showLastFragment rebuilds
 * the container around the top screen. Activity pause and resume reach the top screen only.
 * Sign-in, when needed, runs through SignIn while the first screen is already shown, and data
 * loading starts in onSignedIn.
 */
package org.telegram.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.microsoft.appcenter.AppCenter;
import com.microsoft.appcenter.distribute.Distribute;

import org.telegram.messenger.BuildVars;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.PlusRepository;
import org.telegram.messenger.PlusUtils;
import org.telegram.messenger.UserConfig;
import org.telegram.ui.ActionBar.AlertDialog;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.Components.LayoutHelper;

import java.util.ArrayList;

/**
 * The launcher: signs in, loads the chats and the saved favourite and hidden chats, and holds the
 * stack of screens, CategoriesActivity first. An intent with a "category" opens that category's
 * chats.
 */
public class LaunchActivity extends Activity {

    public final ArrayList<BaseFragment> fragmentsStack = new ArrayList<>();
    private FrameLayout container;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        container = new FrameLayout(this);
        setContentView(container);
        // Only when BuildVars.BETA_2 is set is the distribution listener installed and the
        // AppCenter Distribute module started.
        if (BuildVars.BETA_2) {
            Distribute.setListener(new PlusUtils.customDistributeListener());
            AppCenter.start(getApplication(), Distribute.class);
        }
        int account = UserConfig.selectedAccount;
        // An activated client loads at once. Otherwise loading waits for SignIn's callback, while
        // the screens below are pushed without waiting.
        if (UserConfig.getInstance(account).isClientActivated()) {
            onSignedIn(account);
        } else {
            SignIn.signIn(account, () -> onSignedIn(account));
        }
        presentFragment(new CategoriesActivity());
        // Runs after CategoriesActivity is pushed, so a category from the intent opens on top of
        // it and back returns to the categories.
        openCategory(getIntent());
    }

    private void onSignedIn(int account) {
        // Requests the two dialog lists (first argument 0 and 1) with 100 rows each and the remote
        // filters, then has PlusRepository load the stored favourite and hidden rows.
        MessagesController.getInstance(account).loadDialogs(0, -1, 100, false);
        MessagesController.getInstance(account).loadDialogs(1, -1, 100, false);
        MessagesController.getInstance(account).loadRemoteFilters(true);
        PlusRepository.getInstance(account).getPlusDialogs();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        openCategory(intent);
    }

    private void openCategory(Intent intent) {
        String category = intent != null ? intent.getStringExtra("category") : null;
        if (category != null) {
            Bundle args = new Bundle();
            args.putString("category", category);
            presentFragment(new DialogsActivity(args));
        }
    }

    public boolean presentFragment(BaseFragment fragment) {
        // A screen whose onFragmentCreate returns false is never added and gets no onPause or
        // onResume.
        if (!fragment.onFragmentCreate()) {
            return false;
        }
        if (!fragmentsStack.isEmpty()) {
            fragmentsStack.get(fragmentsStack.size() - 1).onPause();
        }
        fragmentsStack.add(fragment);
        showLastFragment();
        return true;
    }

    public void removeFragment(BaseFragment fragment) {
        // Only the top screen is paused and replaced. Removing a lower screen just destroys it and
        // leaves the display as it is.
        boolean wasLast = !fragmentsStack.isEmpty() && fragmentsStack.get(fragmentsStack.size() - 1) == fragment;
        if (wasLast) {
            fragment.onPause();
        }
        fragment.onFragmentDestroy();
        fragmentsStack.remove(fragment);
        if (fragmentsStack.isEmpty()) {
            finish();
        } else if (wasLast) {
            showLastFragment();
        }
    }

    /**
     * Shows the top screen: its action bar above its view.
     */
    private void showLastFragment() {
        BaseFragment fragment = fragmentsStack.get(fragmentsStack.size() - 1);
        // addView throws for a view that already has a parent, so detach first lifts the action
        // bar and the view out of whatever page held them before.
        View view = fragment.createViewOn(this);
        LinearLayout page = new LinearLayout(this);
        page.setOrientation(LinearLayout.VERTICAL);
        page.addView(detach(fragment.getActionBar()));
        // Height 0 with weight 1 gives the content all the space left under the action bar.
        page.addView(detach(view), LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 0, 1.0f, 0));
        container.removeAllViews();
        container.addView(page);
        fragment.onResume();
    }

    private static View detach(View view) {
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        return view;
    }

    public void rebuildAllFragments(boolean last) {
        for (BaseFragment fragment : fragmentsStack) {
            // Every screen's views are cleared, but only the top one is rebuilt now; the others
            // get rebuilt when showLastFragment next reaches them.
            fragment.clearViews();
        }
        if (!fragmentsStack.isEmpty()) {
            showLastFragment();
        }
    }

    public AlertDialog showAlertDialog(AlertDialog.Builder builder) {
        return builder.show();
    }

    @Override
    public void onBackPressed() {
        BaseFragment fragment = fragmentsStack.get(fragmentsStack.size() - 1);
        // A screen whose onBackPressed returns false stays put. Back on the only screen pops it,
        // and removeFragment then finishes the activity.
        if (fragment.onBackPressed()) {
            removeFragment(fragment);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!fragmentsStack.isEmpty()) {
            fragmentsStack.get(fragmentsStack.size() - 1).onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (!fragmentsStack.isEmpty()) {
            fragmentsStack.get(fragmentsStack.size() - 1).onPause();
        }
    }
}
