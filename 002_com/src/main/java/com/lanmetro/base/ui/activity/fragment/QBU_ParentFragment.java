/*
 * Hosts child fragments inside one container view, chosen through mContainerViewId, and routes
 * back presses and the action-bar home icon through them. processBackPressed first lets the
 * visible child handle back, then pops one entry from the child back stack. Every add and replace
 * overload funnels into the seven-argument replaceChildFragment. That method clears or trims the
 * back stack, builds and commits a transaction, and sets the home icon when this is a
 * QBU_MainFrameFragment acting on its own container. mSetHomeAsUpWhenStackZero is shared by those
 * icon updates and by setActionBarHomeIcon, which runs after each single pop.
 */
package com.lanmetro.base.ui.activity.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.lanmetro.debugtools.DebugLog;

import java.util.List;

public abstract class QBU_ParentFragment extends QBU_BaseFragment{
    /**
     * -1 marks the container as unset. replaceChildFragment rejects ids of zero or below, so every
     * overload that uses getContainerViewId returns false until a subclass assigns a real id, as
     * QBU_RightDrawerFragment does in its constructor.
     */
    protected int mContainerViewId = -1;//room to define the container view id
    /**
     * When true, the home icon stays enabled even with an empty child back stack. It is read by
     * setActionBarHomeIcon and by both long replaceChildFragment overloads.
     */
    protected boolean mSetHomeAsUpWhenStackZero = false;//room to define if show HomeAsUp icon, when stack count is 0

    //it will check self's childFragment first.
    //if childFragment doesn't handle back key, it will process itself and check backStack.
    @Override
    public boolean processBackPressed(){
        // A detached fragment reports back as unhandled without touching its children.
        if(!mAttached){
            return false;
        }
        boolean result = false;
        Fragment childFragment = getVisibleChildFragment();//get visible child fragment
        if(childFragment != null){
            // Children that don't derive from QBU_BaseFragment cannot handle back, so control
            // falls through to this fragment's own stack.
            if(childFragment instanceof QBU_BaseFragment){
                result = ((QBU_BaseFragment) childFragment).processBackPressed();
                if(result){
                    return true;
                }
            }
        }
        int stackCount = getChildFragmentBackStackEntryCount();
        // Only one entry is popped per back press, and popChildFragmentBackStack also refreshes
        // the home icon.
        if(stackCount > 0){
            //pop child fragment stack
            popChildFragmentBackStack();
            return true;
        }
        return false;
    }

    /**
     * Runs right after popBackStack, which is asynchronous, so the count and fragment list read
     * here still include the entry being popped. stackCount > 1 therefore means at least one entry
     * will remain: with 3 entries the icon stays on, with 1 it turns off. The second-to-last
     * listed fragment's stored back-icon type chooses between the cross and the up icon.
     */
    private void setActionBarHomeIcon(){
        int stackCount = getChildFragmentBackStackEntryCount();
        Fragment prevChildFragment = null;

        List<Fragment> allFragmentList = getAllChildFragmentList();
        if(allFragmentList.size() > 1) {
            prevChildFragment = allFragmentList.get(allFragmentList.size() - 2);
        }

        // Only a main frame that does not force the icon at zero follows the stack depth. Any
        // other parent always shows the up icon.
        if((this instanceof QBU_MainFrameFragment) && !mSetHomeAsUpWhenStackZero){
            if((prevChildFragment != null) && (prevChildFragment instanceof QBU_BaseFragment)){
                int backIconType = ((QBU_BaseFragment)prevChildFragment).getCurrentBackIconType();
                if(backIconType == ACTION_BAR_BACK_ICON_CROSS_TYPE){
                    setActionBarDisplayHomeAsCrossEnabled(stackCount > 1);
                }else{
                    setActionBarDisplayHomeAsUpEnabled(stackCount > 1);
                }
            }else{
                setActionBarDisplayHomeAsUpEnabled(stackCount > 1);
            }
        }else {
            setActionBarDisplayHomeAsUpEnabled(true);
        }
    }

    public int getContainerViewId(){
        return mContainerViewId;
    }

    /**
     * Zero and negative ids are ignored, so this setter can never put the id back to -1.
     */
    public void setContainerViewId(int containerViewId){
        if(containerViewId > 0) {
            mContainerViewId = containerViewId;
        }
    }

    /**
     * Inflates the layout against the fragment's root view with attachToRoot false, so the root's
     * layout params apply, then adds it as the only child. Returns false for a non-positive id, a
     * missing activity, view or inflater, or any exception, which is logged.
     */
    public boolean addViewToFragmentContainer(int resourceId){
        if(resourceId <= 0){
            return false;
        }
        try{
            Activity activity = getActivity();
            if(activity == null){
                return false;
            }
            ViewGroup viewContainer = getFragmentView();
            if(viewContainer == null){
                return false;
            }
            // Existing views are cleared before inflating, so a later failure leaves the root
            // empty.
            removeAllViewsFromFragmentContainer();
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if(inflater == null){
                return false;
            }
            View subView = inflater.inflate(resourceId, viewContainer, false);
            if(subView == null){
                return false;
            }
            viewContainer.addView(subView);
            return true;
        }catch (Exception e){
            DebugLog.log(e);
            return false;
        }
    }

    public boolean removeViewFromFragmentContainer(View view){
        if(view == null){
            return false;
        }
        ViewGroup viewContainer = getFragmentView();
        if(viewContainer == null){
            return false;
        }
        // Returns true once the root exists, whether or not the view was one of its children.
        viewContainer.removeView(view);
        return true;
    }

    public boolean removeAllViewsFromFragmentContainer(){
        ViewGroup viewContainer = getFragmentView();
        if(viewContainer == null){
            return false;
        }
        viewContainer.removeAllViews();
        return true;
    }

    public Fragment getVisibleChildFragment() {
        List<Fragment> fragmentList = getChildFragmentManager().getFragments();
        if(fragmentList == null){
            return null;
        }
        // Scans from the end so the most recently listed visible child wins. Returns null when no
        // child is visible.
        for(int i = fragmentList.size() - 1; i >= 0; i--){
            Fragment fragment = fragmentList.get(i);
            if((fragment != null) && fragment.isVisible()){
                return fragment;
            }
        }
        return null;
    }

    public List<Fragment> getAllChildFragmentList(){
        List<Fragment> fragmentList = getChildFragmentManager().getFragments();
        if(fragmentList == null){
            return null;
        }
        return fragmentList;
    }

    public int getChildFragmentBackStackEntryCount(){
        return getChildFragmentManager().getBackStackEntryCount();
    }

    public void popChildFragmentBackStack(){
        int backStackCount = getChildFragmentBackStackEntryCount();
        // Does nothing on an empty stack, so the icon is refreshed only when something is actually
        // popped.
        if(backStackCount <= 0){
            return;
        }
        getChildFragmentManager().popBackStack();
        setActionBarHomeIcon();
    }

    public void popAllChildFragmentsBackStack(){
        FragmentManager fm = getChildFragmentManager();
        // Returns quietly when the manager is already destroyed.
        if((fm == null) || fm.isDestroyed()){
            return;
        }
        int backStackCount = getChildFragmentBackStackEntryCount();
        // Queues one asynchronous pop for each entry counted up front. Unlike
        // popChildFragmentBackStack, it does not refresh the home icon.
        while(backStackCount > 0){
            fm.popBackStack();
            backStackCount--;
        }
    }

    public boolean addChildFragment(Fragment fragment){
        return addChildFragment(fragment, false);
    }

    /**
     * Adding without the back stack passes clearBackStack as true, so the whole child stack is
     * emptied first. Adding with it keeps the stack and hides the visible children.
     */
    public boolean addChildFragment(Fragment fragment, boolean addToBackStack){
        return replaceChildFragment(getContainerViewId(), true, fragment, null, addToBackStack, null, !addToBackStack);
    }

    public boolean addChildFragment(Fragment fragment, boolean addToBackStack, boolean useCrossIcon){
        return replaceChildFragment(getContainerViewId(), true, fragment, null, addToBackStack, null, !addToBackStack, useCrossIcon);
    }

    public boolean replaceChildFragment(Fragment fragment){
        return replaceChildFragment(fragment, false);
    }

    public boolean replaceChildFragment(Fragment fragment, boolean addToBackStack){
        // Same pairing as addChildFragment: a replace that is not stacked clears the child back
        // stack.
        return replaceChildFragment(getContainerViewId(), false, fragment, null, addToBackStack, null, !addToBackStack);
    }

    /**
     * The only short overload that sets clearBackStack separately from addToBackStack.
     */
    public boolean replaceChildFragment(Fragment fragment, boolean addToBackStack, boolean clearBackStack){
        return replaceChildFragment(getContainerViewId(), false, fragment, null, addToBackStack, null, clearBackStack);
    }

    public boolean replaceChildFragment(int containerViewId, boolean isAdd, Fragment fragment, String fragmentTag, boolean addToBackStack,
                                        String backStackName, boolean clearBackStack){
        ViewGroup viewContainer = getFragmentView();
        // The container must exist inside this fragment's own view, not elsewhere in the activity.
        if((viewContainer == null) || (containerViewId <= 0) || (viewContainer.findViewById(containerViewId) == null) || (fragment == null)){
            return false;
        }

        if(clearBackStack){
            popAllChildFragmentsBackStack();
        } else {
            // A change that is not stacked, made over a non-empty stack, swaps out the top entry
            // instead. With stack [A, B], replacing with C queues the pop of B ahead of the new
            // commit and stacks C, giving [A, C].
            if (!addToBackStack && getChildFragmentBackStackEntryCount() > 0) {
                popChildFragmentBackStack();//pop back stack
                addToBackStack = true;//reset this flag
            }
        }
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        if(!isAdd) {//replace
            fragmentTransaction.replace(containerViewId, fragment, fragmentTag);
        }else {//add
            // Hiding rather than removing keeps the earlier children alive, so a later pop can
            // show them again.
            if (addToBackStack && !clearBackStack) {
                //if a new fragment is added and old fragment is still visible,
                //then old fragment will be hidden, so we don't have to destroy old one.
                //this add() way is for keep old fragment if we want to pop backstack later.
                List<Fragment> fragmentList = getChildFragmentManager().getFragments();
                for (int i = 0; i < fragmentList.size(); i++) {
                    Fragment oldFragment = fragmentList.get(i);
                    if ((oldFragment == null) || oldFragment.isHidden()) {
                        continue;
                    }
                    fragmentTransaction.hide(oldFragment);
                }
            }
            fragmentTransaction.add(containerViewId, fragment, fragmentTag);
        }
        if(addToBackStack){
            // An empty or null backStackName falls back to the new fragment's class name.
            fragmentTransaction.addToBackStack(((backStackName != null) && (backStackName.length() > 0) ? backStackName : fragment.getClass().getName()));
        }
        // Lets the commit go through after state has been saved, but such a change can be lost if
        // the activity is restored.
        fragmentTransaction.commitAllowingStateLoss();
        //setting up HomeAsUp icon
        if((this instanceof QBU_MainFrameFragment) && (containerViewId == getContainerViewId())) {
            setActionBarDisplayHomeAsUpEnabled(addToBackStack || mSetHomeAsUpWhenStackZero);
            if((fragment instanceof QBU_BaseFragment) && (addToBackStack || mSetHomeAsUpWhenStackZero)){
                ((QBU_BaseFragment)fragment).setCurrentBackIconType(ACTION_BAR_BACK_ICON_UP_TYPE);
            }
        }
        return true;
    }

    public boolean replaceChildFragment(int containerViewId, boolean isAdd, Fragment fragment, String fragmentTag, boolean addToBackStack,
                                        String backStackName, boolean clearBackStack, boolean useCrossIcon){
        // This overload returns false and leaves the icon alone when the inner call makes no change.
        // Otherwise the icon the inner call set is overwritten below using the caller's
        // addToBackStack value.
        if(!replaceChildFragment(containerViewId, isAdd, fragment, fragmentTag, addToBackStack, backStackName, clearBackStack)){
            return false;
        }

        if((this instanceof QBU_MainFrameFragment) && (containerViewId == getContainerViewId())) {
            // useCrossIcon only chooses the icon shown and the type recorded on the new fragment.
            // The rule for enabling the icon is the same either way.
            if(!useCrossIcon) {
                setActionBarDisplayHomeAsUpEnabled(addToBackStack || mSetHomeAsUpWhenStackZero);
                if((fragment instanceof QBU_BaseFragment) && (addToBackStack || mSetHomeAsUpWhenStackZero)){
                    ((QBU_BaseFragment)fragment).setCurrentBackIconType(ACTION_BAR_BACK_ICON_UP_TYPE);
                }
            }else{
                setActionBarDisplayHomeAsCrossEnabled(addToBackStack || mSetHomeAsUpWhenStackZero);
                if((fragment instanceof QBU_BaseFragment) && (addToBackStack || mSetHomeAsUpWhenStackZero)){
                    ((QBU_BaseFragment)fragment).setCurrentBackIconType(ACTION_BAR_BACK_ICON_CROSS_TYPE);
                }
            }
        }
        return true;
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        try {
            // Runs after super.onDestroy. Any exception from the manager is printed and swallowed.
            if (getChildFragmentBackStackEntryCount() > 0) {
                popAllChildFragmentsBackStack();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Only read at the next pop or replace; the icon currently shown is not refreshed.
     */
    public void setHomeAsUpAtZeroStack(boolean check){
        mSetHomeAsUpWhenStackZero = check;
    }

    /**
     * Default hooks: init reports success with no setup, there is no options menu, and title and
     * subtitle are null. Subclasses override only the hooks they use.
     */
    @Override
    protected boolean init(ViewGroup viewContainer) {
        return true;
    }

    @Override
    protected void deinit() {

    }

    @Override
    protected boolean hasFragmentOptionsMenu() {
        return false;
    }

    @Override
    protected void doPrepareOptionsMenu(Menu menu) {

    }

    @Override
    protected void doCreateOptionsMenu(Menu menu, MenuInflater menuInflater){

    }

    @Override
    protected boolean doOptionsItemSelected(MenuItem item) {
        return false;
    }

    @Override
    protected void doConfigurationChanged(Configuration newConfig) {

    }

    @Override
    public String getActionBarTitleString() {
        return null;
    }

    @Override
    public String getActionBarSubtitleString() {
        return null;
    }
}
