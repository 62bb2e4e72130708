package com.quaretix.photoeditor.pipeline;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.quaretix.TestSupport;
import com.quaretix.photoeditor.AppResources;
import com.quaretix.photoeditor.MainEditorActivity;
import com.quaretix.photoeditor.model.EditorManager;
import com.quaretix.photoeditor.model.ProjectState;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;

/** The editor opened on photos the way the gallery hands them over, for the export and crop tests. */
public final class EditorScreen {

    private EditorScreen() {
    }

    public static MainEditorActivity open(int mode, File... photos) {
        Application app = TestSupport.start();
        EditorManager.releaseAll();
        EditorManager.getInstance().setEditMode(mode);
        List<ProjectState> states = new ArrayList<>();
        for (File photo : photos) {
            states.add(new ProjectState(photo.getAbsolutePath()));
        }
        EditorManager.getInstance().setFilters(states);
        Intent intent = new Intent(app, MainEditorActivity.class);
        intent.putExtra("mode_type", -1);
        intent.putExtra("photo_editor_mode", true);
        MainEditorActivity editor = Robolectric.buildActivity(MainEditorActivity.class, intent).setup().visible().get();
        TestSupport.waitFor(() -> loaded(editor));
        return editor;
    }

    /** The edit area, its decoration canvas and the top bar are there and nothing is loading. */
    public static boolean loaded(MainEditorActivity editor) {
        ViewGroup main = editor.findViewById(AppResources.Ids.layoutMain);
        return main.findViewWithTag("ll") != null && main.findViewWithTag("decv") != null
                && editor.findViewById(AppResources.Ids.progressbar).getVisibility() != View.VISIBLE
                && editor.findViewById(AppResources.Ids.saveId) != null;
    }
}
