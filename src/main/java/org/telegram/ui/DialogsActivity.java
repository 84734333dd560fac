/*
 * updateDialogIds builds the id list from MessagesController's dialogs of Theme.plusDialogType,
 * filtered by the category's stored ids when browsing, and rebuilds it whenever either registered
 * notification arrives. The same list feeds an adapter that takes row names from getName: check
 * box rows in multi-selection, plain text rows otherwise. Picked ids stay in selectedIds until the
 * done item writes them into the category through Categories. Observers are added in
 * onFragmentCreate and removed in onFragmentDestroy, so those two calls must pair.
 */
package org.telegram.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.telegram.messenger.ChatObject;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.NotificationCenter;
import org.telegram.messenger.UserObject;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Cells.CheckBoxCell;
import org.telegram.ui.Cells.TextSettingsCell;
import org.telegram.ui.Components.Categories;
import org.telegram.ui.Components.EmptyTextProgressView;
import org.telegram.ui.Components.LayoutHelper;
import org.telegram.ui.Components.RecyclerListView;
import org.viento.colibri.R;

/**
 * The chat list of type Theme.plusDialogType. With "category" only that category's chats are
 * shown; with "onlySelect" and "multiSelection" as well, every chat of the type can be picked and
 * the done item adds the picked ones to the category.
 */
public class DialogsActivity extends BaseFragment implements NotificationCenter.NotificationCenterDelegate {

    private String category;
    private boolean multiSelection;
    /**
     * The ordered ids the adapter binds. The list is refilled in place, so the adapter's reference
     * stays valid across rebuilds.
     */
    private final ArrayList<Long> dialogIds = new ArrayList<>();
    /**
     * Toggled by row clicks and kept across list rebuilds, so an id stays picked even if it leaves
     * the list.
     */
    private final ArrayList<Long> selectedIds = new ArrayList<>();
    private RecyclerView.Adapter<RecyclerView.ViewHolder> listAdapter;

    public DialogsActivity(Bundle args) {
        super(args);
    }

    @Override
    public boolean onFragmentCreate() {
        super.onFragmentCreate();
        category = arguments.getString("category");
        // Multi-selection needs both flags; "onlySelect" alone gives the plain list.
        multiSelection = arguments.getBoolean("onlySelect", false) && arguments.getBoolean("multiSelection", false);
        NotificationCenter.getInstance(currentAccount).addObserver(this, NotificationCenter.dialogsNeedReload);
        NotificationCenter.getGlobalInstance().addObserver(this, NotificationCenter.plusDatabaseChanged);
        updateDialogIds();
        return true;
    }

    @Override
    public void onFragmentDestroy() {
        super.onFragmentDestroy();
        NotificationCenter.getInstance(currentAccount).removeObserver(this, NotificationCenter.dialogsNeedReload);
        NotificationCenter.getGlobalInstance().removeObserver(this, NotificationCenter.plusDatabaseChanged);
    }

    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
        // A notification can arrive before createView has built the adapter, hence the null check.
        // The id list is still refreshed, so the first bind sees current data.
        updateDialogIds();
        if (listAdapter != null) {
            listAdapter.notifyDataSetChanged();
        }
    }

    private void updateDialogIds() {
        // In multi-selection categoryIds stays null, so every dialog of the type is listed, not
        // only the category's members. When browsing a category, the list for second argument 1 is
        // appended as well. For example, a category holding 5 and 9, with 5 in the first list and
        // 9 in the second, shows 5 then 9.
        ArrayList<Long> categoryIds = category != null && !multiSelection ? Categories.getArrayListFromCategory(currentAccount, category) : null;
        dialogIds.clear();
        ArrayList<TLRPC.Dialog> dialogs = new ArrayList<>(getMessagesController().getDialogsByType(Theme.plusDialogType, 0));
        if (categoryIds != null) {
            dialogs.addAll(getMessagesController().getDialogsByType(Theme.plusDialogType, 1));
        }
        for (TLRPC.Dialog dialog : dialogs) {
            // Order follows MessagesController's lists, not the order in which ids were stored in
            // the category.
            if (categoryIds == null || categoryIds.contains(dialog.id)) {
                dialogIds.add(dialog.id);
            }
        }
    }

    private String getName(long did) {
        // A user is tried first, then a chat. If neither is loaded, the id itself is shown as
        // text.
        TLRPC.User user = getMessagesController().getUser((int) did);
        TLRPC.Chat chat = ChatObject.getChatByDialog(did, currentAccount);
        return user != null ? UserObject.getUserName(user) : chat != null ? chat.title : String.valueOf(did);
    }

    @Override
    public View createView(Context context) {
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setTitle(category != null ? category : LocaleController.getString("AppName", R.string.AppName));
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                // Item 1 exists only in multi-selection with a category. Any other id closes the
                // screen without saving, and the picked ids are dropped with it.
                if (id == 1) {
                    for (long did : selectedIds) {
                        Categories.addIdToCategory(currentAccount, category, did);
                    }
                }
                finishFragment();
            }
        });
        if (multiSelection && category != null) {
            actionBar.createMenu().addItem(1, R.drawable.ic_done);
        }

        fragmentView = new FrameLayout(context);
        FrameLayout frameLayout = (FrameLayout) fragmentView;
        EmptyTextProgressView emptyView = new EmptyTextProgressView(context);
        emptyView.setText(LocaleController.getString("CacheEmpty", R.string.CacheEmpty));
        frameLayout.addView(emptyView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));

        RecyclerListView listView = new RecyclerListView(context);
        listView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        // The empty view is set before the adapter, so the check inside setAdapter already sees
        // both.
        listView.setEmptyView(emptyView);
        listView.setAdapter(listAdapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public int getItemCount() {
                return dialogIds.size();
            }

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // The view type is ignored. The cell kind depends only on multiSelection, which
                // does not change after onFragmentCreate.
                View view = multiSelection ? new CheckBoxCell(context, 1) : new TextSettingsCell(context, 25);
                view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
                return new RecyclerView.ViewHolder(view) {};
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                long did = dialogIds.get(position);
                if (multiSelection) {
                    ((CheckBoxCell) holder.itemView).setText(getName(did), "", selectedIds.contains(did), true);
                } else {
                    ((TextSettingsCell) holder.itemView).setTextAndValue(getName(did), "", true);
                }
            }
        });
        // Outside multi-selection a click does nothing.
        listView.setOnItemClickListener((view, position) -> {
            if (multiSelection) {
                long did = dialogIds.get(position);
                // The long did is boxed, so this calls remove(Object). It returns false when the
                // id is absent, and the id is then added, so each click flips membership.
                if (!selectedIds.remove(did)) {
                    selectedIds.add(did);
                }
                ((CheckBoxCell) view).setChecked(selectedIds.contains(did), true);
            }
        });
        frameLayout.addView(listView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
        return fragmentView;
    }
}
