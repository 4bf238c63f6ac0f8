/*
 * Option holder; isSelected is a boxed Boolean, so it can be null.
 */
package com.veldelin.simpleness.entity;

public class ChoiceEntity {
    public String option;
    public String optionContent;
    public String rank;
    public Boolean isSelected;
}
