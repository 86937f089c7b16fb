/*
 * Builds a list of OptionItem entries through chained calls that each return the same dictionary,
 * then hands the list out. Selected and disabled flags are changed by exact match on the item
 * label, not on its value. optionsToMap turns any option list into a map from value to label.
 */
package com.drarovia.training.framework.common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class DataDictionary {
    /**
     * This backing list is the same object that toOptionList returns, so callers share it by
     * reference.
     */
    List<OptionItem> optionItems;

    private DataDictionary(){
        optionItems = new ArrayList<>();
    }
    public static DataDictionary createDictionary(){
        return new DataDictionary();
    }

    /**
     * A null list yields an empty map. Items with the same value keep the label of the last one.
     */
    public static Map<String, String> optionsToMap(List<OptionItem> optionItems) {
        Map<String, String> map = new HashMap<>();
        if (optionItems == null) {
            return map;
        }
        for (OptionItem item : optionItems){
            map.put(item.getValue(), item.getLabel());
        }
        return map;

    }
    public DataDictionary append(String label, String code){
        return append(label,code, null);
    }
    public DataDictionary append(String label, String code, String group){
        OptionItem item = new OptionItem();
        item.setLabel(label);
        item.setValue(code);
        item.setGroup(group);
        return append(item);
    }
    public DataDictionary append(OptionItem item){
        optionItems.add(item);
        return this;
    }
    public List<OptionItem> toOptionList(){
        return optionItems;
    }

    /**
     * Single selection: items with this label are selected and every other item is cleared. So
     * selected("B") after selected("A") leaves only B selected.
     */
    public DataDictionary selected(String label){
        for(OptionItem item : optionItems){
            item.setSelected(StringUtils.equals(label, item.getLabel()));
        }
        return this;
    }
    /**
     * Unlike selected, this leaves items with other labels untouched.
     */
    public DataDictionary clear(String label){
        for(OptionItem item : optionItems){
            if(StringUtils.equals(label, item.getLabel())) {
                item.setSelected(false);
            }
        }
        return this;
    }
    public DataDictionary disabled(String label){
        for(OptionItem item : optionItems){
            if(StringUtils.equals(label, item.getLabel())) {
                item.setDisabled(true);
            }
        }
        return this;
    }
    public DataDictionary enabled(String label){
        for(OptionItem item : optionItems){
            if(StringUtils.equals(label, item.getLabel())) {
                item.setDisabled(false);
            }
        }
        return this;
    }

}
