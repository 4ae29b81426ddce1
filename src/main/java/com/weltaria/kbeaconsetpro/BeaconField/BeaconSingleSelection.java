/*
 * Holds a single-select list of integer options with titles in two parallel lists, plus the chosen
 * index, where -1 means nothing is chosen. Values map to indexes through findIndexByValue.
 * toBundle and objectFromBundle carry the options and the allowedSelectionNull flag, but not the
 * chosen index.
 */
package com.weltaria.kbeaconsetpro.BeaconField;

import android.os.Bundle;

import java.util.ArrayList;

public class BeaconSingleSelection {
    public static final String CFG_BEACON_SINGLE_SELECT = "CFG_BEACON_SINGLE_SELECT";

    ArrayList<Integer> optionValueList = new ArrayList<>(5);
    ArrayList<String> optionTitleList = new ArrayList<>(5);
    /**
     * -1 means no selection. Any other value is used directly as a list index.
     */
    int selectIndex = -1;

    /**
     * Only stored, read and carried through the bundle here; no method in this class checks it.
     */
    boolean allowedSelectionNull = true;

    public void setAllowedSelectionNull(boolean selectionNull) {
        allowedSelectionNull = selectionNull;
    }

    public void setSelectIndex(int index) {
        selectIndex = index;
    }

    public int getSelectIndex() {
        return this.selectIndex;
    }

    /**
     * Returns null for -1. Any other index must lie within the list, or ArrayList.get throws.
     */
    public Integer getSelectValue() {

        if (this.selectIndex != -1) {
            return this.optionValueList.get(this.selectIndex);
        }

        return null;
    }

    public boolean isAllowedSelectionNull() {
        return allowedSelectionNull;
    }

    public int getCount()
    {
        return this.optionValueList.size();
    }

    public Integer getValue(int index) {
        return this.optionValueList.get(index);
    }

    public String getTitle(int index) {
        return this.optionTitleList.get(index);
    }

    public Boolean isSelected(int index) {
        return this.selectIndex == index;
    }

    public void setSelected(int index) {
        this.selectIndex = index;
    }
    /**
     * Truncates toward zero before matching, so 2.9 matches the option 2 and -1.5 matches -1.
     */
    public int findIndexByValue(Float value) {

        Integer intV = value.intValue();
        for (int i = 0; i < this.optionValueList.size(); i ++) {
            if (intV.equals(this.optionValueList.get(i))) {
                return i;
            }
        }
        return -1;
    }

    public int findIndexByValue(Integer value) {
        for (int i = 0; i < this.optionValueList.size(); i ++) {
            if (value.equals(this.optionValueList.get(i))) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Appends the value and title together so the lists stay index-aligned. A null title becomes
     * the value's decimal text.
     */
    public void addOption(Integer value, String title) {

        optionValueList.add(value);

        if (title == null) {
            title = String.valueOf(value);
        }
        optionTitleList.add(title);
    }

    /**
     * The selected index is not written, so a rebuilt object starts at -1 with nothing selected.
     */
    public Bundle toBundle() {

        Bundle itemBundle = new Bundle();
        itemBundle.putIntegerArrayList("optionValueList", this.optionValueList);
        itemBundle.putStringArrayList("optionTitleList", this.optionTitleList);
        itemBundle.putBoolean("nullSelection", allowedSelectionNull);
        return itemBundle;
    }

    /**
     * Returns null if either list is missing. A missing nullSelection key reads as false.
     */
    public static BeaconSingleSelection objectFromBundle(Bundle value) {
        BeaconSingleSelection singleItem = new BeaconSingleSelection();
        singleItem.optionValueList = value.getIntegerArrayList("optionValueList");
        if (singleItem.optionValueList == null) {
            return null;
        }
        singleItem.optionTitleList = value.getStringArrayList("optionTitleList");
        if (singleItem.optionTitleList == null) {
            return null;
        }

        singleItem.allowedSelectionNull = value.getBoolean("nullSelection");
        return singleItem;
    }
}
