/*
 * Shows a player as a small collapsed box that expands to fill its parent when tapped. The
 * fragment builds or reuses a child QnapPlayerFragment tagged "player", using its arguments and
 * the panel given to newInstance. expand then toggles the layout sizes and the child's control
 * panel, and minimize collapses it again. Calls from the IPlayerFunc interface are passed to the
 * child when it exists, and several are left empty. The host activity must implement
 * IPlayerCallback.
 */
package com.zendavel.media;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public class QnapMiniPlayer extends Fragment implements IPlayerFunc {

    /**
     * Set only through newInstance and handed to the child player when it is first built.
     */
    private PlayerPanel panel;

    private QnapPlayerFragment playerFragment;
    /**
     * False means collapsed. It starts collapsed, is set true by a tap and is set false by
     * minimize.
     */
    private boolean isExpand = false;

    private ViewGroup view;

    /**
     * In dp; converted to pixels by dipToPx when the player collapses.
     */
    private static final int VideoLayoutWidth = 150;
    private static final int VideoLayoutHeight = 150;

    /**
     * Location, title, qualities, quality index and the multi-zone parameter go into the arguments
     * bundle, where onCreateView reads them back; the panel is kept as a field instead.
     */
    public static QnapMiniPlayer newInstance(PlayerPanel panel,String itemLocation, String itemTitle, String[] qualityItem, int qualityIndex, MultiZoneParam multiZoneParam)
    {
        QnapMiniPlayer fragment = new QnapMiniPlayer();
        fragment.panel = panel;
        Bundle bundle = new Bundle();
        bundle.putString("itemLocation", itemLocation);
        bundle.putString("itemTitle", itemTitle);
        bundle.putBoolean("dontParse",false);
        bundle.putBoolean("fromStart", true);
        bundle.putInt("itemPosition", 0);
        bundle.putSerializable("multiZoneParam",multiZoneParam);
        bundle.putStringArray("qualityItem",qualityItem);
        bundle.putInt("qualityIndex", qualityIndex);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Uses a DefaultPlayerPanel and no multi-zone parameter.
     */
    public static QnapMiniPlayer newInstance(String itemLocation, String itemTitle, String[] qualityItem, int qualityIndex)
    {
        return newInstance(new DefaultPlayerPanel(), itemLocation, itemTitle, qualityItem, qualityIndex, null);
    }

    /**
     * No quality list, with quality index 0.
     */
    public static QnapMiniPlayer newInstance(String itemLocation, String itemTitle)
    {
        return newInstance(itemLocation, itemTitle,null,0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
    {
        view = (ViewGroup) inflater.inflate(R.layout.mini_player, container, false);
        view.findViewById(R.id.blockLayout).setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // While collapsed, the block layer consumes every event, so touches never reach
                // the player underneath, and lifting the finger expands it. Once expanded,
                // ACTION_UP is still consumed but other events return false and pass on. Example:
                // a tap on the collapsed box gives DOWN (consumed) and then UP (consumed,
                // expands).
                if(event.getAction() == MotionEvent.ACTION_UP)
                {
                    if (isExpand == false) {
                        isExpand = true;
                        expand(isExpand);
                    }
                    return true;
                }
                else
                {
                    if (isExpand == false)
                    {
                        return true;
                    }
                }
                return false;
            }
        });

        // When the fragment is re-created, the child manager may still hold the earlier child,
        // which is reused instead of building a new one from the arguments.
        playerFragment = (QnapPlayerFragment) this.getChildFragmentManager().findFragmentByTag("player");
        if (playerFragment == null)
        {
            Bundle bundle = this.getArguments();
            String itemLocation = bundle.getString("itemLocation");
            String itemTitle = bundle.getString("itemTitle");
            String qualityItem[] = bundle.getStringArray("qualityItem");
            int qualityIndex = bundle.getInt("qualityIndex");
            MultiZoneParam multiZoneParam  = (MultiZoneParam)bundle.getSerializable("multiZoneParam");

            playerFragment = QnapPlayerFragment.newInstance(panel,itemLocation, itemTitle,qualityItem,qualityIndex,multiZoneParam);
        }

        // Replacing under the same tag keeps a single child in the content container in either
        // case.
        this.getChildFragmentManager().beginTransaction().replace(R.id.content, playerFragment, "player").commit();

        return view;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Each time the fragment resumes, this re-applies the child's panel visibility to match
        // the current expanded state.
        if (playerFragment != null)
        {
            playerFragment.showPanel(isExpand);
        }
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);

        // Fails at attach time rather than at a later callback.
        if (!(activity instanceof IPlayerCallback))
        {
            throw new ClassCastException(activity.toString() + " must implement IPlayerCallback");
        }
    }

    private float dipToPx(int dipValue)
    {
        DisplayMetrics metrics = getActivity().getResources().getDisplayMetrics();
        // Callers add 0.5 and truncate to round to the nearest pixel: 150 dp at density 1.33 gives
        // 199.5, plus 0.5 gives 200.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, metrics);
    }

    /**
     * Requires onCreateView to have run, since it looks up views in the inflated layout and calls
     * the child player. Expanded, the overlay is hidden and both layouts fill the parent.
     * Collapsed, the overlay is shown and the outer layout wraps a fixed 150 by 150 dp video box.
     * The child's panel is shown only when expanded.
     */
    private void expand(boolean isExpand)
    {
        final View rl_overlay = view.findViewById(R.id.mini_panel_overlay);
        final View miniPlayerLayout = view.findViewById(R.id.miniPlayerLayout);
        final View videolayout = view.findViewById(R.id.videoLayout);
        ViewGroup.LayoutParams miniPlayerParams = miniPlayerLayout.getLayoutParams();
        ViewGroup.LayoutParams videoParams = videolayout.getLayoutParams();
        if (isExpand)
        {
            rl_overlay.setVisibility(View.GONE);
            miniPlayerParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            miniPlayerParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            miniPlayerLayout.setLayoutParams(miniPlayerParams);
            miniPlayerLayout.requestLayout();

            videoParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            videoParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            videolayout.setLayoutParams(videoParams);
            videolayout.requestLayout();
        }
        else
        {
            rl_overlay.setVisibility(View.VISIBLE);
            miniPlayerParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            miniPlayerParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            miniPlayerLayout.setLayoutParams(miniPlayerParams);
            miniPlayerLayout.requestLayout();

            videoParams.width = (int) (dipToPx(VideoLayoutWidth) + 0.5f);
            videoParams.height = (int)  (dipToPx(VideoLayoutHeight) + 0.5f);
            videolayout.setLayoutParams(videoParams);
            videolayout.requestLayout();
        }
        playerFragment.showPanel(isExpand);
    }

    /**
     * Does nothing while already collapsed.
     */
    public void minimize()
    {
        if (isExpand)
        {
            isExpand = !isExpand;
            expand(isExpand);
        }
    }

    public boolean isExpand()
    {
        return isExpand;
    }

    @Override
    public void playLocation(String itemLocation, String itemTitle, String[] qualityItem, int qualityIndex, MultiZoneParam multiZoneParam)
    {
        if (playerFragment != null)
        {
            playerFragment.playLocation(itemLocation, itemTitle,qualityItem,qualityIndex, multiZoneParam);
        }
    }

    /**
     * Ignores the call, including the offset.
     */
    @Override
    public void playLocation(String itemLocation, String itemTitle, String[] qualityItem, int qualityIndex, MultiZoneParam multiZoneParam, long playOffset)
    {
    }

    /**
     * Returns 0 when no child player exists yet.
     */
    @Override
    public long getPlayTime()
    {
        if (playerFragment != null)
        {
            return playerFragment.getPlayTime();
        }
        return 0;
    }

    /**
     * Empty; imported subtitles are not passed to the child.
     */
    @Override
    public void setImportSubtitle(String subtitleName, String subtitlePath,boolean isImportSubtitle)
    {
    }

    @Override
    public void changeLocation(String newItemLocation, long length, boolean notifyMediaStatus)
    {
        if (playerFragment != null)
        {
            playerFragment.changeLocation(newItemLocation, length, notifyMediaStatus);
        }
    }

    @Override
    public void changeLocation(String newItemLocation)
    {
        if (playerFragment != null)
        {
            playerFragment.changeLocation(newItemLocation);
        }
    }

    /**
     * Left empty, as are dismissAllSettingDlg, updateSeekOffset and updateSeekControl.
     */
    @Override
    public void enableNextPrevious(boolean enable)
    {

    }

    @Override
    public void dismissAllSettingDlg()
    {

    }

    /**
     * The multi-zone calls and play time updates pass straight to the child when it is present.
     */
    @Override
    public void enableMultiZoneMode(MultiZoneParam multiZoneParam)
    {
        if (playerFragment != null)
        {
            playerFragment.enableMultiZoneMode(multiZoneParam);
        }
    }

    @Override
    public void disableMultiZoneMode()
    {
        if (playerFragment != null)
        {
            playerFragment.disableMultiZoneMode();
        }
    }

    @Override
    public void updateSeekOffset(long offset)
    {

    }

    @Override
    public void updateMultiZonePlayTime(long playTime)
    {
        if (playerFragment != null)
        {
            playerFragment.updateMultiZonePlayTime(playTime);
        }
    }

    @Override
    public void updateSeekControl(boolean playpause, boolean enable)
    {

    }
}
