/*
 * Builds a StateListDrawable from four drawable resource ids, so a view shows a different image
 * when selected, pressed, enabled or disabled. createDrawable is the only public entry point. It
 * chains the four private setters, each of which loads one drawable into a field, and then build
 * adds one state entry for each field that loaded.
 */
package com.zendavel.qsyncpro.common.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import androidx.annotation.DrawableRes;

public final class StateDrawableBuilder {
    /** The state set for selected. */
    private static final int[] STATE_SELECTED = {android.R.attr.state_selected};
    /** The state set for pressed. */
    private static final int[] STATE_PRESSED = {android.R.attr.state_pressed};
    /** The state set for enabled. */
    private static final int[] STATE_ENABLED = {android.R.attr.state_enabled};
    /** The state set for disabled. */
    private static final int[] STATE_DISABLED = {-android.R.attr.state_enabled};

    /**
     * Each field stays null when its resource fails to load; build then adds no entry for that
     * state.
     */
    private Drawable disabledDrawable;
    private Drawable normalDrawable;
    private Drawable pressedDrawable;
    private Drawable selectedDrawable;

    /**
     * Any exception from loading, such as an id that does not resolve, is swallowed. A bad id
     * therefore drops only that state instead of failing the whole drawable. The other three
     * setters follow the same rule.
     */
    private StateDrawableBuilder setNormalDrawable(Context context, @DrawableRes int normalDrawableId) {
        try {
            normalDrawable = context.getResources().getDrawable(normalDrawableId);
        } catch (Exception ignore){
        }

        return this;
    }

    private StateDrawableBuilder setPressedDrawable(Context context,@DrawableRes int pressedDrawableId){
        try {
            pressedDrawable = context.getResources().getDrawable(pressedDrawableId);
        }catch (Exception ignore){
        }

        return this;
    }
    private StateDrawableBuilder setSelectedDrawable(Context context,@DrawableRes int selectedDrawableId){
        try {
            selectedDrawable = context.getResources().getDrawable(selectedDrawableId);
        }catch (Exception ignore){
        }

        return this;
    }
    private StateDrawableBuilder setDisabledDrawable(Context context,@DrawableRes int disabledDrawableId){
        try {
            disabledDrawable = context.getResources().getDrawable(disabledDrawableId);
        }catch (Exception ignore){
        }

        return this;
    }

    /**
     * StateListDrawable picks the first entry whose state set matches, so the order of addState is
     * the priority. For example, a pressed and selected view shows the selected image, and a
     * pressed enabled view shows the pressed image rather than the normal one. If all four fields
     * are null, the result is an empty StateListDrawable.
     */
    private StateListDrawable build(){
        StateListDrawable drawable = new StateListDrawable();
        if (selectedDrawable != null) {
            drawable.addState(STATE_SELECTED, selectedDrawable);
        }
        if (pressedDrawable != null) {
            drawable.addState(STATE_PRESSED, pressedDrawable);
        }
        if (normalDrawable != null) {
            drawable.addState(STATE_ENABLED, normalDrawable);
        }
        if (disabledDrawable != null) {
            drawable.addState(STATE_DISABLED, disabledDrawable);
        }
        return drawable;
    }

    /**
     * Every id is required; to leave out a state, pass an id that fails to load, which the setters
     * swallow.
     */
    public static Drawable createDrawable(
            Context context,
            @DrawableRes int normalDrawableId,
            @DrawableRes int pressedDrawableId,
            @DrawableRes int selectedDrawableId,
            @DrawableRes int disabledDrawableId) {
        return new StateDrawableBuilder().setNormalDrawable(context,normalDrawableId)
                                         .setPressedDrawable(context,pressedDrawableId)
                                         .setSelectedDrawable(context,selectedDrawableId)
                                         .setDisabledDrawable(context,disabledDrawableId)
                                         .build();
    }


}
