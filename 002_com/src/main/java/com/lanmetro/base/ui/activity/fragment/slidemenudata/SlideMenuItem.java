/*
 * Plain data holder for one slide-menu row: id, icon resource or icon URL, selected icon, title,
 * subtitle, optional button, tailed text, an opaque extension object and an enabled flag. Every
 * convenience constructor fills a subset of these and chains down to the twelve-argument
 * constructor, which clamps the item type. All fields are public and can be changed after
 * construction.
 */
package com.lanmetro.base.ui.activity.fragment.slidemenudata;

public class SlideMenuItem{
    public static final int OBU_SM_ITEM_TYPE_NORMAL = 0;
    public static final int OBU_SM_ITEM_TYPE_FOUR_SPLIT = 1;
    public static final int OBU_SM_ITEM_TYPE_TITLE_TWO_LINE_DISPLAY = 2;
    /**
     * Not a type itself but the exclusive upper bound used to clamp mItemType into 0..2.
     */
    public static final int OBU_SM_ITEM_TYPE_COUNT = 3;

    public int mId;
    public int mIconResId;
    /**
     * These "" initializers run before the constructor body and are overwritten by it, so passing
     * null leaves a field null. new SlideMenuItem() ends with mTitle, mSubtitle and mTailed null
     * and mIconUrl "".
     */
    public String mIconUrl = "";
    public int mIconSelectedResId;
    public String mTitle = "";
    public String mSubtitle = "";
    public int mBtnId;
    public int mBtnIconResId;
    public String mTailed = "";
    /**
     * Opaque to this class: stored here and never read.
     */
    public Object mExtendData;//extend data
    public int mItemType;
    public boolean mIsEnable = true;
    /**
     * No constructor sets this, so it stays "" until setOriginalDisplayName is called.
     */
    public String mOriginalDisplayName = "";

    /**
     * No constructor sets this, so it starts false.
     */
    public boolean isShowNotification = false;

    /**
     * Ten-argument form that passes "" as the icon URL and always marks the item enabled.
     */
    public SlideMenuItem(int type, int id, int iconResId, int iconSelectedResId, String title, String subtitle, int btnId,
            int btnIconResId, String tailed, Object extendData){
        this(type, id, iconResId, "", iconSelectedResId, title, subtitle, btnId, btnIconResId, tailed, extendData, true);
    }

    public SlideMenuItem(int type, int id, int iconResId, String iconUrl, int iconSelectedResId, String title, String subtitle, int btnId,
                         int btnIconResId, String tailed, Object extendData, boolean isEnable){
        // Out-of-range types fall back to normal: type 5 or -1 becomes 0, while type 2 is kept.
        mItemType = ((type < 0) || (type >= OBU_SM_ITEM_TYPE_COUNT)) ? OBU_SM_ITEM_TYPE_NORMAL : type;
        mId = id;
        mIconResId = iconResId;
        mIconUrl = iconUrl;
        mIconSelectedResId = iconSelectedResId;
        mTitle = title;
        mSubtitle = subtitle;
        mBtnId = btnId;
        mBtnIconResId = btnIconResId;
        mTailed = tailed;
        mExtendData = extendData;
        mIsEnable = isEnable;
    }

    public SlideMenuItem(){
        this(OBU_SM_ITEM_TYPE_NORMAL, 0, 0, 0, null, null, 0, 0, null, null);
    }

    public SlideMenuItem(int id, String title){
        this(OBU_SM_ITEM_TYPE_NORMAL, id, 0, 0, title, null, 0, 0, null, null);
    }

    public SlideMenuItem(int id, String title, String tailed){
        this(OBU_SM_ITEM_TYPE_NORMAL, id, 0, 0, title, null, 0, 0, tailed, null);
    }

    //isTailed: the text is shown as tailed when true, otherwise as subtitle
    public SlideMenuItem(int id, String title, String text, boolean isTailed){
        // Example: (7, "Wi-Fi", "On", true) puts "On" in mTailed and leaves mSubtitle null;
        // passing false swaps the two.
        this(OBU_SM_ITEM_TYPE_NORMAL,
             id,
             0,
             0,
             title,
             (isTailed ? null : text),
             0,
             0,
             (isTailed ? text : null),
             null);
    }

    public SlideMenuItem(int id, String title, int btnId, int btnIconResId){
        this(OBU_SM_ITEM_TYPE_NORMAL, id, 0, 0, title, null, btnId, btnIconResId, null, null);
    }

    public SlideMenuItem(int id, int iconResId, String title){
        this(OBU_SM_ITEM_TYPE_NORMAL, id, iconResId, 0, title, null, 0, 0, null, null);
    }

    public SlideMenuItem(int id, int iconResId, String title, Object extendData){
        this(OBU_SM_ITEM_TYPE_NORMAL, id, iconResId, 0, title, null, 0, 0, null, extendData);
    }

    /**
     * The icon URL comes before the resource id here, which tells this form apart from the (id,
     * iconResId, title, tailed) constructor.
     */
    public SlideMenuItem(int id, String iconUrl, int iconResId, String title){
        this(id, iconUrl, iconResId, title, true);
    }

    public SlideMenuItem(int id, String iconUrl, int iconResId, String title, boolean isEnable){
        this(OBU_SM_ITEM_TYPE_NORMAL, id, iconResId, iconUrl, 0, title, null, 0, 0, null, null, isEnable);
    }

    public SlideMenuItem(int id, int iconResId, String title, String tailed){
        this(OBU_SM_ITEM_TYPE_NORMAL, id, iconResId, 0, title, null, 0, 0, tailed, null);
    }

    public SlideMenuItem(int id, int iconResId, String title, int btnId, int btnIconResId){
        this(OBU_SM_ITEM_TYPE_NORMAL, id, iconResId, 0, title, null, btnId, btnIconResId, null, null);
    }

    /**
     * Java picks the most specific overload, so a String passed as the third argument selects the
     * (id, title, tailed) constructor instead of this one. A String meant as extendData needs a
     * cast to Object. The same applies to the iconResId forms and the typed forms that end in a
     * String or an Object.
     */
    public SlideMenuItem(int id, String title, Object extendData){
        this(OBU_SM_ITEM_TYPE_NORMAL, id, 0, 0, title, null, 0, 0, null, extendData);
    }

    public SlideMenuItem(int id, String title, String tailed, Object extendData){
        this(OBU_SM_ITEM_TYPE_NORMAL, id, 0, 0, title, null, 0, 0, tailed, extendData);
    }

    public SlideMenuItem(int id, String title, Object extendData, int btnId, int btnIconResId){
        this(OBU_SM_ITEM_TYPE_NORMAL, id, 0, 0, title, null, btnId, btnIconResId, null, extendData);
    }

    public SlideMenuItem(int type, int id, int iconResId, int iconSelectedResId, String title){
        this(type, id, iconResId, iconSelectedResId, title, null, 0, 0, null, null);
    }

    public SlideMenuItem(int type, int id, int iconResId, int iconSelectedResId, String title, String tailed){
        this(type, id, iconResId, iconSelectedResId, title, null, 0, 0, tailed, null);
    }

    public SlideMenuItem(int type, int id, int iconResId, int iconSelectedResId, String title, int btnId, int btnIconResId){
        this(type, id, iconResId, iconSelectedResId, title, null, btnId, btnIconResId, null, null);
    }

    public SlideMenuItem(int type, int id, int iconResId, int iconSelectedResId, String title, Object extendData){
        this(type, id, iconResId, iconSelectedResId, title, null, 0, 0, null, extendData);
    }

    public String getOriginalDisplayName() {
        return mOriginalDisplayName;
    }

    public void setOriginalDisplayName(String mOriginalDisplayName) {
        this.mOriginalDisplayName = mOriginalDisplayName;
    }
}
