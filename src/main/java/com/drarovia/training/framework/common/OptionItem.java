/*
 * A dictionary option: display label, stored value, optional group, and selected and disabled
 * flags.
 */
package com.drarovia.training.framework.common;

import lombok.Data;

/**
 * 数据字典中的一个选项
 */
@Data
public class OptionItem {
    private String label;
    private String value;
    private String group;
    private boolean selected;
    private boolean disabled;
}
