/*
 * Holds a multi-select list of options, each with an integer value, a selected flag and a title,
 * stored in three parallel lists. The selection can be set from, or read back as, a bitmask by
 * testing or OR-ing the option values. toBundle and objectFromBundle carry the lists and the
 * allowedSelectionNull flag through a Bundle.
 */
package com.weltaria.kbeaconsetpro.BeaconField;

import android.os.Bundle;

import java.util.ArrayList;

public class BeaconMultipleSelection {
    public static final String CFG_BEACON_MUL_SELECT = "CFG_BEACON_MUL_SELECT";

    public class SelectOption
    {
        public Integer value;
        public Boolean isSelected;
        public String title;
    }

    /**
     * The lists run in parallel by index. Selection is stored as 1 or 0 integers so the list can
     * go into a Bundle as an integer list.
     */
    ArrayList<Integer> optionValueList = new ArrayList<>(5);
    ArrayList<Integer> optionSelectList = new ArrayList<>(5);
    ArrayList<String> optionTitleList = new ArrayList<>(5);

    /**
     * Only stored, read and carried through the bundle here; no method in this class checks it.
     */
    boolean allowedSelectionNull = true;

    public void setAllowedSelectionNull(boolean selectionNull) {
        allowedSelectionNull = selectionNull;
    }

    public boolean isAllowedSelectionNull() {
        return allowedSelectionNull;
    }

    // an option is selected when its value shares a bit with the mask
    public void setSelectedValue(int selectedBit) {
        // With option values 1, 2 and 4 and mask 5, options 1 and 4 become selected and 2 becomes
        // deselected. Every option is overwritten, so earlier flags are not kept.
        for (int i = 0; i < this.optionValueList.size(); i++) {
            if ((this.optionValueList.get(i) & selectedBit) > 0) {
                this.optionSelectList.set(i, 1);
            }
            else {
                this.optionSelectList.set(i, 0);
            }
        }
    }

    /**
     * ORs together the values of the selected options. Selecting 1 and 4 gives 5, which mirrors
     * setSelectedValue for single-bit values.
     */
    public int getSelectedValue() {
        int selectedValue = 0;
        for (int i = 0; i < this.optionSelectList.size(); i ++) {

            if (this.optionSelectList.get(i) > 0) {
                selectedValue |= optionValueList.get(i);
            }
        }
        return selectedValue;
    }

    public int getCount()
    {
        return this.optionValueList.size();
    }

    public String getTitle(int index) {
        return this.optionTitleList.get(index);
    }

    public Integer getValue(int index) {
        return this.optionValueList.get(index);
    }

    public Boolean isSelected(int index) {
        return this.optionSelectList.get(index) > 0;
    }

    /**
     * Stores 1 or 0. The index must already exist, because ArrayList.set throws otherwise.
     */
    public void setSelected(int index, Boolean selected) {
        int selectFlag = 0;
        if (selected) {
            selectFlag = 1;
        }
        this.optionSelectList.set(index, selectFlag);
    }

    /**
     * Matches with equals on the value and returns the first matching index, or -1.
     */
    public int findIndexByValue(Integer value) {
        for (int i = 0; i < this.optionValueList.size(); i ++) {
            if (value.equals(this.optionValueList.get(i))) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Appends to all three lists together to keep their indexes aligned. A null title falls back
     * to the value's decimal text, so the value 8 gets the title "8". Duplicate values are not
     * filtered.
     */
    public void addOption(Integer value, Boolean isSelected, String title) {

        optionValueList.add(value);

        int selectFlag = 0;
        if (isSelected) {
            selectFlag = 1;
        }

        optionSelectList.add(selectFlag);

        if (title == null) {
            title = String.valueOf(value);
        }
        optionTitleList.add(title);
    }

    public Bundle toBundle() {

        Bundle itemBundle = new Bundle();
        itemBundle.putIntegerArrayList("optionValueList", this.optionValueList);
        itemBundle.putIntegerArrayList("optionSelectList", this.optionSelectList);
        itemBundle.putStringArrayList("optionTitleList", this.optionTitleList);
        itemBundle.putBoolean("nullSelection", allowedSelectionNull);
        return itemBundle;
    }

    /**
     * Returns null if any of the three lists is missing. A missing nullSelection key reads as
     * false.
     */
    public static BeaconMultipleSelection objectFromBundle(Bundle value) {
        BeaconMultipleSelection mulItem = new BeaconMultipleSelection();
        mulItem.optionValueList = value.getIntegerArrayList("optionValueList");
        if (mulItem.optionValueList == null) {
            return null;
        }

        mulItem.optionSelectList = value.getIntegerArrayList("optionSelectList");
        if (mulItem.optionSelectList == null) {
            return null;
        }
        mulItem.optionTitleList = value.getStringArrayList("optionTitleList");
        if (mulItem.optionTitleList == null) {
            return null;
        }

        mulItem.allowedSelectionNull = value.getBoolean("nullSelection");
        return mulItem;
    }
}
