/*
 * Base for gallery pages that live in the host activity's ViewPager. It inflates the subclass
 * layout and casts the attaching activity to PreviewHost. replaceCurrent builds a ChangeRecord for
 * the pager's current index. executeSwitches then either pushes this page to the host or removes
 * it through the fragment manager, places the new page at that index and refreshes the pager
 * adapter. showInPager undoes a kept switch by popping the page stored under the same containerId.
 * EventCenter listeners are registered once per instance and removed in onDestroy. Nothing
 * switches before onAttach, because host is null until then.
 */
package com.quaretix.photoeditor.gallery.base;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quaretix.photoeditor.EditorBridge;
import com.quaretix.photoeditor.filter.FilterState;
import com.quaretix.photoeditor.gallery.event.EventCenter;
import com.quaretix.photoeditor.gallery.host.ChangeRecord;
import com.quaretix.photoeditor.gallery.host.MenuActions;
import com.quaretix.photoeditor.gallery.host.PreviewHost;

/**
 * 基类 Fragment。 处理页面切换与事件注册。
 */
public abstract class BaseGalleryFragment extends LazyFragment implements MenuActions,
        EventCenter.EventListener {

    /**
     * Set from the activity in onAttach. Every switching method returns early or does nothing
     * while it is null.
     */
    protected PreviewHost host;
    /**
     * Any click routed here returns to the page the host stored, through showInPager.
     */
    final protected View.OnClickListener clickListener = (View view) -> onViewClicked();
    /**
     * This is the key used both to store a page with host.replacePage and to fetch it with
     * host.popPage. Both must use the same value, so change it only through setContainerId.
     */
    private int containerId = 160;
    private FragmentManager fragmentManager;
    private boolean detached;
    /**
     * Stays null until registerEvents runs. Once set, it blocks further registration and lists
     * what onDestroy removes.
     */
    private int[] eventIds;

    public ChangeRecord createTransaction(final int index, final BaseGalleryFragment currentItem,
            final boolean keepPrevious) {
        // The record names this page as the one leaving and currentItem as the one arriving at
        // index.
        return new ChangeRecord(index, keepPrevious, this, currentItem);
    }

    /**
     * <h3>替换当前查看的页面。</h3>
     *
     * 函数功能：替换成当前查看的页面。
     *
     * @param newItem 新项目。
     * @param keepPrevious 是否保留当前页面以便返回。
     */
    public void replaceCurrent(final BaseGalleryFragment newItem, final boolean keepPrevious) {

        if (host != null) {
            if (host.getPager() != null) {
                // The new page takes the slot currently on screen.
                int nowIndex = host.getPager().getCurrentItem();
                switchToIndex(nowIndex, newItem, keepPrevious);
            }
        }
    }

    /**
     * <h3>排版换页。</h3>
     *
     * 函数功能：将新页面放到将离开的位置。
     *
     * @param index 将离开的位置。
     * @param currentItem 当前的项目。
     * @param keepPrevious 是否保留当前页面以便返回。
     */
    public void switchToIndex(final int index, BaseGalleryFragment currentItem,
            final boolean keepPrevious) {

        this.executeSwitches(this.createTransaction(index, currentItem, keepPrevious));
    }

    /**
     * <h3>执行切换。</h3>
     *
     * 函数功能：执行切换换页。
     *
     * @param records change的记录。
     */
    public void executeSwitches(final ChangeRecord... records) {

        if (host == null) {
            return;
        }

        if (records == null) {
            return;
        }

        boolean outcome = false;
        // With keepPrevious, this page is pushed to the host for later return. Otherwise the
        // leaving page is removed, allowing state loss so the removal can still run after state is
        // saved.
        for (ChangeRecord record : records) {

            if (record.keepPrevious) {
                host.pushPage(this);

            } else {

                if (fragmentManager != null) {
                    fragmentManager.beginTransaction().remove(record.previousItem).commitAllowingStateLoss();
                }

            }
            host.replacePage(record.index, record.currentItem, this.containerId);
            outcome = true;
        }

        // An empty records array leaves outcome false, so the pager is not refreshed.
        if (outcome) {
            notifyPagerChanged();
        }
    }

    private void notifyPagerChanged() {
        if (host != null) {
            final ViewPager pager = host.getPager();
            if (pager != null) {
                pager.getAdapter().notifyDataSetChanged();
            }
        }
    }

    /**
     * <h3>换回宿主保存的页面。</h3>
     *
     * 函数功能：从宿主取回页面放到当前位置，并移除本页面。
     *
     * @return 是否执行了替换。
     */
    public boolean showInPager() {

        if (host == null) {
            return false;
        }

        // While the host's preview is open, nothing is restored and false is returned.
        if (host.isPreviewOpen()) {
            return false;
        }

        ViewPager pager = host.getPager();
        // A null result means nothing is stored under containerId, so there is nothing to restore.
        // Without a pager, as in replaceCurrent, nothing is taken from the host.
        BaseGalleryFragment currentItem = pager == null ? null : host.popPage(this.containerId);

        if (currentItem != null) {

            if (fragmentManager != null) {
                fragmentManager.beginTransaction().remove(this).commit();
            }
            // The popped page goes back into the pager's current slot, under the same containerId
            // it was stored with.
            host.replacePage(pager.getCurrentItem(), currentItem, this.containerId);
            notifyPagerChanged();

            return true;
        }

        return false;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.detached = false;
        host = (PreviewHost) activity;
        // Captured at attach time and used for every page removal in the switch methods.
        fragmentManager = this.getFragmentManager();
    }

    @Override
    protected void onVisibilityChanged(final boolean first) {
        super.onVisibilityChanged(first);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters each id given to the one effective registerEvents call.
        if (eventIds != null) {
            for (int eventId : eventIds) {
                EventCenter.getInstance().removeListener(eventId, this);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * 判断当前的 Fragment 是否存活。
     *
     * @return true: 存活。
     */
    public boolean isAlive() {
        // isAdded is checked first, so getActivity is only called while the fragment is attached.
        return isAdded() && !this.getActivity().isFinishing();
    }

    public FragmentActivity getHostActivity() {
        return getActivity();
    }

    @Override
    public void onDetach() {
        this.detached = true;
        super.onDetach();
    }

    /**
     * <h3>事件发生。</h3>
     *
     * 函数功能：具体的子 Fragment 通过重写此函数处理已注册的事件。
     *
     * @param eventId 事件的 ID。
     * @param data 事件附带的数据。
     * @param self 是否是本页面发出的事件。
     */
    @Override
    public void onEvent(final int eventId, final Object data, boolean self) {

    }

    protected void onViewClicked() {
        showInPager();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to the container, and handed to initViews before the pager
        // adds it.
        View root = inflater.inflate(getLayoutResId(), container, false);
        initViews(root);
        return root;
    }

    protected abstract int getLayoutResId();

    protected abstract void initViews(View root);

    public void setContainerId(int containerId) {
        this.containerId = containerId;
    }

    public void back() {

        EditorBridge.getInstance().launch(this.getActivity(), FilterState.popName(), null);

    }

    public void delete() {

    }

    public void update() {

    }

    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * <h3>注册事件。</h3>
     *
     * 函数功能：假如需要自动注册管理的事件，进行一次注册。
     *
     * @param eventIds 事件的 ID、
     */
    protected void registerEvents(int... eventIds) {

        // Only the first call takes effect. Later calls, even with other ids, are ignored.
        if (this.eventIds == null) {
            this.eventIds = eventIds;

            for (int eventId : this.eventIds) {
                EventCenter.getInstance().addListener(eventId, this);
            }
        }
    }

}
