/*
 * Keeps currentDir and a filtered item list. listFiles rescans a directory, sorts and filters it,
 * puts the parent row first, and refreshes the title and the adapter. Clicking a directory,
 * including the parent row, calls listFiles again. Clicking a file closes the screen and passes a
 * one-element path list to the delegate. listFiles uses actionBar and listAdapter, so it must run
 * only after createView has built them; createView calls it last for that reason.
 */
package org.telegram.ui;

import android.content.Context;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.telegram.messenger.LocaleController;
import org.telegram.messenger.SendMessagesHelper;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.Cells.TextSettingsCell;
import org.telegram.ui.Components.EmptyTextProgressView;
import org.telegram.ui.Components.LayoutHelper;
import org.telegram.ui.Components.RecyclerListView;
import org.viento.colibri.R;

/**
 * A file browser: the folders and the files whose names end with one of arrayFilter, starting in
 * the external storage directory, ".." going up. Picking a file closes the screen and hands its
 * path to the delegate.
 */
public class DocumentSelectActivity extends BaseFragment {

    public interface DocumentSelectActivityDelegate {
        void didSelectFiles(DocumentSelectActivity activity, ArrayList<String> files, String caption, boolean notify, int scheduleDate);

        void didSelectPhotos(ArrayList<SendMessagesHelper.SendingMediaInfo> photos, boolean notify, int scheduleDate);

        void startDocumentSelectActivity();
    }

    public String fileFilter;
    /**
     * Must be set before createView, because listFiles matches every file name against it.
     */
    public String[] arrayFilter;
    private DocumentSelectActivityDelegate delegate;
    /**
     * Browsing starts here. listFiles overwrites this field, so a rebuilt view lists the last
     * directory shown.
     */
    private File currentDir = Environment.getExternalStorageDirectory();
    private final ArrayList<File> items = new ArrayList<>();
    private RecyclerView.Adapter<RecyclerView.ViewHolder> listAdapter;

    /**
     * One file is picked at a time, so multiple selection is not offered.
     */
    public DocumentSelectActivity(boolean multipleDocuments) {
        super();
    }

    public void setDelegate(DocumentSelectActivityDelegate delegate) {
        this.delegate = delegate;
    }

    private void listFiles(File dir) {
        currentDir = dir;
        items.clear();
        File[] files = dir.listFiles();
        // listFiles returns null for an unreadable directory or an I/O error. The list then holds
        // only the parent row, if there is one.
        if (files != null) {
            // Directories sort before files, then names compare without case. For example, [b.txt,
            // dir A, a.pdf] becomes [A, a.pdf, b.txt].
            Arrays.sort(files, (a, b) -> a.isDirectory() != b.isDirectory() ? (a.isDirectory() ? -1 : 1) : a.getName().compareToIgnoreCase(b.getName()));
            for (File file : files) {
                if (file.isDirectory() || matches(file.getName())) {
                    items.add(file);
                }
            }
        }
        if (dir.getParentFile() != null) {
            // The parent row is inserted at index 0 after sorting, so ".." always leads the list.
            // The file-system root has no parent, so no ".." row appears there.
            items.add(0, dir.getParentFile());
        }
        actionBar.setTitle(dir.getAbsolutePath());
        listAdapter.notifyDataSetChanged();
    }

    private boolean matches(String name) {
        for (String filter : arrayFilter) {
            // Only the file name is lowercased, so filters must already be lowercase. For example,
            // ".pdf" matches "Report.PDF", but ".PDF" matches nothing.
            if (name.toLowerCase().endsWith(filter)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public View createView(Context context) {
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                finishFragment();
            }
        });
        fragmentView = new FrameLayout(context);
        FrameLayout frameLayout = (FrameLayout) fragmentView;
        EmptyTextProgressView emptyView = new EmptyTextProgressView(context);
        emptyView.setText(LocaleController.getString("CacheEmpty", R.string.CacheEmpty));
        frameLayout.addView(emptyView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));

        RecyclerListView listView = new RecyclerListView(context);
        listView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        listView.setEmptyView(emptyView);
        listView.setAdapter(listAdapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public int getItemCount() {
                return items.size();
            }

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View view = new TextSettingsCell(context, 25);
                view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
                return new RecyclerView.ViewHolder(view) {};
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                File file = items.get(position);
                // The parent row is found by equality with currentDir's parent and shows ".."
                // instead of its own name. Files show their length in bytes; directories show an
                // empty value.
                boolean up = file.equals(currentDir.getParentFile());
                ((TextSettingsCell) holder.itemView).setTextAndValue(up ? ".." : file.getName(), file.isDirectory() ? "" : file.length() + " B", true);
            }
        });
        listView.setOnItemClickListener((view, position) -> {
            File file = items.get(position);
            if (file.isDirectory()) {
                listFiles(file);
            } else {
                ArrayList<String> files = new ArrayList<>();
                files.add(file.getAbsolutePath());
                // finishFragment is called before the delegate, so the delegate receives the path
                // after this screen has been asked to close.
                finishFragment();
                delegate.didSelectFiles(this, files, null, true, 0);
            }
        });
        frameLayout.addView(listView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
        listFiles(currentDir);
        return fragmentView;
    }
}
