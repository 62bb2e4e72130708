/*
 * Top bar of the editor with back, save and optional gift buttons. initViews finds the views,
 * decides whether the gift button shows from the ad config, and picks the save button text from
 * the editor listener's modes. Clicks are routed to the editor listener from CallbackHub, or to
 * GiftActivity for the gift button. setTitle can be called before the views exist; the value is
 * kept and applied when initViews runs.
 */
package com.quaretix.photoeditor.panels;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaretix.photoeditor.AppResources;
import com.quaretix.photoeditor.GiftActivity;
import com.quaretix.photoeditor.ads.ConfigHolder;
import com.quaretix.photoeditor.ads.ShowAdConfig;
import com.quaretix.photoeditor.contract.CallbackHub;
import com.quaretix.photoeditor.contract.EditCallbacks;
import com.quaretix.photoeditor.tools.ToolIcons;

public class TopBarFragment extends BaseToolFragment implements View.OnClickListener {
    private ImageView giftButton;
    private TextView backButton;
    private TextView saveButton;
    private TextView titleView;
    /**
     * Holds a title passed to setTitle before initViews ran; -1 means none.
     */
    private int pendingTitle = -1;

    public void setTitle(int title) {
        // titleView is only set in initViews, so a null here means the views are not built yet.
        if (titleView == null) {
            pendingTitle = title;
            return;
        }

        // -1 restores the plain bar: root visible, title hidden, back and save shown.
        if (title == -1) {
            if (getView() != null) {
                getView().setVisibility(View.VISIBLE);
            }
            titleView.setVisibility(View.GONE);
            backButton.setVisibility(View.VISIBLE);
            saveButton.setVisibility(View.VISIBLE);
        } else {
            // Any real title hides the whole bar but keeps its space, since INVISIBLE still takes
            // part in layout.
            if (getView() != null) {
                getView().setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    protected void initViews(View container) {
        giftButton= (ImageView) container.findViewById(AppResources.Ids.giftId);
        giftButton.setOnClickListener(this);
        // The gift button shows only when the ad config flag is true; a missing key counts as
        // false.
        if (ConfigHolder.getInstance().getShowAdConfig().getBoolean(ShowAdConfig.editorShowKey,false)){
            giftButton.setVisibility(View.VISIBLE);
            giftButton.setImageDrawable(ToolIcons.getGiftIcon(getActivity()));
        }else {
            giftButton.setVisibility(View.GONE);
        }
        backButton = (TextView) container.findViewById(AppResources.Ids.backId);
        backButton.setOnClickListener(this);

        saveButton = (TextView) container.findViewById(AppResources.Ids.saveId);
        saveButton.setOnClickListener(this);

        EditCallbacks.EditorListener editorListener = CallbackHub.getInstance().getEditorListener();
        // Share takes priority: with share on, the button reads "save & share" whatever the save
        // setting is. With no editor listener the done text is shown.
        if(editorListener != null && editorListener.isPhotoEditorMode()){
            saveButton.setText(String.format("%s & %s", getResources().getString(AppResources.StringRes.save), getResources().getString(AppResources.StringRes.share)));
        }else if(editorListener != null && editorListener.isAutoSave()){
            saveButton.setText(AppResources.StringRes.editor_save);
        }else {
            saveButton.setText(AppResources.StringRes.editor_done);
        }

        titleView = (TextView) container.findViewById(AppResources.Ids.titleId);

        // Applies a title stored by an early setTitle call: any value other than -1 hides the bar
        // as setTitle would.
        if (pendingTitle != -1) {
            container.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected int getLayoutRes() {
        return AppResources.Layouts.fragment_top_main;
    }

    @Override
    public void onClick(View view) {
        // With no editor listener every click, including the gift button, is ignored.
        EditCallbacks.EditorListener listener = CallbackHub.getInstance().getEditorListener();
        if (listener == null)
            return;

        int id = view.getId();

        if (id == AppResources.Ids.backId) {
            listener.closeEditor();
        } else if (id == AppResources.Ids.saveId) {
            listener.onSave();
        } else if(id == AppResources.Ids.giftId){
            GiftActivity.start(getActivity(),2);
        }
    }

    @Override
    public int getFragmentId() {
        return 2624;
    }
}
